/*
 * Shows a debug panel with a log TextView and six checkboxes, backed by the LogViewModel scoped to
 * the hosting FragmentActivity. Each checkbox writes its checked state into its own Boolean
 * LiveData, so other code that gets the same model from that activity sees the flags. Observers
 * set up in init copy logText into the TextView and turn propertiesEnabled into this view's
 * visibility.
 */
package com.jalrerel.hqxlivestream.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.databinding.DebugLayoutBinding
import com.jalrerel.hqxlivestream.R
import ui.LogViewModel

/**
 * Custom view combining several UI view.
 */
class DebugView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private lateinit var mLoggerTextView: TextView
    private lateinit var mVideoCheckBox: CheckBox
    private lateinit var mStreamCheckBox: CheckBox
    private lateinit var mReelCheckBox: CheckBox
    private lateinit var mCameraCheckBox: CheckBox
    private lateinit var mOverlayCheckBox: CheckBox
    private lateinit var mBatteryCheckBox: CheckBox
    /**
     * Initializers and init blocks run in declaration order, so the model is ready before init
     * calls bindViews. If the context is not a FragmentActivity, the cast throws.
     */
    private val mViewModel = ViewModelProvider(context as FragmentActivity).get(LogViewModel::class.java)

    init {
        bindViews(context)
        // A true value shows the panel. A false value hides it with GONE, so it takes no layout
        // space.
        mViewModel.propertiesEnabled.observe(context as FragmentActivity, FunctionObserver {
            setVisibility(it)
        })

        // The observers run on the main thread, so the text is set there.
        mViewModel.logText.observe(context as LifecycleOwner, FunctionObserver {
            this.mLoggerTextView.text = it
        })
    }

    /**
     * Binds the views to the inflator and adds the listeners.
     */
    private fun bindViews(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = DebugLayoutBinding.inflate(inflater)
        val view = binding.root

        // This applies any value already set without waiting for the observer. If the model holds
        // no value yet, visibility is left as it is.
        mViewModel.propertiesEnabled.value?.let { setVisibility(it) }

        mLoggerTextView  = view.findViewById(R.id.logger_textView)!!

        mVideoCheckBox  = view.findViewById(R.id.videoProperties_checkBox)!!
        // The listener fires only on later changes, so the checkbox's initial state from the
        // layout is never written to the model. setValue is safe here because checkbox callbacks
        // run on the main thread.
        mVideoCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.videoEnabled.setValue(isChecked)
        }
        mStreamCheckBox  = view.findViewById(R.id.stream_checkBox)!!
        mStreamCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.streamEnabled.setValue(isChecked)
        }
        mReelCheckBox  = view.findViewById(R.id.reelProperties_checkBox)!!
        mReelCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.reelEnabled.setValue(isChecked)
        }
        mCameraCheckBox  = view.findViewById(R.id.cameraInclinometer_checkBox)!!
        mCameraCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.inclinometerEnabled.setValue(isChecked)
        }
        mOverlayCheckBox  = view.findViewById(R.id.overlay_checkBox)!!
        mOverlayCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.overlayEnabled.setValue(isChecked)
        }
        mBatteryCheckBox  = view.findViewById(R.id.battery_checkBox)!!
        mBatteryCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.batteryEnabled.setValue(isChecked)
        }

        addView(view)
    }

    /**
     * Sets the visibility of the view
     */
    private fun setVisibility(isVisible: Boolean) {
        // This overloads View.setVisibility(Int) by parameter type rather than overriding it.
        // Assigning visibility here calls the View's own Int setter.
        this.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
