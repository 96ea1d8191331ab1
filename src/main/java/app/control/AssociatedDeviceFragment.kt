/*
 * Shows the Bluetooth monitors found by a scan in a list and lets the user pick one to pair with.
 * The fragment shares an activity-scoped ConnectionViewModel: it starts scans on resume or on a
 * tap of the refresh icon, and observes the view model's device list, its scan state and the
 * authentication loading flag. The device list switches between the product layout and the
 * no-product layout and refreshes the rows. State 2 opens a pairing dialog for the selected
 * device. The inner adapter reads each row straight from the view model's current device list and
 * marks the monitor whose SSID matches the current network as connected.
 */
package app.control

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.BleMonitor
import app.ble.BleScanner
import app.dialog.PairingDialogFragment
import capabilities.Capabilities
import bluetooth.model.MonitorState
import bluetooth.model.ProductModel
import com.jalrerel.hqxlivestream.R
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand
import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel
import com.jalrerel.hqxlivestream.customView.osd.BatteryView

class AssociatedDeviceFragment : Fragment() {
    companion object {
        fun create(): AssociatedDeviceFragment {
            return AssociatedDeviceFragment()
        }
    }

    private lateinit var productLayout: RelativeLayout
    private lateinit var noProductLayout: RelativeLayout
    private lateinit var deviceManagerList: RecyclerView
    private lateinit var refreshImageView: ImageView
    private lateinit var supportText: TextView
    private lateinit var viewModel: ConnectionViewModel
    private lateinit var adapter: DeviceAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view model comes from the activity, so this fragment shares its scan results, state
        // and selected device with anything else in that activity that asks for
        // ConnectionViewModel.
        viewModel = ViewModelProvider(requireActivity()).get(ConnectionViewModel::class.java)
        val root = inflater.inflate(R.layout.layout_device_manager, container, false)
        deviceManagerList = root.findViewById<RecyclerView>(R.id.list_device_manager)!!
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        deviceManagerList.layoutManager = layoutManager

        productLayout = root.findViewById<RelativeLayout>(R.id.product_layout)!!
        noProductLayout = root.findViewById<RelativeLayout>(R.id.no_product_layout)!!
        refreshImageView = root.findViewById<ImageView>(R.id.refresh_imageView)!!
        // Permissions are checked before the scan starts on every tap, so a scan is never started
        // without first asking.
        refreshImageView.setOnClickListener(View.OnClickListener {
            Capabilities.checkPermissions(requireActivity())
            viewModel.startScan(requireActivity())
        })
        supportText = root.findViewById<TextView>(R.id.support_textView)!!
        supportText.setOnClickListener(View.OnClickListener { viewModel.openSupportPage() })

