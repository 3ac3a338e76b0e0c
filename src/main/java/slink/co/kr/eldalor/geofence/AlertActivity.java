/*
 * Shows a dialog over the loading layout asking the user to turn on GPS. Confirming opens the
 * system location settings; declining or cancelling just closes the screen. Every dialog outcome
 * calls finish(), so the activity lives only as long as the prompt.
 */
package slink.co.kr.eldalor.geofence;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import co.kr.eldalor.slink.R;

public class AlertActivity extends Activity {
	
	private void showLocationSettingsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("GPS 설정");
		builder.setMessage("위치 알림 서비스를 받기 위해서는 GPS가 켜져 있어야 합니다.\n설정창으로 이동하시겠습니까?");	

		//	설정창으로 가기 위한 버튼 설정
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// The settings screen is started before finish(), so the user lands there and this
				// activity is removed behind it.
				startActivity(intent);
				
				finish();
			}
		});

		//	Activity 종료 버튼 설정
		builder.setNegativeButton("최소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() also fires the cancel listener set below, so finish() is reached from
				// both places.
				dialog.cancel();
				finish();
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar request must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);

		Log.d("Geo-Fence$AlertActivity", "+++ ON CREATE +++");
		
		showLocationSettingsDialog();
	}

	@Override
	protected void onDestroy() {
		Log.d("Geo-Fence$AlertActivity", "+++ ON DESTROY +++");
		
		super.onDestroy();
	}
}
