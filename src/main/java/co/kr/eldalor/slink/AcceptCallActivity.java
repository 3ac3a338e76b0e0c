package co.kr.eldalor.slink;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telecom.TelecomManager;

/**
 * Started by AvnCommandHandler when the head unit answers a ringing call (0xD0, 1): takes the call
 * through the platform's TelecomManager and closes.
 */
public class AcceptCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			TelecomManager telecom = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
			telecom.acceptRingingCall();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		finish();
	}
}
