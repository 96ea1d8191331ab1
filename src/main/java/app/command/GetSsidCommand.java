/*
 * Asks the device for its Wi-Fi network name and stores it as the monitor's device name. execute
 * queues a GET on the shared Volley device queue. The response handler reads the "SSID" field from
 * the JSON reply and passes it to MonitorState.
 */
package app.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import bluetooth.model.MonitorState;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSsidCommand extends BaseCommand {

	protected String defaultVersion() {
		return "v6";
	}

	private static void logError(VolleyError volleyError) {
	    volleyError.printStackTrace();
	}

	private static void handleSsidResponse(String strResult) {
		// A null response is dropped without logging and without changing the stored device name.
		if (strResult == null) {
			return;
		}
		Log.i("GetSSIDCommand", "Response " +  strResult);
		try {
			// The reply must be a JSON object with a string "SSID". For example, {"SSID":"Cam1"}
			// sets the device name to "Cam1", while a missing key throws JSONException, which is
			// printed and leaves the name unchanged.
			String ssidName = new JSONObject(strResult).getString("SSID");
			MonitorState.Companion.setDeviceName(ssidName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public GetSsidCommand(Context context) {
		super(context);
		this.version = defaultVersion();
	}

	@Override
	protected void execute(String path, final int method, Bundle arguments) {

        // This always uses GET, so the method and arguments given to execute are not used.
        Request request = new StringRequest(Request.Method.GET, path, response -> handleSsidResponse((String) response), error -> logError(error));
        request.setShouldCache(false);
		// A NullPointerException from the context or the connectivity service is caught here, so
		// the request is still queued.
		try{
			((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

		MyApplication.getDeviceQueue().add(request);
	}
}