        if (context != null) {
            // The adapter is set before observeViewModel runs because the observers call
            // notifyDataSetChanged on it.
            adapter = DeviceAdapter(viewModel, requireContext())
            deviceManagerList.adapter = adapter
        }
        observeViewModel()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // requireActivity throws IllegalStateException when the fragment is no longer attached,
        // and that case is caught and logged. When the device has no Bluetooth adapter or no LE
        // scanner, the safe calls skip stopping altogether.
        try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            val scanner = adapter?.bluetoothLeScanner
            scanner?.let {
                // Stopping goes through a new BleScanner built on the default adapter's LE
                // scanner, not through the view model.
                BleScanner(requireActivity(), it).stopScan()
            }
        } catch (e: IllegalStateException) {
            Log.e("AssociatedDeviceFragmen", "No bt adapter found.")
        }
    }

    override fun onResume() {
        super.onResume()
        // A scan starts on every resume, and the product layout is shown at first. The devices
        // observer switches to the no-product layout if the list it delivers is empty.
        viewModel.startScan(requireActivity())
        productLayout.visibility = View.VISIBLE
        noProductLayout.visibility = View.INVISIBLE
    }

    /**
     * true starts the counter-clockwise rotation on the refresh icon and false clears it. Both are
     * called again on each state change, so the icon spins only while the state is 0.
     */
    private fun animateRefresh(isAnimate: Boolean) {
        try {
            if (isAnimate) {
                val animation: Animation = AnimationUtils.loadAnimation(
                    activity,
                    R.anim.rotate_counterclockwise
                )
                refreshImageView.startAnimation(animation)
            } else {
                refreshImageView.clearAnimation()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private fun observeViewModel() {
        viewModel.devices.observe(viewLifecycleOwner) {
            showDeviceList(it)
        }

        // Tied to the view's lifecycle, like the other two observers. Rows are redrawn
        // once authentication stops loading so each row's connected state is current.
        AuthCommand.isLoading.observe(viewLifecycleOwner) {
            if (it.not()) {
                adapter.notifyDataSetChanged()
            }
        }
        viewModel.state.observe(viewLifecycleOwner) {
            try {
                // state 0 spins the refresh icon, state 2 opens the pairing dialog for the selected device
                when (it) {
                    0 -> {
                        animateRefresh(true)
                    }
                    2 -> {
                        animateRefresh(false)
                        viewModel.selectedDevice?.let { device: BleMonitor ->
                            showPairingDialog(device)
                        }
                    }
                    else -> {
                        animateRefresh(false)
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The argument is used only to choose which layout is visible. The rows themselves are read by
     * the adapter from viewModel.devices. An empty list hides the product layout and does not
     * notify the adapter.
     */
    private fun showDeviceList(devices: ArrayList<BleMonitor>) {
        val isEmpty = devices.isEmpty()
        if (isEmpty) {
            productLayout.visibility = View.INVISIBLE
            noProductLayout.visibility = View.VISIBLE
        } else {
            productLayout.visibility = View.VISIBLE
            noProductLayout.visibility = View.INVISIBLE
            adapter.notifyDataSetChanged()
        }
    }

    private fun showPairingDialog(device: BleMonitor) {
        // The dialog gets the shared view model and the device, and it is shown through the parent
        // fragment manager under PairingDialogFragment.dialogTag.
        PairingDialogFragment.newInstance(viewModel, device).show(parentFragmentManager, PairingDialogFragment.dialogTag)
    }

    /**
     * Looks up each row's views once, when the row is created, so binding does not search the
     * layout again.
     */
    inner class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView: TextView = view.findViewById(R.id.name_textView)!!
        val deviceLayout: RelativeLayout = view.findViewById(R.id.device_manager_child_layout)!!
        val iconImageView: ImageView = view.findViewById(R.id.icon_imageView)!!
        val connectedImageView: ImageView = view.findViewById(R.id.connected_imageView)!!
        val functionImageView: ImageView = view.findViewById(R.id.function_imageView)!!
        val batteryImageView: ImageView = view.findViewById(R.id.battery_imageView)!!
        val messageTextView: TextView = view.findViewById(R.id.message_textView)!!
    }

    /**
     * Item count and contents come from the outer fragment's viewModel.devices, not from the
     * constructor's viewModel. A null list gives zero rows.
     */
    inner class DeviceAdapter(val viewModel: ConnectionViewModel, private val context: Context) : RecyclerView.Adapter<DeviceViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_device_manager_child, parent, false)
            return DeviceViewHolder(itemView)
        }

        fun bindDevice(holder: DeviceViewHolder, position: Int) {
            // Position indexes straight into the current devices value, so the list must not
            // change between getItemCount and binding.
            val device: BleMonitor? = this@AssociatedDeviceFragment.viewModel.devices.value?.get(position)
            if (device != null) {
                val ssidString = device.ssid

                holder.nameTextView.text = ssidString
                // Every view that a branch below changes is also set in the other branch. This
                // matters because holders are reused, and a recycled row would otherwise keep
                // another device's animation, icon or colour.
                holder.functionImageView.visibility = View.INVISIBLE
                holder.messageTextView.visibility = View.VISIBLE
                holder.messageTextView.text = device.name
                holder.batteryImageView.setImageDrawable(device.getBatteryDrawable(context, "Ridgid"))
                // Status 0 makes the battery icon flash. Any other status clears the flash.
                if (device.status == 0) {
                    holder.batteryImageView.startAnimation(BatteryView.getFlashAnimation())
                } else {
                    holder.batteryImageView.clearAnimation()
                }
                holder.deviceLayout.setOnClickListener {
                    // The click goes to the adapter's own viewModel, which onCreateView passes in
                    // as the fragment's view model. Selecting a device is what can later drive the
                    // state to 2 and open the pairing dialog.
                    viewModel.selectDevice(device)
                }
                ProductModel.loadImage(holder.iconImageView, device.model.toString())
                // A device shows as connected only when its SSID equals the current network name
                // and is not blank. For example, if both values are "", the row still shows the
                // device name in white.
                if (ssidString == MonitorState.Companion.getNetworkName() && ssidString.isNotBlank()) {
                    holder.connectedImageView.visibility = View.VISIBLE
                    holder.messageTextView.setText(R.string.connected)
                    holder.messageTextView.setTextColor(Color.GREEN)
                } else {
                    holder.connectedImageView.visibility = View.INVISIBLE
                    holder.messageTextView.text = device.name
                    holder.messageTextView.setTextColor(Color.WHITE)
                }

            }
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            bindDevice(holder, position)
        }

        override fun getItemCount(): Int {
            return this@AssociatedDeviceFragment.viewModel.devices?.value?.size ?: 0
        }
    }
}
