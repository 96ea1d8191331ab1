/*
 * Sends a delete request for one file to a device and ignores the reply's content. The constructor
 * turns the "KeyFile" argument into a File, and execute posts that file's absolute path as JSON to
 * the given path with the caller's HTTP method. The request goes through the shared Volley device
 * queue, and failures are only logged.
 */
package app.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand;

import java.io.File;
import java.lang.ref.WeakReference;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommand extends BaseCommand {
	private File file;
	private WeakReference contextRef;

	protected String defaultVersion() {
		return "v4";
	}

	public DeleteCommand
                (Context context,
            Bundle arguments)
        {
		super(context);
		this.contextRef = new WeakReference(context);
		// A "KeyFile" entry is required, because the File constructor throws NullPointerException
		// when getString returns null.
		this.file = new File(arguments.getString("KeyFile"));
		// Sets the inherited version field to "v4" through defaultVersion(), after the base
		// constructor has run.
		this.version = defaultVersion();
	}

	private static void logError
                (VolleyError volleyError)
        {
		Log.e(DeleteCommand.class.getSimpleName(), "Delete request failed", volleyError);
	}

	private static void handleResult(JSONObject jsonResult) {
	}

	@Override
	protected void execute(String path, final int method, Bundle arguments) {
	    JSONObject requestFileName = new JSONObject();

		try {

			// The server gets the absolute path, so a relative "KeyFile" value is first resolved
			// against the process working directory.
			requestFileName.put("file_name", this.file.getAbsolutePath());

		} catch (JSONException e) {
		}

		// Unlike GetSsidCommand, this passes method rather than GET as the first argument.
		Request request = new JsonObjectRequest(method, path, requestFileName,  response -> handleResult((JSONObject) response), error -> logError(error));
        Log.i(DeleteCommand.class.getSimpleName(), request.toString());
        // Turning off caching makes each delete reach the network instead of being answered from a
        // cached response.
        request.setShouldCache(false);
        ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkPreference(ConnectivityManager.TYPE_WIFI);

        // Volley runs the request on its own threads, so execute returns before handleResult or
        // logError runs.
        MyApplication.getDeviceQueue().add(request);
	}
}
