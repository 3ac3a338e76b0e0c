/*
 * On Android O and later, reacts to Bluetooth ACL connect broadcasts by starting or keeping alive
 * an SLink session when the connected device is the one stored in preferences. Each broadcast
 * refreshes the context and preferences, and recreates the shared SlinkController only if this app
 * is an enabled notification listener. If the main service is not running, it starts a session
 * when auto-connect is set; if the service is running, it resets the service's idle counter.
 */
package co.kr.eldalor.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.DebugLog;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
	private DebugLog logger;
	private SlinkPreferences preferences = null;
	public static SlinkController slinkDevice = null;
	private Context context;


	/**
	 * The setting holds colon-separated component names such as "pkg/pkg.Listener". A contains
	 * check pre-filters each entry and an exact match on a '/'-separated part confirms it, so a
	 * longer package name that merely contains ours does not count. It reads the context field,
	 * which onReceive sets first.
	 */
	public boolean isNotificationListenerEnabled() {
		String pkgName = context.getPackageName();
		final String flat = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");
		if (flat == null) {
			return false;
		}
		final String[] names = flat.split(":");
		for (int i = 0; i < names.length; i++) {
			if (names[i].contains(pkgName)) {
				String [] pkg_names = names[i].split("/");
				for(int j=0; j<pkg_names.length; j++)
				{
					if(pkg_names[j].equals(pkgName))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;
		
		logger = new DebugLog();
		this.context = context;
		preferences = new SlinkPreferences(context);

		if (isNotificationListenerEnabled()) {
			// Otherwise the static keeps whatever controller an earlier broadcast created,
			// possibly null, which the checks below handle.
			slinkDevice = new SlinkController(this.context);
		}
		
		String action = intent.getAction();
		logger.print("#@#@#@#@#@# Action : " +	action + " received");

		if (action == null)
			return;
		
		switch (action) {
		case BluetoothDevice.ACTION_ACL_CONNECTED:
			
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (SlinkMainService.instance == null) {
				
				logger.print("#@#@#@#@#@# service instance null");

				if (device.getAddress().equals(preferences.getBluetoothConnectAddress())) {
					// 블루투스 지정 단말 연결 확인
					
					if ( preferences.isBluetoothConnect() == true )
					{
						// 힌트 자동 연결 설정 된 경우
						
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
						{
							// The hotspot is enabled before the session starts.
							if ( slinkDevice != null )
								slinkDevice.enableHotspot(true);
						}

						if ( slinkDevice != null )
							slinkDevice.startSlinkSession();
					}

				}
			} 
			else 
			{
				logger.print("#@#@#@#@#@# service instance not null");
				// With the service already running, a matching device with auto-connect set only
				// resets the idle counter to 0.
				if (device.getAddress().equals(preferences.getBluetoothConnectAddress())) {
					// 블루투스 지정 단말 연결 확인
					
					if ( preferences.isBluetoothConnect() == true )
					{
						// 힌트 자동 연결 설정 된 경우
						SlinkMainService.idleSeconds = 0;
					}
				}				
			}
			
			break;

		// Disconnects are received but change nothing.
		case BluetoothDevice.ACTION_ACL_DISCONNECTED:
			break;
		default:
			break;

		}
	}
}
