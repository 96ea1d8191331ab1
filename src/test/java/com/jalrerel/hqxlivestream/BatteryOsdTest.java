package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.jalrerel.hqxlivestream.customView.osd.BatteryView;
import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: "battery" and "Power.PropertiesChanged" events, dispatched as the main screen gets them, shown by the battery view. */
@RunWith(RobolectricTestRunner.class)
public class BatteryOsdTest {

    private static void send(FullscreenActivity activity, String event, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        bundle.putString("data", data);
        activity.onEvent(bundle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryAndPowerEventsShown() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        ViewGroup osd = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("NonRecordableOSDFragment").getView().findViewById(R.id.osd);
        BatteryView right = null;
        for (int i = 0; i < osd.getChildCount() && right == null; i++) {
            if (osd.getChildAt(i) instanceof BatteryView) right = (BatteryView) osd.getChildAt(i);
        }
        OsdTextView percent = (OsdTextView) right.getChildAt(1);

        send(activity, "battery", "{\"type\":\"Lucid\",\"chargePercent\":42,\"chargeLevel\":\"Good\"}");
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("42%", percent.getText());

        send(activity, "Power.PropertiesChanged", "{\"data\":{\"properties\":{\"batteries\":{\"primary\":{\"level\":60,\"state\":\"Charging\"}},\"source\":{\"type\":\"AC\"}}}}");
        assertEquals("", percent.getText());
    }
}
