/*
 * Would reconnect over Bluetooth Low Energy to the last connected device, using details saved in
 * preferences, and turn its LED off once the connection succeeds. The enabled flag is the constant
 * false, so startMagic returns at once, and isEnabled reports false whether called directly or
 * through Companion. The context is held only through a weak reference.
 */
package com.jalrerel.hqxlivestream;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import app.ble.BleMonitor;
import app.ble.LedBleManager;
import bluetooth.BluetoothExtensions;
import app.media.AppPreferences;

import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MagicConnector
{
    private static final String TAG = MagicConnector.class.getSimpleName();
    private final WeakReference contextRef;

    public MagicConnector(Context context)
    {
        contextRef = new WeakReference(context);
    }

    public final void startMagic(ConnectionViewModel productViewModel)
    {
        if (!enabled)
        {
            return;
        }
        // The first entry of the saved list is taken as the last connected unit.
        JSONArray lastConnectedCCU = AppPreferences.getLastConnectedArray((Context) contextRef.get());
        try
        {
            JSONObject jsonInfo = lastConnectedCCU.getJSONObject(0).getJSONObject("data");
            String hardware = jsonInfo.getString("hardware");
            String serialNumber = jsonInfo.getString("serialNumber");
            // The key joins the hardware value with the part after the first dash of the serial
            // number: hardware H and serial A-123 give H-123. A serial with no dash makes index 1
            // throw ArrayIndexOutOfBoundsException, which the handler below does not catch.
            String serialKey = hardware + "-" + serialNumber.split("-", -1)[1];
            JSONObject btDeviceJson = AppPreferences.getMacJson((Context) contextRef.get(), serialKey);
            String macAddress = btDeviceJson.getString("macAddress");
            String name = btDeviceJson.getString("name");
            ProductModel model = ProductModel.parseModel(btDeviceJson.getString("model"));
            int status = btDeviceJson.getInt("status");
            boolean wifiEnabled = btDeviceJson.getBoolean("wifiEnabled");
            btDeviceJson.getString("wifiMode");
            boolean ssidFits = btDeviceJson.getBoolean("ssidFits");
            String ip = btDeviceJson.getString("ip");
            String ssid = btDeviceJson.getString("ssid");
            int schema = btDeviceJson.getInt("schema");
            Context context = (Context) this.contextRef.get();
            BluetoothDevice btDevice = BluetoothExtensions.getBluetoothManager(context).getAdapter().getRemoteDevice(macAddress);
            LedBleManager bleManager = new LedBleManager(context);
            // The Wi-Fi mode is fixed to HOST whatever the stored value is.
            BleMonitor.WifiMode baseMode = BleMonitor.WifiMode.HOST;
            bleManager.startConnection(productViewModel, new BleMonitor(name, btDevice, model, status, wifiEnabled, baseMode, ssidFits, ip, ssid, schema), (success) -> onMagicResponse(name, bleManager, success));
        }
        catch (JSONException jsonException)
        {
            // Any missing key ends the attempt with only a log entry.
            Log.e(TAG, "Missing data for magic");
        }
    }

    /**
     * Receives the connection outcome; on failure it does nothing, and on success it turns the LED
     * off.
     */
    private static final void onMagicResponse(String name, LedBleManager bleManager, boolean success)
    {
        if (!success)
        {
            return;
        }
        Log.i(TAG, "Trying magic on " + name);
        bleManager.setLedOn(false);
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public final boolean isEnabled()
        {
            return MagicConnector.isEnabled();
        }
    }

    public static final MagicConnector.Companion Companion = new MagicConnector.Companion();
    private static final boolean enabled = false;

    public static final boolean isEnabled()
    {
        return enabled;
    }
}
