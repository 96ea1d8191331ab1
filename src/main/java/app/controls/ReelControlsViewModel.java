/*
 * Backs the control panel's data-bound buttons with state shared across the activity. Each press
 * handler first disables the tapped view briefly against double taps. It then sends a PUT
 * "KeyCommand" whose "key" names the button through one AuthCommand built from the Application.
 * Some keys depend on MonitorState: camera sends "photo" or "camera" depending on version,
 * phototalk is sent only on newer units, down is skipped on version-two units, and pencil opens a
 * text dialog on version-two units. The model also holds a lazily created NoteState LiveData, and
 * note text exposed to OverlayInfo through getTag. sendNote and sendNoteKeys send key sequences
 * with 100 ms sleeps on the calling thread.
 */
package app.controls;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.ReelCommand.RotateCommand;
import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;

import app.ui.OverlayInfo;
import app.ui.SseVersion;

import bluetooth.model.MonitorState;
import com.android.volley.Request;

public class ReelControlsViewModel extends AndroidViewModel implements OverlayInfo {

    private final String tag = ReelControlsViewModel.class.getSimpleName();

    /**
     * Null until the first getNoteState call, so code reaches it only through that getter.
     */
    private MutableLiveData<NoteState> noteState;

    /**
     * Read once in the constructor from MonitorState.isVersionTwo. It does not follow later
     * changes of the connected unit.
     */
    private boolean supported;

    /**
     * Both positions start at 0. They are written with postValue, so setPositionA and setPositionB
     * may be called from any thread.
     */
    private final MutableLiveData<Integer> positionA;

    private final MutableLiveData<Integer> positionB;

    /**
     * Built from the Application context, so it does not hold an activity past the activity's
     * life.
     */
    private AuthCommand reelSender;

    public final MutableLiveData<Boolean> busyState = new MutableLiveData<>(false);


    /**
     * Source of getTag. setNoteText writes it asynchronously.
     */
    private final MutableLiveData<String> noteText = new MutableLiveData<>("");
    public ReelControlsViewModel(Application application) {
        super(application);

        this.positionA = new MutableLiveData<>(0);
        this.positionB = new MutableLiveData<>(0);

        this.supported = MonitorState.Companion.isVersionTwo();

        reelSender = new AuthCommand(application);
    }

