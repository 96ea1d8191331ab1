/*
 * Builds the drawing options overlay and links its controls to two activity-scoped view models. On
 * construction it fetches both models, inflates the bound layout, wires the size bar and the undo,
 * redo and clear buttons, and then observes the selected tool, the fullscreen state, the colour
 * and the scale. Button clicks go out as tool values through ControlViewModel, and slider moves go
 * into OsdViewModel's scale and angle values, each logged only when analytics is enabled. Choosing
 * the highlight tool swaps a duration slider into the container. Clearing asks first unless a
 * stored preference says to skip the question.
 */
package com.jalrerel.hqxlivestream.customView

import android.content.Context
import android.graphics.drawable.ScaleDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.jalrerel.hqxlivestream.R
import com.jalrerel.hqxlivestream.OsdFragment
import app.analytics2.AnalyticsLogger
import app.control.ControlListener
import control.ControlViewModel
import app.databinding.OverlayOptionsBinding
import app.media.AppPreferences
import app.ui.FullscreenHideable
import app.ui.ViewAnimationUtils
import com.jalrerel.hqxlivestream.customView.osd.OSD
import ui.DoNotShowDialogBuilder

/**
 * The hosting context must be a FragmentActivity that also implements ControlListener; otherwise
 * construction throws ClassCastException.
 */
