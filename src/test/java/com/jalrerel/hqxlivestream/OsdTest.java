package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 6: the OSD's distance counter and user text from the device stand-in, from the app's start. */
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
        assertTrue(app.awaitFrames(() -> distance.getVisibility() == View.VISIBLE && "8' 2\"".contentEquals(distance.getText())));
        // The renderer fits the 160x120 frames into the 320x240 view and sizes the OSD to them
        // (scale 2); TextCommand's reply then places the text in frame pixels.
        OsdFragment3.OsdViewModel model = new ViewModelProvider(app.activity).get(OsdFragment3.OsdViewModel.class);
        assertTrue(app.awaitFrames(() -> model.getOverlayView() != null && "Pipe 7".contentEquals(model.getOverlayView().getText())));
        assertEquals(80f, model.getOverlayView().getX(), 0f);
        assertEquals(60f, model.getOverlayView().getY(), 0f);

        assertTrue(app.awaitFrames(() -> app.host.device.sseClientCount() > 0));
        app.host.device.moveCounter(-150);
        assertTrue(app.awaitFrames(() -> "3' 3\"".contentEquals(distance.getText())));
        app.host.device.event("usertext", "{\"usertext\":\"Manhole\",\"xpos\":10,\"ypos\":20}");
        assertTrue(app.awaitFrames(() -> "Manhole".contentEquals(model.getOverlayView().getText())));
        assertEquals(20f, model.getOverlayView().getX(), 0f);
        assertEquals(40f, model.getOverlayView().getY(), 0f);
    }
}
