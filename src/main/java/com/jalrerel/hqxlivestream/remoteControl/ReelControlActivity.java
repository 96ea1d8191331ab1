/*
 * Hosts the reel controls fragment and keeps its view model in step with reel events. It sends new
 * note text as a PUT TextCommand placed at the centre of the monitor. While the activity is
 * resumed, it receives server-sent events and copies their text and position into the view model.
 * Events are passed to the main looper before parsing, and the view model is created in onCreate
 * before onResume registers the listener.
 */
package com.jalrerel.hqxlivestream.remoteControl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.ViewModelProvider;

import app.control.ControlListener;
import app.controls.ReelControlsFragment;
import app.controls.ReelControlsViewModel;
import app.network.NetworkRouter;
import app.sse.SseCallbacks;
import app.sse.SseManager;
import app.ui.FragmentHostActivity;
import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

public class ReelControlActivity extends FragmentHostActivity implements ControlListener, SseCallbacks {

    public WeakReference activityRef = new WeakReference(ReelControlActivity.this);
    /**
     * Obtained through ViewModelProvider in onCreate, so it survives configuration changes; it
     * must not be used before onCreate has run.
     */
    private ReelControlsViewModel viewModel;


    /**
     * Handles reel events and updates the view model with the text and position from the event.
     *
     * @param eventData Bundle holding the event name under "event" and its JSON data under "data"
     */
    private void handleEvent(Bundle eventData) {
        String event = eventData.getString("event");
        String info = eventData.getString("data");
        // The event needs both a name and its JSON payload; if either key is missing, the event is
        // dropped without notice.
        if(null == event || null == info) return;
        // Names are matched by substring, and this branch is tested first, so a name that contains
        // both "usertext" and "Overlay.PropertiesChanged" is handled as plain user text.
        if (event.contains("usertext")) {
            try {
                JSONObject data = new JSONObject(info);
                String userText = data.getString("usertext");
                int xpos = data.getInt("xpos");
                int ypos = data.getInt("ypos");
                if (getFragmentActivity() == null)
                    return;

                // Empty text at 0,0 only clears the note and keeps the last positions in the view
                // model. Any other values, such as "" at 100,50, update the text and both
                // positions.
                if (userText.equals("") && xpos == 0 && ypos == 0) {
                    viewModel.setNoteText(userText);

                }
                else{
                    viewModel.setNoteText(userText);
                    viewModel.setPositionA(xpos);
                    viewModel.setPositionB(ypos);

                }
            } catch (JSONException e) {
                // All fields are read before any setter runs, so a parse error or a missing key
                // only logs a stack trace and leaves the view model unchanged.
                e.printStackTrace();
            }
        }
        else if (event.contains("Overlay.PropertiesChanged")) {
            try {
                // The payload may have text before its JSON, so parsing starts at the first "{",
                // and info must contain one. The values sit under data.properties as text, x and
                // y.
                JSONObject data = new JSONObject(info.substring(info.indexOf("{")));
                String userText = data.getJSONObject("data").getJSONObject("properties").getString("text");
                int xpos = data.getJSONObject("data").getJSONObject("properties").getInt("x");
                int ypos = data.getJSONObject("data").getJSONObject("properties").getInt("y");
                if (getFragmentActivity() == null)
                    return;
                if (userText.equals("") && xpos == 0 && ypos == 0) {
                    viewModel.setNoteText(userText);

                }
                else{
                    viewModel.setNoteText(userText);
                    viewModel.setPositionA(xpos);
                    viewModel.setPositionB(ypos);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserText(String Text) {
        Bundle cmd_parms = new Bundle();
        cmd_parms.putString("usertext",Text);
        // The text goes to the centre of the current monitor model; for example, a 1920 by 1080
        // model gives x 960 and y 540.
        cmd_parms.putInt("xpos", ProductModel.getWidth(MonitorState.Companion.getModel()) / 2);
        cmd_parms.putInt("ypos", ProductModel.getHeight(MonitorState.Companion.getModel()) / 2);
        new AuthCommand(this).sendCommand("TextCommand", Request.Method.PUT, cmd_parms);
    }


    @Override
    public void attachTextViewIfNeeded(boolean success) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ReelControlsViewModel.class);
        viewModel.setNoteText(getIntent().getStringExtra("text"));
    }

    /**
     * Adds this activity as a listener to receive events
     */
    @Override
    public void onResume() {
        super.onResume();
        // Network routing is requested on every resume, before the event listener is added.
        NetworkRouter.requestProcessNetwork((Context) activityRef.get());
        // Added here and removed in onPause, so events reach this activity only while it is in the
        // foreground.
        SseManager.addListener(this);
    }

    @Override
    public void onPause() {
        SseManager.removeListener(this);
        super.onPause();
    }

    @Override
    protected FragmentTarget createFragmentTarget() {
        return new FragmentTarget(ReelControlsFragment.newInstance(), ReelControlsFragment.TAG);
    }

    @Override
    public void onEvent(Bundle eventData) {
        // Parsing and view-model updates run on the main thread, whatever thread delivers the
        // event.
        new Handler(getMainLooper()).post(() -> ReelControlActivity.this.handleEvent(eventData));
    }

}
