/*
 * Declares what a client drives: setup and teardown, scanning, binding the service, connecting to
 * an address, RSSI reads, and writing or subscribing to characteristics by service and
 * characteristic UUID strings.
 */
package co.kr.eldalor.bluetooth;

import android.content.Context;

import java.util.List;

public interface BluetoothInterface {
    boolean init(Context context, BluetoothCallback callback);
    boolean deinit();
    boolean startScan(List<String> serviceUuids);
    boolean stopScan();
    boolean startService();

    boolean connect(String deviceAddress);
    boolean disconnect();
    boolean close();

    boolean readRemoteRssi2();

    boolean writeValue(String service, String characteristic, byte[] data);
    boolean setNotification(String service, String characteristic, boolean isEnable);
}
