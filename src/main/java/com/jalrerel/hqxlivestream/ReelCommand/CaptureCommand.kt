/*
 * Requests capture properties with an uncached Volley string request on the device queue, after
 * preferring Wi-Fi. The reply is decoded leniently into Capture and posted to the properties
 * LiveData of the stream view model. Errors are dropped, and the API version is fixed at v7
 * through getApiVersion during construction.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import app.reel.Capture
import com.jalrerel.hqxlivestream.MyApplication
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class CaptureCommand(context: Context?) : BaseCommand(context) {
    init {
        version = getApiVersion()
    }

    override fun execute(url: String, method: Int, args: Bundle?) {
        val getRequest = com.android.volley.toolbox.StringRequest(method, url, { response: String? ->
            handleResponse(
                response
            )
        }, { response: com.android.volley.VolleyError -> ignoreError(response) })
        getRequest.setShouldCache(false)
        if (context == null) {
            return
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.networkPreference = ConnectivityManager.TYPE_WIFI
        MyApplication.getDeviceQueue().add(getRequest)
    }

    private fun handleResponse(response: String?) {
        if (response != null) {
            try {
                val json =
                    Json { isLenient = true }
                // If decoding fails it is only logged and nothing is posted, so observers keep the
                // previous properties.
                val model = json.decodeFromString(Capture.Serializer.INSTANCE, response) as Capture

                // postValue may be called from any thread and delivers on the main thread; a
                // missing updateLiveData value, view model or properties object skips the update.
                MyApplication.updateLiveData.value?.streamViewModel
                    ?.properties?.postValue(model)

            } catch (e: Exception) {
                Log.d(
                    TAG,
                    "response not convertible to JSON, or required JSON key not found."
                )
            }
        }
    }

    /**
     * Every Volley error, with or without a network response, ends here with no log and no retry.
     */
    private fun ignoreError(response: com.android.volley.VolleyError) {

    }

    protected fun getApiVersion(): String {
        return "v7"
    }

    companion object {
        private const val TAG = "CaptureCommand"
    }
}
