/*
 * A RecyclerView whose horizontal flings go 30% faster: velocityX is scaled by 1.3 and truncated
 * to int, so 1000 becomes 1300 and 7 becomes 9; vertical velocity is unchanged.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class JobListRecyclerView extends RecyclerView {

    public JobListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX*=1.3;
        return super.fling(velocityX, velocityY);
    }
}
