/*
 * Switches debug messages on through the settings screen and checks that the main screen's
 * DebugView then logs device events of a ticked category, while reel events bypass the log.
 * Settings is opened from the first button of the left quick access tray, and the build version
 * row is long-pressed. Settings is then closed, and the main activity is brought back through
 * restart and resume, where the view becomes visible. Finally the test ticks the battery category,
 * sends a battery event and a counter move, and reads both the log and the OSD distance text.
 */
package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrerel.hqxlivestream.customView.DebugView;
import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;
import com.jalrerel.hqxlivestream.settings.CollapsibleSettingsActivity;

import app.updater.FirmwareUpdateTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 27: debug messages switched on in settings show the main screen's event log, with the device events of the ticked categories only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class DebugLogTest {
    @Rule public final ConnectedApp app = new ConnectedApp();

    @Test
    public void debugViewLogsTickedCategoriesOnceSwitchedOnInSettings() throws Exception {
        app.start();
        DebugView debug = (DebugView) FirmwareUpdateTest.find(app.activity.findViewById(R.id.touch_layout), view -> view instanceof DebugView);
        // On a fresh start the debug setting is off, so the view starts hidden.
        assertEquals(View.GONE, debug.getVisibility());

        ViewGroup leftTray = app.activity.getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left").getView().findViewById(R.id.quick_access_control_layout);
        // Clicking this child starts settings; the intent it started is taken from the shadow and
        // built into CollapsibleSettingsActivity by hand.
        leftTray.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Pausing and stopping the main activity matches it going behind settings, so the later
        // restart and resume run its return path.
        app.controller.pause().stop();
        ActivityController<CollapsibleSettingsActivity> settings = Robolectric.buildActivity(CollapsibleSettingsActivity.class,
                shadowOf(app.activity).getNextStartedActivity()).setup();
        String version = settings.get().getString(R.string.build_version);
        View row = FirmwareUpdateTest.settingsRow(settings.get().getWindow().getDecorView(),
                view -> view instanceof TextView && version.equals(((TextView) view).getText().toString()));
        while (!row.hasOnLongClickListeners()) row = (View) row.getParent();
        row.performLongClick();
        // Settings is destroyed before the main activity comes back, as it would be when the user
        // returns from it.
        settings.pause().stop().destroy();
        app.controller.restart().resume();
        ShadowLooper.idleMainLooper();
        // The same DebugView instance is checked, so the activity must change its visibility on
        // return without rebuilding it.
        assertEquals(View.VISIBLE, debug.getVisibility());

        debug.findViewById(R.id.battery_checkBox).performClick();
        // Waits for an event-stream client so that the battery event is not sent before anyone
        // listens.
        assertTrue(app.awaitFrames(() -> app.host.device.sseClientCount() > 0));
        app.host.device.sendBattery(42);
        TextView log = debug.findViewById(R.id.logger_textView);
        // The log shows the event's JSON, here found by its "charge_percent" field of 42.
        assertTrue(app.awaitFrames(() -> log.getText().toString().contains("\"charge_percent\":42")));
        // a reel event (the counter) reaches the OSD's distance, after the log, and is not logged
        OsdTextView distance = (OsdTextView) ((ViewGroup) app.activity.getSupportFragmentManager().findFragmentByTag("OSDFragment").getView()).getChildAt(1);
        // Child 1 of the OSDFragment's root is taken as the distance text; its current text is
        // kept to detect the change.
        String before = String.valueOf(distance.getText());
        app.host.device.moveCounter(3);
        assertTrue(app.awaitFrames(() -> !before.equals(String.valueOf(distance.getText()))));
        // This is checked only after the distance changed, so the counter event has already been
        // handled when the log is read.
        assertFalse(log.getText().toString().contains("counterValue"));
    }
}
