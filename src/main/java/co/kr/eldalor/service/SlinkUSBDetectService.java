/*
 * Keeps a sticky service that listens for power-connected broadcasts. Each start command builds a
 * new preferences object and registers the receiver. When power connects while SlinkMainService is
 * not running and the auto-connect preference equals 1, the receiver only writes a debug log line.
 */
package co.kr.eldalor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import app.settings.SlinkPreferences;

public class SlinkUSBDetectService extends Service {

    private Context context;
    private String powerConnectedAction = Intent.ACTION_POWER_CONNECTED;
    private SlinkPreferences powerDetector;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("홍길동", "SlinkUSBDetectService onStartCommand");
        context = this;
        powerDetector = new SlinkPreferences(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(powerConnectedAction);

        registerReceiver(powerReceiver, mIntentFilter);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and registers the receiver again.
        return START_STICKY;
    }

    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(powerConnectedAction)) {
                if (!SlinkMainService.running) {
                    if (powerDetector.getAutoConnect() == 1) {
                        Log.d("홍길동", "SlinkUSBDetectService 팝업띄운다.");
                    }
                }
            }
        }
    };



}
