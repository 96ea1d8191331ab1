/*
 * Shows the no-device-found layout with a retry button. The button starts a new BLE scan that
 * reports into the activity-scoped ConnectionViewModel. The view model is fetched in onCreateView,
 * before the button listener can run.
 */
package com.jalrerel.hqxlivestream.connectionScreen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.R;

import app.ble.BleScanner;

public class SupportConnectionFragment extends Fragment {

   private ConnectionViewModel viewModel;

   /**
    * Builds a new BleScanner from the default adapter's LE scanner on each tap. The clicked view
    * is not used.
    */
   private void retryScan(View v){
      BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
      BleScanner leScanner = new BleScanner(requireActivity(), scanner);
      leScanner.beginScanning(viewModel);
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
      viewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
      View v = layoutInflater.inflate(R.layout.dialog_device_manager_no_device, viewGroup, false);
      Button retryButton = (Button)v.findViewById(R.id.retry_button);
      retryButton.setOnClickListener((view)-> {
         retryScan(view);
      });
      return v;
   }
}
