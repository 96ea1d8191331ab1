package com.jalrerel.hqxlivestream.connectionScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k0_2;
import androidx.viewpager.widget.ViewPager;

import com.jalrerel.hqxlivestream.R;

import app.databinding.AbstractPagerBinding;

public class ViewPagerConnectionFragment extends Fragment {

   private ConnectionViewModel viewModel;

   /**
    * One page per device in the view model. Each page is a new ProductConnectionFragment given its
    * index.
    */
   private class ConnectionPagerAdapter extends k0_2 {

      ConnectionPagerAdapter(FragmentManager fm) { super(fm); }

      @Override
      public int c() {
         // The count is read on every call, so it stays 0 until a device list is set.
         return getViewModel(ViewPagerConnectionFragment.this).getDeviceCount();
      }

      @Override
      public Fragment n(int position) {
         return ProductConnectionFragment.newInstance(position, getViewModel(ViewPagerConnectionFragment.this));
      }
   }

   @Override
   public View F0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
      AbstractPagerBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.layout_connection_viewpager, viewGroup,false);
      binding.M(23, viewModel);
      binding.setViewModel(viewModel);
      binding.K(this);
      View rootView = binding.w();
      ViewPager currentPager = rootView.findViewById(R.id.viewPager);
      ConnectionPagerAdapter pagerAdapter = new ConnectionPagerAdapter(x());
      currentPager.setAdapter(pagerAdapter);

      // The pager follows currentPage. The view model starts that value at 0.
      viewModel.currentPage.h(this.g0(), index -> currentPager.setCurrentItem(index));

      return rootView;
   }

   private static ConnectionViewModel getViewModel(ViewPagerConnectionFragment fragment) { return fragment.viewModel; }

   @Override
   public void B0(Bundle savedInstanceState) {
      super.B0(savedInstanceState);
   }

}
