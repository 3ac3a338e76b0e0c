package slink.co.kr.eldalor.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.kr.eldalor.slink.R;
import slink.co.kr.eldalor.smartsearch.PopupOneButton;

@RunWith(RobolectricTestRunner.class)
public class GeofenceScreensTest {

	@Test
	public void receiverStoresAGeofenceOnceWithItsTextDecoded() {
		Intent intent = new Intent().putExtra("ID", "g-1").putExtra("NUMB", "01012345678").putExtra("POI", "시청")
				.putExtra("TEL", "02-120").putExtra("ADDR", "서울 중구").putExtra("LON", "126.97").putExtra("LAT", "37.56")
				.putExtra("TXT", "도착@30알림@50").putExtra("RAD", "300").putExtra("STM", "0900").putExtra("ETM", "1800");
		assertTrue(Robolectric.buildActivity(ReceiverActivity.class, intent).setup().get().isFinishing());
		Robolectric.buildActivity(ReceiverActivity.class, intent).setup();

		Cursor c = new GeoFenceDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query("data_table", new String[] {"poi", "txt", "rad"}, "id = ?", new String[] {"g-1"}, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("시청", c.getString(0));
		assertEquals("도착\n알림+", c.getString(1));
		assertEquals("300", c.getString(2));
		c.close();
	}

	@Test
	public void alertAsksForGpsAndOpensLocationSettings() {
		Activity a = Robolectric.buildActivity(AlertActivity.class, new Intent()).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void popupOneButtonShowsInternetNoticeAndCloses() {
		Activity a = Robolectric.buildActivity(PopupOneButton.class, new Intent().putExtra("type", "internet")).setup().get();
		assertEquals(a.getString(R.string.slink_popup_onebutton3), ((TextView) a.findViewById(R.id.text1)).getText().toString());
		a.findViewById(R.id.btnok).performClick();
		assertTrue(a.isFinishing());
	}
}
