package app.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the app's start with no unit authenticated, the left tray opens the device manager panel
 * (AssociatedDeviceFragment), whose resume scans and lists the units found.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerPanelTest {

    @Test
    public void panelListsTheUnitsFound() throws Exception {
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

        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left")
                .getChildFragmentManager().findFragmentByTag("AssociatedDeviceFragmen");
        RecyclerView list = panel.getView().findViewById(R.id.list_device_manager);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Reel", ((TextView) list.getChildAt(0).findViewById(R.id.name_textView)).getText().toString());
        assertEquals("CSxVia-1", ((TextView) list.getChildAt(0).findViewById(R.id.message_textView)).getText().toString());
    }
}
