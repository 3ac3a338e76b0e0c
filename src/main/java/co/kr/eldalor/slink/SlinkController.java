package co.kr.eldalor.slink;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.avn.protocol.AvnSocketThread;
import app.avn.protocol.SocketRegistry;
import app.avn.protocol.ConnectionThread;
import app.avn.protocol.ServerAcceptThread;
import app.avn.protocol.SocketPingThread;
import app.avn.protocol.TcpServer;
import app.avn.protocol.TcpServerThread;
import app.data.db.RecordStore;
import app.productdb.FirmwareInfo;
import app.productdb.ProductRepository;
import app.settings.SlinkPreferences;
import app.tether.HotspotUtil;
import app.tether.StateFlags;
import app.tether.setup.ServiceRegistrar;
import app.update.FileDownloader;
import app.update.UpdateChecker;
import app.update.UpdateConfig;
import app.update.UpdateFileStore;
import app.update.UpdateItem;

import co.kr.eldalor.dialog.ConfirmDialog;
import co.kr.eldalor.dialog.FinishDownloadAlertDlg;
import co.kr.eldalor.dialog.HotSpotAlert;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.dialog.ProgressBarAlertDlg;
import co.kr.eldalor.dialog.UpdateAlertDlg;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.notification.NotificationUpdater;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.service.SlinkUpdateService;
import co.kr.eldalor.util.AnalyticsApplication;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.ForegroundTracker;
import co.kr.eldalor.util.SLinkOpenHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.eldalor.servicebox.ServiceBoxService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// UI 화면의 상태를 관리하기 위한 클래스
public class SlinkController {

	/**
	 * Set by mDownloadCallback when the update dialog is scheduled; ShowDialogTask then skips the
	 * tethering confirm dialog once and clears the flag.
	 */
	private boolean mDialogWait;
	/**
	 * Base address for the checksum file: fileDownloadCallback appends ".crc.txt" to it after a
	 * successful archive download.
	 */
	private String mDownloadURL;

	private Context mContext = null;
	private SlinkPreferences mPref = null;
	private SQLiteDatabase mDB = null;

	/**
	 * mOsChecker and mSysAppChecker report to mCheckCallback, while mDownloadChecker and
	 * mAgentChecker report to mDownloadCallback; the folder and version each one is scheduled with
	 * are set in initUpdateCheckers.
	 */
	private UpdateChecker mOsChecker;
	private UpdateChecker mDownloadChecker;
	private UpdateChecker mSysAppChecker;
	private UpdateChecker mAgentChecker;

	private FileDownloader mFileDownloader;

	/**
	 * Reads the fetched checksum text and validates a downloaded archive against it.
	 */
	private UpdateFileStore mFileDownloadedResult;

	/**
	 * Per-product row of versions and states; a state of "1" marks an archive as fully downloaded,
	 * and "0" marks it as needing a download.
	 */
	private ProductRepository mUpdate_Db;

	/**
	 * Only compared with 2 in mDownloadCallback, where it decides whether message 2 is posted when
	 * nothing needs downloading.
	 */
	private int mUpdateStep = 0;

	private NotificationUpdater mNotificationHelper;
	/**
	 * Guards msgHandler so that reaching the total size closes the progress dialog and opens the
	 * finish dialog only once per controller.
	 */
	private int m_FinishedCount;
	/**
	 * Total pending download size in whole megabytes, computed by downloadUpdateFiles; it is the
	 * progress bar maximum and the percent divisor.
	 */
	private int m_TotalSize;
	/**
	 * Byte length of the web-content archive, recorded by initWwwDownload; zipHandler unpacks once
	 * the reported total reaches it.
	 */
	private static int m_WWW_Size;
	public HotspotUtil mHotspot = null;
	public String[] mUpdateFilesDirStr;
	private DebugLog mLog;

	private static final String mDownloadDirName = Environment.DIRECTORY_DOWNLOADS;

	static {
		String mRegexMoviePathStr = mDownloadDirName + "/movielist.html";
		String mRegexMusicPathStr = mDownloadDirName + "/musiclist.html";
		String mRegexImgPathStr = mDownloadDirName + "/imagelist.html";
	}

	/**
	 * Filled by mDownloadCallback with one URL/file name/version entry per available update;
	 * downloadUpdateFiles iterates it, and fileDownloadCallback looks up versions and URLs in it
	 * by file name.
	 */
	private ArrayList<UpdateItem> mUpdateItems = new ArrayList<UpdateItem>();
	/**
	 * Starts at 1 and grows by one for each non-text download result, whatever the result code.
	 */
	private int m_Count = 1;
	/**
	 * Set to the newest controller in initState, so later constructions replace it.
	 */
	public static SlinkController instance = null;
	public double CENTER_X = 0, CENTER_Y = 0;
	public boolean isPause = false;
	public String[] mArrayPackageName = null;
	public static String baseUrl;
	public static String extraParam = "";
	Handler mDelayHandler = new Handler();
	private String rootPath;
	private String updatePath;               // Update directory
	public static boolean autoUpdate;
	public boolean  isStartupReady = false;
	public boolean  isDownloadFinished = false;
	public boolean  isAutoLaunched = false;
	//핫스팟 설정 화면(HotSpotAlert)이 기억하는 직전 핫스팟 상태
	public boolean isInstalling = false;
	//서비스박스 사용여부 체크를 위한 전역변수
	public boolean serviceBoxEnabled= false;
	//최초 실행 여부를 판단하기 위한 전역 변수 (새 컨트롤러는 이번 실행의 처음)
	public boolean isFirstRun = true;
	public static boolean notifyEnabled;

	public static boolean launchedFlag;
	private static boolean dbCreated;

