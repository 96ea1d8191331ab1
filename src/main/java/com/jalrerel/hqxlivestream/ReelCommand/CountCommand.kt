/*
 * Sends an empty JSON body through CommandRequest on the device queue and parses the JSON reply
 * into a counter mode and a counter value. Both are handed to the FullscreenActivity display
 * handler as message 8. How the reply is parsed depends on version, chosen once at construction
 * from MonitorState.isVersionTwo: v1 reads top-level fields and v7 reads data.distance. The init
 * block sits at the end of the class but runs in declaration order, and it must assign body
 * because that property has no initializer.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.jalrerel.hqxlivestream.FullscreenActivity
import com.jalrerel.hqxlivestream.MyApplication
import org.json.JSONException
import org.json.JSONObject
import bluetooth.model.MonitorState

class CountCommand(c: Context) : BaseCommand(c) {
    private val body: JSONObject
    override fun execute(url: String?, method: Int, args: Bundle?) {
        try {
            Log.i(TAG, "Sending count")
            val postRequest = CommandRequest(
                method,
                url, body,
                false,
                { response: JSONObject ->
                    parseCountResponse(
                        response
                    )
                },
                { error: com.android.volley.VolleyError -> logError(error) }
            )
            postRequest.setShouldCache(false)
            val cm = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            cm.networkPreference = ConnectivityManager.TYPE_WIFI
            MyApplication.getDeviceQueue().add(postRequest)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun parseCountResponse(response: JSONObject) {
        try {
            Log.i(TAG, "Count response: $response")
            val counterMode: Int
            val counterValue: Int
            // Example: a v7 reply with connected true and distance {mode: "absolute", total: 42}
            // gives mode 0 and value 42, while connected false gives 0 and 0. Because distance is
            // read before connected is checked, a missing data or distance object throws into the
            // catch and no message is sent.
            when (version) {
                "v1" -> {
                    counterMode = response.getInt("counterMode")
                    counterValue = response.getInt("counterValue")
                }
                "v7" -> {
                    val blob = response.getJSONObject("data")
                    val connected = blob.optBoolean("connected", false)
                    val distanceObject = blob.getJSONObject("distance")
                    if (connected) {
                        // A missing mode defaults to relative, which maps to 1, and a missing
                        // total gives 0.
                        val mode = distanceObject.optString("mode", "relative")
                        counterMode = parseMode(mode)
                        counterValue = distanceObject.optInt("total", 0)
                    } else {
                        counterMode = 0
                        counterValue = 0
                    }
                }
                else -> {
                    counterValue = 0
                    counterMode = 0
                }
            }
            notifyCount(counterMode, counterValue)
        } catch (e: Exception) {
            Log.d(
                TAG,
                "response not convertible to JSON, or required JSON key not found."
            )
        }
    }

    /**
     * Maps absolute to 0, relative to 1 and any other string to 2, with exact, case-sensitive
     * matching.
     */
    private fun parseMode(mode: String): Int {
        val counterMode: Int = if (mode == "absolute") {
            0
        } else if (mode == "relative") {
            1
        } else {
            2
        }
        return counterMode
    }

    private fun notifyCount(counterMode: Int, counterValue: Int) {
        val mHandler = FullscreenActivity.osdHandler
        // obtainMessage binds the message to osdHandler, so sendToTarget delivers what code 8 with
        // both values in its data bundle on that handler's thread.
        val msg = mHandler.obtainMessage(8)
        val bundle = Bundle()
        bundle.putInt("counterMode", counterMode)
        bundle.putInt("counterValue", counterValue)
        msg.data = bundle
        msg.sendToTarget()
    }

    private fun logError(error: com.android.volley.VolleyError) {
        Log.d(TAG, error.toString())
    }

    protected fun getApiVersion(): String? {
        // Unknown or false isVersionTwo selects the v1 field layout in parseCountResponse.
        return if (MonitorState.Companion.isVersionTwo) "v7" else "v1"
    }

    companion object {
        private const val TAG = "CountCommand"
    }

    init {
        version = getApiVersion()
        body = JSONObject()
    }
}
