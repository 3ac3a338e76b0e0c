package slink.co.kr.eldalor.bookmarkplace.bookmarksearchview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import co.kr.eldalor.slink.R;

/**
 * The share screen: turns the place in its extras (poi, tel, addr, lon, lat) and, for a geofence,
 * its memo, radius (fence) and window (startdate, enddate) into a text message and hands it to the
 * app the user picks (SMS, messenger, mail). Extras that carry the text "null" are left out.
 */
public class SharedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		StringBuilder text = new StringBuilder();
		append(text, R.string.share_place, in.getStringExtra("poi"));
		append(text, R.string.share_address, in.getStringExtra("addr"));
		append(text, R.string.share_tel, in.getStringExtra("tel"));
		String lat = in.getStringExtra("lat");
		String lon = in.getStringExtra("lon");
		if (present(lat) && present(lon)) {
			append(text, R.string.share_position, lat + "," + lon);
		}
		append(text, R.string.share_radius, in.getStringExtra("fence"));
		String start = in.getStringExtra("startdate");
		String end = in.getStringExtra("enddate");
		if (present(start) && present(end)) {
			append(text, R.string.share_time, start + " ~ " + end);
		}
		append(text, R.string.share_memo, in.getStringExtra("memo"));

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(send, getString(R.string.share_title)));
		finish();
	}

	private static boolean present(String value) {
		return value != null && !value.equals("") && !value.equals("null");
	}

	private void append(StringBuilder text, int label, String value) {
		if (present(value)) {
			text.append(getString(label)).append(' ').append(value).append('\n');
		}
	}
}
