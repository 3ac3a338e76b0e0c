/*
 * Runs a started Android service that wakes daily around noon and brings the product's OS,
 * system-app and agent archives in an Update folder up to date, recording versions and completion
 * states in a local product database. onStartCommand schedules the next AlarmManager wake-up and,
 * on the alarm action, calls startUpdateIfAllowed, which checks the product key and the network
 * preference before calling startDownload. startDownload reconciles stored states with the files
 * on disk, copies the stored versions into the static fields of UpdateConfig, and starts four
 * UpdateChecker requests whose answers arrive in sizeListener and urlListener. sizeListener
 * compares server and local versions and sizes and adjusts downloadCount. urlListener queues
 * UpdateItem entries and, once that count is nonzero, hands new entries to a background thread
 * driving FileDownloader, whose outcomes return through downloadListener.
 */
package co.kr.eldalor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;

import app.settings.SlinkPreferences;
import app.update.FileDownloader;
import app.update.UpdateChecker;
import app.update.UpdateConfig;
import app.update.UpdateFileStore;
import app.update.UpdateItem;
import app.productdb.FirmwareInfo;
import app.productdb.ProductRepository;

import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.ForegroundTracker;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Cannot be bound. Work starts in onStartCommand and continues in listener callbacks, so the
 * fields below carry one update run's state between those callbacks, and startDownload resets them
 * at the start of each run.
 */
public class SlinkUpdateService extends Service {
    /**
     * Entries queued by urlListener. The add in urlListener, the clear in startDownload and the
     * sublist snapshot in startDownloadThread each lock on this list, because the download thread
     * and the checker callbacks both reach it.
     */
    private ArrayList<UpdateItem> updateItems = new ArrayList<>();
    private UpdateFileStore fileStore;
    /**
     * startDownload wires osUrlChecker and agentSizeChecker to sizeListener, and osSizeChecker and
     * agentUrlChecker to urlListener, so each of the OS and agent queries reaches both listeners
     * once.
     */
    private UpdateChecker osUrlChecker;
    private UpdateChecker agentUrlChecker;
    private FileDownloader fileDownloader;
    private UpdateChecker osSizeChecker;
    private UpdateChecker agentSizeChecker;
    /**
     * Holds the URL most recently queued by urlListener, or the URL of the item whose checksum
     * downloadListener is verifying; it is the base of the server CRC file name.
     */
    private String lastUrl;

    /**
     * Both hold yyyyMMddHHmmss strings written by computeDelay: the current time and the next noon
     * target.
     */
    String nowTime;
    String targetTime;

    /**
     * Download directory from FileMigrator; getFileState and getFileLength append archive names
     * directly to it, and downloadListener passes it as the parent directory for checksum files.
     */
    private String rootPath;
    /**
     * Counts non-txt download results carrying one of the six handled codes; it is compared with
     * updateItems.size() only for a log line.
     */
    private int processedCount = 0;
    /**
     * Net number of archives that still need downloading in this run: sizeListener raises it for
     * every usable URL and lowers it again when the local file is already complete.
     */
    private int downloadCount;
    /**
     * Lets urlListener react to a no-internet result only once per run.
     */
    private int failCount;
    /**
     * Sum of the remote content lengths of the items in the latest download thread, reduced to
     * whole megabytes.
     */
    private int totalSize;
    /**
     * Number of URLs urlListener has queued in this run.
     */
    private int updateCount;
    /**
     * urlListener sends message 2 to the SlinkController handler only when this equals 2.
     */
    private int stepState = 0;
    /**
     * Index of the first updateItems entry not yet handed to a download thread, so repeated
     * startDownloadThread calls never download an entry twice.
     */
    private int startedItemCount = 0;

    private ProductRepository productRepo;

    private DebugLog logger;
    Context context;
    private SlinkPreferences preferences = null;
    /**
     * Static flag shared across the app. It is set when startUpdateIfAllowed starts a run and
     * cleared in onDestroy or after a verified agent archive.
     */
    public static boolean updating = false;

    static {
        SlinkUpdateService.class.getPackage().getName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger = new DebugLog();
        
    }

    @Override
    public void onDestroy() {

        logger.print("SlinkUpdateServiceUpdate onDestroy");
        this.updating = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // The context field is set on every start because setAlarm, initUpdateDb and the listeners
        // use it rather than this.
        context = this;
        rootPath = FileMigrator.getFilePath(this, "/files/Update/");
        logger = new DebugLog();
        preferences = new SlinkPreferences(context);
        // Only an auto-update preference of 1 does anything. Any other value skips the alarm, so
        // no further wake-ups are scheduled.
        if (preferences.getUpdateAuto() == 1) {
            // The database is opened early only while the main activity exists and holds storage
            // permission; otherwise startDownload opens it on demand.
            if(SmartSearchMainActivity.instance != null &&
                    SmartSearchMainActivity.instance.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initUpdateDb();
            }
            if( intent == null ) // 재부팅으로 깨어났다면.
            {
                logger.print("재부팅으로 깨어났다");
                // Schedules the next noon wake-up before stopping, so the daily cycle continues
                // without this process staying alive.
                scheduleAlarm();
                stopSelf();
                stopService( new Intent( this, SlinkUpdateService.class ) );
            }

            if( intent != null )
            {
                logger.print("intent : " + intent.getAction() + ", flags : " + flags + ", startId : " + startId);
                if( intent.getAction() != null )
                {
                    // For the alarm action the update runs and the next day's alarm is set. The
                    // service is not stopped here, so the checker and download callbacks can still
                    // arrive; downloadListener stops it after a verified agent archive.
                    if( intent.getAction().equals( "intent.action.eldalor.update" ) ) // 알람으로 깨어났다.
                    {
                        startUpdateIfAllowed();

                        scheduleAlarm();
                        logger.print("알람으로 깨어났다");
                        // START_NOT_STICKY tells the system not to recreate the service if it is
                        // killed, so the next run comes from the alarm.
                        return START_NOT_STICKY;
                    }

                    else if( intent.getAction().equals( "intent.action.eldalor.mainupdate" ) ) // 메인에서 깨어났다.
                    {
                        logger.print("메인에서 깨어났다");

                        scheduleAlarm();
                        stopSelf();
                        stopService( new Intent( this, SlinkUpdateService.class ) );
                    }
                }

                else if( intent.getAction() == null ) // 재부팅으로 깨어났다.
                {
                    logger.print("재부팅으로 깨어났다!!");

                    scheduleAlarm();
                    stopSelf();
                    stopService( new Intent( this, SlinkUpdateService.class ) );
                }

            }
        }

        return START_NOT_STICKY;
    }



