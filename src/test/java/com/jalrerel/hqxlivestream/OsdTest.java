package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import app.media.AppPreferences;

import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;
import com.jalrerel.hqxlivestream.customView.osd.TiltSenseOsd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 6: the OSD's distance counter, user text, clock and tilt from the device stand-in, from the app's start; the user text edited back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class OsdTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    @Test
    public void counterAndUserTextFromTheDeviceShown() throws Exception {
        app.start(device -> {
            device.counterValue = 250;
            device.userText = "Pipe 7";
            device.textX = 40;
            device.textY = 30;
        }).liveSurface();
        ViewGroup osd = (ViewGroup) app.activity.getSupportFragmentManager().findFragmentByTag("OSDFragment").getView();
        OsdTextView distance = (OsdTextView) osd.getChildAt(1);
        // CountCommand's reply at the start, in the locale's feet and inches.
        assertTrue(app.awaitFrames(() -> distance.getVisibility() == View.VISIBLE && "8' 2\"".equals(distance.getText())));
        // The renderer fits the 160x120 frames into the 320x240 view and sizes the OSD to them
        // (scale 2); TextCommand's reply then places the text in frame pixels.
        OsdFragment.OsdViewModel model = new ViewModelProvider(app.activity).get(OsdFragment.OsdViewModel.class);
        assertTrue(app.awaitFrames(() -> model.getOverlayView() != null && "Pipe 7".equals(model.getOverlayView().getText())));
        assertEquals(80f, model.getOverlayView().getX(), 0f);
        assertEquals(60f, model.getOverlayView().getY(), 0f);

        assertTrue(app.awaitFrames(() -> app.host.device.sseClientCount() > 0));
        app.host.device.moveCounter(-150);
        assertTrue(app.awaitFrames(() -> "3' 3\"".equals(distance.getText())));
        app.host.device.event("usertext", "{\"usertext\":\"Manhole\",\"xpos\":10,\"ypos\":20}");
        assertTrue(app.awaitFrames(() -> "Manhole".equals(model.getOverlayView().getText())));
        assertEquals(20f, model.getOverlayView().getX(), 0f);
        assertEquals(40f, model.getOverlayView().getY(), 0f);
    }

    @Test
    public void clockInTheSetFormatAndTiltFromTheDevice() throws Exception {
        AppPreferences.setDate(RuntimeEnvironment.getApplication(), 2); // time only
        app.start();
        ViewGroup osd = (ViewGroup) app.activity.getSupportFragmentManager().findFragmentByTag("OSDFragment").getView();
        OsdTextView clock = (OsdTextView) osd.getChildAt(2);
        assertTrue(app.host.await(() -> clock.getVisibility() == View.VISIBLE && String.valueOf(clock.getText()).matches("\\d\\d:\\d\\d:\\d\\d [AP]M")));
        AppPreferences.setDate(app.activity, 1); // date only, read at the next tick
        assertTrue(app.host.await(() -> String.valueOf(clock.getText()).matches("\\d\\d-\\d\\d-\\d{4}")));

        TiltSenseOsd tilt = (TiltSenseOsd) osd.getChildAt(0);
        assertTrue(app.host.await(() -> app.host.device.sseClientCount() > 0));
        // Halves round away from zero.
        app.host.device.event("Camera.InclinometerData", "{\"data\":{\"angle\":-2.5}}");
        assertTrue(app.host.await(() -> "-3\u00b0".equals(((OsdTextView) tilt.getChildAt(3)).getText())));
        assertEquals(View.VISIBLE, tilt.getVisibility());
    }

    @Test
    public void userTextEditedOnTheOsdReachesTheDevice() throws Exception {
        app.start(device -> {
            device.userText = "Pipe 7";
            device.textX = 40;
            device.textY = 30;
        }).liveSurface();
        OsdFragment.OsdViewModel model = new ViewModelProvider(app.activity).get(OsdFragment.OsdViewModel.class);
        assertTrue(app.awaitFrames(() -> model.getOverlayView() != null && "Pipe 7".equals(model.getOverlayView().getText())));
        // A click on the text opens its edit panel; its edit button, the text entry dialog.
        model.getOverlayView().performClick();
        app.activity.findViewById(R.id.edit_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Manhole 3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.awaitFrames(() -> "Manhole 3".equals(app.host.device.userText)));
        assertEquals("Manhole 3", model.getOverlayView().getText().toString());
        assertEquals(40, app.host.device.textX);
    }
}