	/**
	 * hasRequiredPermissions needs every entry granted; a single missing one disables the phone,
	 * SMS and TTS options in initialize.
	 */
	private String[] permissions = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.SEND_SMS,
			Manifest.permission.RECEIVE_SMS,
			Manifest.permission.RECEIVE_WAP_PUSH,
			Manifest.permission.RECEIVE_MMS
	};	// 권한 요구사항 리스트

	public static boolean skipUpdate = false;
	private int mRetryCount = 0;
	// 업데이트 안내 팝업을 한번만 띄우기 위한 카운트
	private int mUpdateAlertCount;
	/**
	 * With currentMode starting at modeTwo and modeEnabled true, the mode-two branches in
	 * initState and initialize run unless other code changes these statics.
	 */
	public static int modeOne = 1;
	public static int modeTwo = 2;
	public static int currentMode = modeTwo;
	public static boolean modeEnabled = true;
	/**
	 * Counts archives still to fetch: mCheckCallback adds one per real URL and subtracts one when
	 * a complete local copy already exists; mDownloadCallback copies it into
	 * UpdateConfig.downloadCount.
	 */
	private int mDownloadCount;
	private int mUpdateCount;
	private SLinkOpenHelper mHelper;
	/**
	 * One engine shared across controllers, created lazily by speakText.
	 */
	public static TextToSpeech tts = null;
	//google analytics 설정
	public static Tracker mGoogle4Tracker = null;
	/**
	 * Set true by EnableFlagTask 3 seconds after a start request.
	 */
	public static boolean startupDone;

	/**
	 * Bound to the main looper so toasts can be requested from any thread; codes 3 and 4 show the
	 * same start text, and other codes such as 1 and 2, sent elsewhere, show nothing.
	 */
	public Handler mToastMsgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				mLog.print("msg.what == 3");
				Toast.makeText(mContext, mContext.getResources().getString(R.string.slink_start), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.slink_start), Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 다운로드 작업 처리
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Case 1 has no break and runs on into case 2, which only breaks, so code 1 shows the
			// finish dialog and code 2 does nothing.
			switch (msg.what) {
				case 1: {
					showFinishDownloadDialog();
				}
				case 2: {
					break;
				}
			}
		}
	};

	//자동업데이트 확인
	UpdateChecker.ResultCallback mCheckCallback = new UpdateChecker.ResultCallback() {
		// 다운로드할 아이템 여부를 확인하는 콜백 함수
		@Override
		public void onResult(String url, String fileName) {
			String downUrlPathStr = url;
			if (downUrlPathStr.equals("-2")) {
				mLog.print("업데이트 없음");
			} else if(downUrlPathStr.equals("-1")) {
				mLog.print("downloadURL 인터넷연결안됨");
			} else if (downUrlPathStr.equals("-3")) {
				mLog.print("잘못된 URL : " + fileName);
			} else {
				mLog.print(" URL : " + downUrlPathStr);
				// A URL with no "/" cannot yield a version folder, so it is dropped before being
				// counted.
				if (downUrlPathStr.equals("not support model") || downUrlPathStr.lastIndexOf("/") < 0) return;
				// Counted as pending now; the matching branch below subtracts it again if a
				// complete local copy is found.
				mDownloadCount++;
				if (fileName.equals(UpdateConfig.osArchiveName)){
					int indexDashStr = downUrlPathStr.lastIndexOf("/");
					String serverFile = downUrlPathStr.substring(0, indexDashStr);				// 서버상 OS 폴더 이름까지 나옴
					String archiveVersionName = serverFile.substring(serverFile.lastIndexOf("/")+1, serverFile.length());				// 서버상 OS 폴더 이름만 나옴.
					String string = archiveVersionName.replace(".", "");
					String string2 = UpdateConfig.osVersion.replace(".", "");
					// 다운로드 OS_SIZE 구하기
					UpdateConfig.osSize = getRemoteFileSize(downUrlPathStr, fileName);
					mLog.print("UpdateDefine.OS_SIZE : " + UpdateConfig.osSize);
					mLog.print("UpdateDefine.OS_SIZE File : " + getLocalFileSize(fileName));
					// 0 when the archive is absent from the Update folder.
					long OS_File_Size = getLocalFileSize(fileName);
					// 서버 버전이 더 높으면 받은 파일을 지우고 상태를 초기화한다
					if(SlinkUpdateService.compareVersions(archiveVersionName, UpdateConfig.osVersion) > 0) {
						mLog.print("UpdateDefine.OS File 파일은 있는데 서버 파일 버전이 높으므로 db를 초기화한다.");
						File osZipFile = new File(updatePath + UpdateConfig.osArchiveName);
						if (UpdateConfig.osSize == OS_File_Size && osZipFile.exists()) {
							osZipFile.delete();
						}
						mUpdate_Db.updateOsState(mPref.getProductKey(), "0");
						return;
					}
					// Equal sizes count as a finished download, so the pending count drops and the
					// DB records state "1" plus the server version; a remote size smaller than the
					// local one returns with nothing changed.
					if (UpdateConfig.osSize <= OS_File_Size) {
						// 이미 다 받은 상태
						if (UpdateConfig.osSize == OS_File_Size) {
							mLog.print("UpdateDefine.OS_SIZE 파일이 있다.");
							--mDownloadCount;
							mUpdate_Db.updateOsState(mPref.getProductKey(), "1");
							mUpdate_Db.updateOs(mPref.getProductKey(), archiveVersionName);
						}
						return;
					}
					// No local file means there is nothing to resume, so the item is left to a
					// fresh download.
					if (OS_File_Size == 0) {
						return;
					}
					// 받다 만 파일이 있으므로 이어받기
					UpdateConfig.osResume = true;
					mLog.print("UpdateDefine.OS_SIZE 이어받기 해야한다.");
				}else if (fileName.equals(UpdateConfig.agentArchiveName)){
					int indexDashStr = downUrlPathStr.lastIndexOf("/");
					String serverFile = downUrlPathStr.substring(0, indexDashStr);
					String archiveVersionName = serverFile.substring(serverFile.lastIndexOf("/") + 1, serverFile.length());
					String string = archiveVersionName.replace(".", "");
					String string2 = UpdateConfig.agentVersion.replace(".", "");
					UpdateConfig.agentSize = getRemoteFileSize(downUrlPathStr, fileName);
					mLog.print("UpdateDefine.AGENT_SIZE : " + UpdateConfig.agentSize);
					mLog.print("UpdateDefine.AGENT_SIZE File : " + getLocalFileSize(fileName));

					long Agent_File_Size = getLocalFileSize(fileName);
					// Same flow as the OS branch, except that deletion also covers a local file
					// larger than the remote one, not only an equal one.
					if(SlinkUpdateService.compareVersions(archiveVersionName, UpdateConfig.agentVersion) > 0) {
						mLog.print("UpdateDefine.AGENT File 파일은 있는데 서버 파일 버전이 높으므로 db를 초기화한다.");
						File agentZipFile = new File(updatePath + UpdateConfig.agentArchiveName);
						if (UpdateConfig.agentSize == Agent_File_Size) {
							if (agentZipFile.exists()) {
								agentZipFile.delete();
							}
						} else if (UpdateConfig.agentSize < Agent_File_Size) {
							if (agentZipFile.exists()) {
								agentZipFile.delete();
							}
						}
						mUpdate_Db.updateAgentState(mPref.getProductKey(), "0");
						return;
					}
					if (UpdateConfig.agentSize <= Agent_File_Size) {
						if (UpdateConfig.agentSize == Agent_File_Size) {
							mLog.print("UpdateDefine.AGENT_SIZE 파일이 있다.");
							--mDownloadCount;
							mUpdate_Db.updateAgentState(mPref.getProductKey(), "1");
							mUpdate_Db.updateAgent(mPref.getProductKey(), archiveVersionName);
						}
						return;
					}
					if (Agent_File_Size == 0) {
						return;
					}
					UpdateConfig.agentResume = true;
					mLog.print("UpdateDefine.AGENT_SIZE 이어받기 해야한다.");
				}
				else if (fileName.equals(UpdateConfig.sysappArchiveName)){
					int indexDashStr = downUrlPathStr.lastIndexOf("/");
					String serverFile = downUrlPathStr.substring(0, indexDashStr);
					String archiveVersionName = serverFile.substring(serverFile.lastIndexOf("/")+1, serverFile.length());
					String string = archiveVersionName.replace(".", "");
					String string2 = UpdateConfig.sysAppVersion.replace(".", "");
					UpdateConfig.sysAppSize = getRemoteFileSize(downUrlPathStr, fileName);
					mLog.print("UpdateDefine.SYSAPP_SIZE : " + UpdateConfig.sysAppSize);
					mLog.print("UpdateDefine.SYSAPP_SIZE File : " + getLocalFileSize(fileName));
					long sysapp_File_Size = getLocalFileSize(fileName);
					// Same flow as the OS branch, applied to the system-app archive and its
					// recorded version.
					if(SlinkUpdateService.compareVersions(archiveVersionName, UpdateConfig.sysAppVersion) > 0) {
						mLog.print("UpdateDefine.SYSAPP File 파일은 있는데 서버 파일 버전이 높으므로 db를 초기화한다.");
						File osZipFile = new File(updatePath + UpdateConfig.sysappArchiveName);
						if (UpdateConfig.sysAppSize == sysapp_File_Size && osZipFile.exists()) {
							osZipFile.delete();
						}
						mUpdate_Db.updateSysAppState(mPref.getProductKey(), "0");
						return;
					}
					if (UpdateConfig.sysAppSize <= sysapp_File_Size) {
						if (UpdateConfig.sysAppSize == sysapp_File_Size) {
							mLog.print("UpdateDefine.SYSAPP_SIZE 파일이 있다.");
							--mDownloadCount;
							mUpdate_Db.updateSysAppState(mPref.getProductKey(), "1");
							mUpdate_Db.updateSysApp(mPref.getProductKey(), archiveVersionName);
						}
						return;
					}
					if (sysapp_File_Size == 0) {
						return;
					}
					UpdateConfig.sysAppResume = true;
					mLog.print("UpdateDefine.SYSAPP_SIZE 이어받기 해야한다.");
				}
			}
		}
	};
	FileDownloader.DownloadListener fileDownloadCallback = new FileDownloader.DownloadListener() {
		@Override
		public void onDownloadResult(String fileName, int result) {
			// Text files are the checksum files fetched inside this callback; returning early
			// keeps them out of m_Count and out of the version bookkeeping.
			String exceptStr = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			// crc 텍스트 파일은 처리하지 않는다
			if (exceptStr.equals("txt"))
				return;
			String Ver =null;
			if (mUpdateItems.size() == m_Count) {
				mLog.printError("m_Count == 4");
			}
			// Code 1 is a finished download; codes 0 and -1 through -4 only advance m_Count and
			// log.
			if (result == 1) {
				m_Count++;
				mLog.printError("성공, fileName : " + fileName);
				if(fileName.equals(UpdateConfig.osArchiveName)) {	// 다운로드 된 파일과 DB파일과 비교하며.
					// 현재 버전을 최신버전으로 업데이트 한다.
					mUpdate_Db.updateOsState(mPref.getProductKey(), "1");
					// The stored version comes from the UpdateItem whose file name matches, i.e.
					// the server folder name captured by mDownloadCallback.
					for (int i = 0; i < mUpdateItems.size(); i++) {
						if (mUpdateItems.get(i).getFileName().equals(UpdateConfig.osArchiveName)) {
							Ver = mUpdateItems.get(i).getVersion();
						}
					}
					mUpdate_Db.updateOs(mPref.getProductKey(), Ver);
				}
				if(fileName.equals(UpdateConfig.sysappArchiveName)) {	// 다운로드 된 파일과 DB파일과 비교하며.
					// 현재 버전을 최신버전으로 업데이트 한다.
					mUpdate_Db.updateSysAppState(mPref.getProductKey(), "1");
					for (int i = 0; i < mUpdateItems.size(); i++) {
						if (mUpdateItems.get(i).getFileName().equals(UpdateConfig.sysappArchiveName)) {
							Ver = mUpdateItems.get(i).getVersion();
						}
					}
					mUpdate_Db.updateSysApp(mPref.getProductKey(), Ver);
				}
				if(fileName.equals(UpdateConfig.agentArchiveName)) {	// 다운로드 된 파일과 DB파일과 비교하며.
					// 현재 버전을 최신버전으로 업데이트 한다.
					mUpdate_Db.updateAgentState(mPref.getProductKey(), "1");
					for (int i = 0; i < mUpdateItems.size(); i++) {
						if (mUpdateItems.get(i).getFileName().equals(UpdateConfig.agentArchiveName)) {
							Ver = mUpdateItems.get(i).getVersion();
						}
					}
					mUpdate_Db.updateAgent(mPref.getProductKey(), Ver);
				}
				// Text between the first and last dot is empty only for names with exactly one
				// dot, e.g. "abc.zip" (indexOf 3, lastIndexOf 3 gives ""), so only such names get
				// a checksum check; "a.b.zip" yields ".b" and skips it.
				String omgStr = fileName.substring(fileName.indexOf("."), fileName.lastIndexOf("."));
				if (omgStr.equals("")) {
					// Base name before the first dot, e.g. "abc" from "abc.zip", which becomes the
					// local checksum file name "abc.zip.crc.txt".
					Ver = fileName.substring(0, fileName.indexOf("."));
					File osZipFile = new File(updatePath, fileName);
					// crc 파일은 받은 파일의 주소 옆에 있다
					for (int i = 0; i < mUpdateItems.size(); i++) {
						// If no item matches, mDownloadURL keeps its previous value, e.g. the
						// address set by initWwwDownload.
						if (mUpdateItems.get(i).getFileName().equals(fileName)) mDownloadURL = mUpdateItems.get(i).getUrl();
					}
					String crc32Str = mDownloadURL + ".crc.txt";
					String crcFileStr = Ver + ".zip.crc.txt";
					// The checksum file sits beside the archive on the server; it is fetched and
					// then read back in the same call before the archive is validated.
					mFileDownloader.fetchFile(crc32Str, crcFileStr);
					String pcCrcValueStr = mFileDownloadedResult.readUpdateFile(mContext, crc32Str, crcFileStr);
					boolean isCrcCheck = mFileDownloadedResult.isChecksumValid(osZipFile, pcCrcValueStr);
					// On a match, the database state set above stays; only the agent archive
					// closes the progress dialog here.
					if (isCrcCheck == true) {
						mLog.print("reference값을 셋팅해주고 시작시 업데이트 시킨다.");
						if (fileName.equals(UpdateConfig.agentArchiveName)) {
							dismissProgressDialog();
						}
					}
					else {
						// On a mismatch, the version falls back to the value recorded before the
						// download and the state to "0", so the next check treats the archive as
						// not downloaded.
						mLog.print("받은 파일을 지우고 다시 이어받게끔 한다?");
						if(fileName.equals(UpdateConfig.osArchiveName)) {
							mUpdate_Db.updateOs(mPref.getProductKey(), UpdateConfig.osVersion);
							mUpdate_Db.updateOsState(mPref.getProductKey(), "0");
						}
						if(fileName.equals(UpdateConfig.sysappArchiveName)) {
							mUpdate_Db.updateSysApp(mPref.getProductKey(), UpdateConfig.sysAppVersion);
							mUpdate_Db.updateSysAppState(mPref.getProductKey(), "0");
						}
						if(fileName.equals(UpdateConfig.agentArchiveName)) {
							mUpdate_Db.updateAgent(mPref.getProductKey(), UpdateConfig.agentVersion);
							mUpdate_Db.updateAgentState(mPref.getProductKey(), "0");
						}
					}
				}
			}
			if (result == 0) {
				m_Count++;
				mLog.printError("업데이트할거없음.");
			}
			if (result == -1) {
				m_Count++;
				mLog.printError("실패, fileName : " + fileName);
			}
			if (result == -2) {
				m_Count++;
				mLog.printError("이어받기 하면, fileName : " + fileName);
			}
			if (result == -3) {
				m_Count++;
				mLog.printError("인터넷연결안됨, fileName : " + fileName);
			}
			if (result == -4) {
				m_Count++;
				mLog.printError("다받은상태인데 이어받기 하면, fileName : " + fileName);
			}
		}
	}; //이어받기

	//다운로드 완료 Handler
	public Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message paramAnonymousMessage) {
			// Progress messages are ignored while the update service is installing.
			if (SlinkUpdateService.updating) {
				return;
			}
			try {
				Bundle localBundle = paramAnonymousMessage.getData();
				// "total" is the amount received in megabytes, e.g. 30 of m_TotalSize 120 shows
				// 25% and "30MB".
				int i = localBundle.getInt("total");
				ProgressBarAlertDlg.progressBar.setProgress(i);
				ProgressBarAlertDlg.percentText.setText(String.valueOf(i * 100 / m_TotalSize) + "%");
				ProgressBarAlertDlg.partText.setText(String.valueOf(i) + "MB");
				ProgressBarAlertDlg.totalText.setText(String.valueOf(m_TotalSize) + "MB");
				//다운로드 완료
				if (i >= m_TotalSize) {
					if (m_FinishedCount == 0) {
						m_FinishedCount++;
						if (ProgressBarAlertDlg.instance != null) {
							//다운로드 진행창 종료
							ProgressBarAlertDlg.instance.finish();
							Message msg = Message.obtain();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception localException) {
			}
			return;
		}
	};

	//WWW update ready
	public Handler zipHandler = new Handler() {
		@Override
		public void handleMessage(Message paramAnonymousMessage) {
			// Once the reported total reaches m_WWW_Size, any existing www tree is removed first
			// so that no stale files survive, the archive is unpacked into the files folder, and
			// then the archive and its checksum text are deleted.
			String path = FileMigrator.getFilePath(mContext,"/files/");
			try {
				int i = paramAnonymousMessage.getData().getInt("total");
				if (i >= m_WWW_Size)  {
					if (new File(path + "www").exists())
						deleteDir(new File(path + "www"));
					unzip(path + "Update/" + "www.zip",
							path,
							false);
					deleteFile(path + "Update/www.zip.crc.txt");
					deleteFile(path + "Update/www.zip");
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			return;
		}
	};

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty folder; listFiles returns null
	 * for a plain file, which ends the recursion.
	 */
	private void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}

	private void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * checkDataFolderState returns 1 (Data folder just created or empty sido.db removed), 2
	 * (non-empty sido.db present) or 3 (no sido.db); 1 and 3 go through finishUpdateCheck and 2
	 * goes straight in, and both paths start the checkers only when autoUpdate is set.
	 */
	private void startUpdateCheck() {
		//내부 저장소에 데이터가 없으면 다운로드 실행 후 업데이트
		if (checkDataFolderState() == 1 || checkDataFolderState() == 3) {
			finishUpdateCheck();
		} else {
			if (autoUpdate) {
				initUpdateCheckers();
			}
		}
	}
	/**
	 * Extracts every entry under targetDirectory, optionally lower-casing entry names; the caller
	 * owns deleting the archive afterwards.
	 */
	public static void unzip(String zipFile, String targetDirectory, boolean toLowerCase) throws IOException {
		ZipInputStream zin = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String zipEntryName = ze.getName();
				if(toLowerCase) zipEntryName = zipEntryName.toLowerCase();
				File last = new File(targetDirectory, zipEntryName);
				// An entry whose canonical path does not begin with targetDirectory, e.g. "../x",
				// ends extraction silently and keeps earlier entries; since targetDirectory is
				// compared as passed, it must already be in canonical form for entries to pass.
				String canonicalizedFilePath = last.getCanonicalPath();
				// 대상 폴더 밖으로 나가는 항목이 있으면 압축 해제를 멈춘다
				if( !canonicalizedFilePath.startsWith( targetDirectory ) ) {return;}
				if (ze.isDirectory()) {
					File fl = new File(last.getAbsolutePath());
					fl.mkdirs();
				} else {
					// Parent folders are created because an archive may list a file before, or
					// without, its folder entry.
					File fl = new File(last.getParent());
					fl.mkdirs();
					extractEntry( zin, last);
				}
			}
		} finally {
			// The zip stream is closed before the underlying file stream that it wraps.
			if(zin != null) {zin.close();}
			if(fin != null) {fin.close();}
		}
	}
	/**
	 * Copies the current entry in 2 KB chunks until read returns -1 at the end of that entry; it
	 * leaves zin open so that unzip can move to the next entry.
	 */
	protected static File extractEntry(ZipInputStream zin,  File last)
			throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(last);
			int size = 0;
			byte[] buffer = new byte[2048];
			while ((size = zin.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}

		} finally {
			if( out != null ) {out.close();}
		}
		return last;
	}
	/**
	 * Recognises only the OS, system-app and agent archive names; any other name, or a missing
	 * file, gives 0.
	 */
	public long getLocalFileSize(String fileName) {
		long fileLength = 0;
		if (fileName.equals(UpdateConfig.osArchiveName)){
			File fileDown = new File(updatePath + UpdateConfig.osArchiveName);
			if (fileDown.exists()) {
				fileLength = fileDown.length();
			}
		} else if (fileName.equals(UpdateConfig.sysappArchiveName)){
			File fileDown = new File(updatePath + UpdateConfig.sysappArchiveName);
			if (fileDown.exists()) {
				fileLength = fileDown.length();
			}
		} else if (fileName.equals(UpdateConfig.agentArchiveName)){
			File fileDown = new File(updatePath + UpdateConfig.agentArchiveName);
			if (fileDown.exists()) {
				fileLength = fileDown.length();
			}
		}
		return fileLength;
	}
	// 원격 파일 사이즈 구해오기
	private int getRemoteFileSize(String serverUrl, String fileName) {
		int result = 0;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(serverUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();
			result = connection.getContentLength();
			connection.disconnect();
		} catch (MalformedURLException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			if (connection != null) connection.disconnect();
		}
		return result;
	}
	/**
	 * An empty product key leaves every checker null and stops the update check.
	 */
	private void initUpdateCheckers() {
		if (mPref.getProductKey().equals("")) {
			mLog.print("mPref.getPRODUCT_ID().equals()");
		} else {
			mDownloadCount = 0;
			mOsChecker = new UpdateChecker(mContext, mCheckCallback);
			mDownloadChecker = new UpdateChecker(mContext, mDownloadCallback);
			if (mPref.getProductKey().equals("SN-720") || mPref.getProductKey().equals("SN720") || mPref.getProductKey().equals("IR720")) {
				if (Integer.parseInt(UpdateConfig.osVersion.replace(".", "")) >= SocketRegistry.commandLimit) {
					mSysAppChecker = new UpdateChecker(mContext, mCheckCallback);
					mAgentChecker = new UpdateChecker(mContext, mDownloadCallback);
				}
			}
			else {
				mSysAppChecker = new UpdateChecker(mContext, mCheckCallback);
				mAgentChecker = new UpdateChecker(mContext, mDownloadCallback);
			}
			mFileDownloader = new FileDownloader(mContext, fileDownloadCallback);
			mFileDownloadedResult = new UpdateFileStore(mContext);
			// A state of "-1" means applyUpdateInfo found no product row, so nothing is
			// reconciled; any other state that is not "1" is reset to "0", and the checkLocalFile
			// result is only logged.
			if (!UpdateConfig.osState.equals("-1")) {
				if (!UpdateConfig.osState.equals("1")) {
					int checkUpdtate = checkLocalFile(UpdateConfig.osArchiveName);
					mLog.print("Osstate : " + checkUpdtate + ", 지운다.");
					mUpdate_Db.updateOsState(mPref.getProductKey(), "0");
				}
				else if (UpdateConfig.osState.equals("1")) {
					// DB상 받은 상태인데 파일이 없으면 초기화한다
					int checkUpdtate = checkLocalFile(UpdateConfig.osArchiveName);
					mLog.print("11Osstate : " + checkUpdtate);
					if (checkUpdtate == 0) {
						mLog.print("OS_FileName db는 파일받았는데 사용자가 파일지운거지..");
						mUpdate_Db.updateOs(mPref.getProductKey(), "0.0.1.0");
						mUpdate_Db.updateOsState(mPref.getProductKey(), "0");
					}
				}
			}
			if (!UpdateConfig.sysAppState.equals("-1")) {
				if (!UpdateConfig.sysAppState.equals("1")) {
					int checkUpdtate = checkLocalFile(UpdateConfig.sysappArchiveName);
					mLog.print("SYSAPPstate : " + checkUpdtate + ", 지운다.");
					mUpdate_Db.updateSysAppState(mPref.getProductKey(), "0");
				}
				else if (UpdateConfig.sysAppState.equals("1")) {
					int checkUpdtate = checkLocalFile(UpdateConfig.sysappArchiveName);
					mLog.print("11SYSAPPstate : " + checkUpdtate);
					if (checkUpdtate == 0) {
						mLog.print("SYSAPP_FileName db는 파일받았는데 사용자가 파일지운거지..");
						mUpdate_Db.updateSysApp(mPref.getProductKey(), "0.0.1.0");
						mUpdate_Db.updateSysAppState(mPref.getProductKey(), "0");
					}
				}
			}
			if (!UpdateConfig.agentState.equals("-1")) {
				if (!UpdateConfig.agentState.equals("1")) {
					int checkUpdtate = checkLocalFile(UpdateConfig.agentArchiveName);
					mLog.print("AGENTstate : " + checkUpdtate + ", 지운다.");
					mUpdate_Db.updateAgentState(mPref.getProductKey(), "0");
				}
				else if (UpdateConfig.agentState.equals("1")) {
					int checkUpdtate = checkLocalFile(UpdateConfig.agentArchiveName);
					mLog.print("11AGENTstate : " + checkUpdtate);
					if (checkUpdtate == 0) {
						mLog.print("agent_FileName db는 파일받았는데 사용자가 파일지운거지..");
						mUpdate_Db.updateAgent(mPref.getProductKey(), "0.0.1.0");
						mUpdate_Db.updateAgentState(mPref.getProductKey(), "0");
					}
				}
			}
			// 서버상 아카이브 목록을 가져와 업데이트 여부를 확인함
			if (mPref.getProductKey().equals("SN-720") || mPref.getProductKey().equals("SN720") || mPref.getProductKey().equals("IR720")) {
				if (Integer.parseInt(UpdateConfig.osVersion.replace(".", "")) >= SocketRegistry.commandLimit) {
					mSysAppChecker.scheduleUpdateCheck(baseUrl, mPref.getProductKey(),
							UpdateConfig.osFolderName, UpdateConfig.osVersion, extraParam);
					mAgentChecker.scheduleUpdateCheck(baseUrl, mPref.getProductKey(),
							UpdateConfig.osFolderName, UpdateConfig.osVersion, extraParam);
				}
			}
			else {
				mSysAppChecker.scheduleUpdateCheck(baseUrl, mPref.getProductKey(),
						UpdateConfig.osFolderName, UpdateConfig.osVersion, extraParam);
				mAgentChecker.scheduleUpdateCheck(baseUrl, mPref.getProductKey(),
						UpdateConfig.osFolderName, UpdateConfig.osVersion, extraParam);
			}
			mOsChecker.scheduleUpdateCheck(baseUrl, mPref.getProductKey(),
					UpdateConfig.agentFolderName, UpdateConfig.agentVersion, extraParam);
			mDownloadChecker.scheduleUpdateCheck(baseUrl, mPref.getProductKey(),
					UpdateConfig.agentFolderName, UpdateConfig.agentVersion, extraParam);
			mLog.print("이제 다음 프로세스를 실행한다.");
		}
	}
	/**
	 * Registers four entries with ServiceRegistrar using the same app icon; the three media
	 * entries share the transfer value "download", and the fourth passes null.
	 */
	private void addAppShortcuts() {
		ServiceRegistrar notiHelper = new ServiceRegistrar(mContext);
		Drawable iconDrawable = mContext.getResources().getDrawable(R.drawable.slink_icon);
		// 패키지 네임, 이름, 버전, 카테고리, 이미지 아이콘, 아이콘 전송 값.
		notiHelper.addService("slink.co.kr.eldalor.audioplayer", "AudioPlayer", "1.0", 17, iconDrawable, "download");
		notiHelper.addService("slink.co.kr.eldalor.MoviePlayer", "TeleMoviePlayer", "1.0", 16, iconDrawable, "download");
		notiHelper.addService("slink.co.kr.eldalor.ImageViewer", "ImageViewer", "1.0", 18, iconDrawable, "download");
		notiHelper.addService("slink.co.kr.Eldalor.MapzinCrystal", "MapzinCrystal", "1.0", 32, iconDrawable, null);
	}
	/**
	 * The mode preference picks between the Wi-Fi service and the BLE service; both get the same
	 * action string.
	 */
	private void startSlinkService(){
		// 서비스 실행
		mLog.printInfo("@@@@@@@@@@@ startSLinkService startSlinkMainService() @@@@@@@@@@@");
		Intent intent;
		if(mPref.isSlinkMode())
			intent = new Intent(mContext, SlinkMainService.class);
		else
			intent = new Intent(mContext, BLE_SlinkMainService.class);
		intent.setAction("intent.action.eldalor.aidl.wifiap");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startService(intent);
	}
	/**
	 * Starts the checkers only when autoUpdate is set.
	 */
	public void finishUpdateCheck() {
		if(autoUpdate) {
			initUpdateCheckers();
		}
		mLog.printError("OK");
	}
	/**
	 * rootPath and updatePath must be set before initialize, because initState, createDirectories
	 * and the file checks build paths from them; autoUpdate and notifyEnabled are static, so each
	 * new controller resets them for the whole process.
	 */
	public SlinkController(Context context){
		// context 설정
		mContext = context;
		rootPath = FileMigrator.getFilePath(context, "");
		updatePath = FileMigrator.getFilePath(mContext, "/files/Update/");
		if(SlinkFlags.country == SlinkFlags.KOREA) {
			autoUpdate = true;
			notifyEnabled = true;
		}
		else {
			autoUpdate = false;
			notifyEnabled = false;
		}
		initialize();
	}
	
	class EnableFlagTask implements Runnable {
		@Override
		public void run() {
			startupDone = true;
		}
	}
	
	/**
	 * Registers this controller as the shared instance before anything else runs. When called from
	 * the constructor, isFirstRun is still true, so the two !isFirstRun branches below are
	 * skipped.
	 */
	public void initState() {
		instance = this;
		mLog = new DebugLog();
		mPref = new SlinkPreferences(mContext);
		if(currentMode == modeTwo && modeEnabled) {
			int slinkMode = mPref.getSmsOption();
			mPref.setSmsOption(slinkMode);
		}
		if(SlinkFlags.country == SlinkFlags.KOREA)
			autoUpdate = true;
		else
			autoUpdate = false;
		// The base URL and vendor key are cleared before initUpdateDb, which stores baseUrl in the
		// product row.
		baseUrl = "";
		mPref.setVendorKey("");
		
		if(!instance.isFirstRun)
			mPref.setModeSelect(true);
		//초기 실행이 아닌경우 기본 모드를 링크모드로 변경
		if(!instance.isFirstRun) mPref.setSlinkMode(true);
		// Must run before startUpdateCheck, because it loads the recorded versions and states into
		// UpdateConfig.
		initUpdateDb();
		mLog.print("mPref.getPRODUCT_ID() : "+mPref.getProductKey());
		mHotspot = new HotspotUtil(mContext, hotspotCallback);
		//핫스팟이 꺼져 있거나 BLE 서비스가 없으면 서비스 상태를 초기화
		if (mPref.isSlinkMode()) {
			if(mHotspot.getHotspotIp() != null ) {
				if(mHotspot.getHotspotIp().toString().contains("192.168.43")) {
					mLog.print("ap가 켜져있을때");
				}
			} else {
				mLog.print("ap 꺼져있을때");

				StateFlags.setHotspotActive(false);
				mPref.setExitType(Integer.parseInt("2"));
				mPref.setUseService(false);
				mPref.setTether(false);
				mPref.setWifiConnect (false);
				if (SmartSearchMainActivity.instance !=null) {
					Message msg = Message.obtain();
					msg.what = 0;
					SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
				}
				if(CircleMenuMainActivity.sInstance != null) {
					Message msg = Message.obtain();
					msg.what = 0;
					CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
				}
			}
		} else {
			if (BLE_SlinkMainService.startIntent == null) {
				mPref.setState(0);
				mPref.setExitType(Integer.parseInt("2"));
				mPref.setUseService(false);
				mPref.setBleConnect (false);
				if (SmartSearchMainActivity.instance !=null) {
					Message msg = Message.obtain();
					msg.what = 0;
					SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
				}
				if(CircleMenuMainActivity.sInstance != null) {
					Message msg = Message.obtain();
					msg.what = 0;
					CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
				}
			}
		}
		// Skipped while the update service is installing, so a check does not start in the middle
		// of an install.
		if (autoUpdate && !SlinkUpdateService.updating) {
			startUpdateCheck();
		}
	}
	
	/**
	 * Silent mode does nothing, normal mode speaks the text, and vibrate mode vibrates for 1000
	 * ms.
	 */
	public void notifyUser(String word){
		AudioManager manager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		switch(manager.getRingerMode()) 
		{
		case AudioManager.RINGER_MODE_SILENT:
			;break;
		case AudioManager.RINGER_MODE_NORMAL:
			speakText(word);break;
		case AudioManager.RINGER_MODE_VIBRATE:
			vibrator.vibrate(1000); break;
		}
	}
	
	/**
	 * Network access on the calling thread is allowed because the update callbacks call
	 * getRemoteFileSize synchronously. initState runs first since it creates mPref, mLog and
	 * mHotspot, which the later steps use.
	 */
	protected void initialize() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		initState();
		initContentsDb();
		createDirectories();
		cancelNotification();
		//자동 업데이트 초기화
		if(mPref.getUpdateAuto() == 0) mPref.setUpdateAuto(1);
		mPref.setCombine(isFirstRun);
		mPref.setAutoConnect(2);
		//연락처 및 문자 권한이 없으면 관련 옵션을 끈다
		if(!hasRequiredPermissions()) {
			mPref.setTel(false);
			mPref.setSmsOption(2);
			mPref.setTtsOption(2);
		}
		if(autoUpdate && mPref.getUpdateAuto() == 1)
			startUpdateService();
		// dbCreated is static, so this runs once per process; opening the database writable lets
		// the helper create it, and both are closed straight away.
		if(!dbCreated){
			mLog.print("DB CREATE !!!");
			dbCreated = true;
			mHelper = new SLinkOpenHelper(mContext, FileMigrator.getFilePath(mContext,"/files/Data/")+"SLink");
			mDB = mHelper.getWritableDatabase();
			mDB.close();
			mHelper.close();
			if (currentMode == modeTwo && modeEnabled) {
				if (mPref.getSmsOption() == 0) mPref.setSmsOption(2);
				if (mPref.getUpdateAuto() == 0) mPref.setUpdateAuto(2);
			}
		}
		addAppShortcuts();
		removeUninstalledPackages();
		// Comma-separated category names are split into an array for other screens to read.
		mUpdateFilesDirStr = mPref.getNewsCategoryList().split(",");
		//mac이 없으면 생성함
		if(mHotspot.getMacAddress2() == null) {
			mLog.print("mHotspot.getMacAddress() == null");
			//wifi 설정
			setWifi(true);
			setWifi(false);
		} else mLog.print("mHotspot.getMacAddress() != null, mac : "+mHotspot.getMacAddress2());
		//ui상태 체크
		int Slink_sync = SocketRegistry.errorCode;
		if(Slink_sync == -1) {
			mLog.print("m_UICheck == -1");
		}
		else if(Slink_sync == 1) {
			if(mPref.isUseService() && mPref.isWifiConnect()) {
				mLog.print("m_UICheck == 1");
			}
		} else if(Slink_sync == 2) {
			mPref.setWifiConnect (false);
		} else if(Slink_sync == 3) {
			mLog.print("m_UICheck == 3");
		}
	}
	
	/**
	 * Each listed package with no launch intent is removed by rebuilding the list from the current
	 * preference, so several removals accumulate, e.g. "a,b,c" with b uninstalled becomes "a,c";
	 * mArrayPackageName keeps the original split.
	 */
	public void removeUninstalledPackages() {
		mArrayPackageName = mPref.getNotification().split(",");
		for(int i = 0; i < mArrayPackageName.length; i++) {
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mArrayPackageName[i]);
			//설치되지 않은 패키지의 경우 패키지명을 삭제한다.
			if(intent == null) {
				StringBuilder builder = new StringBuilder();
				for (String name : mPref.getNotification().split(",")) {
					if (name.equals(mArrayPackageName[i])) continue;
					if (builder.length() > 0) builder.append(",");
					builder.append(name);
				}
				String newList = builder.toString();
				mPref.setNotification(newList);
			}
		}
	}
	
	/**
	 * The first call creates the engine and speaks only after onInit reports success, setting
	 * Korean then; later calls speak at once. QUEUE_FLUSH drops anything still queued.
	 */
	public void speakText(final String words)
	{
		int streamVolume = 0;
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);

		final String utteranceId = mContext.hashCode() + "";
		final HashMap params = new HashMap();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");

		if(tts == null) {
			tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if(status == TextToSpeech.SUCCESS){
						tts.setLanguage(Locale.KOREA);
						tts.speak(words, TextToSpeech.QUEUE_FLUSH, params);
					}
				}
			});
		}
		else tts.speak(words, TextToSpeech.QUEUE_FLUSH, params);
	}
	
	// 핫스팟 on/off 여부 확인
	public boolean isHotspotOn() {
		if (mHotspot.isHotspotEnabled()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The remote size is recorded first, because zipHandler compares progress against m_WWW_Size;
	 * the download is then started with this controller's callback.
	 */
	public void initWwwDownload() {
		m_WWW_Size = getRemoteFileSize("https://update.example/authentication/FileDownload/www.zip", "www.zip");
		mFileDownloader = new FileDownloader(mContext, fileDownloadCallback);
		mFileDownloadedResult = new UpdateFileStore(mContext);
		mFileDownloader.downloadFile(
				"https://update.example/authentication/FileDownload/www.zip", "www.zip");
		mDownloadURL = "https://update.example/authentication/FileDownload/www.zip";
	}
	/**
	 * Creates the root, files, Data, Update and Temp folders under rootPath when they are missing;
	 * mkdirs also creates any parents.
	 */
	public void createDirectories() {
		File mountSDCardFile = new File("" + rootPath);
		File filesPathFile = new File(rootPath + "/files");
		File dataPathFile = new File(rootPath + "/Data");
		File updatePathFile = new File(rootPath + "/Update");
		File tempPahtFile = new File(rootPath + "/Temp");
		File dbPathFile = new File(FileMigrator.getFilePath(mContext,"/files/Data/"));
		if (!mountSDCardFile.exists()) {
			mountSDCardFile.mkdirs();
			mLog.print("폴더를 만든다" + rootPath + "/co.kr.eldalor.slink");
		}
		if (!filesPathFile.exists()) {
			filesPathFile.mkdirs();
			mLog.print("폴더를 만든다" + rootPath + "/co.kr.eldalor.slink/files");
		}
		if (!dataPathFile.exists()) {
			dataPathFile.mkdirs();
			mLog.print("폴더를 만든다" + rootPath + "/co.kr.eldalor.slink/files/Data");
		}
		if (!updatePathFile.exists()) {
			updatePathFile.mkdirs();
			mLog.print("폴더를 만든다" + rootPath + "/co.kr.eldalor.slink/files/Update");
		}
		if (!tempPahtFile.exists()) {
			tempPahtFile.mkdirs();
			mLog.print("폴더를 만든다" + rootPath + "/co.kr.eldalor.slink/files/Temp");
		}

	}
	/**
	 * Changes Wi-Fi only when the current state differs from the requested one.
	 */
	public void setWifi(boolean on) {
		WifiManager mainWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (on && !mainWifi.isWifiEnabled()) mainWifi.setWifiEnabled(true);
		else if (!on && mainWifi.isWifiEnabled()) mainWifi.setWifiEnabled(false);
	}
	public void enableWifi() {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
	}

	// 핫스팟이 켜져 있으면 wifi를 끄고 서비스 시작을 요청한다
	public void checkHotspotOn() {
		mLog.print("@@@@@@ hotspot on : " + mHotspot.isHotspotEnabled());
		// requestSlinkStart stops the service instead when the Wi-Fi-connected flag is already
		// set, so this call can also end a session.
		if (mHotspot.isHotspotEnabled()) {
			((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
			requestSlinkStart();
		}
	}

	// 핫스팟이 꺼져 있으면 서비스를 종료한다
	public void checkHotspotOff() {
		mLog.print("hotspot on : " + mHotspot.isHotspotEnabled());
		// Code 2 on the toast handler shows nothing; the stop runs without a relaunch.
		if (!mHotspot.isHotspotEnabled()) {
			Message msg = Message.obtain();
			msg.what = 2;
			mToastMsgHandler.sendMessage(msg);
			stopSlinkService(false);
		}
	}
	
	/**
	 * Runs only when the service is not marked in use. The tethering confirm dialog is queued for
	 * 5 s when the app is in the foreground and the popup option is on.
	 */
	public void startSlinkSession() {
		if(!mPref.isUseService()) {
			if(isNetworkConnected() && mPref.isTetheringPopupCheck()) {
				mDelayHandler.postDelayed(new ShowDialogTask(), 5000);
			}
			//서비스 제한 상태라면
			if(!mPref.isAccessEnter()) {
				mPref.setState(0);
				Message msg = Message.obtain();
				msg.what = 0;
				if (SmartSearchMainActivity.instance != null)
					SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
				return;
			}
			mLog.print("SlinkMain startService2()");
			mPref.setState(1);
			Message msg = Message.obtain();
			msg.what = 1;
			mToastMsgHandler.sendMessage(msg);
			StateFlags.enabled = true;
			StateFlags.setHotspotActive(true);
			mPref.setUseService(true);
			mPref.setWifiConnect (true);
			if (SmartSearchMainActivity.instance !=null) {
				msg = Message.obtain();
				msg.what = 1;
				SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
			}
			if(CircleMenuMainActivity.sInstance != null) {
				msg = Message.obtain();
				msg.what = 1;
				CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
			} else if(BLE_CircleMenuMainActivity.instance != null) {
				msg = Message.obtain();
				msg.what = 1;
				BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
			}
			// The service starts at once here, startupDone is set after 3 s, and the mode toast
			// follows after 4 s.
			SocketRegistry.setStatusCode(1);
			startSlinkService();
			mDelayHandler.postDelayed(new EnableFlagTask(), 3000);
			mDelayHandler.postDelayed(new ModeMessageTask(), 4000);
		}
	}
	
	/**
	 * Ends the whole process; stopSlinkService posts it when a relaunch is requested.
	 */
	class ExitTask implements Runnable {
		@Override
		public void run() {
			System.exit(0);
		}
	}
	
	/**
	 * The main service is started before the service box.
	 */
	class StartServiceTask implements Runnable {
		@Override
		public void run() {
			mLog.printInfo("@@@@@@@@@@@ StartService Runnable @@@@@@@@@@@");
			startSlinkService();
			startServiceBox();
		}
	}
	
	/**
	 * Ensures a hotspot helper exists, then clears the stored service, tether and connection flags
	 * without stopping anything.
	 */
	public void resetHotspotState () {
		if(mHotspot == null) mHotspot = new HotspotUtil(mContext, hotspotCallback);
		mPref.setUseService(false);
		mPref.setTether(false);
		mPref.setWifiConnect (false);
		mPref.setState(0);
	}

	/**
	 * Does nothing until initAnalytics has set the tracker.
	 */
	public void sendEvent(String category, String action) {
		Tracker tracker = mGoogle4Tracker;
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
		}
	}

	/**
	 * Screen names are prefixed with "PAGE : " before the hit is sent.
	 */
	public void sendScreenView(String screenName) {
		Tracker tracker = mGoogle4Tracker;
		if (tracker != null) {
			tracker.setScreenName("PAGE : " + screenName);
			mGoogle4Tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	/**
	 * Acts only while the hotspot is off; when it is already on, the call does nothing whatever
	 * the value of on.
	 */
	public void enableHotspot(boolean on) {
		if (!isHotspotOn()) {
			mHotspot.onCheckedChanged(on, "", "");
		}
	}

	class ShowDialogTask implements Runnable {
		@Override
		public void run() {
			// The confirm dialog is skipped while an update dialog is pending, when the main
			// activity is gone or when the popup option is off; only one ConfirmDialog is shown at
			// a time, and mDialogWait is cleared afterwards in every case.
			if(!mDialogWait &&
					SmartSearchMainActivity.instance != null &&
					mPref.isTetheringPopupCheck()){
				if( ConfirmDialog.instance == null) {
					new ConfirmDialog(SmartSearchMainActivity.instance).show();
				}
			}
			mDialogWait = false;
		}
	}
	
	class ModeMessageTask implements Runnable {
		@Override
		public void run() {
			// Korea sends code 3 and other countries send 4; both show the same start toast, and
			// only when auto-start is on.
			if(mPref.isAutoStart()) {
				Message msg;
				if(SlinkFlags.country == SlinkFlags.KOREA) {
					msg = Message.obtain();
					msg.what = 3;
				}
				else {
					msg = Message.obtain();
					msg.what = 4;
				}
				mToastMsgHandler.sendMessage(msg);
			}
		}
	}

	// 핫스팟 상태에 따라 서비스를 시작하거나 종료한다
	public void requestSlinkStart() {
		// The Wi-Fi-connected flag is taken to mean a session is running, so this call becomes a
		// stop.
		if (mPref.isWifiConnect()) {
			Message msg = Message.obtain();
			msg.what = 2;
			mToastMsgHandler.sendMessage(msg);
			stopSlinkService(false);
		} else if (!mPref.isUseService() && mPref.isAutoStart()) {
			int sdkInt = Build.VERSION.SDK_INT;
			// On API 26 and above with the hotspot off, the hotspot guide screen opens instead,
			// with request code 200 when the context is the main activity.
			if (sdkInt >= 26 && !mHotspot.isHotspotEnabled()) {
				// 핫스팟을 켜도록 안내 화면을 띄운다
				Intent intent = new Intent(mContext, HotSpotAlert.class);
				intent.putExtra("process", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (mContext instanceof SmartSearchMainActivity) {
					((SmartSearchMainActivity) mContext).startActivityForResult(intent, 200);
				} else {
					mContext.startActivity(intent);
				}
			} else {
				int startTextId;
				if (sdkInt >= 26) {
					mPref.setOreoMode(true);
					startTextId = R.string.slink_start_oreo;
				} else {
					startTextId = R.string.slink_start;
				}
				Toast.makeText(mContext, mContext.getResources().getString(startTextId), Toast.LENGTH_SHORT).show();
				if (isNetworkConnected() && mPref.isTetheringPopupCheck()) {
					mDelayHandler.postDelayed(new ShowDialogTask(), 5000);
				}
				mLog.print("SlinkMain startService1()");
				mPref.setState(1);
				mPref.setUseService(true);
				mPref.setWifiConnect(true);
				Message msg = Message.obtain();
				msg.what = 1;
				mToastMsgHandler.sendMessage(msg);
				StateFlags.enabled = true;
				StateFlags.setHotspotActive(true);
				// Screen icons are switched to "running" only when one of the services already has
				// a start intent.
				if (SlinkMainService.startIntent != null || BLE_SlinkMainService.startIntent != null) {
					if (SmartSearchMainActivity.instance != null) {
						msg = Message.obtain();
						msg.what = 1;
						SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
					}
					if (CircleMenuMainActivity.sInstance != null) {
						msg = Message.obtain();
						msg.what = 1;
						CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
					} else if (BLE_CircleMenuMainActivity.instance != null) {
						msg = Message.obtain();
						msg.what = 1;
						BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
					}
				}
				SocketRegistry.setStatusCode(1);
				// 서비스는 500ms 후에 실행
				mDelayHandler.postDelayed(new StartServiceTask(), 500);
			}
		}
		// Posted on every path, including the stop and no-action paths, so startupDone becomes
		// true after 3 s regardless.
		mDelayHandler.postDelayed(new EnableFlagTask(), 3000);
	}
	
	/**
	 * Clears the stored flags first, queues the UI reset for 1 s, then stops the services and
	 * static threads. Everything runs inside one catch-all, so an exception partway through skips
	 * the remaining steps.
	 */
	public void stopSlinkService(final boolean relaunch) {
		try{
			mLog.printInfo("Stop Service....");
			mPref.setState(0);
			mPref.setUseService(false);
			mPref.setTether(false);
			mPref.setWifiConnect (false);
			SocketRegistry.isRunning = false;
			if(mHotspot == null)
				mHotspot = new HotspotUtil(mContext, hotspotCallback);
		    mDelayHandler.postDelayed(new ResetUiTask(), 1000);
		    if(mPref.isServiceBox())
		    	mContext.stopService(new Intent(mContext, ServiceBoxService.class));
		    // Which service is stopped depends on whether the Wi-Fi service instance exists, not
		    // on the mode preference.
		    if(SlinkMainService.instance != null) {
				mContext.stopService(new Intent(mContext, SlinkMainService.class));
		    	CircleMenuMainActivity.sActivity = null;
		    	SlinkMainService.instance = null;
			} else {
				mContext.stopService(new Intent(mContext, BLE_SlinkMainService.class));
				BLE_CircleMenuMainActivity.mainActivity = null;
				BLE_SlinkMainService.instance = null;
			}
			mPref.setExitType(Integer.parseInt("2"));
			mNotificationHelper = new NotificationUpdater(mContext);
			mNotificationHelper.refreshForeground();
			try {
				// The pending socket is closed and then cleared, so a later start cannot reuse the
				// closed socket.
				if (SocketRegistry.pendingSocket != null) {
					SocketRegistry.pendingSocket.close();//closing the socket
					SocketRegistry.pendingSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(SocketRegistry.trackingSession != null) {//if there is connection
				SocketRegistry.trackingSession.onUsbRemoved();
				SocketRegistry.setSubSocket(null);
			}
			if(OptionMainAlertDlg_portrait.instance != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				OptionMainAlertDlg_portrait.instance.preferenceHandler.sendMessage(msg);
			}
			else if(BLE_OptionMainAlertDlg_portrait.instance != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				BLE_OptionMainAlertDlg_portrait.instance.preferenceHandler.sendMessage(msg);
			}
			StateFlags.setHotspotActive(false);
			SocketRegistry.statusText = null;
			SocketRegistry.debugEnabled = true;
			SocketRegistry.debugFlag = false;
			if(mPref.isMirroringPreference() && SmartSearchMainActivity.instance != null) {
				SmartSearchMainActivity.instance.stopMirroringService();
			}
			SocketRegistry.isRunning = false;
			SocketRegistry.setCacheC(null);
			if(SocketPingThread.instance != null) {
				SocketPingThread.instance.interrupt();
				SocketPingThread.running = false;
				SocketPingThread.instance = null;
			}
			if(ServerAcceptThread.instance != null) {
				ServerAcceptThread.instance.interrupt();
				ServerAcceptThread.instance = null;
			}
			// Each running thread is interrupted, its running flag is cleared and its static
			// reference is nulled, so that a later start creates new threads.
			if (mPref.isSlinkMode()) {
				ConnectionThread.reconnectPending = true;
				SlinkMainService.ready = true;
				if (TcpServer.instance != null && TcpServer.serverSocket != null) {
					try {
						TcpServer.serverSocket.close();
						TcpServer.serverSocket = null;
						mLog.print("쓰레드확인 88");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (TcpServer.instance != null) {
					TcpServer.running = false;
					TcpServer.instance.interrupt();
					TcpServer.instance = null;
				}
				//watchdog정지
				if(SlinkMainService.watchdogThread != null) {
					SlinkMainService.watchdogThread.interrupt();
					SlinkMainService.watchdogRunning = false;
					SlinkMainService.watchdogThread = null;
					mLog.print("쓰레드확인 22");
				}
				//testThread정지
				if(ConnectionThread.checkSockThread != null) {
					ConnectionThread.checkSockThread.interrupt();
					ConnectionThread.running = false;
					ConnectionThread.checkSockThread = null;
					mLog.print("쓰레드확인 33");
				}
			} else {
				AvnSocketThread.closed = true;
				BLE_SlinkMainService.serviceEnabled = true;
				//tcp server TcpServerThread 정지
				if(TcpServerThread.instance != null) {
					TcpServerThread.running = false;
					TcpServerThread.instance.interrupt();
					if(TcpServerThread.serverSocket != null)
						TcpServerThread.serverSocket.close();
					TcpServerThread.serverSocket = null;
					TcpServerThread.instance = null;
				}
				if (TcpServerThread.instance != null && TcpServerThread.serverSocket != null) {
					try {
						TcpServerThread.serverSocket.close();
						TcpServerThread.serverSocket = null;
						mLog.print("[Slink-BLE] SlinkMain.stopSLinkService (): 쓰레드확인 88");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//notUseCheck 정지
				if(BLE_SlinkMainService.notUseCheckThread != null) {
					BLE_SlinkMainService.notUseCheckThread.interrupt();
					BLE_SlinkMainService.notUseCheckRunning = false;
					BLE_SlinkMainService.notUseCheckThread = null;
					mLog.print("[Slink-BLE] SlinkMain.stopSLinkService (): 쓰레드확인 22");
				}
				//cancel socket task 정지
				if (AvnSocketThread.checkThread != null) {
					AvnSocketThread.checkThread.interrupt();
					AvnSocketThread.running = false;
					AvnSocketThread.checkThread = null;
					mLog.print("[Slink-BLE] SlinkMain.stopSLinkService (): 쓰레드확인 33");
				}
			}
			//네비 팝업 종료
			if(NaviPopup.currentInstance != null ) {
				Message msg2 = Message.obtain();
				msg2.what = 1;
				NaviPopup.currentInstance.uiHandler.sendMessage(msg2);
			}
			mLog.print("wifi state : "+mPref.getWifiState());
			// Wi-Fi is turned back on when the stored Wi-Fi state is 3.
			if(mPref.getWifiState() == 3) enableWifi();
			//프로세스 종료
			if(relaunch) mDelayHandler.postDelayed(new ExitTask(), 1000);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	//notification cancel
	public void cancelNotification() {
		final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with ID 1234 that this app posted.
		notificationManager.cancel(1234	);
	}
	
	// 핫스팟 상태 변경 확인을 위한 callback
	public HotspotUtil.Callback hotspotCallback = new HotspotUtil.Callback() {
		@Override
		public void onResult(Boolean result) {
			mLog.print("@@@@@@@@@@@ slinkmain mEnableHotSpotResult NoNONoNONoNONoNO : " + result
					+ " @@@@@@@@@@@");
			// true starts a session directly; false goes through requestSlinkStart, which may stop
			// a session or show the hotspot guide.
			if (result) {
				startSlinkSession();
			} else {
				requestSlinkStart();
			}
		}
	};

	/**
	 * Reads the dialog's static progressBar, so it depends on ProgressBarAlertDlg having set that
	 * field.
	 */
	public void showProgressDialog() {
		mLog.print("다이얼로그 m_Total : " + m_TotalSize);
		mLog.print("showDialog");
		ProgressBarAlertDlg.progressBar.setMax(m_TotalSize);
	}

	/**
	 * The local names shadow the fields of the same name, and this.rootPath still refers to the
	 * field. It returns 1 when the Data folder is created now or an empty sido.db is deleted, 3
	 * when the folder exists without sido.db, and 2 otherwise.
	 */
	public int checkDataFolderState() {
		File rootPath = new File(this.rootPath + "/files/Data");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
			mLog.print("폴더를 만든다");
			return 1;
		}
		mLog.print("폴더가 존재한다");
		File updatePath = new File(this.rootPath + "/files/Data/sido.db");
		if (updatePath.exists()) {
			mLog.print("폴더가 존재하고 파일들이 존재한다.");

			if (updatePath.length() == 0) {
				updatePath.delete();
				return 1;
			}
		}else {
			mLog.print("폴더는 존재하지만 파일들이 존재하지않는다.");
			return 3;     //  폴더는 만들었지만 파일은 받지는 않은 상태 .
		}
		return 2;
	}

	/**
	 * Resets the state to 0 and sends code 0 to the main and circle screens; the BLE circle screen
	 * is sent code 1 instead.
	 */
	class ResetUiTask implements Runnable {
		@Override
		public void run() {
			mPref.setState(0);
			if(SmartSearchMainActivity.instance !=null) {
				Message msg = Message.obtain();
				msg.what = 0;
				SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
			}
			if(CircleMenuMainActivity.sInstance != null) {
				Message msg = Message.obtain();
				msg.what = 0;
				CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
			} else if(BLE_CircleMenuMainActivity.instance != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
			} else return;
		}
	}
	// 앱이 화면에 보이는 상태인지 확인
	public boolean isNetworkConnected() {
		return ForegroundTracker.getInstance().isForeground();
	}
	// 업데이트 현황을 보여주고 수락을 할것인지 체크하는 dialog
	public void showFinishDownloadDialog() {
		// The dialog opens only while the app is in the foreground; otherwise the request is
		// dropped.
		if (isNetworkConnected()) {
			Intent intent = new Intent(mContext, FinishDownloadAlertDlg.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Renders at the drawable's intrinsic size; Bitmap.createBitmap throws when either size is
	 * zero or negative, as it is for drawables without an intrinsic size.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	class ShowUpdateDialogTask implements Runnable {
		@Override
		public void run() {
			Intent localIntent = new Intent(mContext, UpdateAlertDlg.class);
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(localIntent);
		}
	}
	/**
	 * The stored flag is set to 1 before the old contents DB is deleted, so the deletion happens
	 * only on the first run. The four default rows are inserted on every call.
	 */
	public void initContentsDb() {
		String contentsDB = FileMigrator.getFilePath(mContext,"/files/Data/") + "contentsDB.db";
		File contentsDBFile = new File(contentsDB);
		if(mPref.getContentsDb() == 0) {
			mLog.printInfo("딱한번만 타야된다 mPref.getContets_DB()");
			mPref.setContentsDb(1);
			if (contentsDBFile.exists()) {
				contentsDBFile.delete();
				mLog.printInfo("딱한번만 타야된다 mPref.getContets_DB() DB지웠따.");
			}
		}
		// db 생성하기
		RecordStore recordStore = new RecordStore(mContext, "contentsDB");
		if (contentsDBFile.exists()) {
			mLog.printInfo("DB가 있군.. 안에 데이타가 있는지 없는지 확인한다.");
			int cursor_com_count3 = 0;
			Cursor cursor = recordStore.selectAll();
			if (cursor != null) {
				cursor_com_count3 = cursor.getCount();
				cursor.close();
			}

		}
		recordStore.insert("slink.co.kr.eldalor.audioplayer", "", "0");
		recordStore.insert("slink.co.kr.eldalor.MoviePlayer", "", "0");
		recordStore.insert("slink.co.kr.eldalor.ImageViewer", "", "0");
		recordStore.insert("lastProgram", "", "");
	}

	public void initUpdateDb() {
		if(mPref.getDbUpdate() == 0) {
			mLog.printInfo("딱한번만 타야된다 mPref.getUPDATE_DB()");
			mPref.setDbUpdate(1);
			String mUpdate_db_path = FileMigrator.getFilePath(mContext, "/files/Data/updateDB.db");
			File Update_db_file = new File(mUpdate_db_path);
			if (Update_db_file.exists()) {
				Update_db_file.delete();
				mLog.printInfo("딱한번만 타야된다 mPref.getUPDATE_DB() DB지웠따.");
			}
		}
		// db 생성하기
		mUpdate_Db = new ProductRepository(mContext, "updateDB");
		FirmwareInfo temp = mUpdate_Db.getProduct(mPref.getProductKey());
		applyUpdateInfo(temp);
		mUpdate_Db.insertProduct(baseUrl, mPref.getProductKey(), "0.0.1.0", "0.0.1.0", "0.0.1.0", "0", "0", "0", "0", "0", "0", "0");
	}

	/**
	 * A missing row sets every version and state to "-1", which makes initUpdateCheckers skip
	 * state reconciliation.
	 */
	public void applyUpdateInfo(FirmwareInfo temp) {
		if (temp == null) {
			mLog.print("temp null");
			UpdateConfig.osVersion = "-1";
			UpdateConfig.sysAppVersion = "-1";
			UpdateConfig.agentVersion = "-1";
			UpdateConfig.osState = "-1";
			UpdateConfig.sysAppState = "-1";
			UpdateConfig.agentState = "-1";
		} else if (temp != null) {
			UpdateConfig.osVersion = temp.osVersion;
			UpdateConfig.sysAppVersion = temp.sysAppVersion;
			UpdateConfig.agentVersion = temp.agentVersion;
			UpdateConfig.osState = temp.osState;
			UpdateConfig.sysAppState = temp.sysAppState;
			UpdateConfig.agentState = temp.agentState;
			mLog.print("temp.AGENT : " + temp.agentVersion);
		}
	}

	/**
	 * Runs on a new thread because it makes one blocking size request per item. Sizes are summed
	 * in bytes and then integer-divided into megabytes, e.g. 3,500,000 bytes gives 3, so a total
	 * under 1 MB shows no progress dialog. Downloads are then started in list order.
	 */
	public void downloadUpdateFiles() {
		new Thread() {
			@Override
			public void run() {
				mLog.print("URL 다 갔다왔음, 업데이트 항목: " + mUpdateCount);
				m_TotalSize = 0;
				mLog.print("다운로드 사이즈를 구하자");
				for (int i = 0; i < mUpdateItems.size(); i++) {
					int temp = getRemoteFileSize(mUpdateItems.get(i).getUrl(), mUpdateItems.get(i).getFileName());
					mLog.print("temp 다운로드 사이즈를 구하자  : " + temp);
					m_TotalSize +=temp;
					checkLocalFile(mUpdateItems.get(i).getFileName());
				}
				//octets to MB
				m_TotalSize = (m_TotalSize / 1024) / 1024;
				mLog.print("팝업띄우고.");
				if(m_TotalSize != 0) showProgressBarDialog();
				mLog.print("다운로드를 시작한다.");
				for (int i = 0; i < mUpdateItems.size(); i++) {
					mFileDownloader.downloadFile(mUpdateItems.get(i).getUrl(), mUpdateItems.get(i).getFileName());
				}
			}
		}.start();
	}

	/**
	 * Closes the progress dialog only if one is open.
	 */
	public void dismissProgressDialog() {
		if (ProgressBarAlertDlg.instance != null) {
			ProgressBarAlertDlg.instance.finish();
			mLog.print("dialogStop");
		}
	}

	/**
	 * The progress dialog opens only while the app is in the foreground.
	 */
	public void showProgressBarDialog() {
		// 다이얼로그가 보여지는 조건을 체크한다.
		if (isNetworkConnected()) {
			Intent intent = new Intent(mContext, ProgressBarAlertDlg.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
	/**
	 * The Application must be an AnalyticsApplication, or the cast throws ClassCastException.
	 */
	public void initAnalytics(Application application) {
		AnalyticsApplication sAnalytics = (AnalyticsApplication) application;
		mGoogle4Tracker = sAnalytics.getTracker();
	}

	// Start Servicebox
	public void startServiceBox() {
		// Needs both the stored preference and the runtime serviceBoxEnabled flag; the service is
		// started with mode extra 2.
		if(mPref.isServiceBox() && serviceBoxEnabled) {
			Intent servicebox = new Intent(mContext, ServiceBoxService.class);
			servicebox.setAction("com.eldalor.servicebox.ServiceBoxService");
			servicebox.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			servicebox.putExtra("mode", 2);
			mContext.startService(servicebox);
		}
	}

	/**
	 * The update service is started with its own action string.
	 */
	public void startUpdateService() {
		Intent intent = new Intent(mContext, SlinkUpdateService.class);
		intent.setAction("intent.action.eldalor.mainupdate");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startService(intent);
	}

	UpdateChecker.ResultCallback mDownloadCallback = new UpdateChecker.ResultCallback() {
			// 다운로드할 아이템 여부를 확인하는 콜백 함수
			@Override
			public void onResult(String url, String fileName) {
				String downUrlPathStr = url;
				// Copied on every call, so the checks below compare against the count that
				// mCheckCallback has built up so far.
				UpdateConfig.downloadCount = mDownloadCount;
				mLog.print("mDownloadCount : " + mDownloadCount);
				if (downUrlPathStr.equals("-2")) {
					mLog.print("업데이트 없음");
				} else if (downUrlPathStr.equals("-1")) {
					mLog.print("downloadURL 인터넷연결안됨");
					// mRetryCount only goes from 0 to 1 and no higher.
					if (mRetryCount == 0) {
						++mRetryCount;
					}
				} else if (downUrlPathStr.equals("-3")) {
					mLog.print("잘못된 URL : " + fileName);
				} else if (downUrlPathStr.equals("-1")) {
				} else {
					mLog.print("downloadURLPath : " + downUrlPathStr);
					// An unsupported-model reply or an argument-error reply adds nothing; any
					// other URL becomes an UpdateItem whose version is the parent folder name, and
					// mUpdateCount grows by one.
					if (downUrlPathStr.equals("not support model") || downUrlPathStr.contains("argument error")) {
					} else {
						mLog.print("downloadURLPath : " + downUrlPathStr);
						mLog.print("fileName : " + fileName);
						String fileArchiveUrlPathStr;
						try {
							mDownloadURL = downUrlPathStr;
							// downUrlPathStr 문자열에서 가장 마지막 "/" 애 대한 인덱스를 구함.
							int indexDashStr = downUrlPathStr.lastIndexOf("/");
							mUpdateCount++;
							UpdateItem item = new UpdateItem();
							// 마지막에 "/"의 앞부분 주소를 얻어옴. -> 그 마지막 폴더 이름이 버전
							fileArchiveUrlPathStr = downUrlPathStr.substring(0, indexDashStr);
							String raversion = fileArchiveUrlPathStr.substring(fileArchiveUrlPathStr.lastIndexOf("/") + 1, fileArchiveUrlPathStr.length());
							mLog.print("version : " + raversion);
							mLog.print("fileName : " + fileName);
							item.setInfo(downUrlPathStr, fileName, raversion);
							mUpdateItems.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// 모든 확인 결과가 모이면 업데이트 안내 여부를 결정한다
				if (UpdateConfig.downloadCount == 0) {
					mLog.print("업데이트 할거없음..  원래대로 진행한다.");
					if(UpdateConfig.downloadCount != 0) return;
					mLog.print("업데이트 할거없음..  원래대로 진행한다.");
					if(mUpdateStep != 2) return;
				} else {
					if (mDownloadCount == UpdateConfig.downloadCount) {
						if(UpdateConfig.downloadCount == 0) {
							mLog.print("업데이트 할거없음..  원래대로 진행한다.");
							if(mUpdateStep != 2) return;
						} else {
							if (isNetworkConnected() && mUpdateAlertCount == 0) {
								++mUpdateAlertCount;
								if (UpdateConfig.agentVersion != null && !UpdateConfig.agentVersion.equals("0.0.1.0")){
									// Set before the update dialog is posted so that
									// ShowDialogTask skips the tethering confirm dialog.
									mDialogWait = true;
									mDelayHandler.postDelayed(new ShowUpdateDialogTask(), 2000);
								}
							}
							return;
						}
					} else if (mDownloadCount == 0) {
						mLog.print("업데이트 할거없음..  원래대로 진행한다.");
						if(UpdateConfig.downloadCount != 0) return;
						mLog.print("업데이트 할거없음..  원래대로 진행한다.");
						if(mUpdateStep != 2) return;
					} else {
						mLog.print("else{");
						return;
					}
				}
				// Code 2 reaches mHandler, which only breaks.
				Message msg = Message.obtain();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}; // 다운로드

	/**
	 * Returns 1 when a known archive name exists in the Update folder; any other name, or a
	 * missing file, gives 0.
	 */
	public int checkLocalFile(String filePath) {

		// 파일이 있으면 1
		int result = 0;
		if (filePath.equals(UpdateConfig.osArchiveName)){
			File fileDown = new File(updatePath + UpdateConfig.osArchiveName);
			if (fileDown.exists()) {
				result = 1;
			}
		} else if (filePath.equals(UpdateConfig.sysappArchiveName)){
			File fileDown = new File(updatePath + UpdateConfig.sysappArchiveName);
			if (fileDown.exists()) {
				result = 1;
			}
		} else if (filePath.equals(UpdateConfig.agentArchiveName)){
			File fileDown = new File(updatePath + UpdateConfig.agentArchiveName);
			if (fileDown.exists()) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Returns true only when every listed permission is granted, and stops at the first one that
	 * is denied.
	 */
	@SuppressLint("NewApi")
    public boolean hasRequiredPermissions() {
		boolean Access = false;
		for (int index = 0; index < permissions.length; index++) {
			int perm = ContextCompat.checkSelfPermission(mContext, permissions[index]);
			if (perm == PackageManager.PERMISSION_GRANTED) {
				Access = true;
			} else {
				Access = false;
				break;
			}
		}
		return Access;
	}
}
