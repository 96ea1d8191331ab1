/*
 * Builds a JSON payload from the phone's current local date and time and sends it to the monitor
 * through CommandRequest on the device queue. The reply is ignored, and a failure logs only its
 * status code. The companion's request routes the send through AuthCommand with the query
 * /local-date-time and the method from commandMode. Construction fixes version from
 * MonitorState.isVersionTwo and then fills payload: v7 gets separate calendar fields, and other
 * versions get an ISO-style UTC timestamp, the offset in seconds and a daylight flag. Because init
 * comes last, payload and calendar are already initialized when populateJson reads them.
 */
package com.jalrerel.hqxlivestream.ReelCommand

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import bluetooth.model.MonitorState
import com.android.volley.Request
import com.jalrerel.hqxlivestream.MyApplication
import java.text.SimpleDateFormat
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

class DateTimeCommand(context: Context) : BaseCommand(context) {
    protected val apiVersion: String?
        get() = if (MonitorState.Companion.isVersionTwo) "v7" else "v1"
    private val payload = JSONObject()
    override fun execute(url: String?, method: Int, args: Bundle?) {
        val postRequest = CommandRequest(
            method,
            url, payload,
            false,
            { response: JSONObject ->
                ignoreResponse(
                    response
                )
            },
            { error: com.android.volley.VolleyError? ->
                logError(
                    error
                )
            }
        )
        postRequest.setShouldCache(false)
        if (context == null) {
            return
        }
        val cm = (context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.networkPreference = ConnectivityManager.TYPE_WIFI
        MyApplication.getDeviceQueue().add(postRequest)
    }

    private fun ignoreResponse(response: JSONObject) {
        // no response
    }

    private fun logError(error: com.android.volley.VolleyError?) {
        // statusCode is null when the error carries no network response, such as on a timeout, and
        // the log then shows null.
        val statusCode = error?.networkResponse?.statusCode
        Log.e(TAG, "Error: $statusCode")
    }

    private fun populateJson(json: JSONObject) {
        // version must be set before this runs; any value other than v7, including null, takes the
        // utc_time branch.
        when (version) {
            "v7" -> try {
                json.put("year", year)
                json.put("month", month)
                json.put("day", dayOfMonth)
                json.put("hour", hour)
                json.put("minute", minute)
                json.put("second", second)
                json.put("dst", isDaylightSaving)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            else -> try {
                json.put("utc_time", utcTime)
                json.put("utc_offset", utcOffset)
                json.put("daylight_saving_on", isDaylightSaving)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    val utcTime: String
        get() {
            var time = ""
            try {
                // On API 26 and up, OffsetDateTime in UTC prints a trailing Z, with fractional
                // seconds when present; older devices use the XXX pattern, which also prints Z for
                // a zero offset.
                time = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    OffsetDateTime.now(ZoneOffset.UTC).toString()
                } else {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
                    dateFormat.timeZone = TimeZone.getTimeZone("gmt")
                    dateFormat.format(Date())
                }
            } catch (ex: Exception) {
                // The fallback pattern Z prints the offset without a colon, such as +0000, so
                // fixTimeZone reshapes it.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                dateFormat.timeZone = TimeZone.getTimeZone("gmt")
                time = dateFormat.format(Date())
                time = fixTimeZone(time)
            }
            return time
        }

    // Turns a "+hhmm"/"-hhmm" offset into "+hh:mm"/"-hh:mm"
    private fun fixTimeZone(utcTime: String): String {
        // Splitting on hyphens gives three parts for a positive offset, such as yyyy, MM and
        // ddTHH:mm:ss+0530. The last part is then split on plus and rebuilt as +05:30. A negative
        // offset adds a fourth part, such as 0500, which is rebuilt as -05:00.
        val parts = utcTime.split("-".toRegex()).toTypedArray()
        var fixedTime = ""
        if (parts.size == 3) {
            val temp = parts[2]
            val timezone = temp.split("\\+".toRegex()).toTypedArray()
            val time = timezone[1]
            val hours = time.substring(0, 2)
            val mins = time.substring(2, 4)
            val newTime = "$hours:$mins"
            fixedTime = parts[0] + "-" + parts[1] + "-" + timezone[0] + "+" + newTime
        } else {
            val tz = parts[3]
            val hours = tz.substring(0, 2)
            val minutes = tz.substring(2, 4)
            val newTime = "$hours:$minutes"
            fixedTime = parts[0] + "-" + parts[1] + "-" + parts[2] + "-" + newTime
        }
        return fixedTime
    }

    val utcOffset: Int
        get() {
            val tz = TimeZone.getDefault()
            val now = Date()
            // getOffset includes any daylight saving in effect and returns milliseconds, so an
            // offset of +05:30 gives 19800000 / 1000 = 19800 seconds.
            return tz.getOffset(now.time) / 1000
        }

    val isDaylightSaving: Boolean
        get() = TimeZone.getDefault().inDaylightTime(Date())

    /**
     * Calendar.getInstance captures the time when the object is created, and the getters below
     * read that one capture, so all payload fields agree with each other.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private val year: Int
        private get() = calendar[Calendar.YEAR]
    private val month: Int
        /**
         * Calendar.MONTH counts from 0, so January is sent as 1.
         */
        private get() = calendar[Calendar.MONTH] + 1
    private val dayOfMonth: Int
        private get() = calendar[Calendar.DAY_OF_MONTH]
    private val hour: Int
        private get() = calendar[Calendar.HOUR_OF_DAY]
    private val minute: Int
        private get() = calendar[Calendar.MINUTE]
    private val second: Int
        private get() = calendar[Calendar.SECOND]

    companion object {
        private const val TAG = "DateTimeCommand"
        /**
         * Builds the argument bundle and passes it through BaseCommand.wrapBundle to AuthCommand
         * under the name DateTimeCommand, using commandMode as the method.
         */
        fun request(context: Context) {
            val args = Bundle()
            args.putString("Key_Query", "/local-date-time")
            val sender = AuthCommand(context)
            sender.sendCommand("DateTimeCommand", commandMode, BaseCommand.wrapBundle(args))
        }

        /**
         * POST for v7 monitors and PUT otherwise.
         */
        val commandMode: Int
            get() = if (MonitorState.Companion.isVersionTwo) Request.Method.POST else Request.Method.PUT
    }

    init {
        // Must come before populateJson, which branches on version.
        version = apiVersion
        populateJson(payload)
    }
}
