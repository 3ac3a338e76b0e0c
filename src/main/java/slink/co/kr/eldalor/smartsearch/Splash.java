/*
 * Launch screen that holds back SmartSearchMainActivity until runtime permissions are in place and
 * one-time data migration has run. onCreate builds an SDK-dependent permission list.
 * checkPermissions then either hands off to PermissionActivity when any permission is missing, or
 * runs migrateAndProceed. That step moves an old external bookmark database on pre-Q devices and
 * closes any open PermissionActivity. It then runs FileMigrator once below API 30, recorded in
 * SlinkPreferences, and opens the main screen after a fixed delay. onRequestPermissionsResult
 * re-enters the same migration step when all results are grants.
 */
package slink.co.kr.eldalor.smartsearch;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.settings.SlinkPreferences;


import co.kr.eldalor.dialog.PermissionActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.FileMigrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity{
	/**
	 * Filled by buildPermissionList, which must run before checkPermissions iterates over it.
	 */
	private List<String> permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_slink_main_splash_activity);
		buildPermissionList();
		startPermissionFlow();
	}

	/**
	 * The empty body keeps the back key from closing the splash during the permission check,
	 * migration or delay.
	 */
	@Override
	public void onBackPressed() {
	}

	private void startPermissionFlow(){
		checkPermissions();
	}

	private void checkPermissions(){
		boolean permissionRequired = false;
		// Below API 23 permissions are granted at install time, so the check is skipped and
		// migration runs directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission: permissions){
				if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
					permissionRequired = true;
					break;
				}
			}
			if (permissionRequired) {
				// The splash finishes itself and starts from the application context, which
				// requires FLAG_ACTIVITY_NEW_TASK. The instance check avoids opening a second
				// PermissionActivity.
				finish();
				if(PermissionActivity.instance==null) {
					Intent intent2 = new Intent(getApplicationContext(), PermissionActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent2);
				}
				return;
			}
		}
		migrateAndProceed();
	}

	/* 1) 이전 버전 외부 DB 이동 작업이 있는 경우 해당 작업을 하기
	 * 2) 파일 이동이 완료되지 않았다면 파일 이동하기
	 * 3) MainActivity 오픈하기
	 */
	private void migrateAndProceed(){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
			moveBookmarkDatabase();
		}
		// Closes a permission screen left open by an earlier handoff before the main screen
		// appears.
		if(PermissionActivity.instance != null){
			PermissionActivity.instance.finish();
		}

		SlinkPreferences slinkPreferences = new SlinkPreferences(this);
		boolean isCompletedFileMove = slinkPreferences.isFileMoveCompleted();
		Log.d("dev", "isCompletedFileMove : "+isCompletedFileMove);
		// Example: on API 29 with the flag unset, moveFiles runs, and the main screen opens only
		// from onUpdateReady after the move is marked done. On API 30 or higher, or once the flag
		// is set, it opens directly.
		if(!isCompletedFileMove && Build.VERSION.SDK_INT < 30){
			FileMigrator updateFileDown = new FileMigrator(this, new FileMigrator.UpdateCallback() {
				@Override
				public void onUpdateReady() {
					SlinkPreferences slinkPreferences = new SlinkPreferences(Splash.this);
					slinkPreferences.markFileMoveCompleted();
					openMainActivity();
				}
			});
			updateFileDown.moveFiles();
		}else{
			openMainActivity();
		}
	}

	private boolean copyFile(File fileToCopy, String destinationInternalFilePath) {
		boolean success = false;
		// A null or absent source returns false without opening any stream.
		boolean isReadable = fileToCopy != null && fileToCopy.exists();
		if(isReadable){
			try (FileInputStream inputStream = new FileInputStream(fileToCopy);
				 FileOutputStream outputStream = new FileOutputStream(destinationInternalFilePath)) {
				byte[] buffer = new byte[1024];
				int bytesRead;
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}

				outputStream.close();
				inputStream.close();
				success = true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		Log.d("devuser","copyFile completed");
		return success;
	}
	private void moveBookmarkDatabase(){
		String originalFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SLink/DB/" + "BookmarkPlace.db";
		File originalFile = new File(originalFilePath);
		if(!originalFile.exists()){
			return;
		}else{
			Log.d("devuser","/SLink/DB/BookmarkPlace.db file exists");
			String renamePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/co.kr.eldalor.slink/files/Data/" +"BookmarkPlace.db";
			File renamedDbFile = new File(renamePath);
			// An existing destination is deleted first so the copy fully replaces it.
			if(renamedDbFile.exists()){
				Log.d("devuser","/Android/data/co.kr.eldalor.slink/files/Data/BookmarkPlace.db file exists");
				boolean isSuccess = renamedDbFile.delete();
				Log.d("devuser","/Android/data/co.kr.eldalor.slink/files/Data/BookmarkPlace.db delete "+isSuccess);
			}
			// The old file is deleted only after a successful copy, so a failed copy leaves the
			// source in place for the next launch.
			if(copyFile(originalFile, renamePath)){
				boolean isSuccess = originalFile.delete();
				Log.d("devuser","/SLink/DB/BookmarkPlace.db delete "+isSuccess);
			}

		}
	}
	private void openMainActivity(){
		// Waits 1500 ms so the splash layout stays visible before the main screen opens and the
		// splash finishes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(Splash.this, SmartSearchMainActivity.class );
				// Another app's POI or voice extras go on to the main screen (handleLaunchIntent, handleVoiceIntent).
				intent.putExtras(getIntent());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, R.anim.search_slide_out_right);
                finish();
            }
        }, 1500);
	}

	private void buildPermissionList(){
		permissions = new ArrayList<>();

		int sdkVersion = Build.VERSION.SDK_INT;
		// Example: on API 33 the storage permission is left out and the four Android 13
		// permissions are added, giving 13 entries; on API 30 the list has 9.
		if (sdkVersion <= 32) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.READ_PHONE_STATE);
		permissions.add(Manifest.permission.CALL_PHONE);
		permissions.add(Manifest.permission.READ_CALL_LOG);
		if(Build.VERSION.SDK_INT >= 26){
			permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
			permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
		}
		if (sdkVersion >= Build.VERSION_CODES.S) {
			permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
		}
		permissions.add(Manifest.permission.READ_CONTACTS);
		permissions.add(Manifest.permission.WRITE_CONTACTS);
		if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.POST_NOTIFICATIONS);
			permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
			permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
			permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults array leaves this true, so a request with no results also proceeds
		// to migration.
		boolean permissionGrantedAll = true;
		for(int grantResult: grantResults){
			if(grantResult != PackageManager.PERMISSION_GRANTED){
				Log.d("devuser","permission grant : " + requestCode + " -> " + grantResult);
				permissionGrantedAll = false;
				break;
			}
		}
		if(!permissionGrantedAll){
			// A single denial is enough to show the toast and close the splash without migrating.
			Toast.makeText(this, "SLink 실행을 위해서는 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			migrateAndProceed();
		}
		Log.d("devuser","permission grant : " + requestCode + " -> " + permissionGrantedAll);
	}
}
