package com.jalrerel.hqxlivestream

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import battery.BatteryInfo
import connection.ConnectionViewModel
import app.control.ControlListener
import control.ControlViewModel
import app.reel.Power
import app.media.AppPreferences
import belvolin.BelvoLin
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand
import com.jalrerel.hqxlivestream.customView.osd.BatteryView
import com.jalrerel.hqxlivestream.customView.osd.OSD
import com.jalrerel.hqxlivestream.customView.osd.OsdDragSource
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONException
import kotlinx.serialization.SerializationException
import java.lang.ref.WeakReference

class NonRecordableOsdFragment : Fragment(), OSD.OsdPositionListener {

    /**
     * This stays null until onCreate obtains it from the activity.
     */
    private var batteryViewModel: OsdFragment.OsdViewModel? = null
    private var connection: ConnectionViewModel? = null

    private var deviceViewModel: ControlViewModel? = null

    private var batteryRightView: BatteryView? = null
    private var batteryLeftView: BatteryView? = null

    private var osdView: OSD? = null

    private var editOverlayView: View? = null
    private var editLayout: ConstraintLayout? = null
    private var savedLayoutParams: ViewGroup.LayoutParams? = null
    private var savedX = 0f
    private var savedY = 0f

    /**
     * This is assigned only when the edit overlay is first shown.
     */
    private lateinit var editOsd: OSD

    companion object {

        /**
         * Reading this before create() has run throws UninitializedPropertyAccessException.
         */
        lateinit var mConnectionHandler: ConnectionHandler

        /**
         * Creates a new instance of OSDFragment with the given connection.
         *
         * @param connection The connection to associate with the OSDFragment.
         * @return A new instance of OSDFragment.
         */
        fun create(connection: ConnectionViewModel?): NonRecordableOsdFragment {
            val fragment = NonRecordableOsdFragment()
            fragment.connection = connection
            // Each call replaces the shared handler, so only the most recently created fragment
            // receives messages.
            mConnectionHandler = ConnectionHandler(fragment)
            return fragment
        }
    }

    /**
     * Handler bound to the main looper that forwards connection messages to the fragment.
     */
    class ConnectionHandler(fragment: NonRecordableOsdFragment) : Handler(Looper.getMainLooper()) {

        private val fragmentRef = WeakReference(fragment)

        /**
         * The handler runs on the main looper, and every message code other than 2 is ignored.
         */
        override fun handleMessage(inputMessage: Message) {
            val msg = inputMessage.what

            // Message 2 resets the overlay flags.
            if (msg == 2) {
                fragmentRef.get()?.resetFlags()
            }
        }
    }

    private fun resetFlags() {

        Log.i("OSDFragment", "Resetting flags")

        // Reset the overlayRequested flag in the battery view model.
        batteryViewModel?.overlayRequested = false

        // Reset the camera view model of the current update state.
        MyApplication.updateLiveData.value?.cameraViewModel?.reset()

        // Update the visibility of the right battery view based on the charge mode.
        updateVisibility(batteryRightView)
    }

    /**
     * This is read from preferences on every access and holds the display mode, not a charge
     * value.
     */
    private val chargeMode: Int get() {
        return AppPreferences.getDisplayMode(context)
    }

    // Position changes of the OSD items need no handling here.
    override fun onPositionChanged(view: OsdDragSource?) {
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between
     * onCreate(Bundle) and onViewCreated(android.view.View,Bundle).
     *
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to.
     *                  The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for the fragment.
        val view = inflater.inflate(R.layout.fragment_osd, container, false)

        // Assign views
        osdView = view.findViewById(R.id.osd)

        // The OSD is shown read-only here, with no enabling, clicks or touch handling.
        with(osdView) {
            this?.isDrawingCacheEnabled = true
            this?.setOSDListener(this@NonRecordableOsdFragment)
            this?.isEnabled = false
            this?.isClickable = false
            this?.setTouchEventEnabled(false)
        }

        setHasOptionsMenu(true)

        // Initialize and add battery views.
        batteryRightView = BatteryView(this@NonRecordableOsdFragment.osdView, "batteryRight").apply {
            // Both battery views start hidden until battery data and the display mode decide
            // otherwise, and dragging is off.
            this.id = View.generateViewId()
            this.visibility = View.INVISIBLE
            this.disableDrag()
        }
        this@NonRecordableOsdFragment.osdView?.addView(batteryRightView)

        batteryLeftView = BatteryView(this@NonRecordableOsdFragment.osdView, "batteryLeft").apply {
            this.id = View.generateViewId()
            this.visibility = View.INVISIBLE
            this.disableDrag()
        }
        this@NonRecordableOsdFragment.osdView?.addView(batteryLeftView)

        // Observe the update live data for battery level changes.
        MyApplication.updateLiveData.value?.cameraViewModel?.batteryInfo?.observe(viewLifecycleOwner) { info ->
            batteryRightView?.let { updateBatteryView((info as? BelvoLin)?.type, 0, it, info) }
            // Index 0 feeds the right view from resolveCharge and chargeLevel, and index 1 feeds
            // the left view from rawCharge and label. The observer is tied to the view
            // lifecycle and is attached only if updateLiveData held a value when the view was
            // created.
            batteryLeftView?.let { updateBatteryView((info as? BelvoLin)?.type, 1, it, info) }
        }

        // Set LiveData observers
        deviceViewModel?.selectedTool?.observe(viewLifecycleOwner) { osdTool ->
            if (osdTool != OSD.OsdTool.TEXT) toggleEditLayout(false)
        }

        deviceViewModel?.editOverlayVisible?.observe(viewLifecycleOwner) { toggleEdit ->
            toggleEditLayout(toggleEdit)
        }

        return view
    }

