/*
 * Shows the connection progress screen: a device image, a title and a progress bar that fills
 * while the fragment is resumed. The shared ConnectionViewModel comes from newInstance, or from
 * the activity in onCreate when newInstance did not set it, so onCreate must run before
 * onCreateView reads it. onCreateView chooses which device to show and observes the view model's
 * progress visibility to show or hide the bar. onResume starts a background thread that steps the
 * bar, and onPause interrupts it; any earlier thread is interrupted before a new one starts.
 */
package com.jalrerel.hqxlivestream.connectionScreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.R;

import app.ble.BleMonitor;

import app.databinding.ConnectionStatusBaseBinding;

public class AnimationConnectionFragment extends Fragment {

   private ConnectionViewModel viewModel;
   private ConnectionStatusBaseBinding binding;
   private ProgressBar progressBar;
   private TextView titleTextView;
   public final static String TAG = AnimationConnectionFragment.class.getSimpleName();
   private ImageView imageView;
   private Thread progressThread;

   /**
    * Maps the device model to a drawable. Null and UNKNOWN both get the generic graphic, and
    * several models share one image: CS12X, CS120X and CS150X use cs12x, while HQXHUB and CSXVIA
    * use hqxhub. Any other model hits the default branch and keeps whatever image is already
    * shown.
    */
   private void updateImage(BleMonitor connectedDeviceInfo){
      if (connectedDeviceInfo == null) {
         imageView.setImageResource(R.drawable.csx_graphic);
      } else {
         switch (connectedDeviceInfo.getModel()) {
            case CS6X:
               imageView.setImageResource(R.drawable.cs6x);
               break;
            case CS65X:
               imageView.setImageResource(R.drawable.cs65x);
               break;
            case CS6XPAK:
               imageView.setImageResource(R.drawable.cs6xpak);
               break;
            case CS6XVERSA:
               imageView.setImageResource(R.drawable.cs6x_versa);
               break;
            case CS12X:
            case CS120X:
            case CS150X:
               imageView.setImageResource(R.drawable.cs12x);
               break;
            case HQXHUB:
            case CSXVIA:
               imageView.setImageResource(R.drawable.hqxhub);
               break;
            case UNKNOWN:
               imageView.setImageResource(R.drawable.csx_graphic);
               break;
            default:
               break;
         }
      }
   }

   /**
    * The view model is handed over through this field. A fragment the system recreates takes the
    * activity's instead.
    */
   public static AnimationConnectionFragment newInstance(ConnectionViewModel viewModel){
      AnimationConnectionFragment f = new AnimationConnectionFragment();
      f.viewModel = viewModel;
      return f;
   }


   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

      // attachToRoot is false because the fragment container adds the returned root view itself.
      binding = DataBindingUtil.inflate(layoutInflater, R.layout.layout_connection_animation_screen, viewGroup,false);
      View view = binding.getRoot();

      // viewModel must be non-null here, which newInstance or onCreate guarantees before this
      // runs.
      binding.setViewModel(viewModel);
      binding.setLifecycleOwner(this);
      binding.setVariable(23, viewModel);

      imageView = view.findViewById(R.id.connection_imageView);
      progressBar = view.findViewById(R.id.connection_progressBar);
      titleTextView = view.findViewById(R.id.title_textView);

      // A connected device takes priority over the current selection. With neither, the title
      // becomes the platform's unknown-name string and updateImage(null) shows the generic
      // graphic.
      BleMonitor connectedDevice = viewModel.getConnectedDevice();

      if (connectedDevice != null) {
         updateTitleOnUiThread(connectedDevice.getName());
         updateImageOnUiThread(connectedDevice);
      }
      else {
         BleMonitor info = viewModel.getDeviceSelection().getValue();
         if (info == null) {
            updateTitleOnUiThread(getResources().getString(android.R.string.unknownName));
            updateImageOnUiThread(null);
         }
         else {
            updateTitleOnUiThread(info.getName());
            updateImageOnUiThread(info);
         }
      }

      // The view lifecycle owner ends these updates when the view is destroyed, so
      // setProgressVisibility only runs while progressBar belongs to a live view.
      viewModel.getProgressVisibility().observe(this.getViewLifecycleOwner(), this::setProgressVisibility);
      return view;
   }

   @Override
   public void onResume() {
      super.onResume();
      startProgressAnimation();
   }

   @Override
   public void onPause() {
      super.onPause();
      // The interrupt ends the loop at its next sleep. Clearing the field means the next onResume
      // starts a fresh thread.
      if (progressThread != null) {
         progressThread.interrupt();
         progressThread = null;
      }
   }

   /**
    * Steps the bar from 0 to 100 with 50 ms between steps, so a full pass takes about 5 s (101 ×
    * 50 ms). An interrupt is logged and ends the loop.
    */
   private void startProgressAnimation() {
      // executePendingBindings applies the binding at once rather than on the next frame, so the
      // visible state is in place before the thread starts stepping.
      viewModel.setProgressVisibility(View.VISIBLE);
      binding.executePendingBindings();
      // A thread left over from an earlier call is interrupted so that two loops don't drive the
      // same bar.
      if (progressThread != null) {
         progressThread.interrupt();
      }
      Thread t = new Thread() {
         public void run() {
            for(int i = 0; i <= 100;i++) {
               progressBar.setProgress(i, true);
               try {
                  sleep(50);
               } catch (InterruptedException exception) {
                  exception.printStackTrace();
                  return;
               }
            }
         }
      };
      progressThread = t;
      t.start();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A view model passed to newInstance is kept as is; this lookup only fills the field when it
      // is still null.
      if (viewModel == null) {
         viewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
      }
   }

   private void setProgressVisibility(Integer visibility) { progressBar.setVisibility(visibility); }

   private void setTitle(String title) {titleTextView.setText(title);}

   private void updateImageOnUiThread(BleMonitor connectedDeviceInfo) {
      // Both UI-thread helpers post through the host activity. When the fragment is detached,
      // getActivity() returns null and the update is dropped.
      Activity activity = AnimationConnectionFragment.this.getActivity();
      if (activity != null) {
         activity.runOnUiThread(() -> updateImage(connectedDeviceInfo));
      }
   }

   private void updateTitleOnUiThread(String title) {
      Activity activity = AnimationConnectionFragment.this.getActivity();
      if (activity != null) {
         activity.runOnUiThread(() -> setTitle(title));
      }
   }
}
