/*
 * Puts Android BLE scanning and a bound BluetoothLeService behind BluetoothInterface, and passes
 * their events on to one BluetoothCallback. The calls must come in this order: init stores the
 * context, callback, manager, adapter and scanner; startService then binds the service and
 * registers a receiver for its broadcasts; connect and GATT operations run only after
 * onServiceConnected. The receiver routes each broadcast by its action to the callback. On service
 * discovery it fills a two-level cache of characteristics that writeValue and setNotification look
 * up by UUID string. close undoes startService, and deinit stops scanning and drops what init
 * stored.
 */
package co.kr.eldalor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BluetoothGeneric implements BluetoothInterface {
    private static final String TAG = "BluetoothGeneric";

    /**
     * The receiver's filter and extras rely on these exact strings, so the service's broadcasts
     * must use them. The EXTRA_DATA key holds a byte array for data broadcasts and an int for RSSI
     * broadcasts.
     */
    private static final String ACTION_GATT_CONNECTED = "co.kr.eldalor.bluetooth.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "co.kr.eldalor.bluetooth.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "co.kr.eldalor.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "co.kr.eldalor.bluetooth.ACTION_DATA_AVAILABLE";
    private static final String ACTION_GATT_RSSI = "co.kr.eldalor.bluetooth.ACTION_GATT_RSSI";
    private static final String ACTION_GATT_EXTRA_UUID = "co.kr.eldalor.bluetooth.EXTRA_UUID";
    private static final String ACTION_GATT_EXTRA_DATA = "co.kr.eldalor.bluetooth.EXTRA_DATA";

    /**
     * Set only after leService.connect accepts an address, and cleared by disconnect. The receiver
     * reports this value in its connect and disconnect callbacks and uses it to look up the device
     * name.
     */
    private String deviceAddress;
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until serviceConnection receives the bound service, and null again after the binding is
     * lost or close runs.
     */
    private BluetoothLeService leService;
    private BluetoothCallback callback;
    /**
     * Fetched once in init and kept across deinit. startScan and stopScan use it only when the
     * adapter is enabled.
     */
    private android.bluetooth.le.BluetoothLeScanner leScanner = null;
    /**
     * Makes repeat calls harmless: startScan returns true without restarting while this is set,
     * and stopScan returns true without doing anything while it is clear.
     */
    private boolean scanning = false;
    private HashMap<String, String> scannedDevices = new HashMap<>();
    /**
     * Maps a service UUID string to a map of characteristic UUID strings to characteristics. It is
     * null before discovery and after close, and in either case writeValue and setNotification
     * return false.
     */
    private HashMap<String, HashMap<String, BluetoothGattCharacteristic>> gattServices;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast requires the binding to be to BluetoothLeService in this process. A failed
            // initialize is only logged, and the client is still told the service connected.
            leService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!leService.initialize()) {
                Log.e(TAG, "[BluetoothGeneric] Unable to initialize Bluetooth");
            }
            callback.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Dropping the reference makes setNotification, writeValue and readRemoteRssi2 return
            // false until a new binding arrives.
            leService = null;
            callback.onServiceDisconnected();
        }
    };

    /**
     * Builds a new map instead of merging, so entries from an earlier discovery are gone. Keys
     * come from UUID.toString(), which gives lowercase hyphenated text, so callers must pass UUIDs
     * in that form. When two characteristics in one service share a UUID, the later one replaces
     * the earlier.
     */
    private void cacheServices(List<BluetoothGattService> services) {
        gattServices = new HashMap<>();

        for (BluetoothGattService service : services) {
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            HashMap<String, BluetoothGattCharacteristic> temp = new HashMap<>();
            for (BluetoothGattCharacteristic chara : characteristics) {
                temp.put(chara.getUuid().toString(), chara);
            }
            gattServices.put(service.getUuid().toString(), temp);
        }
    }

    /**
     * Registered by startService and unregistered by close. Any exception thrown inside a branch
     * is caught and dropped without logging.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            try {
                if (ACTION_GATT_CONNECTED.equals(action)) {
                    callback.onGattConnected(deviceAddress);
                } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
                    callback.onGattDisconnected(deviceAddress);
                    // The client hears of the disconnect before close2 runs on the service.
                    leService.close2();
                } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                    // The cache is built before onServicesDiscovered runs, so the client can call
                    // writeValue or setNotification from inside that callback.
                    cacheServices(leService.getSupportedGattServices());
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                    callback.onServicesDiscovered(device.getName(), deviceAddress);
                } else if (ACTION_DATA_AVAILABLE.equals(action)) {
                    String uuid = intent.getStringExtra(ACTION_GATT_EXTRA_UUID);
                    byte[] data = intent.getByteArrayExtra(ACTION_GATT_EXTRA_DATA);
                    callback.onDataAvailable(uuid, data);
                } else if (ACTION_GATT_RSSI.equals(action)) {
                    // Reads the RSSI from the data extra and falls back to 0 when the extra is
                    // absent.
                    int rssi = intent.getIntExtra(ACTION_GATT_EXTRA_DATA, 0);
                    callback.onRssiUpdate(rssi);
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Matches exactly the five actions the receiver handles. Any other broadcast never reaches it.
     */
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_GATT_RSSI);
        return intentFilter;
    }

    /**
     * Forwards each hit from the legacy adapter scan to notifyDeviceFound. stopScan passes it to
     * stopLeScan below API 21.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    notifyDeviceFound(device, rssi, scanRecord);
                }
            };

    /**
     * The same instance is passed to both startScan and stopScan, because the platform matches the
     * stop request to a running scan by its callback.
     */
    private ScanCallback scanCallback =
            new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batch results are only logged and are not forwarded to the client.
                    for (ScanResult result : results) {
                        Log.i(TAG, "[BluetoothGeneric] onBatchScanResults: " + result.getDevice().getAddress() + ", " + result.getDevice().getName());
                    }
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.i(TAG, "[BluetoothGeneric] onScanFailed: " + errorCode);
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    Log.i(TAG, "[BluetoothGeneric] onScanResult: " + result.getDevice().getAddress() + ", " + result.getDevice().getName());

                    super.onScanResult(callbackType, result);

                    // Sends each single result to the client as its device, signal strength and
                    // raw advertisement bytes.
                    notifyDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            };

    /**
     * Drops results while no callback is set, for example a late scan hit after deinit has cleared
     * it.
     */
    private void notifyDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        if (callback == null) {
            return;
        }

        callback.onDeviceFound(device, rssi, scanRecord);
    }

    @Override
    public boolean setNotification(String service, String characteristic, boolean isEnable) {
        Log.i(TAG, "[BluetoothGeneric] setNotification: service: " + GattUuids.lookup(service, service)
                + ", characteristic: " + GattUuids.lookup(characteristic, characteristic)
                + ", enable: " + isEnable);

        if (leService == null) {
            Log.i(TAG, "[BluetoothGeneric] setNotification: mBluetoothLeService is null");
            return false;
        }

        if (gattServices == null) {
            Log.i(TAG, "[BluetoothGeneric] setNotification: mServices is null");
            return false;
        }

        HashMap<String, BluetoothGattCharacteristic> characteristics = gattServices.get(service);
        // A missing service and a missing characteristic both end as null, so they give the same
        // "not found" result.
        BluetoothGattCharacteristic gattCharacteristic = characteristics == null ? null
                : characteristics.get(characteristic);
        if (gattCharacteristic == null) {
            Log.i(TAG, "[BluetoothGeneric] setNotification: characteristic not found");
            return false;
        }

        leService.setCharacteristicNotification(gattCharacteristic, isEnable);

        return true;
    }

    @Override
    public boolean startScan(List<String> serviceUuids) {
        Log.i(TAG, "[BluetoothGeneric] startScan");
        boolean result = false;

        if (bluetoothAdapter == null) {
            Log.i(TAG, "[BluetoothGeneric] mBluetoothAdapter is null");
            return result;
        }

        if (scanning)
            return true;

        List<ScanFilter> filters = null;
        if (serviceUuids != null) {
            filters = new ArrayList<>();
            int length = serviceUuids.size();
            UUID[] uuids = new UUID[length];
            for (int i = 0; i < length; i++) {
                uuids[i] = UUID.fromString(serviceUuids.get(i));
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids[i])).build());
            }
        }

        if (bluetoothAdapter.isEnabled() && leScanner != null) {
            // onScanStart reaches the client before the platform starts the scan, so results never
            // arrive ahead of it.
            scannedDevices.clear();

            // notify to client
            callback.onScanStart();

            // Uses the default ScanSettings, so no scan mode or report delay is set here.
            leScanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);

            scanning = true;
            result = true;
        }

        return result;
    }

    @Override
    public boolean writeValue(String service, String characteristic, byte[] data) {
        Log.i(TAG, "[BluetoothGeneric] writeValue: service: " + GattUuids.lookup(service, service)
                + ", characteristic: " + GattUuids.lookup(characteristic, characteristic)
                + ", data size: " + data.length);

        if (leService == null) {
            Log.i(TAG, "[BluetoothGeneric] writeValue: mBluetoothLeService is null");
            return false;
        }

        if (gattServices == null) {
            Log.i(TAG, "[BluetoothGeneric] writeValue: mServices is null");
            return false;
        }

        HashMap<String, BluetoothGattCharacteristic> characteristics = gattServices.get(service);
        BluetoothGattCharacteristic gattCharacteristic = characteristics == null ? null
                : characteristics.get(characteristic);
        if (gattCharacteristic == null) {
            Log.i(TAG, "[BluetoothGeneric] writeValue: characteristic not found");
            return false;
        }

        gattCharacteristic.setValue(data);

        leService.writeCharacteristic(gattCharacteristic);

        return true;
    }

    @Override
    public boolean startService() {
        Log.i(TAG, "[BluetoothGeneric] startService");

        Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
        boolean service = context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!service) {
            Log.i(TAG, "[BluetoothGeneric] bindService failed");
            return false;
        }
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps delivery to
        // broadcasts from this app. Below it, the app's signature permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(gattUpdateReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(gattUpdateReceiver, createIntentFilter(),
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        return true;
    }

    @Override
    public boolean disconnect() {
        Log.i(TAG, "[BluetoothGeneric] disconnect");

        if (deviceAddress == null) {
            return true;
        }

        deviceAddress = null;
        leService.disconnect();

        return true;
    }

    @Override
    public boolean connect(String deviceAddress) {
        if (deviceAddress == null) {
            Log.i(TAG, "[BluetoothGeneric] DeviceAddress is null");
            return false;
        }

        if (deviceAddress.isEmpty()) {
            Log.i(TAG, "[BluetoothGeneric] DeviceAddress is empty");
            return false;
        }

        Log.i(TAG, "[BluetoothGeneric] connect: " + deviceAddress);

        if (leService.connect(deviceAddress)) {
            this.deviceAddress = deviceAddress;
            return true;
        } else {
            Log.i(TAG, "[BluetoothGeneric] connect: connect failed");
            return false;
        }
    }

    @Override
    public boolean close() {
        if (context == null) {
            Log.i(TAG, "[BluetoothGeneric] mContext is null");
            return false;
        }

        context.unregisterReceiver(gattUpdateReceiver);
        context.unbindService(serviceConnection);
        leService = null;

        gattServices = null;

        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean init(Context context, BluetoothCallback callback) {
        Log.i(TAG, "[BluetoothGeneric] init");

        if (bluetoothManager != null) {
            return true;
        }

        if (context == null || callback == null) {
            Log.i(TAG, "[BluetoothGeneric] init: invalid parameter");
            return false;
        }

        this.context = context;
        this.callback = callback;

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (leScanner == null) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        return true;
    }

    @Override
    public boolean deinit() {
        Log.i(TAG, "[BluetoothGeneric] deinit");

        stopScan();

        // bluetoothManager becomes null, so the next init runs full setup again. leScanner is
        // kept.
        context = null;
        callback = null;
        bluetoothManager = null;
        bluetoothAdapter = null;
        scannedDevices.clear();

        return true;
    }

    @Override
    public boolean readRemoteRssi2() {
        if (leService == null) {
            Log.i(TAG, "[BluetoothGeneric] mBluetoothLeService is null");
            return false;
        }

        if (leService.getBluetoothGatt() == null) {
            Log.i(TAG, "[BluetoothGeneric] mBluetoothLeService.getBluetoothGatt is null");
            return false;
        }

        return leService.getBluetoothGatt().readRemoteRssi();
    }

    @Override
    public boolean stopScan() {
        Log.i(TAG, "[BluetoothGeneric] stopScan");

        if (!scanning) {
            return true;
        }

        if (bluetoothAdapter == null) {
            Log.i(TAG, "[BluetoothGeneric] mBluetoothAdapter is null");
            return false;
        }

        // Below API 21 the legacy adapter call stops the scan. Otherwise the scanner is used, but
        // only while Bluetooth is enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } else {
            if (bluetoothAdapter.isEnabled() && leScanner != null)
                leScanner.stopScan(scanCallback);
        }

        // The flag is cleared and onScanStop is reported even when no platform stop call ran, for
        // example after Bluetooth was switched off.
        scanning = false;
        callback.onScanStop();

        return true;
    }
}
