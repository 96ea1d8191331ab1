/*
 * Checks whether a device may shut down and, if allowed, asks it to reboot. The request style
 * depends on the API version fixed at construction. Under v6, or on the CSXVIA model, execute
 * sends a POST with no body and ignores the outcome; under v7 it sends the JSON body through
 * CommandRequest. handleResponse reads the v7 GET reply. A refused shutdown shows the device's
 * reasons in a debug toast. An allowed one with doReboot true starts a PUT through AuthCommand
 * that carries the same flag.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import bluetooth.model.MonitorState
import bluetooth.model.ProductModel
import com.jalrerel.hqxlivestream.MyApplication
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONObject
import app.ui.DebugToast

public class RebootCommand(context: Context, data: Bundle?) : BaseCommand(context) {

    companion object {
        private fun ignoreString(response: String) {}    // on success
        private fun ignoreError(error: VolleyError) {}

        private fun logError(error: VolleyError?) {
            Log.e("RebootCommand", "Error: " + error?.networkResponse?.statusCode)
        }

        private fun handleResponse(flag: Int, r: RebootCommand, response: JSONObject) {
            // The flag is the Volley method, and Request.Method.GET is 0, so only the GET check is
            // handled and the PUT's reply is ignored.
            if (flag == 0) {
                val data = response.getJSONObject("data")
                if (!data.getBoolean("canShutdown")) {
                    val errors = data.optJSONArray("reasons")
                    if (errors != null) {
                        DebugToast.showDebugToast(r.context, r.buildErrorMessage(errors))
                    }
                } else {
                    // reboot is a Boolean? read from the constructor's bundle, so a false or
                    // absent flag ends the work after the check.
                    if (r.reboot != null && r.reboot == true) {
                        val bundle = Bundle()
                        bundle.putBoolean("doReboot", r.reboot)
                        val msg = AuthCommand(r.context)
                        msg.sendCommand(
                            "RebootCommand",
                            Request.Method.PUT,
                            bundle
                        )
                    }
                }
            }
        }
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so this is null only when no bundle was
     * given, and then the body has no reboot field.
     */
    private val reboot = data?.getBoolean("doReboot")
    private val body = JSONObject()

    init {
        version = defaultVersion()
        addRebootFlag()
    }

    private fun buildErrorMessage(errors: JSONArray): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("Error: ")
        // For example, reasons [{"message":"A"},{},{"message":"B"}] gives "Error: A\nB\n", because
        // entries without a message are skipped.
        for (i in 0 until errors.length()) {
            val error = errors.getJSONObject(i)
            val errorMessage = error.optString("message", null)
            if (errorMessage != null) {
                stringBuilder.append(errorMessage).append("\n")
            }
        }
        return stringBuilder.toString()
    }


    private fun addRebootFlag() {
        if (reboot != null) {
            body.put("reboot", reboot)
        }
    }

    protected open fun defaultVersion(): String {
        var output: String;
        // MonitorState's readiness is read only once, at construction, so a later change does not
        // alter an existing command's version.
        if (MonitorState.Companion.ready.value == true) {
            output = "v7"
        } else {
            output = "v6"
        }
        return output
    }

    override fun execute(endPoint: String, method: Int, data: Bundle?) {
        if (version == "v6" || MonitorState.Companion.model == ProductModel.CSXVIA) {
            val msg = StringRequest(
                1, // POST
                endPoint,
                { response: String -> ignoreString(response) }
            ) { error: VolleyError -> ignoreError(error) }
            msg.setShouldCache(false)
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .setNetworkPreference(ConnectivityManager.TYPE_WIFI)
            MyApplication.getDeviceQueue().add(msg)
        } else if (version == "v7") {
            val msg = CommandRequest(
                method,
                endPoint,
                body,
                false,
                { response: JSONObject -> handleResponse(method, this, response) },
                { error: VolleyError -> logError(error) }
            )
            msg.setShouldCache(false)
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .setNetworkPreference(ConnectivityManager.TYPE_WIFI)
            MyApplication.getDeviceQueue().add(msg)
        }
    }

}
