/*
 * Runs a five-second BLE scan and keeps only named devices that advertise a service UUID matching
 * a masked target. Each match has its manufacturer data decoded into a BleMonitor, and the
 * deduplicated list and numeric state codes go to a ConnectionViewModel through LiveData posts.
 * beginScanning checks the adapter, location permission and GPS, then runs startScan on a worker
 * thread. startScan schedules stopScan, which publishes the results. The scan callback, the start
 * thread and the stop thread all share scanResults, so every access to it is synchronized on the
 * list.
 */
package app.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.location.LocationManager
import android.os.ParcelUuid
import android.util.Log
import capabilities.Capabilities
import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class BleScanner(
	val context: Activity,
	private val bleScanner: BluetoothLeScanner) {

	companion object {
		/**
		 * This flag lives in the companion, so it is shared by every scanner instance. It blocks a
		 * second startScan until stopScan or onScanFailed clears it.
		 */
		private var scanning = false;
		private val HEX_CHARS = "0123456789ABCDEF".toCharArray()
		private val SERVICE_UUID = ParcelUuid(UUID.fromString("0000fdea-0000-0000-0000-000000000000"))
		private val SERVICE_UUID_MASK = ParcelUuid(UUID.fromString("00001111-0000-0000-0000-000000000000"))
	}

	/**
	 * Set by beginScanning and null until then, so any post made before that call is skipped.
	 */
	private var viewModel: ConnectionViewModel? = null
	private val scanResults = ArrayList<BleMonitor>()

	/**
	 * A device is added once per matching service UUID, so it can appear several times; stopScan
	 * removes the repeats with distinct().
	 */
	private val scanCallback = object: ScanCallback() {
		override fun onScanFailed(errorCode: Int) {
			super.onScanFailed(errorCode)
			scanning = false
		}

		override fun onScanResult(callbackType: Int, result: ScanResult?) {
			super.onScanResult(callbackType, result)

			if (!Capabilities.hasBlePermission(context)) return

			// A device whose name is blank is skipped. A device with no name fails
			// the name check below.
			var namedDevice = result?.device?.name?.let { it.isBlank() }
			if (namedDevice != true) {
				// Check the advertised service UUIDs against the masked service UUID.
				if (result?.device != null && result.device.name != null) {
					if (result.scanRecord != null && result.scanRecord!!.serviceUuids != null) {
						for (serviceUuid in result.scanRecord!!.serviceUuids) {
							val uuidAfterMask =
								applyMask(
									serviceUuid.uuid.toString(),
									SERVICE_UUID_MASK.toString()
								)
							if (uuidAfterMask == SERVICE_UUID.toString()) {
								addScanResult(result)
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies a ParcelUUID mask to a uuid string.
	 */
	private fun applyMask(uuid: String, mask: String): String {
		// Both strings are split into characters the same way, so their indexes line up. Each
		// position where the mask has '0' becomes '0', and every other position, hyphens included,
		// keeps the uuid's character. For example, "0000fdea-0000-1000-8000-00805f9b34fb" keeps
		// only characters 4 to 7 and the hyphens, giving "0000fdea-0000-0000-0000-000000000000".
		val numReplaceBytes = mask.length
		val replacementChars = mask.split("").toTypedArray()
		val uuidChars = uuid.split("").toTypedArray()
		for (i in 0..numReplaceBytes) {
			if (replacementChars[i] == "0") uuidChars[i] = "0"
		}
		val sb = StringBuilder()
		for (i in uuidChars.indices) {
			sb.append(uuidChars[i])
		}
		return sb.toString()
	}

	/**
	 * Reads the bytes little-endian: byte i is masked to 0..255 and shifted left by 8*i, so [0x34,
	 * 0x12] gives 0x1234 = 4660.
	 */
	fun bytesToInt(bytes: ByteArray): Int {
		var result = 0
		for (i in bytes.indices) {
			result = result or ((bytes[i].toInt() and 0xff) shl (8 * i))
		}
		return result
	}

	private fun parseDevice(
		record: ScanRecord,
		device: BluetoothDevice,
		name: String): BleMonitor {

		// Only the first manufacturer ID's data is read. Bytes 0-1 hold the model code, byte 2 the
		// schema, byte 3 the status flags, bytes 4-7 an IPv4 address and the rest the SSID. Data
		// shorter than that throws, and addScanResult catches it.
		val manufacturerData = record.manufacturerSpecificData[record.manufacturerSpecificData.keyAt(0)]
		val productModel = bluetooth.model.ProductModel.fromCode(bytesToInt(manufacturerData.copyOfRange(0, 2)))
		val schema = bytesToInt(byteArrayOf(manufacturerData[2]))
		val status = bytesToInt(byteArrayOf(manufacturerData[3]))
		// Bit 0x01 is wifi enabled, bit 0x02 the mode and bit 0x04 whether the SSID fits; the
		// whole byte, flags included, is still passed on as status.
		val wifiEnabled = (status and 0x01) == 0x01
		val wifiMode = BleMonitor.WifiMode.fromBoolean((status and 0x02) == 0x02)
		val ssidFits = (status and 0x04) == 0x04


		val ip4ArrayBytes = manufacturerData.copyOfRange(4, 8)
		var ipBuilder = StringBuilder()
		for (i in ip4ArrayBytes.indices) {
			ipBuilder.append(ip4ArrayBytes[i].toInt() and 0xff)

			if (i != ip4ArrayBytes.lastIndex) {
				ipBuilder.append(".")
			}
		}
		val ssidArrayBytes = manufacturerData.copyOfRange(8, manufacturerData.size)
		var ssidBuilder = StringBuilder()

		for (i in ssidArrayBytes) {
			// Only codes 33 to 126 are kept, so spaces, control bytes and non-ASCII bytes are
			// dropped.
			if (i in 33..126) {
				ssidBuilder.append(i.toInt().toChar())
			}
		}

		val ip = ipBuilder.toString()
		val ssid = ssidBuilder.toString().trim()

		return BleMonitor(
			name, device, productModel, status,
			wifiEnabled, wifiMode, ssidFits, ip, ssid, schema
		)
	}

	fun beginScanning(viewModel: ConnectionViewModel) {
		if (!Capabilities.hasBlePermission(context)) return

		try {
			this.viewModel = viewModel

			val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

			// enable() returns before the radio is on, so the 100 ms sleep gives it a moment to
			// come up.
			if (!bluetoothAdapter.isEnabled) {
				bluetoothAdapter.enable()
				Thread.sleep(100)
			}

			val locationPermGranted = Capabilities.hasLocationPermission(context)
			val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager;
			val gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
			val deviceCanScan = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner != null

			// A missing location permission posts 5 and skips the other checks. A missing LE
			// scanner or a disabled GPS provider posts 4. Otherwise the scan starts on a new
			// thread.
			if (!locationPermGranted) {
				this.viewModel?.state?.postValue(5)
			} else if (!deviceCanScan || !gpsProviderEnabled) {
				this.viewModel?.state?.postValue(4)
			} else {
				Thread { startScan() }.start()
			}
		}catch(e: IllegalStateException) {
			Log.e("AssociatedDeviceFragmen", "No bt adapter found.")
		}
	}

	private fun startScan() {
		if (!Capabilities.hasBlePermission(context)) return

		if (scanning) return

		synchronized(scanResults) { scanResults.clear() }

		viewModel?.state?.postValue(0)

		val builder = ScanSettings.Builder()
		builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
		}

		// No filters are passed, so every advertisement reaches the callback and all filtering
		// happens there.
		bleScanner.startScan(null, builder.build(), scanCallback)

		scanning = true;

		// A ScheduledThreadPoolExecutor by default still runs delayed tasks already scheduled
		// before shutdown, so stopScan fires after 5 seconds and then the pool ends.
		val executor = Executors.newScheduledThreadPool(1)
		executor.schedule({ stopScan() }, 5000, TimeUnit.MILLISECONDS)
		executor.shutdown()
	}

	fun stopScan() {
		if (!Capabilities.hasBlePermission(context)) return

		// Runs on its own thread. Flushing after the stop delivers any batched results before the
		// list is copied.
		Thread {
			bleScanner.stopScan(scanCallback)
			bleScanner.flushPendingScanResults(scanCallback)

			// distinct() relies on BleMonitor.equals, which ignores the device. The copy taken
			// under the lock is what gets posted, followed by state 3 for an empty list and 1
			// otherwise.
			val list = synchronized(scanResults) { ArrayList(scanResults.distinct()) }
			viewModel?.devices?.postValue(list)
			viewModel?.state?.postValue(if (list.isEmpty()) 3 else 1)

			scanning = false;
		}.start()
	}

	/**
	 * Returns early without a name or scan record. A parse exception is printed and dropped, so
	 * one malformed advertisement does not end the scan.
	 */
	private fun addScanResult(result: ScanResult?) {
		val name = result?.device?.name ?: return

		val record = result.scanRecord ?: return

		try {
			val monitor = parseDevice(record, result.device, name)
			synchronized(scanResults) { scanResults.add(monitor) }
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
