package camera;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.reel.CameraStatus;
import app.reel.Power;

import battery.BatteryInfo;

import bluetooth.model.MonitorState;

/**
 * The camera heads the device reports (CamerasCommand) and the latest battery or power report.
 * A camera counts as connected while the last report lists at least one head, and as streaming
 * while it is connected and the monitor is ready. Setters run on the main thread.
 */
public class CameraViewModel extends ViewModel {
    private final MutableLiveData<CameraStatus> cameraStatus = new MutableLiveData<>();
    private final MutableLiveData<BatteryInfo> batteryInfo = new MutableLiveData<>();

    public LiveData<CameraStatus> getCameraStatusLiveData() {
        return cameraStatus;
    }

    public MutableLiveData<BatteryInfo> getBatteryInfo() {
        return batteryInfo;
    }

    /**
     * null clears the status (the device answered that no camera is there).
     */
    public void setCameraStatus(CameraStatus status) {
        cameraStatus.setValue(status);
    }

    public void updatePower(Power power) {
        batteryInfo.setValue(power);
    }

    public boolean isConnected() {
        CameraStatus status = cameraStatus.getValue();
        return status != null && status.getData() != null && !status.getData().getObjects().isEmpty();
    }

    public boolean isStreaming() {
        return isConnected() && Boolean.TRUE.equals(MonitorState.Companion.getReady().getValue());
    }

    /**
     * Forgets the camera status. The battery report stays: its observer (NonRecordableOsdFragment.kt) takes no null,
     * and the battery OSD hides itself while unauthenticated.
     */
    public void reset() {
        cameraStatus.setValue(null);
    }
}
