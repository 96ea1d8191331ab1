/*
 * Hosts a ViewPager with one ProductConnectionFragment per found device. The adapter reads the
 * device count from the activity-scoped view model and builds each page with its index. An
 * observer on currentPage moves the pager whenever the view model changes the page. The view model
 * must be fetched in onCreateView before the adapter is set, because the adapter reads it through
 * getViewModel.
 */
package com.jalrerel.hqxlivestream.connectionScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.jalrerel.hqxlivestream.R;

import app.databinding.AbstractPagerBinding;

public class ViewPagerConnectionFragment extends Fragment {

   private ConnectionViewModel viewModel;

   /**
    * FragmentStatePagerAdapter destroys pages that leave the screen and keeps only their saved
    * state, so pages are rebuilt through getItem.
    */
   private class ConnectionPagerAdapter extends FragmentStatePagerAdapter {

      ConnectionPagerAdapter(FragmentManager fm) { super(fm); }

      @Override
      public int getCount() {
         // The pager asks for this count, which is 0 until a device list has been set.
         return getViewModel(ViewPagerConnectionFragment.this).getDeviceCount();
      }

      @Override
      public Fragment getItem(int position) {
         return ProductConnectionFragment.newInstance(position, getViewModel(ViewPagerConnectionFragment.this));
      }
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
      viewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
      AbstractPagerBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.layout_connection_viewpager, viewGroup,false);
      binding.setVariable(23, viewModel);
      binding.setViewModel(viewModel);
      binding.setLifecycleOwner(this);
      View rootView = binding.getRoot();
      ViewPager currentPager = rootView.findViewById(R.id.viewPager);
      // The child fragment manager ties the pages to this fragment's lifecycle rather than to the
      // activity's.
      ConnectionPagerAdapter pagerAdapter = new ConnectionPagerAdapter(getChildFragmentManager());
      currentPager.setAdapter(pagerAdapter);

      // currentPage starts at 0 from the view model constructor, so the first value delivered
      // selects the first page.
      viewModel.currentPage.observe(this.getViewLifecycleOwner(), index -> currentPager.setCurrentItem(index));

      return rootView;
   }

   /**
    * The static accessor lets the inner adapter read the outer field. It returns null if called
    * before onCreateView has run.
    */
   private static ConnectionViewModel getViewModel(ViewPagerConnectionFragment fragment) { return fragment.viewModel; }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

}
