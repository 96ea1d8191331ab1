/*
 * Sends job requests to a device through the shared Volley queue and puts the JSON replies into
 * the activity's GalleryViewModel. The bundle's "Key_Query" value decides how execute adds jobID
 * and mediaID parameters to the endpoint. It also decides which branch of handleResponse reads the
 * reply. A 409 reply to an "/open" query makes handleError send the same bundle again as a plain
 * job query through AuthCommand.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jalrerel.hqxlivestream.MyApplication
import com.jalrerel.hqxlivestream.gallery.GalleryViewModel
import com.jalrerel.hqxlivestream.gallery.MediaParser
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import com.android.volley.Request

public class JobCommand(c: Context) : BaseCommand(c) {

    companion object {

        private fun handleResponse(
            v: String?,
            j: JobCommand,
            d: Bundle?,
            response: JSONObject
        ) {
            // Every branch, including the empty ones, first needs a "data" object, and
            // getJSONObject throws when it is missing.
            val data: JSONObject = response.getJSONObject("data")
            when (v) {
                "" -> {
                    j.viewModel.setJobObject(data)
                    // The bundle must be non-null for the empty query, because d!! throws
                    // otherwise.
                    val jobId = d!!.getString("jobID")
                    Log.i("JobCommand", "Got job $jobId")
                    Log.i("JobCommand", "Job Data: " + data.getJSONObject("job"))
                    if (jobId != null) {
                        // The job object is stored even without a jobID, but media URLs are parsed
                        // only when one was supplied.
                        val media = MediaParser(j.context, data.getJSONObject("job")).parseMediaUrls()
                        j.viewModel.setJobPaths(media)
                    }
                }
                "s" -> {
                    Log.i("JobCommand", "Got job list")
                    j.viewModel.setJobArray(data.getJSONArray("jobSummaries"))
                }
                "/media" -> {
                }
                "/open" -> {
                    Log.i("JobCommand", "Job opened?")

                }
                else -> {}
            }
        }

        /**
         * Error returned
         * @param error the error
         */
        private fun handleError(b: Bundle?, s : String?, c: JobCommand, error: VolleyError) {
            val response = error.networkResponse
            if (response != null) {
                val statusCode = response.statusCode
                // The body bytes are parsed as JSON. If the body is not JSON or lacks
                // "debugMessage", the raw body is logged instead.
                val base64Response = String(response.data)
                val errorMsg = runCatching { JSONObject(base64Response).getString("debugMessage") }
                    .getOrDefault(base64Response)
                Log.i("JobCommand", "Error: Job" + b?.getString("jobID") + ": " + errorMsg)
                // Only a 409 status on a query that contains "/open" leads to a retry. Clearing
                // Key_Query sends the retry down the single-job path in execute and
                // handleResponse.
                if (s?.contains("/open") == true && statusCode == 409) {
                    b?.putString("Key_Query", "")
                    val msg = AuthCommand(c.context)
                    msg.sendCommand("JobCommand", Request.Method.GET, b)
                }
            }
        }
    }

    protected open fun defaultVersion(): String {
        return "v7"
    }

    /**
     * The context given to the constructor must be a FragmentActivity. The ViewModel is scoped to
     * that activity, so every JobCommand built on it shares one GalleryViewModel.
     */
    private val viewModel = ViewModelProvider(c as FragmentActivity).get(GalleryViewModel::class.java)

    init {
        version = defaultVersion()
    }

    override fun execute(endPoint: String, method: Int, data: Bundle?) {
        val jobId = data?.getString("Key_Query")
        val jsonRequestBody: JSONObject = JSONObject()
        // For example, Key_Query "/media" with jobID "7" and mediaID "3" gives endPoint +
        // "&jobID=7&mediaID=3". Query "s", or any value not listed, leaves endPoint unchanged.
        val updatedEndPoint: String = when (jobId) {
            "", "/open" -> {
                endPoint + "&" + buildJobQuery(data)
            }
            "/media" -> {
                endPoint + "&" + buildMediaQuery(data)
            }
            else -> {
                endPoint
            }
        }
        val msg = JsonObjectRequest(
            method,
            updatedEndPoint,
            jsonRequestBody,
            { value: JSONObject -> handleResponse(jobId, this, data, value) }) {
                error -> handleError(data, jobId, this, error)
        }
        // Caching is turned off, so repeated job queries reach the device instead of being served
        // from Volley's cache.
        msg.setShouldCache(false)
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .setNetworkPreference(ConnectivityManager.TYPE_WIFI)
        MyApplication.getDeviceQueue().add(msg)
        Log.i("JobCommand", "Sending request " + msg.url)
    }

    fun buildJobQuery(data: Bundle?): String {
        val jobId = data?.getString("jobID")

        return "jobID=" + jobId
    }

    fun buildMediaQuery(data: Bundle?): String {
        val jobId = data?.getString("jobID")
        val mediaId = data?.getString("mediaID")

        return "jobID=" + jobId + "&mediaID=" + mediaId
    }

}
