/*
 * Runs the app against ConnectedApp's device host and checks the connected main screen three ways.
 * The first test checks layout visibility and filled quick access trays while frames arrive. The
 * second checks that in landscape the centre button sits inside the right tray at the screen's
 * right edge. The third drops Wi-Fi and brings it back, which clears authentication and sends the
 * info request again. Wi-Fi changes reach the app only as NETWORK_STATE_CHANGED_ACTION broadcasts
 * built by wifi().
 */
package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import java.util.Collections;

import livestream.FrameBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Jobs 1, 4, 2 and 25: with the device stand-in the app reaches its connected main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class ConnectedStartTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    @Test
    public void reachesTheConnectedMainScreen() throws Exception {
        app.start();
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.control_layout).getVisibility());
        assertEquals(View.INVISIBLE, app.activity.connectionLayout.getVisibility());
        assertTrue(((ViewGroup) app.activity.findViewById(R.id.left_quick_access_tray)).getChildCount() > 0);
        assertTrue(((ViewGroup) app.activity.findViewById(R.id.right_quick_access_tray)).getChildCount() > 0);
        // All three conditions are awaited together: the unit has counted a served frame,
        // FrameBuffer holds JPEG bytes, and the state reports connected.
        assertTrue(app.host.await(() -> app.host.device.frameCount > 0 && FrameBuffer.getInstance().getJpegBytes() != null
                && app.state.connected.getValue()));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void landscapePutsTheMainControlsInTheRightTrayAtTheEdge() throws Exception {
        app.start();
        View tray = app.activity.findViewById(R.id.right_quick_access_tray);
        View photo = app.activity.findViewById(R.id.center_button);
        // The qualifiers give an 800dp by 480dp landscape screen at mdpi, where 1dp is 1 pixel, so
        // the screen's right edge is at x = 800.
        assertEquals(800, tray.getRight());
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // The button must be shown and lie fully inside the tray's span; with a tray 200 wide, for
        // example, its left x must be at least 600 and its right edge at most 800.
        assertTrue(photo.isShown() && at[0] >= 800 - tray.getWidth() && at[0] + photo.getWidth() <= 800);
    }

    @Test
    public void wifiReconnectRunsTheHandshakeAgain() throws Exception {
        app.start();
        wifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // Authentication must be cleared before reconnecting, otherwise the second handshake could
        // not be told apart from the first.
        assertTrue(app.host.await(() -> !AuthCommand.isAuthenticated()));
        wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        // Exactly 2 info requests means the handshake ran once at start and once after the
        // reconnect.
        assertTrue(app.host.await(() -> AuthCommand.isAuthenticated()
                && Collections.frequency(app.host.device.requests, "GET /api/v1/cs65xinfo") == 2));
    }

    /** What Android broadcasts when the Wi-Fi link changes. */
    private void wifi(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
        // A Wi-Fi NetworkInfo with subtype 0 and marked available; only the detailed state and
        // state differ between the two calls.
        NetworkInfo info = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }
}
