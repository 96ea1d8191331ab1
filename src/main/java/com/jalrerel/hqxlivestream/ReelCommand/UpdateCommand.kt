/*
 * Runs an update exchange with a device over HTTP through Volley. The constructor unwraps the
 * bundle and reads the start chunk, device, target version and file path from it. `execute` either
 * hands the file to `FileUploader` on PUT or queues a status GET. The GET reply reaches
 * `onResponse`, which on some statuses writes a new "KeyStart" into the same bundle and sends a
 * PUT through `AuthCommand`, so the upload can resume at the chunk the device reports.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import app.analytics2.AnalyticsLogger
import app.analytics2.StatusMessages
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Message
import android.util.Log
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.jalrerel.hqxlivestream.MyApplication
import bluetooth.model.MonitorState
import bluetooth.model.ProductModel
import app.updater.FileUploader
import app.updater.UpdateDownloader
import app.ui.SseVersion
import java.io.File
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class UpdateCommand(context: Context, params: Bundle) : BaseCommand(context) {
    private val contextRef: WeakReference<Context>
    private val params: Bundle?
    private val startChunk: Int?
    private val device: String?
    private val fileVersion: String?
    private var file: File?

    init {
        contextRef = WeakReference(context)
        this.params = unwrapBundle(params)
        // `Bundle.getInt` yields 0 for a missing key, so `startChunk` is null only when the
        // unwrapped bundle is null.
        this.startChunk = this.params?.getInt("KeyStart")
        this.device = this.params?.getString("KeyDevice")
        this.fileVersion = this.params?.getString("version")
        // `version` is fixed from `MonitorState` at construction time and is not re-read later.
        this.version = versionTag
        val file = this.params?.getString("KeyFile")
        this.file = file?.let { File(it) }
    }

    override fun execute(url: String, method: Int, body: Bundle?) {
        if (method == Request.Method.PUT) {
            val file = this.file
            // Both conditions must hold: the file is on disk and no `UpdateDownloader` is running.
            // Otherwise the PUT does nothing, and the return below keeps it out of the GET path.
            if (file?.exists() == true && !UpdateDownloader.running) {
                val uploader = FileUploader(
                    contextRef.get(),
                    device,
                    fileVersion,
                    version
                )
                uploader.upload(url, file, startChunk!!)
            }
            return
        }

        // Status is queried only when the version parses at least as high as "v7" or the model is
        // CSXVIA; any other method or version does nothing.
        if (method == Request.Method.GET &&
            (parseVersion(version) >= parseVersion("v7") ||
                MonitorState.Companion.model == ProductModel.CSXVIA)
        ) {
            val request = StringRequest(
                method,
                url,
                { onResponse(this, it) },
                { onNetworkError(it) }
            )
            // Caching is off so each status poll reaches the device rather than reusing an earlier
            // reply.
            request.setShouldCache(false)
            // If the inherited context is null, the request is built but never queued.
            if (context == null) {
                return
            }
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI)
            MyApplication.getDeviceQueue().add(request)
        }
    }

    /**
     * The tag is "v3" only when the monitor is not version two and the model is not CSXVIA. For
     * example, isVersionTwo false with model CSXVIA gives "v7".
     */
    protected val versionTag: String
        get() = if (!MonitorState.Companion.isVersionTwo &&
            MonitorState.Companion.model != ProductModel.CSXVIA
        ) {
            "v3"
        } else {
            "v7"
        }

    companion object {
        private fun onNetworkError(error: VolleyError) {
            error.printStackTrace()
            // `networkResponse` is null when no HTTP reply arrived, such as on a timeout. The
            // resulting exception is caught and dropped, leaving only the printed stack trace.
            try {
                AnalyticsLogger.companion
                    .getInstance()
                    .logOtaFail(StatusMessages.httpErrorMessage(error.networkResponse.statusCode))
            } catch (ignored: Exception) {
            }
        }

        private fun onResponse(uc: UpdateCommand, response: String?) {
            if (response == null) {
                return
            }
            // v7 state machine
            var nextStartChunk = 0
            var retry = false
            try {
                Log.i("UpdateCommand", response)
                val json = JSONObject(response)
                val message = json.getJSONObject("data")
                val status = message.getString("status")
                when (status) {
                    "update-applied" -> {
                        val rcvdVersion = message.getString("version")
                        val versionDiff = SseVersion.compareVersions(uc.fileVersion, rcvdVersion)
                        // A reported version that differs from the file's version means the update
                        // did not take, so the upload is resent.
                        if (versionDiff != 0) {
                            retry = true
                        } else {
                            // On success, message code 3 goes to the application command handler,
                            // and the success is also reported through the analytics logger.
                            Message.obtain(MyApplication.commandHandler, 3)
                                .sendToTarget()
                            Log.i("UpdateCommand", "Update applied successfully")
                            AnalyticsLogger.companion.getInstance().logOtaFail(
                                StatusMessages.busyMessage(
                                    "update-applied"
                                )
                            )
                        }
                    }

                    "error" -> retry = true
                    "paused" -> {
                        retry = true
                        try {
                            val parsedFileName = message.getString("filename")
                            // If the device reports a different filename, `nextStartChunk` stays 0
                            // but the retry still happens. A parse failure here is caught locally,
                            // so it also retries from 0.
                            if (parsedFileName == uc.file!!.name) {
                                val chunkRsp = message.getString("currentChunk")
                                    .split("-".toRegex())
                                    .toTypedArray()
                                // For example, a currentChunk of "5-9" splits to ["5","9"], giving
                                // a next start of 10.
                                nextStartChunk = chunkRsp[1].toInt() + 1
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    "applying-update" -> {
                        // "applying-update", "uploading" and any unlisted status only log or do
                        // nothing, with no retry.
                        AnalyticsLogger.companion.getInstance().logOtaFail(StatusMessages.busyMessage(
                            "applying-update"
                        ))
                    }

                    "uploading" -> {
                        AnalyticsLogger.companion.getInstance().logOtaFail(StatusMessages.busyMessage(
                            "uploading"
                        ))
                    }

                    "ready" -> {
                        retry = true
                    }
                }

                if (retry) {
                    // The same bundle is mutated, so the new start chunk travels with the
                    // rewrapped bundle in the PUT sent through `AuthCommand`.
                    uc.params!!.putInt("KeyStart", nextStartChunk)
                    AuthCommand(uc.contextRef.get())
                        .sendCommand(
                            "UpdateCommand",
                            Request.Method.PUT,
                            wrapBundle(uc.params)
                        )
                }
            } catch (e: JSONException) {
                Log.d(
                    "UpdateCommand",
                    "response not convertible to JSON, or required JSON key not found."
                )
            }
        }
    }
}
