/*
 * Drives a BLE connection, through the Nordic BleManager, to a peripheral that exposes one custom
 * service with a write characteristic and a notify characteristic, and acts as its own
 * connection-callbacks listener. startConnection stores the view model, monitor and result
 * callback, then connects. The library then calls isRequiredServiceSupported, which caches the two
 * characteristics that initialize and later writes use, and onDeviceReady reports success.
 * setLedOn writes a power-read command, whose completed write triggers a descriptor read, and the
 * reply text decides whether to write power-on or to pause and disconnect. The static
 * LedCommands.lastCommand links each completed write back to the command last built.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.callback.ConnectionCallback;
import app.ui.DebugToast;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

public final class LedBleManager extends BleManager implements BleManagerCallbacks {
  public static final LedBleManager.Companion Companion = new LedBleManager.Companion();
  private static final UUID SERVICE_UUID;
  private static final UUID SERVICE_NOTIFY_UUID;
  private static final UUID SERVICE_LED_UUID;
  private boolean ledOn;
  private ConnectionViewModel viewModel;
  /**
   * Monitor whose device is connected; it is handed back to the view model before each disconnect
   * this class starts.
   */
  private BleMonitor selectedMonitor;
  /**
   * Cached by isRequiredServiceSupported and null until services are discovered; every read, write
   * and notification setup here goes through this field or the next one.
   */
  private BluetoothGattCharacteristic ledCharacteristic;
  private BluetoothGattCharacteristic notifyCharacteristic;
  private ConnectionCallback callback;
  /**
   * Built in the constructor and shared by the notification callback and the first read of the
   * notify characteristic.
   */
  private final DataReceivedCallback dataCallback;

  @Override
  public void onBondingRequired(BluetoothDevice device) {
    Log.i("MyBleManager", "Bonding required " + device.getName());
  }

  @Override
  public void onBondingFailed(BluetoothDevice device) {
    Log.i("MyBleManager", "Bond fail " + device.getName());
    DebugToast.showDebugToast(getContext(), "Bonding failed: " + device.getName());
  }

  @Override
  public void onBonded(BluetoothDevice device) {
  }

  @Override
  public void onDeviceDisconnecting(BluetoothDevice device) {
    Log.i("MyBleManager", "Disconnecting " + device.getName());
  }

  @Override
  public void onDeviceConnecting(BluetoothDevice device) {
    Log.i("MyBleManager", "Connecting " + device.getName());
  }

  @Override
  public void onDeviceDisconnected(BluetoothDevice device) {
    Log.i("MyBleManager", "Disconnected " + device.getName());
    DebugToast.showDebugToast(getContext(), "Disconnected: " + device.getName());
  }

  @Override
  public void onError(BluetoothDevice device, String message, int errorCode) {
    Log.w("MyBleManager", message);
  }

  @Override
  public void onLinkLossOccurred(BluetoothDevice device) {
    Log.i("MyBleManager", "Link loss " + device.getName());
  }

  @Override
  public void onDeviceNotSupported(BluetoothDevice device) {
    Log.i("MyBleManager", "Device not supported " + device.getName());
    DebugToast.showDebugToast(getContext(), "Device not supported: " + device.getName());
  }

  @Override
  public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
  }

  @Override
  public void onDeviceConnected(BluetoothDevice device) {
    Log.i("MyBleManager", "Connected " + device.getName());
    DebugToast.showDebugToast(getContext(), "Connected: " + device.getName());
  }

  @Override
  public void onDeviceReady(BluetoothDevice device) {
    Log.i("MyBleManager", "Ready " + device.getName());
    // Only success is reported through the callback, so startConnection must have run first to set
    // it; connection failures show a toast in onConnectFailed and never call it.
    callback.onConnectionResult(true);
  }

  @Override
  protected BleManagerGattCallback getGattCallback() {
    // The library calls isRequiredServiceSupported first and initialize only after it returns
    // true, so the cached characteristics are set before initialize uses them.
    return new BleManagerGattCallback() {
      @Override
      protected void initialize() {
        // Uses the characteristics stored by isRequiredServiceSupported.
        LedBleManager.this.readCharacteristic(ledCharacteristic).enqueue();
        // Setting the notification callback is not a queued request, so it takes effect before the
        // enqueued read and enable, and both the first value and later notifications reach
        // dataCallback.
        LedBleManager.this.setNotificationCallback(notifyCharacteristic).with(dataCallback);
        LedBleManager.this.readCharacteristic(notifyCharacteristic).with(dataCallback).enqueue();
        LedBleManager.this.enableNotifications(notifyCharacteristic).enqueue();
      }

      @Override
      protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        // Returning false makes the library reject the device, which leads to
        // onDeviceNotSupported.
        BluetoothGattService service = gatt.getService(LedBleManager.SERVICE_UUID);
        if (service != null) {
          ledCharacteristic = service.getCharacteristic(LedBleManager.SERVICE_LED_UUID);
          notifyCharacteristic = service.getCharacteristic(LedBleManager.SERVICE_NOTIFY_UUID);

          // Write property on the LED characteristic, notify property on the notify characteristic
          boolean writable = (ledCharacteristic.getProperties() & 8) > 0;
          boolean notifiable = (notifyCharacteristic.getProperties() & 16) > 0;

          // Both properties must be present; for example, a LED characteristic with only the read
          // bit (2) gives writable false, and the device is rejected.
          boolean supported = false;
          if (writable && notifiable) {
            supported = true;
          }

          Log.i("MyBleManager", "Is Required Service Supported: " + supported);
          return supported;
        } else {
          Log.i("MyBleManager", "No service");
          DebugToast.showDebugToast(getContext(), "Service not found.");
          return false;
        }
      }

      @Override
      protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicRead(gatt, characteristic);
        Log.i("MyBleManager", "Characteristic read " + Arrays.toString(characteristic.getValue()));
        DebugToast.showDebugToast(getContext(), "Reading characteristic: " + Arrays.toString(characteristic.getValue()));
      }

      @Override
      protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicWrite(gatt, characteristic);
        Log.i("MyBleManager", "Characteristic write");
        // lastCommand is the most recently built command, which can differ from the one just
        // written if another was built after this write was queued.
        LedBleManager.LedCommands commands = LedBleManager.LedCommands.INSTANCE;
        DebugToast.showDebugToast(getContext(), "Writing characteristic: " + commands.getLastCommand());
        // Only a completed power-read write leads on to the descriptor read; the on and off writes
        // stop here.
        if ("RP\r".equals(commands.getLastCommand())) {
          // Reading the first descriptor of the notify characteristic is what drives
          // onDescriptorRead.
          LedBleManager.this.readDescriptor(notifyCharacteristic.getDescriptors().get(0)).enqueue();
        }
      }

      @Override
      protected void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        super.onDescriptorRead(gatt, descriptor);
        // The reply text comes from the parent characteristic's cached value, not from the
        // descriptor's own value.
        byte[] value = descriptor.getCharacteristic().getValue();
        String response = new String(value, StandardCharsets.UTF_8);
        // Dispatches by hash code and then confirms with equals, so only the exact replies PU, PY
        // and PZ, each ending in a carriage return, act; any other text does nothing.
        switch(response.hashCode()) {
          case 79528:
              if (response.equals("PU\r")) {
                  // This writes "WPZ\r" and replaces lastCommand, so the resulting write does not
                  // match "RP\r" in onCharacteristicWrite.
                  LedBleManager.this.togglePower(true);
              }
              break;
          case 79652:
            if(response.equals("PY\r")) {
              // PY and PZ get the same handling: a pause, then the selection is published and a
              // disconnect is queued.
              LedBleManager.this.refreshAfterDelay();
            }
            break;
          case 79683:
            if(response.equals("PZ\r")) {
              LedBleManager.this.refreshAfterDelay();
            }
        }
      }

      @Override
      protected void onServicesInvalidated() {
      }
    };
  }

  /**
   * Called only from togglePower, so state 2 is pushed to the view model before each on or off
   * write.
   */
  private final void resetStatus() {
    this.viewModel.setState(2);
  }

  public final void startConnection(ConnectionViewModel viewModel, BleMonitor selectedMonitor, ConnectionCallback callback) {
    this.viewModel = viewModel;
    this.selectedMonitor = selectedMonitor;
    this.callback = callback;
    // Turning auto-connect off makes this a direct connection attempt, and a failure runs
    // onConnectFailed with this manager.
    connect(selectedMonitor.getDevice()).useAutoConnect(false).fail((bluetoothDevice, i) -> LedBleManager.onConnectFailed(this, bluetoothDevice, i)).enqueue();
  }

  /**
   * Blocks the calling thread for one second, then publishes the selected monitor and queues a
   * disconnect. An interrupt during the sleep is rethrown unchecked and skips both steps.
   */
  public final void refreshAfterDelay() {
    try {
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      // Writing throw here lets the method end at this point, since sneakyThrow itself never
      // returns normally.
      throw sneakyThrow(e);
    }
    this.viewModel.setDeviceSelection(this.selectedMonitor);
    disconnect().enqueue();
  }

  public final void togglePower(boolean on) {
    Log.i("MyBleManager", "Toggling power");
    DebugToast.showDebugToast(getContext(), "Toggling Power State");
    this.resetStatus();
    // true writes WPZ\r and false writes WPU\r; building the command also records it as
    // lastCommand.
    Data command = on ? LedBleManager.LedCommands.INSTANCE.ledOnCommand() : LedBleManager.LedCommands.INSTANCE.ledOffCommand();
    writeCharacteristic(this.ledCharacteristic, command).enqueue();
  }

  public final void setLedOn(boolean on) {
      ledOn = on;
      // Sends the power-read command "RP\r"; its completed write is what onCharacteristicWrite reacts to. The ledOn
      // flag is only stored here.
      Data toggleCommand = LedCommands.INSTANCE.powerReadCommand();
      writeCharacteristic(ledCharacteristic, toggleCommand).enqueue();
  }

  public LedBleManager(Context context) {
    super(context);
    setGattCallbacks(this);
    this.dataCallback = new DataReceivedCallback() {
      @Override
      public void onDataReceived(BluetoothDevice device, Data data) {
        // Decodes the whole payload as a string from offset 0, and a null result is ignored.
        String data_msg = data.getStringValue(0);
        if (data_msg != null) {
          // A message with F first and R fifth, for example F123R, sets state 6, publishes the
          // selection and disconnects.
          if (data_msg.charAt(0) == 'F' && data_msg.charAt(4) == 'R') {
            viewModel.setState(6);
            viewModel.setDeviceSelection(selectedMonitor);
            LedBleManager.this.disconnect().enqueue();
          }
          else if ((data_msg.charAt(0) != 'P' || data_msg.charAt(1) != 'U') && data_msg.charAt(0) == 'P') {
            data_msg.charAt(1);
          }
        }
      }
    };
  }

  /**
   * Singleton command factory. Each method stores its command text in the static lastCommand
   * before returning it as Data, so every caller shares that one value.
   */
  public static final class LedCommands {
    /**
     * Stays empty until the first command is built.
     */
    private static String lastCommand = "";
    public static final LedBleManager.LedCommands INSTANCE;

    private LedCommands() {
    }

    public final Data powerReadCommand() {
        lastCommand = "RP\r";
        return Data.from("RP\r");
    }

    public final Data ledOnCommand() {
        lastCommand = "WPZ\r";
        return Data.from("WPZ\r");
    }

    public final Data ledOffCommand() {
        lastCommand = "WPU\r";
        return Data.from("WPU\r");
    }

    public final String getLastCommand() {
      return lastCommand;
    }

    static {
      INSTANCE = new LedCommands();
    }
  }

  public static final class Companion {
    private Companion() {
    }
  }

  static {
    SERVICE_UUID = UUID.fromString("fdeafdea-b5a3-f393-e0a9-e50e24dcca9e");
    SERVICE_NOTIFY_UUID = UUID.fromString("fdea0002-b5a3-f393-e0a9-e50e24dcca9e");
    SERVICE_LED_UUID = UUID.fromString("fdea0001-b5a3-f393-e0a9-e50e24dcca9e");
  }

  /**
   * Ignores the device and the status, so every failure shows the same long toast.
   */
  private static final void onConnectFailed(LedBleManager manager, BluetoothDevice device, int status) {
    Toast.makeText(manager.getContext(), R.string.device_not_found, Toast.LENGTH_LONG).show();
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is not checked at runtime, so the original exception, even a checked one,
    // propagates unchanged.
    throw (T) thrown;
  }
}