    /**
     * Starts a run only when a product key is stored. The network preference decides: 2 downloads
     * without any network check, 1 requires Wi-Fi to be switched on, and any other value does
     * nothing.
     */
    public void startUpdateIfAllowed()
    {
        if( !preferences.getProductKey().equals( "" ) )
        {
            if( preferences.getNotWifi() == 2 ) // 이동통신
            {
                logger.print("홍길동 UPDATE_TYPE_3GLTE");

                startDownload();
                // updating is raised after startDownload returns, which only schedules the checks;
                // the downloads themselves happen later in callbacks.
                updating = true;
            }

            else if( preferences.getNotWifi() == 1 ) // 와이파이
            {
                // Tests only that the Wi-Fi radio is enabled, not that it is connected;
                // startDownloadThread checks the connection again before downloading.
                WifiManager wifiManager = ( WifiManager )getSystemService( WIFI_SERVICE );
                if( wifiManager.isWifiEnabled() == true )
                {
                    startDownload();
                    logger.print("홍길동 UPDATE_TYPE_WIFI");

                    updating = true;
                }

                else
                    logger.print("홍길동 UPDATE_TYPE_WIFI 와이파이가 안켜져있음");
            }
        }

        else
        {
            logger.print("mPref.getPRODUCT_ID().equals()");
        }
    }


    /**
     * Opens the database if needed, resets all run counters, and builds new checkers, downloader
     * and file store. It reconciles each component's stored state with the file on disk, then
     * queries OS and agent updates. The system-app archive is reconciled here but not queried.
     */
    private void startDownload()
    {
        logger.print("업데이트  서비스 startDownLoad" );
        // 알람으로 깨어난 경우 메인 화면 없이 DB를 연다
        if (productRepo == null) initUpdateDb();
        // Copies the stored row into UpdateConfig before the checks below, which read
        // UpdateConfig.osState and the other states.
        FirmwareInfo temp = productRepo.getProduct(preferences.getProductKey());
        applyProductInfo(temp);
        downloadCount = 0;
        synchronized( updateItems )
        {
            updateItems.clear();
            // The snapshot index is reset under the same lock as the clear, so it can never point
            // past the end of the emptied list.
            startedItemCount = 0;
        }
        processedCount = 0;
        updateCount = 0;
        failCount = 0;
        // Each run replaces the previous checkers and downloader, so callbacks are delivered to
        // the listener fields of this instance.
        osUrlChecker = new UpdateChecker(context, sizeListener);
        osSizeChecker = new UpdateChecker(context, urlListener);

        agentSizeChecker = new UpdateChecker(context, sizeListener);
        agentUrlChecker = new UpdateChecker(context, urlListener);

        fileDownloader = new FileDownloader( context, downloadListener );
        fileStore = new UpdateFileStore(context);

        // When the stored OS state is not "1", the state is written as "0" again. getFileState
        // only feeds the log line here; no file is touched.
        if( !UpdateConfig.osState.equals( "1" ) ) // OS관련 ( 버전 )
        {
            int state;
            state = getFileState( UpdateConfig.osArchiveName );
            logger.print("Osstate : " + state + ", 지운다." );
            productRepo.updateOsState(preferences.getProductKey(), "0"); // 파일지워졌으니 무조건 새로하게끔..
        }
        else if( UpdateConfig.osState.equals( "1" ) ) // OS관련 ( 버전 )
        {
            int state;
            state = getFileState( UpdateConfig.osArchiveName );
            logger.print("11Osstate : " + state);
            if( state == 0 ) // 파일이 지워졌다면..
            {
                logger.print("OS_FileName db는 파일받았는데 사용자가 파일지웠거지..");
                productRepo.updateOs(preferences.getProductKey(), "0.0.1.0"); // 초기버전으로 초기화시킨다.
                productRepo.updateOsState(preferences.getProductKey(), "0");
            }
        }

        // The same reconciliation for the system-app archive: a state other than "1" is rewritten
        // as "0", and a missing file with state "1" resets version and state.
        if( !UpdateConfig.sysAppState.equals( "1" ) ) // SYSAPP관련 ( 버전 )
        {
            int state;
            state = getFileState( UpdateConfig.sysappArchiveName );
            logger.print( "SYSAPPstate : " + state + ", 지운다."  );
            productRepo.updateSysAppState(preferences.getProductKey(), "0"); // 파일지워졌으니 무조건 새로하게끔..
        }
        else if( UpdateConfig.sysAppState.equals( "1" ) ) // SYSAPP관련 ( 버전 )
        {
            int state;
            state = getFileState( UpdateConfig.sysappArchiveName );
            logger.print("11SYSAPPstate : " + state );
            if( state == 0 ) // 파일이 지워졌다면..
            {
                logger.print("SYSAPP_FileName db는 파일받았는데 사용자가 파일지웠거지..");
                productRepo.updateSysApp(preferences.getProductKey(), "0.0.1.0"); // 초기버전으로 초기화시킨다.
                productRepo.updateSysAppState(preferences.getProductKey(), "0");
            }
        }

        // The same reconciliation for the agent archive.
        if( !UpdateConfig.agentState.equals( "1" ) ) // AGENT관련 ( 버전 )
        {
            int state;
            state = getFileState( UpdateConfig.agentArchiveName );
            logger.print( "AGENTstate : " + state  + ", 지운다."  );
            productRepo.updateAgentState(preferences.getProductKey(), "0");
        }
        else if( UpdateConfig.agentState.equals( "1" ) )	// AGENT관련 ( 버전 )
        {
            int state;
            state = getFileState( UpdateConfig.agentArchiveName );
            logger.print("11AGENTstate : " + state );
            if( state == 0 ) // 파일이 지워졌다면..
            {
                logger.print("agent_FileName db는 파일받았는데 사용자가 파일지웠거지..");
                productRepo.updateAgent(preferences.getProductKey(), "0.0.1.0");
                productRepo.updateAgentState(preferences.getProductKey(), "0");
            }
        }

        // The row is reloaded after the writes above, so the versions sent with the checks reflect
        // any reset to 0.0.1.0.
        temp = productRepo.getProduct(preferences.getProductKey());
        applyProductInfo(temp);
        // OS and agent are each queried twice with the same arguments; one answer goes to
        // sizeListener and the other to urlListener.
        osUrlChecker.scheduleUpdateCheck(preferences.getVendorKey(), preferences.getProductKey(), UpdateConfig.osFolderName, UpdateConfig.osVersion,SlinkController.extraParam);
        osSizeChecker.scheduleUpdateCheck(preferences.getVendorKey(), preferences.getProductKey(), UpdateConfig.osFolderName, UpdateConfig.osVersion,SlinkController.extraParam);

        agentSizeChecker.scheduleUpdateCheck(preferences.getVendorKey(), preferences.getProductKey(), UpdateConfig.agentFolderName, UpdateConfig.agentVersion,SlinkController.extraParam);
        agentUrlChecker.scheduleUpdateCheck(preferences.getVendorKey(), preferences.getProductKey(), UpdateConfig.agentFolderName, UpdateConfig.agentVersion,SlinkController.extraParam);
        logger.print("이제 다음 프로세스를 실행한다.");
    }

