package co.kr.eldalor.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.eldalor.appmanager.RecvBoadCastData.BroadcastEventReceiver;
import slink.co.kr.eldalor.geofence.ReceiverActivity;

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

	@Test
	public void geofenceSmsLinkIsFetchedAndItsFieldsHandedToReceiverActivity() throws Exception {
		final List<String> requests = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] page = ("<html><body>geo-fence/#S.ID=7;NUMB=01012345678;POI=Home;TEL=0212345678;ADDR=Seoul@30Gangnam;"
					+ "LON=127.02;LAT=37.49;TXT=Hi@10there@30bye;RAD=500;STM=202612160900;ETM=202612161800;end</body></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(page);
			}
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			String link = "http://push.mobile-service.example:" + server.getAddress().getPort() + "/g/7";
			// Delivered through the manifest's SMSGeoMsgReceiver.
			app.sendBroadcast(smsIntent("821012345678", "hello " + link));
			// a link on another host than the push server's is not fetched
			app.sendBroadcast(smsIntent("821012345678", "[SLink 위치알림] http://127.0.0.1:" + server.getAddress().getPort() + "/g/8"));
			app.sendBroadcast(smsIntent("821012345678", "[SLink 위치알림] " + link));

			Intent started = null;
			for (int i = 0; i < 100 && started == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				started = shadowOf(app).getNextStartedActivity();
			}
			assertNotNull(started);
			assertEquals("[POST /g/7]", requests.toString());
			assertEquals(ReceiverActivity.class.getName(), started.getComponent().getClassName());
			assertEquals("7", started.getStringExtra("ID"));
			assertEquals("Home", started.getStringExtra("POI"));
			assertEquals("Seoul@30Gangnam", started.getStringExtra("ADDR"));
			assertEquals("127.02", started.getStringExtra("LON"));
			assertEquals("Hi'there\nbye", started.getStringExtra("TXT"));
			assertEquals("500", started.getStringExtra("RAD"));
			assertEquals("202612161800", started.getStringExtra("ETM"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void geofenceSmsWithoutALinkFetchesNothing() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(smsIntent("821012345678", "[SLink 위치알림] 곧 도착합니다"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
