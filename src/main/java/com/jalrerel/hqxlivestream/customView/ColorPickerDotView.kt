/*
 * Draws one filled circle in a color set from XML and, when it is selected, a stroke ring over it.
 * Tapping a dot writes its color into the shared OsdViewModel's colorValue. Every dot observing
 * that model then compares the new value with its own color and redraws. A dot whose color matches
 * shows the ring and the others clear it. Clicks and selection only take effect after
 * setViewModel.
 */
package com.jalrerel.hqxlivestream.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.analytics2.AnalyticsLogger
import app.media.AppPreferences
import com.jalrerel.hqxlivestream.OsdFragment.OsdViewModel
import com.jalrerel.hqxlivestream.R

class ColorPickerDotView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var mColor = Paint()
    val mHighlightPaint = Paint()
    /**
     * The value -1 means no radius was given, and onDraw then sizes the circle from the view
     * width.
     */
    var mRadius = -1f
    var mIsSelected = false
    var mIsSelectedWidth = false

    var mViewModel: OsdViewModel? = null

    init {
        mColor.style = Paint.Style.FILL
        mColor.flags = Paint.ANTI_ALIAS_FLAG

        mHighlightPaint.style = Paint.Style.STROKE
        // onDraw takes this stroke width off the circle so the ring stays inside the view.
        mHighlightPaint.strokeWidth = 10f
        mHighlightPaint.color = Color.WHITE

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerDotView, 0, 0)
        try {
            // Index 0 holds the dot color, index 1 the radius
            mColor.color = typedArray.getColor(0, 0)
            mRadius = typedArray.getFloat(1, -1f)
            // A white ring would not show on a white dot, so cyan is used instead.
            if (mColor.color == Color.WHITE) {
                mHighlightPaint.color = Color.CYAN
            }
        } finally {
            // The finally block returns the TypedArray even if reading an attribute throws.
            typedArray.recycle()
        }

        setOnClickListener {
            selectColor()
        }
    }

    /**
     * Before setViewModel the model write is skipped, but analytics still logs. toLong
     * sign-extends the ARGB int, so white (Int -1) is logged as -1, not 4294967295.
     */
    fun selectColor() {
        mViewModel?.colorValue?.setValue(mColor.color)
        if (AppPreferences.isAnalyticsEnabled(context)) {
            AnalyticsLogger.companion.getInstance().logColorChanged(mColor.color.toLong())
        }
    }

    override fun onDraw(canvas: Canvas) {
        // For a width of 100, the radius is (100-10)/2 = 45, and the 10 px ring spans 40 to 50, so
        // it just touches the view edge.
        if (mRadius == -1f) {
            canvas?.drawCircle(width / 2f, height / 2f, (width - mHighlightPaint.strokeWidth) / 2f, mColor)
            if (mIsSelected || mIsSelectedWidth) {
                canvas?.drawCircle(width / 2f, height / 2f, (width - mHighlightPaint.strokeWidth) / 2f, mHighlightPaint)
            }
        } else {
            // For an mRadius of 30, the circle is drawn with radius 20.
            canvas?.drawCircle(width / 2f, height / 2f, mRadius - mHighlightPaint.strokeWidth, mColor)
            if (mIsSelected || mIsSelectedWidth) {
                canvas?.drawCircle(width / 2f, height / 2f, mRadius - mHighlightPaint.strokeWidth, mHighlightPaint)
            }
        }
        super.onDraw(canvas)
    }

    fun setDotColor(color: Int) {
        mColor.color = color
        invalidate()
    }

    val paintWidth: Float
        get() = mRadius

    fun setViewModel(viewModel: OsdViewModel) {
        mViewModel = viewModel
        // The context must be a FragmentActivity or the cast throws ClassCastException. These
        // observers follow that activity's lifecycle.
        mViewModel?.colorValue?.observe(context as FragmentActivity, Observer { color ->
            mIsSelected = color != null && color == mColor.color
            invalidate()
        })
        // A scale change only forces a redraw, because onDraw does not read the scale.
        mViewModel?.scaleValue?.observe(context as FragmentActivity) {
            Log.i("ColorPickerDotView", "$this is invalidating")
            invalidate()
        }
    }

    companion object
}
