package app.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand;

import java.io.File;
import java.lang.ref.WeakReference;

import l1.n_2;
import l1.u_2;

import m1.i_2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommand extends BaseCommand {
	private File file;
	private WeakReference contextRef;

	protected String getVersion7() {
		return "v4";
	}

	public DeleteCommand
                (Context context,
            Bundle arguments)
        {
		super(context);
		this.contextRef = new WeakReference(context);
		// "KeyFile" must be present; a null path makes the File constructor throw before any
		// request is built.
		this.file = new File(arguments.getString("KeyFile"));
		this.version = getVersion7();
	}

	private static void logError
                (u_2 volleyError)
        {
	}

	private static void handleResult(JSONObject jsonResult) {
	}

	@Override
	protected void execute(String path, final int commandResId, Bundle arguments) {
	    JSONObject requestFileName = new JSONObject();

		try {

			// getAbsolutePath resolves a relative path against the process working directory, so
			// the body always carries an absolute path.
			requestFileName.put("file_name", this.file.getAbsolutePath());

		} catch (JSONException e) {
		}

		// Unlike GetSsidCommand, this passes commandResId rather than 0 as the first argument.
		n_2 request = new i_2(commandResId, path, requestFileName,  response -> handleResult((JSONObject) response), error -> logError(error));
        Log.i(DeleteCommand.class.getSimpleName(), request.toString());
        request.M(false);
        ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkPreference(ConnectivityManager.TYPE_WIFI);

        MyApplication.getPrimaryLogger().a(request);
	}
}
