package co.kr.eldalor.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.avn.protocol.ClientConnection;
import app.avn.protocol.ClientRegistry;
import app.avn.protocol.SocketRegistry;
import app.avn.protocol.ConnectionThread;
import app.avn.protocol.PacketBuffer;
import app.avn.protocol.TcpServer;
import app.control.PacketDispatcher;
import app.net.route.FileServer;
import app.settings.SlinkPreferences;
import app.tether.HotspotUtil;
import app.tether.TetherThread;
import app.update.UpdateChecker;

import co.kr.eldalor.appmanager.RecvBoadCastData.BroadcastEventReceiver;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.notification.NotificationHelper;
import co.kr.eldalor.notification.NotificationUpdater;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SlinkSender;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.CallStateReceiver;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.ForegroundTracker;
import co.kr.eldalor.util.SLinkDatabase;
import co.kr.eldalor.util.ServiceInfo;
import co.kr.eldalor.util.media.MediaLibrary;

import app.places.db.BookmarkDatabase;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class SlinkMainService extends Service {
    /**
     * File server bound to the tether address. It is built at most once, on the first
     * onTetherStateChanged call that finds it null, and its port is handed to the tether-side
     * TcpServer. onDestroy stops it and clears it.
     */
    private static FileServer tetherServer;
    /**
     * Shared handoff slot between the broadcast listener and the handlers. Each event overwrites
     * it before a message is sent, and alertHandler and ttsHandler read it without a null check,
     * so it must be filled before any code 0, 1 or 2 is sent.
     */
    public static co.kr.eldalor.appmanager.RecvBoadCastData.ReceivedSmsData alertData;
    /**
     * onStartCommand resets this to false and then sets it to true just before building the tether
     * watcher and local endpoint. onDestroy clears it again.
     */
    protected boolean serviceStarted = false;
    private String contactName;
    /**
     * TcpServer on the tether address, port 32977, created by onTetherStateChanged. onDestroy
     * closes the static TcpServer.serverSocket before it interrupts this thread.
     */
    private TcpServer socketClient = null;
    private Context context = null;
    private TcpServer localClient = null;
    private TelephonyManager telephony;
    public UpdateChecker searchPageUpdater;
    /**
     * Single idle watchdog shared across instances. onStartCommand starts a new one only when this
     * is null or no longer alive.
     */
    public static Thread watchdogThread;
    /**
     * Loop flag for the watchdog. It is set true at every onStartCommand and false when the
     * watchdog exits or onDestroy runs.
     */
    public static boolean watchdogRunning;
    /**
     * Buffered wrapper around the sub-socket's output stream. Each handler branch builds a fresh
     * wrapper right before calling writeToSocket, which writes through whatever wrapper was built
     * last.
     */
    private BufferedOutputStream outputStream = null;
    /**
     * Set true whenever a handler starts an alert, and set false by the speak thread once
     * synthesis ends. The ttsHandler passes it to speak as the isSpeak flag.
     */
    private boolean speaking = false;
    public static co.kr.eldalor.util.SocketRegistry connectionTracker;
    public static CallStateReceiver callStateListener;
    public static BookmarkDatabase bookmarkDb;
    public static NotificationUpdater notifier;
    public static boolean ready = true;
    public HotspotUtil hotspot = null;
    public static String bookmarkDbPath;
    public static Intent startIntent;
    public static boolean pending;
    public SlinkPreferences settings = null;
    public static boolean running;
    public static SlinkMainService instance;
    public static Handler mainHandler = new Handler();
    public static NotificationHelper channelNotifier;
    private static DebugLog logger;
    private TextToSpeech tts = null;
    /**
     * Counts speak attempts. A synthesized file under 100 bytes starts another speak only while
     * this is below 3, and it is reset to 0 after every synthesis attempt.
     */
    private int ttsRetries;
    private String lastSpokenText;
    public static Display display;
    protected boolean handled;
    public static int wakeCount = 0;
    public static boolean stopped = false;
    public int appState = 0;
    public static AudioManager audioManager = null;
    /**
     * List shared by reference with both TcpServer instances. Its first element is read as the
     * last playing item by the resume check and by onUsbRemoved, and onDestroy clears it.
     */
    private ArrayList<PacketBuffer> keepDataList = null;
    private BluetoothAdapter bluetoothAdapter;
    private Thread ttsThread;
    private String lastSender;
    /**
     * Seconds of inactivity counted by the watchdog. It grows by 1 per one-second sleep only while
     * Slink mode is on, and onServiceAlive and onStartCommand reset it to 0. Above 600 with the
     * service setting on, the watchdog stops the service.
     */
    public static int idleSeconds;
    HotspotUtil.Callback hotspotListener;
    public Handler searchHandler;
    public Handler alertHandler;
    public Handler ttsHandler;
    UpdateChecker.ResultCallback searchPageListener;
    Handler wifiHandler;
    Runnable wifiPoller;

    /**
     * Polls the audio mode every 500 ms while it is MODE_IN_COMMUNICATION or MODE_IN_CALL, keeping
     * CallStateReceiver.callActive true. alertHandler and ttsHandler drop their messages while
     * that flag is true. At the first other mode, the poll clears the flag and stops rescheduling
     * itself. It does nothing while audioManager is null.
     */
    public static Runnable audioModeChecker = new Runnable() {
        @Override
        public void run() {
            if (audioManager != null) {
                if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION || audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                    SlinkMainService.logger.print("Voicetac 중입니다.");
                    CallStateReceiver.callActive = true;
                    mainHandler.postDelayed(SlinkMainService.audioModeChecker, 500L);
                } else {
                    SlinkMainService.logger.print("@@@@@@ Voicetac : " + audioManager.getMode());
                    SlinkMainService.logger.print("@@@@@@ Voicetac 종료되었습니다.");
                    mainHandler.removeCallbacks(SlinkMainService.audioModeChecker);
                    if (CallStateReceiver.callActive) {
                        CallStateReceiver.callActive = false;
                    }
                }
            }
        }
    };

    /**
     * Runs before onStartCommand, so context, settings and logger are still unset here. The
     * handlers and callbacks built below only touch them when a message or callback arrives later.
     */
    public SlinkMainService() {
        new Handler();
        // Resume check for the last playing item; this handler is never referenced
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs once per session. The resume flag is set before the database lookup, so a
                // second message 0 does nothing.
                if (msg.what == 0 && !SocketRegistry.isResumeChecked()) {
                    if (SlinkMainService.this.localClient != null) {
                        SocketRegistry.setConnected(true);
                    }
                    SocketRegistry.setResumeChecked(true);
                    SLinkDatabase db = new SLinkDatabase(SlinkMainService.this.context);
                    if (SlinkMainService.this.keepDataList != null && SlinkMainService.this.keepDataList.size() != 0) {
                        boolean serviceActive = false;
                        // The header of the first kept packet is decoded as UTF-8 and treated as a
                        // package name for the service lookup.
                        String packageName = SocketRegistry.decodeUtf8(SlinkMainService.this.keepDataList.get(0).getHeader());
                        ServiceInfo info = db.getServiceInfo(packageName);
                        ServiceInfo activeInfo = new ServiceInfo();
                        Cursor cursor = db.selectAll();
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                // Walks every service row and stops at the first one whose code is
                                // 32 or 80 and whose active column is 1. Only when no such row
                                // exists does the package check below run.
                                while (cursor.moveToNext()) {
                                    int activeIndex = cursor.getColumnIndex("active");
                                    int codeIndex = cursor.getColumnIndex("servicecode");
                                    activeInfo.active = cursor.getInt(activeIndex);
                                    activeInfo.serviceCode = cursor.getInt(codeIndex);
                                    if ((activeInfo.serviceCode == 32 && activeInfo.active == 1) || (activeInfo.serviceCode == 80 && activeInfo.active == 1)) {
                                        serviceActive = true;
                                        break;
                                    }
                                }
                            }
                            cursor.close();
                        }
                        if (!serviceActive) {
                            SlinkMainService.logger.print("handler ~~~~~~~ " + packageName);
                            // The literal package name ALIVE is skipped. For any other name,
                            // handled is set only when the database knows the package and the
                            // package manager can build a launch intent for it.
                            if (!packageName.equals("ALIVE")) {
                                if (info != null && SlinkMainService.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                                    SlinkMainService.logger.print("handler ~~~~~~~ intent == null");
                                    SlinkMainService.this.handled = true;
                                    return;
                                }
                                SlinkMainService.logger.print("handler ~~~~~~~ 앱이 설치되있지않음, 이어보기팝업 없음" + packageName);
                            }
                        }
                    }
                }
            }
        };
        // Bound to the main looper, so packets are built and written on the main thread. Message
        // codes select the payload: 0 for a plain SMS, 1 for a geofence alert, 2 for a
        // shared-location alert and 3 for a low-battery notice.
        this.alertHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every alert is dropped while a call or voice session is active, and it is not
                // queued for later.
                if (CallStateReceiver.callActive) {
                    return;
                }
                int what = msg.what;
                if (what == 0) {
                    SlinkMainService.this.speaking = true;
                    String sFrom = SlinkMainService.alertData.getSender();
                    String sBody = SlinkMainService.alertData.getBody();
                    String sDate = SlinkMainService.alertData.getTimestamp();
                    // Newlines in the SMS body become spaces before encoding, and the sender
                    // number goes through formatPhoneNumber. With no sub-socket nothing is sent,
                    // but speaking has already been set true.
                    String body = sBody.replace("\n", " ");
                    String from = SlinkMainService.this.formatPhoneNumber(sFrom);
                    Socket socket = SocketRegistry.getSubSocket();
                    if (socket != null) {
                        try {
                            // Both socket buffers are set to 1,048,576 bytes each time, before the
                            // stream wrapper is rebuilt.
                            socket.setReceiveBufferSize(1048576);
                            socket.setSendBufferSize(1048576);
                            SlinkMainService.this.outputStream = new BufferedOutputStream(socket.getOutputStream());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        if (SocketRegistry.pendingPackage != null && (SlinkMainService.this.settings.getInAppPass() != 2 || SlinkMainService.this.settings.getInAppPass() != 3)) {
                            SlinkMainService.logger.print("getIntVersion(TCPUtil.mVersion) -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                            SlinkMainService.logger.print("TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);
                            // toVersionInt turns the peer version string into digits, for example
                            // "1.0.71" becomes 1071. Peers below SocketRegistry.ackTimeout get the
                            // short layout without a contact field, and all others get the layout
                            // with the contact name.
                            if (SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage) < SocketRegistry.ackTimeout) {
                                SlinkMainService.logger.print("ver 1.0.71 하위버전  From -> " + from);
                                SlinkMainService.logger.print("ver 1.0.71 하위버전  version -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                                int sFromSize = 0;
                                int sBodySize = 0;
                                int sDateSize = 0;
                                try {
                                    sFromSize = from.getBytes("UTF-8").length;
                                    sBodySize = body.getBytes("UTF-8").length;
                                    sDateSize = sDate.getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The payload length counts three 4-byte length fields, the three
                                // UTF-8 strings and one marker byte. For example, a 13-byte
                                // number, a 10-byte date and a 5-byte body give 4+13+4+10+4+5+1 =
                                // 41, and the buffer holds 8 more for the four header bytes and
                                // the length int, 49 in all.
                                int sDefaultSize = 4 + sFromSize + 4 + sDateSize + 4 + sBodySize + 1;
                                ByteBuffer smsByte = ByteBuffer.allocate(8 + sDefaultSize);
                                // Packet header: start codes followed by the command code
                                smsByte.put((byte) 10);
                                smsByte.put((byte) -52);
                                smsByte.put((byte) 10);
                                smsByte.put((byte) 112);
                                // ByteBuffer writes ints big-endian by default, so every length
                                // field goes out most significant byte first.
                                smsByte.putInt(sDefaultSize);
                                smsByte.putInt(sFromSize);
                                // getBytes() uses the platform default charset, UTF-8 on Android,
                                // so the bytes written match the UTF-8 lengths counted above.
                                // Because UTF-8 support is required, the catch block never leaves
                                // a size at 0 in practice.
                                smsByte.put(from.getBytes());
                                smsByte.putInt(sDateSize);
                                smsByte.put(sDate.getBytes());
                                smsByte.putInt(sBodySize);
                                smsByte.put(body.getBytes());
                                // One-byte marker that closes the short layout. Code 0 uses 1
                                // here, and the other codes use different marker values.
                                smsByte.put((byte) 1);
                                // The layout fills the buffer exactly, so array() returns the
                                // complete packet and flip() does not change what is sent.
                                smsByte.flip();
                                SlinkMainService.this.writeToSocket(smsByte.array());
                            } else {
                                // lookupContactName fills contactName and returns the number of
                                // matching contacts.
                                int callerFlag = SlinkMainService.this.lookupContactName(from);
                                SlinkMainService.logger.print("ver 1.0.71 상위버전  From -> " + from);
                                SlinkMainService.logger.print("ver 1.0.71 상위버전  version -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                                int sFromSize2 = 0;
                                int sBodySize2 = 0;
                                int sDateSize2 = 0;
                                int contactSize = 0;
                                try {
                                    sFromSize2 = from.getBytes("UTF-8").length;
                                    sBodySize2 = body.getBytes("UTF-8").length;
                                    sDateSize2 = sDate.getBytes("UTF-8").length;
                                    // lookupContactName resets contactName to null and sets it
                                    // only on a match, so a zero count and a null name go
                                    // together. Both cases count and write the 4-byte string NULL.
                                    contactSize = callerFlag == 0 ? "NULL".getBytes("UTF-8").length : SlinkMainService.this.contactName != null ? SlinkMainService.this.contactName.getBytes("UTF-8").length : "NULL".getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e2) {
                                    e2.printStackTrace();
                                }
                                // Five 4-byte ints in this layout: the from, date, body and
                                // contact lengths plus a trailing zero-length field. With the
                                // marker byte, this matches the writes below byte for byte.
                                int sDefaultSize2 = 4 + 4 + 4 + 4 + 4 + sFromSize2 + sDateSize2 + sBodySize2 + contactSize + 1;
                                ByteBuffer smsByte2 = ByteBuffer.allocate(8 + sDefaultSize2);
                                smsByte2.put((byte) 10);
                                smsByte2.put((byte) -52);
                                smsByte2.put((byte) 10);
                                smsByte2.put((byte) 112);
                                smsByte2.putInt(sDefaultSize2);
                                smsByte2.putInt(sFromSize2);
                                smsByte2.put(from.getBytes());
                                smsByte2.putInt(sDateSize2);
                                smsByte2.put(sDate.getBytes());
                                smsByte2.putInt(sBodySize2);
                                smsByte2.put(body.getBytes());
                                smsByte2.put((byte) 17);
                                smsByte2.putInt(contactSize);
                                if (SlinkMainService.this.contactName != null) {
                                    smsByte2.put(SlinkMainService.this.contactName.getBytes());
                                } else {
                                    smsByte2.put("NULL".getBytes());
                                }
                                // Empty trailing field: a length of 0 followed by no bytes.
                                smsByte2.putInt(0);
                                smsByte2.put("".getBytes());
                                SlinkMainService.logger.print("보낸사람0 : " + SlinkMainService.this.contactName);
                                smsByte2.flip();
                                SlinkMainService.this.writeToSocket(smsByte2.array());
                            }
                        }
                    }
                } else if (what == 1) {
                    // Geofence alert. The body is the location text and is sent with its newlines
                    // kept. Both layouts end their fixed fields with marker 32.
                    SlinkMainService.this.speaking = true;
                    String sFrom = SlinkMainService.alertData.getSender();
                    String sBody = SlinkMainService.alertData.getBody();
                    String sDate = SlinkMainService.alertData.getTimestamp();
                    String from = SlinkMainService.this.formatPhoneNumber(sFrom);
                    Socket socket = SocketRegistry.getSubSocket();
                    if (socket != null) {
                        try {
                            socket.setReceiveBufferSize(1048576);
                            socket.setSendBufferSize(1048576);
                            SlinkMainService.this.outputStream = new BufferedOutputStream(socket.getOutputStream());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        if (SocketRegistry.pendingPackage != null && (SlinkMainService.this.settings.getInAppPass() != 2 || SlinkMainService.this.settings.getInAppPass() != 3)) {
                            SlinkMainService.logger.print("getIntVersion(TCPUtil.mVersion) -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                            SlinkMainService.logger.print("TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);
                            if (SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage) < SocketRegistry.ackTimeout) {
                                SlinkMainService.logger.print("ver 1.0.71 하위버전  From -> " + from);
                                SlinkMainService.logger.print("ver 1.0.71 하위버전  version -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                                int sFromSize = 0;
                                int sBodySize = 0;
                                int sDateSize = 0;
                                try {
                                    sFromSize = from.getBytes("UTF-8").length;
                                    sBodySize = sBody.getBytes("UTF-8").length;
                                    sDateSize = sDate.getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                int sDefaultSize = 4 + sFromSize + 4 + sDateSize + 4 + sBodySize + 1;
                                ByteBuffer smsByte = ByteBuffer.allocate(8 + sDefaultSize);
                                smsByte.put((byte) 10);
                                smsByte.put((byte) -52);
                                smsByte.put((byte) 10);
                                smsByte.put((byte) 112);
                                smsByte.putInt(sDefaultSize);
                                smsByte.putInt(sFromSize);
                                smsByte.put(from.getBytes());
                                smsByte.putInt(sDateSize);
                                smsByte.put(sDate.getBytes());
                                smsByte.putInt(sBodySize);
                                smsByte.put(sBody.getBytes());
                                smsByte.put((byte) 32);
                                smsByte.flip();
                                SlinkMainService.this.writeToSocket(smsByte.array());
                            } else {
                                int callerFlag = SlinkMainService.this.lookupContactName(from);
                                SlinkMainService.logger.print("ver 1.0.71 상위버전  From -> " + from);
                                SlinkMainService.logger.print("ver 1.0.71 상위버전  version -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                                int sFromSize2 = 0;
                                int sBodySize2 = 0;
                                int sDateSize2 = 0;
                                int contactSize = 0;
                                try {
                                    sFromSize2 = from.getBytes("UTF-8").length;
                                    sBodySize2 = sBody.getBytes("UTF-8").length;
                                    sDateSize2 = sDate.getBytes("UTF-8").length;
                                    contactSize = callerFlag == 0 ? "NULL".getBytes("UTF-8").length : SlinkMainService.this.contactName != null ? SlinkMainService.this.contactName.getBytes("UTF-8").length : "NULL".getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e2) {
                                    e2.printStackTrace();
                                }
                                // Four length ints here, one fewer than the code-0 long layout,
                                // because no trailing empty field is written.
                                int sDefaultSize2 = 4 + 4 + 4 + 4 + sFromSize2 + sDateSize2 + sBodySize2 + contactSize + 1;
                                ByteBuffer smsByte2 = ByteBuffer.allocate(8 + sDefaultSize2);
                                smsByte2.put((byte) 10);
                                smsByte2.put((byte) -52);
                                smsByte2.put((byte) 10);
                                smsByte2.put((byte) 112);
                                smsByte2.putInt(sDefaultSize2);
                                smsByte2.putInt(sFromSize2);
                                smsByte2.put(from.getBytes());
                                smsByte2.putInt(sDateSize2);
                                smsByte2.put(sDate.getBytes());
                                smsByte2.putInt(sBodySize2);
                                smsByte2.put(sBody.getBytes());
                                smsByte2.put((byte) 32);
                                smsByte2.putInt(contactSize);
                                if (SlinkMainService.this.contactName != null) {
                                    smsByte2.put(SlinkMainService.this.contactName.getBytes());
                                } else {
                                    smsByte2.put("NULL".getBytes());
                                }
                                SlinkMainService.logger.print("보낸사람1 : " + SlinkMainService.this.contactName);
                                smsByte2.flip();
                                SlinkMainService.this.writeToSocket(smsByte2.array());
                            }
                        }
                    }
                } else if (what == 2) {
                    // Shared-location alert. It has only the long layout with marker 33, and it is
                    // sent whenever a peer version is known, without the version or in-app checks
                    // used by codes 0 and 1.
                    SlinkMainService.this.speaking = true;
                    String sFrom = SlinkMainService.alertData.getSender();
                    String sBody = SlinkMainService.alertData.getBody();
                    String sDate = SlinkMainService.alertData.getTimestamp();
                    String from = SlinkMainService.this.formatPhoneNumber(sFrom);
                    Socket socket = SocketRegistry.getSubSocket();
                    if (socket != null) {
                        try {
                            socket.setReceiveBufferSize(1048576);
                            socket.setSendBufferSize(1048576);
                            SlinkMainService.this.outputStream = new BufferedOutputStream(socket.getOutputStream());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        if (SocketRegistry.pendingPackage != null) {
                            SlinkMainService.logger.print("getIntVersion(TCPUtil.mVersion) -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                            SlinkMainService.logger.print("TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);
                            int callerFlag = SlinkMainService.this.lookupContactName(from);
                            SlinkMainService.logger.print("ver 1.0.71 상위버전  From -> " + from);
                            SlinkMainService.logger.print("ver 1.0.71 상위버전  version -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                            int sFromSize = 0;
                            int sBodySize = 0;
                            int sDateSize = 0;
                            int contactSize = 0;
                            try {
                                sFromSize = from.getBytes("UTF-8").length;
                                sBodySize = sBody.getBytes("UTF-8").length;
                                sDateSize = sDate.getBytes("UTF-8").length;
                                contactSize = callerFlag == 0 ? "NULL".getBytes("UTF-8").length : SlinkMainService.this.contactName != null ? SlinkMainService.this.contactName.getBytes("UTF-8").length : "NULL".getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e2) {
                                e2.printStackTrace();
                            }
                            int sDefaultSize = 4 + 4 + 4 + 4 + sFromSize + sDateSize + sBodySize + contactSize + 1;
                            ByteBuffer smsByte = ByteBuffer.allocate(8 + sDefaultSize);
                            smsByte.put((byte) 10);
                            smsByte.put((byte) -52);
                            smsByte.put((byte) 10);
                            smsByte.put((byte) 112);
                            smsByte.putInt(sDefaultSize);
                            smsByte.putInt(sFromSize);
                            smsByte.put(from.getBytes());
                            smsByte.putInt(sDateSize);
                            smsByte.put(sDate.getBytes());
                            smsByte.putInt(sBodySize);
                            smsByte.put(sBody.getBytes());
                            smsByte.put((byte) 33);
                            smsByte.putInt(contactSize);
                            if (SlinkMainService.this.contactName != null) {
                                smsByte.put(SlinkMainService.this.contactName.getBytes());
                            } else {
                                smsByte.put("NULL".getBytes());
                            }
                            SlinkMainService.logger.print("보낸사람2 : " + SlinkMainService.this.contactName);
                            smsByte.flip();
                            SlinkMainService.this.writeToSocket(smsByte.array());
                        }
                    }
                } else if (what == 3) {
                    // Low-battery notice. It does not read alertData: sender, date and contact are
                    // all the 4-byte string NULL, and the body is the battery_alert resource text.
                    // It ends with marker 97.
                    SlinkMainService.this.speaking = true;
                    String batteryMessage = SlinkMainService.this.context.getResources().getString(R.string.battery_alert);
                    Socket socket = SocketRegistry.getSubSocket();
                    if (socket != null) {
                        try {
                            socket.setReceiveBufferSize(1048576);
                            socket.setSendBufferSize(1048576);
                            SlinkMainService.this.outputStream = new BufferedOutputStream(socket.getOutputStream());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        int sFromSize = 0;
                        int sBodySize = 0;
                        int sDateSize = 0;
                        int contactSize = 0;
                        try {
                            sFromSize = "NULL".getBytes("UTF-8").length;
                            sBodySize = batteryMessage.getBytes("UTF-8").length;
                            sDateSize = "NULL".getBytes("UTF-8").length;
                            contactSize = "NULL".getBytes("UTF-8").length;
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        // Four 4-byte lengths, three 4-byte NULL strings, the message bytes and
                        // one marker byte. A 20-byte message, for example, gives 16+12+20+1 = 49,
                        // for a 57-byte buffer.
                        int sDefaultSize = 4 + 4 + 4 + 4 + sFromSize + sBodySize + sDateSize + contactSize + 1;
                        ByteBuffer smsByte = ByteBuffer.allocate(8 + sDefaultSize);
                        smsByte.put((byte) 10);
                        smsByte.put((byte) -52);
                        smsByte.put((byte) 10);
                        smsByte.put((byte) 112);
                        smsByte.putInt(sDefaultSize);
                        smsByte.putInt(sFromSize);
                        smsByte.put("NULL".getBytes());
                        smsByte.putInt(sDateSize);
                        smsByte.put("NULL".getBytes());
                        smsByte.putInt(sBodySize);
                        smsByte.put(batteryMessage.getBytes());
                        smsByte.put((byte) 97);
                        smsByte.putInt(contactSize);
                        smsByte.put("NULL".getBytes());
                        smsByte.flip();
                        SlinkMainService.this.writeToSocket(smsByte.array());
                    }
                }
            }
        };
        // Created without a looper, so it runs on the looper of the thread that builds the
        // service. Each message 0 builds a new TextToSpeech, and the packet is sent from onInit
        // only when initialization reports status 0, TextToSpeech.SUCCESS.
        this.ttsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!CallStateReceiver.callActive && msg.what == 0) {
                    SlinkMainService.this.tts = new TextToSpeech(SlinkMainService.this.context, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == 0) {
                                SlinkMainService.this.speaking = true;
                                String sFrom = SlinkMainService.alertData.getSender();
                                String sBody = SlinkMainService.alertData.getBody();
                                String sDate = SlinkMainService.alertData.getTimestamp();
                                // lastSpokenText keeps the body so that speak can retry the same
                                // text after a failed synthesis.
                                SlinkMainService.this.lastSpokenText = sBody;
                                // speak runs on its own thread, so the packet below is built and
                                // written without waiting for the speech to finish.
                                SlinkMainService.this.speak(SlinkMainService.this.speaking, sBody);
                                Socket socket = SocketRegistry.getSubSocket();
                                if (socket != null) {
                                    try {
                                        socket.setReceiveBufferSize(1048576);
                                        socket.setSendBufferSize(1048576);
                                        SlinkMainService.this.outputStream = new BufferedOutputStream(socket.getOutputStream());
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (SocketRegistry.pendingPackage != null && (SlinkMainService.this.settings.getInAppPass() != 2 || SlinkMainService.this.settings.getInAppPass() != 3)) {
                                        SlinkMainService.logger.print("getIntVersion(TCPUtil.mVersion) -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                                        SlinkMainService.logger.print("TCPUtil.SMSVersion -> " + SocketRegistry.ackTimeout);
                                        // Unlike alertHandler, this path sends the raw sender
                                        // string, not the formatted number, and keeps the body's
                                        // newlines.
                                        if (SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage) < SocketRegistry.ackTimeout) {
                                            SlinkMainService.logger.print("ver 1.0.71 하위버전  From -> " + sFrom);
                                            SlinkMainService.logger.print("ver 1.0.71 하위버전  version -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                                            int sFromSize = 0;
                                            int sBodySize = 0;
                                            int sDateSize = 0;
                                            try {
                                                sFromSize = sFrom.getBytes("UTF-8").length;
                                                sBodySize = sBody.getBytes("UTF-8").length;
                                                sDateSize = sDate.getBytes("UTF-8").length;
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            int sDefaultSize = 4 + sFromSize + 4 + sDateSize + 4 + sBodySize + 1;
                                            ByteBuffer smsByte = ByteBuffer.allocate(8 + sDefaultSize);
                                            smsByte.put((byte) 10);
                                            smsByte.put((byte) -52);
                                            smsByte.put((byte) 10);
                                            smsByte.put((byte) 112);
                                            smsByte.putInt(sDefaultSize);
                                            smsByte.putInt(sFromSize);
                                            smsByte.put(sFrom.getBytes());
                                            smsByte.putInt(sDateSize);
                                            smsByte.put(sDate.getBytes());
                                            smsByte.putInt(sBodySize);
                                            smsByte.put(sBody.getBytes());
                                            smsByte.put((byte) 1);
                                            smsByte.flip();
                                            SlinkMainService.this.writeToSocket(smsByte.array());
                                            // The short layout returns early, so the long layout
                                            // below is reached only for peers at or above
                                            // ackTimeout.
                                            return;
                                        }
                                        int CallerFlag = SlinkMainService.this.lookupContactName(sFrom);
                                        SlinkMainService.logger.print("ver 1.0.71 상위버전  From -> " + sFrom);
                                        SlinkMainService.logger.print("ver 1.0.71 상위버전  version -> " + SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage));
                                        int sFromSize2 = 0;
                                        int sBodySize2 = 0;
                                        int sDateSize2 = 0;
                                        int contactSize = 0;
                                        try {
                                            sFromSize2 = sFrom.getBytes("UTF-8").length;
                                            sBodySize2 = sBody.getBytes("UTF-8").length;
                                            sDateSize2 = sDate.getBytes("UTF-8").length;
                                            contactSize = CallerFlag == 0 ? "NULL".getBytes("UTF-8").length : SlinkMainService.this.contactName != null ? SlinkMainService.this.contactName.getBytes("UTF-8").length : "NULL".getBytes("UTF-8").length;
                                        } catch (UnsupportedEncodingException e2) {
                                            e2.printStackTrace();
                                        }
                                        int sDefaultSize2 = 4 + 4 + 4 + 4 + 4 + sFromSize2 + sDateSize2 + sBodySize2 + contactSize + 1;
                                        ByteBuffer smsByte2 = ByteBuffer.allocate(8 + sDefaultSize2);
                                        smsByte2.put((byte) 10);
                                        smsByte2.put((byte) -52);
                                        smsByte2.put((byte) 10);
                                        smsByte2.put((byte) 112);
                                        smsByte2.putInt(sDefaultSize2);
                                        smsByte2.putInt(sFromSize2);
                                        smsByte2.put(sFrom.getBytes());
                                        smsByte2.putInt(sDateSize2);
                                        smsByte2.put(sDate.getBytes());
                                        smsByte2.putInt(sBodySize2);
                                        smsByte2.put(sBody.getBytes());
                                        smsByte2.put((byte) 17);
                                        smsByte2.putInt(contactSize);
                                        if (SlinkMainService.this.contactName != null) {
                                            smsByte2.put(SlinkMainService.this.contactName.getBytes());
                                        } else {
                                            smsByte2.put("NULL".getBytes());
                                        }
                                        smsByte2.putInt(0);
                                        smsByte2.put("".getBytes());
                                        smsByte2.flip();
                                        SlinkMainService.this.writeToSocket(smsByte2.array());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        // The poller reads the access-point state every 3000 ms and reposts itself after each
        // reading. scheduleWifiPoll starts it, and onDestroy removes it.
        this.wifiHandler = new Handler();
        this.wifiPoller = new Runnable() {
            @Override
            public void run() {
                SlinkMainService.this.checkWifiApState();
                SlinkMainService.this.wifiHandler.postDelayed(this, 3000L);
            }
        };
        // The default adapter is null on devices without Bluetooth. isBluetoothProfileConnected
        // catches the resulting exception and reports false.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.hotspotListener = new HotspotUtil.Callback() {
            @Override
            public void onResult(Boolean state) {
            }
        };
        this.searchPageListener = new UpdateChecker.ResultCallback() {
            @Override
            public void onResult(String releaseUrl, String changelog) {
                // Only a result containing "http" is kept as SocketRegistry.pendingTag. Any other
                // result clears it to null.
                SocketRegistry.pendingTag = !releaseUrl.contains("http") ? null : releaseUrl;
                SlinkMainService.logger.print("@@@@@@@@ SEARCHPAGE " + SocketRegistry.pendingTag);
            }
        };
        // Refreshes whichever bookmark list matches the current
        // SmartSearchMainActivity.screenMode: 3 for the list, 4 for the search list, and 1 for the
        // second search fragment. The second search fragment is first reset to its first row. Each
        // refresh reloads the data and then sends message 1 to that fragment's refreshHandler.
        this.searchHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (BookmarkListFragment.instance != null && SmartSearchMainActivity.screenMode == 3) {
                    BookmarkListFragment.instance.loadBookmarks(false);
                    Message msgNew = Message.obtain();
                    msgNew.what = 1;
                    BookmarkListFragment.instance.refreshHandler.sendMessage(msgNew);
                }
                if (BookmarkSearchListFragment.instance != null && SmartSearchMainActivity.screenMode == 4) {
                    BookmarkSearchListFragment.instance.loadBookmarks(false);
                    Message msgNew2 = Message.obtain();
                    msgNew2.what = 1;
                    BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msgNew2);
                }
                if (BookmarkSearchFragment2.instance != null && SmartSearchMainActivity.screenMode == 1) {
                    BookmarkSearchFragment2.instance.adapter.setSelectedPosition(0, true);
                    BookmarkSearchFragment2.lastClickPosition = 0;
                    BookmarkSearchFragment2.instance.listView.setSelection(0);
                    BookmarkSearchFragment2.instance.loadDbToListView(false);
                    Message msgNew3 = Message.obtain();
                    msgNew3.what = 1;
                    BookmarkSearchFragment2.instance.refreshHandler.sendMessage(msgNew3);
                }
            }
        };
    }

    /**
     * Prefers the download path stored for the smart-search service row. Without that row, it
     * falls back to BookmarkPlace.db in the app's /files/Data/ folder.
     */
    public String getBookmarkDbPath() {
        SLinkDatabase db = new SLinkDatabase(this.context);
        co.kr.eldalor.util.ServiceInfo info = db.getServiceInfo("slink.co.kr.eldalor.smartsearch");

        if (info != null) {
            logger.printInfo(info.uidownloadPath);
            return info.uidownloadPath;
        }
        return FileMigrator.getFilePath(this, "/files/Data/") + "BookmarkPlace.db";
    }

    /**
     * The package name is ignored, and the result is only whether ForegroundTracker reports the
     * app in the foreground.
     */
    public boolean isAvailable(String packageName) {
        final ForegroundTracker tracker = ForegroundTracker.getInstance();
        return tracker.isForeground();
    }

    /**
     * Formats a number as Korean national form. An empty or null input gives "". From API 22 on, a
     * leading 0 is replaced by +82 and formatted with the SIM country, then +82 is turned back
     * into 0. For example, "+82 10-1234-5678" becomes "010-1234-5678". Numbers without a leading 0
     * get +82 added and then removed again. A null formatting result returns the input unchanged.
     */
    @SuppressLint({"NewApi"})
    public String formatPhoneNumber(String sNumber) {
        String sFormatNumber;
        String original = sNumber;
        logger.print("+++ getFormattedNumber::number : " + sNumber + " +++");
        if (TextUtils.isEmpty(sNumber)) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= 22) {
            String simCountryIso = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            logger.print("+++ LOLLIPOP countryCode : " + simCountryIso + " +++");
            String sFormatNumber2 = PhoneNumberUtils.formatNumber(sNumber, simCountryIso);
            if (sNumber.length() <= 1 || !sNumber.substring(0, 1).equalsIgnoreCase("0")) {
                sNumber = "+82" + sNumber;
                sFormatNumber = PhoneNumberUtils.formatNumber(sNumber, simCountryIso);
                if (sFormatNumber != null) {
                    sFormatNumber = sFormatNumber.replace("+82", "").trim();
                }
            } else {
                sNumber = "+82" + sNumber.substring(1);
                sFormatNumber = PhoneNumberUtils.formatNumber(sNumber, simCountryIso);
                if (sFormatNumber != null) {
                    sFormatNumber = sFormatNumber.indexOf("+82 ") != -1 ? sFormatNumber.replace("+82 ", "0") : sFormatNumber.replace("+82", "0");
                    sFormatNumber = sFormatNumber.trim();
                }
            }
        } else {
            sFormatNumber = PhoneNumberUtils.formatNumber(sNumber);
        }
        // Repairs a result that came out as "0-1…". For example, "0-10-1234-5678" keeps
        // "0-1234-5678" from index 3, and "01" in front gives "010-1234-5678".
        if (sFormatNumber == null || !sFormatNumber.startsWith("0-1")) {
            logger.print("+++ getFormattedNumber4 : " + sFormatNumber + " +++");
            return sFormatNumber != null ? sFormatNumber : original;
        }
        String sFormatNumber3 = "01" + sFormatNumber.substring(3);
        logger.print("+++ getFormattedNumber4 : " + sFormatNumber3 + " +++");
        return sFormatNumber3 != null ? sFormatNumber3 : sNumber;
    }

    /**
     * Keeps the last 8 characters and replaces the first two of them with '*', so "01012345678"
     * becomes "**345678". An input shorter than 8 makes substring throw, and the fallback string
     * is returned instead.
     */
    private String maskNumber(String phoneNo) {
        char[] customChar = new char[8];
        String replaceStar = "";
        try {
            String tempStr = phoneNo.substring(phoneNo.length() - 8);
            for (int i = 0; i < tempStr.length(); i++) {
                if (i == 0 || i == 1) {
                    customChar[i] = '*';
                } else {
                    customChar[i] = tempStr.charAt(i);
                }
                replaceStar = replaceStar + customChar[i];
            }
            return replaceStar;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultPassword();
        }
    }

    /**
     * Sends a system-wide broadcast with the action slink_mapzin_received, carrying latitude,
     * longitude and a name as string extras.
     */
    public void sendLocationBroadcast(String latitude, String longitude, String name) {
        Intent intent = new Intent();
        intent.setAction("slink_mapzin_received");
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("name", name);
        this.context.sendBroadcast(intent);
    }

    /**
     * Does a blocking HTTP POST on the calling thread, sending the stored MAC address as JSON. A
     * 204 reply clears every stored reservation field. The callback runs after any reply, but any
     * exception, such as a network failure, is swallowed and skips the callback. Nothing happens
     * when no MAC address is stored.
     */
    public void getReservationInfo(Runnable callback) {
        logger.print("getReservationInfo 체크");
        if (!this.settings.getAvnMacAddress().equals("") && !this.settings.getAvnMacAddress().equals(null)) {
            String macAddress = this.settings.getAvnMacAddress();
            try {
                JSONObject json = new JSONObject();
                json.put("mac_addr", macAddress);
                logger.print("@#@#@#@#@# getReservationInfo json + " + json.toString());
                HttpURLConnection connection = (HttpURLConnection) new URL("https://service.example/push/reservation/get").openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                OutputStream os = connection.getOutputStream();
                os.write(json.toString().getBytes("UTF-8"));
                os.flush();
                // Only the first line of the reply body is read, and it is used just for logging.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String result = reader.readLine();
                logger.print("@#@#@#@#@# result : " + result + " // " + connection.getResponseCode());
                // 204: no reservation stored on the server, clear the local one
                if (204 == connection.getResponseCode()) {
                    this.settings.setReserve(false);
                    this.settings.setReserveName("");
                    this.settings.setReserveAddr("");
                    this.settings.setReserveTel("");
                    this.settings.setReserveLon("");
                    this.settings.setReserveLat("");
                }
                if (callback != null) {
                    callback.run();
                }
                os.close();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the dot-separated parts and parses the result, so "1.0.71" gives 1071 and null gives
     * 0. A part that is not a number makes parseInt throw NumberFormatException.
     */
    private int toVersionInt(String version) {
        String resultVersion = "";
        if (version != null) {
            StringTokenizer st = new StringTokenizer(version, ".");
            while (st.hasMoreTokens()) {
                resultVersion = resultVersion + st.nextToken();
            }
            return Integer.parseInt(resultVersion);
        }
        return 0;
    }

    /**
     * Fallback used by getPhoneSuffix and maskNumber whenever the phone number cannot be read or
     * masked.
     */
    private String defaultPassword() {
        return "**123456";
    }

    /**
     * Builds the SSID suffix from the device's own number. The last 10 characters get a 0 in front
     * and are then masked, so "+821012345678" gives "01012345678" and then "**345678". A null
     * number, a number shorter than 10 characters or a missing permission gives the fallback.
     */
    private String getPhoneSuffix() {
        try {
            TelephonyManager systemService = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String telnumber = systemService.getLine1Number();
            if (telnumber == null) {
                return defaultPassword();
            }
            String phoneNo = maskNumber("0" + telnumber.substring(telnumber.length() - 10, telnumber.length()));
            return phoneNo;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultPassword();
        }
    }

    /**
     * Each pass sleeps one second and counts idle time, but only in Slink mode. The loop ends in
     * two ways. The first is when ConnectionThread.checkSockThread is alive, which hands idle
     * tracking to it and clears the static watchdog fields. The second is when more than 600
     * counted seconds pass with the service setting on, which stops the Slink service.
     */
    private void startWatchdog() {
        watchdogThread = new Thread() {
            @Override
            public void run() {
                while (SlinkMainService.watchdogRunning) {
                    try {
                        if (SlinkMainService.this.settings.isSlinkMode()) {
                            SlinkMainService.idleSeconds++;
                            Thread.sleep(1000L);
                        }
                    } catch (InterruptedException e) {
                    }
                    Thread checkThread = ConnectionThread.checkSockThread;
                    if (checkThread != null && checkThread.isAlive()) {
                        SlinkMainService.logger.print("TCPServerSocket.responseCount가 시작댔으므로 여기 쓰레드종료");
                        if (SlinkMainService.watchdogThread != null) {
                            SlinkMainService.idleSeconds = 0;
                            SlinkMainService.watchdogThread.interrupt();
                            SlinkMainService.watchdogRunning = false;
                            SlinkMainService.watchdogThread = null;
                            break;
                        }
                    }
                    // Below 600 idle seconds, or with the service setting off, the loop keeps
                    // going. Crossing 600 is what ends it: 600 one-second sleeps come to about 10
                    // minutes.
                    if (SlinkMainService.idleSeconds <= 600 || !SlinkMainService.this.settings.isUseService()) {
                        continue;
                    }
                    SlinkMainService.logger.print("SlinkMainService 10분이상 암짓도 안했다");
                    if (SlinkController.instance != null) {
                        SlinkMainService.logger.print("10분이상 암짓도 안했다");
                        // The argument to stopSlinkService depends on whether the app is in the
                        // foreground: false when it is, true when it is not.
                        if (SlinkMainService.this.isAvailable("co.kr.eldalor.slink")) {
                            SlinkController.instance.stopSlinkService(false);
                        } else {
                            SlinkController.instance.stopSlinkService(true);
                        }
                    }
                    break;
                }
                interrupt();
                SlinkMainService.watchdogRunning = false;
            }
        };
        watchdogThread.start();
    }

    /**
     * With the hotspot off, it is enabled either with the current SSID and password, when
     * tethering is set, or with the generated "SLink_" plus phone-suffix name. With the hotspot on
     * and tethering not set, it is turned off and then, after 3 seconds, back on with the
     * generated name. With it on and tethering set, nothing changes.
     */
    private void restartHotspot() {
        if (!this.hotspot.isHotspotEnabled()) {
            if (this.settings.isTethering()) {
                this.hotspot.onCheckedChanged(true, this.hotspot.getSsid(), this.hotspot.getPassword());
                return;
            } else {
                // The generated SSID comes out as, for example, "SLink_**345678" for a number
                // ending in 345678.
                this.hotspot.onCheckedChanged(true, "SLink_" + getPhoneSuffix(), "CHANGE_ME");
                return;
            }
        }
        if (!this.settings.isTethering()) {
            try {
                this.hotspot.onCheckedChanged(false, this.hotspot.getSsid(), this.hotspot.getPassword());
                Thread.sleep(3000L);
                this.hotspot.onCheckedChanged(true, "SLink_" + getPhoneSuffix(), "CHANGE_ME");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the stored password type. When tethering is set, the hotspot keeps its current SSID
     * with an empty password. Otherwise it gets the generated SSID and the fixed password.
     */
    private void startHotspotNoPassword() {
        this.settings.setPassType("");
        logger.print("PW 없을때");
        if (this.settings.isTethering()) {
            this.hotspot.onCheckedChanged(true, this.hotspot.getSsid(), "");
        } else {
            this.hotspot.onCheckedChanged(true, "SLink_" + getPhoneSuffix(), "CHANGE_ME");
        }
    }

    /**
     * Runs only above API 31 with the service setting on. Storing 1 as the last known access-point
     * state means the first real reading of 10 or 13 counts as a change and is broadcast. The
     * first poll comes 5 seconds later.
     */
    private void scheduleWifiPoll() {
        if (Build.VERSION.SDK_INT > 31 && this.settings.isUseService()) {
            this.settings.setWifiAp(1);
            this.wifiHandler.removeCallbacks(this.wifiPoller);
            this.wifiHandler.postDelayed(this.wifiPoller, 5000L);
        }
    }

    /**
     * If the reflective call fails, the state stays 0. Only readings of 13 or 10 that differ from
     * the stored value are forwarded, as a local broadcast that stays inside this app's process.
     * After forwarding, the new value is stored so the same state is not sent twice.
     */
    private void checkWifiApState() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int WifiApState = 0;
        try {
            // getWifiApState is hidden, so it is called by reflection
            WifiApState = ((Integer) wm.getClass().getMethod("getWifiApState").invoke(wm, new Object[0])).intValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        }
        int before = this.settings.getWifiAp();
        logger.print("wifi action : " + WifiApState);
        if (before != WifiApState && (WifiApState == 13 || WifiApState == 10)) {
            this.wifiHandler.removeCallbacks(this.wifiPoller);
            Intent wifiIntent = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
            wifiIntent.putExtra("wifi_state", WifiApState);
            LocalBroadcastManager.getInstance(this).sendBroadcast(wifiIntent);
            this.settings.setWifiAp(WifiApState);
        }
    }

    /**
     * Milliseconds since the epoch, as a decimal string.
     */
    public String getTimestamp() {
        String time = String.valueOf(System.currentTimeMillis());
        return time;
    }

    /**
     * Builds yy-MM-dd/HH:mm:ss from the current calendar, zero-padded to two digits. The year is
     * reduced modulo 100, the month is made 1-based, and the hour is in 24-hour form.
     */
    public String getDateTimeString() {
        Calendar j_calendar = Calendar.getInstance();
        int sYear = j_calendar.get(1);
        int sYear2 = sYear % 100;
        int sMonth = j_calendar.get(2) + 1;
        int sDay = j_calendar.get(5);
        int sHour = j_calendar.get(11);
        int sMin = j_calendar.get(12);
        int sSec = j_calendar.get(13);
        DecimalFormat df = new DecimalFormat("00");
        return df.format(sYear2) + "-" + df.format(sMonth) + "-" + df.format(sDay) + "/" + df.format(sHour) + ":" + df.format(sMin) + ":" + df.format(sSec);
    }

    /**
     * Registers the static call listener only while none exists. onDestroy unregisters it with an
     * empty event mask and nulls it, so the next start registers again.
     */
    public void registerPhoneListener() {
        if (callStateListener == null) {
            callStateListener = new CallStateReceiver(this.context);
            this.telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            this.telephony.listen(callStateListener, 32);
        }
    }

    /**
     * Matches the number with dashes removed against contact numbers whose dashes are stripped in
     * SQL. It returns the cursor's row count, or 0 when nothing matches. contactName ends as the
     * name from the last row in the localized name order, and a name longer than 10 characters is
     * cut to its first 9.
     */
    public int lookupContactName(String tel) {
        this.contactName = null;
        String tel2 = tel.replace("-", "").trim();
        String[] projection = {"display_name", "data1", "photo_thumb_uri"};
        ContentResolver phones = this.context.getContentResolver();
        Cursor c = phones.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "replace(data1, '-','') = ? ", new String[]{tel2}, "display_name COLLATE LOCALIZED ASC");
        int cnt = 0;
        if (c.moveToFirst()) {
            do {
                cnt = c.getCount();
                this.contactName = c.getString(0);
                if (this.contactName != null && this.contactName.length() > 10) {
                    this.contactName = this.contactName.substring(0, 9);
                }
                c.getString(1);
                String photo = c.getString(2);
                // Decodes the contact's thumbnail when one exists. A missing file or read error is
                // only printed and does not change the result.
                if (photo != null) {
                    Uri uri = Uri.parse(photo);
                    try {
                        MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return cnt;
    }

    /**
     * Created once in onStartCommand, after the tether watcher starts, and unregistered in
     * onDestroy.
     */
    private BroadcastEventReceiver broadcastReceiver = null;
    /**
     * Each event callback from the broadcast receiver either updates shared state or fills
     * alertData and sends the matching message code to alertHandler or ttsHandler.
     */
    private BroadcastEventReceiver.EventListener createAlertListener() {
        return new BroadcastEventReceiver.EventListener() {
            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onPackageReplaced(String packageName) {
                // Keeps the package name from the latest package-replaced or package-removed
                // event.
                SlinkMainService.this.lastSender = packageName;
                SlinkMainService.logger.print("(홍길동)onAppInstallReceivedReplaced :  " + packageName);
            }

            @Override
            public void onPackageAdded(String packageName) {
            }

            @Override
            public void onPackageRemoved(String packageName) {
                SlinkMainService.this.lastSender = packageName;
            }

            @Override
            public void onGeofenceAlert(String location, String title) {
                // Ignored unless location use is enabled and both strings are present. The title
                // becomes the sender, the location becomes the body, and the current time is
                // formatted as the timestamp before sending code 1.
                if (!SlinkMainService.this.settings.isLocationUse() || title == null || location == null) {
                    return;
                }
                SlinkMainService.logger.print("onGeoFenceLocationAlert name :  " + title);
                SlinkMainService.logger.print("onGeoFenceLocationAlert txt :  " + location);
                SlinkMainService.alertData = new co.kr.eldalor.appmanager.RecvBoadCastData.ReceivedSmsData();
                SlinkMainService.alertData.setSender(title);
                SlinkMainService.alertData.setBody(location);
                SlinkMainService.alertData.setTimestamp(SlinkMainService.this.getDateTimeString());
                SlinkMainService.this.alertHandler.sendEmptyMessage(1);
            }

            @Override
            public void onServiceAlive() {
                SlinkMainService.logger.print("ServiceBoxTest onServiceBoxAlive()");
                if (ConnectionThread.instance != null) {
                    // The connection thread's idle counter is reset under the ConnectionThread
                    // class lock, so this reset does not race with updates made under the same
                    // lock.
                    synchronized (ConnectionThread.class) {
                        ConnectionThread.idleCounter = 0;
                    }
                }
                // Any sign of life from the peer also restarts the watchdog's 600-second count.
                if (SlinkMainService.instance != null) {
                    SlinkMainService.idleSeconds = 0;
                }
            }

            @Override
            public void onNotificationStateChanged(int stateCode) {
                SlinkMainService.logger.print("ServiceBoxTest onServiceBoxNotificationState() : " + stateCode);
                // State 0 marks the link not ready and shows the initial notification. State 1
                // marks it ready and shows the connected one. Other codes change nothing.
                if (stateCode == 0) {
                    SocketRegistry.setReady(Boolean.FALSE);
                    SlinkMainService.notifier.setServiceBoxConnected(false);
                    SlinkMainService.notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
                    return;
                }
                if (stateCode == 1) {
                    SocketRegistry.setReady(Boolean.TRUE);
                    SlinkMainService.notifier.setServiceBoxConnected(true);
                    SlinkMainService.notifier.updateNotification(R.drawable.spniti_2, NotificationUpdater.connectedMessage);
                    // A stored reservation is sent 4 seconds after the link becomes ready. It goes
                    // through the open search fragment when there is one, and otherwise through a
                    // new SlinkSender. The sleep blocks the thread that delivered the callback.
                    if (SlinkController.instance.serviceBoxEnabled && SlinkMainService.this.settings.isReserve()) {
                        try {
                            if (BookmarkSearchFragment2.instance != null) {
                                Thread.sleep(4000L);
                                BookmarkSearchFragment2.instance.setDestination(false, SlinkMainService.this.settings.getReserveName(), SlinkMainService.this.settings.getReserveTel(), SlinkMainService.this.settings.getReserveAddr(), SlinkMainService.this.settings.getReserveLon(), SlinkMainService.this.settings.getReserveLat());
                            } else {
                                Thread.sleep(4000L);
                                SlinkSender slink = new SlinkSender(SlinkMainService.this.context);
                                slink.sendSlinkData(false, SlinkMainService.this.settings.getReserveName(), SlinkMainService.this.settings.getReserveAddr(), SlinkMainService.this.settings.getReserveTel(), SlinkMainService.this.settings.getReserveLon(), SlinkMainService.this.settings.getReserveLat());
                            }
                            // The reservation is cleared only after sending returns. An exception
                            // while sending skips the clearing, so the reservation stays stored
                            // for a later attempt.
                            SlinkMainService.this.settings.setReserve(false);
                            SlinkMainService.this.settings.setReserveName("");
                            SlinkMainService.this.settings.setReserveAddr("");
                            SlinkMainService.this.settings.setReserveTel("");
                            SlinkMainService.this.settings.setReserveLon("");
                            SlinkMainService.this.settings.setReserveLat("");
                            // Message 1 makes searchHandler reload whichever bookmark list is on
                            // screen.
                            Message msg = Message.obtain();
                            msg.what = 1;
                            SlinkMainService.this.searchHandler.sendMessage(msg);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onBatteryLow(String sBatteryMsg) {
                SlinkMainService.logger.print("배터리 상태값 state : " + sBatteryMsg);
                // The battery notice goes out only to peers whose version is above
                // SocketRegistry.replyTimeout, and only when the mirroring preference is on. The
                // battery text passed in is only logged; the sent text comes from resources.
                if (SocketRegistry.pendingPackage != null && (SlinkMainService.this.settings.getInAppPass() != 2 || SlinkMainService.this.settings.getInAppPass() != 3)) {
                    if (SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage) > SocketRegistry.replyTimeout) {
                        if (SlinkMainService.this.settings.isMirroringStatePreference()) {
                            SlinkMainService.this.alertHandler.sendEmptyMessage(3);
                        }
                    }
                }
            }

            @Override
            public void onSmsReceived(String sSender, String sBody, String sDate) {
                // Privacy mode drops SMS entirely. After that, only SMS option 1 lets a message
                // through.
                if (SlinkMainService.this.settings.isPrivacy()) {
                    return;
                }
                if (SlinkMainService.this.settings.getSmsOption() == 1) {
                    if (SocketRegistry.pendingPackage != null && (SlinkMainService.this.settings.getInAppPass() != 2 || SlinkMainService.this.settings.getInAppPass() != 3)) {
                        // Peers at or below ackTimeout take the speech path through ttsHandler.
                        // Within that path, a version exactly equal to ackTimeout still gets the
                        // long packet layout, because ttsHandler tests with less-than.
                        if (SlinkMainService.this.toVersionInt(SocketRegistry.pendingPackage) <= SocketRegistry.ackTimeout) {
                            SlinkMainService.alertData = new co.kr.eldalor.appmanager.RecvBoadCastData.ReceivedSmsData();
                            SlinkMainService.alertData.setSender(sSender);
                            SlinkMainService.alertData.setBody(sBody);
                            SlinkMainService.alertData.setTimestamp(sDate);
                            SlinkMainService.this.ttsHandler.sendEmptyMessage(0);
                            return;
                        }
                        SlinkMainService.logger.print("(홍길동)sFrom : " + sSender + " ,sBody : " + sBody + "sDate : " + sDate);
                        SlinkMainService.alertData = new co.kr.eldalor.appmanager.RecvBoadCastData.ReceivedSmsData();
                        SlinkMainService.alertData.setSender(sSender);
                        if (sBody.contains(SlinkMainService.this.context.getResources().getString(R.string.shared_key)) || sBody.contains(SlinkMainService.this.context.getResources().getString(R.string.shared_key))) {
                            String[] smsTmp = sBody.split("\n");
                            String getOwner = "";
                            // Keeps every line except the first and the last, joined without
                            // separators. For example, the body lines "a", "b", "c" and "d" give
                            // "bc", which is appended to the location-shared text.
                            for (int i2 = 1; i2 < smsTmp.length - 1; i2++) {
                                getOwner = getOwner + smsTmp[i2];
                            }
                            String sMessage;
                            if (SlinkFlags.country == SlinkFlags.KOREA) {
                                sMessage = SlinkMainService.this.context.getResources().getString(R.string.slink_location_shared) + getOwner;
                            } else {
                                sMessage = SlinkMainService.this.context.getResources().getString(R.string.slink_location_shared) + getOwner;
                            }
                            SlinkMainService.logger.print("message : " + sMessage);
                            SlinkMainService.alertData.setBody(sMessage);
                        } else if (sBody.contains(SlinkMainService.this.context.getResources().getString(R.string.shared_location_alert))) {
                            String message = SlinkMainService.this.context.getResources().getString(R.string.slink_location_shared_alert);
                            SlinkMainService.logger.print("message : " + message);
                            SlinkMainService.alertData.setBody(message);
                            SlinkMainService.alertData.setTimestamp(sDate);
                            SlinkMainService.this.alertHandler.sendEmptyMessage(2);
                            return;
                        } else {
                            // Any other SMS is forwarded with its body unchanged, using code 0.
                            SlinkMainService.alertData.setBody(sBody);
                        }
                        SlinkMainService.alertData.setTimestamp(sDate);
                        SlinkMainService.this.alertHandler.sendEmptyMessage(0);
                    }
                    return;
                }
                SlinkMainService.logger.print("SMS 옵션 체크 해제되어있음 : " + SlinkMainService.this.settings.getSmsOption());
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.print("onBind..");
        return null;
    }

    @Override
    public void onCreate() {
        logger = new DebugLog();
        logger.print("!!!!!!!!!! service onCreate !!!!!!!!");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        this.settings.setWifiAp(1);
        logger.print("SLinkMainService onDestroy");
        running = false;
        this.wifiHandler.removeCallbacks(this.wifiPoller);
        if (notifier != null) {
            notifier.refreshForeground();
        }
        startIntent = null;
        if (tetherServer != null) {
            tetherServer.stop();
            tetherServer = null;
        }
        if (this.localClient != null) {
            this.localClient.interrupt();
            this.localClient = null;
        }
        if (this.socketClient != null) {
            try {
                // The static server socket is closed before the thread is interrupted, which
                // releases a thread blocked on accept.
                if (TcpServer.serverSocket != null) {
                    TcpServer.serverSocket.close();
                    TcpServer.serverSocket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.socketClient.interrupt();
            this.socketClient = null;
        }
        if (watchdogThread != null) {
            watchdogThread.interrupt();
            watchdogRunning = false;
            watchdogThread = null;
        }
        if (callStateListener != null) {
            this.telephony.listen(callStateListener, 0);
            callStateListener = null;
        }
        if (this.broadcastReceiver != null) {
            this.broadcastReceiver.unregister();
        }
        this.serviceStarted = false;
        if (ipChecker != null) {
            ipChecker.terminate();
        }
        if (this.keepDataList != null && this.keepDataList.size() > 0) {
            this.keepDataList.clear();
        }
        SocketRegistry.errorCode = 3;
        super.onDestroy();
    }

    private TetherThread ipChecker = null;

    /**
     * Builds the callbacks for TetherThread. An active tether with an address builds the file
     * server and the tether-side TcpServer. A Wi-Fi disconnect stops the Slink service. Removal of
     * the USB link clears handled and checks whether playback could resume.
     */
    private TetherThread.TetherListener createUsbListener() {
        return new TetherThread.TetherListener() {
            @Override
            public void onTetherStateChanged(boolean usbActive, String ip) {
                // An inactive tether report is ignored here. Teardown happens through onUsbRemoved
                // and onWifiDisconnect.
                if (!usbActive) {
                    return;
                }
                SlinkMainService.this.handled = true;
                SlinkMainService.logger.print("USB Tethering IP Address :  " + ip);
                try {
                    // The file server is built only once. The one-second pause comes before it is
                    // published through SocketRegistry.setFileServer. An IOException from the
                    // constructor is swallowed and leaves tetherServer null.
                    if (SlinkMainService.tetherServer == null) {
                        SlinkMainService.tetherServer = new FileServer(ip, FileMigrator.getFilePath(SlinkMainService.this.context, "/"), SlinkMainService.this.context);
                        SlinkMainService.logger.print("strIPAddress : " + ip);
                        Thread.sleep(1000L);
                        SocketRegistry.setFileServer(SlinkMainService.tetherServer);
                        if (SlinkMainService.tetherServer != null) {
                            SlinkMainService.logger.print("getPort ---> " + SlinkMainService.tetherServer.getPort());
                        }
                    }
                } catch (IOException e) {
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                try {
                    SlinkMainService.logger.print("main service ip check : " + ip);
                    // The tether-side TcpServer gets port 32977, the file server's port and the
                    // shared keep list. If tetherServer is null, getPort throws, and the empty
                    // catch means no TcpServer is started.
                    SlinkMainService.this.socketClient = new TcpServer(SlinkMainService.this.context, ip, 32977, SlinkMainService.tetherServer.getPort(), SlinkMainService.this.keepDataList, SlinkMainService.this.createConnectListener());
                    SocketRegistry.pendingHost = ip;
                    SocketRegistry.pendingPort = SlinkMainService.tetherServer.getPort();
                    SlinkMainService.this.socketClient.start();
                } catch (Exception e3) {
                }
                SlinkMainService.logger.printError("m_AVNServer.start()");
                // With a start intent present, each open circle or search activity is told to
                // update its icon through message 1. Without one, the static file-server reference
                // is dropped, so the next call builds a new server.
                if (SlinkMainService.startIntent != null) {
                    if (SmartSearchMainActivity.instance != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
                    }
                    if (CircleMenuMainActivity.sInstance != null) {
                        Message msg2 = Message.obtain();
                        msg2.what = 1;
                        CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg2);
                        return;
                    } else if (BLE_CircleMenuMainActivity.instance != null) {
                        Message msg3 = Message.obtain();
                        msg3.what = 1;
                        BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg3);
                        return;
                    } else {
                        return;
                    }
                }
                if (SlinkMainService.tetherServer != null) {
                    SlinkMainService.tetherServer = null;
                }
            }

            @Override
            public void onWifiDisconnect() {
                if (SlinkController.instance != null) {
                    SlinkMainService.logger.print("wifiDisconnect()");
                    // A Wi-Fi disconnect stops the Slink service with false as its argument.
                    SlinkController.instance.stopSlinkService(false);
                }
            }

            @Override
            public void onUsbRemoved() {
                try {
                    int i = 0;
                    SlinkMainService.this.handled = false;
                    SlinkMainService.logger.print("onRemoveUsb 콜백메서드 실행");
                    // Runs only before the resume check has been done and when a packet was kept.
                    // The data field of the first packet is decoded as a media path, and the file
                    // is used for a duration when the library reports 0.
                    if (!SocketRegistry.isResumeChecked() && SlinkMainService.this.keepDataList != null && SlinkMainService.this.keepDataList.size() > 0) {
                        MediaLibrary mediaLibrary = new MediaLibrary(SlinkMainService.this.context);
                        if (SlinkMainService.this.keepDataList.get(0) != null) {
                            int duration = mediaLibrary.getDuration(SocketRegistry.decodeUtf8(SlinkMainService.this.keepDataList.get(0).getData()));
                            if (duration == 0) {
                                duration = mediaLibrary.getDurationFromFile(SocketRegistry.decodeUtf8(SlinkMainService.this.keepDataList.get(0).getData()));
                            }
                            // Resume is judged against the kept position plus 5. For example, a
                            // duration of 200 and a kept length of 120 give 125, which is less
                            // than 200, so resume is logged as possible. Only the log message
                            // changes here.
                            int position = SlinkMainService.this.keepDataList.get(0).getLength() + 5;
                            SlinkMainService.logger.print("재생곡 duration " + duration + "pos (+5초) : " + position);
                            if (duration > position) {
                                SlinkMainService.logger.print("duration > pos 이어보기 한다");
                            } else if (duration <= position) {
                                SlinkMainService.logger.print("duration <= pos 이어보기 안한다");
                            }
                        } else {
                            SlinkMainService.logger.print("이어보기 못한다. mAVNtoServerKeepData이 빈데이타다");
                        }
                    }
                    if (SlinkMainService.this.socketClient != null && SlinkMainService.this.socketClient.isAlive()) {
                        ClientConnection[] clients = new ClientRegistry().getClients();
                        for (; i < clients.length && SlinkMainService.this.socketClient.clientRegistry.client.getId() != clients[i].getId(); i++) {
                        }
                    }
                    Cursor cursor = new SLinkDatabase(SlinkMainService.this.context).selectAll();
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                int nameIndex = cursor.getColumnIndex("servicename");
                                int packageIndex = cursor.getColumnIndex("packagename");
                                int activeIndex = cursor.getColumnIndex("active");
                                int codeIndex = cursor.getColumnIndex("servicecode");
                                ServiceInfo info = new ServiceInfo();
                                info.serviceName = cursor.getString(nameIndex);
                                info.packageName = cursor.getString(packageIndex);
                                info.active = cursor.getInt(activeIndex);
                                info.serviceCode = cursor.getInt(codeIndex);
                                if (SocketRegistry.getSession() != null) {
                                    if ((info.active == 1 && info.serviceCode == 32) || (info.active == 1 && info.serviceCode == 80)) {
                                        break;
                                    }
                                }
                            }
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private TcpServer.ServerListener createConnectListener() {
        // Both callbacks only log the new state or the closing.
        return new TcpServer.ServerListener() {
            @Override
            public void onStateChanged(int state) {
                SlinkMainService.logger.print("Callback CONNECT ~~~~~~~~~~ ::" + state);
            }

            @Override
            public void onClosed() {
                SlinkMainService.logger.print("Callback DISCONNECT ~~~~~~~~~~");
            }
        };
    }

    @Override
    @SuppressLint({"NewApi"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        int i = Build.VERSION.SDK_INT;
        super.onStartCommand(startIntent, flags, startId);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
        logger = new DebugLog();
        running = true;
        watchdogRunning = true;
        boolean isServiceMode = false;
        this.serviceStarted = false;
        this.context = this;
        this.settings = new SlinkPreferences(this);
        scheduleWifiPoll();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        logger.print("###### onStartCommand ######");
        if (mainHandler != null) {
            // The search-page fetch is scheduled 100 ms later on mainHandler instead of being run
            // inline.
            mainHandler.postDelayed(new SearchPageUpdater(), 100L);
        }
        this.appState = 14;
        instance = this;
        BLE_SlinkMainService.appContext = this;
        this.hotspot = new HotspotUtil(this.context, this.hotspotListener);
        notifier = new NotificationUpdater(this.context);
        if (Build.VERSION.SDK_INT >= 26) {
            channelNotifier = new NotificationHelper(this.context);
        }
        startIntent = intent;
        if (SlinkController.instance == null) {
            new SlinkController(this.context);
        }
        // Below API 26, an already running hotspot gets a 1.5-second pause on the main thread
        // before anything else happens.
        if (this.hotspot.isHotspotEnabled() && i < 26) {
            logger.print("켜져있따.");
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (intent != null) {
            String strAction = intent.getStringExtra("state");
            // A "switch" or "on" value of the state extra stops or starts the smart search screen.
            // Service mode is true only if a controller instance exists after the construction
            // above. In service mode, the whole setup below is skipped.
            if (strAction != null && strAction.equalsIgnoreCase("switch")) {
                if (SlinkController.instance != null) {
                    isServiceMode = true;
                }
                stopSmartSearch();
            } else if (strAction != null && strAction.equalsIgnoreCase("on")) {
                if (SlinkController.instance != null) {
                    isServiceMode = true;
                }
                startSmartSearch();
            } else {
                isServiceMode = false;
            }
        } else {
            isServiceMode = false;
        }
        // The setup below runs only outside service mode and when access-enter is set. The current
        // Wi-Fi state is saved first, so that a later start whose saved state is 3 calls
        // enableWifi. When the state is 3 now, Wi-Fi is switched off.
        if (!isServiceMode && this.settings.isAccessEnter()) {
            this.settings.setWifiState(getWifiState2());
            logger.printError("wificheck = " + getWifiState2());
            if (getWifiState2() == 3) {
                setWifiEnabled2(false);
            }
            logger.printError("API V  = " + i);
            // A null intent means the system restarted the sticky service. A password stored as an
            // empty string or as "null" takes the no-password hotspot path. Any other stored SSID
            // and password are saved in the settings and the hotspot is restarted.
            if (intent == null) {
                logger.print("intent == null");
                if ((this.hotspot.getPassword() != null && this.hotspot.getPassword().equals("")) || (this.hotspot.getPassword() != null && this.hotspot.getPassword().equals("null"))) {
                    startHotspotNoPassword();
                } else {
                    if (!TextUtils.isEmpty(this.hotspot.getSsid()) && this.hotspot.getSsid().length() > 5) {
                        this.hotspot.getSsid().substring(0, 5);
                        logger.print("기존 SSID : " + this.hotspot.getSsid() + ", 기존 비밀번호 : " + this.hotspot.getPassword());
                    } else {
                        logger.print("기존 SSID : " + this.hotspot.getSsid() + ", 기존 비밀번호 : " + this.hotspot.getPassword());
                    }
                    this.settings.setSsidType(this.hotspot.getSsid());
                    this.settings.setPassType(this.hotspot.getPassword());
                    restartHotspot();
                }
                notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
            } else if ("intent.action.eldalor.aidl.wifiap".equals(intent.getAction())) {
                if (i < 26) {
                    if ((this.hotspot.getPassword() != null && this.hotspot.getPassword().equals("")) || (this.hotspot.getPassword() != null && this.hotspot.getPassword().equals("null"))) {
                        startHotspotNoPassword();
                    } else {
                        if (!TextUtils.isEmpty(this.hotspot.getSsid()) && this.hotspot.getSsid().length() > 5) {
                            this.hotspot.getSsid().substring(0, 5);
                        }
                        this.settings.setSsidType(this.hotspot.getSsid());
                        this.settings.setPassType(this.hotspot.getPassword());
                        restartHotspot();
                    }
                }
                notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
            } else if (this.settings.getWifiState() == 3) {
                enableWifi();
            }
            if (!this.serviceStarted) {
                this.serviceStarted = true;
                // A new keep list is made for this start and handed by reference to the local
                // TcpServer here and to the tether-side one later.
                this.keepDataList = new ArrayList<>();
                SocketRegistry.trackingSession = createUsbListener();
                ipChecker = new TetherThread(this.context, SocketRegistry.trackingSession, true);
                if (!ipChecker.isAlive()) {
                    ipChecker.start();
                    if (this.broadcastReceiver == null) {
                        this.broadcastReceiver = new BroadcastEventReceiver(this.context, createAlertListener());
                    }
                    logger.print("main service ip check 2: 127.0.0.1");
                    this.localClient = new TcpServer(this.context, "127.0.0.1", 32981, 0, this.keepDataList, createConnectListener());
                    this.localClient.start();
                    if (PacketDispatcher.instance != null) {
                        PacketDispatcher.instance.reconnect();
                    }
                }
            }
            // These run on every qualifying start: the bookmark path is resolved again, the idle
            // count is reset, and the call listener is registered if it is missing. A new
            // connection tracker is made, and the bookmark database is opened if it is not open
            // yet.
            bookmarkDbPath = getBookmarkDbPath();
            idleSeconds = 0;
            registerPhoneListener();
            connectionTracker = new co.kr.eldalor.util.SocketRegistry();
            if (bookmarkDb == null) {
                bookmarkDb = new BookmarkDatabase(this.context, "BookmarkPlace");
            }
            // A watchdog that is still alive is kept as it is. Otherwise a new one is started.
            // Both paths return 1, Service.START_STICKY.
            if (watchdogThread != null) {
                if (watchdogThread.isAlive()) {
                    return 1;
                }
                logger.print("SlinkMainService 10분확인 쓰레드 시작11");
                startWatchdog();
            } else {
                logger.print("SlinkMainService 10분확인 쓰레드 시작");
                startWatchdog();
            }
        }
        return 1;
    }

    /**
     * Runs synthesis on a new thread. The thread mutes the music stream, writes the speech to
     * /files/Temp/tts0.wav and waits in a loop while the engine reports speaking. It then reads
     * the file back, restores the old volume, clears speaking, and shuts down and releases the
     * TextToSpeech. Nothing is done when isSpeak is false or the engine is null.
     */
    public void speak(boolean isSpeak, String message) {
        this.ttsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int target;
                SlinkMainService.this.ttsRetries++;
                if (isSpeak) {
                    if (SlinkMainService.this.tts == null) {
                        SlinkMainService.logger.print("문자가 왔는데 mTts 객체가 null이다 retun한다.");
                        return;
                    }
                    SlinkMainService.this.tts.setLanguage(Locale.KOREA);
                    AudioManager audioManager = (AudioManager) SlinkMainService.this.getSystemService(Context.AUDIO_SERVICE);
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("utteranceId", message);
                    String tts_wav_saved_path = FileMigrator.getFilePath(SlinkMainService.this.context, "/files/Temp/tts0.wav");
                    SlinkMainService.logger.print("TTS start 1");
                    // synthesizeToFile returns 0, TextToSpeech.SUCCESS, when the request was
                    // queued. On any other result, the file is not read, but the volume is still
                    // restored.
                    if (SlinkMainService.this.tts.synthesizeToFile(message, params, tts_wav_saved_path) == 0) {
                        SlinkMainService.logger.print("TTS start 2");
                        if (SlinkMainService.this.tts.isSpeaking()) {
                            do {
                            } while (SlinkMainService.this.tts.isSpeaking());
                        }
                        SlinkMainService.logger.print("TTS start 3");
                        File tts_wav_file = new File(tts_wav_saved_path);
                        // A file under 100 bytes counts as a failed synthesis. Another speak call
                        // for lastSpokenText is started while fewer than 3 attempts were counted,
                        // and then this thread pauses one second.
                        if (tts_wav_file.length() < 100) {
                            SlinkMainService.logger.print("TTS start 4 tts data size : " + tts_wav_file.length());
                            if (SlinkMainService.this.ttsRetries < 3) {
                                SlinkMainService.this.speak(SlinkMainService.this.speaking, SlinkMainService.this.lastSpokenText);
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        SlinkMainService.this.ttsRetries = 0;
                        InputStream is = null;
                        try {
                            is = new FileInputStream(tts_wav_file);
                        } catch (FileNotFoundException e2) {
                            e2.printStackTrace();
                            is = new ByteArrayInputStream(new byte[0]);
                        }
                        ByteArrayOutputStream byteoutSTR = new ByteArrayOutputStream();
                        byte[] buffer1 = null;
                        try {
                            // The read buffer is sized from available(). For the empty fallback
                            // stream that is 0, so the first read returns 0 and the loop ends at
                            // once.
                            buffer1 = new byte[is.available()];
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        try (InputStream wav = is) {
                            while (true) {
                                target = wav.read(buffer1, 0, buffer1.length);
                                if (target <= 0) {
                                    break;
                                }
                                byteoutSTR.write(buffer1, 0, target);
                            }
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    SlinkMainService.logger.print("이전볼륨값 : " + streamVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                    SlinkMainService.this.speaking = false;
                    if (SlinkMainService.this.tts != null) {
                        SlinkMainService.this.tts.shutdown();
                        SlinkMainService.this.tts = null;
                        SlinkMainService.this.ttsThread.interrupt();
                    }
                }
            }
        });
        this.ttsThread.start();
    }

    public void startSmartSearch() {
        logger.print("인디게이터 on");
        Intent intent = new Intent(this.context, SmartSearchMainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    @SuppressLint({"NewApi"})
    public boolean isBluetoothProfileConnected() {
        // Any exception, including a null adapter, yields false.
        boolean isProfile = false;
        try {
            if (this.bluetoothAdapter.getProfileConnectionState(2) == 2) {
                isProfile = true;
            }
        } catch (Exception e) {
        }
        return isProfile;
    }

    /**
     * Finishes each open screen in turn. The mode popup closes first. The Slink service is then
     * stopped through the controller, with launchedFlag cleared, and finally the main search
     * activity and the option dialog are finished. Each step is skipped when its instance is null.
     */
    public void stopSmartSearch() {
        if (ModeSettingPopup.instance != null) {
            ModeSettingPopup.instance.finish();
        }
        if (SlinkController.instance != null) {
            logger.print("인디게이터 종료");
            SlinkController.instance.stopSlinkService(true);
            SlinkController.launchedFlag = false;
        }
        if (SmartSearchMainActivity.instance != null) {
            SmartSearchMainActivity.instance.finish();
            logger.print("인디게이터 종료 Slink메인도 같이 종료");
        }
        if (OptionMainAlertDlg_portrait.instance != null) {
            OptionMainAlertDlg_portrait.instance.finish();
        }
    }

    /**
     * All three process streams are closed at once, so the command's output is discarded. The
     * result is 1 for exit code 0, 0 for any other exit code, and -1 when the command cannot start
     * or the wait is interrupted.
     */
    public int runCommand(String command) {
        try {
            Process proc = Runtime.getRuntime().exec(command);
            proc.getErrorStream().close();
            proc.getInputStream().close();
            proc.getOutputStream().close();
            if (proc.waitFor() == 0) {
                logger.print("CmdExec seccess : " + command);
                return 1;
            }
            logger.print("CmdExec fail : " + command);
            return 0;
        } catch (IOException ex) {
            logger.print("CmdExec IOException : " + ex);
            ex.printStackTrace();
            return -1;
        } catch (InterruptedException ex2) {
            logger.print("CmdExec InterruptedException : " + ex2);
            ex2.printStackTrace();
            return -1;
        }
    }

    /**
     * Depends on outputStream having been built by the caller. Any failure, including a null
     * stream or a closed socket, is printed and the packet is lost.
     */
    public void writeToSocket(byte[] data) {
        try {
            this.outputStream.write(data, 0, data.length);
            this.outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getWifiState2() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        return wm.getWifiState();
    }

    /**
     * Calls setWifiEnabled only when the current state differs from the requested one.
     */
    public void setWifiEnabled2(boolean enable) {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (enable && !wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        } else if (!enable && wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
        }
    }

    public void enableWifi() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
    }

    /**
     * Runs on mainHandler. It builds an UpdateChecker with searchPageListener, so the fetched
     * result ends up in SocketRegistry.pendingTag.
     */
    class SearchPageUpdater implements Runnable {
        SearchPageUpdater() {
        }

        @Override
        public void run() {
            SlinkMainService.this.searchPageUpdater = new UpdateChecker(SlinkMainService.this.context, SlinkMainService.this.searchPageListener);
            SlinkMainService.this.searchPageUpdater.scheduleFetch("https://update.example/update/searchpage.aspx");
        }
    }
}
