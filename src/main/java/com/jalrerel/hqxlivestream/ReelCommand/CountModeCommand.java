/*
 * Sets the device's counter mode and reports the resulting counter to the on-screen display.
 * Callers fill a Bundle with putModeKeepCount or putModeResetCount, which store a JSON string
 * under "Key_JSON". execute sends that JSON as the request body, and the reply's counterMode and
 * counterValue are posted to FullscreenActivity's osdHandler as message 8.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class CountModeCommand extends BaseCommand {

    CountModeCommand(final Context context) {
        super(context);
        version = defaultVersion();
    }

    @Override
    protected void execute(String root, int method, Bundle params) {
        try {
            JSONObject data = new JSONObject();

            // A null bundle, or one without "Key_JSON", sends an empty object; malformed JSON
            // there is printed and nothing is sent.
            if (params != null) {
                String json = params.getString("Key_JSON");

                if (json != null) {
                    data = new JSONObject(json);
                }
            }

            Response.Listener<JSONObject> responseListener = response -> handleResponse(response);
            Response.ErrorListener errorListener = error -> ignoreError(error);

            final CommandRequest cmd = new CommandRequest(method, root, data, false, responseListener, errorListener);
            cmd.setShouldCache(false);

            // The request is already built at this point, but without a Context nothing is queued.
            if (getContext() == null) return;

            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            MyApplication.getDeviceQueue().add(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, mode 2 stores {"mode":2,"countReset":0}; this differs from putModeResetCount
     * only in countReset being 0 rather than 1.
     */
    public static void putModeKeepCount(Bundle bundle, int mode) {
        try {
            JSONObject json = new JSONObject();
            json.put("mode", mode);
            json.put("countReset", 0);
            bundle.putString("Key_JSON", json.toString());
        } catch (Throwable thrown) {
            // JSONException is checked, so sneakyThrow rethrows it unchecked and this method
            // declares nothing.
            throw sneakyThrow(thrown);
        }
    }

    public static void putModeResetCount(Bundle bundle, int mode) {
        try {
            JSONObject json = new JSONObject();
            json.put("mode", mode);
            json.put("countReset", 1);
            bundle.putString("Key_JSON", json.toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void handleResponse(JSONObject response) {
        try {
            // An empty reply arrives as null, so these reads throw; catching Exception logs that
            // case along with a missing key.
            int counterMode = response.getInt("counterMode");
            int counterValue = response.getInt("counterValue");

            notifyCounter(counterMode, counterValue);
        } catch (Exception e) {
            Log.d("CountModeCommand", "response not convertible to JSON, or required JSON key not found.");
        }
    }

    private static void ignoreError(VolleyError error) {
    }

    private void notifyCounter(int counterMode, int counterValue) {
        Message msg;
        // Message 8 carries both values in its data Bundle, under the same key names the reply
        // uses.
        msg = FullscreenActivity.osdHandler.obtainMessage(8);
        Bundle bundle = new Bundle();
        bundle.putInt("counterMode", counterMode);
        bundle.putInt("counterValue", counterValue);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Version "v5", which parseVersion reads as 5.
     */
    protected String defaultVersion() {
        return "v5";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
