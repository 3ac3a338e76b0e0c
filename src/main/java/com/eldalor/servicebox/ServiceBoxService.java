package com.eldalor.servicebox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.settings.SlinkPreferences;

/**
 * ServiceBox companion service. Started by action with mode 2 (client mode: the S-Link app is its
 * client). It tells its client whether the head-unit link is up with the broadcast
 * serviceBox_Notification_State (extra serviceBox_Notification_State_key: 1 connected, 0 not), and
 * answers each heartbeat check with serviceBox_Alive.
 */
public class ServiceBoxService extends Service {

	private static final String TAG = "ServiceBoxService";
	public static final String ACTION_ALIVE = "serviceBox_Alive";
	public static final String ACTION_NOTIFICATION_STATE = "serviceBox_Notification_State";
	public static final String EXTRA_NOTIFICATION_STATE = "serviceBox_Notification_State_key";
	private static final int LINK_CONNECTED = 3;

	public static ServiceBoxService serviceRef = null;

	private int mode = 0;
	private int lastState = -1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceRef = this;
		if (intent != null) {
			mode = intent.getIntExtra("mode", 0);
		}
		Log.d(TAG, "start, mode " + mode);
		lastState = -1;
		checkClientHeartbeat();
		return START_NOT_STICKY;
	}

	// 클라이언트에 살아있음을 알리고, 연결 상태가 바뀌었으면 상태를 보낸다
	public void checkClientHeartbeat() {
		sendToClient(new Intent(ACTION_ALIVE));
		int state = (new SlinkPreferences(this).getState() == LINK_CONNECTED) ? 1 : 0;
		if (state != lastState) {
			lastState = state;
			sendState(state);
		}
	}

	private void sendState(int state) {
		Intent intent = new Intent(ACTION_NOTIFICATION_STATE);
		intent.putExtra(EXTRA_NOTIFICATION_STATE, state);
		sendToClient(intent);
	}

	private void sendToClient(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		if (lastState == 1) {
			sendState(0);
		}
		serviceRef = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
