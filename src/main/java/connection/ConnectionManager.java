package connection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import events.EventManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

/**
 * The device link as the screens use it: the activity in front (commands are sent with it as their
 * context, falling back to the application), the link state of the handshake in AuthCommand, and
 * the note text typed on the remote screen. sondeStatusLiveData holds the note panel's visibility:
 * the panel is for monitors that are not version two (those take text in a dialog) and is shown
 * only while the link is up.
 */
public class ConnectionManager {
    public final MutableLiveData<Integer> sondeStatusLiveData = new MutableLiveData<>(View.GONE);

    private final EventManager eventManager;
    private final Context context;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public ConnectionManager(EventManager eventManager, Context context) {
        this.eventManager = eventManager;
        this.context = context.getApplicationContext();
    }

    /**
     * Follows the handshake state from now on. Must run on the main thread.
     */
    public void start() {
        AuthCommand.authenticated.observeForever(linked -> onLinkChanged((Boolean) linked));
    }

    private void onLinkChanged(Boolean linked) {
        boolean notePanel = Boolean.TRUE.equals(linked) && !MonitorState.Companion.isVersionTwo();
        sondeStatusLiveData.setValue(notePanel ? View.VISIBLE : View.GONE);
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public boolean isConnected() {
        return AuthCommand.isAuthenticated();
    }

    /**
     * Starts the handshake; AuthCommand ignores this while one is running or done.
     */
    public void connect() {
        new AuthCommand(commandContext()).authenticate();
    }

    /**
     * Sends the note as the device's user text, centred like the remote screen's text entry, and
     * hands it to the session as keyboard input.
     */
    public void sendNoteText(int mode, String text) throws JSONException {
        Bundle params = new Bundle();
        params.putString("usertext", text);
        params.putInt("xpos", ProductModel.getWidth(MonitorState.Companion.getModel()) / 2);
        params.putInt("ypos", ProductModel.getHeight(MonitorState.Companion.getModel()) / 2);
        new AuthCommand(commandContext()).sendCommand("TextCommand", Request.Method.PUT, params);

        JSONObject input = new JSONObject();
        input.put("mode", mode);
        input.put("usertext", text);
        eventManager.sendKeyboardInput(input);
    }

    private Context commandContext() {
        Activity activity = activityRef.get();
        return activity != null ? activity : context;
    }
}