class DrawingOptionsView(
    context: Context,
    attributeSet: AttributeSet
) : FrameLayout(context, attributeSet), FullscreenHideable {
    private lateinit var drawingViewModel: OsdFragment.OsdViewModel
    private var backgroundLayout: LinearLayout? = null
    private var overlayMenu: RelativeLayout? = null
    private var drawingButton: ImageView? = null
    private var layoutContainer: LinearLayout? = null
    private var toolbarExtLayout: LinearLayout? = null
    private var colorPalette: ColorPalette? = null
    private var sizeSeekBar: SeekBar? = null
    private var durationSeekBar: SeekBar? = null
    private var undoButton: ImageView? = null
    private var redoButton: ImageView? = null
    private var clearButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var colorPickerDot: ColorPickerDotView? = null
    private lateinit var editListener: ControlListener
    private lateinit var osdViewModel: ControlViewModel
    private var containerLayout: LinearLayout? = null

    /**
     * Both view models are fetched before setupViews runs, because setupViews binds osdViewModel
     * into the layout and its listeners read drawingViewModel; reversing the order would hit
     * uninitialized lateinit properties.
     */
    init {
        val fragmentActivity = context as FragmentActivity
        drawingViewModel = ViewModelProvider(fragmentActivity)
            .get(OsdFragment.OsdViewModel::class.java)
        osdViewModel =
            ViewModelProvider(fragmentActivity).get(ControlViewModel::class.java)
        this.setupViews(context)
        // The activity, not this view, is the lifecycle owner, so these observers stay registered
        // for as long as the activity lives.
        this.osdViewModel.selectedTool.observe(fragmentActivity) { osdTool ->
            this@DrawingOptionsView.clearSelectionState()
            // Only HIGHLIGHT and NONE react; any other tool, such as UNDO or CLEAR_ALL sent by the
            // buttons below, only runs clearSelectionState.
            when (osdTool) {
                OSD.OsdTool.HIGHLIGHT -> this@DrawingOptionsView.showHighlightOption()
                OSD.OsdTool.NONE -> this@DrawingOptionsView.setBackgroundSelected(null)
                else -> {}
            }
        }
        osdViewModel.fullscreenState.observe(
            context as LifecycleOwner
        ) { isFullscreen ->
            setVisibilityForFullscreen(isFullscreen)
        }
        drawingViewModel.colorValue.observe(
            context
        ) { color ->
            colorPickerDot?.setDotColor(color!!)
        }

        drawingViewModel.scaleValue.observe(
            context
        ) { scale ->
            colorPickerDot?.mRadius = scale!!
            colorPickerDot?.invalidate()
        }
    }

    private fun setupViews(context: Context) {
        // The binding is inflated without a parent and then added as this FrameLayout's only
        // child, so the findViewById calls below search inside it.
        val binding: OverlayOptionsBinding = OverlayOptionsBinding.inflate(LayoutInflater.from(context), null, false)
        binding.viewModel = this.osdViewModel
        addView(binding.root)
        // The host activity must implement ControlListener. The rethrow only adds a clearer message.
        try {
            editListener = context as ControlListener
        } catch (e : ClassCastException) {
            throw ClassCastException("$context must implement ControlListener")
        }
        backgroundLayout = findViewById(R.id.background_layout)
        drawingButton = findViewById(R.id.drawing_button)
        closeButton = findViewById(R.id.close_imageView)
        toolbarExtLayout = findViewById(R.id.layout_toolbar_ext)
        layoutContainer = findViewById(R.id.layout_container)
        overlayMenu = findViewById(R.id.overlay_menu_outer)
        // This looks up the same id as layoutContainer, so both fields hold one view;
        // showHighlightOption uses this one.
        containerLayout = findViewById(R.id.layout_container)
        colorPalette = findViewById(R.id.layout_color_palette)
        sizeSeekBar = findViewById(R.id.size_layout)
        sizeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The thumb's ScaleDrawable level is progress plus one, times 1000, and the stroke
                // width is progress plus one, times 15. For example, progress 0 gives level 1000
                // and width 15f, and progress 1 gives level 2000 and width 30f.
                val level = progress + 1
                (getSizeSeekBar(this@DrawingOptionsView)?.thumb as ScaleDrawable).level =
                    level * 1000
                getSizeSeekBar(this@DrawingOptionsView)?.invalidate()
                val newWidth = level * 15.0f
                // Writing scaleValue also triggers the scale observer set up in init.
                getDrawingViewModel(this@DrawingOptionsView).scaleValue.value = newWidth
                if (AppPreferences.isAnalyticsEnabled(context)) {
                    AnalyticsLogger.companion.getInstance().logStrokeSizeChanged(newWidth.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // This is set after the listener is attached, so if progress was not already 1 the
        // listener runs once and publishes the starting width of 30f and the thumb level of 2000.
        sizeSeekBar?.progress = 1
        colorPalette?.setViewModel(drawingViewModel)
        // The safe call makes this a no-op when the background layout has no LayoutTransition.
        backgroundLayout?.layoutTransition?.enableTransitionType(4)
        undoButton = findViewById<ImageView>(R.id.undo_imageView)?.also {
            it.setOnClickListener { v ->
                onUndoClick(this@DrawingOptionsView,context, v)
            }
        }

        redoButton = findViewById<ImageView>(R.id.redo_imageView)?.also {
            it.setOnClickListener { v ->
                onRedoClick(this@DrawingOptionsView,context, v)
            }
        }
        clearButton = findViewById<ImageView>(R.id.clear_imageView)?.also {
            it.setOnClickListener { v ->
                onClearClick(context, this@DrawingOptionsView, v)
            }
        }
    }

    private fun onClearClick(context: Context, v1: DrawingOptionsView, v2: View) {
        // The preference is written by the checkbox in showClearDialog; once it is set, clear runs
        // straight away with no dialog.
        if (AppPreferences.isDrawingDelete(context)) {
            v1.clearAll()
        } else {
            v1.showClearDialog()
        }
    }

    private fun onRedoClick(v1: DrawingOptionsView, context: Context, v2: View) {
        // Undo and redo are sent as one-off tool selections through the shared view model rather
        // than handled here.
        v1.osdViewModel.setTool(OSD.OsdTool.REDO)
        if (AppPreferences.isAnalyticsEnabled(context)) {
            AnalyticsLogger.companion.getInstance().logDrawingRedo()
        }
    }

    private fun onUndoClick(v1: DrawingOptionsView, context: Context, v2: View) {
        v1.osdViewModel.setTool(OSD.OsdTool.UNDO)
        if (AppPreferences.isAnalyticsEnabled(context)) {
            AnalyticsLogger.companion.getInstance().logDrawingUndo()
        }
    }



    private fun clearAll() {
        osdViewModel.setTool(OSD.OsdTool.CLEAR_ALL)
        if (AppPreferences.isAnalyticsEnabled(context)) {
            AnalyticsLogger.companion.getInstance().logClear()
        }
    }

    /**
     * A true flag shows and enables the menu at once, while false fades it out over 400 ms.
     */
    override fun setVisibilityForFullscreen(isFulscreen: Boolean) {
        overlayMenu?.let { menu ->
            if (isFulscreen) {
                ViewAnimationUtils.showAndEnable(menu)
            } else {
                ViewAnimationUtils.fadeOutAndHide(menu, 400L)
            }
        }
    }
    fun showClearDialog() {
        val dialog = DoNotShowDialogBuilder(context)
        dialog.setTitle(R.string.clear_title)
        dialog.setMessage(R.string.clear_message)
        // The checkbox stores its state as soon as it changes, so the choice sticks even if the
        // user then presses cancel.
        dialog.showCheckBox { _, checked ->
            AppPreferences.setDrawingDelete(context, checked)
        }
        dialog.setPositiveButton(R.string.ok) { _, _ -> this.clearAll() }
        dialog.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        dialog.show()
    }
    /**
     * Each of the four dots marks itself selected and publishes its own paintWidth as the scale.
     * Other dots are not unselected here. A missing id, or one that is not a ColorPickerDotView,
     * makes the cast throw.
     */
    fun setUpSizeLayout(view: LinearLayout?) {
        view?.let {
            (it.findViewById<View>(R.id.dot1) as ColorPickerDotView).setOnClickListener { v: View? ->
                (v as ColorPickerDotView).mIsSelectedWidth = true
                this.drawingViewModel.scaleValue.value = v.paintWidth
            }
            (it.findViewById<View>(R.id.dot2) as ColorPickerDotView).setOnClickListener { v: View? ->
                (v as ColorPickerDotView).mIsSelectedWidth = true
                this.drawingViewModel.scaleValue.value = v.paintWidth
            }
            (it.findViewById<View>(R.id.dot3) as ColorPickerDotView).setOnClickListener { v: View? ->
                (v as ColorPickerDotView).mIsSelectedWidth = true
                this.drawingViewModel.scaleValue.value = v.paintWidth
            }
            (it.findViewById<View>(R.id.dot4) as ColorPickerDotView).setOnClickListener {  v: View? ->
                (v as ColorPickerDotView).mIsSelectedWidth = true
                this.drawingViewModel.scaleValue.value = v.paintWidth
            }
        }
    }
    fun showHighlightOption() {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_highlightoption, null)
        // The option shows under the size bar, in place of the one an earlier selection added.
        durationSeekBar?.let { containerLayout?.removeView(it.parent as View) }
        containerLayout?.addView(inflate)
        durationSeekBar = inflate.findViewById<SeekBar>(R.id.duration_seekBar)?.also { seekBar ->
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // The slider's integer progress is stored as a Double in angleValue, so a position
                // of 7 becomes 7.0.
                override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                    getDrawingViewModel(this@DrawingOptionsView).angleValue.value =
                        progress.toDouble()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        // The saved angle is restored after the listener is attached, so the listener writes back
        // the truncated value. For example, 12.7 sets progress 12 and stores 12.0; a null angle
        // counts as 0.0.
        val doubleValue = drawingViewModel.angleValue.value ?: 0.0
        durationSeekBar?.progress = doubleValue.toInt()
    }

    private fun clearSelectionState() {
    }
    private fun setBackgroundSelected(view: View?) {
        view?.background =
            context.getDrawable(R.drawable.casette_outer_shape_selected)
    }
    private fun getSizeSeekBar(view: DrawingOptionsView): SeekBar? {
        return view.sizeSeekBar
    }

    private fun getDrawingViewModel(view: DrawingOptionsView): OsdFragment.OsdViewModel {
        return view.drawingViewModel
    }
    /**
     * The view's numeric id serves as the hideable key, so a view with no id gives "-1".
     */
    override fun getHideableId() = id.toString()
}