    /**
     * Shows the OSD when it is hidden and the display mode is not 0.
     */
    fun showOsdIfEnabled() {
        val displayMode = AppPreferences.getDisplayMode(context)
        // This requires onCreateView to have run. Display mode 0 keeps the OSD hidden.
        if (osdView!!.visibility != View.VISIBLE && displayMode != 0) {
            osdView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Updates the battery view based on the OSD type and charge mode.
     *
     * @param osdType The type of battery ("Ridgid", "Lucid", "Generic" or "Lucid Lithium").
     * @param chargeMode 0 or 1, selecting which charge values of the battery information are shown.
     * @param view The BatteryView to update.
     * @param batteryInfo The battery information to show.
     */
    private fun updateBatteryView(
        osdType: String?,
        chargeMode: Int,
        view: BatteryView,
        batteryInfo: BatteryInfo
    ) {

        // Update the visibility of the battery view.
        updateVisibility(view)

        // Get the power source.
        val osdPower = (batteryInfo as? Power)
            ?.data?.source?.type

        // updateVisibility above has already applied the display-mode rule. On the main thread
        // runOnUiThread runs at once, so the branches below can still override it to VISIBLE.
        var isBatteryLevel = false
        var batteryLevelPercent = 0
        var batteryLevelState = "Disconnected"

        // This chargeMode is the view index passed in, not the display-mode property. Any other
        // value returns after visibility was already updated.
        when (chargeMode) {
            0 -> {
                isBatteryLevel = batteryInfo.chargeLevel != "Disconnected"
                batteryLevelPercent = batteryInfo.resolveCharge()?.toInt() ?: 0
                batteryLevelState = batteryInfo.chargeLevel ?: "Disconnected"
            }
            1 -> {
                isBatteryLevel = batteryInfo.label != "Disconnected"
                batteryLevelPercent = batteryInfo.rawCharge?.toInt() ?: 0
                batteryLevelState = batteryInfo.label ?: "Disconnected"
            }
            else -> return
        }

        // An AC source wins only for the right view, even when its charge reads "Disconnected".
        if (osdPower == "AC" && chargeMode == 0) {
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }
            view.setAcPowerSource()
            view.updateIcon()
        } else if (isBatteryLevel) {
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }
            // An osdType outside these four leaves the previous charge in place, and "Generic"
            // never sets a charge.
            view.setChargeLevelIconState(batteryLevelState)

            // Update battery view based on OSD type
            when (osdType) {
                "Ridgid" -> view.setCharge(batteryLevelPercent)
                "Lucid" -> view.setCharge(batteryLevelPercent)
                "Generic" -> view.setGenericPowerSource()
                "Lucid Lithium" -> view.setCharge(batteryLevelPercent)
            }
            view.updateIcon()
        } else {
            view.visibility = View.INVISIBLE
            view.updateIcon()
            view.setGenericPowerSource()
        }
    }

    /**
     * Updates the visibility of the BatteryView based on battery availability and charge mode.
     *
     * @param view The BatteryView to update.
     */
    private fun updateVisibility(view: View?) {
        // Return if the fragment has no activity
        if (activity == null) return

        // Hide the view unless authenticated
        if (!AuthCommand.isAuthenticated()) {
            // With no authentication the view is hidden on the calling thread, so view must not be
            // null here.
            view!!.visibility = View.INVISIBLE
        } else {
            requireActivity().runOnUiThread {
                applyVisibility(view)
            }
        }
    }

