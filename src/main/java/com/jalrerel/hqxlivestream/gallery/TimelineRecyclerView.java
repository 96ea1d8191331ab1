/*
 * A RecyclerView with horizontal flings scaled by 1.3 as in JobListRecyclerView; configureLayout
 * fixes its size, caches 20 off-screen item views and sets a dark gray background.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class TimelineRecyclerView extends RecyclerView {
    public void configureLayout(){
        this.setHasFixedSize(true);
        this.setItemViewCacheSize(20);
        this.setDrawingCacheEnabled(true);

        this.setBackgroundColor(Color.parseColor("#404040"));
    }

    public TimelineRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Requires an adapter to be set, since getAdapter is dereferenced directly.
     */
    public void refreshAdapter(){
        this.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX*=1.3;
        return super.fling(velocityX, velocityY);
    }
}
