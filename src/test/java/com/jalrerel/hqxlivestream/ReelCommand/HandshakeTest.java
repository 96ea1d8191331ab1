package com.jalrerel.hqxlivestream.ReelCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;

import bluetooth.model.MonitorState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.DeviceHost;
import com.android.volley.Request;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class HandshakeTest {
    private Context context;
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        host = new DeviceHost(context);
    }

    @After
    public void tearDown() {
        // The app's disconnect: auth state is static, and an earlier test's handshake may wait still.
        new AuthCommand(context);
        AuthCommand.handler.obtainMessage(0).sendToTarget();
        host.await(() -> !AuthCommand.isAuthenticated() && !AuthCommand.isAuthInProgress());
    }

    @Test
    public void handshakeFillsMonitorStateAndSendsTheInitialCommands() {
        new AuthCommand(context).authenticate();
        assertTrue(host.await(AuthCommand::isAuthenticated));
        assertTrue(((String) MonitorState.Companion.getCs65xInfo().getValue()).contains(host.device.serialNumber));
        assertTrue(host.device.requests.toString(), host.await(() -> host.device.requests.containsAll(Arrays.asList("GET /cmd/18/v7", "GET /cmd/4/v1", "GET /cmd/24/v7"))));
        // Info's reply names a version-two unit, which gets the date and time by POST.
        assertTrue(host.await(() -> host.device.requests.toString().matches(".*POST /cmd/10/v7.*")));
        assertTrue(host.device.dateTime.has("year"));
    }

    @Test
    public void refusedHandshakeLeavesItUnauthenticated() {
        host.device.handshakeStatus = 403;
        new AuthCommand(context).authenticate();
        assertTrue(host.await(() -> !host.device.requests.isEmpty() && !AuthCommand.isAuthInProgress()));
        assertFalse(AuthCommand.isAuthenticated());
    }

    @Test
    public void commandBeforeTheHandshakeIsDropped() {
        new AuthCommand(context).sendCommand("CamerasCommand", Request.Method.GET, null);
        new AuthCommand(context).authenticate();
        assertTrue(host.await(AuthCommand::isAuthenticated));
        assertEquals("GET /api/v1/cs65xinfo", host.device.requests.get(0));
    }
}
