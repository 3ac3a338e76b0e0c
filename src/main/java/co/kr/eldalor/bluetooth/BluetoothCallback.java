/*
 * Receives events from the Bluetooth layer: the service binding coming and going, scans starting
 * and stopping, devices found, GATT connection changes, services discovered, characteristic data
 * arriving and RSSI readings.
 */
package co.kr.eldalor.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothCallback {
    void onServiceConnected();
    void onServiceDisconnected();
    void onScanStart();
    void onScanStop();
    void onGattConnected(String deviceAddress);
    void onDataAvailable(String uuid, byte[] data);
    void onGattDisconnected(String deviceAddress);
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    void onServicesDiscovered(String name, String address);
    void onRssiUpdate(int rssi);
}
