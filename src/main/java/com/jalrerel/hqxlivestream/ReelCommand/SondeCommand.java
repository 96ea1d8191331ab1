/*
 * Queries and toggles the monitor's sonde state through authenticated device requests and reflects
 * the result in the reel controls. execute sends a JSON request on the device queue. A GET
 * response goes to the activity as an update event and sets busyState in ReelControlsViewModel; a
 * failed request is re-sent as a PUT. startPolling runs one static background thread that sends a
 * sonde GET through AuthCommand every two seconds until stopPolling.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.controls.ReelControlsViewModel;
import com.jalrerel.hqxlivestream.BaseActivity;
import com.jalrerel.hqxlivestream.MyApplication;
import app.network.HttpClient;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.VolleyError;

import bluetooth.model.MonitorState;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

public class SondeCommand extends BaseCommand {
    /**
     * At most one poller is tracked; startPolling refuses to start another while this is set.
     */
    public static SondePollThread pollThread;

    public WeakReference contextRef;

    public SondeCommand(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        version = defaultVersion();
    }

    /**
     * Request types are Volley method codes, 0 for GET and 2 for PUT. Only GET responses update
     * anything. The context must be a BaseActivity that is also a FragmentActivity, because the
     * event goes to it and the view model is scoped to it.
     */
    private void handleResponse(int requestType, JSONObject sondeObject) {
        try {
            if (getVersion().equals("v1") && requestType == 2) {
                return;
            } else if (requestType == 0) {
                sondeObject.put("Key_Command_Type", "SondeCommand");
                ((BaseActivity) contextRef.get()).handleEvent("update_event", sondeObject);

                ReelControlsViewModel viewModel = (ReelControlsViewModel) new ViewModelProvider((androidx.fragment.app.FragmentActivity) contextRef.get()).get(ReelControlsViewModel.class);
                // v7 replies use data.enabled; others use status, where 0 means not busy and any
                // other value, such as 3, means busy.
                if (getVersion().equals("v7")) {
                    boolean enabled = sondeObject.getJSONObject("data").getBoolean("enabled");
                    if (enabled) {
                        viewModel.busyState.setValue(true);;
                    } else {
                        viewModel.busyState.setValue(false);
                    }
                } else {
                    int status = sondeObject.getInt("status");
                    if (status == 0) {
                        viewModel.busyState.setValue(false);
                    } else {
                        viewModel.busyState.setValue(true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendPut(String command) {
        HttpClient.send(command, null, "PUT");
    }

    public static void startPolling(Context context) {
        // Also refused before authentication, since each poll's sendCommand would only log.
        if (pollThread != null || !AuthCommand.isAuthenticated()) {
            return;
        }

        pollThread = new SondePollThread(context);
        pollThread.start();
    }

    public static void stopPolling() {
        if (pollThread == null) {
            return;
        }

        pollThread.halt();
        // Cleared at once while the old thread may still finish its current sleep, so a new poller
        // can start before the old one exits.
        pollThread = null;
    }

    @Override
    protected void execute(String command, int method, Bundle options) {
        try {
            JSONObject object = new JSONObject();
            // The body is the Key_JSON option when present, else an empty object.
            if (options != null) {
                String optionsStr = options.getString("Key_JSON");
                if (optionsStr != null) {
                    object = new JSONObject(optionsStr);
                }
            }

            JsonRequest request = new CommandRequest(method, command, object,
                    false, response -> {
                        handleResponse(method, (JSONObject) response);
                    }, err -> {
                        onError(command, err);
                    });

            // Caching is off so every poll reaches the device.
            request.setShouldCache(false);
            ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            MyApplication.getDeviceQueue().add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure resends to the same URL as a PUT with no body; the error itself is not examined.
     */
    private void onError(String command, VolleyError err) {
        sendPut(command);
    }

    /**
     * "v7" for a version-two monitor, otherwise "v1".
     */
    protected String defaultVersion() {
        return MonitorState.Companion.isVersionTwo() ? "v7" : "v1";
    }

    private static class SondePollThread extends Thread {
        Context context;
        AuthCommand sender;
        /**
         * volatile so halt from another thread is seen here; the loop stops after its current
         * sleep, up to 2000 ms later.
         */
        volatile boolean running = true;
        private final long interval = 2000;

        public SondePollThread(Context context) {
            this.context = context;
            // Building this AuthCommand also replaces AuthCommand's static handler and appContext.
            this.sender = new AuthCommand(context);
        }

        public void run() {
            while(this.running) {
                try {
                    sender.sendCommand("SondeCommand", Request.Method.GET, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void halt() {
            running = false;
        }
    }
}
