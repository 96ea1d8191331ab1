package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PairingDialogFragment;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start with no unit authenticated, the left tray opens the device manager panel
 * (AssociatedDeviceFragment), whose resume scans and lists the units found; selecting a CSxVia
 * unit runs the LED handshake (LedBleManager) on Robolectric's GATT shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerPanelTest {

    static final String BASE = "-b5a3-f393-e0a9-e50e24dcca9e";
    private ActivityController<FullscreenActivity> start;
    private Fragment panel;
    private BluetoothGatt unitGatt;

    static void reply(BluetoothGatt gatt, String text) {
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString("fdeafdea" + BASE))
                .getCharacteristic(UUID.fromString("fdea0002" + BASE));
        c.setValue(text);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, text.getBytes());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecyclerView startAndList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // no device answers here, so the app stays unauthenticated
        app.getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE).edit().putString("DeviceHost", "127.0.0.1:9").commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleScanTest.advertise("00:11:22:33:44:55", "CSxVia-1", new byte[] {(byte) 0xea, (byte) 0xfd},
                new byte[] {7, 0, 1, 5, (byte) 192, (byte) 168, 4, 1, 'R', 'e', 'e', 'l'});
        BleScanTest.advertise("00:11:22:33:44:66", "Speaker", new byte[] {0x0d, 0x18},
                new byte[] {7, 0, 1, 5, (byte) 192, (byte) 168, 4, 2, 'O', 't', 'h', 'e', 'r'});

        start = Robolectric.buildActivity(FullscreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        panel = start.get().getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left")
                .getChildFragmentManager().findFragmentByTag("AssociatedDeviceFragmen");
        RecyclerView list = panel.getView().findViewById(R.id.list_device_manager);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        return list;
    }

    /** Pausing stops the screen's timers, which would otherwise run on through the later tests. */
    @After
    public void pause() {
        start.pause();
    }

    @Test
    public void panelListsTheUnitsFound() throws Exception {
        RecyclerView list = startAndList();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Reel", ((TextView) list.getChildAt(0).findViewById(R.id.name_textView)).getText().toString());
        assertEquals("CSxVia-1", ((TextView) list.getChildAt(0).findViewById(R.id.message_textView)).getText().toString());
    }

    @Test
    public void selectingACsxViaUnitRunsTheLedHandshake() throws Exception {
        RecyclerView list = startAndList();
        ConnectionViewModel viewModel = new ViewModelProvider(panel.requireActivity()).get(ConnectionViewModel.class);
        BluetoothDevice unit = viewModel.getDevices().getValue().get(0).getDevice();
        // the unit's GATT: service fdeafdea, LED characteristic fdea0001 (write), fdea0002 (notify)
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("fdeafdea" + BASE), 0);
        BluetoothGattCharacteristic led = new BluetoothGattCharacteristic(UUID.fromString("fdea0001" + BASE), 2 | 8, 1 | 16) {
            // the unit answers the power read "RP\r" with its power state on fdea0002; the shadow
            // stores a write here and answers it at once, so the reply goes out before that answer
            @Override
            public boolean setValue(byte[] value) {
                if (new String(value).equals("RP\r")) {
                    reply(unitGatt, "PU\r");
                }
                return super.setValue(value);
            }
        };
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("fdea0002" + BASE), 2 | 16, 1);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 1 | 16));
        service.addCharacteristic(led);
        service.addCharacteristic(notify);
        led.setValue("\r");
        notify.setValue("\r");
        shadowOf(unit).setGattConnectionInterceptor(gatt -> {
            unitGatt = gatt;
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notify);
        });

        list.getChildAt(0).findViewById(R.id.device_manager_child_layout).performClick();
        BluetoothGatt gatt = shadowOf(unit).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(unit.getAddress());
        await(() -> Integer.valueOf(2).equals(viewModel.getState().getValue()));

        // ready: "RP\r" read the power state, the "PU\r" reply switched the LED on with "WPZ\r"
        assertEquals("WPZ\r", new String(shadowOf(gatt).getLatestWrittenBytes()));
        // the view model's Application: lifecycle's factory keeps the first test's in a static
        assertEquals("Reel", viewModel.getApplication().getSharedPreferences("HQXLivestream", 0)
                .getString("Key_Mac_00:11:22:33:44:55", null));
        assertNotNull(panel.getParentFragmentManager().findFragmentByTag(PairingDialogFragment.dialogTag));
        assertNull(viewModel.getDeviceSelection().getValue());
        // a rotation recreates the pairing dialog without the fields newInstance gave it; the
        // recreated panel scans again
        start.recreate();
        await(() -> Integer.valueOf(1).equals(viewModel.getState().getValue()));

        reply(gatt, "F001R");
        await(() -> !shadowOf(gatt).isConnected());
        assertEquals(Integer.valueOf(6), viewModel.getState().getValue());
        assertEquals(unit, viewModel.getDeviceSelection().getValue().getDevice());
        assertFalse(shadowOf(gatt).isConnected());
    }
}
