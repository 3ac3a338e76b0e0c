package co.kr.eldalor.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.ble.BleManager;
import app.settings.SlinkPreferences;

import co.kr.eldalor.bluetoothle.BluetoothDeviceManager;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.DebugLog;

public class SlinkBLEConnectService extends Service {
	private Handler handler = new Handler();
	private BluetoothAdapter bluetoothAdapter;
	private SlinkPreferences deviceSettings;
	private static DebugLog logger;
	public static boolean mainServiceStartRequested;
	public static SlinkController mainService;
	private Context context;
	private BleManager bleManager = null;
	private int connectState = 0;
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					logger.print("[Slink-BLE] SlinkBLEConnectService.onReceive (): STATE_OFF");
					handleBluetoothDisabled();
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					logger.print("[Slink-BLE] SlinkBLEConnectService.onReceive (): STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					logger.print("[Slink-BLE] SlinkBLEConnectService.onReceive (): STATE_ON");
					handler.postDelayed(autoStartTask, 1000);
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					logger.print("[Slink-BLE] SlinkBLEConnectService.onReceive (): STATE_TURNING_ON");
					break;
				}
			}
		}
	};

	private Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			BluetoothDeviceManager.restoreLastDevice();
			handler.postDelayed(this, 10000);
		}
	};

	private Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			String name = deviceSettings.getPndAccessibleName();
			String addr = deviceSettings.getPndAccessibleAddress();
			if (BluetoothDeviceManager.findDiscoveredDeviceIndex(addr) == -1) {
				BluetoothDeviceManager.setLastDevice(name, addr, 0);
			}

			BluetoothDeviceManager.clearDiscoveredDevices();

			handler.postDelayed(this, 5000);
		}
	};

	private Runnable autoStartTask = new Runnable() {
		@Override
		public void run() {
			handleBluetoothEnabled();
		}
	};

	private Runnable startServiceTask = new Runnable() {
		@Override
		public void run() {
			logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onScanning (): call startSLinkService ()");
			mainService.requestSlinkStart();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		deviceSettings = new SlinkPreferences(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mainService = new SlinkController(this);
		logger = new DebugLog();
		logger.print("[Slink-BLE] SlinkBLEConnectService.onStartCommand ()");

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);

		initBle();
		return START_STICKY;
	}

	public void onDestroy() {
		logger.print("[Slink-BLE] SlinkBLEConnectService.onDestroy ()");
		unregisterReceiver(bluetoothStateReceiver);
		releaseBleManager();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void releaseBleManager() {
		if (bleManager == null) {
			return;
		}
		
		if (bleManager.isScanning()) {
			bleManager.stopScan();
		}
		
		if (bleManager.isInitialized()) {
			bleManager.deinit();
		}
		
		bleManager = null;
	}
	
	public boolean initBle() {
		if (bleManager != null) {
			logger.printError("[Slink-BLE] SlinkBLEConnectService.BLEInit (): [WARN] mBLEManager instance already alloc.");
			return false;
		}
		
		bleManager = new BleManager();
		
		if (!bleManager.init(this, null)) {
			logger.printError("[Slink-BLE] SlinkBLEConnectService.BLEInit (): [WARN] mBLEManager init failed.");
			return false;
		}
		
		if (!bleManager.startScan(this, new BleScanCallback())) {
			logger.printError("[Slink-BLE] SlinkBLEConnectService.BLEInit (): [WARN] startScan failed.");
			releaseBleManager();
			return false;
		}
		
		logger.printError("[Slink-BLE] SlinkBLEConnectService.BLEInit (): startScan.");
		return true;
	}
	
	private void handleBluetoothDisabled() {
		releaseBleManager();
		if (mainService != null && !deviceSettings.isSlinkMode()) {
			logger.printError("[Slink-BLE] SlinkBLEConnectService.onBluetoothLEDeviceDisabled ()");
			Message msg = Message.obtain();
			msg.what = 2;
			mainService.mToastMsgHandler.sendMessage(msg);
			mainService.stopSlinkService(false);
		}
	}
	
	private void handleBluetoothEnabled() {
		if (initBle()) {
			boolean autoStart = deviceSettings.isAutoStart();
			logger.printError("[Slink-BLE] SlinkBLEConnectService.onBluetoothLEDeviceEnabled (): service auto start " + (autoStart ? "true" : "false"));
			if (autoStart) {
				String addr = deviceSettings.getPndAccessibleAddress();
				logger.printError("[Slink-BLE] SlinkBLEConnectService.onBluetoothLEDeviceEnabled (): connect device address is " + addr);
				if (!addr.equals("") && !deviceSettings.isUseService() && !deviceSettings.isSlinkMode()) {
					mainService.requestSlinkStart();															
				}
			}
		}
	}
	
	protected class BleScanCallback implements BleManager.ScanListener {

		@Override
		public void onBeginScan() {
			logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onBeginScan ()");
			handler.postDelayed(scanTask, 10000);
			handler.postDelayed(connectTask, 10000);
		}

		@Override
		public void onEndScan() {
			logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onEndScan ()");
			
			if (scanTask != null) {
				handler.removeCallbacks(scanTask);
			}	
		}

		@Override
		public void onDeviceFound(String name, String addr, int rssi) {
			if (name == null || name.isEmpty()) {
				logger.printError("[Slink-BLE] BluetoothLEScanCallback.onScanning (): " + addr + ", name is null");
				return;
			}

			String upperName = name.trim().toUpperCase();
			
			boolean isValidDevice = false;
			if (upperName.equals("MIDONG") || upperName.equals("N400")) {
				isValidDevice = true;
			}
			
			if (!isValidDevice) {
				return;
			}
						
			logger.printError("[Slink-BLE] BluetoothLEScanCallback.onScanning (): name: " + name + ", address: " + addr + ", rssi: " + rssi);
			BluetoothDeviceManager.addDevice(name, addr, rssi);
			
			boolean bAutoStartService = deviceSettings.isAutoStart(), 
					bMainServieRunning = deviceSettings.isUseService(), 
					bEnabledBluettoothAdapter = bluetoothAdapter.isEnabled();

			boolean bActivity = false;
			if (SmartSearchMainActivity.instance != null) {
				bActivity = true;
			}

			int connectState = ((bAutoStartService ? 1 : 0) |
								(bMainServieRunning ? (1 << 4) : 0) |
					   			(SmartSearchMainActivity.isForeground ? (1 << 8) : 0) |
						   		(bEnabledBluettoothAdapter ? (1 << 12) : 0));

			if (connectState != SlinkBLEConnectService.this.connectState) {
				SlinkBLEConnectService.this.connectState = connectState;
				logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onScanning (): ---------------------------");
				logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onScanning (): bAutoStartService: " + (bAutoStartService ? "true" : "false"));
				logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onScanning (): bMainServieRunning: " + (bMainServieRunning ? "true" : "false"));
				logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onScanning (): SmartSearchMainActivity.m_Instance: " + (bActivity ? "true" : "false"));
				logger.printError("[Slink-BLE] SlinkBLEConnectService.BluetoothLEScanCallback.onScanning (): mSlinkMainServiceStartRequested: " + (mainServiceStartRequested ? "true" : "false"));
			}

			if (bEnabledBluettoothAdapter) {
				if (bAutoStartService && !bMainServieRunning && !bActivity && !deviceSettings.isSlinkMode()) {
					if (!mainServiceStartRequested) {
						mainServiceStartRequested = true;
						handler.postDelayed(startServiceTask, 1000);
					}
				} else if (bMainServieRunning) {
					BLE_SlinkMainService.onBleScanning(name, addr, rssi);
				}
			}		
		}
	}
}
