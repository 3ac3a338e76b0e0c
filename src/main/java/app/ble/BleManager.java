/*
 * Bridges a BLE serial-port service and a TCP client: bytes notified on the TX characteristic are
 * sent to the TCP socket, and bytes received from TCP are framed into packets and written to the
 * RX characteristic. When init gets a non-null listener, it starts the TCP client thread first and
 * then sets up Bluetooth. The TCP client's onReady starts the Bluetooth service, and the resulting
 * onServiceConnected is what lets connect() proceed. The flags isServiceRunning, isConnecting,
 * isConnected and isScanning are shared between the public methods and the two callback classes,
 * and they decide which calls go through. deinit drops any link and scan before releasing
 * Bluetooth and then the TCP thread.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.tcp.api.TcpClientListener;
import app.tcp.client.TcpClient;
import app.logging.LogConfig;
import app.logging.LogPrinter;

import co.kr.eldalor.bluetooth.BluetoothInterface;
import co.kr.eldalor.bluetooth.GattUuids;

import java.nio.ByteBuffer;

public class BleManager
{
	private static final String LOG_TAG = "BLEManager";
	private static final String LOG_TITLE = "[BLEManager] ";

	private static final String SERVICE_UUID = "0783b03e-8535-b5a0-7140-a304d2495cb7";
	private static final String VSP_TX_UUID = "0783b03e-8535-b5a0-7140-a304d2495cb8";
	private static final String VSP_FLOWCONTROL_NOTIFY_UUID = "0783b03e-8535-b5a0-7140-a304d2495cb9";
	private static final String VSP_RX_UUID = "0783b03e-8535-b5a0-7140-a304d2495cba";

	/**
	 * Maximum payload bytes per framed write; with the 5 framing bytes added in
	 * TcpCallback.onData, each write is at most 100 bytes.
	 */
	private static final int VSP_TX_PACKET_SIZE = 95;

	public interface BleListener
	{
		void onConnected(String deviceName, String deviceAddress);
		void onDisconnected(String deviceAddress);
		void onStartService();
		void onStopService();
		void onRssi(int rssi);
	}

	public interface ScanListener
	{
		void onBeginScan();
		void onEndScan();
		void onDeviceFound(String deviceName, String deviceAddress, int rssi);
	}

	/**
	 * These flags are written by the Bluetooth callbacks and by the public methods, and read by
	 * the public methods to gate scanning, connecting and teardown.
	 */
	private boolean isInitialized = false;
	private boolean isServiceRunning = false;
	private boolean isConnecting = false;
	private boolean isConnected = false;
	private boolean isScanning = false;

	private String deviceAddress = null;
	private TcpClient sockThread = null;
	/**
	 * Handed to the TcpClient constructor in initTcpClient and not otherwise used here.
	 */
	private LogPrinter sendQueue = new LogPrinter();
	private BluetoothInterface bluetooth = null;

	private BleListener listener = null;
	private ScanListener scanListener = null;
	private TcpCallback tcpCallback = new TcpCallback();
	private BluetoothCallback bluetoothCallback = new BluetoothCallback();

	protected class BluetoothCallback implements co.kr.eldalor.bluetooth.BluetoothCallback
	{
		@Override
		public void onServiceConnected()
		{
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onStartService ()");
			// connect() refuses to run until this is set, so no link can be requested before the
			// service reports it is up.
			isServiceRunning = true;

			if (listener != null)
			{
				listener.onStartService();
			}
		}

		@Override
		public void onServiceDisconnected()
		{
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onStopService ()");
			isServiceRunning = false;
			if (listener != null)
			{
				listener.onStopService();
			}
		}

		@Override
		public void onGattDisconnected(String deviceAddress)
		{
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onDisconect (): address: " + deviceAddress);
			isConnecting = false;
			isConnected = false;

			// Once the service has stopped, a late disconnect is not forwarded to the listener.
			if (isServiceRunning && listener != null)
			{
				listener.onDisconnected(deviceAddress);
			}
		}

		@Override
		public void onGattConnected(String deviceAddress)
		{
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onConnecting (): address: " + deviceAddress);
			// Asks for the signal strength as soon as the link is up; the value arrives later
			// through onRssiUpdate.
			bluetooth.readRemoteRssi2();
			isConnecting = true;
			isConnected = false;
		}

		@Override
		public void onServicesDiscovered(String deviceName, String deviceAddress)
		{
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onConnectCompleted (): name: " + deviceName);
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onConnectCompleted (): address: " + deviceAddress);
			isConnecting = false;
			isConnected = true;
			// Enables notifications on TX so that the device's outgoing bytes arrive through
			// onDataAvailable and get forwarded to TCP.
			bluetooth.setNotification(SERVICE_UUID, VSP_TX_UUID, true);

			if (listener != null)
			{
				listener.onConnected(deviceName, deviceAddress);
			}
		}

		@Override
		public void onDeviceFound(BluetoothDevice device, int rssi, byte[] bytes)
		{
			// The scanning flag is set on the first device found, not in onScanStart, so startScan
			// does not treat a scan as running until something has been seen.
			isScanning = true;

			if (scanListener != null)
			{
				scanListener.onDeviceFound(device.getName(), device.getAddress(), rssi);
			}
		}

		@Override
		public void onDataAvailable(String charUuid, byte[] data)
		{
			String logMsg;
			if (data == null)
			{
				return;
			}

			if (data.length < 1)
			{
				return;
			}

			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onReadValue (): size = " + data.length);
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onReadValue (): hex  = " + HexUtil.toHex(data, true));

			// Only TX data is relayed to the socket; data from any other characteristic is just
			// logged with its registered name.
			if (charUuid.equals(VSP_TX_UUID))
			{
				if (sockThread != null)
				{
					Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onReadValue (): data size: " + data.length);
					sockThread.send(data);
				}
				else
				{
					logMsg = LOG_TITLE + "BluetoothCallback.onReadValue (): mSockThread is null";
					Log.i(LOG_TAG, logMsg);
				}
			}
			else
			{
				logMsg = LOG_TITLE + "BluetoothCallback.onReadValue (): uuid name: "
						+ GattUuids.lookup(charUuid, charUuid);
				Log.i(LOG_TAG, logMsg);
			}
		}

		@Override
		public void onRssiUpdate(int rssi)
		{
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onRSSI (): " + rssi);

			if (listener != null)
			{
				listener.onRssi(rssi);
			}
		}

		@Override
		public void onScanStart()
		{
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onBeginScan ()");
			if (scanListener != null)
			{
				scanListener.onBeginScan();
			}
		}

		@Override
		public void onScanStop()
		{
			isScanning = false;
			Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onEndScan ()");
			if (scanListener != null)
			{
				scanListener.onEndScan();
			}
		}
	}

	protected class TcpCallback implements TcpClientListener
	{
		@Override
		public void setClient(TcpClient c)
		{
			Log.i(LOG_TAG, LOG_TITLE + "TCPClientCallback.onInit (): onInit");
		}

		@Override
		public void onConnected()
		{
			Log.i(LOG_TAG, LOG_TITLE + "TCPClientCallback.onConnecting (): onConnecting");
		}

		@Override
		public void onReady()
		{
			Log.i(LOG_TAG, LOG_TITLE + "TCPClientCallback.onConnected (): onConnected");
			// The Bluetooth service is started only after the TCP link is ready, so BLE data has a
			// socket to go to.
			if (!bluetooth.startService())
			{
				Log.i(LOG_TAG, LOG_TITLE + "TCPClientCallback.onConnected (): startService failed.");
			}
		}

		@Override
		public void onDisconnected()
		{
			Log.i(LOG_TAG, LOG_TITLE + "TCPClientCallback.onDisConnected ()");
		}

		@Override
		public void onData(byte[] data)
		{
			if (data == null)
			{
				Log.i(LOG_TAG, LOG_TITLE + "TCPClientCallback.onRecv (): data is null. skip");
				return;
			}

			// TCP data that arrives while no BLE link is up is dropped without buffering.
			if (isConnected && bluetooth != null)
			{
				Log.i(LOG_TAG, LOG_TITLE + "TCPClientCallback.onRecv (): data size: " + data.length);
				Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onRecv (): size = " + data.length);
				Log.i(LOG_TAG, LOG_TITLE + "BluetoothCallback.onRecv (): hex  = " + HexUtil.toHex(data, true));

				// Each packet: 0xAB 0xCD, payload, 0xEF 0xAB, additive checksum of the payload
				int dataOffset = 0;
				int dataLength = data.length;
				while (dataLength > 0)
				{
					// Splits the data into chunks of at most 95 bytes; for example, 200 bytes
					// become chunks of 95, 95 and 10, which are sent as frames of 100, 100 and 15
					// bytes.
					int remainSize = dataLength - VSP_TX_PACKET_SIZE;
					int size = (remainSize > 0) ? VSP_TX_PACKET_SIZE : dataLength;
					ByteBuffer bb = ByteBuffer.allocate(size + 5);
					bb.put((byte) 0xab);
					bb.put((byte) 0xcd);
					// The checksum is the byte sum truncated to 8 bits; for example, payload 0x80,
					// 0x90 sums to 0x110 and is stored as 0x10.
					byte chkSum = 0;
					for (int i = 0; i < size; i++)
					{
						bb.put(data[dataOffset + i]);
						chkSum += data[dataOffset + i];
					}
					bb.put((byte) 0xef);
					bb.put((byte) 0xab);
					bb.put(chkSum);
					// array() returns the whole backing array regardless of flip, and that array
					// is exactly size + 5 bytes, all filled.
					bb.flip();
					if (bluetooth != null)
					{
						bluetooth.writeValue(SERVICE_UUID, VSP_RX_UUID, bb.array());
					}

					dataLength -= size;
					dataOffset += size;
					try
					{
						// A 20 ms pause between consecutive writes paces the frames; an interrupt
						// is ignored and the loop carries on with the next chunk.
						Thread.sleep(20);
					}
					catch (InterruptedException ie)
					{

					}
				}
			}
			else
			{
				return;
			}
		}
	}

	/**
	 * Closes the service only when a listener is set and the service is running, then
	 * deinitializes and clears the reference so a later initBLE builds a new instance.
	 */
	private void deinitBLE()
	{
		String logMsg;
		if (bluetooth == null)
		{
			logMsg = LOG_TITLE + "BLEManager.deinitBLE (): already deinited.";
			Log.i(LOG_TAG, logMsg);

			return;
		}
		if (listener != null)
		{
			if (isServiceRunning)
			{
				if (!bluetooth.close())
				{
					logMsg = LOG_TITLE + "BLEManager.deinitBLE (): stopService failed.";
					Log.i(LOG_TAG, logMsg);
				}
			}
		}

		if (!bluetooth.deinit())
		{
			logMsg = LOG_TITLE + "BLEManager.deinitBLE (): deinit failed.";
			Log.i(LOG_TAG, logMsg);
		}

		bluetooth = null;

		logMsg = LOG_TITLE + "BLEManager.deinitBLE (): deinited";
		Log.i(LOG_TAG, logMsg);
	}

	private void deinitTcpClient()
	{
		String logMsg;
		if (sockThread != null)
		{
			// The reference is cleared whether or not a thread existed, so the next initTcpClient
			// always creates a fresh client.
			sockThread.interrupt();
		}
		sockThread = null;

		logMsg = LOG_TITLE + "BLEManager.deinitTCPClient (): deinited";
		Log.i(LOG_TAG, logMsg);
	}

	/**
	 * Returns true without doing anything if an instance already exists.
	 */
	private boolean initBLE(Context context)
	{
		String logMsg;
		if (bluetooth != null)
		{
			logMsg = LOG_TITLE + "BLEManager.initBLE (): already inited.";
			Log.i(LOG_TAG, logMsg);

			return true;
		}

		// Registers readable names so GattUuids.lookup can label these UUIDs in the logs.
		GattUuids.register(SERVICE_UUID, "Serial Port Service");
		GattUuids.register(VSP_TX_UUID,  "SPS-TX");
		GattUuids.register(VSP_RX_UUID,  "SPS-RX");
		GattUuids.register(VSP_FLOWCONTROL_NOTIFY_UUID, "Flow Control Notify");

		try
		{
			// Picks the implementation class by API level, below 21 or from 21 up, and loads it by
			// reflection; any loading failure makes init return false.
			if (Build.VERSION.SDK_INT < 21)
			{
				bluetooth = (BluetoothInterface) Class.forName("co.kr.eldalor.bluetooth.BleControllerImpl").newInstance();
			}
			else
			{
				bluetooth = (BluetoothInterface) Class.forName("co.kr.eldalor.bluetooth.BluetoothGeneric").newInstance();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bluetooth = null;
			return false;
		}

		if (!bluetooth.init(context, bluetoothCallback))
		{
			logMsg = LOG_TITLE + "BLEManager.initBLE (): bluetooth init failed.";
			Log.i(LOG_TAG, logMsg);
			// The reference is reset on failure so a later retry attempts creation again instead
			// of reusing a half-initialized object.
			bluetooth = null;

			return false;
		}

		logMsg = LOG_TITLE + "BLEManager.initBLE (): inited";
		Log.i(LOG_TAG, logMsg);

		return true;
	}

	private boolean initTcpClient(TcpClientListener callback)
	{
		String logMsg;
		if (sockThread != null)
		{
			logMsg = LOG_TITLE + "BLEManager.initTCPClient (): already created";
			Log.i(LOG_TAG, logMsg);

			return true;
		}

		// Host and port come from LogConfig; the thread's callbacks go to tcpCallback when called
		// from init.
		sockThread = new TcpClient(LogConfig.host, LogConfig.port, callback, sendQueue);
		if (sockThread == null)
		{
			logMsg = LOG_TITLE + "BLEManager.initTCPClient (): ClientSockThread failed.";
			Log.i(LOG_TAG, logMsg);

			return false;
		}

		// As a daemon, the socket thread does not keep the process alive on its own.
		sockThread.setDaemon(true);
		sockThread.start();

		logMsg = LOG_TITLE + "BLEManager.initTCPClient (): inited";
		Log.i(LOG_TAG, logMsg);

		return true;
	}

	/**
	 * Replaces scanListener even when a scan is already running. It expects init to have created
	 * the Bluetooth interface, because bluetooth is used without a null check.
	 */
	public boolean startScan(Context context, ScanListener listen)
	{
		scanListener = listen;
		if (isScanning)
		{
			Log.i(LOG_TAG, LOG_TITLE + "BLEManager.startScan (): already scanning.");
			return true;
		}

		if (!bluetooth.startScan(null))
		{
			Log.i(LOG_TAG, LOG_TITLE + "BLEManager.startScan (): startScan failed.");
			return false;
		}

		return true;
	}

	/**
	 * Returns true when no scan is running; the isScanning flag itself is cleared later by
	 * onScanStop.
	 */
	public boolean stopScan()
	{
		if (bluetooth == null)
		{
			return false;
		}

		if (isScanning)
		{
			return bluetooth.stopScan();
		}

		return true;
	}

	/**
	 * Returning true only means the request was issued; isConnected becomes true later in
	 * onServicesDiscovered.
	 */
	public boolean connect(String address)
	{
		String logMsg;
		if (!isServiceRunning)
		{
			logMsg = LOG_TITLE + "BLEManager.connect (): BLE Server not running.";
			Log.i(LOG_TAG, logMsg);

			return false;
		}

		if (isConnected == true)
		{
			// The reference comparison covers the case where both values are null, and equals
			// covers equal strings.
			if (address == deviceAddress || (address != null && address.equals(deviceAddress)))
			{
				logMsg = LOG_TITLE + "BLEManager.connect (): already connected with address " + address;
				Log.i(LOG_TAG, logMsg);
				return true;
			}

			logMsg = LOG_TITLE + "BLEManager.connect (): already connected other deivce " + deviceAddress;
			Log.i(LOG_TAG, logMsg);
			return false;
		}

		logMsg = LOG_TITLE + "BLEManager.connect (): deviceAddress = " + address;
		Log.i(LOG_TAG, logMsg);
		if (bluetooth.connect(address))
		{
			deviceAddress = address;
			isConnecting = true;

			return true;
		}

		logMsg = LOG_TITLE + "BLEManager.connect (): failed with adress " + address;
		Log.i(LOG_TAG, logMsg);

		return false;
	}

	/**
	 * Clears both flags immediately instead of waiting for onGattDisconnected; deviceAddress is
	 * kept.
	 */
	public void disconnect()
	{
		if (isConnecting || isConnected)
		{
			bluetooth.disconnect();
		}

		isConnected = false;
		isConnecting = false;
	}

	public boolean isScanning()
	{
		return isScanning;
	}

	public boolean isConnected()
	{
		return isConnected;
	}

	public boolean isConnecting()
	{
		return isConnecting;
	}

	/**
	 * Beyond the connected flag, the result is whether the RSSI read request was accepted, and the
	 * value itself arrives via onRssiUpdate.
	 */
	public boolean isDeviceReady()
	{
		if (isConnected == false)
		{
			return false;
		}

		return bluetooth.readRemoteRssi2();
	}

	public boolean isServiceRunning()
	{
		return isServiceRunning;
	}

	public boolean isInitialized()
	{
		return isInitialized;
	}

	/**
	 * The listener is replaced even on an early return. A null callback sets up Bluetooth only,
	 * with no TCP client; otherwise TCP starts first so its onReady can start the Bluetooth
	 * service.
	 */
	public boolean init(Context context, BleListener callback)
	{
		String logMsg;
		listener = callback;
		if (isInitialized)
		{
			logMsg = LOG_TITLE + "BLE Service already running.";
			Log.i(LOG_TAG, logMsg);
			return true;
		}

		if (callback == null)
		{
			if (!initBLE(context))
			{
				logMsg = LOG_TITLE + "initBLE failed.";
				Log.i(LOG_TAG, logMsg);
				return false;
			}

		}
		else
		{
			if (!initTcpClient(tcpCallback))
			{
				logMsg = LOG_TITLE + "BLEManager.init (): initTCPClient failed.";
				Log.i(LOG_TAG, logMsg);
				return false;
			}

			if (!initBLE(context))
			{
				logMsg = LOG_TITLE + "initBLE failed.";
				Log.i(LOG_TAG, logMsg);
				// Rolls back the already started TCP client, so a failed init leaves nothing half
				// running and a retry starts cleanly.
				deinitTcpClient();
				return false;
			}
		}

		isInitialized = true;

		logMsg = LOG_TITLE + "BLEManager.init (): inited.";
		Log.i(LOG_TAG, logMsg);

		return true;
	}

	/**
	 * Does nothing unless init succeeded. It tears down in order: active link, scan, Bluetooth,
	 * then the TCP thread, and finally allows init to run again.
	 */
	public void deinit()
	{
		if (!isInitialized)
		{
			return;
		}

		String logMsg;
		if (isConnected && bluetooth != null && deviceAddress != null)
		{
			bluetooth.disconnect();
			deviceAddress = null;
		}

		if (isScanning && bluetooth != null)
		{
			bluetooth.stopScan();
		}

		deinitBLE();
		deinitTcpClient();
		isInitialized = false;

		logMsg = LOG_TITLE + "BLEManager.deinited (): deinited.";
		Log.i(LOG_TAG, logMsg);
	}
}
