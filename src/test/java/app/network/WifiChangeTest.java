/*
 * Checks how the main screen reacts to a Wi-Fi connect broadcast when a unit is selected in
 * ConnectionViewModel. setUp builds the DeviceHost and an AuthCommand on the test application. The
 * test sets the reported SSID through the WifiManager shadow with wifi, then fires the broadcast
 * with connected, which AppNetworkTest also calls. tearDown closes the activity and sends message
 * 0 to AuthCommand's handler. It then waits until neither authenticated nor in-progress is
 * reported, so the next test in the same JVM starts without a handshake.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.lifecycle.ViewModelProvider;

import app.ble.BleMonitor;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import testsupport.DeviceHost;

/** Job 25: on Wi-Fi connect the main screen checks the network against the unit picked over BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class WifiChangeTest {
    private Application app;
    private DeviceHost host;
    /**
     * Stays null until a test builds the activity; tearDown checks for that.
     */
    private ActivityController<FullscreenActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new DeviceHost(app);
        // The instance is not kept; the test and tearDown reach it only through AuthCommand's
        // static handler and flags.
        new AuthCommand(app);
    }

    /** The app ends as its process would: the main screen closes, the handshake state (static) is dropped. */
    @After
    public void tearDown() {
        // Covers a test that failed before building the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // sendToTarget only posts the message to the handler's looper, so the wait below gives it
        // time to be handled.
        AuthCommand.handler.obtainMessage(0).sendToTarget();
        host.await(() -> !AuthCommand.isAuthenticated() && !AuthCommand.isAuthInProgress());
    }

    @Test
    public void wifiConnectChecksTheSelectedUnitsSsid() {
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        FullscreenActivity activity = controller.get();
        ConnectionViewModel units = new ViewModelProvider(activity).get(ConnectionViewModel.class);
        // The unit is in HOST Wi-Fi mode, and its network name is the device's SSID, which the two
        // connects below either miss or match.
        BleMonitor unit = new BleMonitor("CS65x", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ProductModel.CS65X, 0, true, BleMonitor.WifiMode.HOST, true, "127.0.0.1", host.device.ssid, 1);

        // Joined to another network: the unit stays selected, the user is asked for its network.
        wifi(app, "Other");
        units.setDeviceSelection(unit);
        // Toast counts accumulate, so the count is taken first and exactly one more toast is
        // expected.
        int toasts = ShadowToast.shownToastCount();
        connected(app);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The toast names the unit's network so the user knows which one to join.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(host.device.ssid));
        // A mismatched network keeps the selection in place.
        assertEquals(unit, units.getDeviceSelection().getValue());

        // Joined to the unit's network: it becomes the connected unit and the handshake runs.
        wifi(app, host.device.ssid);
        connected(app);
        // Both conditions are awaited together, because the handshake finishes after the connect
        // broadcast has been handled.
        assertTrue(host.await(() -> unit.equals(units.getConnectedDevice()) && AuthCommand.isAuthenticated()));
        // Once the unit is connected, the pending selection is cleared.
        assertNull(units.getDeviceSelection().getValue());
    }

    private static void wifi(Context context, String ssid) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports a UTF-8 SSID wrapped in double quotes, so the shadow is given the quoted
        // form the app reads back.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(manager).setConnectionInfo(info);
    }

    static void connected(Context context) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // "networkInfo" is the extra the Wi-Fi state-change broadcast carries its NetworkInfo
        // under.
        context.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", info));
        // Idling the main looper runs the receiver before this returns, so callers can assert on
        // toasts and selection straight away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
