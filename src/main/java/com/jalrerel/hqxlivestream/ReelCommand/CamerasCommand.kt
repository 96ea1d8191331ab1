package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.jalrerel.hqxlivestream.MyApplication
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import app.reel.CameraStatus

class CamerasCommand(context: Context?, args: Bundle?) : BaseCommand(
    context
) {
    init {
        version = apiVersion
    }

    protected val apiVersion: String
        get() = "v7"

    override fun execute(url: String, method: Int, args: Bundle?) {
        val getRequest = m1.m_2(method, url, { response: String? ->
            handleResponse(
                response
            )
        }, { response: l1.u_2 -> handleError(response) })
        getRequest.M(false)
        if (context == null) {
            return
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.networkPreference = ConnectivityManager.TYPE_WIFI
        MyApplication.getPrimaryLogger().a(getRequest)
    }

    /**
     * A null body is ignored. A decode failure leaves the current camera status unchanged, and a
     * null app model or camera view model drops the decoded status.
     */
    private fun handleResponse(response: String?) {
        if (response != null) {
            try {
                val json =
                    Json { e = true }
                val model = json.decodeFromString(CameraStatus.Serializer.INSTANCE, response) as CameraStatus


                (MyApplication.updateLiveData.value as MyApplication.AppModel?)?.m_CameraViewModel
                    ?.setCameraStatus(model)
            } catch (e: Exception) {
                Log.d(
                    TAG,
                    "response not convertible to JSON, or required JSON key not found."
                )
            }
            // The raw body is logged whether or not decoding succeeded.
            Log.d(TAG, response)
        }
    }

    /**
     * A 404 clears the camera status to null. A 500 logs the error and sends CamerasCommand again
     * with mode 0 and no arguments. Other status codes are ignored.
     */
    private fun handleError(response: l1.u_2) {
        if (response.b.a == 404) {
            (MyApplication.updateLiveData.value as MyApplication.AppModel?)?.m_CameraViewModel
                ?.setCameraStatus(null)
        } else if (response.b.a == 500) {
            try {
                val msg = response.b.toString()
                Log.d(TAG, msg)
                val cmd = ReelCommandSender(context)
                // Failures while resending are swallowed so the error callback does not throw.
                cmd.send("CamerasCommand", 0, null)
            } catch (ex: Exception) {
            }
        }
    }

    companion object {
        private const val TAG = "CamerasCommand"
    }
}
