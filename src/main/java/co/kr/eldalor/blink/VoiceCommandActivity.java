/*
 * Listens for one spoken Korean phrase and maps it to a command group number through the local
 * vcmd_table. onCreate makes sure the table exists, seeding it with 22 command names numbered 0 to
 * 21 when it is empty, then builds the views and starts the recognizer. The listener's onResults
 * strips spaces from each candidate phrase and looks the candidates up in order until one matches.
 * It then broadcasts a reply text, saves the candidates under the matched group on a background
 * thread, and closes the activity. The database field is shared and reassigned by every method
 * that opens the database, including the save thread.
 */
package co.kr.eldalor.blink;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

import slink.co.kr.eldalor.geofence.GeoFenceDbHelper;

import java.util.ArrayList;

public class VoiceCommandActivity extends Activity {

	private static final String TAG = VoiceCommandActivity.class.getSimpleName();

	private ImageView micIcon = null;

	private SQLiteDatabase database = null;
	private GeoFenceDbHelper dbHelper = null;
	
	private SpeechRecognizer recognizer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blink_activity_voice_command);

		dbHelper = new GeoFenceDbHelper(this);

		// The table is checked before listening starts, and the views are set up first because
		// onRmsChanged draws on micIcon.
		checkCommandTable();
		initViews();
		startListening();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "+++ ON DESTROY +++");
		// Releases the recognizer only if onResults has not already destroyed it and cleared the
		// field.
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
			recognizer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initCommandTable(String i_dbName) {
		try {
			database = dbHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			// Writes one row per group, 0 through 21, matching the cases getCommandName covers.
			// The same ContentValues is reused, because both keys are overwritten on each pass.
			for (int cgr = 0; cgr < 22; cgr++) {
				cv.put("cmd", getCommandName(cgr));
				cv.put("cgr", cgr);
				database.insert(i_dbName, null, cv);
			}

			database.close();

			Log.d(TAG, "+++ Voice Command DB initialized +++");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clears the shared field so no later code holds this closed connection.
			if (database != null) database = null;
		}
	}

	private void checkCommandTable() {
		String[] columns = {"cmd", "cgr"};

		try {
			database = dbHelper.getReadableDatabase();
			// Creates the table on first run, so the query below always has a table to read.
			database.execSQL("CREATE TABLE IF NOT EXISTS vcmd_table(cmd text,cgr INTEGER);");
			Cursor cursor = database.query("vcmd_table", columns, null, null, null, null, null);

			// An empty table is seeded with the 22 default names. Otherwise every stored row,
			// learned phrases included, is logged.
			if (cursor != null && cursor.getCount() == 0) {
				Log.d(TAG, "+++ No vcmd_table Data +++");
				initCommandTable("vcmd_table");
			} else {
				Log.d(TAG, "+++ Voice Command DB exist +++");
				cursor.moveToFirst();
				do {
					Log.d(TAG, "+++ DB data : " + cursor.getString(0) + ", " + cursor.getInt(1) + " +++");
				} while (cursor.moveToNext());
			}

			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up an exact, space-free phrase and returns the cgr of the first matching row, or -1
	 * when there is no row or a step throws. For example, "차선감지실행" is seeded as group 1, so it
	 * returns 1.
	 */
	private int findCommandGroup(String i_cmd) {
		int cmd_cgr = -1;

		try {
			database = dbHelper.getReadableDatabase();
			String rawSql = "select cmd, cgr from vcmd_table where cmd = ?";
			Cursor cursor = database.rawQuery(rawSql, new String[]{i_cmd});

			if (cursor != null && cursor.getCount() == 0) {
				// cgr doesn't exist
				Log.d(TAG, "+++ No Data +++");
			} else {
				// cgr exists
				cursor.moveToFirst();
				cmd_cgr = cursor.getInt(1);
			}

			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cmd_cgr;
	}
	
	/**
	 * Maps group numbers 0 to 21 to their fixed command names; any other number returns null.
	 */
	private String getCommandName(int i_cgr) {
		String command = null;
		
		switch (i_cgr) {
			case 0:
				command = "네비";
				break;
			case 1:
				command = "차선감지실행";
				break;
			case 2:
				command = "차선감지해제";
				break;
			case 3:
				command = "전방감지실행";
				break;
			case 4:
				command = "전방감지해제";
				break;
			case 5:
				command = "추돌방지실행";
				break;
			case 6:
				command = "추돌방지해제";
				break;
			case 7:
				command = "후방";
				break;
			case 8:
				command = "메인";
				break;
			case 9:
				command = "녹화";
				break;
			case 10:
				command = "설정";
				break;
			case 11:
				command = "상시영상";
				break;
			case 12:
				command = "이벤트영상";
				break;
			case 13:
				command = "이벤트사진";
				break;
			case 14:
				command = "주차영상";
				break;
			case 15:
				command = "도움말";
				break;
			case 16:
				command = "녹음실행";
				break;
			case 17:
				command = "녹음해제";
				break;
			case 18:
				command = "음소거";
				break;
			case 19:
				command = "볼륨업";
				break;
			case 20:
				command = "볼륨다운";
				break;
			case 21:
				command = "수호미";
				break;
			default:
				break;
		}
		
		return command;
	}

	private void initViews() {
		TextView tv_titlebar = (TextView) findViewById(R.id.tv_titlebar);
		tv_titlebar.setText("음성 리모콘");

		micIcon = (ImageView) findViewById(R.id.iv_voice_command_button);
	}

	private void startListening() {
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
		// Asks for Korean recognition. Results come back to the listener field below.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");

		recognizer = SpeechRecognizer.createSpeechRecognizer(this);
		recognizer.setRecognitionListener(listener);
		recognizer.startListening(intent);
	}

	private RecognitionListener listener = new RecognitionListener() {

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(int error) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onResults(Bundle results) {
			// The recognizer is torn down before the results are handled, so only one result set
			// is processed per launch.
			if (recognizer != null) {
				recognizer.stopListening();
				recognizer.cancel();
				recognizer.destroy();
				recognizer = null;
			}

			final ArrayList<String> mResult = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			Log.d(TAG, "+++ mResult : " + mResult.size() + ", " + mResult + " +++");

			int cmd_cgr = -1;
			for (String i : mResult) {
				// Removes all spaces before the lookup, so "차선 감지 실행" becomes "차선감지실행" and matches
				// group 1. The loop stops at the first candidate that matches.
				String match = i.replaceAll(" ", "").trim();
				Log.d(TAG, "+++ match : " + match + " +++");

				cmd_cgr = findCommandGroup(match);
				Log.d(TAG, "+++ cmd_cgr : " + cmd_cgr + " +++");
				if (cmd_cgr != -1) break;
			}
			
			Intent bi = new Intent();
			// The reply text goes out as a broadcast with this action and a "val" extra.
			bi.setAction("com.eldalor.blinkviewer.TTS_SPEAK_DATA");
			String valStr = null;

			if (cmd_cgr != -1) {
				onCommandRecognized(cmd_cgr);

				// save command text to local db with cgr
				new CommandSaveTask(mResult, cmd_cgr).start();

				valStr = getCommandName(cmd_cgr) + " 명령을 전달했습니다.";
			} else {
				valStr = "실행 가능한 명령어가 없습니다. 다시 말씀해 주시기 바랍니다.";
			}
			
			bi.putExtra("val", valStr);
			sendBroadcast(bi);
			
			// The activity closes after one utterance, whether or not a command matched.
			VoiceCommandActivity.this.finish();
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			// The level is split into 2 dB bands: below 2 shows the idle icon, then s1 to s3 for
			// each band up to 8, and s4 from 8 up. For example, 5.0 falls in [4, 6) and shows s2.
			if (rmsdB < 2.0f) {
				micIcon.setImageResource(R.drawable.voice_icon_n);
			} else if (rmsdB >= 2.0f && rmsdB < 4.0f) {
				micIcon.setImageResource(R.drawable.voice_icon_s1);
			} else if (rmsdB >= 4.0f && rmsdB < 6.0f) {
				micIcon.setImageResource(R.drawable.voice_icon_s2);
			} else if (rmsdB >= 6.0f && rmsdB < 8.0f) {
				micIcon.setImageResource(R.drawable.voice_icon_s3);
			} else {
				micIcon.setImageResource(R.drawable.voice_icon_s4);
			}
		}

	};
	
	private void onCommandRecognized(int cgr) {
	}
	
	/**
	 * Save Recognized command texts.
	 */
	private class CommandSaveTask extends Thread {

		ArrayList<String> commandTexts = null;
		int groupId = -1;

		public CommandSaveTask(ArrayList<String> commandTexts, int groupId) {
			this.commandTexts = commandTexts;
			this.groupId = groupId;
		}

		/**
		 * Adds one phrase row with the given group. The shared database field is cleared in
		 * finally.
		 */
		private void insertCommand(String i_info, int i_cgr) {
			try {
				database = dbHelper.getWritableDatabase();

				ContentValues cv = new ContentValues();
				cv.put("cmd", i_info);
				cv.put("cgr", i_cgr);

				database.insert("vcmd_table", null, cv);
			} catch (Exception e) {
				database.close();
			} finally {
				if (database != null) database = null;
			}
		}

		/**
		 * Returns true when the query yields at least one row. A zero-row result, or an exception
		 * thrown before the else branch is reached, leaves it false.
		 */
		private boolean hasRows(String rawSql, String[] selectionArgs) {
			boolean isExistence = false;

			try {
				database = dbHelper.getReadableDatabase();
				Cursor cursor = database.rawQuery(rawSql, selectionArgs);

				if (cursor != null && cursor.getCount() == 0) {
					Log.d(TAG, "+++ isExistData : No Data +++");
				} else isExistence = true;

				cursor.close();
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return isExistence;
		}

		@Override
		public void run() {
			// Check command exists or not
			for (String i : commandTexts) {
				// Stripped the same way as in onResults, so stored phrases have the form
				// findCommandGroup will later look up.
				String match = i.replaceAll(" ", "").trim();
				String rawSql = "select cmd from vcmd_table where cmd = ?;";

				// insert command if doesn't exist
				if (!hasRows(rawSql, new String[]{match})) {
					insertCommand(match, groupId);
				}
			}
		}

	}

}