    /**
     * Arms a one-shot RTC alarm that restarts this service with the update action after the given
     * number of milliseconds.
     */
    private void setAlarm(Context context, long alarm) {
        logger.printError("setAlarm()" + alarm);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("intent.action.eldalor.update");
        intent.setClass(this.context, SlinkUpdateService.class);

        // Request code 0 and an identical intent make every call produce an equal PendingIntent,
        // so AlarmManager replaces any pending alarm instead of adding a second one. RTC does not
        // wake a sleeping device; the alarm is delivered when the device next wakes.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + alarm, pendingIntent);
    }


    /**
     * Issues a GET and returns the Content-Length header without reading the body. It returns -1
     * when the header is absent and 0 when the URL is malformed or the connection fails; the
     * second argument is not used.
     */
    private int fetchRemoteLength(String fileUrl, String url)
    {
        int result = 0;
        HttpURLConnection con = null;

        try
        {
            URL serverUrl = new URL(fileUrl);
            con = (HttpURLConnection) serverUrl.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput( false );
            con.connect();
            int serverFileSize = con.getContentLength();
            result = serverFileSize;
            con.disconnect();
        }

        catch( MalformedURLException E )
        {
            E.printStackTrace();
        }

        catch( IOException E )
        {
            E.printStackTrace();
        }

        finally
        {
            if( con != null )
                con.disconnect();
        }

        return result;
    }


    /**
     * Same request and return rules as fetchRemoteLength. sizeListener uses it to learn the remote
     * archive size it compares with the local file.
     */
    private int fetchRemoteSize(String fileUrl, String url)
    {
        int result = 0;
        HttpURLConnection con = null;

        try {
            URL serverUrl = new URL(fileUrl);
            con = (HttpURLConnection) serverUrl.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput( false );
            con.connect();

            int serverFileSize = con.getContentLength();

            result = serverFileSize;

            con.disconnect();
        }
        catch (MalformedURLException E)
        {
            E.printStackTrace();
        }
        catch (IOException E)
        {
            E.printStackTrace();
        }
        finally
        {
            if( con != null )
                con.disconnect();
        }

        return result;
    }

