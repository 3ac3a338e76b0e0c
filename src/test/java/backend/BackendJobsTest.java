package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.update.AuthChecker;
import app.update.UpdateChecker;
import co.kr.eldalor.blink.BLinkMainActivity;
import co.kr.eldalor.iab.InAppActivity;
import co.kr.eldalor.slink.R;
import slink.co.kr.eldalor.geofence.GeoFenceDbHelper;
import slink.co.kr.eldalor.geofence.ReceiverActivity;

/** The app's own clients against the replacement backend, each answer computed from stubs/backend/data. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
	@ClassRule
	public static final BackendRule BACKEND = new BackendRule();

	/** Idles the main looper until the background requests have answered. */
	private static void await(List<?> answers, int count) throws InterruptedException {
		for (int i = 0; i < 200 && answers.size() < count; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void updateCheckNamesTheNewerArchiveAndNothingWhenUpToDate() throws Exception {
		final List<String> answers = new ArrayList<String>();
		UpdateChecker.ResultCallback callback = new UpdateChecker.ResultCallback() {
			@Override
			public void onResult(String url, String fileName) {
				answers.add(url + " " + fileName);
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		new UpdateChecker(app, callback).scheduleUpdateCheck(null, "SN-720", "OS", "1.0.1.9", "");
		await(answers, 1);
		new UpdateChecker(app, callback).scheduleUpdateCheck(null, "SN-720", "OS", "1.0.2.0", "");
		await(answers, 2);
		assertEquals("[https://update.example/authentication/FileDownload/SN-720/OS/1.0.2.0/OS.zip OS.zip, -2 -2]", answers.toString());
	}

	@Test
	public void licenceServerRefusesTheUnitsAuthentication() throws Exception {
		final List<String> answers = new ArrayList<String>();
		new AuthChecker(RuntimeEnvironment.getApplication(), new AuthChecker.AuthCallback() {
			@Override
			public void onResult(String filePath, String version) {
				answers.add(filePath);
			}
		}).requestAuth("co.kr.eldalor.slink", "SN-720", "01012345678", "450050000000000", "350000000000000", "SM-G900K", "1.1.0", "35");
		await(answers, 1);
		assertEquals("[err:03]", answers.toString());
	}

	@Test
	public void pointShopListsTheServersProductsWithTheirSaleRatio() {
		InAppActivity.PurchaseCache.items = null;
		InAppActivity shop = Robolectric.buildActivity(InAppActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) shop.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("10,000 포인트", ((TextView) row.findViewById(R.id.iab_title)).getText().toString());
		assertEquals("11,000", ((TextView) row.findViewById(R.id.iab_price)).getText().toString());
		assertEquals("7,700", ((TextView) row.findViewById(R.id.iab_price_sale)).getText().toString());
		assertEquals("↓30%", ((TextView) row.findViewById(R.id.iab_price_sale_ratio)).getText().toString());
	}

	@Test
	public void blackboxHelpOpensThePageTheServerNames() {
		BLinkMainActivity main = Robolectric.buildActivity(BLinkMainActivity.class).setup().get();
		main.findViewById(R.id.page_help_blackbox_main).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.helpdesk.example/home/sub/blackbox", help.getStringExtra("webpage_url"));
	}

	/** A GSM SMS-DELIVER PDU with a UCS-2 body, from an international sender. */
	private static byte[] pdu(String sender, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = {0x00, 0x04, (byte) sender.length(), (byte) 0x91};
		out.write(head, 0, head.length);
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		byte[] rest = {0x00, 0x08, 0x62, 0x21, 0x61, 0x10, 0x20, 0x30, 0x00};
		out.write(rest, 0, rest.length);
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(ud.length);
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}

	@Test
	public void geofenceSmsLinkFetchesThePlacesAlertAndReceiverActivityStoresIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp").putExtra("pdus",
				new Object[] {pdu("821012345678", "[SLink 위치알림] https://push.mobile-service.example/geo-fence/18?txt=5pm%3B+gate+%23A")}));
		List<Intent> started = new ArrayList<Intent>();
		for (int i = 0; i < 200 && started.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) started.add(next);
		}
		assertEquals(1, started.size());
		Robolectric.buildActivity(ReceiverActivity.class, started.get(0)).setup();
		GeoFenceDbHelper db = new GeoFenceDbHelper(app);
		Cursor row = db.getReadableDatabase().rawQuery("select poi, addr, tel, lon, lat, txt, rad from data_table", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("해운대 바다카페|부산광역시 해운대구 우동 1411|051-555-0601|129.16030|35.15870|5pm; gate #A|300",
				row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4)
						+ "|" + row.getString(5) + "|" + row.getString(6));
		row.close();
		db.close();
	}
}
