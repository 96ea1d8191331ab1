package com.jalrerel.hqxlivestream.connectionScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalrerel.hqxlivestream.R;

import connection.ConnectionViewModel;

/**
 * Splash screen that only inflates a fixed layout. Create it through newInstance so the view model
 * field is set.
 */
public class SplashConnectionFragment extends Fragment {

   private ConnectionViewModel viewModel;
   public final static String TAG = SplashConnectionFragment.class.getSimpleName();

   public static SplashConnectionFragment newInstance(ConnectionViewModel viewModel){
      SplashConnectionFragment f = new SplashConnectionFragment();
      f.viewModel = viewModel;
      return f;
   }


   @Override
   public View F0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
      return layoutInflater.inflate(R.layout.layout_connection_splash, viewGroup, false);
   }

   @Override
   public void W0() {
      super.W0();
   }

   @Override
   public void B0(Bundle savedInstanceState) {
      super.B0(savedInstanceState);
   }

}
