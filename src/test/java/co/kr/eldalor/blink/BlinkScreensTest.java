package co.kr.eldalor.blink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import app.settings.SlinkPreferences;
import co.kr.eldalor.slink.R;
import slink.co.kr.eldalor.geofence.GeoFenceDbHelper;

@RunWith(RobolectricTestRunner.class)
public class BlinkScreensTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addContactRefusesEmptyNameAndSavesTypedContact() {
		AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class, new Intent()).setup().get();
		SlinkPreferences prefs = new SlinkPreferences(a);
		type(a, R.id.et_phone_number, "010-1234-5678");
		type(a, R.id.et_contents, "사고가 났습니다");
		a.findViewById(R.id.iv_titlebar_confirm).performClick();
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertTrue(refusal.isShowing());
		assertTrue(((TextView) refusal.findViewById(android.R.id.message)).getText().toString().contains("이름"));
		assertFalse(a.isFinishing());
		assertEquals("", prefs.getPhoneNumber());

		refusal.dismiss();
		type(a, R.id.et_name, "홍길동");
		type(a, R.id.et_car_num, "12가3456");
		a.findViewById(R.id.iv_titlebar_confirm).performClick();
		assertTrue(a.isFinishing());
		assertEquals("홍길동", prefs.getPhoneName());
		assertEquals("010-1234-5678", prefs.getPhoneNumber());
		assertEquals("12가3456", prefs.getCarNumber());
		assertEquals("사고가 났습니다", prefs.getAccidentMessage());
	}

	@Test
	public void voiceCmdSelectorSavesChoiceAndShowsItOnReopen() {
		VoiceCmdSelectorActivity a = Robolectric.buildActivity(VoiceCmdSelectorActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.layout_voice_cmd_blackbox).performClick();
		assertEquals("blackbox", PreferenceManager.getDefaultSharedPreferences(a).getString("VoiceCMDSelector", null));

		VoiceCmdSelectorActivity again = Robolectric.buildActivity(VoiceCmdSelectorActivity.class, new Intent()).setup().get();
		assertEquals(R.drawable.radiobtn_s, shadowOf(((android.widget.ImageView) again.findViewById(R.id.iv_voice_cmd_blackbox)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void voiceCmdHelpListsTheCommandWords() {
		VoiceCmdHelpActivity a = Robolectric.buildActivity(VoiceCmdHelpActivity.class, new Intent()).setup().get();
		ListView list = a.findViewById(R.id.lv_voice_cmd_list);
		assertEquals(22, list.getAdapter().getCount());
	}

	@Test
	public void voiceCommandMatchesSpokenPhraseRepliesAndLearnsIt() throws Exception {
		Robolectric.buildActivity(VoiceCommandActivity.class, new Intent()).setup().get();
		Bundle results = new Bundle();
		ArrayList<String> heard = new ArrayList<>();
		heard.add("차선감지 실행");
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);

		Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.eldalor.blinkviewer.TTS_SPEAK_DATA", reply.getAction());
		assertEquals("차선감지실행 명령을 전달했습니다.", reply.getStringExtra("val"));

		SQLiteDatabase db = new GeoFenceDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from vcmd_table", null);
		c.moveToFirst();
		assertEquals(22, c.getInt(0));
		c.close();
		db.close();
	}

	@Test
	public void mediaListLoadsTheGivenPageAndSwitchesTabs() {
		Intent intent = new Intent().putExtra("addr", "127.0.0.1:8008/movie_front");
		BLinkMediaListActivity a = Robolectric.buildActivity(BLinkMediaListActivity.class, intent).setup().get();
		WebView web = a.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:8008/movie_front", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.lv_parking_video).performClick();
		assertEquals("http://127.0.0.1:8008/movie_event", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mediaListHighlightsOnlyTheChosenTab() {
		Intent intent = new Intent().putExtra("addr", "127.0.0.1:8008/movie_front");
		BLinkMediaListActivity a = Robolectric.buildActivity(BLinkMediaListActivity.class, intent).setup().get();
		a.findViewById(R.id.lv_parking_video).performClick();
		a.findViewById(R.id.lv_realtime_video).performClick();
		assertEquals(Color.argb(255, 237, 237, 237), ((TextView) a.findViewById(R.id.tv_realtime_video_title)).getCurrentTextColor());
		assertEquals(Color.argb(255, 193, 193, 193), ((TextView) a.findViewById(R.id.tv_parking_video_title)).getCurrentTextColor());
	}
}
