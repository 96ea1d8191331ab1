/*
 * Shows one found device as a page of the connection pager, with its image and its name. The page
 * index arrives as the "num" argument. In onCreate it picks the device name from the view model's
 * device list, and onCreateView fills the layout from that name. The view model comes from
 * newInstance or, when unset, from the activity.
 */
package com.jalrerel.hqxlivestream.connectionScreen;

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

import app.databinding.ConnectionButtonBaseBinding;

public class ProductConnectionFragment extends Fragment {

   private ConnectionViewModel viewModel;
   private int position = 1;
   private String deviceName = "";

   static ProductConnectionFragment newInstance(int num, ConnectionViewModel viewModel) {
      ProductConnectionFragment f = new ProductConnectionFragment();
      Bundle args = new Bundle();
      args.putInt("num", num);
      f.setArguments(args);
      f.viewModel = viewModel;
      return f;
   }

   /**
    * Compares the whole name, ignoring case, with five model names, so the order of the checks
    * doesn't matter. Any other name, including the empty default, keeps the layout's own image.
    */
   private void setDeviceImage(ImageView imageView, String model){
      if (model.equalsIgnoreCase("CS65x")) {
         imageView.setImageResource(R.drawable.cs65x);
      } else if (model.equalsIgnoreCase("CS12x")) {
         imageView.setImageResource(R.drawable.cs12x);
      } else if (model.equalsIgnoreCase("CS6xPak")) {
         imageView.setImageResource(R.drawable.cs6xpak);
      } else if (model.equalsIgnoreCase("CS6x")) {
         imageView.setImageResource(R.drawable.cs6x);
      } else if (model.equalsIgnoreCase("CS6xVersa")) {
         imageView.setImageResource(R.drawable.cs6x_versa);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (viewModel == null) {
         viewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
      }
      // Without arguments the index defaults to 1.
      position = getArguments() != null ? getArguments().getInt("num") : 1;
      if (viewModel.getDevices() != null) {
         if (viewModel.getDevices().getValue() != null) {
            // An index outside the list, an empty list or a list that was never set leaves
            // deviceName empty. For example, num 3 with two devices gives a page with no name and
            // the layout's default image.
            if (position >= 0 && position < viewModel.getDevices().getValue().size()) {
               deviceName = (getArguments() != null ?
                       viewModel.getDevices().getValue().get(position).getName() : "");
            }
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      ConnectionButtonBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.layout_connection_product_screen, container, false);

      View v = binding.getRoot();
      binding.setViewModel(viewModel);
      binding.setLifecycleOwner(this);
      // The page index, not a percentage, is bound as the progress value.
      binding.setProgress(position);
      binding.setVariable(23, viewModel);
      binding.setVariable(18, position);

      ImageView imageView = v.findViewById(R.id.connection_imageView);
      ProgressBar progressBar = v.findViewById(R.id.connection_progressBar);
      TextView textView = v.findViewById(R.id.subtext_textView);

      setDeviceImage(imageView, deviceName);

      // The bar is hidden here whatever the shared progress visibility says.
      progressBar.setVisibility(View.INVISIBLE);
      textView.setText(deviceName);

      return v;
   }

   @Override
   public void onResume() {
      super.onResume();
   }

}
