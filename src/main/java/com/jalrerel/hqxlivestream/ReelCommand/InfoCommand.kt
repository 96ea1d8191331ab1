/*
 * Requests monitor information with a GET through CommandRequest and stores the reply in
 * MonitorState. It also saves the reply in AppPreferences under the product model parsed from
 * data.hardware, then starts a date-time sync and the stream. A 404 instead removes the
 * preferences entry of the previously known model and records a 404 status in MonitorState. The
 * API version is fixed at v7.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import app.media.AppPreferences
import bluetooth.model.MonitorState
import bluetooth.model.ProductModel
import com.jalrerel.hqxlivestream.MyApplication
import org.json.JSONException
import org.json.JSONObject

class InfoCommand(context: Context?) : BaseCommand(context) {
    protected val apiVersion: String?
        get() = "v7"

    init {
        version = apiVersion
    }

    override fun execute(url: String, method: Int, args: Bundle?) {
        // The method is passed as 0, which is Volley's GET, so the method argument of execute has
        // no effect here.
        val getRequest = CommandRequest(
            0,  // method
            url,  // url
            null,  // payload
            false,
            { response: JSONObject ->
                parseInfoResponse(
                    response
                )
            },  // request success listener
            { error: com.android.volley.VolleyError -> onInfoError(error) }
        )
        getRequest.setShouldCache(false)
        if (context == null) {
            Log.i(TAG, "Context null")
            return
        }
        val cm = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.networkPreference = ConnectivityManager.TYPE_WIFI
        MyApplication.getDeviceQueue().add(getRequest)
        Log.i(TAG, "Sending info")
    }

    private fun parseInfoResponse(response: JSONObject) {
        Log.i(TAG, response.toString())
        try {
            // MonitorState receives the raw reply before any key is checked, so it is stored even
            // when hardware is missing.
            MonitorState.Companion.setMonitorInfo(response.toString())
            val hardware = response.getJSONObject("data").getString("hardware")
            // The model string is used as both the preferences key for the full reply and the
            // entry added to the device list.
            val modelString = ProductModel.parseModel(hardware).toString()
            AppPreferences.saveLastConnected(context, response, JSONObject())
            AppPreferences.saveKeyValue(context, modelString, response.toString())
            AppPreferences.addDeviceToList(context, modelString)
        } catch (e: JSONException) {
            Log.d(
                TAG,
                "response not convertible to JSON, or required JSON key not found."
            )
        }
        // Runs after the try, so the date-time request and stream start happen even when the reply
        // lacks data or hardware.
        syncDeviceTime()
    }

    private fun syncDeviceTime() {
        DateTimeCommand.Companion.request(context)
        StreamCommand.start(context)
    }

    private fun onInfoError(error: com.android.volley.VolleyError) {
        Log.i(TAG, error.toString())
        if (error.networkResponse?.statusCode == 404) {
            // reportModel must run before setMonitorInfo, since it reads the model from the
            // monitor info that is about to be replaced.
            reportModel()
            MonitorState.Companion.setMonitorInfo("{status : 404}")
        }
    }

    private fun reportModel() {
        if (MonitorState.Companion.hasInfo()) {
            val product = MonitorState.Companion.getModel()
            // Null and UNKNOWN models skip the removal, leaving preferences untouched.
            if (product != null && product !== ProductModel.UNKNOWN) {
                val model = MonitorState.Companion.getModel().toString()
                AppPreferences.removeKey(context, model)
            }
        }
    }

    companion object {
        private const val TAG = "InfoCommand"
    }
}
