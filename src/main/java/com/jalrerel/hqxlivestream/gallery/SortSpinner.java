/*
 * A spinner whose selected index is the gallery sort option: choosing an entry resets the gallery
 * adapter's selection, re-sorts it, forwards the option to the fragment's thumbnail and job
 * adapters when present, and refreshes preview and counter. The listener does nothing until bind
 * supplies the fragment and its recycler view exists.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.media.CaptureJob;

public class SortSpinner extends AppCompatSpinner{
    GalleryOpenJobFragment fragment;
    CaptureJob dataSource;

    public SortSpinner(Context context, AttributeSet attrs){
        super(context, attrs);

        this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(fragment != null && fragment.getRecyclerView() != null){
                    GalleryRecyclerView.GalleryAdapter adapter = fragment.getRecyclerView().getAdapter();
                    // Resetting to 0 first keeps the highlighted index inside the new, possibly
                    // shorter, list.
                    adapter.setPosition(0);
                    adapter.sortItems(position);
                    if(fragment.getThumbnailAdapter() != null){
                        fragment.getThumbnailAdapter().setSortOrder(position);
                    }
                    if(fragment.getJobAdapter() != null){
                        fragment.getJobAdapter().onSortChanged(position);
                    }
                    fragment.updatePreview(adapter.getPosition());
                    fragment.updateCounter(adapter.getPosition(), adapter.getItemCount());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * The fragment is stored before setSelection, so a selection event that follows can reach it
     * and re-sort.
     */
    public void bind(CaptureJob captureJob, GalleryOpenJobFragment fragment, int position){
        this.dataSource = captureJob;
        this.fragment = fragment;
        this.setSelection(position);
    }
}
