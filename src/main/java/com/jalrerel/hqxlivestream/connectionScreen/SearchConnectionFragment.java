/*
 * Shows the fixed searching-for-devices layout. It holds no state, doesn't use the view model, and
 * only logs when its view is created.
 */
package com.jalrerel.hqxlivestream.connectionScreen;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalrerel.hqxlivestream.R;

public class SearchConnectionFragment extends Fragment {

   /**
    * The public no-argument constructor lets the system recreate this fragment.
    */
   public SearchConnectionFragment() { super();}

   public final static String TAG = SearchConnectionFragment.class.getSimpleName();

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

      View v = layoutInflater.inflate(R.layout.dialog_device_manager_searching, viewGroup, false);
      Log.i(TAG, "create view");
      return v;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

}
