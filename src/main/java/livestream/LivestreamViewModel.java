package livestream;

import android.util.Log;

import androidx.lifecycle.i0_2;
import androidx.lifecycle.t_2;

import bluetooth.model.ReelType;

import com.jalrerel.hqxlivestream.MyApplication;

import org.json.JSONException;

import z8.h_2;

public final class LivestreamViewModel extends i0_2 {

    private final t_2 enabled = new t_2(false);
    private final t_2 rotation = new t_2(0);
    private final t_2 extra = new t_2(null);

    private final t_2 mode = new t_2("90");
    private final t_2 modeChanged = new t_2(false);
    private final t_2 direction = new t_2("up");
    private final t_2 status = new t_2(ReelType.UNKNOWN);
    private final t_2 angle = new t_2(0);
    private final t_2 ready = new t_2(true);


    public final void onMessage(String header, String body) {
        t8.r_2.f(header, "header");
        t8.r_2.f(body, "body");
        if (h_2.z(header, "Video.PropertiesChanged", false, 2, null)) {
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
            Boolean enabled = event.getData().getEnabled();
            if(enabled != null) {
                this.enabled.n(enabled);
            }
            this.extra.n(event.getData().getExtra());
            String mode = event.getData().getMode();
            if(mode != null) {
                try {
                    MyApplication.UpdateState updates = (MyApplication.UpdateState) MyApplication.updateLiveData.f();
                    t8.r_2.c(updates);
                    if(updates.isCameraConnected() && this.mode.f() != mode) {
                        this.modeChanged.n(true);
                    }
                }catch (NullPointerException e) {
                    Log.e("LivestreamFragment", "Appwide data not ready");
                }

                this.mode.n(mode);
            }
            String direction = event.getData().getDirection();
            if(direction != null) {
                this.direction.n(direction);
            }
            try {
                MyApplication.UpdateState updates = (MyApplication.UpdateState) MyApplication.updateLiveData.f();
                t8.r_2.c(updates);
                if(updates.isCameraConnected()) {
                    if (t8.r_2.a(this.direction.f(), "down") || t8.r_2.a(this.direction.f(), "up") ||
                            !t8.r_2.a(this.mode.f(), "continuous")) {
                        if(event.getData().getRotation() != null) {
                            this.rotation.n(event.getData().getRotation());
                        }
                    }
                } else {
                    if(event.getData().getRotation() != null) {
                        this.rotation.n(event.getData().getRotation());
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
