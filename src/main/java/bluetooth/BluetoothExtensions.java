package bluetooth;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Bluetooth helpers on a Context.
 */
public final class BluetoothExtensions {

    private BluetoothExtensions() {
    }

    public static BluetoothManager getBluetoothManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