    /**
     * Applies the visibility settings to the BatteryView based on the charge mode
     * and overlay state.
     *
     * @param view The BatteryView to update.
     */
    private fun applyVisibility(view: View?) {
        when (chargeMode) {
            // Display mode 0 hides both battery views, and unknown modes hide them too.
            0 -> view?.visibility = View.INVISIBLE
            1 -> {
                // The right-hand side after && is evaluated only for the right view, so
                // batteryViewModel must be set by onCreate before the right view is updated.
                if (view == batteryRightView && batteryViewModel!!.isOverlayRequested()) {
                    view?.visibility = View.VISIBLE
                } else {
                    view?.visibility = View.INVISIBLE
                }
            }
            // Mode 2 can only make the right view visible and never hides anything. Every other
            // case keeps its current visibility.
            2 -> {
                if (view == batteryRightView && batteryViewModel!!.isOverlayRequested()) {
                    view?.visibility = View.VISIBLE
                }
            }
            else -> view?.visibility = View.INVISIBLE
        }
    }

    /**
     * Updates the size of the OSD.
     *
     * @param osdWidth The new width of the OSD.
     * @param osdHeight The new height of the OSD.
     * @param xScale The horizontal scale of the OSD.
     * @param yScale The vertical scale of the OSD.
     */
    fun updateOsdSize(osdWidth: Float, osdHeight: Float, xScale: Float, yScale: Float) {
        // Return if the fragment has no activity
        if (activity == null) return

        // Check for invalid scale values
        if (xScale < 1 || yScale < 1) return

        // Update the OSD size on the UI thread
        requireActivity().runOnUiThread {
            // Apply the new size to the OSD view
            applySize(osdWidth, osdHeight, xScale, yScale)
        }
    }

