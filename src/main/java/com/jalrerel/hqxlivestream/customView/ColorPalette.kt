/*
 * Inflates a layout holding eight ColorPickerDotView children and adds it as the only child of
 * this FrameLayout. It then hands one OsdViewModel to every dot, so all of them read and write the
 * same selected color. bindViews runs during construction, so setViewModel can be called at any
 * time after the view exists. Until setViewModel is called, taps on a dot do not reach any model.
 */
package com.jalrerel.hqxlivestream.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.databinding.ColorPickerBinding
import com.jalrerel.hqxlivestream.OsdFragment.OsdViewModel
import com.jalrerel.hqxlivestream.R

/**
 * Palette of color dots that all share the same view model.
 */
class ColorPalette(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    lateinit var mRed: ColorPickerDotView
    lateinit var mOrange: ColorPickerDotView
    lateinit var mYellow: ColorPickerDotView
    lateinit var mGreen: ColorPickerDotView
    lateinit var mBlue: ColorPickerDotView
    lateinit var mPurple: ColorPickerDotView
    lateinit var mWhite: ColorPickerDotView
    lateinit var mBlack: ColorPickerDotView
    /**
     * Only setViewModel assigns this, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: OsdViewModel

    init { bindViews(context)}

    /**
     * Binds the views to the inflator.
     */
    private fun bindViews(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The binding is inflated without a parent, so the root joins this layout only through the
        // addView call at the end.
        val binding = ColorPickerBinding.inflate(inflater)
        val view = binding.root

        // Each lookup is asserted non-null, so a layout missing any of these ids fails at
        // construction with a NullPointerException.
        mRed=view.findViewById(R.id.red)!!
        mOrange=view.findViewById(R.id.orange)!!
        mYellow=view.findViewById(R.id.yellow)!!
        mGreen=view.findViewById(R.id.green)!!
        mBlue=view.findViewById(R.id.blue)!!
        mPurple=view.findViewById(R.id.purple)!!
        mWhite=view.findViewById(R.id.white)!!
        mBlack=view.findViewById(R.id.black)!!

        addView(view)
    }

    /**
     * Each dot registers new observers on every call, so calling this twice registers each dot's
     * observers twice.
     */
    fun setViewModel(viewModel: OsdViewModel) {
        mViewModel = viewModel
        mRed.setViewModel(mViewModel)
        mOrange.setViewModel(mViewModel)
        mYellow.setViewModel(mViewModel)
        mGreen.setViewModel(mViewModel)
        mBlue.setViewModel(mViewModel)
        mPurple.setViewModel(mViewModel)
        mWhite.setViewModel(mViewModel)
        mBlack.setViewModel(mViewModel)
    }
}
