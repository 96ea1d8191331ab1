/*
 * Sizes its content to a set width:height ratio: setAspectRatio stores the ratio and asks for a
 * new layout pass, and onMeasure then cuts one side to fit, padding excluded, and hands
 * FrameLayout exact sizes.
 */
package com.jalrerel.hqxlivestream.Recorder.GLRecording;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width:height ratio: the measured size is narrowed or shortened to
 * the ratio within the space offered. A ratio of 0 or less measures like a plain FrameLayout.
 */
public class AspectFrameLayout extends FrameLayout {
    /**
     * -1 means no ratio yet, so measuring is left unchanged until a positive ratio is set.
     */
    private double aspectRatio = -1;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        // An equal ratio is skipped, so no needless layout pass is requested.
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            // A content size of zero or less leaves both specs unchanged.
            if (width > 0 && height > 0) {
                // With ratio 16/9 (about 1.78), content 1000x400 is wider (2.5), so width becomes
                // 711; content 400x1000 is taller (0.4), so height becomes 225.
                if ((double) width / height > aspectRatio) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                // Padding is added back, and EXACTLY fixes the fitted size for FrameLayout.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
