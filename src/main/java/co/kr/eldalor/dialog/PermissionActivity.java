/*
 * Runs the first-run permission step. onCreate builds the permission list for the running API
 * level and then waits for a tap on the confirm layout, which calls checkPermissions. If any
 * listed permission is missing, the whole list is requested. onRequestPermissionsResult then opens
 * PermissionPopup on a denial, or finishes and restarts the splash when everything was granted.
 * With nothing missing, checkFileMove runs instead: below Android 10 it moves the bookmark
 * database, and below Android 11 it migrates files once, guarded by a preference flag, before
 * finishing. SlinkController.skipUpdate is shared with PermissionPopup and is read in onResume and
 * reset in onDestroy.
 */
package co.kr.eldalor.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import app.settings.SlinkPreferences;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity implements View.OnClickListener{

    public static PermissionActivity instance;
    private DebugLog stopwatch;
    private LinearLayout okLayout;
    private List<String> permissionList;

    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * The database move runs synchronously first. finish() is then called either at once or from
     * the migrator callback, so the screen stays up while files are moved.
     */
    private void checkFileMove() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 커스텀 폴더로 db 이동
            moveBookmarkDb();
        }

        // 파일이동(외부저장소)
        SlinkPreferences slinkPreferences = new SlinkPreferences(this);
        // The completed flag is written only inside onUpdateReady. If that callback never runs, a
        // later call attempts the migration again.
        boolean existHistoryFile = slinkPreferences.isFileMoveCompleted();
        stopwatch.print("isCompletedFileMove : " + existHistoryFile);
        if (!existHistoryFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            FileMigrator fileMigrator = new FileMigrator(this, new FileMigrator.UpdateCallback() {
                @Override
                public void onUpdateReady() {
                    SlinkPreferences slinkPreferences = new SlinkPreferences(PermissionActivity.this);
                    slinkPreferences.markFileMoveCompleted();
                    finish();
                }
            });
            fileMigrator.moveFiles();
        } else{
            finish();
        }
    }

    /**
     * Returns true only when the source exists and every read and write completes. A null or
     * missing source returns false without opening the destination. On an exception both streams
     * are closed and false is returned.
     */
    private boolean copyFile(File srcFile, String destFilePath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean copy_chk = false;
        try {
            if (null != srcFile && srcFile.exists()) {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFilePath);
                int readcount = 0;
                byte[] buffer = new byte[1024];
                // read() returns -1 at end of file and may fill less than the buffer, so only
                // readcount bytes are written. For example, a 2500-byte file is copied as 1024,
                // 1024 and 452 bytes.
                while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                    fos.write(buffer, 0, readcount);
                }
                fos.close();
                fis.close();
                copy_chk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { if (fos != null) fos.close(); } catch (Exception ignored) { }
            try { if (fis != null) fis.close(); } catch (Exception ignored) { }
        }
        stopwatch.print("copyFile completed");
        return copy_chk;
    }

    /**
     * Moves by copy-then-delete rather than rename. The source is deleted only when copyFile
     * reports success, so a failed copy leaves the original database where it was.
     */
    private void moveBookmarkDb() {
        String dbPath;
        String customSlinkPath;
        File dbFolderFile;
        File customSlinkDbFile;

        dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SLink/DB/BookmarkPlace.db";
        dbFolderFile = new File(dbPath);

        if(dbFolderFile.exists()){
            stopwatch.print("/SLink/DB/BookmarkPlace.db file exists");

            customSlinkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/co.kr.eldalor.slink/files/Data/BookmarkPlace.db";
            customSlinkDbFile = new File(customSlinkPath);

            //기존에 같은 파일이 있으면, 삭제하고 다시 붙여넣기
            if (customSlinkDbFile.exists()) {
                stopwatch.print("/Android/data/co.kr.eldalor.slink/files/Data/BookmarkPlace.db file exists");
                boolean success = customSlinkDbFile.delete();
                stopwatch.print("/Android/data/co.kr.eldalor.slink/files/Data/BookmarkPlace.db delete " + success);
            }

            boolean result = copyFile(dbFolderFile, customSlinkPath);
            if (result) {
                boolean success = dbFolderFile.delete();
                stopwatch.print("/SLink/DB/BookmarkPlace.db delete " + success);
            }
        }
    }

    /**
     * The API thresholds decide the list. Storage write is added up to 32, phone numbers and
     * answering calls from 26, Bluetooth connect from 31, and notifications plus media reads from
     * 33. On API 30 that gives 9 entries; on API 33 it gives 13.
     */
    private void loadPermissions() {
        permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= 32) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.CALL_PHONE);
        permissionList.add(Manifest.permission.READ_CALL_LOG);
        if (Build.VERSION.SDK_INT >= 26) {
            permissionList.add(Manifest.permission.READ_PHONE_NUMBERS);
            permissionList.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        if (Build.VERSION.SDK_INT >= 31) {
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        permissionList.add(Manifest.permission.READ_CONTACTS);
        permissionList.add(Manifest.permission.WRITE_CONTACTS);
        if (Build.VERSION.SDK_INT >= 33) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
        }

    }


    /**
     * Stops at the first permission not yet granted but requests the full list, granted entries
     * included, with request code 2. The request is issued only on API 23 and above, where runtime
     * requests exist. Either way the file move is skipped, since the result callback decides what
     * follows.
     */
    public void checkPermissions() {
        boolean permissionProcess = false;
        for (String permission : permissionList) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionList.toArray(new String[]{}), 2);
                }
                permissionProcess = true;
                break;
            }
        }

        stopwatch.print("permission check : " + permissionProcess);
        if (!permissionProcess) {
            checkFileMove();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back closes this screen without requesting anything or moving files.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_ok:
                checkPermissions();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_permission_list);

        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(100);

        stopwatch = new DebugLog();
        instance = this;

        //권한리스트 준비
        loadPermissions();

        //확인 버튼 클릭시
        okLayout = (LinearLayout) findViewById(R.id.permission_ok);
        okLayout.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Resets the flag PermissionPopup may have set, so a later PermissionActivity does not
        // restart the splash on its first resume.
        SlinkController.skipUpdate = false;
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All results must be granted. An empty grantResults array, which the platform delivers
        // when a request is interrupted, leaves this true and is treated as granted.
        boolean permissionGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                stopwatch.print("permission grant : " + requestCode + " -> " + result);
                break;
            }
        }

        Intent nextIntent = null;
        // On denial this activity stays open beneath the popup, so PermissionPopup can close both
        // through the static instance field.
        if (!permissionGranted) {
            nextIntent = new Intent(this, PermissionPopup.class);
        } else {
            finish();
            nextIntent = new Intent(this, slink.co.kr.eldalor.smartsearch.Splash.class);
        }
        startActivity(nextIntent);
        stopwatch.print("permission grant : " + requestCode + " -> " + permissionGranted);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // PermissionPopup sets this flag just before opening the app's system settings, so
        // returning from there lands here. Clearing it afterwards stops later resumes from
        // starting the splash again.
        if (SlinkController.skipUpdate) {
            // 앱 설정 화면에서 돌아온 경우 스플래시 다시 시작
            startActivity(new Intent(this, slink.co.kr.eldalor.smartsearch.Splash.class));
            SlinkController.skipUpdate = false;
        }
    }
}
