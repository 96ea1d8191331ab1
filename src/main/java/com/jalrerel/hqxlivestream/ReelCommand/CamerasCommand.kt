/*
 * Fetches camera status with a string request on the device queue and decodes the reply with a
 * lenient kotlinx JSON parser into CameraStatus. The result is pushed into the camera view model
 * held by MyApplication.updateLiveData. Errors go to handleError, which uses the companion flag
 * resent to allow at most one re-send after a 500, sent through AuthCommand. The flag lives in the
 * companion object, so every CamerasCommand instance shares it, and a successful reply clears it.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.jalrerel.hqxlivestream.MyApplication
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import app.reel.CameraStatus
import com.android.volley.Request

class CamerasCommand(context: Context?, args: Bundle?) : BaseCommand(
    context
) {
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
        }, { response: com.android.volley.VolleyError -> handleError(response) })
        getRequest.setShouldCache(false)
        if (context == null) {
            return
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.networkPreference = ConnectivityManager.TYPE_WIFI
        MyApplication.getDeviceQueue().add(getRequest)
    }

    private fun handleResponse(response: String?) {
        // A success ends any resend chain, so a later 500 may start a fresh resend.
        resent = false
        if (response != null) {
            try {
                val json =
                    Json { isLenient = true }
                // Any decoding failure, including a missing required key, lands in the catch and
                // leaves the view model unchanged; lenient mode also accepts unquoted keys and
                // string values.
                val model = json.decodeFromString(CameraStatus.Serializer.INSTANCE, response) as CameraStatus


                // If updateLiveData holds no value or has no camera view model, the decoded status
                // is dropped without notice.
                MyApplication.updateLiveData.value?.cameraViewModel
                    ?.setCameraStatus(model)
            } catch (e: Exception) {
                Log.d(
                    TAG,
                    "response not convertible to JSON, or required JSON key not found."
                )
            }
            // The raw response is logged whether or not decoding succeeded.
            Log.d(TAG, response)
        }
    }

    /**
     * A 404 clears the camera status to null. A 500 logs the error and, unless this request was
     * itself such a resend, sends CamerasCommand again with mode 0 and no arguments. Other status
     * codes are ignored.
     */
    private fun handleError(response: com.android.volley.VolleyError) {
        // The flag is read and then cleared first, so every path leaves it false unless the 500
        // branch sets it again. Trace: a first 500 reads false, sets true and resends; a second
        // 500 reads true, leaves the flag false and returns.
        val wasResent = resent
        resent = false
        if (response.networkResponse?.statusCode == 404) {
            MyApplication.updateLiveData.value?.cameraViewModel
                ?.setCameraStatus(null)
        } else if (response.networkResponse?.statusCode == 500) {
            try {
                val msg = response.networkResponse.toString()
                Log.d(TAG, msg)
                if (wasResent) {
                    return
                }
                resent = true
                val cmd = AuthCommand(context)
                cmd.sendCommand("CamerasCommand", Request.Method.GET, null)
            } catch (ex: Exception) {
            }
        }
    }

    companion object {
        private const val TAG = "CamerasCommand"
        private var resent = false
    }
}
