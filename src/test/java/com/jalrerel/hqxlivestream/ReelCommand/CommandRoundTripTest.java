package com.jalrerel.hqxlivestream.ReelCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.reel.CameraStatus;
import camera.CameraViewModel;

import com.jalrerel.hqxlivestream.OsdFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;
import com.android.volley.Request;

/** Commands from the connected main screen against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class CommandRoundTripTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    /** A GET fills app state (Cameras into CameraStatus); a PUT (CountMode) changes the device's, and the OSD reads its reply. */
    @Test
    public void camerasFillTheStatusAndCountModeRoundTrips() throws Exception {
        app.start();
        CameraViewModel cameras = new ViewModelProvider(app.activity).get(CameraViewModel.class);
        assertTrue(app.host.await(() -> cameras.getCameraStatusLiveData().getValue() != null));
        CameraStatus status = cameras.getCameraStatusLiveData().getValue();
        assertTrue(status.toString(), status.toString().contains("name=Camera 1"));
        assertTrue(cameras.isConnected());

        Bundle mode = new Bundle();
        CountModeCommand.putModeResetCount(mode, 1);
        new AuthCommand(app.activity).sendCommand("CountModeCommand", Request.Method.PUT, BaseCommand.wrapBundle(mode));
        OsdFragment.OsdViewModel osd = new ViewModelProvider(app.activity).get(OsdFragment.OsdViewModel.class);
        assertTrue(app.host.await(() -> osd.getCounterMode() == 1));
        assertEquals("relative", app.host.device.counterMode);
    }
}
