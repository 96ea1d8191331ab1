/*
 * Holds the connection screen's shared state as LiveData: found devices, the selected device, the
 * connected device, the pager page, progress visibility, and a state value together with its
 * previous value. startScan hands this object to a BleScanner. selectDevice either records the
 * selection directly or, for HQXHUB and CSXVIA, opens a LedBleManager connection whose
 * confirmation turns the LED on and saves the address and SSID. Most setters use setValue and so
 * belong on the main thread; setConnectedDevice uses postValue, so its value arrives later.
 */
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
import androidx.lifecycle.MutableLiveData;

import com.jalrerel.hqxlivestream.R;

import app.ble.BleMonitor;
import app.ble.BleScanner;
import app.ble.LedBleManager;

import app.media.AppPreferences;

import bluetooth.model.ProductModel;

import java.util.ArrayList;

public class ConnectionViewModel extends AndroidViewModel {

   public     MutableLiveData<ArrayList<BleMonitor>> devices = new MutableLiveData<>();
   private MutableLiveData<Integer> progressVisibility = new MutableLiveData<>();
   private MutableLiveData<BleMonitor> deviceSelection = new MutableLiveData<>();
   private MutableLiveData<BleMonitor> connectedDevice = new MutableLiveData<>();
   final MutableLiveData<Integer> currentPage = new MutableLiveData<>();
   private MutableLiveData<Integer> state = new MutableLiveData<>();
   private MutableLiveData<Integer> previousState = new MutableLiveData<>();
   private BleMonitor selectedDevice;

   private static final String TAG = "a";

   public ConnectionViewModel(@NonNull Application application) {
      super(application);
      // The page starts at 0 and the bar starts invisible, so observers receive these values as
      // soon as they subscribe.
      setCurrentPage(0);
      setProgressVisibility(View.INVISIBLE);
   }

   public void startScan(Activity activity) {

      // getBluetoothLeScanner returns null while Bluetooth is off, and in that case the scan is
      // skipped without any notice.
      BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
      if (scanner == null) {
         return;
      }
      BleScanner leScanner = new BleScanner(activity, scanner);
      leScanner.beginScanning(this);
   }

   /**
    * Returns 0 until a device list has been set, which leaves the pager with no pages before the
    * first results arrive.
    */
   public int getDeviceCount() {
      if (getDevices().getValue() == null) {
         return 0;
      }
      else {
         return getDevices().getValue().size();
      }
   }

   public void selectDevice(BleMonitor info) {
      try {
         // selectedDevice is set for every model, but deviceSelection changes only for models
         // other than CSXVIA and HQXHUB. An IndexOutOfBoundsException is printed and swallowed
         // after selectedDevice has already changed.
         selectedDevice = info;
         if (info.getModel().equals(ProductModel.CSXVIA)
                 || info.getModel().equals(ProductModel.HQXHUB)) {
             final LedBleManager ledBleManager = new LedBleManager(getApplication());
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

   private void onConfirmed(LedBleManager ledBleManager, BleMonitor info, boolean confirmed) {
      // An unconfirmed connection changes nothing. A confirmed one turns the LED on and stores the
      // device address with its SSID in preferences.
      if (!confirmed) {
          return;
      }
      ledBleManager.setLedOn(true);
      AppPreferences.saveMacValue(getApplication(), info.getDevice().getAddress(), info.getSsid());
   }

   public void openSupportPage() {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(getApplication().getString(R.string.support_url)));
      // NEW_TASK is required because the activity is started from the application context rather
      // than from an activity.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getApplication().startActivity(i);
   }

   public void setState(int state)
   {
      Log.i(TAG, "Setting state: " + state);
      // The old value is copied first. For example, states 2 then 5 leave previousState at 2 and
      // state at 5; after the very first call previousState is null.
      previousState.setValue(this.state.getValue());
      this.state.setValue(state);
   }

   private void setCurrentPage(int page) { currentPage.setValue(page);}

   public BleMonitor getSelectedDevice()  { return selectedDevice; }

   public MutableLiveData<BleMonitor> getDeviceSelection() { return deviceSelection; }
   public MutableLiveData<ArrayList<BleMonitor>> getDevices() { return devices; }

   public BleMonitor getConnectedDevice() { return connectedDevice.getValue(); }

   public MutableLiveData<Integer> getState() { return state; }
   public MutableLiveData<Integer> getProgressVisibility() { return progressVisibility; }

   public void setDeviceSelection(BleMonitor device) { deviceSelection.setValue(device); }
   public void setDevices(ArrayList devices) { this.devices.setValue(devices); }
   /**
    * postValue can be called from any thread and delivers the value later on the main thread, so
    * getConnectedDevice may briefly return the old device.
    */
   public void setConnectedDevice(BleMonitor device) { connectedDevice.postValue(device); }
   public void setProgressVisibility(int visibility) { progressVisibility.setValue(visibility); }

}