    /**
     * Applies the size and scale to the OSD view.
     *
     * @param osdWidth The new width of the OSD.
     * @param osdHeight The new height of the OSD.
     * @param xScale The horizontal scale of the OSD.
     * @param yScale The vertical scale of the OSD.
     */
    private fun applySize(osdWidth: Float, osdHeight: Float, xScale: Float, yScale: Float) {
        osdView!!.apply {
            // toInt truncates, e.g. 719.9f becomes 719.
            val heightPx = osdHeight.toInt()
            val widthPx = osdWidth.toInt()

            // Update the OSD properties
            this.osdHeight = heightPx
            this.osdWidth = widthPx
            this.osdScaleX = xScale
            this.osdScaleY = yScale

            // Update the layout parameters
            layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
                width = widthPx
                height = heightPx
                // The margins are in pixels, 4 on every side.
                setMargins(4, 4, 4, 4)
            }

            // Only the right battery view is refreshed after a resize.
            refreshRightView()
        }
    }

    fun refreshRightView() {
        batteryRightView?.refresh()
    }

    /**
     * Handles the click event for the delete button.
     *
     * @param controlListener The ControlListener to handle the delete action.
     * @param view The view that was clicked.
     */
    private fun onDeleteClicked(controlListener: ControlListener, view: View) {

        // Send an empty text to the listener (to delete).
        controlListener.setUserText("")

        // Clear the current overlay view.
        batteryViewModel?.removeTextView(batteryViewModel?.overlayView)

        // Hide the edit overlay.
        toggleEditLayout(false)
    }

    /**
     * Handles the click event for the edit button.
     *
     * @param view The view that was clicked.
     */
    private fun onEditClicked(view: View) {

        // Show the edit dialog
        DialogUtils.showTextEntryDialog(context, batteryViewModel)

        // Hide the edit overlay after triggering the dialog
        toggleEditLayout(false)
    }

    /**
     * Handles the click event for the exit button, hiding the edit overlay.
     */
    private fun onExitClicked(view: View) {
        // Hide the edit overlay.
        toggleEditLayout(false)
    }

    private fun toggleEditLayout(show: Boolean) {
        if (show) {
            // A second show request while the overlay exists is ignored, which prevents a
            // duplicate inflate.
            if (editOverlayView != null) {
                return
            }

            // Inflate edit layout
            editOverlayView = LayoutInflater.from(context)
                .inflate(R.layout.layout_overlay_text_edit, osdView, false)

            editOverlayView?.let { editView ->

                editLayout = editView.findViewById(R.id.edit_layout)
                val deleteButton = editView.findViewById<Button>(R.id.delete_button)
                val editButton = editView.findViewById<Button>(R.id.edit_button)
                val linearLayout = editView.findViewById<LinearLayout>(R.id.linearLayout)
                val exitButton = editView.findViewById<ImageView>(R.id.exit_imageView)

                // Retrieve the overlay view being edited
                val config = batteryViewModel?.overlayView
                // The overlay being edited must be set and be a direct child of an OSD, otherwise
                // the cast throws.
                editOsd = config?.parent as OSD

                // The overlay's layout params and position are kept while the edit panel is open.
                savedLayoutParams = config!!.layoutParams
                savedX = config.x
                savedY = config.y

                // The edit panel is 50 px wider and twice as tall as the overlay, e.g. 100x40
                // becomes 150x80.
                val newWidth = config.width + 50
                val newHeight = config.height * 2
                linearLayout?.layoutParams = ConstraintLayout.LayoutParams(newWidth, newHeight)

                // The hosting context must implement ControlListener.
                val controlListener = context as ControlListener

                // Set button listeners
                deleteButton?.setOnClickListener { onDeleteClicked(controlListener, it) }
                editButton?.setOnClickListener { onEditClicked(it) }
                exitButton?.setOnClickListener { onExitClicked(it) }

                // Set position of the edit view
                editView.x = savedX
                // This places the panel directly above the overlay, e.g. y 200 and height 40 gives
                // 160.
                editView.y = savedY - config.height
            }

            // Add the edit view to the OSD view
            osdView?.addView(editOverlayView)

        } else {
            if (editOverlayView == null) return
            // Removal is posted to editLayout's queue, so it runs after the current click dispatch
            // finishes.
            editLayout?.post { removeEditViews() }
        }
    }

    private fun removeEditViews() {
        osdView?.removeView(editLayout)
        osdView?.removeView(editOverlayView)
        // Clearing the reference lets the next show request inflate a fresh overlay.
        editOverlayView = null
    }

    /**
     * Called when the fragment is created.
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Call the superclass's onCreate method to ensure proper Fragment initialization.
        super.onCreate(savedInstanceState)

        // The view models are shared with the hosting activity.
        batteryViewModel = try {
            // The view models are activity-scoped, so the host must be a FragmentActivity. A null
            // context fails at !! rather than with this message.
            ViewModelProvider((context as FragmentActivity?)!!).get(OsdFragment.OsdViewModel::class.java)
        } catch (e: ClassCastException) {
            throw ClassCastException("Please attach to an activity before using.")
        }
        deviceViewModel = try {
            ViewModelProvider((context as FragmentActivity?)!!).get(ControlViewModel::class.java)
        } catch (e: ClassCastException) {
            throw ClassCastException("Please attach to an activity before using.")
        }
    }

    /**
     * Called when a message is received.
     *
     * @param topic The topic of the message.
     * @param osdMessage The JSON content of the message.
     */
    fun onMessage(topic: String?, osdMessage: String?) {
        // A null topic or payload is ignored.
        topic ?: return
        osdMessage ?: return

        // Topics are matched by substring, and "battery" is tested first, so a topic containing
        // both strings takes the battery branch.
        if (topic.contains("battery")) {
            try {

                // Request overlay
                batteryViewModel!!.requestOverlay()

                // Parse the battery report
                val responseJson = Json { ignoreUnknownKeys = true }
                val batteryLevel = responseJson.decodeFromString(BelvoLin.BelvoLinSerializer.INSTANCE, osdMessage)

                val updateLiveData: MyApplication.UpdateState? = MyApplication.updateLiveData.value
                val batteryLevelCameraModel = updateLiveData?.cameraViewModel?.batteryInfo?.value

                // Falls back to the freshly parsed report when no value is stored yet.
                val batteryLevelOrNewBatteryLevel = batteryLevelCameraModel ?: batteryLevel

                // Get battery info
                val responseDataBatteryValue = batteryLevel.resolveCharge()
                val batteryLevelOrNewBatteryLevelValue = batteryLevelOrNewBatteryLevel.resolveCharge()

                // Update battery levels
                when (batteryLevel.type) {
                    "Ridgid" -> {
                        MyApplication.updateLiveData.value?.cameraViewModel?.batteryInfo?.value = batteryLevel
                    }

                    else -> {
                        val currentBatteryLevel = MyApplication.updateLiveData.value?.cameraViewModel?.batteryInfo?.value
                        when {
                            // "Ridgid" reports always replace the stored value. Other types
                            // replace it only when nothing is stored or the resolved charge
                            // differs, e.g. stored 80 and incoming 80 leaves it unchanged and
                            // observers are not notified. Setting LiveData.value must happen on
                            // the main thread.
                            currentBatteryLevel == null || batteryLevelOrNewBatteryLevelValue != responseDataBatteryValue -> {
                                MyApplication.updateLiveData.value?.cameraViewModel?.batteryInfo?.value = batteryLevel
                            }
                        }
                    }
                }
            } catch (e: SerializationException) {
                e.printStackTrace()
            }
        } else if (topic.contains("Power.PropertiesChanged")) {
            try {

                // Request overlay
                batteryViewModel!!.requestOverlay()

                // Parse the power status
                val json = Json { ignoreUnknownKeys = true }
                // The power status is decoded and handed to updatePower, so no comparison is made
                // here.
                val response = json.decodeFromString(Power.Serializer.INSTANCE, osdMessage) as Power

                MyApplication.updateLiveData.value?.cameraViewModel?.updatePower(response)
            } catch (e: SerializationException) {
                e.printStackTrace()
            }
        }
    }
}