    public void pressAutolog(View v) {
        disableBriefly(v);

        Bundle params = new Bundle();
        params.putString("key", "autolog");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressBrightness(View v) {

        // Same guard as disableBriefly, but re-enables after 200 ms instead of 100 ms.
        v.setEnabled(false);
        v.postDelayed(() -> enableAfterLongDelay(v), 200); // bounce protection

        Bundle params = new Bundle();
        params.putString("key", "brightness");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressCamera(View v) {
        disableBriefly(v);

        // Without getData() nothing is sent.
        if (MonitorState.Companion.getData() == null) {
            return;
        }
        // Any result except -1 against PHOTOTALK_AND_PHOTO_VERSION sends "photo"; -1 sends
        // "camera".
        if (SseVersion.compareVersions(MonitorState.Companion.getVersionNumbers(),
                SseVersion.PHOTOTALK_AND_PHOTO_VERSION.getVersion()) != -1) {
            Bundle params = new Bundle();
            params.putString("key", "photo");
            reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
        } else {
            Bundle params = new Bundle();
            params.putString("key", "camera");
            reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
        }

    }

    // A version-two unit takes its commands directly: the key rows hide and the tray shows zero and
    // sonde instead of the remote. (MonitorState's ready turns true on every connected unit.)
    public boolean isReady(){
        return MonitorState.Companion.isVersionTwo();
    }

    public void pressDown(View v) {
        disableBriefly(v);

        // On a version-two unit, isReady is true, so nothing is sent.
        if(!isReady()) {
            Bundle params = new Bundle();
            params.putString("key", "down");
            reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
        }
    }

    public void pressFolder(View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "folder");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressLeft(View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "left");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressMenu(View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "menu");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressMic(View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "mic");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    /**
     * On version-two units this opens the text entry dialog with this model and sends no key.
     * Otherwise a disconnected connectionManager is only told to connect, and the "pencil" key
     * goes out only on a later press once connected.
     */
    public void pressPencil(Context context, View v) {
        disableBriefly(v);

        if (MonitorState.Companion.isVersionTwo()) {
            DialogUtils.showTextEntryDialog(context, this);
        } else {
            if(!MyApplication.connectionManager.isConnected()){
                MyApplication.connectionManager.connect();
            }else {
                Bundle params = new Bundle();
                params.putString("key", "pencil");
                reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
            }
        }
    }

    public void pressPhototalk(View v) {
        disableBriefly(v);

        if (MonitorState.Companion.getData() == null) {
            return;
        }
        // When compareVersions returns -1, the press only disables the button briefly and sends
        // nothing.
        if (SseVersion.compareVersions(MonitorState.Companion.getVersionNumbers(),
                SseVersion.PHOTOTALK_AND_PHOTO_VERSION.getVersion()) != -1) {
            Bundle params = new Bundle();
            params.putString("key", "phototalk");
            reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
        }
    }

    public void pressRight(View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "right");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void rotate(View v) {
        disableBriefly(v);
        // This sends RotateCommand with 0 as the second argument, as ReelControlsFragment.onRotateClick does.
        reelSender.sendCommand("RotateCommand", Request.Method.GET, RotateCommand.RotateCommandCompanion.createRotateBundle(true));
    }

    public void pressSelect(View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "select");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressSonde(Context applicationContext, View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "sonde");
        // Sends through a new AuthCommand built from the passed context rather than the shared
        // reelSender.
        AuthCommand reelSend = new AuthCommand(applicationContext);
        reelSend.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressUp(View v) {
        disableBriefly(v);
        Bundle params = new Bundle();
        params.putString("key", "up");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressVideo(View v) {
        disableBriefly(v);

        Bundle params = new Bundle();
        params.putString("key", "video");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void pressZero(View v) {
        disableBriefly(v);

        Bundle params = new Bundle();
        params.putString("key", "zero");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    /**
     * The two enable helpers do the same thing; the delay is chosen by whoever posts them (100 ms
     * or 200 ms).
     */
    private static void enableAfterDelay(View v) {
        v.setEnabled(true);
    }

    private static void enableAfterLongDelay(View v) {
        v.setEnabled(true);
    }

    /**
     * postDelayed runs the re-enable on the view's UI thread after 100 ms, so a second tap inside
     * that window is ignored.
     */
    private void disableBriefly(View v) {
        v.setEnabled(false);
        v.postDelayed(() -> enableAfterDelay(v), 100); // bounce protection
    }

    public void setPositionA(int i) {
        this.positionA.postValue(i);
    }

    public void setPositionB(int i) {
        this.positionB.postValue(i);
    }

    /**
     * OverlayInfo's tag is the note text. Right after setNoteText it can still return the old
     * value, because postValue applies the new one only when the posted task runs on the main
     * thread.
     */
    @Override
    public String getTag() {
        return noteText.getValue();
    }

    @Override
    public OsdTextView getOverlayView() {
        return null;
    }

    public int getKeyboardVisibility() {
        // The cast is safe and the value non-null, because getNoteState seeds a NoteState on first
        // use.
        return ((NoteState)getNoteState().getValue()).getVisibility();
    }

    /**
     * Sends down, right, select, right, select with 100 ms sleeps between them, blocking the
     * calling thread for about 400 ms. An interrupt is printed and clears the thread's interrupt
     * flag; that sleep is cut short and the remaining keys are still sent.
     */
    public void sendNoteKeys() {
        Bundle params = new Bundle();
        params.putString("key", "down");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        params = new Bundle();
        params.putString("key", "right");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        params = new Bundle();
        params.putString("key", "select");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        params = new Bundle();
        params.putString("key", "right");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        params = new Bundle();
        params.putString("key", "select");
        reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
    }

    public void sendNote() {
        // Whitespace-only text counts as empty: "  " trims to "", so the toast shows and no key is
        // sent. Otherwise down, then select, go out 100 ms apart.
        if(((NoteState)getNoteState().getValue()).getText().trim().equals("")) {
            Toast.makeText(getApplication(), R.string.empty_note, Toast.LENGTH_SHORT).show();
        } else {
            Bundle params = new Bundle();
            params.putString("key", "down");
            reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            params = new Bundle();
            params.putString("key", "select");
            reelSender.sendCommand("KeyCommand", Request.Method.PUT, params);
        }
    }

    private void resetNoteState() {
        NoteState state = new NoteState();

        // setValue must run on the main thread, so the first getNoteState call has to come from
        // it.
        noteState.setValue(state);
    }

    /**
     * Lazily creates the LiveData and seeds it with a hidden, empty NoteState, so callers never
     * see a null value.
     */
    public MutableLiveData<NoteState> getNoteState() {

        if(noteState == null) {
            noteState = new MutableLiveData<>();
            resetNoteState();
        }

        return noteState;
    }

    public void setNoteText(String text) {
        // postValue lets any thread set the text; getTag sees it after the main thread handles the
        // post.
        noteText.postValue(text);
    }
}
