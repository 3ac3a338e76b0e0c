/*
 * Keeps the app-wide list of scanned Bluetooth devices in static state, along with a list of
 * devices newly found since the last clear and the last known device. All list changes and lookups
 * go through the shared static lock, which adapters and activities also take from outside while
 * they read the same list. A paused flag decides whether unseen addresses may still be added;
 * while it is set, only entries already listed can be refreshed.
 */
package co.kr.eldalor.bluetoothle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothDeviceManager {

	/**
	 * getDevices hands out this very list, so it is the data behind BluetoothDeviceAdapter.
	 */
	private static List<BluetoothDevice2> devices = new ArrayList<BluetoothDevice2>();
	private static List<BluetoothDevice2> discoveredDevices = new ArrayList<BluetoothDevice2>();
	/**
	 * The lock is reentrant, so setLastDevice can hold it while calling findDeviceIndex and
	 * addDevice, which lock it again.
	 */
	public static Lock lock = new ReentrantLock();

    private static boolean paused;
    private static String lastDeviceAddress;
    private static String lastDeviceName;
    public static int lastDeviceRssi;

	public static boolean addDevice(String deviceName, String deviceAddress, int deviceRssi) {
		boolean added = false;

        // address 가 없는 경우 error
		if(deviceAddress == null || deviceAddress.isEmpty()) {
			return added;
		}

        // name 이 null 인 경우 처리
		if(deviceName == null || deviceName.isEmpty()) {
			deviceName = "Unknown";
		}

		lock.lock();
        // 기기 인덱스 확인
        int index = BluetoothDeviceManager.findDeviceIndex(deviceAddress);
		BluetoothDevice2 info = new BluetoothDevice2(deviceName, deviceAddress, deviceRssi);

        if( (-1 == index) && (!paused))
        {
            // 새로운 주소 수신 기록 중에는 신규 등록
            added = devices.add(info);
            discoveredDevices.add(info);
        }
        else if(index >= 0)
        {
            // 기존 주소가 발견된 경우 치환
            devices.set(index, info);
            added = true;
        }
		lock.unlock();

		return added;
	}

    public static void restoreLastDevice()
    {
        // While paused the list is left as it is, so the entries collected in the last scan stay
        // visible.
        if (paused) return;

        lock.lock();
        // Only devices is cleared; discoveredDevices keeps its entries until
        // clearDiscoveredDevices runs.
        devices.clear();

        // 마지막 기기 정보가 있으면 목록에 다시 추가
        if ( (null != lastDeviceName) && (null != lastDeviceAddress) )
        {
            devices.add(new BluetoothDevice2(lastDeviceName, lastDeviceAddress, lastDeviceRssi));
        }

        lock.unlock();
    }

    public static void clearDiscoveredDevices()
    {
        lock.lock();
        discoveredDevices.clear();
        lock.unlock();
    }

    public static int findDeviceIndex(String address)
    {
        int index = -1;
        boolean isExisted = false;

        if (address != null && !address.equals(""))
        {
            lock.lock();
            for (BluetoothDevice2 device : devices)
            {
                // index starts at -1 and is raised before each compare, so the first element
                // matches as 0. isExisted tells a real match apart from simply reaching the end of
                // the list.
                index++;
                if (device.getAddress().equals(address))
                {
                    isExisted = true;
                    break;
                }
            }
            lock.unlock();
        }

        return (isExisted ? index : -1);
    }

    public static int findDiscoveredDeviceIndex(String address)
    {
        int index = -1;
        boolean isExisted = false;

        if (address != null && !address.equals(""))
        {
            lock.lock();
            for (BluetoothDevice2 device : discoveredDevices)
            {
                index++;
                if (device.getAddress().equals(address))
                {
                    isExisted = true;
                    break;
                }
            }
            lock.unlock();
        }

        return (isExisted ? index : -1);
    }

	public static ArrayList<BluetoothDevice2> getDevices() {
		return (ArrayList<BluetoothDevice2>) devices;
	}

    public static void setPaused(boolean pause)
    {
        paused = pause;
    }

    public static void setLastDevice(String name, String address, int rssi)
    {
        if (name == null || address == null || name.isEmpty() || address.isEmpty()) return;

        // The last-device fields are stored before the list is touched, so restoreLastDevice can
        // re-add this device later even if it is not listed now.
        lastDeviceName = name;
        lastDeviceAddress = address;
        lastDeviceRssi = rssi;

        lock.lock();
        int found = findDeviceIndex(address);

        if (-1 == found)
        {
            // While paused, addDevice drops an unseen address, so the device appears only once
            // restoreLastDevice runs at the next scan start.
            addDevice(name, address, rssi);
        }
        else
        {
            BluetoothDevice2 info = devices.get(found);

            // The stored object is updated in place, and set writes the same reference back.
            info.update(name, address, rssi);
            devices.set(found, info);
        }
        lock.unlock();
    }
}
