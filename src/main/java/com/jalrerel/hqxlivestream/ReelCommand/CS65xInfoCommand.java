package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;

import app.media.AppPreferences;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches device info, stores it per model, then asks the device for date and time.
 */
public class CS65xInfoCommand extends BaseCommand {
    public CS65xInfoCommand(final Context context) {
        super(context);
        version = defaultVersion();
    }

    @Override
    protected void execute(String url, int method, Bundle bundle) {
        Response.Listener<JSONObject> responseListener = response -> handleResponse(response);
        Response.ErrorListener errorListener = error -> ignoreError(error);

        // Unlike the other commands, the method passed in is ignored: it is always GET and the body
        // is an empty object.
        final CommandRequest cmd = new CommandRequest(Request.Method.GET, url, new JSONObject(), false, responseListener, errorListener);
        cmd.setShouldCache(false);

        if (getContext() == null) return;

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        MyApplication.getDeviceQueue().add(cmd);
    }

    private void handleResponse(JSONObject response) {
        // An empty reply stops here, saving nothing and sending no date-time request.
        if (response == null) return;

        try {
            Log.i("CS65xInfoCommand", response.toString());
            // A hub reports its source as hqxhub; store it as csxvia.
            if (response.getString("source").equals("hqxhub")) {
                response.put("source", "csxvia");
            }

            MonitorState.Companion.setCs65xInfo(response.toString());

            // Stored per model only: the last connected device is InfoCommand's record, the info
            // reply its readers read, which this reply, answered alongside, would overwrite.

            // Read after the rewrite, so a hub is keyed under the model parsed from "csxvia".
            String key = response.getString("source");
            key = ProductModel.parseModel(key).toString();

            AppPreferences.saveCS65xValue(getContext(), key, response.toString());
            AppPreferences.addDeviceToList(getContext(), key);

            // Reached only when every step above succeeds. A missing "source" skips it through the
            // JSONException path.
            requestDateTime();
        } catch (JSONException e) {
            Log.d("CS65xInfoCommand", "response not convertible to JSON, or required JSON key not found.");
        }
    }

    private static void ignoreError(VolleyError error) {
    }

    private void requestDateTime() {
        AuthCommand dtc = new AuthCommand(this.getContext());
        dtc.sendCommand("DateTimeCommand", DateTimeCommand.Companion.getCommandMode(), null);
    }

    protected String defaultVersion() {
        return "v1";
    }
}
