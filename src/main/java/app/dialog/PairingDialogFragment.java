package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.ble.BleMonitor;

import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

/**
 * Shown while a BLE unit is being paired (connection state 2, after LedBleManager switched its
 * LED): names the unit with a spinner and closes itself once the state moves on.
 */
public class PairingDialogFragment extends DialogFragment {

    public static final String dialogTag = "PairingDialogFragment";

    private ConnectionViewModel viewModel;
    private BleMonitor device;

    public static PairingDialogFragment newInstance(ConnectionViewModel viewModel, BleMonitor device) {
        PairingDialogFragment fragment = new PairingDialogFragment();
        fragment.viewModel = viewModel;
        fragment.device = device;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system recreates takes the activity's view model and its selected device.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
            device = viewModel.getSelectedDevice();
        }
        viewModel.getState().observe(this, state -> {
            if (state == null || state != 2) {
                dismissAllowingStateLoss();
            }
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(device.getName())
                .setView(new ProgressBar(requireContext()))
                .create();
    }
}
