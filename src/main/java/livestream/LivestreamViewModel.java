/*
 * Turns "Video.PropertiesChanged" messages into LiveData updates for the livestream screen.
 * onMessage parses the body into VideoProperties, and applyProperties copies each non-null field
 * into its LiveData. It checks the app-wide update state to decide whether a mode change is
 * flagged and whether a rotation angle is accepted. Because LiveData.setValue is used, calls must
 * arrive on the main thread.
 */
package livestream;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import bluetooth.model.ReelType;

import com.jalrerel.hqxlivestream.MyApplication;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;

public final class LivestreamViewModel extends ViewModel {

    private final MutableLiveData enabled = new MutableLiveData(false);
    private final MutableLiveData rotation = new MutableLiveData(0);
    private final MutableLiveData extra = new MutableLiveData(null);

    private final MutableLiveData mode = new MutableLiveData("90");
    private final MutableLiveData modeChanged = new MutableLiveData(false);
    private final MutableLiveData direction = new MutableLiveData("up");
    private final MutableLiveData status = new MutableLiveData(ReelType.UNKNOWN);
    private final MutableLiveData angle = new MutableLiveData(0);
    private final MutableLiveData ready = new MutableLiveData(true);


    public final void onMessage(String header, String body) {
        Intrinsics.checkNotNullParameter(header, "header");
        Intrinsics.checkNotNullParameter(body, "body");
        // The match is case-sensitive and may occur anywhere in the header. A body that fails to
        // parse yields null, and the message is dropped.
        if (StringsKt.contains(header, "Video.PropertiesChanged", false)) {
            VideoProperties properties = VideoProperties.Companion.fromJson(body);
            if (properties != null) {
                applyProperties(properties);
            }
        }
    }

    private final void applyProperties(VideoProperties event) {
        try {
            // Keeps the JSONException handler below valid for the compiler
            if (false) {
                throw (JSONException) null;
            }
            Boolean enabled = event.getData().getRotationEnabled();
            if(enabled != null) {
                this.enabled.setValue(enabled);
            }
            // Unlike the other fields, extra is set even when the override angle is null, which
            // clears any previous value.
            this.extra.setValue(event.getData().getRotationOverrideAngle());
            String mode = event.getData().getRotationSteps();
            if(mode != null) {
                try {
                    // If the app-wide state is not yet published, checkNotNull throws and the
                    // catch logs it. The mode is still stored below, without flagging a change.
                    // modeChanged is only ever set to true here and is never reset in this class.
                    MyApplication.UpdateState updates = MyApplication.updateLiveData.getValue();
                    Intrinsics.checkNotNull(updates);
                    // The flag rises only for a real change while connected. For example, a
                    // current "90" and an incoming "continuous" set it, while the same value or a
                    // disconnected camera does not.
                    if(updates.isCameraConnected() && !Intrinsics.areEqual(this.mode.getValue(), mode)) {
                        this.modeChanged.setValue(true);
                    }
                }catch (NullPointerException e) {
                    Log.e("LivestreamFragment", "Appwide data not ready");
                }

                this.mode.setValue(mode);
            }
            String direction = event.getData().getCameraPitch();
            if(direction != null) {
                this.direction.setValue(direction);
            }
            try {
                MyApplication.UpdateState updates = MyApplication.updateLiveData.getValue();
                Intrinsics.checkNotNull(updates);
                if(updates.isCameraConnected()) {
                    // This reads the direction just stored above. The angle is skipped only when
                    // the direction is neither "up" nor "down" and the mode is "continuous". With
                    // direction "up", any mode passes.
                    if (Intrinsics.areEqual(this.direction.getValue(), "down") || Intrinsics.areEqual(this.direction.getValue(), "up") ||
                            !Intrinsics.areEqual(this.mode.getValue(), "continuous")) {
                        if(event.getData().getRotationAngle() != null) {
                            this.rotation.setValue(event.getData().getRotationAngle());
                        }
                    }
                } else {
                    // Without a connected camera, every non-null angle is applied regardless of
                    // direction or mode.
                    if(event.getData().getRotationAngle() != null) {
                        this.rotation.setValue(event.getData().getRotationAngle());
                    }
                }
            } catch (NullPointerException e) {
                Log.e("LivestreamFragment", "Appwide data not ready");
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
