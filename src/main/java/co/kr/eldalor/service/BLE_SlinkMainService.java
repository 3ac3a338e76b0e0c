package co.kr.eldalor.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.ble.BleManager;
import app.avn.protocol.AvnCommandHandler;
import app.avn.protocol.AvnSocketThread;
import app.avn.protocol.SocketRegistry;
import app.avn.protocol.TcpServerThread;
import app.settings.SlinkPreferences;
import app.update.UpdateChecker;

import co.kr.eldalor.appmanager.RecvBoadCastData.BroadcastEventReceiver;
import co.kr.eldalor.appmanager.RecvBoadCastData.ReceivedSmsData;
import co.kr.eldalor.bluetoothle.BluetoothDeviceManager;
import co.kr.eldalor.bluetoothle.BluetoothleListView;
import co.kr.eldalor.bluetoothle.RemoteControlActivity;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.VersionCheckPopup;
import co.kr.eldalor.dialog.help.HelpPageActivity;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.notification.NotificationUpdater;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.PhoneCallListener;
import co.kr.eldalor.util.SLinkDatabase;
import co.kr.eldalor.util.ServiceInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Relays phone events (SMS, location alerts, low battery, and unread, missed-call and calendar
 * counts) to the connected unit over ConnectionState's sub socket. It also auto-connects BLE to a
 * saved device and stops Slink after about 10 idle minutes. Much of its state is static and shared
 * with activities: logger is created in onCreate and prefs, appContext and audioManager in
 * onStartCommand, so static entry points called earlier must check them.
 */
public class BLE_SlinkMainService extends Service {
    public static BLE_SlinkMainService instance;
    public static boolean running;
    public static SlinkPreferences prefs;
    public static NotificationUpdater notifier;
    public static boolean serviceEnabled = true;
    public static Intent startIntent;
    public static BluetoothAdapter bluetoothAdapter;
    public static ReceivedSmsData alertData;
    public static PhoneCallListener phoneStateListener;
    public static String dbPath;
    public static Thread notUseCheckThread;
    public static boolean notUseCheckRunning;
    public int volumeLevel;
    public static String pendingMessage = null;
    public static int pendingCount = 0;
    public static String targetAddress = null;
    public static String targetName = null;
    public static String deviceAddress = null;
    public static String deviceName = null;
    protected boolean tcpStarted = false;
    private static DebugLog logger;
    private TcpServerThread tcpServer = null;
    private BroadcastEventReceiver broadcastReceiver = null;
    private static int idleCount;
    static Context appContext;
    /**
     * Every delayed task of this class goes through this one static handler, so removeCallbacks on
     * it cancels a task whichever instance posted it.
     */
    private static Handler handler = new Handler();
    private static BleManager bleManager = null;
    private String appName;
    private static AudioManager audioManager = null;
    private BufferedOutputStream outputStream = null;
    private TelephonyManager telephonyManager;
    private boolean speakRequested = false;
    private String lastTtsText;

    private static boolean connectRequested = false;
    private static String pendingDeviceAddress;
    private static int scanCounter;
    /**
     * Fires 10 s after a connect request unless onConnected removed it. Disconnecting also clears
     * connectRequested, so the next scan result can retry.
     */
    private static Runnable connectTimeoutTask = new Runnable() {
        public void run() {
            logger.printError("[Slink-BLE] SlinkMainService.onBleConnectTimeoutThread (): [WARN] ble device connect timeout !!!");
            if (deviceName != null || deviceAddress != null) {
                String deviceInfo = deviceName + ", " + deviceAddress + " 연결 실패";
                Toast.makeText(appContext, deviceInfo, Toast.LENGTH_SHORT).show();
            }

            stopBleConnection();
        }
    };

    /**
     * Posted from onBleScanning, so the connect runs from the handler queue with the address saved
     * in pendingDeviceAddress.
     */
    private static Runnable connectLazyTask = new Runnable() {
        public void run() {
            logger.printError("[Slink-BLE] SlinkMainService.onBleConnectLazyThread (): ble device connect lazy !!!");
            connectBleDevice(pendingDeviceAddress);
        }
    };

    private UpdateChecker updateChecker;
    private long lastMessageTime = 0L;
    private int retryCount;
    private Thread ttsThread;
    private TextToSpeech tts = null;
    private String senderNumber = "";
    private String messageBody = "";
    private String sentDate = "";

    private VolumeObserver volumeObserver;
    private String contactName;
    private int lastCallCount = 0;
    private int lastEventCount = 0;
    private int lastUnreadCount = 0;

    /**
     * Runs once, 2 s after start, and only when a target address is saved. If Bluetooth is off, it
     * uses SmartSearchMainActivity.instance to show the enable prompt with request code 2.
     */
    private static Runnable bluetoothCheckTask = new Runnable() {
        public void run() {
            if (!bluetoothAdapter.isEnabled()) {
                logger.printError("[Slink-BLE] SmartSearchMainActivity.onCreate (): bluetooth adapter disabled");
                Intent localSettings = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                SmartSearchMainActivity.instance.startActivityForResult(localSettings, 2);
                handler.removeCallbacks(bluetoothCheckTask);
            }
        }
    };

