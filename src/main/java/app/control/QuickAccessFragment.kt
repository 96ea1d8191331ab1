/*
 * A slide-out tray of quick-access control buttons that sits on the left, right or bottom edge of
 * the screen. The edge is fixed when the fragment is created, and it picks the layout, the button
 * set, the size rule and the animation axis. Opening and closing never animate directly: the
 * toggle button and the swipe handling flip this edge's Boolean in ControlViewModel, and observers
 * registered in observeViewModel run the matching animate*Panel method. Authentication and
 * monitor-info LiveData rebuild the buttons through layoutForOrientation and addRightButtons.
 * Create instances with Factory.create, because onCreate already needs viewModel and orientation
 * to be set.
 */
package app.control

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.analytics2.AnalyticsLogger
import connection.ConnectionViewModel
import control.ControlViewModel
import app.controls.ReelControlsViewModel
import app.media.AppPreferences
import app.ui.FullscreenHideable
import app.ui.ViewAnimationUtils
import app.views.ViewBackgroundHelper
import bluetooth.model.MonitorState
import com.jalrerel.hqxlivestream.JobListDialogFragment
import com.jalrerel.hqxlivestream.OsdFragment
import com.jalrerel.hqxlivestream.R
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand
import com.jalrerel.hqxlivestream.ReelCommand.CountModeCommand
import com.jalrerel.hqxlivestream.ReelCommand.RotateCommand
import com.jalrerel.hqxlivestream.ReelCommand.SondeCommand
import com.jalrerel.hqxlivestream.UiHiderTimer.Companion as UiHiderTimer
import com.jalrerel.hqxlivestream.connectionScreen.DeviceManagerFragment
import com.jalrerel.hqxlivestream.customView.PermissionImageView
import com.android.volley.Request

/**
 * Also implements FullscreenHideable, so the hide timer and fullscreen mode can fade this tray
 * through setVisibilityForFullscreen, using getHideableId as its key.
 */
class QuickAccessFragment : BaseControlFragment(), FullscreenHideable {

    /**
     * Chooses which screen edge the tray belongs to. Almost every method branches on it: the
     * inflated layout, the container size, which panel LiveData is read and written, and whether
     * the slide runs on X or Y.
     */
    enum class Orientation {
        ORIENTATION_LEFT,
        ORIENTATION_RIGHT,
        ORIENTATION_BOTTOM
    }

    /**
     * Filled by Factory.create, or after recreation from the activity-scoped ControlViewModel in
     * onCreate. Any access before either path has run throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ControlViewModel
    private var controlLayout: LinearLayout? = null
    private var outerLayout: RelativeLayout? = null
    private var sideContainer: View? = null
    private var sideBackground: ImageView? = null
    private var container: RelativeLayout? = null
    private var quickAccessButton: ImageView? = null
    private var deviceManagerButton: ImageView? = null
    private var trayBackground: ImageView? = null
    private var connectionViewModel: ConnectionViewModel? = null
    /**
     * Written by Factory.create and saved under "OrientationKey" in onSaveInstanceState, so a
     * recreated fragment keeps its edge.
     */
    private lateinit var orientation: Orientation
    /**
     * True while AssociatedDeviceFragment is shown in side_container. showSidePanel and
     * hideAssociatedDevice check it, so a repeated call does not resize or commit a transaction
     * twice.
     */
    private var sideExpanded = false
    /**
     * Holds the busyState observer from the most recent addRightButtons call. That method runs
     * again whenever monitor info arrives, and without removing the old observer each rebuild
     * would add one more observer bound to the activity.
     */
    private var busyObserver: Observer<Boolean>? = null

    /**
     * Sizes the container for the current edge and then fills controlLayout with that edge's
     * buttons. It needs the views found in onCreateView, and controlLayout must be a child of a
     * RelativeLayout, or the cast fails.
     */
    private fun layoutForOrientation() {
        val params = controlLayout?.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        when (orientation) {
            Orientation.ORIENTATION_LEFT -> {
                // The left tray starts at qa_size wide. If a DeviceManagerFragment is already
                // attached it widens by qa_device_manager_size; for example 80 + 300 gives 380 px.
                val deviceManagerSize = resources.getDimensionPixelOffset(R.dimen.qa_size)
                setContainerWidth(deviceManagerSize)
                // The tag it searches for is the class's simple name. The throwaway instance
                // exists only to read that name and is never attached.
                val existingFragment =
                    childFragmentManager.findFragmentByTag(DeviceManagerFragment()::class.java.simpleName)
                if (existingFragment != null) {
                    setContainerWidth(
                        deviceManagerSize +
                                resources.getDimensionPixelOffset(R.dimen.qa_device_manager_size)
                    )
                }

                addLeftButtons()
            }

            Orientation.ORIENTATION_RIGHT -> {
                // Right-tray width is the tray, one control button and a margin on each side. For
                // example 80 + 60 + 2 × 8 gives 156 px.
                setContainerWidth(
                    resources.getDimensionPixelOffset(R.dimen.qa_size) +
                            resources.getDimensionPixelOffset(R.dimen.control_button_size) +
                            resources.getDimensionPixelOffset(R.dimen.qa_right_margin) * 2
                )
                addRightButtons()
            }

            Orientation.ORIENTATION_BOTTOM -> {
                // The bottom tray runs along the screen, so only its height is fixed, to qa_size.
                container?.layoutParams?.height = resources.getDimensionPixelOffset(R.dimen.qa_size)
                addHdrButton()
            }
        }
    }

