package co.kr.eldalor.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.SlinkController;

public class SlinkBluetoothConnectService extends Service {
	private Handler handler = new Handler();
	private SlinkPreferences deviceSettings;
	public static SlinkController slinkService;
	private Context context;
	private boolean receiverRegistered;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		deviceSettings = new SlinkPreferences(this);
		BluetoothAdapter.getDefaultAdapter();
		if (receiverRegistered)
			return START_STICKY;
		slinkService = new SlinkController(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(aclReceiver, filter);
		receiverRegistered = true;
		return START_STICKY;
	}

	public void onDestroy() {
		unregisterReceiver(aclReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver aclReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				BluetoothDevice connectedDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				Intent serviceIntent = SlinkMainService.startIntent;
				String addr = connectedDevice.getAddress();

				if (serviceIntent == null) {
					if (addr.equals(deviceSettings
							.getBluetoothConnectAddress())) {
						if (deviceSettings.isBluetoothConnect()) {
							if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O)
								SlinkController.instance.enableHotspot(true);
							else
								SlinkBluetoothConnectService.this.slinkService.requestSlinkStart();
						}
					}
				} else {
					if (addr.equals(deviceSettings
							.getBluetoothConnectAddress())) {
						if (deviceSettings.isBluetoothConnect()) {
							SlinkMainService.instance.idleSeconds = 0;
						}
					}
				}
			}
		}
	};
}
