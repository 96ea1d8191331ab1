/*
 * Starts the connected app with a live surface, finds the first BatteryView in the
 * NonRecordableOSDFragment's osd layout along with its percent text, and pushes server-sent events
 * from the unit to check what the view shows. Events are sent only after an event-stream client
 * has connected, because events sent earlier would reach no one.
 */
package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jalrerel.hqxlivestream.customView.osd.BatteryView;
import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 7: the device's "battery" and "Power.PropertiesChanged" events, reaching the started app, shown by the battery view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class BatteryOsdTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    @Test
    public void batteryAndPowerEventsShown() throws Exception {
        app.start().liveSurface();
        ViewGroup osd = (ViewGroup) app.activity.getSupportFragmentManager().findFragmentByTag("NonRecordableOSDFragment").getView().findViewById(R.id.osd);
        BatteryView right = null;
        // The loop stops at the first BatteryView child; the cast below takes child 1 of that view
        // as its percent text.
        for (int i = 0; i < osd.getChildCount() && right == null; i++) {
            if (osd.getChildAt(i) instanceof BatteryView) right = (BatteryView) osd.getChildAt(i);
        }
        OsdTextView percent = (OsdTextView) right.getChildAt(1);
        assertTrue(app.awaitFrames(() -> app.host.device.sseClientCount() > 0));

        // A Lucid report with chargePercent 42 is shown as "42%" and leaves the battery view
        // visible.
        app.host.device.event("battery", "{\"type\":\"Lucid\",\"chargePercent\":42,\"chargeLevel\":\"Good\"}");
        assertTrue(app.awaitFrames(() -> "42%".equals(percent.getText())));
        assertEquals(View.VISIBLE, right.getVisibility());

        // a power report without its data is skipped; the next one is still shown
        app.host.device.event("Power.PropertiesChanged", "{}");
        Thread.sleep(500); // read as an event of its own
        app.host.device.event("Power.PropertiesChanged", "{\"data\":{\"properties\":{\"batteries\":{\"primary\":{\"level\":60,\"state\":\"Charging\"}},\"source\":{\"type\":\"AC\"}}}}");
        // A primary battery at level 60, charging on AC, shows an empty percent text rather than
        // "60%".
        assertTrue(app.awaitFrames(() -> "".equals(percent.getText())));
    }
}
