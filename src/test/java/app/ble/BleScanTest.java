/*
 * Tests BLE scanning. advertise builds raw advertising bytes and registers them with the shadow LE
 * scanner. scan starts ConnectionViewModel.startScan and pumps the main looper until the state
 * leaves 0. The tests then read the listed BleMonitor objects and the final state. Three tests
 * each remove one precondition (location permission, GPS, Bluetooth enabled) and check the
 * resulting state: 5, 4 or 3.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BLE scan through ConnectionViewModel.startScan and BleScanner, on Robolectric's Bluetooth
 * shadows: the LE scanner hands the test's advertisements to the app's scan callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanTest {

    private FragmentActivity activity;
    private ConnectionViewModel viewModel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // These grants and the GPS provider below let a scan pass its checks. The state 4 and 5
        // tests each undo one of them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        viewModel = new ViewModelProvider(activity).get(ConnectionViewModel.class);
    }

    /** An advertisement: 16-bit service UUID list (if given), then manufacturer data 0x0059. */
    static void advertise(String mac, String name, byte[] serviceUuid, byte[] data) {
        // Builds the AD structure for a complete list of 16-bit service UUIDs: length 3 (the type
        // byte plus two UUID bytes), then type 0x03, then the UUID little-endian. So {0xea, 0xfd}
        // advertises 0xfdea.
        byte[] uuids = serviceUuid == null ? new byte[0] : new byte[] {3, 0x03, serviceUuid[0], serviceUuid[1]};
        // Adds four header bytes for the manufacturer structure. With a service list and 12 data
        // bytes, the record is 4 + 4 + 12 = 20 bytes.
        byte[] bytes = new byte[uuids.length + 4 + data.length];
        System.arraycopy(uuids, 0, bytes, 0, uuids.length);
        // The length counts the type byte, the two company-id bytes and the data. For 12 data
        // bytes that is 3 + 12 = 15.
        bytes[uuids.length] = (byte) (3 + data.length);
        bytes[uuids.length + 1] = (byte) 0xff;
        // Company identifier 0x0059, little-endian. The high byte at uuids.length + 3 stays 0 from
        // array initialization.
        bytes[uuids.length + 2] = 0x59;
        System.arraycopy(data, 0, bytes, uuids.length + 4, data.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The result uses RSSI -50 and timestamp 0. The shadow scanner delivers it to the callback
        // that the app's scan registers.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(bytes), -50, 0));
    }

    /** The scan stops itself after 5 s; waits for the devices it hands over. */
    private List<BleMonitor> scan() throws InterruptedException {
        viewModel.startScan(activity);
        // Polls at most 200 times with 50 ms sleeps, about 10 s, which outlasts the scan's own 5 s
        // stop. A state of null or 0 counts as still scanning.
        for (int i = 0; i < 200 && (viewModel.getState().getValue() == null
                || viewModel.getState().getValue() == 0); i++) {
            Thread.sleep(50);
            // Idling the main looper runs the callbacks and LiveData posts that the scan queued in
            // the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is null when the scan is refused before listing anything, as the state 4 and 5
        // tests expect.
        return viewModel.getDevices().getValue();
    }

    @Test
    public void manufacturerDataIsParsedIntoTheMonitor() throws Exception {
        // model 7 little-endian, schema 1, flags 0x03 (Wi-Fi on, CLIENT, SSID doesn't fit), IPv4, SSID
        advertise("00:11:22:33:44:55", "CSxVia-1", new byte[] {(byte) 0xea, (byte) 0xfd},
                new byte[] {7, 0, 1, 3, (byte) 192, (byte) 168, 4, 1, 'R', 'e', 'e', 'l', ' ', '7', 0});
        BleMonitor monitor = scan().get(0);

        assertEquals(ProductModel.CSXVIA, monitor.getModel());
        assertEquals("Reel7", monitor.getSsid());
        JSONObject json = new JSONObject(monitor.toJson());
        assertEquals("192.168.4.1", json.getString("ip"));
        assertEquals(true, json.getBoolean("wifiEnabled"));
        assertEquals("CLIENT", json.getString("wifiMode"));
        assertEquals(false, json.getBoolean("ssidFits"));
        assertEquals(1, json.getInt("schema"));
        // The drawable depends on the string passed: the same monitor gives different resources
        // for the two arguments.
        assertEquals(R.drawable.battery_green_partial,
                shadowOf(monitor.getBatteryDrawable(activity, "Ridgid")).getCreatedFromResId());
        assertEquals(R.drawable.battery_yellow,
                shadowOf(monitor.getBatteryDrawable(activity, "Lucid")).getCreatedFromResId());
    }

    @Test
    public void bytesFrom0x80AreReadUnsigned() throws Exception {
        advertise("00:11:22:33:44:55", "CSxVia-1", new byte[] {(byte) 0xea, (byte) 0xfd},
                new byte[] {7, 0, (byte) 0x81, 5, (byte) 192, (byte) 168, 4, 1, 'R', 'e', 'e', 'l'});

        // Read as a signed byte, 0x81 would be -127; the schema must come out as 129.
        assertEquals(129, new JSONObject(scan().get(0).toJson()).getInt("schema"));
    }

    @Test
    public void onlyUnitsAdvertisingTheServiceUuidAreListed() throws Exception {
        // The three units share one payload shape but differ in their service list: 0xfdea,
        // another UUID, or none.
        advertise("00:11:22:33:44:55", "CSxVia-1", new byte[] {(byte) 0xea, (byte) 0xfd},
                new byte[] {7, 0, 1, 5, (byte) 192, (byte) 168, 4, 1, 'R', 'e', 'e', 'l'});
        advertise("00:11:22:33:44:66", "Speaker", new byte[] {0x0d, 0x18},
                new byte[] {7, 0, 1, 5, (byte) 192, (byte) 168, 4, 2, 'O', 't', 'h', 'e', 'r'});
        advertise("00:11:22:33:44:77", "Watch", null,
                new byte[] {7, 0, 1, 5, (byte) 192, (byte) 168, 4, 3, 'N', 'o', 'n', 'e'});
        List<BleMonitor> devices = scan();

        // Only the 0xfdea advertiser is kept. Its SSID is the trailing bytes "Reel", and a
        // non-empty list leaves state 1.
        assertEquals(1, devices.size());
        assertEquals("CSxVia-1", devices.get(0).getName());
        assertEquals("Reel", devices.get(0).getSsid());
        assertEquals(Integer.valueOf(1), viewModel.getState().getValue());
    }

    @Test
    public void missingLocationPermissionGivesState5() throws Exception {
        // Only location is denied here; scan and connect stay granted from setUp.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(scan());
        assertEquals(Integer.valueOf(5), viewModel.getState().getValue());
    }

    @Test
    public void gpsOffGivesState4() throws Exception {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off and every permission granted, no list is posted and the state becomes 4.
        assertNull(scan());
        assertEquals(Integer.valueOf(4), viewModel.getState().getValue());
    }

    @Test
    public void bluetoothOffIsSwitchedOnAndAnEmptyScanGivesState3() throws Exception {
        // The adapter starts disabled and is enabled afterwards, so startScan switched it on. With
        // no advertisements added, the list is empty.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertTrue(scan().isEmpty());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Integer.valueOf(3), viewModel.getState().getValue());
    }
}
