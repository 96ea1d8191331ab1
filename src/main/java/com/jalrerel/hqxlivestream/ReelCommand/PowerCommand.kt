/*
 * Requests power status from a device and passes the reply to the camera view model and to the
 * on-screen display handler. execute posts an empty JSON body through the shared Volley queue.
 * handleResponse gets the bundle's "Key_Query" value and ignores replies to the
 * battery-charge-percentages query. Under v7 the reply's "data" object is wrapped again and
 * decoded into a Power object before the message goes to the UI.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Message
import android.util.Log
import com.jalrerel.hqxlivestream.FullscreenActivity
import com.jalrerel.hqxlivestream.MyApplication
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject
import app.reel.Power

public class PowerCommand(c: Context) : BaseCommand(c) {

    companion object {

        private fun handleResponse(k: String?, p: PowerCommand, response: JSONObject) {
            if (k != "/battery-charge-percentages") {
                try {
                    val modified = JSONObject()
                    val data = JSONObject()
                    if (p.version == "v7") {
                        // For example, a reply {"data":{...}} becomes
                        // {"data":{"properties":{...}}}, the shape given to the decoder and to the
                        // UI.
                        data.put("properties", response.getJSONObject("data"))
                        modified.put("data", data)
                       val decoder = Json {
                            isLenient = true
                        }
                        val p: Power = decoder.decodeFromString(Power.Serializer.INSTANCE, modified.toString()) as Power
                        MyApplication.updateLiveData.getValue()
                            ?.getCameraViewModel()?.updatePower(p)
                    }

                    // For any version other than v7, modified stays empty and the UI receives
                    // "{}". Any exception above skips this call.
                    p.sendToUi(modified.toString())
                } catch (e: Exception) {
                    Log.d("PowerCommand", "response not convertible to JSON, or required JSON key not found.")
                }
            }
        }

        private fun logError(error: VolleyError) {
            Log.d("PowerCommand", error.toString())
        }

    }

    protected open fun defaultVersion(): String {
        return "v7"
    }

    private fun sendToUi(json: String?) {
        // The display handler gets message code 12 with the JSON under "jsonString". obtainMessage
        // ties the message to that handler, so sendToTarget delivers it there.
        val handlerMessage: Message = FullscreenActivity.osdHandler.obtainMessage(12)
        val bundle = Bundle()
        bundle.putString("jsonString", json)
        handlerMessage.data = bundle
        handlerMessage.sendToTarget()
    }

    private val payload = JSONObject()

    init {
        version = defaultVersion()
    }

    override fun execute(endPoint: String, method: Int, data: Bundle?) {

        val key = data?.getString("Key_Query")
        Log.i("PowerCommand", "Sending Power")
        try {
            val msg = CommandRequest(
                method,
                endPoint,
                payload,
                false,
                { response: JSONObject -> handleResponse(key, this, response) }
            ) { error: VolleyError -> logError(error) }
            msg.setShouldCache(false)
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .setNetworkPreference(ConnectivityManager.TYPE_WIFI)
            MyApplication.getDeviceQueue().add(msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


}
