/*
 * Switches the monitor's live stream on and notifies the live stream screen when the device
 * answers. start sends StreamCommand as a PUT with body {"enabled": true} through AuthCommand,
 * which builds the URL and calls execute. A non-null JSON response posts message 4 to
 * LivestreamFragment.frameHandler, and errors are only logged.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.VolleyError;

import livestream.LivestreamFragment;
import bluetooth.model.MonitorState;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

public class StreamCommand extends BaseCommand {
    public StreamCommand(Context context) {
        super(context);
        version = defaultVersion();
    }

    private static void handleStreamResponse(JSONObject streamObject) {
        if (streamObject == null) {
            return;
        }

        // Nothing is posted when the screen has no handler set.
        Handler frameHandler = LivestreamFragment.frameHandler;
        if (frameHandler != null) {
            frameHandler.obtainMessage(4).sendToTarget();
        }
    }

    /**
     * Sends only once authenticated, or AuthCommand logs and drops it; the options are wrapped so
     * AuthCommand can attach them to its auth bundle and pass them on to execute.
     */
    public static void start(Context context) {
        Bundle options = new Bundle();
        try {
            putEnabled(options, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AuthCommand sender = new AuthCommand(context);
        sender.sendCommand("StreamCommand", Request.Method.PUT, BaseCommand.wrapBundle(options));
    }

    private static void putEnabled(Bundle options, boolean enabled) throws JSONException {
        JSONObject putPayload = new JSONObject();
        putPayload.put("enabled", enabled);
        options.putString("Key_JSON", putPayload.toString());
    }

    @Override
    protected void execute(String command, int method, Bundle options) {
        JSONObject object = new JSONObject();
        // An unparsable Key_JSON is logged and an empty body is sent instead.
        if (options != null) {
            String optionsStr = options.getString("Key_JSON");
            if (optionsStr != null) {
                try {
                    object = new JSONObject(optionsStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JsonRequest request = new CommandRequest(method, command, object,
            false, response -> {
                // handle live stream response
                handleStreamResponse((JSONObject) response);
            }, err -> {
                onError(err);
            });

        request.setShouldCache(false);
        // Without a context the built request is dropped and nothing is sent.
        if (getContext() == null) {
            return;
        }

        ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        MyApplication.getDeviceQueue().add(request);
    }

    private static void onError(VolleyError err) {
        String msg = err.toString();
        Log.e("StreamCommand", msg, err);
    }

    /**
     * v7 for a version-two monitor, otherwise v1, matching SondeCommand.
     */
    protected String defaultVersion() {
        return MonitorState.Companion.isVersionTwo() ? "v7" : "v1";
    }
}
