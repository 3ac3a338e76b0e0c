package co.kr.eldalor.appmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.eldalor.appmanager.RecvBoadCastData.BroadcastEventReceiver;

/**
 * Incoming SMS and the app's own alert broadcasts, parsed and routed to their listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiversTest {

	/** A GSM SMS-DELIVER PDU (no SMSC, international sender, UCS-2 body) as the modem hands it on. */
	static byte[] deliverPdu(String sender, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		out.write(sender.length());
		out.write(0x91);
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00);
		out.write(0x08);
		byte[] scts = {0x62, 0x21, 0x61, 0x10, 0x20, 0x30, 0x00};
		out.write(scts, 0, scts.length);
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(ud.length);
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}

	static Intent smsIntent(String sender, String body) {
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[]{deliverPdu(sender, body)})
				.putExtra("format", "3gpp");
	}

	@Test
	public void smsPackageAndGeofenceBroadcastsReachTheirCallbacks() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> events = new ArrayList<String>();
		BroadcastEventReceiver receiver = new BroadcastEventReceiver(app, new BroadcastEventReceiver.EventListener() {
			public void onBatteryLow(String action) { events.add("battery"); }
			public void onDownloadComplete() { events.add("download"); }
			public void onGeofenceAlert(String text, String name) { events.add("geofence " + text + "/" + name); }
			public void onNotificationStateChanged(int key) { events.add("notification " + key); }
			public void onPackageAdded(String pkg) { events.add("added " + pkg); }
			public void onPackageRemoved(String pkg) { events.add("removed " + pkg); }
			public void onPackageReplaced(String pkg) { events.add("replaced " + pkg); }
			public void onServiceAlive() { events.add("alive"); }
			public void onSmsReceived(String number, String body, String time) { events.add("sms " + number + " " + body + " " + time.length()); }
		});

		app.sendBroadcast(smsIntent("821012345678", "도착했어요"));
		app.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.example.app")));
		app.sendBroadcast(new Intent("geofence_location_alert").putExtra("txt", "near").putExtra("name", "home"));
		app.sendBroadcast(new Intent("serviceBox_Notification_State").putExtra("serviceBox_Notification_State_key", 2));
		shadowOf(Looper.getMainLooper()).idle();
		receiver.unregister();

		assertEquals("[sms +821012345678 도착했어요 17, added com.example.app, geofence near/home, notification 2]", events.toString());
	}
}
