/*
 * Tells the device the name of a file to update and, on a reply, starts the update itself. The
 * constructor reads the file path and device name from a bundle. execute sends a body holding only
 * the file's base name. A non-null response sends UpdateCommand as a PUT with KeyStart 0 and the
 * same file and device, through a new AuthCommand.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

public class UpdateFileSizeCommand extends BaseCommand {
    public WeakReference contextRef;
    public String fileName;
    public String deviceName;

    /**
     * updateBundle must not be null; missing keys leave the fields null, and a null fileName makes
     * execute send nothing.
     */
    public UpdateFileSizeCommand(Context context, Bundle updateBundle) {
        super(context);
        contextRef = new WeakReference<>(context);
        fileName = updateBundle.getString("KeyFile");
        deviceName = updateBundle.getString("KeyDevice");
        version = defaultVersion();
    }

    private void handleResponse(JSONObject response) {
        if (response != null) {
            Bundle updateBundle = new Bundle();
            updateBundle.putInt("KeyStart", 0);
            updateBundle.putString("KeyFile", fileName);
            updateBundle.putString("KeyDevice", deviceName);
            // Needs the context still reachable, since the new AuthCommand reads its application
            // context.
            new AuthCommand((Context) contextRef.get()).sendCommand("UpdateCommand", Request.Method.PUT, BaseCommand.wrapBundle(updateBundle));
        }
    }

    @Override
    protected void execute(String command, int method, Bundle options) {
        File file;
        if (fileName == null) {
            return;
        }

        file = new File(fileName);
        JSONObject body = new JSONObject();
        try {
            // Only the last path segment is sent: dir/fw.bin becomes fw.bin.
            body.put("file_name", file.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequest request = new CommandRequest(method, command, body,
                true, response -> {
                    handleResponse((JSONObject) response);
                },
                err -> {
                    onError(err);
                });

        request.setShouldCache(false);
        MyApplication.getDeviceQueue().add(request);
    }

    private static void onError(VolleyError err) {
        Log.d("UpdateFileSizeCommand", "err repsonse: " + err.toString());
    }

    /**
     * Fixed at v3, unlike the monitor-dependent versions of the other commands.
     */
    protected String defaultVersion() {
        return "v3";
    }
}
