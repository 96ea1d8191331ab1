/*
 * Sends a body holding one "key" value, taken from the constructor's bundle, to a device endpoint
 * through the shared Volley queue. The body is built once in init, so execute ignores its own
 * bundle argument. Replies and errors are only logged.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.jalrerel.hqxlivestream.MyApplication
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject

public class KeyCommand(c: Context, data: Bundle) : BaseCommand(c) {

    companion object {

        private fun logSuccess(response: JSONObject?) {
            if (response != null) {
                Log.d("KeyCommand", "success response: $response")
            }
        }

        private fun logError(error: VolleyError) {
            Log.d("KeyCommand", "error ${error.message}")
        }

    }

    private val key = data.getString("key")
    private val params = JSONObject()

    protected open fun defaultVersion(): String {
        return "v1"
    }

    init {
        version = defaultVersion()
        // addKey can run here because key and params are declared above this block and are already
        // initialized.
        addKey(params)
    }

    private fun addKey(body: JSONObject) {
        try {
            // A JSONException here is only logged, and the body is left without a key.
            body.put("key", key)
        } catch (e: JSONException) {
            Log.d("KeyCommand", "error adding key to command")
        }
    }

    override fun execute(endPoint: String, method: Int, data: Bundle?) {
        val msg = CommandRequest(
            method,
            endPoint,
            params,
            false,
            { response: JSONObject? -> logSuccess(response) }, { error: VolleyError -> logError(error) }
        )
        msg.setShouldCache(false)
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .setNetworkPreference(ConnectivityManager.TYPE_WIFI)
        MyApplication.getDeviceQueue().add(msg)
    }

}
