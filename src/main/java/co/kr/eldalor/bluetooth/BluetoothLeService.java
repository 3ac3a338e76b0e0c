package co.kr.eldalor.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a given
 * Bluetooth LE device.
 */
public class BluetoothLeService extends Service {
    /**
     * Compared against each characteristic's UUID to choose between decoding a heart rate value
     * and passing raw bytes, and to decide the extra descriptor write when enabling notifications.
     */
    public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString(GattUuids.HEART_RATE_MEASUREMENT);
    private static final String LOG_TAG = BluetoothLeService.class.getSimpleName();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String bluetoothDeviceAddress;
    private int connectionState;
    /**
     * Every GATT event is turned into a broadcast scoped to this package. These methods run on a
     * binder thread, not the main thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = BluetoothProfile.STATE_CONNECTED;
                broadcastAction("co.kr.eldalor.bluetooth.ACTION_GATT_CONNECTED");
                // discoverServices() is called inside this log message. Removing the line also
                // drops discovery, and ACTION_GATT_SERVICES_DISCOVERED would never be sent.
                Log.i(LOG_TAG, "[BluetoothLeService] Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i(LOG_TAG, "[BluetoothLeService] Attempting to start service discovery:" + bluetoothGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Receivers of this action call close2(), so the next connect() creates a fresh
                // BluetoothGatt.
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                Log.i(LOG_TAG, "[BluetoothLeService] Disconnected from GATT server.");
                broadcastAction("co.kr.eldalor.bluetooth.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so listeners never learn the service list.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastAction("co.kr.eldalor.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
            } else {
                Log.w(LOG_TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Failed reads are dropped without any broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastCharacteristic("co.kr.eldalor.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications use the same action as reads, so a receiver cannot tell them apart.
            broadcastCharacteristic("co.kr.eldalor.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Sent whatever the status is. Here EXTRA_DATA holds an int, while
            // ACTION_DATA_AVAILABLE uses the same key for other types.
            Intent intent = new Intent("co.kr.eldalor.bluetooth.ACTION_GATT_RSSI");
            intent.setPackage(getPackageName());
            intent.putExtra("co.kr.eldalor.bluetooth.EXTRA_DATA", rssi);
            sendBroadcast(intent);
        }
    };
    /**
     * setPackage limits delivery to receivers in this app.
     */
    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    /**
     * The type of EXTRA_DATA depends on the UUID: a decimal String for heart rate, the raw byte[]
     * for everything else. Receivers must read the matching type.
     */
    private void broadcastCharacteristic(final String action,
                                         final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        final UUID uuid = characteristic.getUuid();
        intent.putExtra("co.kr.eldalor.bluetooth.EXTRA_UUID", uuid.toString());
        // if the characteristic is heart rate measurement
        if (HEART_RATE_MEASUREMENT_UUID.equals(uuid)) {
            // The format comes from bit 0x01 of the flags byte at offset 0 of the value. The value is
            // read starting at byte offset 1.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d(LOG_TAG, "[BluetoothLeService] Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d(LOG_TAG, "[BluetoothLeService] Heart rate format UINT8.");
            }
            // Example: value {0x00, 0x48} as UINT8 gives 72. Value {0x01, 0x48, 0x01} as UINT16
            // (little endian) gives 0x0148 = 328. getIntValue returns null when the value is too
            // short, and unboxing it then throws.
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.d(LOG_TAG, String.format("[BluetoothLeService] Received heart rate: %d", heartRate));
            intent.putExtra("co.kr.eldalor.bluetooth.EXTRA_DATA", String.valueOf(heartRate));
        } else {
            // For all other characteristics, passes the raw bytes on.
            final byte[] data = characteristic.getValue();
            // getValue() can be null if the characteristic was never read or notified.
            intent.putExtra("co.kr.eldalor.bluetooth.EXTRA_DATA", data);
        }
        sendBroadcast(intent);
    }
    private final IBinder binder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * Called when the last client unbinds. It releases the GATT connection, and returning the
     * super result means onRebind is not used.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that 
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. 
        close2();
        return super.onUnbind(intent);
    }
    /**
     * Returns the current BluetoothGatt object, or null if there is none.
     */
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }
    /**
     * Create a LocalBinder class to allow activities to call public methods on this service.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(LOG_TAG, "[BluetoothLeService] Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(LOG_TAG, "[BluetoothLeService] Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }
    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully.
     * The connection result is reported asynchronously through the
     * `BluetoothGattCallback#onConnectionStateChange(android.bluetooth
     * .BluetoothGatt, int, int)` callback.
     */
    public boolean connect(final String address) {
        // A null adapter means initialize() was never run or it failed.
        if (bluetoothAdapter == null || address == null) {
            Log.w(LOG_TAG, "[BluetoothLeService] BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device.  Try to reconnect.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            Log.d(LOG_TAG, "[BluetoothLeService] Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(LOG_TAG, "[BluetoothLeService] Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
        close2();
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(LOG_TAG, "[BluetoothLeService] Trying to create a new connection.");
        // Stored so that a later connect() to the same address takes the reuse path above.
        bluetoothDeviceAddress = address;
        return true;
    }
    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * `BluetoothGattCallback#onConnectionStateChange(android.bluetooth
     * .BluetoothGatt, int, int)` callback.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(LOG_TAG, "[BluetoothLeService] BluetoothAdapter not initialized");
            return;
        }
        // When the adapter is off no disconnect is issued, so no DISCONNECTED callback follows.
        if (bluetoothAdapter.isEnabled())
            bluetoothGatt.disconnect();
    }
    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close2() {
        // Safe to call repeatedly. Clearing the field forces the next connect() to build a new
        // BluetoothGatt, because the reuse path needs it non-null.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
        Log.i(LOG_TAG, "[BluetoothLeService] close()");
    }
    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(LOG_TAG, "[BluetoothLeService] BluetoothAdapter not initialized");
            return;
        }
        // This only enables local delivery. The remote device sends notifications only after the
        // client configuration descriptor is written.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // This is specific to Heart Rate Measurement.
        if (HEART_RATE_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
            // The characteristic must carry the client configuration descriptor; otherwise
            // getDescriptor returns null and setValue throws.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
        // Runs for every characteristic, including heart rate a second time.
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }
    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after `BluetoothGatt#discoverServices()` completes successfully.
     *
     * @return A `List` of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect() or after close2(). The list is empty until discovery has finished.
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }
    /**
     * Write information to the device on a particular characteristic. The write result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth
     * .BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)} callback.
     *
     * @param characteristic The characteristic to write to.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(LOG_TAG, "[BluetoothLeService] BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.writeCharacteristic(characteristic);
    }
}
