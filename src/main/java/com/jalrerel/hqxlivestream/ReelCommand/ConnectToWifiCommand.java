/*
 * Sends Wi-Fi credentials to the device as a JSON request on the shared device queue. When the
 * reply body is empty or the request fails, it resends them as a PUT through HttpClient.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.jalrerel.hqxlivestream.MyApplication;

import app.network.HttpClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToWifiCommand extends BaseCommand {
    private String ssid;
    private String passphrase;

    public ConnectToWifiCommand(final Context context, final Bundle params) {
        super(context);
        // Missing "ssid" or "pass" keys leave the fields null, and org.json's put with a null
        // value drops the key, so the body then lacks it.
        String ssid = params.getString("ssid");
        String passphrase = params.getString("pass");
        this.ssid = ssid;
        this.passphrase = passphrase;
        version = defaultVersion();
    }

    @Override
    protected void execute(final String url, final int method, final Bundle params) {
        JSONObject data = new JSONObject();

        try {
            // The first request names the password field "passphrase", while the PUT fallback
            // names it "pass".
            data.put("ssid", ssid);
            data.put("passphrase", passphrase);
        } catch (JSONException e) {
        }

        Response.Listener<JSONObject> responseListener = response -> onResponse(url, response);
        Response.ErrorListener errorListener = error -> onError(url, error);

        final CommandRequest cmd = new CommandRequest(method, url, data, false, responseListener, errorListener);
        cmd.setShouldCache(false);

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        MyApplication.getDeviceQueue().add(cmd);
    }

    private void onResponse(String url, JSONObject response) {
        // Only an empty reply, which CommandRequest delivers as null, triggers the fallback; any
        // JSON reply ends the exchange.
        if (response == null) {
            sendCredentials(url);
        }
    }

    private void onError(String url, VolleyError error) {
        sendCredentials(url);
    }

    // Fallback: sends the credentials with a PUT request.
    private void sendCredentials(String url) {
        final JSONObject obj = new JSONObject();

        try {
            obj.put("ssid", ssid);
            obj.put("pass", passphrase);
        } catch (JSONException e) {
        }
        HttpClient.send(url, obj, "PUT");
    }

    /**
     * Version "v1", which parseVersion reads as 1.
     */
    protected String defaultVersion() {
        return "v1";
    }
}
