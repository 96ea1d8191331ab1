package com.jalrerel.hqxlivestream.connectionScreen;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.t_2;

import com.jalrerel.hqxlivestream.R;

import app.ble.BleMonitor;
import app.ble.BleScanner;
import app.ble.LedBleManager;

import app.media.AppPreferences;

import bluetooth.model.ProductModel;

import java.util.ArrayList;

/**
 * Shared state for the connection screens: found devices, selection, connected device, progress
 * visibility, page and state.
 */
public class ConnectionViewModel extends AndroidViewModel {

   public     t_2<ArrayList<BleMonitor>> devices = new t_2<>();
   private t_2<Integer> progressVisibility = new t_2<>();
   private t_2<BleMonitor> deviceSelection = new t_2<>();
   private t_2<BleMonitor> connectedDevice = new t_2<>();
   final t_2<Integer> currentPage = new t_2<>();
   private t_2<Integer> state = new t_2<>();
   private t_2<Integer> previousState = new t_2<>();
   private BleMonitor selectedDevice;

   private static final String TAG = "a";

   /**
    * Starts on page 0 with the progress bar hidden.
    */
   public ConnectionViewModel(@NonNull Application application) {
      super(application);
      setCurrentPage(0);
      setProgressVisibility(View.INVISIBLE);
   }

   /**
    * Returns without scanning when there is no LE scanner, for example when Bluetooth is off.
    */
   public void startScan(Activity activity) {

      BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
      if (scanner == null) {
         return;
      }
      BleScanner leScanner = new BleScanner(activity, scanner);
      leScanner.beginScanning(this);
   }

   /**
    * An unset list counts as zero devices.
    */
   public int getDeviceCount() {
      if (getDevices().f() == null) {
         return 0;
      }
      else {
         return getDevices().f().size();
      }
   }

   /**
    * info must not be null. It is recorded as selectedDevice before any connection. HQXHUB and
    * CSXVIA go through an LED connection that must be confirmed, and they never reach
    * setDeviceSelection here. Other models become the selection at once.
    */
   public void selectDevice(BleMonitor info) {
      try {
         selectedDevice = info;
         if (info.getModel().equals(ProductModel.CSXVIA)
                 || info.getModel().equals(ProductModel.HQXHUB)) {
             final LedBleManager ledBleManager = new LedBleManager(i());
             ledBleManager.startConnection(this, info,
                     confirmed -> onConfirmed(ledBleManager, info, confirmed));
         }
         else {
            setDeviceSelection(info);
         }
      } catch (IndexOutOfBoundsException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * A refusal changes nothing. Only a confirmation turns the LED on and saves the device address
    * with its SSID.
    */
   private void onConfirmed(LedBleManager ledBleManager, BleMonitor info, boolean confirmed) {
      if (!confirmed) {
          return;
      }
      ledBleManager.setLedOn(true);
      AppPreferences.saveMacValue(i(), info.getDevice().getAddress(), info.getSsid());
   }

   public void openSupportPage() {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(i().getString(R.string.support_url)));
      // NEW_TASK is needed when an activity is started from outside an activity context.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i().startActivity(i);
   }

   /**
    * previousState takes the old value before state changes. On the first call that old value may
    * be null.
    */
   public void setState(int state)
   {
      Log.i(TAG, "Setting state: " + state);
      previousState.l(this.state.f());
      this.state.l(state);
   }

   private void setCurrentPage(int page) { currentPage.l(page);}

   public BleMonitor getSelectedDevice()  { return selectedDevice; }

   public t_2<BleMonitor> getDeviceSelection() { return deviceSelection; }
   public t_2<ArrayList<BleMonitor>> getDevices() { return devices; }

   public BleMonitor getConnectedDevice() { return connectedDevice.f(); }

   public t_2<Integer> getState() { return state; }
   public t_2<Integer> getProgressVisibility() { return progressVisibility; }

   public void setDeviceSelection(BleMonitor device) { deviceSelection.l(device); }
   public void setDevices(ArrayList devices) { this.devices.l(devices); }
   public void setConnectedDevice(BleMonitor device) { connectedDevice.n(device); }
   public void setProgressVisibility(int visibility) { progressVisibility.l(visibility); }

}