    /**
     * Gesture state for the toggle button's touch listener. The touch* fields hold the last seen
     * pointer position, and the totalDelta* fields hold signed movement summed across MOVE events.
     * UP and OUTSIDE reset both totals to zero.
     */
    private var touchX = 0f
    private var prevTouchX = 0f
    private var totalDeltaX = 0f
    private var touchY = 0f
    private var prevTouchY = 0f
    private var totalDeltaY = 0f

    /**
     * Uses the no-argument constructor and then sets the fields directly. When the system
     * recreates the fragment, only orientation and viewModel come back, through onCreate;
     * connectionViewModel is then left null.
     */
    companion object Factory {
        fun create(
            vm: ControlViewModel,
            connectionViewModel: ConnectionViewModel,
            orientation: Orientation
        ): QuickAccessFragment {
            val fragment = QuickAccessFragment()
            fragment.viewModel = vm
            fragment.connectionViewModel = connectionViewModel
            fragment.orientation = orientation
            return fragment
        }
    }

    /**
     * Rebuilds the left tray from scratch with four buttons, in this order: settings, show
     * controls, new job, device manager. The settings and show-controls handlers cast the host
     * context to ControlCallbacks, so the activity must implement it or a click throws
     * ClassCastException.
     */
    private fun addLeftButtons() {
        controlLayout?.removeAllViews()

        val settings = PermissionImageView(context).apply {
            addStoragePermissions()
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.ic_settings_button))
            setOnClickListener {
                (this@QuickAccessFragment.context as ControlCallbacks).onReset()
            }
        }
        val newJob = PermissionImageView(context).apply {
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.newjob_icon))
            addStoragePermissions()
            setOnClickListener {
                activity?.let {
                    JobListDialogFragment.newInstance(false).show(
                        it.supportFragmentManager,
                        "JobListDialogF"
                    )
                }
            }
        }
        val showControls = PermissionImageView(context).apply {
            addStoragePermissions()
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.open_gallery_icon))
            setOnClickListener {
                (this@QuickAccessFragment.context as ControlCallbacks).onShowControls()
            }
        }

        // The icon matches the authentication state at build time. Later changes reach it through
        // updateDeviceManagerIcon, which the authenticated observer calls.
        deviceManagerButton = ImageView(context).apply {
            if (AuthCommand.isAuthenticated()) {
                setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.device_manager))
            } else {
                setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.device_manager_nc))
            }
            setOnClickListener {
                togglePanel()
            }
        }

        // All four views share one LayoutParams instance. A zero height with weight 1 lets a
        // vertical LinearLayout split its length equally among them. The left margin is
        // qa_left_margin, and the other three sides use qa_margin.
        context?.resources?.let { res ->
            val params = LinearLayout.LayoutParams(
                res.getDimensionPixelOffset(R.dimen.qa_button_size),
                0
            ).apply {
                weight = 1f
                setMargins(
                    res.getDimensionPixelOffset(R.dimen.qa_left_margin),
                    res.getDimensionPixelOffset(R.dimen.qa_margin),
                    res.getDimensionPixelOffset(R.dimen.qa_margin),
                    res.getDimensionPixelOffset(R.dimen.qa_margin)
                )
            }
            settings.layoutParams = params
            newJob.layoutParams = params
            showControls.layoutParams = params
            deviceManagerButton?.layoutParams = params
        }

        controlLayout?.addView(settings)
        controlLayout?.addView(showControls)
        controlLayout?.addView(newJob)
        controlLayout?.addView(deviceManagerButton)
    }

    /**
     * Rebuilds the right tray. It is called from layoutForOrientation and again whenever monitor
     * info becomes non-empty. If authorized and the reel is ready, it adds overlay, zero, sonde
     * and flip. If authorized but not ready, it adds overlay, remote and flip. If not authorized,
     * it adds nothing and hides the container.
     */
    private fun addRightButtons() {
        controlLayout?.removeAllViews()

        // The ViewModel is scoped to the activity, so its busyState and isReady are shared beyond
        // this fragment. The cast throws if the fragment is not attached.
        val reelControlsViewModel =
            ViewModelProvider(activity as FragmentActivity).get(ReelControlsViewModel::class.java)

        val overlayText = ImageView(context).apply {
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.pencil_button_white))
            // Fetches the activity-scoped OSD and control ViewModels on each tap and asks the
            // control ViewModel to attach the text overlay. The analytics event is logged only
            // when the user has enabled analytics.
            setOnClickListener {
                activity?.let { activity ->
                    val osd = ViewModelProvider(activity).get(OsdFragment.OsdViewModel::class.java)
                    val osdViewModel = ViewModelProvider(activity).get(ControlViewModel::class.java)
                    osdViewModel.attachOverlay(activity, osd)
                }
                if (AppPreferences.isAnalyticsEnabled(this@QuickAccessFragment.context)) {
                    AnalyticsLogger.companion.getInstance().logAddText()
                }
        }   }

        val accessRemote = ImageView(context).apply {
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.ic_remote_button))
            setOnClickListener {
                (this@QuickAccessFragment.context as ControlCallbacks).onHideControls()
                if (AppPreferences.isAnalyticsEnabled(this@QuickAccessFragment.context)) {
                    AnalyticsLogger.companion.getInstance().logAccessRemote()
                }
            }
        }
        val zeroMode = ImageView(context).apply {
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.ic_zero))

            // Toggles the counter mode while keeping the count. Mode 0 becomes 1 and any other
            // value becomes 0; for example, counterMode 2 sends 0. The bundle is wrapped and sent
            // as a PUT of "CountModeCommand".
            setOnClickListener {
                // The !! throws if the fragment has lost its context before the tap is handled.
                val activity = this@QuickAccessFragment.context as FragmentActivity?
                val osd = activity!!.let { ViewModelProviders.of(it).get(OsdFragment.OsdViewModel::class.java) }
                val b = Bundle()

                val newCountMode = if (osd.counterMode == 0) 1 else 0
                CountModeCommand.putModeKeepCount(b, newCountMode)

                val cmd = AuthCommand(this@QuickAccessFragment.context)
                cmd.sendCommand("CountModeCommand", Request.Method.PUT, BaseCommand.wrapBundle(b))
                if (AppPreferences.isAnalyticsEnabled(this@QuickAccessFragment.context)) {
                    AnalyticsLogger.companion.getInstance().logZeroMode()
                }
            }

            // A long press sends the current mode unchanged with a reset count. Returning true
            // consumes the press, so the short-click toggle does not also fire.
            setOnLongClickListener {
                val activity = this@QuickAccessFragment.context as FragmentActivity?
                val osd = activity!!.let { ViewModelProviders.of(it).get(OsdFragment.OsdViewModel::class.java) }
                val b = Bundle()
                CountModeCommand.putModeResetCount(b, osd.counterMode)

                val cmd = AuthCommand(this@QuickAccessFragment.context)
                cmd.sendCommand("CountModeCommand", Request.Method.PUT, BaseCommand.wrapBundle(b))
                true
            }
        }
        val sonde = ImageView(context).apply {
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.ic_sonde))

            setOnClickListener {
                val cmd = AuthCommand(this@QuickAccessFragment.context)
                // The sonde toggle carries no body. Its green or normal icon comes from the
                // busyState observer below, not from this handler.
                cmd.sendCommand("SondeCommand", Request.Method.PUT, null)
                if (AppPreferences.isAnalyticsEnabled(this@QuickAccessFragment.context)) {
                    AnalyticsLogger.companion.getInstance().logSondeToggle()
                }
            }
        }
        val flipScreen = ImageView(context).apply {
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.ic_flip_white))
            setOnClickListener {
                val cmd = AuthCommand(this@QuickAccessFragment.context)
                // The flip request is a GET whose payload is the rotate bundle built with true.
                val cmdPayload = RotateCommand.createRotateBundle(true)
                cmd.sendCommand("RotateCommand", Request.Method.GET, cmdPayload)
                if (AppPreferences.isAnalyticsEnabled(this@QuickAccessFragment.context)) {
                    AnalyticsLogger.companion.getInstance().logScreenFlip()
                }
            }
        }

        // Read once here, this value decides both the button weights and which buttons are added.
        // A later change reaches this method through the authenticated observer.
        val authorized = AuthCommand.isAuthenticated()
        context?.resources?.let { res ->
            val width = res.getDimensionPixelOffset(R.dimen.qa_button_size)
            val height = res.getDimensionPixelOffset(R.dimen.qa_button_size)
            // Square buttons of qa_button_size. Weight 1 is added only when authorized, so visible
            // buttons share the spare length. The horizontal margins are mirrored from the left
            // tray: qa_right_margin on the left side and qa_left_margin on the right.
            val params = LinearLayout.LayoutParams(width, height).apply {
                if (authorized) {
                    weight = 1f
                }
                setMargins(
                    res.getDimensionPixelOffset(R.dimen.qa_right_margin),
                    res.getDimensionPixelOffset(R.dimen.qa_margin),
                    res.getDimensionPixelOffset(R.dimen.qa_left_margin),
                    res.getDimensionPixelOffset(R.dimen.qa_margin)
                )
            }
            overlayText.layoutParams = params
            accessRemote.layoutParams = params
            flipScreen.layoutParams = params
            sonde.layoutParams = params
            zeroMode.layoutParams = params
        }

        // Drops the previous observer before registering a new one, so only the newest sonde view
        // receives busy-state changes.
        busyObserver?.let { reelControlsViewModel.busyState.removeObserver(it) }
        val observer = Observer<Boolean> {
            if (it) {
                sonde.setImageDrawable(context?.getDrawable(R.drawable.sondegreen))
            } else {
                sonde.setImageDrawable(context?.getDrawable(R.drawable.ic_sonde))
            }
        }
        busyObserver = observer
        // The observer is bound to the activity's lifecycle, not the fragment view's. It lives
        // until the activity is destroyed or the next rebuild removes it.
        reelControlsViewModel.busyState.observe(activity as LifecycleOwner, observer)

        if (authorized) {
            controlLayout?.addView(overlayText)
            if (reelControlsViewModel.isReady()) {
                controlLayout?.addView(zeroMode)
                controlLayout?.addView(sonde)
            } else {
                controlLayout?.addView(accessRemote)
            }
            controlLayout?.addView(flipScreen)
            // The second call overrides the first: the container stays visible only while the
            // active fragment's tag is "QuickAccessFragment".
            updateContainerVisibility()
            updateVisibilityForState()
        } else {
            // With no buttons added, this makes the container INVISIBLE.
            updateContainerVisibility()
        }
    }

    /**
     * The bottom tray holds a single square HDR button with equal qa_margin on every side. It is
     * then shown or hidden according to authentication.
     */
    private fun addHdrButton() {
        controlLayout?.removeAllViews()

        val hdrButton = ImageView(context).apply {
            setImageDrawable(this@QuickAccessFragment.context?.getDrawable(R.drawable.ic_hdr))
            this@QuickAccessFragment.context?.resources?.let { res ->
                val params = LinearLayout.LayoutParams(
                    res.getDimensionPixelOffset(R.dimen.qa_button_size),
                    res.getDimensionPixelOffset(R.dimen.qa_button_size)
                ).apply {
                    setMargins(
                        res.getDimensionPixelOffset(R.dimen.qa_margin),
                        res.getDimensionPixelOffset(R.dimen.qa_margin),
                        res.getDimensionPixelOffset(R.dimen.qa_margin),
                        res.getDimensionPixelOffset(R.dimen.qa_margin)
                    )
                }
                layoutParams = params
            }
            setOnClickListener {

            }
        }
        controlLayout?.addView(hdrButton)
        updateContainerVisibility()
    }

    /**
     * Invoked by the device-manager button. It opens the associated-device side panel, or closes
     * it when it is open. Closing only has an effect on the left edge.
     */
    fun togglePanel() {
        if (!sideExpanded) showSidePanel() else hideAssociatedDevice()
    }

    /**
     * Flips the visibility LiveData for this edge, and the observers in observeViewModel animate
     * the change. The !! requires the LiveData to already hold a value, otherwise it throws
     * NullPointerException.
     */
    private fun toggleCurrentPanel() {
        when (orientation) {
            Orientation.ORIENTATION_LEFT -> {
                val isVisible = viewModel.leftPanelVisible.value!!
                viewModel.setLeftPanelVisible(!isVisible)
            }

            Orientation.ORIENTATION_RIGHT -> {
                val isVisible = viewModel.rightPanelVisible.value!!
                viewModel.setRightPanelVisible(!isVisible)
            }

            Orientation.ORIENTATION_BOTTOM -> {
                val isVisible = viewModel.bottomPanelVisible.value!!
                viewModel.setBottomPanelVisible(!isVisible)
            }
        }
    }

    /**
     * Mirrors the last value passed to this edge's animate method. setVisibilityForFullscreen
     * reads it so it does not fade out a tray that is open.
     */
    private var panelVisible = false

    /**
     * Every branch makes the same call, so this is equivalent to setPanelVisible(false).
     */
    private fun hidePanels() {
        when (orientation) {
            Orientation.ORIENTATION_LEFT -> {
                setPanelVisible(false)
            }

            Orientation.ORIENTATION_RIGHT -> {
                setPanelVisible(false)
            }

            Orientation.ORIENTATION_BOTTOM -> {
                setPanelVisible(false)
            }
        }
    }

    /**
     * Writes only the LiveData that belongs to this fragment's edge. The slide animation then
     * follows through that LiveData's observer.
     */
    fun setPanelVisible(visible: Boolean) {
        when (orientation) {
            Orientation.ORIENTATION_LEFT -> {
                viewModel.setLeftPanelVisible(visible)
            }

            Orientation.ORIENTATION_RIGHT -> {
                viewModel.setRightPanelVisible(visible)
            }

            Orientation.ORIENTATION_BOTTOM -> {
                viewModel.setBottomPanelVisible(visible)
            }
        }
    }

    /**
     * After recreation, the saved bundle restores the edge and fetches the activity-scoped
     * ControlViewModel. On a first creation through Factory.create both are already set.
     * updateOrientation then needs viewModel in either case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            orientation = it.getSerializable("OrientationKey") as Orientation
            viewModel = ViewModelProvider(activity as FragmentActivity).get(ControlViewModel::class.java)
        }

        updateOrientation()
    }

    /**
     * Refreshes the orientation LiveData, then on the right or bottom edge puts
     * MainControlFragment into side_container when the screen is portrait. The left edge does
     * nothing here.
     */
    fun showMainIfNeeded() {
        updateOrientation()
        when (orientation) {
            Orientation.ORIENTATION_LEFT -> {

            }

            Orientation.ORIENTATION_RIGHT -> {
                if (viewModel.orientationLiveData.value == Configuration.ORIENTATION_PORTRAIT) {
                    showMainControlFragment()
                }
            }

            Orientation.ORIENTATION_BOTTOM -> {
                if (viewModel.orientationLiveData.value == Configuration.ORIENTATION_PORTRAIT) {
                    showMainControlFragment()
                }
            }
        }
    }

    /**
     * Uses replace, so repeated calls leave a single MainControlFragment in side_container. commit
     * is asynchronous, so the fragment attaches on a later main-thread pass.
     */
    fun showMainControlFragment() {
        childFragmentManager.beginTransaction()
            .replace(R.id.side_container, MainControlFragment(), "MainControlFragment")
            .commit()
    }

    /**
     * Inflates the layout for this edge, shows MainControlFragment for the right edge in landscape
     * or the bottom edge in portrait, wires the toggle button's gestures, fills the buttons and
     * registers observers. The first inflate is replaced by whichever branch matches.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var view: View = inflater.inflate(R.layout.fragment_qa_controls_right, container, false)

        when (orientation) {
            Orientation.ORIENTATION_LEFT -> {
                view = inflater.inflate(R.layout.fragment_qa_controls_left, container, false)

            }

            Orientation.ORIENTATION_RIGHT -> {
                view = inflater.inflate(R.layout.fragment_qa_controls_right, container, false)
                if (viewModel.orientationLiveData.value == Configuration.ORIENTATION_LANDSCAPE) {
                    showMainControlFragment()
                }
            }

            Orientation.ORIENTATION_BOTTOM -> {
                view = inflater.inflate(R.layout.fragment_qa_controls_bottom, container, false)

                if (viewModel.orientationLiveData.value == Configuration.ORIENTATION_PORTRAIT) {
                    showMainControlFragment()
                }
            }
        }

        // These lookups fill the fields used by every later method. The toggle button is required
        // (!!) in all three layouts, while the other views may be absent and are then skipped by
        // the ?. calls.
        trayBackground = view.findViewById(R.id.quick_access_tray_background)
        outerLayout = view.findViewById(R.id.quick_access_outer_layout)
        controlLayout = view.findViewById(R.id.quick_access_control_layout)
        sideContainer = view.findViewById(R.id.side_container)
        sideBackground = view.findViewById(R.id.quick_access_side_background)
        this.container = view.findViewById(R.id.container)
        val button = view.findViewById<ImageView>(R.id.quick_access_button)!!
        button.setOnClickListener {
            toggleCurrentPanel()
        }
        // Returning false declines every drag event, so drag-and-drop is never accepted on this
        // button.
        button.setOnDragListener { view, dragEvent ->
            return@setOnDragListener false
        }
        // A swipe of more than 30px or a short tap toggles the panel
        button.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Returning true for ACTION_DOWN consumes the whole gesture, so the button's click
                // listener is not reached by touch. Toggling by touch happens in the UP branch
                // instead.
                touchX = motionEvent.x
                touchY = motionEvent.y
                true
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                // On UP, the distance from the last MOVE position is added as an absolute value.
                // Over 30 px counts as a swipe, under 15 px on both axes counts as a tap, and
                // 15–30 px does nothing. For example, a steady 40 px drag toggles, while a 20 px
                // drag does not.
                when (orientation) {
                    Orientation.ORIENTATION_LEFT -> {
                        totalDeltaX += Math.abs(motionEvent.x - touchX)
                        if (Math.abs(totalDeltaX) > 30) {
                            toggleCurrentPanel()
                        } else if (Math.abs(totalDeltaY) < 15 && Math.abs(totalDeltaX) < 15) {
                            toggleCurrentPanel()
                        }
                    }

                    Orientation.ORIENTATION_RIGHT -> {
                        totalDeltaX += Math.abs(motionEvent.x - touchX)
                        if (Math.abs(totalDeltaX) > 30) {
                            toggleCurrentPanel()
                        } else if (Math.abs(totalDeltaY) < 15 && Math.abs(totalDeltaX) < 15) {
                            toggleCurrentPanel()
                        }
                    }

                    Orientation.ORIENTATION_BOTTOM -> {
                        // The bottom tray measures the swipe on Y. A horizontal drag there can
                        // only produce a tap if it stays under 15 px.
                        totalDeltaY += Math.abs(motionEvent.y - touchY)
                        if (Math.abs(totalDeltaY) > 30) {
                            toggleCurrentPanel()
                        } else if (Math.abs(totalDeltaX) < 15 && Math.abs(totalDeltaY) < 15) {
                            toggleCurrentPanel()
                        }
                    }
                }
                // Clearing the totals lets the next gesture start from zero, since ACTION_DOWN
                // does not reset them.
                totalDeltaX = 0f
                totalDeltaY = 0f
                true
            } else if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                // Each move adds the signed step, so back-and-forth motion cancels out. For
                // example, 20 px right then 25 px left leaves totalDeltaX at −5, and an UP at that
                // spot counts as a tap.
                prevTouchX = touchX
                touchX = motionEvent.x
                prevTouchY = touchY
                touchY = motionEvent.y

                if (touchX >= prevTouchX) {
                    totalDeltaX += Math.abs(touchX - prevTouchX)
                } else {
                    totalDeltaX -= Math.abs(touchX - prevTouchX)
                }

                if (touchY >= prevTouchY) {
                    totalDeltaY += Math.abs(touchY - prevTouchY)
                } else {
                    totalDeltaY -= Math.abs(touchY - prevTouchY)
                }
                true
            } else if (motionEvent.action == MotionEvent.ACTION_OUTSIDE) {
                when (orientation) {
                    Orientation.ORIENTATION_LEFT -> {
                        if (Math.abs(totalDeltaX) > 30) {
                            toggleCurrentPanel()
                        }
                    }

                    Orientation.ORIENTATION_RIGHT -> {
                        if (Math.abs(totalDeltaX) > 30) {
                            toggleCurrentPanel()
                        }
                    }

                    Orientation.ORIENTATION_BOTTOM -> {
                        if (Math.abs(totalDeltaY) > 30) {
                            toggleCurrentPanel()
                        }
                    }
                }
                totalDeltaX = 0f
                totalDeltaY = 0f
                true
            } else {
                // Other actions, such as ACTION_CANCEL, are not consumed and leave the totals
                // untouched until the next UP or OUTSIDE.
                false
            }
        }
        quickAccessButton = button

        // Must run after the findViewById calls, because it reads controlLayout and container.
        layoutForOrientation()

        observeViewModel()
        return view
    }

    /**
     * Registers every observer against the activity lifecycle, not the view lifecycle. These
     * observers drive the tray's animation, its button rebuilds and its response to authentication
     * changes.
     */
    private fun observeViewModel() {
        // A change of active fragment shows or hides the container. The left tray always follows
        // it; the others follow it only while authenticated.
        viewModel.activeFragment.observe(activity as LifecycleOwner, Observer { info ->
            if (orientation == Orientation.ORIENTATION_LEFT) {
                updateVisibilityForState()
            } else if (AuthCommand.isAuthenticated()) {
                updateVisibilityForState()
            }
        })
        // All three panel observers are registered regardless of edge. Each animate method returns
        // early for a foreign edge, so only the matching one moves anything.
        viewModel.rightPanelVisible.observe(activity as LifecycleOwner) { visible ->
            animateRightPanel(visible)
        }
        viewModel.leftPanelVisible.observe(activity as LifecycleOwner) { visible ->
            animateLeftPanel(visible)
        }
        viewModel.bottomPanelVisible.observe(activity as LifecycleOwner) { visible ->
            animateBottomPanel(visible)
        }

        // Both monitor-info LiveData values are cast to String?, so a value of another type would
        // throw. A non-empty value rebuilds the right tray, which re-checks reel readiness.
        MonitorState.getCs65xInfoLiveData().observe(activity as LifecycleOwner, Observer<Any?> { info ->
            if (!(info as String?).isNullOrEmpty()) {
                if (orientation == Orientation.ORIENTATION_RIGHT) {
                    addRightButtons()
                }
            }
        })

        MonitorState.getMonitorInfoLiveData().observe(activity as LifecycleOwner, Observer<Any?> { info ->
            if (!(info as String?).isNullOrEmpty()) {
                if (orientation == Orientation.ORIENTATION_RIGHT) {
                    addRightButtons()
                }
            }
        })

        // On any authentication change: show the tray for fullscreen mode, re-lay out the right
        // and bottom trays, and then set the panel. Authorized closes it. Unauthorized opens the
        // left tray together with the device side panel, and closes the other edges.
        AuthCommand.authenticated.observe(activity as LifecycleOwner, Observer { authorized ->
            setVisibilityForFullscreen(true)
            if (orientation != Orientation.ORIENTATION_LEFT) {
                layoutForOrientation()
            }
            if (authorized) {
                hidePanels()
            } else {
                when (orientation) {
                    Orientation.ORIENTATION_LEFT -> {
                        setPanelVisible(true)
                        showSidePanel()
                    }

                    Orientation.ORIENTATION_RIGHT -> {
                        setPanelVisible(false)
                    }

                    Orientation.ORIENTATION_BOTTOM -> {
                        setPanelVisible(false)
                    }
                }
            }
            updateDeviceManagerIcon()
        })
    }

    /**
     * Copies the configuration's orientation constant (portrait or landscape) into shared
     * LiveData. Setting value must happen on the main thread.
     */
    fun updateOrientation() {
        val currentOrientation = resources.configuration.orientation
        viewModel.orientationLiveData.value = currentOrientation
    }

    /**
     * Saves the edge so that onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("OrientationKey", orientation)
    }

    /**
     * Only the right tray polls the sonde, and the polling starts in animateRightPanel, so it is
     * stopped here.
     */
    override fun onStop() {
        super.onStop()
        when (orientation) {
            Orientation.ORIENTATION_LEFT -> {

            }

            Orientation.ORIENTATION_RIGHT -> {
                SondeCommand.stopPolling()
            }

            Orientation.ORIENTATION_BOTTOM -> {

            }
        }
    }

    /**
     * Opens the associated-device panel beside the tray. side_container gets the portrait or
     * landscape device size, and the container becomes that plus qa_size; for example 240 + 80
     * gives 320 px. commitNow attaches the fragment synchronously, and its tag must match the one
     * in hideAssociatedDevice.
     */
    fun showSidePanel() {
        if (!sideExpanded) {
            sideExpanded = true
            val currentOrientation = viewModel.orientationLiveData.value
            val deviceManagerSize =
                if (currentOrientation != null && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    resources.getDimensionPixelOffset(R.dimen.qa_device_manager_portrait_size)
                } else {
                    resources.getDimensionPixelOffset(R.dimen.qa_device_manager_size)
                }
            outerLayout?.layoutParams?.width = resources.getDimensionPixelOffset(R.dimen.qa_size)
            sideContainer?.layoutParams?.width = deviceManagerSize
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.side_container,
                    AssociatedDeviceFragment.create(),
                    "AssociatedDeviceFragmen"
                )
                .commitNow()
            outerLayout?.let { layout ->
                ViewBackgroundHelper.setBackgroundColor(layout, Color.BLACK)
            }
            setContainerWidth(deviceManagerSize + resources.getDimensionPixelOffset(R.dimen.qa_size))
        }
    }

    /**
     * Acts only on the left edge. It shrinks the container back to qa_size and collapses
     * side_container to zero width. If the tagged fragment exists, it removes it asynchronously
     * and clears the black background.
     */
    fun hideAssociatedDevice() {
        if (orientation == Orientation.ORIENTATION_LEFT) {
            if (sideExpanded) {
                sideExpanded = false
                setContainerWidth(resources.getDimensionPixelOffset(R.dimen.qa_size))
                sideContainer?.layoutParams?.width = 0
                val fragment =
                    childFragmentManager.findFragmentByTag("AssociatedDeviceFragmen")
                if (fragment != null) {
                    childFragmentManager.beginTransaction().remove(fragment).commit()
                    outerLayout?.let { layout ->
                        ViewBackgroundHelper.setBackgroundColor(layout, Color.TRANSPARENT)
                    }
                }
            }
        }
    }

    /**
     * Slides the left tray. Showing moves it back to X = 0. Hiding moves it left by qa_size −
     * qa_button_size (for example 80 − 40 = 40 px), sets it GONE when the slide ends, and
     * schedules the auto-hide timer. Both paths close the device side panel.
     */
    fun animateLeftPanel(show: Boolean) {
        if (orientation != Orientation.ORIENTATION_LEFT) {
            return
        }
        panelVisible = show
        requireActivity().runOnUiThread {
            if (show) {
                outerLayout?.visibility = View.VISIBLE
                // setListener(null) detaches any GONE listener left from an earlier hide, since a
                // ViewPropertyAnimator keeps its listener across animate() calls.
                quickAccessButton?.animate()?.translationX(0f)?.setDuration(200L)?.setListener(null)
                outerLayout?.animate()?.translationX(0f)?.setDuration(200L)?.setListener(null)


            } else {
                val offset = resources.getDimensionPixelOffset(R.dimen.qa_size) -
                        resources.getDimensionPixelSize(R.dimen.qa_button_size)
                val translate = -offset.toFloat()
                quickAccessButton?.animate()?.translationX(translate)?.setDuration(200)?.setListener(null)
                outerLayout?.animate()?.translationX(translate)?.setDuration(200)?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        outerLayout?.visibility = View.GONE
                    }
                })
                UiHiderTimer.scheduleHide(requireContext(), viewModel, this)
            }
            hideAssociatedDevice()
        }
    }

    /**
     * Slides the right tray and its background together. The sonde polling follows the state: it
     * starts on show and stops on hide. Hiding shifts the views right by qa_right_size, sets them
     * GONE at the end and schedules the auto-hide timer.
     */
    fun animateRightPanel(show: Boolean) {
        if (orientation != Orientation.ORIENTATION_RIGHT) {
            return
        }
        panelVisible = show
        if (show) {
            SondeCommand.startPolling(activity)
        } else {
            SondeCommand.stopPolling()
        }

        requireActivity().runOnUiThread {
            if (show) {
                // These !! checks throw if the views were never found, before any animation
                // starts.
                val layout = outerLayout!!
                val background = sideBackground!!
                outerLayout?.visibility = View.VISIBLE
                quickAccessButton?.animate()?.translationX(0f)?.setDuration(200L)?.setListener(null)
                sideBackground?.animate()?.translationX(0f)?.setDuration(200L)?.setListener(null)
                outerLayout?.animate()?.translationX(0f)?.setDuration(200L)?.setListener(null)
                ViewAnimationUtils.showAndEnable(layout)
                ViewAnimationUtils.showAndEnable(background)

            } else {
                val off = resources.getDimensionPixelSize(R.dimen.qa_right_size).toFloat()
                quickAccessButton?.animate()?.translationX(off)?.setDuration(200L)?.setListener(null)
                sideBackground?.animate()?.translationX(off)?.setDuration(200L)?.setListener(null)
                outerLayout?.animate()?.translationX(off)?.setDuration(200L)?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        outerLayout?.visibility = View.GONE
                    }
                })
                UiHiderTimer.scheduleHide(requireContext(), viewModel, this)
            }
        }
    }

    /**
     * Slides the bottom tray on Y. Showing mirrors the button vertically and returns it to 0.
     * Hiding drops it by qa_size − qa_button_size, sets it GONE at the end and schedules
     * auto-hide.
     */
    fun animateBottomPanel(show: Boolean) {
        if (orientation != Orientation.ORIENTATION_BOTTOM) {
            return
        }
        panelVisible = show
        requireActivity().runOnUiThread {
            if (show) {
                outerLayout?.visibility = View.VISIBLE
                quickAccessButton?.scaleY = -1f
                quickAccessButton?.animate()?.translationY(0f)?.setDuration(200L)?.setListener(null)
                outerLayout?.animate()?.translationY(0f)?.setDuration(200L)?.setListener(null)


            } else {
                val off = resources.getDimensionPixelOffset(R.dimen.qa_size) -
                        resources.getDimensionPixelSize(R.dimen.qa_button_size)
                quickAccessButton?.animate()?.translationY(off.toFloat())?.setDuration(200L)?.setListener(null)
                outerLayout?.animate()?.translationY(off.toFloat())?.setDuration(200L)?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        outerLayout?.visibility = View.GONE
                    }
                })

                UiHiderTimer.scheduleHide(requireContext(), viewModel, this)
            }
        }
    }

    /**
     * Changes only the existing LayoutParams width, and does nothing while container is null.
     */
    private fun setContainerWidth(width: Int) {
        container?.layoutParams?.width = width
    }

    /**
     * Uses the fragment's view-container id as its key with UiHiderTimer. onDestroy cancels any
     * pending hide under the same key.
     */
    override fun getHideableId() = this.id.toString()

    override fun onDestroy() {
        super.onDestroy()
        UiHiderTimer.cancelScheduledHide(hideableId)
    }

    /**
     * Does nothing unless the hide-UI preference is on. When unauthenticated or when asked to
     * show, it reveals the edge's views; the right tray reveals its panel only if open, and the
     * bottom tray only when authorized. Otherwise it fades views out over 400 ms, but only while
     * the tray is closed.
     */
    override fun setVisibilityForFullscreen(show: Boolean) {
        if (!AppPreferences.isHideUI(context)) {
            return
        }

        val authorized = AuthCommand.isAuthenticated()
        if (!authorized || show) {
            when (orientation) {
                Orientation.ORIENTATION_LEFT -> {
                    ViewAnimationUtils.showAndEnable(container!!)
                }

                Orientation.ORIENTATION_RIGHT -> {
                    val layout = outerLayout!!
                    val button = quickAccessButton!!
                    val background = sideBackground!!
                    if (panelVisible) {
                        ViewAnimationUtils.showAndEnable(layout)
                        ViewAnimationUtils.showAndEnable(background)
                    }
                    ViewAnimationUtils.showAndEnable(button)
                }

                Orientation.ORIENTATION_BOTTOM -> {
                    if (authorized) {
                        ViewAnimationUtils.showAndEnable(container!!)
                    }
                }
            }
        } else {
            when (orientation) {
                Orientation.ORIENTATION_LEFT -> {
                    if (!panelVisible) {
                        container!!.apply {
                            ViewAnimationUtils.fadeOutAndHide(this, 400L)
                        }
                    }
                }

                Orientation.ORIENTATION_RIGHT -> {
                    val layout = outerLayout!!
                    val button = quickAccessButton!!
                    val background = sideBackground!!
                    if (!panelVisible) {
                        layout.apply {
                            ViewAnimationUtils.fadeOutAndHide(this, 400)
                        }
                        background.apply {
                            ViewAnimationUtils.fadeOutAndHide(this, 400)
                        }
                        button.apply {
                            ViewAnimationUtils.fadeOutAndHide(this, 400)
                        }
                    }
                }

                Orientation.ORIENTATION_BOTTOM -> {
                    if (!panelVisible) {
                        container!!.apply {
                            ViewAnimationUtils.fadeOutAndHide(this, 400L)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the container only when the active fragment's tag is "QuickAccessFragment". A null
     * active fragment compares as not equal and hides it. INVISIBLE keeps the container's layout
     * space.
     */
    fun updateVisibilityForState() {
        val currentFragment = viewModel.activeFragment.value
        if (currentFragment?.tag.equals("QuickAccessFragment")) {
            container?.visibility = View.VISIBLE
        } else {
            container?.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows the container only while authenticated, and uses INVISIBLE otherwise, so the layout
     * does not shift.
     */
    fun updateContainerVisibility() {
        if (AuthCommand.isAuthenticated()) {
            container?.visibility = View.VISIBLE
        } else {
            container?.visibility = View.INVISIBLE
        }
    }

    /**
     * Swaps the device-manager icon to match authentication. It has an effect only after
     * addLeftButtons has created the button.
     */
    fun updateDeviceManagerIcon() {
        val authorized = AuthCommand.isAuthenticated()
        if (authorized) {
            deviceManagerButton?.setImageDrawable(context?.getDrawable(R.drawable.device_manager))
        } else {
            deviceManagerButton?.setImageDrawable(context?.getDrawable(R.drawable.device_manager_nc))
        }
    }
}