    /**
     * Every 5 s while connected, pushes today's event count (type 25), the unread message count
     * (24) and the missed call count (23), each only when it changed since the last push.
     * onStartCommand takes the baselines, so the first pass sends only changes since start.
     */
    private Runnable periodicCheckTask = new Runnable() {
        public void run() {
            if (lastEventCount != getTodayEventCount()) {
                sendCommand((byte) 25, getTodayEventCount());
                lastEventCount = getTodayEventCount();
            }

            if (lastUnreadCount != getUnreadMessageCount()) {
                sendCommand((byte) 24, getUnreadMessageCount());
                lastUnreadCount = getUnreadMessageCount();
            }

            if (lastCallCount != getMissedCallCount()) {
                AvnCommandHandler.instance.sendSearchData(AvnCommandHandler.instance.buildStringPacket((byte) 23, 0, String.valueOf(getMissedCallCount()), null));
                lastCallCount = getMissedCallCount();
            }
            // The task re-posts itself. onConnected removes any pending run before posting, so
            // only one chain is active.
            handler.postDelayed(periodicCheckTask, 5000L);
        }
    };
    /**
     * Polls the audio mode every 500 ms while it is IN_CALL or IN_COMMUNICATION, keeping busy set
     * and stopping any speech. The first other mode clears busy and ends the polling.
     */
    public static Runnable voiceTacCheckTask = new Runnable() {
        public void run() {
            if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION || audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                logger.print("Voicetac 중입니다.");
                PhoneCallListener.busy = true;
                if (AvnCommandHandler.instance.tts != null && AvnCommandHandler.instance.tts.isSpeaking()) {
                    AvnCommandHandler.instance.tts.stop();
                }
                handler.postDelayed(voiceTacCheckTask, 500);
            } else {
                logger.print("Voicetac : " + audioManager.getMode());
                logger.print("Voicetac 종료되었습니다.");
                handler.removeCallbacks(voiceTacCheckTask);
                if (PhoneCallListener.busy)
                    PhoneCallListener.busy = false;
            }
        }
    };
    /**
     * Runs on the main looper and writes alerts to the socket from there; onStartCommand's thread
     * policy permits that network I/O.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Alerts that arrive while busy is set are dropped, not queued. voiceTacCheckTask sets
            // busy while the audio mode shows a call.
            if (PhoneCallListener.busy) {
                return;
            }

            // Ignore the same alert repeated within one second
            if (msg.what != 3) {
                if (System.currentTimeMillis() - lastMessageTime <= 1000L
                        && senderNumber.equals(alertData.getSender())
                        && messageBody.equals(alertData.getBody())) {
                    return;
                }
                // alertData is a shared static that is read when this message runs, not when it
                // was posted, so an SMS that replaces it in between is what gets sent. Battery
                // alerts (what 3) skip this block because they don't use alertData.
                senderNumber = alertData.getSender();
                messageBody = alertData.getBody();
                sentDate = alertData.getTimestamp();
                lastMessageTime = System.currentTimeMillis();
            }

            if (msg.what == 0) {
                // what 0 is a received SMS, 1 a geofence alert, 2 a shared-location SMS and 3 a
                // low-battery alert. 0 to 2 share one frame layout apart from the type byte and
                // the trailing field.
                speakRequested = true;
                // Newlines are flattened before the length is taken, so both the frame and the
                // spoken text carry the body on one line.
                messageBody = messageBody.replace("\n", " ");
                senderNumber = getFormattedNumber(senderNumber);
                Socket tcp = SocketRegistry.getSubSocket();

                if (null == tcp) {
                    return;
                }

                try {
                    // Buffer sizes are set and a new stream is wrapped on every send.
                    // writeToSocket writes through this outputStream field, so it must be assigned
                    // before the calls below.
                    tcp.setReceiveBufferSize(1048576);
                    tcp.setSendBufferSize(1048576);
                    outputStream = new BufferedOutputStream(tcp.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Nothing is sent until a pending package is set, but by this point the stream
                // above has already been replaced.
                if (SocketRegistry.pendingPackage == null) {
                    return;
                }
                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): getIntVersion(TCPUtil.mVersion) -> " + versionToInt(SocketRegistry.pendingPackage));

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);

                // findContactName resets contactName before its lookup, so it has to run before
                // nameSize is computed and before the name bytes are written. Both fall back to
                // the 4-byte "NULL" when no contact row matches.
                int nameCount = findContactName(senderNumber);

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 상위버전  From -> " + senderNumber);
                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 상위버전  version -> " + versionToInt(SocketRegistry.pendingPackage));

                int senderSize = 0;
                int timeStampSize = 0;
                int bodySize = 0;
                int nameSize = 0;
                int callidSize = 0;

                try {
                    senderSize = senderNumber.getBytes("UTF-8").length;
                    bodySize = messageBody.getBytes("UTF-8").length;
                    timeStampSize = sentDate.getBytes("UTF-8").length;

                    if (nameCount == 0)
                        nameSize = "NULL".getBytes("UTF-8").length;
                    else {
                        if (contactName != null) {
                            nameSize = contactName.getBytes("UTF-8").length;
                        } else nameSize = "NULL".getBytes("UTF-8").length;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Worked size for this frame: five 4-byte length fields (sender, timestamp, body,
                // name and an empty trailing field) make the 20, and the type byte 17 makes the 1.
                // A 13-byte sender, 10-byte body, 17-byte timestamp and no contact (the 4-byte
                // "NULL") give size = 13 + 10 + 17 + 4 + 0 + 20 + 1 = 65.
                int size = senderSize + bodySize + timeStampSize + nameSize + callidSize + 20 + 1;
                // The extra 8 bytes hold the four header bytes and the size int itself, so size
                // counts only what follows it; 65 above gives a 73-byte buffer. The puts below
                // must add up to exactly this. Fewer bytes would send trailing zeros, because
                // array() returns the whole backing array, and more would overflow the buffer.
                ByteBuffer buf = ByteBuffer.allocate(size + 8);
                buf.put((byte) 10);
                buf.put((byte) -52);
                buf.put((byte) 10);
                buf.put((byte) 112);

                buf.putInt(size);
                buf.putInt(senderSize);
                // The lengths above are UTF-8 counts, and these puts use the platform default
                // charset, which on Android is UTF-8, so each length matches the bytes written
                // after it.
                buf.put(senderNumber.getBytes());
                buf.putInt(timeStampSize);
                buf.put(sentDate.getBytes());
                buf.putInt(bodySize);
                buf.put(messageBody.getBytes());
                buf.put((byte) 17);
                buf.putInt(nameSize);
                if (contactName != null) {
                    buf.put(contactName.getBytes());
                } else {
                    buf.put("NULL".getBytes());
                }
                buf.putInt(0);
                buf.put("".getBytes());

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): 보낸사람0 : " + contactName);
                buf.flip();
                writeToSocket(buf.array());

                // Speech is a separate setting: the frame above is sent either way. The spoken
                // text uses the contact name when one was found and the formatted number
                // otherwise.
                if (prefs.getTtsOption() == 1) {
                    String actionString = "";
                    if (null == contactName) {
                        actionString = senderNumber + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                    } else {
                        actionString = contactName + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                    }
                    String toSpeak = actionString;
                    AvnCommandHandler.instance.speakText(toSpeak);
                }
            } else if (msg.what == 1) {
                speakRequested = true;
                senderNumber = getFormattedNumber(senderNumber);
                Socket tcp = SocketRegistry.getSubSocket();

                if (null == tcp) {
                    return;
                }

                try {
                    tcp.setReceiveBufferSize(1048576);
                    tcp.setSendBufferSize(1048576);
                    outputStream = new BufferedOutputStream(tcp.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (SocketRegistry.pendingPackage == null) {
                    return;
                }
                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): getIntVersion(TCPUtil.mVersion) -> " + versionToInt(SocketRegistry.pendingPackage));

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);

                int nameCount = findContactName(senderNumber);

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 상위버전  From -> " + senderNumber);
                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 상위버전  version -> " + versionToInt(SocketRegistry.pendingPackage));

                int senderSize = 0;
                int timeStampSize = 0;
                int bodySize = 0;
                int nameSize = 0;

                try {
                    senderSize = senderNumber.getBytes("UTF-8").length;
                    bodySize = messageBody.getBytes("UTF-8").length;
                    timeStampSize = sentDate.getBytes("UTF-8").length;

                    if (nameCount == 0)
                        nameSize = "NULL".getBytes("UTF-8").length;
                    else {
                        if (contactName != null) {
                            nameSize = contactName.getBytes("UTF-8").length;
                        } else nameSize = "NULL".getBytes("UTF-8").length;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Four length fields (sender, timestamp, body, name) make the 16 and the type byte
                // 32 makes the 1. Unlike the SMS frame there is no empty trailing field.
                int size = senderSize + bodySize + timeStampSize + nameSize + 16 + 1;
                ByteBuffer buf = ByteBuffer.allocate(size + 8);
                buf.put((byte) 10);
                buf.put((byte) -52);
                buf.put((byte) 10);
                buf.put((byte) 112);

                buf.putInt(size);
                buf.putInt(senderSize);
                buf.put(senderNumber.getBytes());
                buf.putInt(timeStampSize);
                buf.put(sentDate.getBytes());
                buf.putInt(bodySize);
                buf.put(messageBody.getBytes());
                buf.put((byte) 32);
                buf.putInt(nameSize);
                if (contactName != null) {
                    buf.put(contactName.getBytes());
                } else {
                    buf.put("NULL".getBytes());
                }

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): 보낸사람1 : " + contactName);
                buf.flip();
                writeToSocket(buf.array());

                if (prefs.getTtsOption() == 1) {
                    String actionString = "";
                    if (null == contactName) {
                        actionString = senderNumber + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                    } else {
                        actionString = contactName + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                    }
                    String toSpeak = actionString;
                    AvnCommandHandler.instance.speakText(toSpeak);
                }
            } else if (msg.what == 2) {
                speakRequested = true;
                senderNumber = getFormattedNumber(senderNumber);
                Socket tcp = SocketRegistry.getSubSocket();

                if (null == tcp) {
                    return;
                }

                try {
                    tcp.setReceiveBufferSize(1048576);
                    tcp.setSendBufferSize(1048576);
                    outputStream = new BufferedOutputStream(tcp.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (SocketRegistry.pendingPackage == null) {
                    return;
                }
                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): getIntVersion(TCPUtil.mVersion) -> " + versionToInt(SocketRegistry.pendingPackage));

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);

                int nameCount = findContactName(senderNumber);

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 상위버전  From -> " + senderNumber);
                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 상위버전  version -> " + versionToInt(SocketRegistry.pendingPackage));

                int senderSize = 0;
                int timeStampSize = 0;
                int bodySize = 0;
                int nameSize = 0;

                try {
                    senderSize = senderNumber.getBytes("UTF-8").length;
                    bodySize = messageBody.getBytes("UTF-8").length;
                    timeStampSize = sentDate.getBytes("UTF-8").length;

                    if (nameCount == 0)
                        nameSize = "NULL".getBytes("UTF-8").length;
                    else {
                        if (contactName != null) {
                            nameSize = contactName.getBytes("UTF-8").length;
                        } else nameSize = "NULL".getBytes("UTF-8").length;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Same layout as the geofence frame; only the type byte (33) differs.
                int size = senderSize + bodySize + timeStampSize + nameSize + 16 + 1;
                ByteBuffer buf = ByteBuffer.allocate(size + 8);
                buf.put((byte) 10);
                buf.put((byte) -52);
                buf.put((byte) 10);
                buf.put((byte) 112);

                buf.putInt(size);
                buf.putInt(senderSize);
                buf.put(senderNumber.getBytes());
                buf.putInt(timeStampSize);
                buf.put(sentDate.getBytes());
                buf.putInt(bodySize);
                buf.put(messageBody.getBytes());
                buf.put((byte) 33);
                buf.putInt(nameSize);
                if (contactName != null) {
                    buf.put(contactName.getBytes());
                } else {
                    buf.put("NULL".getBytes());
                }

                logger.print("[Slink-BLE] SlinkMainService.handleMessage (): 보낸사람2 : " + contactName);
                buf.flip();
                writeToSocket(buf.array());

                if (prefs.getTtsOption() == 1) {
                    String actionString = "";
                    if (null == contactName) {
                        actionString = senderNumber + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                    } else {
                        actionString = contactName + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                    }
                    String toSpeak = actionString;
                    AvnCommandHandler.instance.speakText(toSpeak);
                }
            } else if (msg.what == 3) {
                speakRequested = true;
                String title = SlinkFlags.country == SlinkFlags.KOREA ? appContext.getResources().getString(R.string.battery_alert) : appContext.getResources().getString(R.string.battery_alert);
                Socket tcp = SocketRegistry.getSubSocket();

                if (null != tcp) {
                    try {
                        tcp.setReceiveBufferSize(1048576);
                        tcp.setSendBufferSize(1048576);
                        outputStream = new BufferedOutputStream(tcp.getOutputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    int senderSize = 0;
                    int timeStampSize = 0;
                    int bodySize = 0;
                    int targetSize = 0;

                    try {
                        senderSize = "NULL".getBytes("UTF-8").length;
                        bodySize = title.getBytes("UTF-8").length;
                        timeStampSize = "NULL".getBytes("UTF-8").length;
                        targetSize = "NULL".getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Only the body carries data here. Sender, timestamp and target are each the
                    // 4-byte "NULL", so size = title bytes + 12 + 16 + 1; a 20-byte title gives 49
                    // and a 57-byte buffer.
                    int size = senderSize + bodySize + timeStampSize + targetSize + 16 + 1;
                    ByteBuffer buf = ByteBuffer.allocate(size + 8);

                    buf.put((byte) 10);
                    buf.put((byte) -52);
                    buf.put((byte) 10);
                    buf.put((byte) 112);

                    buf.putInt(size);
                    buf.putInt(senderSize);
                    buf.put("NULL".getBytes());
                    buf.putInt(timeStampSize);
                    buf.put("NULL".getBytes());
                    buf.putInt(bodySize);
                    buf.put(title.getBytes());
                    buf.put((byte) 97);
                    buf.putInt(targetSize);
                    buf.put("NULL".getBytes());

                    buf.flip();

                    writeToSocket(buf.array());
                }
            }
        }
    };

    UpdateChecker.ResultCallback versionListener = new UpdateChecker.ResultCallback() {
        public void onResult(String downloadedPath, String txtPath) {
            logger.print("버전 URL : " + downloadedPath);
            SocketRegistry.cachedPath = downloadedPath;

            // Only paths containing the expected marker are parsed. The version is taken as the
            // second "/"-separated part, so "x/1.0.72/y" yields "1.0.72", which compares as 1072
            // against the installed version.
            if (downloadedPath.contains("eldalor")) {
                String[] tempPath = downloadedPath.split("/");

                logger.print("버전 tempPath[1] : " + tempPath[1]);
                SocketRegistry.cachedPath = tempPath[1];
                if (versionToInt(tempPath[1]) > versionToInt(getAppVersionName())) {
                    // A newer server version stops the service before the update popup opens. The
                    // popup needs NEW_TASK because it is started from a service context.
                    SlinkController.instance.stopSlinkService(false);
                    Intent intent = new Intent(appContext, VersionCheckPopup.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            }
        }
    };

    public BLE_SlinkMainService() {
        // This handler is created but never kept
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!PhoneCallListener.busy) {
                    return;
                }

                if (msg.what == 0) {
                    tts = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status != TextToSpeech.SUCCESS) {
                                return;
                            }
                            speakRequested = true;
                            if (System.currentTimeMillis() - lastMessageTime <= 1000L
                                    && senderNumber.equals(alertData.getSender())
                                    && messageBody.equals(alertData.getBody())) {
                                return;
                            }
                            senderNumber = alertData.getSender();
                            messageBody = alertData.getBody();
                            sentDate = alertData.getTimestamp();
                            lastMessageTime = System.currentTimeMillis();
                            lastTtsText = messageBody;
                            synthesizeTtsToFile(speakRequested, messageBody);

                            Socket tcp = SocketRegistry.getSubSocket();
                            if (null == tcp) {
                                return;
                            }

                            try {
                                tcp.setReceiveBufferSize(1048576);
                                tcp.setSendBufferSize(1048576);
                                outputStream = new BufferedOutputStream(tcp.getOutputStream());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (SocketRegistry.pendingPackage == null) {
                                return;
                            }
                            logger.print("[Slink-BLE] SlinkMainService.handleMessage (): getIntVersion(TCPUtil.mVersion) -> " + versionToInt(SocketRegistry.pendingPackage));
                            logger.print("[Slink-BLE] SlinkMainService.handleMessage (): TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);
                            logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 하위버전  From -> " + senderNumber);
                            logger.print("[Slink-BLE] SlinkMainService.handleMessage (): ver 1.0.71 하위버전  version -> " + versionToInt(SocketRegistry.pendingPackage));

                            int senderSize = 0;
                            int timeStampSize = 0;
                            int bodySize = 0;

                            try {
                                senderSize = senderNumber.getBytes("UTF-8").length;
                                bodySize = messageBody.getBytes("UTF-8").length;
                                timeStampSize = sentDate.getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            int size = senderSize + bodySize + timeStampSize + 12 + 1;
                            ByteBuffer buf = ByteBuffer.allocate(size + 8);
                            buf.put((byte) 10);
                            buf.put((byte) -52);
                            buf.put((byte) 10);
                            buf.put((byte) 112);

                            buf.putInt(size);
                            buf.putInt(senderSize);
                            buf.put(senderNumber.getBytes());
                            buf.putInt(timeStampSize);
                            buf.put(sentDate.getBytes());
                            buf.putInt(bodySize);
                            buf.put(messageBody.getBytes());
                            buf.put((byte) 1);

                            buf.flip();
                            writeToSocket(buf.array());

                            if (prefs.getTtsOption() == 1) {
                                String actionString = "";
                                if (null == contactName) {
                                    actionString = senderNumber + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                                } else {
                                    actionString = contactName + "님으로부터" + "문자메세지가왔습니다! " + messageBody;
                                }
                                String toSpeak = actionString;
                                AvnCommandHandler.instance.speakText(toSpeak);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Clears connectRequested even when there is no manager, so scanning can request a connect
     * again.
     */
    public static void stopBleConnection() {
        if (null != bleManager) {
            bleManager.disconnect();
        }

        connectRequested = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.print("[Slink-BLE] SlinkMainService.onBind ()");

        return null;
    }

    @Override
    public void onCreate() {
        logger = new DebugLog();
        logger.print("[Slink-BLE] SlinkMainService.onCreate ()");

        super.onCreate();
    }

    /**
     * Order matters here: the receiver is unregistered and the handler tasks removed before the
     * fields they use are cleared at the end. The state values 0 (here), 1 (disconnected) and 2
     * (connected) go to prefs, and the activity handlers get 0 here, 1 on start and disconnect,
     * and 2 on connect.
     */
    @Override
    public void onDestroy() {
        logger.print("[Slink-BLE] SlinkMainService.onDestroy (): onDestroy");

        running = false;

        if (BluetoothleListView.instance != null) {
            BluetoothleListView.instance.finish();
        }

        if (HelpPageActivity.instance != null) {
            HelpPageActivity.instance.finish();
        }

        if (RemoteControlActivity.instance != null) {
            RemoteControlActivity.instance.finish();
        }

        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

        // The receiver's callbacks post to messageHandler, which is set to null below.
        if (broadcastReceiver != null) broadcastReceiver.unregister();
        if (connectTimeoutTask != null) handler.removeCallbacks(connectTimeoutTask);
        if (periodicCheckTask != null) handler.removeCallbacks(periodicCheckTask);
        if (bluetoothCheckTask != null) handler.removeCallbacks(bluetoothCheckTask);

        tcpStarted = false;

        if (notifier != null) {
            notifier.refreshForeground();
        }

        if (AvnCommandHandler.instance.tts != null) AvnCommandHandler.instance.tts = null;

        prefs.setState(0);

        if (startIntent != null) {
            if (SmartSearchMainActivity.instance != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
            }

            if (BLE_CircleMenuMainActivity.instance != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
            }
        }

        if (null == bleManager) {
            logger.printError("[Slink-BLE] SlinkMainService.onDestroy (): [WARN] mBLEManager instance already free.");
        } else {
            // Disconnect comes before deinit. The static manager is then dropped, so the next
            // onStartCommand creates a fresh one.
            if (bleManager.isConnected()) {
                bleManager.disconnect();
            }

            if (bleManager.isInitialized()) {
                bleManager.deinit();
            } else {
                logger.printError("[Slink-BLE] SlinkMainService.onDestroy (): [WARN] mBLEManager instance already deinited.");
            }
            bleManager = null;
        }

        SocketRegistry.errorCode = 3;
        tcpServer = null;
        bleManager = null;
        outputStream = null;
        periodicCheckTask = null;
        messageHandler = null;
        tts = null;
        ttsThread = null;
        notUseCheckThread = null;
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.print("[Slink-BLE] SlinkMainService.onStartCommand");
        boolean markerString = false;
        super.onStartCommand(startIntent, flags, startId);

        // messageHandler, periodicCheckTask and sendCommand write to the socket on the main
        // thread. This policy lets that network I/O pass StrictMode on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        running = true;
        notUseCheckRunning = true;
        tcpStarted = false;
        appContext = this;
        prefs = new SlinkPreferences(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        instance = this;
        notifier = new NotificationUpdater(appContext);
        startIntent = intent;

        // The voice-call watch starts on every start command, before the state extra is looked at.
        if (handler != null)
            handler.postDelayed(voiceTacCheckTask, 500);

        if (null == SlinkController.instance) {
            new SlinkController(appContext);
        }

        // A "switch" extra (when SlinkController.instance is set) or an "on" extra handles the
        // indicator and skips the rest of startup. Only a start without either runs the full setup
        // below.
        if ((null != startIntent) && (null != (startIntent.getStringExtra("state")))) {
            final String STOP = "switch";
            final String ON = "on";

            String state = startIntent.getStringExtra("state");

            if (state.equalsIgnoreCase(STOP)) {
                if (ModeSettingPopup.instance != null) {
                    ModeSettingPopup.instance.finish();
                }

                if (SlinkController.instance != null) {
                    logger.print("[Slink-BLE] SlinkMainService.onStartCommand (): 인디게이터 종료");
                    SlinkController.instance.stopSlinkService(true);
                    markerString = true;
                }

                if (SmartSearchMainActivity.instance != null) {
                    SmartSearchMainActivity.instance.finish();

                    logger.print("[Slink-BLE] SlinkMainService.onStartCommand (): 인디게이터 종료 Slink메인도 같이 종료");
                }
                if (BLE_OptionMainAlertDlg_portrait.instance != null) {
                    BLE_OptionMainAlertDlg_portrait.instance.finish();
                }
            } else if (state.equalsIgnoreCase(ON)) {
                logger.print("[Slink-BLE] SlinkMainService.onStartCommand (): 인디게이터 on");
                markerString = true;
                Intent i = new Intent(appContext, SmartSearchMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(i);
            }
        }

        if (markerString == false) {
            logger.print("[Slink-BLE] SlinkMainService.onStartCommand (): startCheck false");
            // With a null intent the startIntent block below is skipped, so the idle notification
            // is posted here instead.
            if (intent == null) {
                logger.print("[Slink-BLE] SlinkMainService.onStartCommand (): intent == null");
                notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
            }

            if (!tcpStarted) {
                tcpStarted = true;
                broadcastReceiver = new BroadcastEventReceiver(appContext, createBleCallback());
                // The server binds only to the loopback address, so only clients on the same
                // device reach it.
                tcpServer = new TcpServerThread(appContext, "127.0.0.1", 32977, 0);
                tcpServer.start();
            }

            volumeObserver = new VolumeObserver(appContext, new Handler());
            appContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
            dbPath = getSmartSearchDbPath();
            idleCount = 0;
            registerPhoneStateListener();
            new co.kr.eldalor.util.SocketRegistry();
            new ArrayList<>();
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // The version check runs 100 ms later, and its result goes to versionListener.
            handler.postDelayed(new UpdateCheckTask(), 100);
            // A new idle-check thread is started only if none exists or the previous one has
            // ended.
            if (notUseCheckThread == null) {
                logger.print("[Slink-BLE] SlinkMainService.onStartCommand (): SlinkMainService 10분확인 쓰레드 시작");
                startNotUseCheck();
            } else {
                if (!notUseCheckThread.isAlive()) {
                    logger.print("[Slink-BLE] SlinkMainService.onStartCommand (): SlinkMainService 10분확인 쓰레드 시작11");
                    startNotUseCheck();
                }
            }

            // Each known package in the controller's list turns on its matching alert, and also
            // its TTS when notification TTS was on. Notification TTS is then switched off, so
            // later starts no longer turn on the per-app TTS.
            if (SlinkController.instance.mArrayPackageName.length != 0) {
                for (int i = 0; i < SlinkController.instance.mArrayPackageName.length; i++) {
                    if ("com.kakao.talk".equals(SlinkController.instance.mArrayPackageName[i])) {
                        prefs.setKakao(true);
                        if (prefs.getNotificationTts()) {
                            prefs.setKakaoTts(true);
                        }
                    } else if ("com.google.android.gm".equals(SlinkController.instance.mArrayPackageName[i])) {
                        prefs.setEmail(true);
                        if (prefs.getNotificationTts()) {
                            prefs.setEmailTts(true);
                        }
                    } else if ("com.android.calendar".equals(SlinkController.instance.mArrayPackageName[i])
                            || "com.google.android.calendar".equals(SlinkController.instance.mArrayPackageName[i])) {
                        prefs.setCalendar(true);
                        if (prefs.getNotificationTts()) {
                            prefs.setCalendarTts(true);
                        }
                    }
                }
                prefs.setNotification("");
                prefs.setNotificationTts(false);

            }

            if (startIntent != null) {
                if (SmartSearchMainActivity.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
                }

                if (BLE_CircleMenuMainActivity.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
                }
                notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
            }

            // A manager kept from an earlier start is reused; only a fresh one is initialised with
            // the BLE callback.
            if (null != bleManager) {
                logger.printError("[Slink-BLE] SlinkMainService.onStartCommand (): [WARN] mBLEManager instance already alloc.");
            } else {
                bleManager = new BleManager();

                if (bleManager.isInitialized()) {
                    logger.printError("[Slink-BLE] SlinkMainService.onStartCommand (): [WARN] mBLEManager already inited.");
                } else if (false == bleManager.init(appContext, new BluetoothLeCallback())) {
                    logger.printError("[Slink-BLE] SlinkMainService.onStartCommand (): [WARN] mBLEManager.init failed");
                } else {
                    logger.printError("[Slink-BLE] SlinkMainService.onStartCommand (): mBLEManager.inited");
                }
            }

            targetAddress = prefs.getPndAccessibleAddress();
            targetName = prefs.getPndAccessibleName();
            // These are the baselines for periodicCheckTask, so it reports only later changes.
            lastCallCount = getMissedCallCount();
            lastUnreadCount = getUnreadMessageCount();
            lastEventCount = getTodayEventCount();

            // The Bluetooth prompt is scheduled only when a target device is saved.
            if (targetAddress != null && !targetAddress.equals(""))
                handler.postDelayed(bluetoothCheckTask, 2000);
        }
        // START_STICKY lets the system recreate the service after it is killed, and it then
        // delivers a null intent.
        return Service.START_STICKY;
    }

    /**
     * Maps system events to alerts. Each SMS and geofence path fills alertData completely before
     * posting, because messageHandler reads it only when the message runs.
     */
    private BroadcastEventReceiver.EventListener createBleCallback() {

        return new BroadcastEventReceiver.EventListener() {
            @Override
            public void onSmsReceived(String sFrom, String sBody, String sDate) {
                // Privacy mode drops every SMS, before the SMS option is even checked.
                if (prefs.isPrivacy()) {
                    return;
                }

                if (prefs.getSmsOption() == 1) {
                    if (SocketRegistry.pendingPackage != null) {
                        logger.print("[Slink-BLE] SlinkMainService.onSmsReceived (): sFrom : " + sFrom + " ,sBody : " + sBody + "sDate : " + sDate);
                        alertData = new ReceivedSmsData();
                        String message = "";
                        alertData.setSender(sFrom);
                        if (sBody.contains(appContext.getResources().getString(R.string.shared_key)) || sBody.contains(appContext.getResources().getString(R.string.shared_key))) {
                            int appVisibilityFlag = SlinkFlags.country;
                            int flagEnabled = SlinkFlags.KOREA;
                            String[] str = sBody.split("\n");
                            String value = "";
                            for (int i = 1; i < str.length - 1; i++) {
                                value += str[i];
                            }

                            message = appVisibilityFlag == flagEnabled ? appContext.getResources().getString(R.string.slink_location_shared) + value : appContext.getResources().getString(R.string.slink_location_shared) + value;

                            logger.print("[Slink-BLE] SlinkMainService.onSmsReceived (): message : " + message);
                            alertData.setBody(message);
                        } else if (sBody.contains(appContext.getResources().getString(R.string.shared_location_alert))) {
                            int appVisibilityFlag = SlinkFlags.country;
                            int flagEnabled = SlinkFlags.KOREA;

                            message = appVisibilityFlag == flagEnabled ? appContext.getResources().getString(R.string.slink_location_shared_alert) : appContext.getResources().getString(R.string.slink_location_shared_alert);

                            logger.print("[Slink-BLE] SlinkMainService.onSmsReceived (): message : " + message);
                            alertData.setBody(message);

                            alertData.setTimestamp(sDate);
                            // Location-alert SMS go out as what 2 (frame type 33) and return here;
                            // every other SMS is sent as what 0.
                            messageHandler.sendEmptyMessage(2);
                            return;
                        } else {
                            message = sBody;
                            alertData.setBody(message);
                        }

                        alertData.setTimestamp(sDate);
                        messageHandler.sendEmptyMessage(0);
                    }
                } else {
                    logger.print("[Slink-BLE] SlinkMainService.onSmsReceived (): SMS 옵션 체크 해제되어있음 : " + prefs.getSmsOption());
                }
            }

            @Override
            public void onBatteryLow(String state) {
                // The state string is only logged. Any call sends a battery alert when the battery
                // option is on and a package is pending.
                logger.print("[Slink-BLE] SlinkMainService.onBatteryState (): 배터리 상태값 state : " + state);
                if (SocketRegistry.pendingPackage == null) return;
                if (prefs.isBattery()) messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onNotificationStateChanged(int state) {
                logger.print("[Slink-BLE] SlinkMainService.onServiceBoxNotificationState (): " + state);

                // Only states 0 and 1 change anything; other values are logged and ignored.
                switch (state) {
                    case 0:
                        SocketRegistry.setReady(false);
                        notifier.setServiceBoxConnected(false);
                        notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
                        break;
                    case 1:
                        SocketRegistry.setReady(true);
                        notifier.setServiceBoxConnected(true);
                        notifier.updateNotification(R.drawable.spniti_2, NotificationUpdater.connectedMessage);
                        break;
                }
            }

            @Override
            public void onGeofenceAlert(String provider, String text) {
                if (prefs.isLocationUse()) {
                    if (text != null && provider != null) {
                        logger.print("[Slink-BLE] SlinkMainService.onGeoFenceLocationAlert (): name :  " + text);
                        logger.print("[Slink-BLE] SlinkMainService.onGeoFenceLocationAlert (): txt :  " + provider);

                        alertData = new ReceivedSmsData();
                        // text goes into the sender field and provider into the body; the
                        // timestamp is the current local time.
                        alertData.setSender(text);
                        alertData.setBody(provider);
                        alertData.setTimestamp(getCurrentTimeString());

                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onPackageAdded(String packageName) {
            }

            @Override
            public void onPackageRemoved(String packageName) {
                appName = packageName;
            }

            @Override
            public void onPackageReplaced(String packageList) {
                appName = packageList;
                logger.print("[Slink-BLE] SlinkMainService.onAppInstallReceivedReplaced (): " + packageList);
            }

            @Override
            public void onServiceAlive() {
                logger.print("[Slink-BLE] SlinkMainService.onServiceBoxAlive ()");
                // Any keep-alive resets the socket thread's response counter and the idle counter,
                // so the 10-minute shutdown starts counting again.
                if (null != AvnSocketThread.instance) {
                    synchronized (AvnSocketThread.class) {
                        AvnSocketThread.idleCounter = 0;
                    }
                }

                if (null != instance) {
                    idleCount = 0;
                }
            }

            @Override
            public void onDownloadComplete() {
            }
        };
    }

    public static BleManager getBleManager() {
        return bleManager;
    }

    /**
     * Arms a 10 s timeout only when connect() accepted the request. onConnected cancels it;
     * otherwise connectTimeoutTask tears the attempt down. Expects bleManager to be non-null.
     */
    public static boolean connectBleDevice(String address) {
        if (false == bleManager.connect(address)) {
            logger.printError("[Slink-BLE] SlinkMainService.BleDeviceConnect (): [WARN] ble device connect failed");
            return false;
        }

        handler.postDelayed(connectTimeoutTask, 10000);
        return true;
    }

    /**
     * Called for every scan result, possibly before onCreate and onStartCommand have set logger
     * and prefs, hence the early returns. The saved device's RSSI is recorded whenever it is seen,
     * even while the BLE service is not running.
     */
    public static void onBleScanning(String name, String address, int rssi) {
        if (logger == null) {
            return;
        }
        if (prefs == null) {
            logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): mPref is null");
            return;
        }

        String savedAddress;
        // The in-memory target set by changeTargetDevice takes precedence over the stored address.
        if (targetAddress != null && !targetAddress.equals("")) {
            savedAddress = targetAddress;
        } else {
            savedAddress = prefs.getPndAccessibleAddress();
        }

        if (savedAddress == null || savedAddress.isEmpty()) {
            return;
        }

        if (prefs == null || prefs.getPndAccessibleAddress() == null) {
            logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): mPref is null");
            return;
        }

        if (bleManager == null) {
            logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): mBLEManager is null");
            return;
        }

        // deviceIndex is looked up for the saved address, not the scanned one. Once the saved
        // device is in the list, any scan result can start the connect, and the scanned address
        // only gates the RSSI update.
        int deviceIndex = BluetoothDeviceManager.findDeviceIndex(savedAddress);
        if (-1 != deviceIndex && address.equals(savedAddress)) {
            BluetoothDeviceManager.lastDeviceRssi = rssi;
        }

        if (!bleManager.isServiceRunning()) {
            logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): ble not service running... waitting...");
            return;
        }

        // Only every 50th scan result is logged
        boolean printLog = (++scanCounter % 50) == 0;

        if (-1 == deviceIndex) {
            if (printLog) {
                logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): find other device " + address);
            }
        } else {
            if (printLog) {
                logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): find device " + savedAddress);
            }
            boolean connecting = bleManager.isConnecting();
            boolean connected = bleManager.isConnected();
            // connectRequested blocks repeat requests until onConnected, the connect timeout or
            // stopBleConnection clears it.
            boolean canConnect = !connecting && !connected && !connectRequested;
            logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): bConnecting=" + connecting + ", bConnected=" + connected
                    + ", mConnectRequested=" + connectRequested);
            // Only signals stronger than -90 dBm trigger a connect.
            if (canConnect && rssi > -90) {
                logger.printError("[Slink-BLE] SlinkMainService.onBleScanning (): ble connect request...");
                connectRequested = true;
                pendingDeviceAddress = savedAddress;
                // The connect runs 10 ms later from the handler queue, not inside this scan
                // callback. pendingDeviceAddress carries the address to connectLazyTask.
                handler.postDelayed(connectLazyTask, 10L);
            }
        }
    }

    /**
     * The pending timeout is cancelled first so it cannot fire against the new target. The old
     * link is dropped, and the next scan result connects to the new address.
     */
    public static void changeTargetDevice(String name, String address) {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
        }
        stopBleConnection();
        targetAddress = address;
        targetName = name;
    }

    /**
     * Keeps the last 8 characters and stars out the first two of them, so "01012345678" becomes
     * "**345678". Input shorter than 8 characters throws inside the try and yields "00000000".
     */
    private static String maskPhoneNumber(String number) {
        char[] resultNumber = new char[8];
        String maskedNumber = "";

        try {
            String tempNumber = number.substring(number.length() - 8);

            for (int i = 0; i < tempNumber.length(); i++) {
                if (i == 0 || i == 1) {
                    resultNumber[i] = '*';
                } else {
                    resultNumber[i] = tempNumber.charAt(i);
                }
                maskedNumber = maskedNumber + resultNumber[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
            maskedNumber = "00000000";
        }
        return maskedNumber;
    }

    /**
     * Joins the dot-separated parts as digits, so "1.0.71" becomes 1071. Null gives 0, and any
     * non-numeric part throws NumberFormatException.
     */
    private int versionToInt(String prodVersion) {
        int intVersion = 0;

        if (prodVersion != null) {
            String Number = "";
            StringTokenizer st = new StringTokenizer(prodVersion, ".");
            while (st.hasMoreTokens()) {
                String Token = st.nextToken();
                Number = Number + Token;
            }
            intVersion = Integer.parseInt(Number);
        }
        return intVersion;
    }

    /**
     * Returns null if the package lookup fails, which versionToInt turns into 0.
     */
    private String getAppVersionName() {
        String versionName = null;

        try {
            // application version 가져오기 위해서 packageManager 필요함.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    class UpdateCheckTask implements Runnable {
        @Override
        public void run() {
            updateChecker = new UpdateChecker(appContext, versionListener);
            String versionUrl = "https://updates.example/update/version.aspx";
            updateChecker.scheduleDownload(versionUrl);
        }
    }

    /**
     * Counts idle seconds while Slink mode is off. After more than 600 counts (about 10 minutes at
     * one second each) with the service option on, it stops the Slink service. The thread ends for
     * good, with the idle count reset, once the socket worker thread is alive.
     */
    private void startNotUseCheck() {
        notUseCheckThread = new Thread() {
            @Override
            public void run() {
                // Loops only while notUseCheckRunning is true; onStartCommand sets the flag before
                // it starts the thread.
                while (notUseCheckRunning) {
                    try {
                        if (!prefs.isSlinkMode()) {
                            idleCount++;
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                    }

                    if (null != AvnSocketThread.checkThread && AvnSocketThread.checkThread.isAlive()) {
                        logger.print("[Slink-BLE] SlinkMainService.notUseCheck (): BLE_TCPServerSocket.responseCount가 시작댔으므로 여기 쓰레드종료");
                        if (null != notUseCheckThread) {
                            idleCount = 0;
                            notUseCheckThread.interrupt();
                            notUseCheckRunning = false;
                            notUseCheckThread = null;
                            break;
                        }
                    }

                    if (idleCount > 600 && prefs.isUseService()) {
                        logger.print("[Slink-BLE] SlinkMainService.notUseCheck (): SlinkMainService 10분이상 암짓도 안했다");
                        if (null != SlinkController.instance) {
                            logger.print("[Slink-BLE] SlinkMainService.notUseCheck (): 10분이상 암짓도 안했다");
                            // The stop flag differs: false when the given package is in the front
                            // task, true otherwise.
                            if (isTopActivity("co.kr.eldalor.slink_BLE")) {
                                SlinkController.instance.stopSlinkService(false);
                            } else {
                                SlinkController.instance.stopSlinkService(true);
                            }
                        }

                        break;
                    }
                }
                interrupt();
                notUseCheckRunning = false;
            }
        };

        notUseCheckThread.start();
    }

    /**
     * Sends a fixed-length value frame; nothing is sent when there is no sub socket.
     */
    public void sendCommand(byte Type, int Data) {
        Socket tcp = SocketRegistry.getSubSocket();

        if (null != tcp) {
            try {
                tcp.setReceiveBufferSize(1048576);
                tcp.setSendBufferSize(1048576);
                outputStream = new BufferedOutputStream(tcp.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 13 bytes = four header bytes + the 4-byte length + one type byte + the 4-byte value.
            // The length field is 5 because it counts only the type byte and the value.
            ByteBuffer buf = ByteBuffer.allocate(13);
            buf.clear();
            buf.put((byte) 10);
            buf.put((byte) -52);
            buf.put((byte) 10);
            buf.put((byte) -48);
            buf.putInt(5);
            buf.put(Type);
            buf.putInt(Data);
            buf.flip();
            writeToSocket(buf.array());
        }
    }

    @SuppressLint("NewApi")
    public String getFormattedNumber(String sourceNumber) {
        logger.print("[Slink-BLE] SlinkMainService.getFormattedNumber (): number : " + sourceNumber + " +++");
        // A null number yields "", so the frame length fields can still be computed.
        if (null == sourceNumber) {
            return "";
        }

        String targetNumber = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            String countryCode = "";
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();

            logger.print("[Slink-BLE] SlinkMainService.getFormattedNumber (): LOLLIPOP countryCode : " + countryCode + " +++");

            // A leading "0" is swapped for "+82" so the number formats in international form, then
            // the prefix is turned back into "0". "01012345678" becomes "+821012345678" and, if it
            // is formatted as "+82 10-1234-5678", comes back as "010-1234-5678". A single
            // character, or a number without a leading 0, takes the else branch.
            if (sourceNumber.length() > 1 && (sourceNumber.substring(0, 1).equalsIgnoreCase("0"))) {
                sourceNumber = "+82" + sourceNumber.substring(1);
                targetNumber = PhoneNumberUtils.formatNumber(sourceNumber, countryCode);
                if (targetNumber != null) {
                    if (targetNumber.indexOf("+82 ") != -1) {
                        targetNumber = targetNumber.replace("+82 ", "0");
                    } else {
                        targetNumber = targetNumber.replace("+82", "0");
                    }
                    targetNumber = targetNumber.trim();
                }
            } else {
                // Here "+82" is added only for formatting and is removed afterwards without a "0"
                // being put back.
                sourceNumber = "+82" + sourceNumber;
                targetNumber = PhoneNumberUtils.formatNumber(sourceNumber, countryCode);
                if (targetNumber != null) {
                    targetNumber = targetNumber.replace("+82", "");
                    targetNumber = targetNumber.trim();
                }
            }
        } else {
            targetNumber = PhoneNumberUtils.formatNumber(sourceNumber);
        }

        logger.print("[Slink-BLE] SlinkMainService.getFormattedNumber (): " + targetNumber + " +++");

        // If formatting returns null, the +82-prefixed input is returned on API 22 and up, not the
        // caller's original string.
        return (null != targetNumber) ? targetNumber : sourceNumber;
    }

    /**
     * Builds "yy-MM-dd/HH:mm:ss" in local time with every field zero-padded to two digits; month 3
     * and hour 7 give "03" and "07". The year is taken modulo 100.
     */
    public String getCurrentTimeString() {
        DecimalFormat formatter = new DecimalFormat("00");

        Calendar time = Calendar.getInstance();
        int year = time.get(Calendar.YEAR) % 100;
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DAY_OF_MONTH);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        int second = time.get(Calendar.SECOND);

        String yearStr = formatter.format(year);
        String monthStr = formatter.format(month);
        String dayStr = formatter.format(day);
        String hourStr = formatter.format(hour);
        String minuteStr = formatter.format(minute);
        String secondStr = formatter.format(second);

        String result = yearStr + "-" + monthStr + "-" + dayStr + "/" + hourStr + ":" + minuteStr + ":" + secondStr;
        return result;
    }

    /**
     * Write errors are printed and swallowed, so callers get no result. The caller must have set
     * outputStream just before.
     */
    public void writeToSocket(byte[] package_buffer) {
        try {
            outputStream.write(package_buffer, 0, package_buffer.length);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The music volume is set to 0 during synthesis and the previous level is restored afterwards,
     * even when synthesis fails. tts is shut down and cleared at the end, so each call needs a
     * fresh engine.
     */
    public void synthesizeTtsToFile(final boolean startTts, final String s) {
        ttsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long tts_size = 0;
                retryCount++;
                if (startTts == true) {
                    if (tts == null) {
                        logger.print("[Slink-BLE] SlinkMainService.TTSDataToFile (): 문자가 왔는데 mTts 객체가 null이다 retun한다.");
                        return;
                    }
                    tts.setLanguage(Locale.KOREA);
                    AudioManager mAMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int iOriVolume = mAMan.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAMan.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    HashMap<String, String> soundMap = new HashMap<String, String>();
                    soundMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, s);
                    String tempPath = FileMigrator.getFilePath(appContext, "/files/Temp/tts0.wav");

                    logger.print("[Slink-BLE] SlinkMainService.TTSDataToFile (): TTS start 1");
                    if (tts.synthesizeToFile(s, soundMap, tempPath) == TextToSpeech.SUCCESS) {
                        logger.print("[Slink-BLE] SlinkMainService.TTSDataToFile (): TTS start 2");
                        tts.isSpeaking();
                        while (tts.isSpeaking()) ;
                        logger.print("[Slink-BLE] SlinkMainService.TTSDataToFile (): TTS start 3");
                        File ttsFile = new File(tempPath);

                        tts_size = ttsFile.length();
                        // A file under 100 bytes counts as a failed synthesis and is tried again
                        // while retryCount is below 3. retryCount is a shared field that each
                        // attempt increments.
                        if (tts_size < 100) {
                            logger.print("[Slink-BLE] SlinkMainService.TTSDataToFile (): TTS start 4 tts data size : " + tts_size);
                            if (retryCount < 3) {
                                synthesizeTtsToFile(speakRequested, lastTtsText);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        retryCount = 0;
                        InputStream fis = null;
                        try {
                            fis = new FileInputStream(ttsFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = null;
                        int n = 0;
                        try {
                            buffer = new byte[fis.available()];
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            while (true) {
                                if (!((n = fis.read(buffer, 0, buffer.length)) > 0)) break;
                                baos.write(buffer, 0, n);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    logger.print("[Slink-BLE] SlinkMainService.TTSDataToFile (): 이전볼륨값 : " + iOriVolume);
                    mAMan.setStreamVolume(AudioManager.STREAM_MUSIC, iOriVolume, 0);
                    speakRequested = false;

                    if (tts != null) {
                        tts.shutdown();
                        tts = null;
                        ttsThread.interrupt();
                    }
                }
            }
        });
        ttsThread.start();
    }

    public static int getMissedCallCount() {
        ContentResolver cr = appContext.getContentResolver();
        // Only missed calls still flagged NEW = 1 are counted, so the count drops once the call
        // log marks them as seen.
        Cursor curDay = cr.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"}, CallLog.Calls.DATE + " DESC ");
        int count = curDay.getCount();

        if (curDay != null) {
            if (!curDay.isClosed()) {
                curDay.close();
            }
        }
        return count;
    }

    public static int getUnreadMessageCount() {
        int iCount = 0;
        int iCount1 = 0;
        int iCount2 = 0;
        try {
            // Unread inbox SMS and unread MMS are added together. If either query throws, the
            // method returns 0.
            Cursor curDay = appContext.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "read = 0", null, "date desc");
            Cursor mmsDay = appContext.getContentResolver().query(Uri.parse("content://mms"), null, "read = 0", null, "date desc");
            iCount1 = curDay.getCount();
            iCount2 = mmsDay.getCount();
            iCount = iCount1 + iCount2;

            if (curDay != null) {
                if (!curDay.isClosed()) {
                    curDay.close();
                }
            }

            if (mmsDay != null) {
                if (!mmsDay.isClosed()) {
                    mmsDay.close();
                }
            }
        } catch (Exception e) {

        }
        return iCount;
    }

    /**
     * The number is rebuilt as "0" plus its last 10 characters before masking: "+821012345678"
     * becomes "01012345678" and then "**345678". A null number, or one shorter than 10 characters,
     * leaves "00000000".
     */
    public static String getMyPhoneSuffix() {
        String myPhoneSuffix = "00000000";

        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = tm.getLine1Number();

            if (phoneNumber != null) {
                myPhoneSuffix = "0" + phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
                myPhoneSuffix = maskPhoneNumber(myPhoneSuffix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myPhoneSuffix;
    }

    @SuppressLint("NewApi")
    public static int getTodayEventCount() {
        String[] Projection = new String[]{
                CalendarContract.Instances.EVENT_ID, //0
                CalendarContract.Instances.BEGIN, //1
                CalendarContract.Instances.END, //2
                CalendarContract.Instances.TITLE, //3
                CalendarContract.Instances.EVENT_LOCATION, //4
                CalendarContract.Instances.DESCRIPTION//5
        };
        int iCount = 0;
        ContentResolver cr = appContext.getContentResolver();

        long dStart = 0;
        long dEnd = 0;

        Calendar lStartDate = Calendar.getInstance();
        int iYear = lStartDate.get(Calendar.YEAR);
        int iMonth = lStartDate.get(Calendar.MONTH);
        int iDay = lStartDate.get(Calendar.DAY_OF_MONTH);
        // The window runs from today's local 00:00 to 23:59. Calendar.set leaves the current
        // seconds and milliseconds in place, so both ends carry them.
        lStartDate.set(iYear, iMonth, iDay, 0, 0);
        dStart = lStartDate.getTimeInMillis();

        Calendar lEndDate = Calendar.getInstance();
        lEndDate.set(iYear, iMonth, iDay, 23, 59);
        dEnd = lEndDate.getTimeInMillis();

        Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(eventsUriBuilder, dStart);
        ContentUris.appendId(eventsUriBuilder, dEnd);
        Uri eventsUri = eventsUriBuilder.build();
        // The Instances table is queried, so a recurring event counts once for each occurrence
        // inside the window.
        Cursor curDay = cr.query(eventsUri, Projection, null, null, CalendarContract.Instances.EVENT_ID + " desc");

        while (curDay.moveToNext()) {
            iCount++;
        }

        if (curDay != null) {
            if (!curDay.isClosed()) {
                curDay.close();
            }
        }
        return iCount;
    }

    /**
     * Only the wlan0 interface is read. Each byte is printed in hex without zero padding, so bytes
     * 0x0A and 0x1B give "a:1b". A missing wlan0 interface or a null hardware address gives "".
     */
    public static String getWlanMacAddress() {
        StringBuilder buf = new StringBuilder();

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();

                if (mac == null) return "";

                for (byte b : mac) {
                    buf.append(Integer.toHexString(b & 0xFF) + ":");
                }
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buf.toString();
    }

    /**
     * Registers only while the static listener is null; onDestroy unregisters it and clears it.
     */
    public void registerPhoneStateListener() {
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneCallListener(appContext);
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Returns the number of contact rows whose stored number equals phoneNumber once hyphens are
     * removed on both sides, so "010-1234-5678" matches a stored "01012345678". contactName ends
     * as the last row's name in display-name order, or null when nothing matches.
     */
    public int findContactName(String phoneNumber) {
        contactName = null;
        int totalCount = 0;
        phoneNumber = phoneNumber.replace("-", "").trim();

        ContentResolver cr = appContext.getContentResolver();

        Cursor cursor = cr.query(
                Phone.CONTENT_URI,
                new String[]{
                        Phone.DISPLAY_NAME,
                        Phone.NUMBER,
                        Phone.PHOTO_THUMBNAIL_URI
                },
                "replace(data1, '-','') = ? ",
                new String[]{phoneNumber},
                "display_name COLLATE LOCALIZED ASC"
        );

        if (cursor.moveToFirst()) {
            do {
                totalCount = cursor.getCount();
                contactName = cursor.getString(0);
                // Names longer than 10 characters are cut to their first 9; a name of exactly 10
                // is kept whole.
                if (null != contactName && contactName.length() > 10) {
                    contactName = contactName.substring(0, 9);
                }
                cursor.getString(1);
                String uri = cursor.getString(2);

                if (null != uri) {
                    Uri person = Uri.parse(uri);

                    try {
                        MediaStore.Images.Media.getBitmap(appContext.getContentResolver(), person);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return totalCount;
    }

    /**
     * Prefers the download path registered for that service entry, and otherwise falls back to
     * BookmarkPlace.db under the app's /files/Data/ directory.
     */
    public String getSmartSearchDbPath() {
        String destFileName = "";

        SLinkDatabase SLinkDB = new SLinkDatabase(appContext);
        ServiceInfo temp = SLinkDB.getServiceInfo("slink.co.kr.eldalor.smartsearch");

        if (null != temp) {
            logger.printInfo(temp.uidownloadPath);
            destFileName = temp.uidownloadPath;
        } else {
            String srcPath = "/files/Data/";
            srcPath = FileMigrator.getFilePath(this, srcPath);

            destFileName = srcPath + "BookmarkPlace.db";
        }

        return destFileName;
    }

    /**
     * getRunningTasks(1) looks only at the front task; an empty list leaves the result false.
     */
    public boolean isTopActivity(String cmdName) {
        boolean contained = false;
        ActivityManager mActivityManager = null;
        mActivityManager = (ActivityManager) appContext.getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        try {
            List<ActivityManager.RunningTaskInfo> mRunningTask = mActivityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo ar = mRunningTask.get(0);
            if (ar.topActivity.getPackageName().equals(cmdName)) {
                contained = true;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return contained;
    }

    /**
     * onConnected must cancel the connect timeout and clear connectRequested; otherwise the
     * timeout would drop the live link 10 s after the request.
     */
    protected class BluetoothLeCallback implements BleManager.BleListener {
        @Override
        public void onStopService() {
        }

        @Override
        public void onStartService() {
            SlinkBLEConnectService.mainServiceStartRequested = false;
        }

        @Override
        public void onConnected(String deviceName, String deviceAddress) {
            logger.printError("[Slink-BLE] SlinkMainService.BluetoothLECallback.onConnected (): " + deviceName + ", " + deviceAddress);

            connectRequested = false;
            if (null != connectTimeoutTask) {
                handler.removeCallbacks(connectTimeoutTask);
            }

            if (null != notifier) {
                notifier.updateNotification(R.drawable.spniti_3, NotificationUpdater.connectedMessage);
            }

            prefs.setState(2);

            if (startIntent != null) {
                if (SmartSearchMainActivity.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
                    logger.print("[Slink-BLE] SlinkMainService.BluetoothLECallback.onConnected (): setCircleIcon() tcp");
                } else
                    logger.print("[Slink-BLE] SlinkMainService.BluetoothLECallback.onConnected (): setCircleIcon() tcp null");

                if (BLE_CircleMenuMainActivity.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
                }
                // The last-device record is updated here only when the service was started with an
                // intent.
                BluetoothDeviceManager.setLastDevice(deviceName, deviceAddress, BluetoothDeviceManager.lastDeviceRssi);
            }
            if (BluetoothleListView.instance != null) {
                BluetoothleListView.instance.finish();
            }

            if (periodicCheckTask != null) {
                handler.removeCallbacks(periodicCheckTask);

            }
            // Restarts the 5 s count polling; the removal above keeps only one chain running.
            handler.postDelayed(periodicCheckTask, 5000L);
        }

        @Override
        public void onDisconnected(String deviceAddress) {
            logger.printError("[Slink-BLE] SlinkMainService.BluetoothLECallback.onDisconnected (): " + deviceAddress);
            // Clearing the sub socket makes every send path return before it writes anything.
            SocketRegistry.setSubSocket(null);

            if (null != notifier) {
                notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
            }

            prefs.setState(1);

            if (startIntent != null) {
                if (SmartSearchMainActivity.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
                }

                if (BLE_CircleMenuMainActivity.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
                }
            }

            // The last-device record falls back to the stored device with RSSI 0.
            BluetoothDeviceManager.setLastDevice(prefs.getPndAccessibleName(), prefs.getPndAccessibleAddress(), 0);

            if (BluetoothleListView.instance != null) {
                BluetoothleListView.instance.finish();
            }

        }

        @Override
        public void onRssi(int rssi) {
            BluetoothDeviceManager.setLastDevice(prefs.getPndAccessibleName(), prefs.getPndAccessibleAddress(), rssi);
        }
    }

    /**
     * Tracks the music stream volume in volumeLevel, starting at 15 when the observer is created
     * and following each settings change.
     */
    public class VolumeObserver extends ContentObserver {

        Context context;

        public VolumeObserver(Context c, Handler handler) {
            super(handler);
            context = c;
            volumeLevel = 15;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            int delta = volumeLevel - currentVolume;

            if (delta > 0 || delta < 0) {
                volumeLevel = currentVolume;
            }
        }
    }
}