    /**
     * Returns milliseconds until the next 12:00:00 in the default time zone. Example: at 09:30:00,
     * tomorrow noon is 26.5 h away, which exceeds a day, so 24 h is subtracted, giving 2.5 h
     * (9,000,000 ms). At 15:00:00 the result is 21 h. At exactly 12:00:00 it is 24 h, since only
     * values above one day are reduced.
     */
    public long computeDelay() {
        Locale locale = Locale.KOREA;
        SimpleDateFormat dateRollOver = new SimpleDateFormat("yyyyMMddHHmmss", locale);
        nowTime = dateRollOver.format(new Date());
        logger.print("m_NowTime : " + nowTime);

        try {
            // Parsing the formatted string back sets the formatter's internal calendar to now,
            // truncated to whole seconds; getCalendar below reads that calendar.
            dateRollOver.parse(nowTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar convertCalendar = dateRollOver.getCalendar();
        convertCalendar.add(Calendar.DATE, 1);
        String tomorrowDate = dateRollOver.format(convertCalendar.getTime());

        // Keeps only the yyyyMMdd part of the next day and appends 120000, giving that day's noon.
        targetTime = tomorrowDate.substring(0, 8) + "120000";
        long nowDate = parseTime(nowTime);
        long tomorrowTargetDate = parseTime(targetTime);
        long delay = tomorrowTargetDate - nowDate;
        // 하루(86400000ms)보다 길면 하루를 뺀다
        if (delay > 86400000L) {
            delay -= 86400000L;
        }
        return delay;
    }

    /**
     * Reports whether the Wi-Fi network is connected; mobile data connections are not considered.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork.isConnected();
    }

    /**
     * Splits a delay for the log. Example: 9,000,000 ms becomes 9000 s, which is 2 h, 30 min and 0
     * s.
     */
    public void logRemainingTime(long delay) {
        long totalSeconds = delay / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        logger.print("time : " + totalSeconds + "[" + hours + "시간 " + minutes
                + "분 " + seconds + "초] 후에 업데이트 확인");
    }

    /**
     * On ordinary days computeDelay yields between one second and one day, so the positive-delay
     * guard normally passes and an alarm is always armed.
     */
    public void scheduleAlarm() {
        long delay = computeDelay();
        if (delay > 0) {
            logRemainingTime(delay);
            setAlarm(context, delay);
        }
    }

    /**
     * Copies the three versions and three states into the static UpdateConfig fields used by the
     * checks and listeners. A null row leaves the previous values in place.
     */
    public void applyProductInfo(FirmwareInfo firmwareInfo) {
        if (firmwareInfo == null) {
            logger.print("temp null" );
            return;
        }
        UpdateConfig.osVersion= firmwareInfo.osVersion;
        UpdateConfig.sysAppVersion= firmwareInfo.sysAppVersion;
        UpdateConfig.agentVersion= firmwareInfo.agentVersion;
        UpdateConfig.osState=firmwareInfo.osState;
        UpdateConfig.sysAppState= firmwareInfo.sysAppState;
        UpdateConfig.agentState= firmwareInfo.agentState;
    }

    /**
     * Expects a yyyyMMddHHmmss string and returns its epoch milliseconds in the default time zone.
     */
    public long parseTime(String timeString) {
        Locale locale = Locale.KOREA;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", locale);
        Date date = null;
        try {
            date = dateFormat.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar convertCalendar = dateFormat.getCalendar();
        convertCalendar.setTime(date);
        return convertCalendar.getTimeInMillis();
    }

    public void initUpdateDb() {
        // The stored flag is set before the delete, so the old database file is removed at most
        // once per preference store, even if the delete fails.
        if (preferences.getDbUpdate() == 0) {
            logger.printInfo("딱한번만 타야된다 mPref.getUPDATE_DB()");
            preferences.setDbUpdate(1);
            File file = new File(FileMigrator.getFilePath(context, "/files/Data/updateDB.db/"));
            if (file.exists()) {
                file.delete();
                logger.printInfo("딱한번만 타야된다 mPref.getUPDATE_DB() DB지웠따.");
            }
        }
        productRepo = new ProductRepository(context, "updateDB");
        productRepo.insertProduct(preferences.getVendorKey(), preferences.getProductKey(), "0.0.1.0", "0.0.1.0", "0.0.1.0", "0", "0", "0", "0", "0", "0", "0");
        FirmwareInfo temp = productRepo.getProduct(preferences.getProductKey());
        applyProductInfo(temp);
    }

	/**
	 * Starts one background thread for the entries queued since the last call. It first sums their
	 * remote sizes, then asks FileDownloader for each file in list order.
	 */
	public void startDownloadThread() 
	{
        // With the Wi-Fi-only preference, a disconnected Wi-Fi ends the call. canUpdateNow's
        // result is discarded and startedItemCount is unchanged, so a later call picks up these
        // entries.
        if (preferences.getNotWifi() == 1) {
            if (!isNetworkConnected(context)) {
                canUpdateNow();
                return;
            }
        }
        final ArrayList<UpdateItem> items;
        synchronized( updateItems )
        {
            // Example: with 3 queued entries and startedItemCount 1, entries 1 and 2 are copied
            // and the index moves to 3, so the next call starts only entries added after these.
            items = new ArrayList<>( updateItems.subList( startedItemCount, updateItems.size() ) );
            startedItemCount = updateItems.size();
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                logger.print( "URL 다 갔다왔음, 업데이트 항목: " + updateCount );
                totalSize = 0;
                int temp;

                logger.print("다운로드 사이즈를 구하자");
                for( int i = 0; i < items.size(); ++i )
                {
                    temp = fetchRemoteLength(items.get(i).getUrl(), items.get(i).getFileName());
                    logger.print("temp 다운로드 사이즈를 구하자  : " + temp );
                    totalSize += temp;

                    getFileState( items.get(i).getFileName() );
                }

                // Integer division truncates to whole megabytes. Example: 3,500,000 + 1,048,576 =
                // 4,548,576 bytes, which gives 4 MB. A -1 length from a missing header lowers the
                // sum by one byte.
                totalSize = totalSize / 1024 / 1024;
                logger.print("다운로드를 시작한다.");

                for( int i = 0; i < items.size(); ++i )
                {
                    // Results of each download arrive in downloadListener with the file name and a
                    // status code.
                    fileDownloader.downloadFile( items.get(i).getUrl(), items.get(i).getFileName() );
                }
            }
        };

        thread.start();
    }



    /**
     * Handles each FileDownloader result. On success it records the new state and version in the
     * database, then verifies archives with a single dot in their name against a CRC text file
     * fetched from beside the download URL.
     */
    FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {

        @Override
        public void onDownloadResult(String targetFilePath, int i) {


            // The extension is the text after the last dot. txt results, which are the CRC files
            // fetched below, are ignored entirely and do not count in processedCount.
            String fileExStr = targetFilePath.substring(targetFilePath.lastIndexOf(".")+1, targetFilePath.length() );

            if( fileExStr.equals( "txt" ) )
            {
            }
            else
            {

                // Only a log line; the comparison is made before this result is counted.
                if( updateItems.size() == processedCount)
                    logger.printError("m_Count == 4" );

                // Per the inline comments, code 1 is success, 0 nothing to update, -1 failure, -2
                // and -4 resume cases, and -3 no internet. Each of these adds one to
                // processedCount; any other code is not counted.
                if( i == 1 ) // 성공
                {
                    processedCount++;
                    logger.printError("성공2, fileName : " + targetFilePath );
                    if( targetFilePath.equals( UpdateConfig.osArchiveName ) )
                    {
                        productRepo.updateOsState(preferences.getProductKey(), "1");
                        String downUrl_VER = null;
                        // Takes the version of the queued entry with this name. If several match,
                        // the last one wins; if none match, null is stored.
                        for( int iCount = 0; iCount < updateItems.size(); ++iCount )
                        {
                            if( updateItems.get( iCount ).getFileName().equals( UpdateConfig.osArchiveName ) )
                                downUrl_VER = updateItems.get(iCount).getVersion();
                        }
                        productRepo.updateOs(preferences.getProductKey(), downUrl_VER);

                    }

                    if( targetFilePath.equals( UpdateConfig.sysappArchiveName ) )
                    {
                        productRepo.updateSysAppState(preferences.getProductKey(), "1");

                        String downUrl_VER = null;
                        for( int iCount =0; iCount < updateItems.size(); ++iCount )
                        {
                            if( updateItems.get( iCount ).getFileName().equals( UpdateConfig.sysappArchiveName ) )
                                downUrl_VER = updateItems.get(iCount).getVersion();
                        }
                        productRepo.updateSysApp(preferences.getProductKey(), downUrl_VER);

                    }

                    if( targetFilePath.equals( UpdateConfig.agentArchiveName ) )
                    {
                        productRepo.updateAgentState(preferences.getProductKey(), "1");
                        String downUrl_VER = null;
                        for( int iCount = 0; iCount < updateItems.size(); ++iCount )
                        {
                            if( updateItems.get( iCount ).getFileName().equals( UpdateConfig.agentArchiveName ) )
                                downUrl_VER = updateItems.get(iCount).getVersion();
                        }
                        productRepo.updateAgent(preferences.getProductKey(), downUrl_VER);

                    }

                    // Takes the text between the first and last dot. Example: agent.zip gives an
                    // empty string, so the checksum step runs; os.v2.zip gives .v2, so it is
                    // skipped.
                    String fileName = targetFilePath.substring(targetFilePath.indexOf("."), targetFilePath.lastIndexOf("." ) );
                    logger.print("fileName : " +fileName);
                    if( fileName.equals( "" ) )
                    {
                        // Base name before the first dot, e.g. agent for agent.zip, used to name
                        // the local CRC file.
                        String fileNameTemp = targetFilePath.substring(0, targetFilePath.indexOf("."));
                        boolean checkSum = false;
                        logger.print("fileNameTemp : " +fileNameTemp);
                        File temp = new File(rootPath, targetFilePath);


                        // crc 파일은 받은 파일의 주소 옆에 있다
                        for( int iCount = 0; iCount < updateItems.size(); ++iCount )
                        {
                            // Points lastUrl at the queued entry for this file; without a match it
                            // keeps the URL last queued by urlListener.
                            if( updateItems.get( iCount ).getFileName().equals( targetFilePath ) )
                                lastUrl = updateItems.get(iCount).getUrl();
                        }
                        // Example: a download URL ending in /1.2.0/agent.zip yields a server CRC
                        // file ending in /1.2.0/agent.zip.crc.txt, stored locally as
                        // agent.zip.crc.txt.
                        String download_temp = lastUrl + ".crc.txt"; // 서버에 있는 crc번호
                        String file_temp = fileNameTemp + ".zip.crc.txt"; // 스토리지에 만든 crc 번호.


                        // The fetched file is read back immediately; whether it is present by then
                        // depends on fetchFile completing before it returns.
                        fileDownloader.fetchFile( download_temp, file_temp);

                        // reference값 가져온다
                        String reference = fileStore.readUpdateFile(SlinkUpdateService.this,download_temp, file_temp);

                        // 체크섬을 해서 이 파일이 정상인지 확인한다.
                        checkSum = fileStore.isChecksumValid(temp, reference);
                        logger.print("checksum : " + checkSum);

                        // Only a verified agent archive ends the service and clears updating.
                        // Verified OS or system-app archives leave it running.
                        if( checkSum )
                        {
                            logger.print( "reference값을 셋팅해주고 시작시 업데이트 시킨다." );
                            if( targetFilePath.equals( UpdateConfig.agentArchiveName ) )
                            {
                                updating = false;
                                stopSelf();
                                stopService( new Intent( SlinkUpdateService.this, SlinkUpdateService.class ) );
                            }
                        }
                    }
                }

                if( i == 0 ) // 업데이트 할거없음.
                {
                    processedCount++;
                    logger.printError("업데이트할거없음.");
                }

                if( i == -1 ) // 실패
                {
                    processedCount++;
                    logger.printError("실패, fileName : " + targetFilePath );
                }

                if( i == -2 ) // 이어받기 하면,
                {
                    processedCount++;
                    logger.printError("이어받기 하면, fileName : " + targetFilePath );
                }

                if( i == -3 )
                {
                    processedCount++;
                    logger.printError("인터넷연결안됨, fileName : " + targetFilePath );
                }

                if( i == -4 )
                {
                    processedCount++;
                    logger.printError("다받은상태인데 이어받기 하면, fileName : " + targetFilePath );
                }
            }
        }
    };

    /**
     * Returns 1 when the named OS, system-app or agent archive exists under rootPath, and 0 when
     * it is missing or the name matches none of the three.
     */
    public int getFileState( String fileName )
    {
        if( fileName.equals( UpdateConfig.osArchiveName ) ) // 1은 파일이 있는거고, 0 은 파일이 없는거다.
        {
            File file = new File( rootPath + UpdateConfig.osArchiveName );
            if( file.exists() == true )
            {
                return 1;
            }

            else
                return 0;
        }

        else if( fileName.equals( UpdateConfig.sysappArchiveName ) )
        {
            File file = new File( rootPath + UpdateConfig.sysappArchiveName );
            if( file.exists() == true )
            {
                return 1;
            }

            else
                return 0;
        }

        else if( fileName.equals( UpdateConfig.agentArchiveName ) )
        {
            File file = new File( rootPath + UpdateConfig.agentArchiveName );
            if( file.exists() == true )
            {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Reports whether ForegroundTracker sees the app in the foreground; the callers in this class
     * do not use the result.
     */
    public boolean canUpdateNow() {
        return ForegroundTracker.getInstance().isForeground();
    }


    /**
     * Returns the byte length of the named archive under rootPath, or 0 when the file is missing
     * or the name is not one of the three archive names.
     */
    public long getFileLength(String fileName ) {

        if (fileName.equals(UpdateConfig.osArchiveName)) {

            File file = new File(rootPath + UpdateConfig.osArchiveName);
            if (file.exists() == true) {
                return file.length();
            } else
                return 0;
        } else if (fileName.equals(UpdateConfig.sysappArchiveName)) {
            File file = new File(rootPath + UpdateConfig.sysappArchiveName);
            if (file.exists() == true) {
                return file.length();
            } else
                return 0;
        } else if (fileName.equals(UpdateConfig.agentArchiveName)) {

            File file = new File(rootPath + UpdateConfig.agentArchiveName);
            if (file.exists() == true) {
                return file.length();
            }
        }
        return 0;
    }

    /**
     * Compares dot-separated versions segment by segment, padding the shorter with 0. Examples:
     * 1.10 vs 1.9 is positive because 10 > 9; 1.2 vs 1.2.0 is 0; 01 equals 1. Non-numeric segments
     * fall back to string order.
     */
    public static int compareVersions(String a, String b)
    {
        // A null version has no segments, so every position reads as 0 and compareVersions(null,
        // "0.0") returns 0.
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int k = 0; k < n; ++k)
        {
            String sa = k < pa.length ? pa[k].trim() : "0";
            String sb = k < pb.length ? pb[k].trim() : "0";
            int c;
            try
            {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            }
            catch (NumberFormatException e)
            {
                // Only this fallback can return a value other than -1, 0 or 1; callers test only
                // the sign.
                c = sa.compareTo(sb);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }

    /**
     * Handles one OS or agent query per run from startDownload. For a usable URL it counts the
     * archive as needed, then weighs the server version and remote size against the stored version
     * and local file. It un-counts a complete file, deletes a complete older one, or marks a
     * partial one for resuming.
     */
    UpdateChecker.ResultCallback sizeListener = new UpdateChecker.ResultCallback()
    {

        @Override
        public void onResult(String downloadURLPath, String fileName )
        {
            // -2, -1 and -3 are sentinel results, logged as no update, no internet and bad URL;
            // none of them changes downloadCount.
            if( downloadURLPath.equals( "-2" ) )
            {
                logger.print("업데이트 없음");
            }
            else if( downloadURLPath.equals( "-1" ) )
            {
                logger.print("downloadURL 인터넷연결안됨");
            }

            else if( downloadURLPath.equals( "-3" ) )
            {
                logger.print("잘못된 URL : " +  fileName);
            }

            else
            {
                // A URL with no slash is ignored, because the version is taken from the path
                // segment before the file name.
                if( downloadURLPath.equals( "-1" ) || downloadURLPath.lastIndexOf( "/" ) < 0 )
                {
                }

                else
                {
                    // Incremented for every usable URL before the local checks; a complete local
                    // file decrements it again, so the net value is what urlListener waits on.
                    ++downloadCount;
                    if( fileName.equals( UpdateConfig.osArchiveName) )
                    {
                        String version;
                        String beforeVersion;
                        int temp;

                        temp = downloadURLPath.lastIndexOf( "/" );

                        // Example: .../os/1.2.3/os.zip gives .../os/1.2.3 here and then version
                        // 1.2.3.
                        beforeVersion = downloadURLPath.substring( 0, temp ); // 버전 붙어있는 전체 모습.
                        temp = beforeVersion.lastIndexOf( "/" );
                        version = beforeVersion.substring( temp + 1, beforeVersion.length() ); // 버전


                        String downLoadTemp = version.replace(".", "" );
                        String dbDeviceTemp = UpdateConfig.osVersion.replace(".", "") ;
                        long fileSize = 0;
                        // The remote size is kept in UpdateConfig and compared with the local
                        // length below.
                        UpdateConfig.osSize = fetchRemoteSize(downloadURLPath, fileName );
                        logger.print("UpdateDefine.OS_SIZE : " +UpdateConfig.osSize);

                        logger.print("UpdateDefine.OS_SIZE File : " + getFileLength( fileName ) );
                        fileSize = getFileLength( fileName );

                        // A newer server version resets the stored state to "0". The local file is
                        // deleted only when its length equals the new remote size; any other local
                        // file is kept.
                        if( compareVersions(version, UpdateConfig.osVersion) > 0 )
                        {
                            logger.print("UpdateDefine.OS File 파일은 있는데 서버 파일 버전이 높으므로 db를 초기화한다.");
                            File file = new File( rootPath + UpdateConfig.osArchiveName );
                            if( (UpdateConfig.osSize == fileSize)  == true )
                            {
                                if( file.exists() == true )
                                {
                                    file.delete();
                                }
                            }

                            productRepo.updateOsState(preferences.getProductKey(), "0");
                        }

                        else
                        {
                            // 파일이 있는거여
                            if( UpdateConfig.osSize <= fileSize  )
                            {
                                if( UpdateConfig.osSize == fileSize  )
                                {
                                    logger.print("UpdateDefine.OS_SIZE 파일이 있다.");
                                    --downloadCount;

                                    productRepo.updateOsState(preferences.getProductKey(), "1");

                                    productRepo.updateOs(preferences.getProductKey(), version);
                                }
                            }

                            else
                            {
                                if( fileSize == 0 ) // 파일이 업으면.
                                {
                                    return;
                                }

                                UpdateConfig.osResume = true;
                                logger.print("UpdateDefine.OS_SIZE 이어받기 해야한다.");
                            }
                        }
                    }

                    else if( fileName.equals( UpdateConfig.agentArchiveName) )
                    {
                        String version;
                        String beforeVersion;
                        int temp;

                        temp = downloadURLPath.lastIndexOf( "/" );

                        beforeVersion = downloadURLPath.substring( 0, temp ); // 버전 붙어있는 전체 모습.
                        temp = beforeVersion.lastIndexOf( "/" );
                        version = beforeVersion.substring( temp + 1, beforeVersion.length() ); // 버전


                        String downLoadTemp = version.replace(".", "" );
                        String dbDeviceTemp = UpdateConfig.agentVersion.replace(".", "") ;
                        long fileSize = 0;
                        UpdateConfig.agentSize = fetchRemoteSize(downloadURLPath, fileName );
                        logger.print("UpdateDefine.AGENT_SIZE : " +UpdateConfig.agentSize);

                        logger.print("UpdateDefine.AGENT_SIZE File : " + getFileLength( fileName ) );
                        fileSize = getFileLength( fileName );

                        if( compareVersions(version, UpdateConfig.agentVersion) > 0 )
                        {
                            logger.print("UpdateDefine.AGENT File 파일은 있는데 서버 파일 버전이 높으므로 db를 초기화한다.");
                            File file = new File( rootPath + UpdateConfig.agentArchiveName );
                            if( (UpdateConfig.agentSize == fileSize) == true )
                            {
                                if( file.exists() == true )
                                {
                                    file.delete();
                                }
                            }

                            productRepo.updateAgentState(preferences.getProductKey(), "0");
                        }

                        else
                        {
                            // 파일이 있는거여
                            if( UpdateConfig.agentSize <= fileSize )
                            {
                                if( UpdateConfig.agentSize == fileSize )
                                {
                                    logger.print("UpdateDefine.AGENT_SIZE 파일이 있다.");
                                    --downloadCount;

                                    productRepo.updateAgentState(preferences.getProductKey(), "1");

                                    productRepo.updateAgent(preferences.getProductKey(), version);
                                }
                            }

                            else
                            {
                                if( fileSize == 0 ) // 파일이 업으면.
                                {
                                    return;
                                }

                                UpdateConfig.agentResume = true;
                                logger.print("UpdateDefine.AGENT_SIZE 이어받기 해야한다.");
                            }
                        }
                    }

                    else if( fileName.equals( UpdateConfig.sysappArchiveName) )
                    {
                        String version;
                        String beforeVersion;
                        int temp;

                        temp = downloadURLPath.lastIndexOf( "/" );

                        beforeVersion = downloadURLPath.substring( 0, temp ); // 버전 붙어있는 전체 모습.
                        temp = beforeVersion.lastIndexOf( "/" );
                        version = beforeVersion.substring( temp + 1, beforeVersion.length() ); // 버전


                        String downLoadTemp = version.replace(".", "" );
                        String dbDeviceTemp = UpdateConfig.sysAppVersion.replace(".", "") ;
                        long fileSize = 0;
                        UpdateConfig.sysAppSize = fetchRemoteSize(downloadURLPath, fileName );
                        logger.print("UpdateDefine.SYSAPP_SIZE : " +UpdateConfig.sysAppSize);

                        logger.print("UpdateDefine.SYSAPP_SIZE File : " + getFileLength( fileName ) );
                        fileSize = getFileLength( fileName );

                        if( compareVersions(version, UpdateConfig.sysAppVersion) > 0 )
                        {
                            logger.print("UpdateDefine.SYSAPP File 파일은 있는데 서버 파일 버전이 높으므로 db를 초기화한다.");
                            File file = new File( rootPath + UpdateConfig.sysappArchiveName );
                            if( (UpdateConfig.sysAppSize == fileSize ) == true )
                            {
                                if( file.exists() == true )
                                {
                                    file.delete();
                                }
                            }
                            productRepo.updateSysAppState(preferences.getProductKey(), "0");
                        }

                        else
                        {
                            // 파일이 있는거여
                            if( UpdateConfig.sysAppSize <= fileSize )
                            {
                                if( UpdateConfig.sysAppSize == fileSize )
                                {
                                    logger.print("UpdateDefine.SYSAPP_SIZE 파일이 있다.");
                                    --downloadCount;

                                    productRepo.updateSysAppState(preferences.getProductKey(), "1");

                                    productRepo.updateSysApp(preferences.getProductKey(), version);
                                }
                            }

                            else
                            {
                                if( fileSize == 0 ) // 파일이 업으면.
                                {
                                    return;
                                }

                                UpdateConfig.sysAppResume = true;
                                logger.print("UpdateDefine.SYSAPP_SIZE 이어받기 해야한다.");
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the other answer for each query. It queues a download entry for each usable URL and
     * decides, from the counter sizeListener maintains, whether to start downloading the entries
     * not yet started.
     */
    UpdateChecker.ResultCallback urlListener = new UpdateChecker.ResultCallback()
    {
        @Override
        public void onResult(String downloadURLPath,String fileNAME )
        {

            // Copies the counter into the static field first, so the two values compared below
            // match unless sizeListener changes the counter at the same time.
            UpdateConfig.downloadCount = downloadCount;
            logger.print("mDownloadCount : " + downloadCount );

            if( downloadURLPath.equals( "-2" ) )
            {
                logger.print("업데이트 없음");
            }
            else if( downloadURLPath.equals( "-1" ) )
            {
                logger.print("downloadURL 인터넷연결안됨");
                // Only the first no-internet result in a run is counted; canUpdateNow's answer is
                // not used.
                if( failCount == 0 )
                {
                    ++failCount;
                    canUpdateNow();
                }
            }

            else if( downloadURLPath.equals( "-3" ) )
            {
                logger.print("잘못된 URL : " +  fileNAME);
            }

            else
            {
                if( downloadURLPath.equals( "-1" ) || downloadURLPath.lastIndexOf( "/" ) < 0 )
                {
                }

                else
                {
                    logger.print("downloadURLPath : " + downloadURLPath);

                    lastUrl = downloadURLPath;
                    UpdateItem temp = new UpdateItem();
                    updateCount += 1;
                    String version;
                    String beforeVersion;
                    int temp2;

                    temp2 = downloadURLPath.lastIndexOf( "/" );

                    beforeVersion = downloadURLPath.substring( 0, temp2 ); // 버전 붙어있는 전체 모습.
                    temp2 = beforeVersion.lastIndexOf( "/" );
                    // Same extraction as in sizeListener: the path segment before the file name
                    // becomes the entry's version.
                    version = beforeVersion.substring( temp2 + 1, beforeVersion.length() ); // 버전

                    logger.print("version : " + version);
                    logger.print("fileName : " + fileNAME);
                    temp.setInfo(downloadURLPath, fileNAME, version);
                    synchronized( updateItems )
                    {
                        updateItems.add(temp);
                    }
                }
            }

            // With nothing left to download, the SlinkController handler is told with message 2,
            // but only when stepState is 2.
            if( UpdateConfig.downloadCount == 0 )
            {
                logger.print("업데이트 할거없음..  원래대로 진행한다.");

                if( UpdateConfig.downloadCount == 0 )
                {
                    logger.print("업데이트 할거없음..  원래대로 진행한다.");
                    if( stepState == 2 )
                    {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        SlinkController.instance.mHandler.sendMessage(msg);
                    }
                }
            }

            else
            {
                // A nonzero count starts a download thread. Entries queued while the count was
                // still zero stay in the list and are picked up by the next thread, because
                // startedItemCount moves only when a thread is started.
                if( downloadCount == UpdateConfig.downloadCount )
                {
                    if( UpdateConfig.downloadCount != 0 )
                    {
                        canUpdateNow();
                        startDownloadThread();
                    }

                    else
                    {
                        logger.print("업데이트 할거없음..  원래대로 진행한다.");
                        if( stepState == 2 )
                        {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            SlinkController.instance.mHandler.sendMessage(msg);
                        }
                    }
                }

                else
                {
                    // Reached only when downloadCount changed after it was copied above; a zero
                    // count then follows the same message-2 path.
                    if( downloadCount == 0 )
                    {
                        logger.print("업데이트 할거없음..  원래대로 진행한다.");

                        if( UpdateConfig.downloadCount != 0 )
                        {
                        }

                        else
                        {
                            logger.print("업데이트 할거없음..  원래대로 진행한다.");
                            if( stepState == 2 )
                            {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                SlinkController.instance.mHandler.sendMessage(msg);
                            }
                        }
                    }

                    else
                        logger.print("else{");
                }
            }
        }
    };



}
