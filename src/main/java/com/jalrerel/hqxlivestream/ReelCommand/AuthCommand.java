/*
 * Authenticates the app with a monitor on the device network and then sends it commands whose URLs
 * are built from a hash. authenticate fetches the monitor's info record over the CCU network,
 * stores it in MonitorState and marks the session authenticated. sendCommand proceeds only after
 * that, deriving each command URL from that record's serial number and timestamp plus sharedKey,
 * hashed and passed to constructUrl. Session state lives in static fields shared by every
 * instance, guarded by the class lock and mirrored to LiveData for screens. AuthHandler tears the
 * session down on message 0 and cancels queued device requests.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import app.media.AppPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;

import app.account.EmailSubmitter;
import encoding.HashEncoder;
import bluetooth.model.MonitorState;
import app.network.NetworkOperation;
import app.network.NetworkRouter;
import app.updater.CcuUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthCommand extends NativeInterface {
    /**
     * Observable copy of the session state; it is posted asynchronously, so code needing the
     * current value calls isAuthenticated, which returns authState instead.
     */
    public static final androidx.lifecycle.MutableLiveData<Boolean> authenticated = new androidx.lifecycle.MutableLiveData<>(Boolean.FALSE);
    /** Follows authInProgress, for screens that redraw once a handshake ends. */
    public static final androidx.lifecycle.MutableLiveData<Boolean> isLoading = new androidx.lifecycle.MutableLiveData<>(Boolean.FALSE);
    private static String host;
    private static boolean authInProgress;
    /**
     * Synchronous twin of authenticated, set together with it in setAuthenticated; both flags are
     * static, so every AuthCommand instance sees one session.
     */
    private static boolean authState;
    public static String TAG;
    /**
     * Static and replaced by each new AuthCommand, so messages reach the handler of the most
     * recently built instance; every handler runs on the main looper.
     */
    public static AuthHandler handler;

    private Context context;
    // For the device address setting, which getHost reads while the field is unset.
    private static Context appContext;

    /**
     * The command authenticate sends once it succeeds; while commandName is null that send returns
     * at once.
     */
    private String commandName;
    private int commandType;
    private Bundle commandBundle;

    /**
     * Each construction also resets the static appContext and handler, so the short-lived
     * instances made by the sonde poller and StreamCommand.start change them too.
     */
    public AuthCommand(Context context) {
        super();
        this.context = context;
        appContext = context.getApplicationContext();
        handler = new AuthHandler(context);
    }

    public static class AuthHandler extends Handler {
        /**
         * Held weakly, so the static handler does not keep the context from being collected.
         */
        private WeakReference contextRef;

        public AuthHandler(Context context) {
            super(Looper.getMainLooper());
            contextRef = new WeakReference<>(context);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Session teardown: clears monitor state and both flags, releases the process
                // network binding, resets networks, then cancels every pending device-queue
                // request because the filter accepts all.
                case 0:
                    MonitorState.Companion.reset();
                    setAuthenticated(false);
                    setAuthInProgress(false);
                    NetworkRouter.unbindProcessNetwork((Context) contextRef.get());
                    NetworkRouter.resetNetworks((Context) contextRef.get());

                    MyApplication.getDeviceQueue().cancelAll(n -> true);
                    break;
            }
        }
    }

    private void onAuthFailure() {
        Log.i(TAG, "Auth failure");
        // Flags are reset only while not authenticated, so a failure during an authenticated
        // session leaves both flags as they were; the process network is unbound either way.
        if (!AuthCommand.isAuthenticated()) {
            // disconnect
            setAuthenticated(false);
            setAuthInProgress(false);
        }
        NetworkRouter.unbindProcessNetwork(this.context);
    }

    private void onAuthSuccess() {
        setAuthenticated(true);
        setAuthInProgress(false);
        // Turns on CcuUpdater and puts MonitorState into mode 1 once commands are allowed.
        CcuUpdater.enabled = true;
        MonitorState.Companion.setMode(1);
        Log.i(TAG, "Auth successful");
    }

    /**
     * Returns an empty string when CommandFactory does not know the command, when the bundle lacks
     * EncodedData or Timestamp, or when SHA-256 is unavailable; otherwise constructUrl combines
     * the hashed data, timestamp, version (7 for a v7 command, else 0), command index, request
     * type, the http host base and any Key_Query from the wrapped options.
     */
    private String buildUrl(String commandName, int requestType, Bundle commandBundle, BaseCommand command) {
        int commandIndex = CommandFactory.getCommandIndex(commandName);
        if (commandIndex < 0) {
            return "";
        }
        int version = 0;
        if (command.getVersion() == "v7") {
            version = 7;
        }

        String timestamp = commandBundle.getString("Timestamp", null);
        String encodedData = commandBundle.getString("EncodedData", null);

        String baseUrl = getUrl(CommandFactory.getCommandIndex(commandName), version);
        String query = "";
        Bundle optBundle = BaseCommand.unwrapBundle(commandBundle);
        if (optBundle != null) {
            query = optBundle.getString("Key_Query", "");
        }

        if (encodedData == null) {
            return "";
        }

        if (timestamp == null) {
            return "";
        }

        String output = "";

        String url = "http://" + AuthCommand.getHost() + "/";
        try {
            output = constructUrl(hashEncodedData(encodedData), timestamp, version, CommandFactory.getCommandIndex(commandName), requestType, url, query);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Hashes the Base64 text rather than the raw string: "abc" becomes "YWJj", whose UTF-8 bytes
     * SHA-256 digests into 32 bytes that HashEncoder turns into text; NO_WRAP keeps line breaks
     * out of the hashed input.
     */
    private String hashEncodedData(String encodedData) throws NoSuchAlgorithmException {
        MessageDigest digestHandler = MessageDigest.getInstance("SHA-256");
        String encodedBytes = Base64.encodeToString(encodedData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        byte[] hashBytes = digestHandler.digest(encodedBytes.getBytes(StandardCharsets.UTF_8));

        return HashEncoder.encode(hashBytes);
    }

    /**
     * Version 0 gives an absolute URL on the device host; any other version gives only the
     * relative path. The client id is the Android id in upper case.
     */
    private String buildCs65xUrl(int version) {
        String _host = "";
        if (version == 0) {
            _host = "http://" + getHost() + "/";
        }

        return String.format(_host + "api/v1/cs65xinfo?clientId=%s", EmailSubmitter.getAndroidId(context).toUpperCase());
    }

    /**
     * While the field is unset, the device address setting (AppPreferences.getDeviceHost), whose
     * default is the fixed address.
     */
    public static String getHost() {
        if (host == null) {
            return appContext == null ? "192.168.8.1" : AppPreferences.getDeviceHost(appContext);
        }

        return host;
    }

    public static boolean isAuthenticated() {
        synchronized (AuthCommand.class) {
            // A null LiveData value counts as not authenticated; otherwise authState is returned,
            // because the posted LiveData value may still lag behind.
            if (authenticated.getValue() == null) {
                return false;
            }

            return authState;
        }
    }

    public static synchronized boolean isAuthInProgress() {
        return authInProgress;
    }

    /**
     * EncodedData is serialNumber, then the timestamp, then sharedKey, concatenated: serial A1
     * with timeStamp 100 gives "A1100" followed by the key. The timestamp comes from timeStamp,
     * else timestamp, else bootTimestamp. Null input, a missing serial number or all three
     * timestamp keys missing yield a bundle without either key, which makes buildUrl return an
     * empty string.
     */
    private Bundle buildAuthBundle(String jsonString) {
        Bundle authBundle = new Bundle();
        if (jsonString == null) {
            return authBundle;
        }

        JSONObject object = null;
        try {
            object = new JSONObject(jsonString);
            String serialNum = object.getString("serialNumber");
            String bootTimestamp;
            try {
                bootTimestamp = object.getString("timeStamp");
            } catch (JSONException e) {
                try {
                    bootTimestamp = object.getString("timestamp");
                } catch (JSONException f) {
                    bootTimestamp = object.getString("bootTimestamp");
                }
            }
            String encodedData = serialNum + bootTimestamp + sharedKey();
            authBundle.putString("EncodedData", encodedData);
            authBundle.putString("Timestamp", bootTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return authBundle;
    }

    /**
     * Locks the class, the same lock isAuthenticated takes, so the nested call below reenters it.
     * A null LiveData value is reset to false whatever was requested; an unchanged value posts
     * nothing.
     */
    private static synchronized void setAuthenticated(boolean auth) {
        if (authenticated.getValue() == null) {
            authState = false;
            authenticated.postValue(Boolean.FALSE);
            return;
        }

        if (auth == isAuthenticated()) {
            return;
        }

        authState = auth;
        authenticated.postValue(auth);
    }

    private static synchronized void setAuthInProgress(boolean authInProgress) {
        AuthCommand.authInProgress = authInProgress;
        // Posted, so observers of isLoading see the change after the field has already moved.
        isLoading.postValue(authInProgress);
    }

    public void authenticate() {
        // Returns at once while a handshake is running or the session is already authenticated.
        if (isAuthInProgress() || AuthCommand.isAuthenticated()) {
            return;
        }

        final String url = buildCs65xUrl(0);

        setAuthInProgress(true);
        Log.i(TAG, "Starting auth");
        NetworkRouter.startOperation(NetworkRouter.NetworkType.TYPE_CCU, new NetworkOperation(getContext(), url, null) {
            @Override
            public void onConnected(HttpURLConnection connection) {
                try {
                    connection.setRequestMethod("GET");
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 fails the handshake without reading the body.
                    if (HttpURLConnection.HTTP_OK != responseCode) {
                        Log.i("NetworkOperation", "CCU network + failed auth result: " + connection.getResponseCode());
                        onAuthFailure();
                        return;
                    }

                    Log.i("NetworkOperation", "CCU network + auth result: " + connection.getResponseCode());
                    InputStream response = connection.getInputStream();
                    String responseString = IOUtils.toString(response, StandardCharsets.UTF_8);
                    Log.i("NetworkOperation", "CCU network + auth result: " + responseString);

                    response.close();

                    // Requested only after the body is read; a later JSON error still reaches
                    // onAuthFailure, which unbinds it again.
                    NetworkRouter.requestProcessNetwork(AuthCommand.this.context);

                    JSONObject jsonResponse = new JSONObject(responseString);
                    // A missing source key is only logged and the record is stored anyway; a
                    // source of hqxhub is stored as csxvia.
                    try {
                        String source = jsonResponse.getString("source");
                        if (source.equals("hqxhub")) {
                            jsonResponse.put("source", "csxvia");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // sendCommand builds its auth bundles from this stored record, so it is set
                    // before onAuthSuccess lets commands through.
                    MonitorState.Companion.setCs65xInfo(jsonResponse.toString());
                    onAuthSuccess();
                    sendCommand(commandName, commandType, commandBundle);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    onAuthFailure();
                } catch (IOException e) {
                    e.printStackTrace();
                    onAuthFailure();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onAuthFailure();
                } finally {
                    // Runs after success and after each caught failure.
                    connection.disconnect();
                }
            }
        });
    }

    public void sendCommand(String commandName, int type, Bundle commandBundle) {
        if (commandName == null) {
            return;
        }

        // Acts only when authenticated and MonitorState holds a non-empty info record; otherwise
        // it logs and returns.
        if (AuthCommand.isAuthenticated()) {
            String cs65xInfo = (String) MonitorState.Companion.getCs65xInfo().getValue();
            if (cs65xInfo == null || cs65xInfo.length() <= 0) {
                Log.e(TAG, "No connected monitor data found!");
                return;
            }

            Bundle authBundle = buildAuthBundle(cs65xInfo);

            Bundle options = null;
            // commandBundle may be null, as the sonde poller passes; a NullPointerException here
            // leaves options null and the auth bundle without attached options.
            try {
                options = BaseCommand.unwrapBundle(commandBundle);
                if (options != null) {
                    authBundle = BaseCommand.attachBundle(authBundle, options);
                }
            } catch (NullPointerException ignored) {
            }

            BaseCommand command = CommandFactory.createCommand(context, commandName, commandBundle);

            // This call gives buildUrl request type 0, passes the real method to execute
            // separately, and replaces any %s in the URL with the command's version string.
            command.execute(buildUrl(commandName, 0, authBundle, command).replace("%s", command.getVersion()), type, options);
        } else {
            Log.i(TAG, "Tried to send " + commandName + " but not yet authenticated.");
        }
    }

    public Context getContext() {
        return context;
    }
}
