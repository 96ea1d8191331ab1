/*
 * Sends an on-screen text annotation (text plus x and y position) to the monitor and shows the
 * text it reports back. The constructor reads the bundle, picks "v7" or "v5" from MonitorState and
 * builds the payload once. execute then queues that payload as a Volley request. Only GET replies
 * are parsed, and their values go as message 11 to FullscreenActivity's OSD handler. TextKeys maps
 * each field to its JSON key for the chosen version.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.jalrerel.hqxlivestream.FullscreenActivity
import com.jalrerel.hqxlivestream.MyApplication
import bluetooth.model.MonitorState
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class TextCommand(c: Context, obj: Bundle?) : BaseCommand(c) {

    /**
     * The only field that can decide whether the payload is filled when a bundle is given, because
     * the positions default to -1.
     */
    private var usertext: String? = null
    private var xpos: Int? = null
    private var ypos: Int? = null

    private val contextRef: WeakReference<Context> = WeakReference(c)
    private val payload: JSONObject = JSONObject()

    init {
        if (obj != null) {
            // A missing position becomes -1 instead of null, so it is still sent.
            xpos = obj.getInt("xpos", -1)
            ypos = obj.getInt("ypos", -1)
            usertext = obj.getString("usertext", null)
        }
        // The version must be set before the payload is built, because the key names and the
        // nesting depend on it.
        version = selectVersion()
        addTextParams(payload)
    }

    private fun addTextParams(obj: JSONObject) {
        // Only if all three values non-null...add the text params to be sent.
        if ((usertext != null) && (xpos != null) && (ypos != null)) {
            try {
                // Example: v7 sends {"userText":{"text":..,"x":..,"y":..}}, while v5 sends
                // {"usertext":..,"xpos":..,"ypos":..} at the top level.
                if (parseVersion(version) >= 7) {
                    val textParams = JSONObject()
                    textParams.put(TextKeys.getTextKey(version), usertext)
                    textParams.put(TextKeys.getXKey(version), xpos)
                    textParams.put(TextKeys.getYKey(version), ypos)

                    obj.put("userText", textParams)
                } else {
                    obj.put(TextKeys.getTextKey(version), usertext)
                    obj.put(TextKeys.getXKey(version), xpos)
                    obj.put(TextKeys.getYKey(version), ypos)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun handleTextResponse(requestMethod: Int, response: JSONObject?) {
        // Volley's GET is method 0, so replies to any other method are ignored.
        if (response == null || requestMethod != 0) {
            return
        }
        try {
            // put data into a bundle
            val userText: String
            val xPos: Int
            val yPos: Int
            val normx: Double
            val normy: Double

            if (parseVersion(version) >= 7) {
                // Newer replies nest the fields under data.userText and also carry normalized
                // coordinates.
                val data = response.getJSONObject("data").getJSONObject("userText")
                userText = data.getString(TextKeys.getTextKey(version))
                xPos = data.getInt(TextKeys.getXKey(version))
                yPos = data.getInt(TextKeys.getYKey(version))
                normx = data.getDouble("normx")
                normy = data.getDouble("normy")
            } else {
                userText = response.getString(TextKeys.getTextKey(version))
                xPos = response.getInt(TextKeys.getXKey(version))
                yPos = response.getInt(TextKeys.getYKey(version))
                // -1.0 marks the normalized positions as absent in the older, flat reply format.
                normx = -1.0
                normy = -1.0
            }


            // Any missing key throws JSONException before this line, so nothing is delivered in
            // that case.
            deliverAnnotation(userText, xPos, yPos, normx, normy)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun logTextError(requestError: VolleyError?) {
        Log.i("TextCommand", "Error: $requestError")
    }

    override fun execute(host: String, requestMethod: Int, extra: Bundle?) {
        val text_command = CommandRequest(
            requestMethod,
            host,
            payload,
            false,
            Response.Listener { response: JSONObject? -> handleTextResponse(requestMethod, response) },
            Response.ErrorListener { error: VolleyError? -> logTextError(error) }
        )
        val cmgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cmgr.setNetworkPreference(ConnectivityManager.TYPE_WIFI)
        MyApplication.getDeviceQueue().add<JSONObject?>(text_command)
    }

    /**
     * The bundle uses the same keys that init reads, plus normx and normy.
     */
    fun deliverAnnotation(text: String, x: Int, y: Int, normx: Double, normy: Double) {
        val textBundle = Bundle()
        textBundle.putString("usertext", text)
        textBundle.putInt("xpos", x)
        textBundle.putInt("ypos", y)
        textBundle.putDouble("normx", normx)
        textBundle.putDouble("normy", normy)

        // Message 11 goes to the fullscreen activity's OSD handler, with the values in its data
        // bundle.
        val msg = FullscreenActivity.osdHandler.obtainMessage(11)
        msg.data = textBundle
        msg.sendToTarget()
    }


    fun selectVersion(): String? {
        var version: String? = null
        // Only isVersionTwo is checked here; every other monitor gets v5.
        if (MonitorState.Companion.isVersionTwo) {
            version = "v7"
        } else {
            version = "v5"
        }
        return version
    }

    companion object TextCommandCompanion

    abstract class TextKeys {
        companion object TextKeysCompanion {
            /**
             * Only "v7" maps to the short keys; any other version string gets the long key names.
             */
            fun getTextKey(version: String): String {
                return if (version == "v7") {
                    val action = "text"
                    action

                } else {
                    val action = "usertext"
                    action
                }
            }

            fun getXKey(version: String): String {
                return if (version == "v7") "x" else "xpos"
            }

            fun getYKey(version: String): String {
                return if (version == "v7") "y" else "ypos"
            }
        }
    }

}
