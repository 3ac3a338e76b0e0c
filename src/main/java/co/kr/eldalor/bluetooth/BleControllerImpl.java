/*
 * Wraps Android Bluetooth LE for a caller that hears about events through a BluetoothCallback.
 * init stores the context and callback and fetches the adapter, and startService binds
 * BluetoothLeService and registers a receiver for its broadcasts. connect, writeValue,
 * setNotification and readRemoteRssi2 forward to the bound service, and the receiver turns the
 * service's broadcasts into callback calls. A services-discovered broadcast rebuilds a map from
 * service UUID to characteristic UUID to characteristic, and later lookups use that map. Scanning
 * runs directly on the adapter; close reverses startService and deinit reverses init.
 */
package co.kr.eldalor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth controller implementation.
 */
public class BleControllerImpl implements BluetoothInterface {
    private Context context;
    private BluetoothCallback callback;
    /**
     * Set only after startLeScan succeeds and cleared by stopScan.
     */
    private boolean scanning = false;
    private HashMap<String, String> discoveredDevices = new HashMap<>();
    /**
     * Address of the last connect the service accepted, cleared by disconnect and close. The
     * receiver reports this field with each GATT event instead of reading an address from the
     * broadcast.
     */
    private String deviceAddress;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeService bluetoothLeService;
    /**
     * Keys are UUID.toString results, which are lowercase hex, so callers must pass lowercase
     * strings for lookups to match. The map is null until the first discovery and again after
     * close.
     */
    private HashMap<String, HashMap<String, BluetoothGattCharacteristic>> gattServices;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast holds because startService binds BluetoothLeService, whose onBind returns
            // its LocalBinder.
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged, and onServiceConnected is still reported, so
            // later service calls that check the adapter return false or do nothing.
            if (!bluetoothLeService.initialize()) {
                Log.e("BluetoothGeneric", "[BluetoothGeneric] Unable to initialize Bluetooth");
            }
            callback.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes setNotification, writeValue and readRemoteRssi2 return
            // false until the service connects again.
            bluetoothLeService = null;
            callback.onServiceDisconnected();
        }
    };
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each action here must also be added in makeGattUpdateIntentFilter, or its broadcasts
            // never reach this method.
            if ("co.kr.eldalor.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                callback.onGattConnected(deviceAddress);
            } else if ("co.kr.eldalor.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                callback.onGattDisconnected(deviceAddress);
                // Releasing the service's GATT object after each disconnect makes a later connect,
                // even to the same address, open a new connection instead of reusing the old
                // object.
                bluetoothLeService.close2();
            } else if ("co.kr.eldalor.bluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Replaces the whole map, so UUIDs from an earlier device stop resolving.
                storeGattServices(bluetoothLeService.getSupportedGattServices());

                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                // getName can return null when the system has no cached name for the device.
                callback.onServicesDiscovered(device.getName(), deviceAddress);
            } else if ("co.kr.eldalor.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                final String uuid = intent.getStringExtra("co.kr.eldalor.bluetooth.EXTRA_UUID");
                // For the heart rate measurement the service stores the rate as a decimal String
                // under this key, for which the byte-array getter yields null.
                final byte[] data = intent.getByteArrayExtra("co.kr.eldalor.bluetooth.EXTRA_DATA");
                callback.onDataAvailable(uuid, data);
            } else if ("co.kr.eldalor.bluetooth.ACTION_GATT_RSSI".equals(action)) {
                // The service sets this extra on each RSSI read it reports, without checking the
                // read status.
                final int rssi = intent.getIntExtra("co.kr.eldalor.bluetooth.EXTRA_DATA", 0);
                callback.onRssiUpdate(rssi);
            }
        }
    };
    /**
     * The legacy scan callback can report the same device more than once, and each result goes
     * straight to the callback.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceScanned(device, rssi, scanRecord);
        }
    };

    /**
     * Store pair(Uuid, BluetoothGattCharacteristic) to dictionary.
     */
    private void storeGattServices(List<BluetoothGattService> servicesList) {
        // A duplicate characteristic UUID within one service keeps only the last one. For example,
        // a service with characteristics A and B becomes one outer key holding an inner map of two
        // entries.
        gattServices = new HashMap();
        for (BluetoothGattService gattService : servicesList) {
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            HashMap<String, BluetoothGattCharacteristic> chHash = new HashMap();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                String key = characteristic.getUuid().toString();
                chHash.put(key, characteristic);
            }
            gattServices.put(gattService.getUuid().toString(), chHash);
        }
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("co.kr.eldalor.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("co.kr.eldalor.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("co.kr.eldalor.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("co.kr.eldalor.bluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("co.kr.eldalor.bluetooth.ACTION_GATT_RSSI");
        return intentFilter;
    }

    private void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results that arrive after deinit has cleared the callback are dropped.
        if (callback == null) return;
        callback.onDeviceFound(device, rssi, scanRecord);
    }

    @Override
    public boolean setNotification(String serviceUuid, String charUuid, boolean enabled) {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] setNotification: service: " + GattUuids.lookup(serviceUuid, serviceUuid)
                + ", characteristic: " + GattUuids.lookup(charUuid, charUuid)
                + ", enable: " + enabled);
        if (bluetoothLeService == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] setNotification: mBluetoothLeService is null");
            return false;
        }
        if (gattServices == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] setNotification: mServices is null");
            return false;
        }
        // Both UUIDs must exist in the last discovery result; an unknown one returns false.
        HashMap<String, BluetoothGattCharacteristic> hash = gattServices.get(serviceUuid);
        if (hash == null) return false;
        BluetoothGattCharacteristic chr = hash.get(charUuid);
        if (chr == null) return false;
        // The service call returns nothing, so true only means both UUIDs were found. Whether the
        // descriptor write succeeds is not reported here.
        bluetoothLeService.setCharacteristicNotification(chr, enabled);
        return true;
    }

    @Override
    public boolean startScan(List<String> services) {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] startScan");

        if (bluetoothAdapter == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] mBluetoothAdapter is null");
            return false;
        }

        // Repeated calls leave the running scan alone, and a new service filter is ignored until
        // stopScan.
        if (scanning) return true;

        UUID[] uuidarr = null;

        if (services != null) {
            int len = services.size();
            uuidarr = new UUID[len];
            for (int i = 0; i < len; i++) {
                // A malformed string makes UUID.fromString throw IllegalArgumentException before
                // any scan state changes.
                UUID uuid = UUID.fromString(services.get(i));
                uuidarr[i] = uuid;
            }
        }

        discoveredDevices.clear();
        // onScanStart fires before the adapter is asked to scan, so the callback sees it even when
        // the start fails and scanning stays false.
        callback.onScanStart();
        boolean ret = false;
        // A null or empty list scans for every device. Otherwise the adapter filters results by
        // the listed service UUIDs.
        if (uuidarr == null || uuidarr.length < 1)
            ret = bluetoothAdapter.startLeScan(leScanCallback);
        else
            ret = bluetoothAdapter.startLeScan(uuidarr, leScanCallback);
        if (!ret) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] mBluetoothAdapter.startLeScan failed");
            return false;
        } else {
            scanning = true;
            return true;
        }
    }

    @Override
    public boolean writeValue(String serviceUuid, String charUuid, byte[] value) {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] writeValue: service: " + GattUuids.lookup(serviceUuid, serviceUuid)
                + ", characteristic: " + GattUuids.lookup(charUuid, charUuid)
                + ", data size: " + value.length);
        if (bluetoothLeService == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] writeValue: mBluetoothLeService is null");
            return false;
        }
        if (gattServices == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] writeValue: mServices is null");
            return false;
        }
        HashMap<String, BluetoothGattCharacteristic> chars = gattServices.get(serviceUuid);
        if (chars == null) return false;
        BluetoothGattCharacteristic chr = chars.get(charUuid);
        if (chr == null) return false;
        // The value is set on the characteristic object kept in the map. True means the write was
        // handed to the service, not that it succeeded.
        chr.setValue(value);
        bluetoothLeService.writeCharacteristic(chr);
        return true;
    }

    @Override
    public boolean startService() {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] startService");
        Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
        // The binding completes asynchronously, so bluetoothLeService is still null here, and
        // callers should wait for onServiceConnected before calling connect.
        boolean ok = context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!ok) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] bindService failed");
            return false;
        }
        // The flag exists from API 33. Not exporting still receives these broadcasts because the
        // service addresses them to this package. Below API 33 the receiver takes broadcasts only
        // from holders of the app's signature permission, that is from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(),
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        return true;
    }

    @Override
    public boolean disconnect() {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] disconnect");
        // The address is cleared before the service disconnects, so the disconnected callback that
        // follows receives null.
        if (deviceAddress == null) return true;
        deviceAddress = null;
        bluetoothLeService.disconnect();
        return true;
    }

    @Override
    public boolean connect(String address) {
        if (address == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] DeviceAddress is null");
            return false;
        }
        if (address.isEmpty()) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] DeviceAddress is empty");
            return false;
        }

        Log.i("BluetoothGeneric", "[BluetoothGeneric] connect: " + address);
        // Success means the attempt started, and the connected state arrives later as
        // ACTION_GATT_CONNECTED.
        boolean ok = bluetoothLeService.connect(address);
        if (!ok) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] connect: connect failed");
            return false;
        }
        deviceAddress = address;
        return true;
    }

    @Override
    public boolean close() {
        if (context == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] mContext is null");
            return false;
        }
        // close must follow a successful startService, because unregisterReceiver throws for a
        // receiver that is not registered.
        context.unregisterReceiver(gattUpdateReceiver);
        // onServiceDisconnected is not called for a deliberate unbind, so the service reference is
        // cleared here by hand. Unbinding lets the service close its GATT in onUnbind.
        context.unbindService(serviceConnection);
        bluetoothLeService = null;
        gattServices = null;
        deviceAddress = null;
        return true;
    }

    @Override
    public boolean init(Context ctxt, BluetoothCallback cbk) {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] init");

        // A non-null manager marks init as done, so a second init keeps the first context and
        // callback.
        if (bluetoothManager != null) return true;

        if (ctxt == null || cbk == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] init: invalid parameter");
            return false;
        }

        context = ctxt;
        callback = cbk;

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }

        if (bluetoothAdapter == null) {
            // getAdapter returns null on hardware without Bluetooth, after which startScan returns
            // false, yet init still reports success.
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return true;
    }

    @Override
    public boolean deinit() {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] deinit");
        // stopScan has to run before the adapter and callback are cleared, since it needs both.
        stopScan();
        context = null;
        callback = null;
        bluetoothManager = null;
        bluetoothAdapter = null;
        discoveredDevices.clear();
        return true;
    }

    @Override
    public boolean readRemoteRssi2() {
        if (bluetoothLeService == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] mBluetoothLeService is null");
            return false;
        }
        if (bluetoothLeService.getBluetoothGatt() == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] mBluetoothLeService.getBluetoothGatt is null");
            return false;
        }
        // Only requests the read. The value arrives later through ACTION_GATT_RSSI and
        // onRssiUpdate.
        return bluetoothLeService.getBluetoothGatt().readRemoteRssi();
    }

    @Override
    public boolean stopScan() {
        Log.i("BluetoothGeneric", "[BluetoothGeneric] stopScan");
        // Treating no scan as success lets deinit call this unconditionally.
        if (!scanning) return true;
        if (bluetoothAdapter == null) {
            Log.i("BluetoothGeneric", "[BluetoothGeneric] mBluetoothAdapter is null");
            return false;
        }
        bluetoothAdapter.stopLeScan(leScanCallback);
        scanning = false;
        callback.onScanStop();
        return true;
    }
}
