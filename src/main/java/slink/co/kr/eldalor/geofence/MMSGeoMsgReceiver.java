package slink.co.kr.eldalor.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class MMSGeoMsgReceiver extends BroadcastReceiver {

	//	Delayed Runnable Run
	private Handler handler = new Handler();
	private Runnable delayedRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onReceive(Context contxt, Intent intnt) {
		//	Check MMS received :
		//	an incomming MMS push WAP push message. In another words,
		//	WAP_PUSH_RECEIVED is intent received after an incoming MMS message arrived.
		if (intnt.getAction().equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
			Log.d("Geo-Fence$TagReceiver", "+++ MMS received +++");

			handler.postDelayed(delayedRunnable, 6000);
		}
	}
}
