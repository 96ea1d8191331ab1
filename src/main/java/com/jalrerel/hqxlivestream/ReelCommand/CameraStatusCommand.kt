/*
 * Sends one uncached Volley string request for camera status to the device queue, after setting
 * the connectivity preference to Wi-Fi, with the API version fixed at v7. A successful reply goes
 * to an empty handler, and a failure only logs its network response.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.jalrerel.hqxlivestream.MyApplication

class CameraStatusCommand(context: Context?, args: Bundle?) : BaseCommand(context) {
    init {
        version = apiVersion
    }

    protected val apiVersion: String
        get() = "v7"

    override fun execute(url: String, method: Int, args: Bundle?) {
        val getRequest = com.android.volley.toolbox.StringRequest(method, url, { response: String? ->
            handleResponse(
                response
            )
        }, { response: com.android.volley.VolleyError -> logResponse(response) })
        // The request is built before the null-context check, so with no context it is created but
        // never passed to getDeviceQueue().a.
        getRequest.setShouldCache(false)
        if (context == null) {
            return
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The Wi-Fi preference is set again on every execute, just before the request is queued.
        cm.networkPreference = ConnectivityManager.TYPE_WIFI
        MyApplication.getDeviceQueue().add(getRequest)
    }

    private fun handleResponse(response: String?) {

    }

    private fun logResponse(response: com.android.volley.VolleyError) {
        // Volley leaves networkResponse null for errors that got no HTTP reply, such as timeouts,
        // so the log then shows null.
        Log.d(TAG, "${response.networkResponse}")
    }

    companion object {
        private const val TAG = "CameraStatusCommand"
    }
}
