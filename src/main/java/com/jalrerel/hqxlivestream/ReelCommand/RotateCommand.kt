/*
 * Sends a rotate request to the monitor and handles the reply, choosing JSON keys by a protocol
 * version ("v7", "v4" or "v3") read from MonitorState. The constructor reads the bundle, picks the
 * version and builds the payload once, and execute then queues it as a Volley request. A GET reply
 * either goes to LivestreamFragment's frame handler or, when DoRotate is set, becomes a bundle
 * holding the toggled state that is sent as a PUT through AuthCommand. For v7, a PUT reply is also
 * forwarded to the frame handler.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.jalrerel.hqxlivestream.MyApplication
import app.ui.SseVersion
import java.lang.ref.WeakReference
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import livestream.LivestreamFragment
import bluetooth.model.MonitorState
import org.json.JSONException
import org.json.JSONObject

class RotateCommand(c: Context, obj: Bundle?) : BaseCommand(c) {

    /**
     * Mirrors the reply's "data" object; every field is nullable, so missing keys decode to null.
     */
    @Serializable
    data class Rotate(
        val cameraRollAngle: Int?,
        val rotationAngle: Int?,
        val rotationEnabled: Boolean?,
        val rotationOverrideAngle: Int?
    )

    /**
     * Non-null whenever a bundle was given, because getBoolean defaults to false.
     */
    private var rotateKey: Boolean? = null
    private var rotationAngle: Int? = null
    /**
     * Kept as text; the literal "null" means no override, which is what Int?.toString() yields for
     * a null override.
     */
    private var rotationOverrideAngle: String? = null
    private var doRotate: Boolean? = null

    /**
     * Held weakly and only read when a GET reply has to build an AuthCommand.
     */
    private val contextRef: WeakReference<Context> = WeakReference(c)
    /**
     * Filled once in init and sent unchanged by every execute call.
     */
    private val payload: JSONObject = JSONObject()

    init {
        if (obj != null) {
            rotateKey = obj.getBoolean("RotateKey", false)
            rotationAngle = obj.getInt("rotationAngle")
            rotationOverrideAngle = obj.getString("rotationOverrideAngle")

            doRotate = obj.getBoolean("DoRotate", false)
        }
        // The version must be set before the payload is built, because both the key and the value
        // depend on it.
        version = selectVersion()
        addRotateParams(payload)
    }

    private fun addRotateParams(obj: JSONObject) {
        // Example: createRotateBundle(true) yields rotateKey false, rotationAngle 0 (the getInt
        // default) and a null override; v7 then puts rotationOverrideAngle: JSONObject.NULL, and
        // older versions put flip_display: false.
        if (rotateKey != null) {
            // v7 sends the angle only when no override is set, older versions send the flip flag
            obj.put(RotateKeys.getRotateKey(version), if(version=="v7"){if (rotationOverrideAngle == "null") rotationAngle else JSONObject.NULL} else {rotateKey})
        }
    }

    override fun execute(host: String, requestMethod: Int, extra: Bundle?) {
        val rotate = CommandRequest(
            requestMethod,
            host,
            payload,
            false,
            Response.Listener { response: JSONObject? -> handleRotateResponse(requestMethod, response) },
            Response.ErrorListener { error: VolleyError? -> logError(error) }
        )
        // Stops Volley from serving a cached rotate reply.
        rotate.setShouldCache(false)
        val cmgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cmgr.setNetworkPreference(ConnectivityManager.TYPE_WIFI)
        MyApplication.getDeviceQueue().add<JSONObject?>(rotate)
    }

    /**
     * Posts message 5 to the livestream frame handler, with the reply's JSON text as its object.
     */
    fun deliverResponse(data: JSONObject) {
        val handler = LivestreamFragment.frameHandler
        val msg = handler.obtainMessage(5, data.toString())
        msg.sendToTarget()
    }

    /**
     * v7 for version-two or Xvia monitors; otherwise v4 when the reported version numbers are at or above
     * the v4 threshold (SseVersion.compareVersions not -1), else v3.
     */
    fun selectVersion(): String? {
        var version: String? = null
        if (MonitorState.Companion.isVersionTwo || MonitorState.Companion.isXvia() ) {
            version = "v7"

        } else {
            if (SseVersion.compareVersions(MonitorState.Companion.versionNumbers, v4Versions) != -1) {
                version = "v4"
            } else {
                version = "v3"
            }
        }
        return version
    }

    private fun handleRotateResponse(requestMethod: Int, response: JSONObject?) {
        if (response != null) {
            // Is this a response from a "put"?
            if (requestMethod == Request.Method.PUT) {
                // PUT replies are only forwarded for v7; other versions drop them.
                if (version.equals("v7")) {
                    val rotate = parseRotate(response)
                    deliverResponse(response)
                }
            } else if (requestMethod == Request.Method.GET) {
                // So this is a "get" response.
                try {
                    // Gives "flip_status" for v4 and "flip_display" for v3; for v7 it is not read.
                    val statusKey = RotateKeys.getStatusKey(version)

                    // send a put model
                    val frameSender = AuthCommand(contextRef.get())
                    // Its keys match those read in init, so the PUT carries the new state in the
                    // same form.
                    val toBundle = Bundle()
                    if (version.equals("v7")) {
                        val rotate = parseRotate(response)
                        toBundle.putString("rotationOverrideAngle", rotate.rotationOverrideAngle.toString())
                        // The angle is toggled only when no override is set; otherwise the bundle
                        // carries just the override text.
                        if (rotate.rotationOverrideAngle.toString() == "null") {
                            // Swaps 0 and 180 and leaves any other angle as it is; for example,
                            // rotationAngle 0 gives 180 with RotateKey true, and 180 gives 0 with
                            // RotateKey false.
                            val newAngle = if ((rotate.rotationAngle != null) && (rotate.rotationAngle == 0)) {
                                180
                            } else if ((rotate.rotationAngle != null ) && (rotate.rotationAngle == 180)) {
                                0
                            } else {
                                rotate.rotationAngle
                            }
                            // if the rotation angle switches for 0 to 180.
                            toBundle.putBoolean("RotateKey", if((newAngle != null && newAngle == 180)) {true} else {false})
                            toBundle.putInt("rotationAngle", newAngle!!)
                        }

                    } else {
                        // Requests the opposite of the current flip status; for example,
                        // flip_status true gives RotateKey false.
                        toBundle.putBoolean("RotateKey", if (response.getBoolean(statusKey)) false else true)
                    }

                    // Only a command built with DoRotate true turns the read into a write;
                    // otherwise the GET reply is just shown.
                    if (doRotate == true) {
                        frameSender.sendCommand("RotateCommand", Request.Method.PUT, toBundle)
                    } else {
                        deliverResponse(response)
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object RotateCommandCompanion {
        fun createRotateBundle(doRotate: Boolean): Bundle? {
            val rotateBundle = Bundle()
            rotateBundle.putBoolean("DoRotate", doRotate)
            return rotateBundle
        }

        fun parseRotate(response: JSONObject): Rotate {
            // These defaults are returned when "data" is missing or decoding fails, since the
            // exception is only printed.
            var rotate = Rotate(0, 0, false, 0)
            try {
                val json_string = response.getJSONObject("data").toString()
                // Lenient decoding skips unknown keys, so the reply may carry more fields than
                // Rotate has.
                val jsonObject = Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                    coerceInputValues = true
                }
                rotate = jsonObject.decodeFromString<Rotate>(Rotate.serializer(), json_string)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return rotate
        }

        /**
         * The v4 threshold compared against the monitor's version numbers in selectVersion.
         */
        private val v4Versions: Array<Int> = SseVersion.ROTATE_COMMAND_VERSION_V4.version
    }

    private fun logError(error: VolleyError?) {
        Log.d("RotateCommand", "err repsonse: $error")
    }


    abstract class RotateKeys {
        companion object RotateKeysCompanion {
            /**
             * v7 writes the override angle field; v4 and v3 both write flip_display.
             */
            fun getRotateKey(version: String): String {
                return if (version == "v7") "rotationOverrideAngle" else "flip_display"
            }

            /**
             * Read keys differ from write keys for v4: it reads flip_status but writes
             * flip_display.
             */
            fun getStatusKey(version: String): String {
                return if (version == "v7") {
                   val action =  "rotationOverrideAngle"
                    action
                } else if (version == "v4") {
                    val action = "flip_status"
                    action
                } else {
                    val action = "flip_display"
                    action
                }
            }
        }
    }
}
