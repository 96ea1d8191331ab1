/*
 * Holds the fields decoded from one monitor's BLE advertisement and turns them into a battery
 * icon, a JSON string or a text line. The scanner builds the instances and relies on equals and
 * hashCode to drop duplicate results. Both compare every field except the BluetoothDevice, so two
 * monitors with matching fields count as equal even when they come from different devices.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.drawable.Drawable
import bluetooth.model.ProductModel
import com.jalrerel.hqxlivestream.R
import org.json.JSONObject

class BleMonitor(
	val name: String,
	val device: BluetoothDevice,
	val model: ProductModel,
	val status: Int,
	private val wifiEnabled: Boolean,
	private val wifiMode: WifiMode,
	private val ssidFits: Boolean,
	private val ip: String,
	val ssid: String,
	private val schema: Int) {

	enum class WifiMode {
		HOST,
		CLIENT;

		companion object {
			/**
			 * A clear bit maps to HOST and a set bit maps to CLIENT; the scanner passes in whether
			 * bit 0x02 of the status byte is set.
			 */
			fun fromBoolean(value: Boolean): WifiMode {
				return if (!value) {
					HOST;
				} else {
					CLIENT;
				}
			}
		}
	}


	/**
	 * Picks the icon by the exact status value, 0 to 4. The branch chosen by the literal battery
	 * type string gives 3 and 2 their own partial icons, while the other branch shows 3 as yellow
	 * and 2 to 0 as red. Any other status, including a value with flag bits set that exceeds 4,
	 * falls through to null.
	 */
	fun getBatteryDrawable(
		context: Context,
		batteryType: String,
	): Drawable? {
		if (batteryType == "Ridgid") {
			if (status == 4)
				return context.resources.getDrawable(R.drawable.battery_green)
			else if (status == 3)
				return context.resources.getDrawable(R.drawable.battery_green_partial)
			else if (status == 2)
				return context.resources.getDrawable(R.drawable.battery_red_partial)
			else if (status == 1)
				return context.resources.getDrawable(R.drawable.battery_red)
			else if (status == 0)
				return context.resources.getDrawable(R.drawable.battery_red)
		} else {
			if (status == 4) {
				return context.resources.getDrawable(R.drawable.battery_green)
			} else if (status == 3) {
				return context.resources.getDrawable(R.drawable.battery_yellow)
			} else if (status == 2) {
				return context.resources.getDrawable(R.drawable.battery_red)
			} else if (status == 1) {
				return context.resources.getDrawable(R.drawable.battery_red)
			} else if (status == 0) {
				return context.resources.getDrawable(R.drawable.battery_red)
			}
		}
		return null
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other == null || javaClass != other.javaClass) return false
		other as BleMonitor

		if (name != other.name) return false
		if (model != other.model) return false
		if (status != other.status) return false
		if (wifiEnabled != other.wifiEnabled) return false
		if (wifiMode != other.wifiMode) return false
		if (ssidFits != other.ssidFits) return false
		if (ip != other.ip) return false
		if (ssid != other.ssid) return false
		if (schema != other.schema) return false

		return true
	}

	/**
	 * The MAC address comes from the device, which equals leaves out. A NullPointerException
	 * raised while building the object yields an empty string instead of being thrown.
	 */
	fun toJson(): String {
		try {
			val json = JSONObject()

			json.put("name", this.name)
			json.put("macAddress", device.address)
			json.put("model", this.model.toString())
			json.put("status", this.status)
			json.put("wifiEnabled", this.wifiEnabled)
			json.put("wifiMode", this.wifiMode)
			json.put("ssidFits", this.ssidFits)
			json.put("ip", this.ip)
			json.put("ssid", this.ssid)
			json.put("schema", this.schema)

			return json.toString()
		} catch (e: NullPointerException) {
			e.printStackTrace()
			return ""
		}
	}

	/**
	 * Folds the same fields as equals with the multiplier 31, so equal monitors get equal hashes.
	 */
	override fun hashCode(): Int {
		var result = name.hashCode()
		result = 31 * result + model.hashCode()
		result = 31 * result + status
		result = 31 * result + wifiEnabled.hashCode()
		result = 31 * result + wifiMode.hashCode()
		result = 31 * result + ssidFits.hashCode()
		result = 31 * result + ip.hashCode()
		result = 31 * result + ssid.hashCode()
		result = 31 * result + schema
		return result
	}

	/**
	 * Fields are joined with spaces; schema and the device are left out.
	 */
	override fun toString(): String {
		return name+" "+model+" "+status+" "+wifiEnabled+" "+wifiMode.name+" "+ssidFits+" "+ip+" "+ssid
	}
}
