package control;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.recording.RecordingController;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.OsdFragment;
import com.jalrerel.hqxlivestream.customView.osd.OSD;

/**
 * Activity-scoped state of the live screen's controls: which control fragment is active (the
 * activity swaps fragments when it changes), the quick-access panels, the UI hidden in
 * fullscreen, the selected OSD tool with its editing flag, and the main buttons' capture actions,
 * which go to the activity's RecordingController.
 */
public class ControlViewModel extends ViewModel {

    /**
     * The active control fragment's tag and the arguments it was shown with.
     */
    public static class ActiveFragmentInfo {
        private final String tag;
        private final Bundle arguments;

        public ActiveFragmentInfo(String tag, Bundle arguments) {
            this.tag = tag;
            this.arguments = arguments;
        }

        public String getTag() {
            return tag;
        }

        public Bundle getArguments() {
            return arguments;
        }
    }

    private final MutableLiveData<ActiveFragmentInfo> activeFragment = new MutableLiveData<>();
    private final MutableLiveData<Boolean> leftPanelVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> rightPanelVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> bottomPanelVisible = new MutableLiveData<>(false);
    // a Configuration.ORIENTATION_* value, written by the quick-access trays
    private final MutableLiveData<Integer> orientationLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> uiVisible = new MutableLiveData<>(true);
    private final MutableLiveData<OSD.OsdTool> selectedTool = new MutableLiveData<>(OSD.OsdTool.NONE);
    private final MutableLiveData<Boolean> editOverlayVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> textInputRequest = new MutableLiveData<>();
    // the last tool that stays selected; UNDO, REDO, CLEAR_ALL and COLOR are one-off actions
    private OSD.OsdTool currentTool = OSD.OsdTool.NONE;

    public LiveData<ActiveFragmentInfo> getActiveFragment() {
        return activeFragment;
    }

    /**
     * Posted when called off the main thread (a media export's completion resets the controls there).
     */
    public void setActiveFragment(Bundle arguments, String tag) {
        ActiveFragmentInfo info = new ActiveFragmentInfo(tag, arguments);
        if (Looper.myLooper() == Looper.getMainLooper()) activeFragment.setValue(info);
        else activeFragment.postValue(info);
    }

    /**
     * Back to the quick-access trays, which replace any other control fragment.
     */
    public void resetControls() {
        setActiveFragment(null, "QuickAccessFragment");
    }

    public LiveData<Boolean> getLeftPanelVisible() {
        return leftPanelVisible;
    }

    public void setLeftPanelVisible(boolean visible) {
        leftPanelVisible.setValue(visible);
    }

    public LiveData<Boolean> getRightPanelVisible() {
        return rightPanelVisible;
    }

    public void setRightPanelVisible(boolean visible) {
        rightPanelVisible.setValue(visible);
    }

    public LiveData<Boolean> getBottomPanelVisible() {
        return bottomPanelVisible;
    }

    public void setBottomPanelVisible(boolean visible) {
        bottomPanelVisible.setValue(visible);
    }

    public MutableLiveData<Integer> getOrientationLiveData() {
        return orientationLiveData;
    }

    /**
     * True while the controls are shown; false once the UI is hidden for fullscreen.
     */
    public LiveData<Boolean> getFullscreenState() {
        return uiVisible;
    }

    public void setUiVisible(boolean visible) {
        uiVisible.setValue(visible);
    }

    /**
     * While the UI is hidden, a touch only brings it back and is not passed on.
     */
    public boolean isTouchEnabled() {
        return Boolean.TRUE.equals(uiVisible.getValue());
    }

    public void onUserInteraction() {
        setUiVisible(true);
    }

    public MutableLiveData<Boolean> getTextInputRequest() {
        return textInputRequest;
    }

    public LiveData<OSD.OsdTool> getSelectedTool() {
        return selectedTool;
    }

    public OSD.OsdTool getCurrentTool() {
        return currentTool;
    }

    public void setTool(OSD.OsdTool tool) {
        if (tool != OSD.OsdTool.UNDO && tool != OSD.OsdTool.REDO
                && tool != OSD.OsdTool.CLEAR_ALL && tool != OSD.OsdTool.COLOR) {
            currentTool = tool;
        }
        selectedTool.setValue(tool);
    }

    public LiveData<Boolean> getEditOverlayVisible() {
        return editOverlayVisible;
    }

    public void setEditing(boolean editing) {
        editOverlayVisible.setValue(editing);
    }

    /**
     * Opens the overlay text entry for the OSD's user text.
     */
    public void attachOverlay(FragmentActivity activity, OsdFragment.OsdViewModel overlay) {
        DialogUtils.showTextEntryDialog(activity, overlay);
    }

    /**
     * The recording source of the camera the activity shows: 1 the livestream, 0 the phone
     * camera, -1 neither. The livestream wins when both are present.
     */
    public int getPlatform(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag("LivestreamFragment") != null) return 1;
        if (fm.findFragmentByTag("NativeCameraFragment") != null) return 0;
        return -1;
    }

    /**
     * A photo from idle (reviewed in the camera controls), a snapshot while recording; nothing
     * while a photo is in review (its done button calls this): that photo is already saved.
     */
    public void requestCapture(FragmentActivity activity) {
        if (RecordingController.getInstance(activity).isReviewing()) return;
        RecordingController.getInstance(activity).onRecordTapped(getPlatform(activity));
    }

    // Left button: video recording.
    public void onLeftAction(FragmentActivity activity) {
        RecordingController.getInstance(activity).startRecording(getPlatform(activity), 1);
    }

    // Center button: photo.
    public void onCenterAction(FragmentActivity activity) {
        requestCapture(activity);
    }

    // Right button: PhotoTalk (photo with recorded narration).
    public void onRightAction(FragmentActivity activity) {
        RecordingController.getInstance(activity).startRecording(getPlatform(activity), 2);
    }
}
