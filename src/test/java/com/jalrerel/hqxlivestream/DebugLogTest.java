package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.LogViewModel;

/** Job 27: a device event reaching the main screen is logged only while its category's toggle is on. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void eventLoggedOnlyWhenItsCategoryIsOn() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        LogViewModel log = new ViewModelProvider(activity).get(LogViewModel.class);
        Bundle bundle = new Bundle();
        bundle.putString("event", "battery");
        bundle.putString("data", "{\"type\":\"Lucid\",\"chargePercent\":42}");
        activity.onEvent(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", log.getLogText().getValue());
        log.getBatteryEnabled().setValue(true);
        activity.onEvent(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"type\":\"Lucid\",\"chargePercent\":42}\n", log.getLogText().getValue());
    }
}
