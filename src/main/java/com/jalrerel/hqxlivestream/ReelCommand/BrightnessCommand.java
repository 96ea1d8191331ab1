/*
 * Sends a brightness level to the device as a JSON request on the shared device queue. When the
 * reply has an empty body or the request fails, it falls back to a PUT through HttpClient.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;

import app.network.HttpClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightnessCommand extends BaseCommand {
    private int brightness;

    public BrightnessCommand(final Context context, final Bundle params) {
        super(context);
        version = defaultVersion();
        int param = params.getInt("Brightness");
        // Values outside 0 to 100 become 50, so 150 or -1 gives 50 while 0 and 100 stay; a missing
        // key reads as 0.
        brightness = param > 100 || param < 0 ? 50 : param;
    }

    @Override
    protected void execute(String url, int method, Bundle bundle) {
        JSONObject data = new JSONObject();
        try {
            data.put("brightness", this.brightness);
        } catch (JSONException e) { }

        Response.Listener<JSONObject> responseListener = response -> onResponse(url, response);
        Response.ErrorListener errorListener = error -> onError(url, error);

        final CommandRequest cmd = new CommandRequest(method, url, data, false, responseListener, errorListener);
        Log.i("BrightnessCommand", cmd.toString());
        cmd.setShouldCache(false);

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        MyApplication.getDeviceQueue().add(cmd);
    }

    private void onResponse(String url, JSONObject response) {
        // CommandRequest turns an empty body into a null response, so an empty reply is treated
        // like a failure; a non-empty reply ends the exchange here.
        if (response == null) {
            sendBrightness(url);
        }
    }

    private void onError(String url, VolleyError error) {
        sendBrightness(url);
    }

    // Fallback: sends the brightness with a PUT request.
    private void sendBrightness(String url) {
        final JSONObject obj = new JSONObject();

        try {
            obj.put("brightness", this.brightness);
            HttpClient.send(url, obj, "PUT");
        } catch (JSONException e) {
            Log.d("BrightnessCommand", "bluetooth command failed.");
        }
    }

    /**
     * Version "v1", which parseVersion reads as 1.
     */
    protected String defaultVersion() {
        return "v1";
    }
}
