package connection;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import bluetooth.model.ReelType;

/**
 * The main screen's connection and stream state, shared by the activity and its fragments.
 * connectionState: 0 splash, 3 connecting animation, 4 connected (controls shown), 5 controls
 * hidden; a request in connectionRequest becomes the state. connected is true while the livestream
 * is active in state 4. The rotation values follow the device's video and stream events.
 */
public class ConnectionViewModel extends ViewModel {
    public final MutableLiveData<Integer> connectionRequest = new MutableLiveData<>();
    public final MediatorLiveData<Integer> connectionState = new MediatorLiveData<>();
    public final MutableLiveData<Integer> connectionVisibility = new MutableLiveData<>();
    public final MutableLiveData<String> connectionFragmentTag = new MutableLiveData<>();

    public final MutableLiveData<Boolean> livestreamVisible = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> livestreamActive = new MutableLiveData<>(false);
    public final MediatorLiveData<Boolean> connected = new MediatorLiveData<>();
    /** Whether the last recording finished and was kept. */
    public final MutableLiveData<Boolean> finished = new MutableLiveData<>();

    public final MutableLiveData<Boolean> rotationEnabled = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> rotationOverrideAngle = new MutableLiveData<>();
    public final MutableLiveData<String> rotationSteps = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rotationStepsChanged = new MutableLiveData<>(false);
    public final MutableLiveData<String> cameraPitch = new MutableLiveData<>();
    public final MutableLiveData<Integer> rotationAngle = new MutableLiveData<>();
    public final MutableLiveData<Integer> streamRotationAngle = new MutableLiveData<>();
    public final MutableLiveData<Integer> lastStreamAngle = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> angleDecreasing = new MutableLiveData<>(false);
    public final MutableLiveData<ReelType> reelType = new MutableLiveData<>();

    public ConnectionViewModel() {
        connectionState.setValue(0);
        connectionState.addSource(connectionRequest, connectionState::setValue);
        connected.setValue(false);
        connected.addSource(connectionState, state -> updateConnected());
        connected.addSource(livestreamActive, active -> updateConnected());
    }

    private void updateConnected() {
        Integer state = connectionState.getValue();
        boolean value = state != null && state == 4 && Boolean.TRUE.equals(livestreamActive.getValue());
        if (!Boolean.valueOf(value).equals(connected.getValue())) {
            connected.setValue(value);
        }
    }

    /**
     * Shows the connecting animation until the livestream reports that it is active.
     */
    public void connect() {
        connectionState.setValue(3);
    }

    /**
     * Called from the stream reader's thread too (LivestreamFragment.onShow).
     */
    public void setLivestreamVisible(boolean visible) {
        livestreamVisible.postValue(visible);
    }

    public void setLivestreamActive(boolean active) {
        livestreamActive.postValue(active);
    }

    /**
     * Called from the muxer's thread.
     */
    public void setFinished(boolean completed) {
        finished.postValue(completed);
    }
}
