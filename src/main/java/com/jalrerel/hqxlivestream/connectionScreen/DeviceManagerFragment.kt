/*
 * Shows a scrollable list of nearby devices taken from a `ConnectionViewModel` shared at activity
 * scope. `onCreateView` attaches a vertical layout manager and a `DeviceAdapter`, then observes
 * the view model's device list to trigger redraws. The adapter keeps no copy of the list: both
 * `getItemCount` and binding read `viewModel.devices.value` each time. Each row shows the ssid, a
 * battery drawable, the model image, and a connected mark when the ssid matches
 * `MonitorState.networkName`.
 */
package com.jalrerel.hqxlivestream.connectionScreen

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.BleMonitor
import com.jalrerel.hqxlivestream.R
import com.jalrerel.hqxlivestream.customView.osd.BatteryView
import bluetooth.model.MonitorState
import bluetooth.model.ProductModel

class DeviceManagerFragment : Fragment() {
    private var recyclerView: RecyclerView? = null
    private var viewModel: ConnectionViewModel? = null
    /**
     * The adapter stays null until `onCreateView` finds both a view model and a context.
     */
    var adapter: DeviceAdapter? = null
        private set
    private var nearbyText: TextView? = null

    /**
     * All six views are looked up once per holder, and the item layout must contain every id or
     * construction throws.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.name_textView)!!
        val layout: RelativeLayout = itemView.findViewById(R.id.device_manager_child_layout)!!
        val icon: ImageView = itemView.findViewById(R.id.icon_imageView)!!
        val connectedIcon: ImageView = itemView.findViewById(R.id.connected_imageView)!!
        val functionIcon: ImageView = itemView.findViewById(R.id.function_imageView)!!
        val batteryIcon: ImageView = itemView.findViewById(R.id.battery_imageView)!!
    }

    class MyLayoutManager(context: Context?) : LinearLayoutManager(context) {
        private var canScroll: Boolean = true
        override fun canScrollVertically(): Boolean {
            // Scrolling needs both `canScroll` and the base manager's own vertical check.
            return canScroll && super.canScrollVertically()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Scoping to the activity shares the device list with anything else using that activity's
        // view model. It is null when the fragment has no activity.
        viewModel = activity?.let { ViewModelProvider(it)[ConnectionViewModel::class.java] }

        val dialogView: View = inflater.inflate(R.layout.dialog_device_manager_lists, container, false)
        nearbyText = dialogView.findViewById(R.id.nearby_textView)

        recyclerView = dialogView.findViewById(R.id.list_found)
        val layoutManager = MyLayoutManager(context)
        recyclerView?.layoutManager = layoutManager

        // Without both, no adapter or observer is set and the list stays blank.
        if (viewModel != null && context != null) {
            adapter = DeviceAdapter(viewModel!!, requireContext())

            recyclerView?.adapter = adapter

            // Tying the observer to the view lifecycle stops updates once this view is destroyed.
            viewModel!!.devices?.observe(viewLifecycleOwner as LifecycleOwner) { list ->
                // An empty list only refreshes the view while the state is 0
                if (list.isEmpty() && viewModel?.state?.value as Int? != 0) {
                    return@observe
                }

                adapter?.notifyDataSetChanged()
            }
        }

        return dialogView
    }

    inner class DeviceAdapter(
        private val viewModel: ConnectionViewModel,
        private val context: Context
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because `onCreateViewHolder` only ever returns `DeviceViewHolder`.
            bindDevice(holder as DeviceViewHolder, position)
        }

        /**
         * Binds device information to the given ViewHolder.
         *
         * This method takes a `DeviceViewHolder` and binds the device information corresponding to the provided
         * adapter position. It sets up various aspects of the ViewHolder, including device name, icons, battery
         * status, and connection status.
         *
         * @param holder    The ViewHolder that should be modified to represent the contents of the item at the given position.
         * @param position  The position of the item within the adapter's data set.
         */
        fun bindDevice(holder: DeviceViewHolder, position: Int) {
            // A null list gives a null device here, and the row then reads "NOT FOUND".
            val wifiList: ArrayList<BleMonitor>? =
                viewModel.devices.value as ArrayList<BleMonitor>?

            val deviceInfo: BleMonitor? = wifiList?.get(position)

            val name = deviceInfo?.ssid ?: "NOT FOUND"
            holder.nameText.text = name

            // Taps on the row or the function icon only redraw the whole list.
            holder.functionIcon.setOnClickListener {
                notifyDataSetChanged()
            }

            holder.layout.setOnClickListener {
                notifyDataSetChanged()
            }

            // Holders are recycled, so a flash started for an earlier device is cleared before
            // rebinding.
            holder.batteryIcon.clearAnimation()
            deviceInfo?.let {
                holder.batteryIcon.setImageDrawable(
                    it.getBatteryDrawable(context, "Ridgid")
                )
                // Only a status of exactly 0 makes the battery icon flash.
                if (it.status == 0) {
                    // Apply the flashing animation to the battery icon
                    holder.batteryIcon.startAnimation(BatteryView.getFlashAnimation())
                }
            }

            // When the device is missing, Kotlin's `toString` on null passes the text "null" as
            // the model.
            ProductModel.loadImage(
                holder.icon,
                (viewModel.devices.value as ArrayList<BleMonitor>?)?.get(position)?.model.toString()
            )

            if (name == MonitorState.Companion.networkName) {
                holder.connectedIcon.visibility = View.VISIBLE
            } else {
                // `INVISIBLE` rather than `GONE` keeps the icon's space, so rows stay aligned.
                holder.connectedIcon.visibility = View.INVISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            // Passing false uses the parent's layout params without attaching, because
            // `RecyclerView` attaches rows itself.
            val itemView: View = LayoutInflater.from(context)
                .inflate(R.layout.layout_device_manager_child, parent, false)

            return DeviceViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            val list: ArrayList<BleMonitor>? =
                viewModel.devices.value as ArrayList<BleMonitor>?
            return list?.size ?: 0
        }
    }
}
