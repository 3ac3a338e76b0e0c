package app.avn.protocol;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.settings.SlinkPreferences;
import app.update.AuthChecker;
import app.common.PlaceRecord;
import app.data.db.RecordStore;
import app.productdb.FirmwareInfo;
import app.productdb.ProductRepository;
import app.db.RegionRepository;
import co.kr.eldalor.dialog.ConnectAccessPopup;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.notification.NotificationUpdater;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkSender;
import co.kr.eldalor.slink.SlinkStatus;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.CallLogManager;
import co.kr.eldalor.util.CallRecord;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.SLinkDatabase;
import co.kr.eldalor.util.ServiceInfo;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AvnCommandHandler {

    private static String pendingNumber;
    public static AvnCommandHandler instance;
    private static String pendingText;
    public static TextToSpeech tts;
    private static final Comparator<PlaceRecord> bookmarkPlaceOrder;
    private static final Comparator<PlaceRecord> bookmarkComparator;
    private static final Comparator<PlaceRecord> byTimeDescComparator;

    private RegionRepository dbHelper;
    private RecordStore contentsDb;
    private AuthChecker downloader;
    private boolean checkPending;
    private int checkResult;
    private ProductRepository connectionStore;
    private CallLogManager configStore;
    private int retryCount;
    private int failCount;
    private String cachedName;
    private Intent callIntent;
    private SlinkPreferences prefs;

    private DataOutputStream outStream = null;
    private DataOutputStream appOutput = null;
    private DataOutputStream avnOutput = null;

    private byte headerByte1 = 0x0A;
    private byte headerByte2 = (byte) 0xCC;
    private byte headerByte3 = 0x0A;

    private SLinkDatabase appLauncher = null; // 앱실행용도
    private ArrayList<ServiceInfo> itemList = null;

    private Context context = null;
    private PacketBuffer bookmarkCache = new PacketBuffer();
    private int counter = 0;
    private DebugLog logger = new DebugLog();
    private Socket appSocket = null;
    private Socket avnSocket = null;
    private ServerAcceptThread client = null;
    private ServerAcceptThread naviServer = null;
    private ServerAcceptThread naviSecondServer = null;
    private String lastCommand = null;
    private int counter2 = 0;

    private ArrayList<CallRecord> contactList = null;
    private ArrayList<CallRecord> favoriteContacts = null;
    private ArrayList<CallRecord> allContacts = null;
    private byte[] cachedBytes = null;
    private ServerAcceptThread obdBitmapServer = null;

    public boolean isReady = false;

    private byte typeDefault = 1;
    private byte typeReply = 2;
    private byte typeAll = 3;

    public int loadCount; // 통화기록을 읽어올 날짜 카운트 (100 초과시 중단)
    AuthChecker.Callback checkCallback;
    AuthChecker.Callback authCallback;
    public Handler uiHandler;

    public void handleAvnPacket(Context mContext, Socket socket, int type, DataInputStream is, byte[] data, int subType,
            ClientRegistry connections, ArrayList<PacketBuffer> cache, DataOutputStream outputStream, String mAction,
            ArrayList<ClientSession> sessions) throws InterruptedException {

        context = mContext;
        counter = 0;
        if (prefs == null) {
            prefs = new SlinkPreferences(mContext);
        }

        logger.print("@@@@@@ data[3] : " + data[3]);
        pendingText = "slink.co.kr.eldalor.smartsearch";
        if (instance == null) {
            instance = this;
        }

        if (connectionStore == null) {
            connectionStore = new ProductRepository(context, "updateDB");
        }
        if (dbHelper == null) {
            dbHelper = new RegionRepository(context, "sido");
        }

        if (contentsDb == null) {

            contentsDb = new RecordStore(context, "contentsDB");

            String naviFilePath = FileMigrator.getFilePath(context, "/slink_BLE/files/Data/");
            File dbFile = new File(naviFilePath + "contentsDB.db");

            if (dbFile.exists()) {
                logger.printInfo("DB\uac00 \uc788\uad70.. \uc548\uc5d0 \ub370\uc774\ud0c0\uac00 \uc788\ub294\uc9c0 \uc5c6\ub294\uc9c0 \ud655\uc778\ud55c\ub2e4.");

                if (contentsDb.selectAll() == null || contentsDb.selectAll().getCount() == 0) {

                    contentsDb.insert("slink.co.kr.eldalor.audioplayer", "Exception", "0");
                    contentsDb.insert("slink.co.kr.eldalor.MoviePlayer", "Exception", "0");
                    contentsDb.insert("slink.co.kr.eldalor.ImageViewer", "Exception", "0");
                    contentsDb.insert("lastProgram", "", "");

                }
            } else {
                // DB가 없으면 기본 레코드를 넣는다.
                contentsDb.insert("slink.co.kr.eldalor.audioplayer", "Exception", "0");
                contentsDb.insert("slink.co.kr.eldalor.MoviePlayer", "Exception", "0");
                contentsDb.insert("slink.co.kr.eldalor.ImageViewer", "Exception", "0");
                contentsDb.insert("lastProgram", "", "");

            }
        }

        if (configStore == null) {
            configStore = new CallLogManager(context);
            updateRootPath();
        }

        avnSocket = socket;
        lastCommand = mAction;
        if (isValidHeader(data)) {

            switch (data[3]) {

            case (byte) 0x90: { // 네비 화면/음성 캡처 요청
                byte[] lengs = new byte[4];
                readFully(is, 4, lengs);
                SocketRegistry.bytesToInt(lengs);
                readFully(is, 4, lengs);
                int naviSize = SocketRegistry.bytesToInt(lengs);
                byte[] telData = readField(is, naviSize);

                readFully(is, 1, lengs);
                byte naviCmd = lengs[0];
                readFully(is, 1, lengs);
                byte protocolType = lengs[0];

                Socket appsock = SocketRegistry.getInputSocket();
                String pack = SocketRegistry.decodeUtf8(telData);

                if (appsock != null) {
                    try {
                        logger.print("----- APP SOCKET NOT NULL ------ ");
                        avnOutput = new DataOutputStream(appsock.getOutputStream());
                    } catch (IOException e) {
                    }
                } else {
                    avnOutput = null;
                }

                logger.print("---- AVN_RES_NAVIGATION_DATA Recv Protocol : 0x" + protocolType);
                if (protocolType == (byte) 0xA0) {

                    if (SocketRegistry.getCacheA() == null) {
                        SocketRegistry.initCacheA(context, lastCommand, 43900);
                        naviServer = SocketRegistry.getCacheA();

                        SocketRegistry.initCacheB(context, lastCommand, 43902);
                    } else {
                        logger.print("\uc11c\ubc84\uac00 \ub110\uc774 \uc544\ub2d8");
                        naviServer = SocketRegistry.getCacheA();
                    }

                    naviSecondServer = SocketRegistry.getCacheB();

                    if (avnOutput != null) {

                        if (naviServer != null && naviServer.isAlive()) {
                            naviServer.workerThread.interrupt();
                            naviSecondServer.workerThread.interrupt();
                        }
                        sendToAvn(buildNaviCaptureStart((byte) protocolType));
                        if (naviServer.getState() == Thread.State.NEW) {
                            naviServer.setDaemon(true);
                            naviServer.start();
                        }

                        if (naviSecondServer.getState() == Thread.State.NEW) {
                            naviSecondServer.setDaemon(true);
                            naviSecondServer.start();
                        }
                    } else { // 앱 소켓이 없으면 앱을 실행시키고 실패시 에러코드를 보낸다.

                        logger.print("TCPUtil.CurrentForeGround(m_context) Audio : " + SocketRegistry.getTopPackageName(context));
                        if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                            Thread.sleep(1000);
                            if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                                sendSearchData(buildSimplePacket2((byte) 0x91));
                                return;
                            }
                            sendToAvn(buildNaviCaptureStart((byte) protocolType));
                            logger.print("Send Navi Data");
                            if (naviServer != null && naviServer.isAlive() || naviSecondServer != null && naviSecondServer.isAlive()) {
                                naviServer.workerThread.interrupt();
                                naviSecondServer.workerThread.interrupt();
                                Thread.sleep(1000);
                            }
                            if (naviServer.getState() == Thread.State.NEW) {
                                naviServer.setDaemon(true);
                                naviServer.start();
                            }
                        } else {
                            sendToAvn(buildNaviCaptureStart((byte) protocolType));
                            logger.print("Send Navi Data2");
                            if (naviServer.getState() == Thread.State.NEW) {
                                naviServer.setDaemon(true);
                                naviServer.start();
                            }
                        }

                        if (naviSecondServer.getState() == Thread.State.NEW) {
                            naviSecondServer.setDaemon(true);
                            naviSecondServer.start();
                        }
                    }

                } else if (protocolType == (byte) 0xB0) {

                    // Audio
                    SocketRegistry.isPaused = false;
                    if (SocketRegistry.getCacheC() == null) {
                        SocketRegistry.initCacheC(context, lastCommand, 43901);
                    } else {
                        logger.print("\uc11c\ubc84\uac00 \ub110\uc774 \uc544\ub2d8");
                    }

                    client = SocketRegistry.getCacheC();

                    if (avnOutput != null) {

                        if (client != null && client.isAlive() && client.workerThread != null) {
                            client.workerThread.interrupt();
                        }
                        sendToAvn(buildNaviCaptureStart((byte) protocolType));
                        logger.print("appsock not null & Send Navi Data");

                        if (client.getState() == Thread.State.NEW) {
                            client.setDaemon(true);
                            client.start();
                        }
                    } else { // 앱 소켓이 없으면 앱을 실행시키고 실패시 에러코드를 보낸다.

                        logger.print("TCPUtil.CurrentForeGround(m_context) 0xB0 : " + SocketRegistry.getTopPackageName(context));

                        if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }

                            if (SocketRegistry.getTopPackageName(context).equals(pack)) {
                                sendToAvn(buildNaviCaptureStart((byte) protocolType));
                                logger.print("start image 0xB0");
                                if (client != null && client.isAlive() && client.workerThread != null) {
                                    client.workerThread.interrupt();
                                }
                                if (client.getState() == Thread.State.NEW) {
                                    client.setDaemon(true);
                                    client.start();
                                }

                            } else {
                                sendSearchData(buildSimplePacket2((byte) 0x91));
                            }

                        } else {
                            sendToAvn(buildNaviCaptureStart((byte) protocolType));
                            logger.print("Send Navi Data2");
                            if (client.getState() == Thread.State.NEW) {
                                client.setDaemon(true);
                                client.start();
                            }
                        }

                    }

                } else if (protocolType == (byte) 0xC0) {

                    SocketRegistry.isPaused = false;
                    if (SocketRegistry.getCacheA() == null && SocketRegistry.getCacheC() == null) {
                        SocketRegistry.initCacheA(context, lastCommand, 43900);
                        naviServer = SocketRegistry.getCacheA();

                        SocketRegistry.initCacheB(context, lastCommand, 43902);
                        naviSecondServer = SocketRegistry.getCacheB();

                        SocketRegistry.initCacheC(context, lastCommand, 43901);
                        client = SocketRegistry.getCacheC();

                    } else {
                        logger.print("\uc11c\ubc84\uac00 \ub110\uc774 \uc544\ub2d8");

                        naviServer = SocketRegistry.getCacheA();
                        client = SocketRegistry.getCacheC();
                        naviSecondServer = SocketRegistry.getCacheB();
                        SocketRegistry.isStopped = true;
                    }

                    if (avnOutput != null) {

                        if (naviServer != null && naviServer.isAlive()) {
                            logger.print("\uc7ac\uc811\uc18d 1    interrupt");
                            naviServer.workerThread.interrupt();
                        }

                        if (client != null && client.isAlive() && client.workerThread != null) {
                            client.workerThread.interrupt();
                        }

                        if (naviSecondServer != null && naviSecondServer.isAlive()) {
                            naviSecondServer.workerThread.interrupt();
                        }

                        sendToAvn(buildNaviCaptureStart((byte) protocolType));
                        logger.print("\uc7ac\uc811\uc18d 22");
                        if (client.getState() == Thread.State.NEW) {
                            logger.print("if (m_NaviBITMAPServer.getState() == Thread.State.NEW) {");
                            client.setDaemon(true);
                            client.start();
                        }
                        if (naviServer.getState() == Thread.State.NEW) {
                            naviServer.setDaemon(true);
                            naviServer.start();
                        }
                        if (naviSecondServer.getState() == Thread.State.NEW) {
                            naviSecondServer.setDaemon(true);
                            naviSecondServer.start();
                        }
                    } else { // 앱 소켓이 없으면 앱을 실행시키고 실패시 에러코드를 보낸다.

                        logger.print("TCPUtil.CurrentForeGround(m_context) 0xC0 : " + SocketRegistry.getTopPackageName(context));

                        if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                            logger.print("\ub2e4\uc2dc \uc2dc\uc791\uc2dc 222222");
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }

                            Thread.sleep(1000);
                            if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                                sendSearchData(buildSimplePacket2((byte) 0x91));
                            } else {
                                sendToAvn(buildNaviCaptureStart((byte) protocolType));
                                logger.print("Send Navi Data 0xc0");
                                if (naviServer != null && naviServer.isAlive() || client != null && client.isAlive()) {
                                    naviServer.workerThread.interrupt();
                                    client.workerThread.interrupt();
                                    naviSecondServer.workerThread.interrupt();
                                }
                                if (client.getState() == Thread.State.NEW) {
                                    client.setDaemon(true);
                                    client.start();
                                }

                                if (naviServer.getState() == Thread.State.NEW) {
                                    naviServer.setDaemon(true);
                                    naviServer.start();
                                }

                                if (naviSecondServer.getState() == Thread.State.NEW) {
                                    naviSecondServer.setDaemon(true);
                                    naviSecondServer.start();
                                }

                                Thread.sleep(1000);
                            }

                        } else {

                            if (naviServer != null && naviServer.isAlive()) {
                                naviServer.workerThread.interrupt();
                            }

                            if (client != null && client.isAlive() && client.workerThread != null) {
                                client.workerThread.interrupt();
                            }

                            if (naviSecondServer != null && naviSecondServer.isAlive()) {
                                naviSecondServer.workerThread.interrupt();
                            }

                            logger.print("\ub2e4\uc2dc \uc2dc\uc791\uc2dc 3333333");
                            sendToAvn(buildNaviCaptureStart((byte) protocolType));
                            logger.print("Send Navi Data2");
                            if (client.getState() == Thread.State.NEW) {
                                client.setDaemon(true);
                                client.start();
                            }
                            if (naviServer.getState() == Thread.State.NEW) {
                                naviServer.setDaemon(true);
                                naviServer.start();
                            }
                            if (naviSecondServer.getState() == Thread.State.NEW) {
                                naviSecondServer.setDaemon(true);
                                naviSecondServer.start();
                            }
                            Thread.sleep(1000);
                        }
                    }

                    sendSearchData(buildSimplePacket2((byte) 0x90));

                } else if (protocolType == (byte) 0xA1) {

                    sendToAvn(buildCaptureStart(protocolType));

                } else if (protocolType == (byte) 0xB1) {

                    logger.print("start image stop 0xB1");
                    SocketRegistry.isPaused = true;
                    sendToAvn(buildCaptureStart(protocolType));

                } else if (protocolType == (byte) 0xC1) {

                    logger.print(" AVN \uc5d0\uc11c \uc885\ub8cc");
                    sendToAvn(buildCaptureStart(protocolType));
                }
                return;
            }

            case (byte) 0x9A: { // 네비 화면 터치
                byte[] lenss = new byte[4];
                readFully(is, 4, lenss);
                SocketRegistry.bytesToInt(lenss);
                readFully(is, 4, lenss);
                int nameLen = SocketRegistry.bytesToInt(lenss);
                readField(is, nameLen);
                readFully(is, 1, lenss);
                byte rvsSubType = lenss[0];
                readFully(is, 4, lenss);
                int rvsX = SocketRegistry.bytesToInt(lenss);
                readFully(is, 4, lenss);
                int rvsY = SocketRegistry.bytesToInt(lenss);

                sendToAvn(buildPositionPacket(rvsSubType, rvsX, rvsY));

                logger.print("Navi control send x: " + rvsX + ", y: " + rvsY);
                return;
            }

            case (byte) 0xA0: { // OBD 화면 캡처 요청

                logger.print("----- TCPCmdPacket.AVN_RES_OBD_DATA ------ ");

                byte[] lengs = new byte[4];
                readFully(is, 4, lengs);
                SocketRegistry.bytesToInt(lengs);
                readFully(is, 4, lengs);
                int obdSize = SocketRegistry.bytesToInt(lengs);
                byte[] requestData = readField(is, obdSize);
                readFully(is, 1, lengs);
                byte obdCmd = lengs[0];
                readFully(is, 1, lengs);
                byte protocolType = lengs[0];

                Socket appsock = SocketRegistry.getOutputSocket();

                String pack = SocketRegistry.decodeUtf8(requestData);

                if (appsock != null) {
                    try {
                        logger.print("----- APP SOCKET NOT NULL ------ ");
                        appOutput = new DataOutputStream(appsock.getOutputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    appOutput = null;
                }

                logger.print("---- AVN_RES_OBD_DATA Recv Protocol : 0x" + protocolType);

                if (protocolType == (byte) 0xB0) {

                    if (SocketRegistry.getCacheD() == null) {
                        SocketRegistry.initCacheD(context, lastCommand, 43903);
                    } else {
                        logger.print("OBD \uc11c\ubc84\uac00 \ub110\uc774 \uc544\ub2d8");
                    }

                    obdBitmapServer = SocketRegistry.getCacheD();

                    if (appOutput != null) {

                        if (obdBitmapServer != null && obdBitmapServer.isAlive()) {
                            obdBitmapServer.workerThread.interrupt();
                        }
                        sendToApp(buildObdCaptureStart((byte) protocolType));
                        logger.print("\uc7ac\uc811\uc18d 22");
                        if (obdBitmapServer.getState() == Thread.State.NEW) {

                            logger.print("if (m_OBDBITMAPServer.getState() == Thread.State.NEW) {");
                            obdBitmapServer.setDaemon(true);
                            obdBitmapServer.start();
                        }
                        Thread.sleep(1000);
                        sendSearchData(buildAckPacket((byte) 0xA0));
                        logger.print("\uc7ac\uc811\uc18d 33333");

                    } else { // 앱 소켓이 없으면 앱을 실행시키고 실패시 에러코드를 보낸다.
                        logger.print("TCPUtil.CurrentForeGround(m_context) 0xB0 : " + SocketRegistry.getTopPackageName(context));
                        if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                            logger.print("\ub2e4\uc2dc \uc2dc\uc791\uc2dc 222222");
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                            Thread.sleep(1000);
                            if (SocketRegistry.getTopPackageName(context).equals(pack)) {
                                sendToApp(buildObdCaptureStart((byte) protocolType));
                                logger.print("Send OBD Data 0xB0");

                                if (obdBitmapServer != null && obdBitmapServer.isAlive()) {
                                    obdBitmapServer.workerThread.interrupt();
                                }
                                if (obdBitmapServer.getState() == Thread.State.NEW) {
                                    obdBitmapServer.setDaemon(true);
                                    obdBitmapServer.start();
                                }
                                Thread.sleep(1000);
                                sendSearchData(buildAckPacket((byte) 0xA0));

                            } else {
                                sendSearchData(buildAckPacket((byte) 0xA1));
                            }

                        } else {

                            if (obdBitmapServer != null && obdBitmapServer.isAlive()) {
                                obdBitmapServer.workerThread.interrupt();
                            }

                            logger.print("\ub2e4\uc2dc \uc2dc\uc791\uc2dc 3333333");
                            sendToApp(buildObdCaptureStart((byte) protocolType));
                            logger.print("Send OBD Data2");

                            if (obdBitmapServer.getState() == Thread.State.NEW) {
                                obdBitmapServer.setDaemon(true);
                                obdBitmapServer.start();
                            }
                            Thread.sleep(1000);
                            sendSearchData(buildAckPacket((byte) 0xA0));
                        }

                    }

                } else if (protocolType == (byte) 0xB1) {
                    sendToApp(buildObdCaptureCommand((byte) protocolType));
                }
                return;
            }

            case (byte) 0xA1: { // OBD 화면 터치
                byte[] lengs2 = new byte[4];
                readFully(is, 4, lengs2);
                SocketRegistry.bytesToInt(lengs2);
                readFully(is, 4, lengs2);
                int lengLen3 = SocketRegistry.bytesToInt(lengs2);
                readField(is, lengLen3);
                readFully(is, 1, lengs2);
                byte obdCmd2 = lengs2[0];
                readFully(is, 4, lengs2);
                int x = SocketRegistry.bytesToInt(lengs2);
                readFully(is, 4, lengs2);
                int y = SocketRegistry.bytesToInt(lengs2);

                sendToApp(buildLocationPacket(obdCmd2, x, y));

                logger.print("OBD control send x: " + x + ", y: " + y);
                return;
            }

            case (byte) 0xB5: // 즐겨찾기 장소 목록
                logger.print("REQ_BOOKMARK_PLACE");
                try {
                    if (isBookmarkDbPresent()) {

                        ArrayList<PlaceRecord> places = getFavoritePlaces();
                        if (places != null) {
                            Collections.sort(places, bookmarkComparator);
                            Collections.reverse(places);
                        }

                        int count = places == null ? 0 : places.size();
                        logger.print("bookmarkPlaceList size : " + count);

                        if (places != null) {
                            int size = places.size();
                            int sizes = 4;
                            for (int i = 0; i < places.size(); i++) {
                                sizes += 4;
                                sizes = sizes + 4 + 4 + 4 + 4 + 4 + 1;
                                try {
                                    sizes += places.get(i).getAddress() == null ? " ".getBytes().length
                                            : places.get(i).getAddress().getBytes("UTF-8").length;
                                    sizes += places.get(i).getPhone() == null ? " ".getBytes().length
                                            : places.get(i).getPhone().getBytes("UTF-8").length;
                                    sizes += places.get(i).getMemo() == null ? " ".getBytes().length
                                            : places.get(i).getMemo().getBytes("UTF-8").length;
                                    sizes += places.get(i).getLatitude() == null ? " ".getBytes().length
                                            : places.get(i).getLatitude().getBytes("UTF-8").length;
                                    sizes += places.get(i).getLongitude() == null ? " ".getBytes().length
                                            : places.get(i).getLongitude().getBytes("UTF-8").length;
                                    sizes += "".getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            sendSearchData(buildIntPairPacketA(sizes, size));

                            for (int i = 0; i < places.size(); i++) {
                                sendSearchData(buildBookmarkPlacePacket(places.get(i).getAddress(), places.get(i).getPhone(),
                                        places.get(i).getMemo(), places.get(i).getLatitude(), places.get(i).getLongitude(), "",
                                        (byte) 0x01));
                                Thread.sleep(10);
                            }
                            logger.print("REQ_BOOKMARK_PLACE DB\uc77d\uc5b4\uc11c \uc8fc\uaca0\uc74c");
                            return;
                        }
                        sendSearchData(buildIntPairPacketA(4, 0));
                        return;
                    }
                    logger.print("REQ_BOOKMARK_PLACE \uc5c6\ub2e4\uace0 \ubcf4\ub0b4\uc900\ub2e4.");
                    sendSearchData(buildIntPairPacketA(4, 0));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.print("REQ_BOOKMARK_PLACE \uc5c6\ub2e4\uace0 \ubcf4\ub0b4\uc900\ub2e4.");
                    sendSearchData(buildIntPairPacketA(4, 0));
                    return;
                }

            case (byte) 0xB7: // 최근 목적지 목록
                logger.print("REQ_LATELY_DESTINATION");

                try {

                    if (isBookmarkDbPresent()) {

                        ArrayList<PlaceRecord> temp = getBookmarkPlaces();

                        if (temp != null) {
                            Collections.sort(temp, byTimeDescComparator);

                            Collections.reverse(temp);
                        }

                        int count = 0;
                        if (temp == null) {
                            logger.print("temp == null)");
                        } else {
                            count = temp.size();
                            logger.print("temp.size()");
                        }

                        logger.print("latelyDestination size : " + count);

                        int sizes = 4; // NUM_ARR
                        for (int i = 0; i < count; i++) {

                            sizes += 4;
                            sizes = sizes + 4 + 4 + 4 + 4 + 1;

                            try {
                                sizes += temp.get(i).getAddress().getBytes("UTF-8").length;
                                sizes += temp.get(i).getPhone().getBytes("UTF-8").length;
                                sizes += temp.get(i).getMemo().getBytes("UTF-8").length;
                                sizes += temp.get(i).getLatitude().getBytes("UTF-8").length;
                                sizes += temp.get(i).getLongitude().getBytes("UTF-8").length;

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        logger.print("REQ_LATELY_DESTINATION count: " + count + " ,body: " + sizes);
                        sendSearchData(buildIntPairPacketB(sizes, count));

                        for (int i = 0; i < count; i++) {
                            sendSearchData(buildQuadPacket(temp.get(i).getAddress(), temp.get(i).getPhone(),
                                    temp.get(i).getMemo(), temp.get(i).getLatitude(), temp.get(i).getLongitude(), (byte) 0x01));
                            Thread.sleep(10);
                        }

                        logger.print("REQ_LATELY_DESTINATION DB\uc77d\uc5b4\uc11c \uc8fc\uaca0\uc74c");
                    } else {
                        sendSearchData(buildIntPairPacketB(4, 0));
                        logger.print("REQ_LATELY_DESTINATION \uc5c6\ub2e4\uace0 \ubcf4\ub0b4\uc900\ub2e4.");
                    }
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    sendSearchData(buildIntPairPacketB(4, 0));
                    return;
                }

            case (byte) 0xB9: { // 초기 화면 설정 요청
                if (isBookmarkDbPresent()) {
                    logger.print("REQ_SCREEN_SETUP \ubb34\uc870\uac74 0\ub85c \ub118\uae30\uaca0\uc74c");
                    sendSearchData(buildScreenSetupPacket((byte) 0x00));
                    return;
                }
                logger.print("\uc571 \ubbf8\uc124\uce58 : DB\uac00\uc5c6\uc74c \ubb34\uc870\uac74 0x00\ub85c \ub118\uae30\uaca0\uc74c");
                sendSearchData(buildScreenSetupPacket((byte) 0xF0));
                return;
            }

            case (byte) 0xBB: { // 즐겨찾기/최근목록 데이터
                byte[] mylens = new byte[4];
                readFully(is, 4, mylens);
                SocketRegistry.bytesToInt(mylens);

                readFully(is, 1, mylens);
                byte subCode = mylens[0];
                if (subCode == 0x01 || subCode == 0x05) { // add

                    readFully(is, 4, mylens);
                    int nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteA = readField(is, nlen);
                    String nameStr = SocketRegistry.decodeUtf8(byteA);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteB = readField(is, nlen);
                    String latString = SocketRegistry.decodeUtf8(byteB);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteC = readField(is, nlen);
                    String lonString = SocketRegistry.decodeUtf8(byteC);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteD = readField(is, nlen);
                    String addrString = SocketRegistry.decodeUtf8(byteD);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteE = readField(is, nlen);
                    String telString = SocketRegistry.decodeUtf8(byteE);

                    readFully(is, 1, mylens);
                    byte extraA = mylens[0];
                    readFully(is, 1, mylens);
                    byte extraB = mylens[0];

                    logger.print("AddBookMark_SendToApp");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {
                        AvnPacketHandler.instance.sendToSocket(buildBookmarkAddPacket(subCode, nameStr, latString, lonString,
                                addrString, telString, extraA, extraB));
                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \ucd94\uac00");
                    }

                } else if (subCode == 0x02) { // modify

                    readFully(is, 4, mylens);
                    int nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] notiByteA = readField(is, nlen);
                    String nameStr = SocketRegistry.decodeUtf8(notiByteA);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteB = readField(is, nlen);
                    String latString = SocketRegistry.decodeUtf8(byteB);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteC = readField(is, nlen);
                    String lonString = SocketRegistry.decodeUtf8(byteC);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteD = readField(is, nlen);
                    String addrString = SocketRegistry.decodeUtf8(byteD);

                    readFully(is, 4, mylens);
                    nlen = SocketRegistry.bytesToInt(mylens);
                    byte[] byteE = readField(is, nlen);
                    String telString = SocketRegistry.decodeUtf8(byteE);

                    logger.print("Modify_BookMark_SendToApp");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {

                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \uc218\uc815");
                        AvnPacketHandler.instance.sendToSocket(buildMultiPacket(subCode, nameStr, latString, lonString, addrString, telString));
                    }

                } else if (subCode == 0x03) { // delete

                    readFully(is, 4, mylens);
                    int nameLen = SocketRegistry.bytesToInt(mylens);
                    logger.print("nNameLen : " + nameLen);

                    byte[] insertName = readField(is, nameLen);
                    String recName = SocketRegistry.decodeUtf8(insertName);

                    logger.print("strName : " + recName);

                    logger.print("Modify_BookMark_SendToApp");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {
                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildPayloadFrame(subCode, recName));
                    } else {
                        logger.print("RES_BOOKMARK_DATA : DB\uc5d0 \uc0ad\uc81c");
                    }

                } else if (subCode == 0x04) {

                    logger.print("delAll_BookMark_SendToApp");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {
                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \uc990\uaca8\ucc3e\uae30  \uc804\uccb4\uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildAckFrame((byte) subCode));
                    } else {
                        try {
                            if (isBookmarkDbPresent()) {
                                logger.print("RES_BOOKMARK_DATA : DB\uc5d0 \uc990\uaca8\ucc3e\uae30 \uc804\uccb4\uc0ad\uc81c");
                                notifyText("1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (subCode == 0x06) {

                    logger.print("delAll_Lately_SendToApp");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {
                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \ucd5c\uadfc\ubaa9\uc801\uc9c0 \uc804\uccb4\uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildNakFrame((byte) subCode));
                    } else {
                        try {
                            if (isBookmarkDbPresent()) {
                                logger.print("RES_BOOKMARK_DATA : DB\uc5d0 \ucd5c\uadfc\ubaa9\uc801\uc9c0 \uc804\uccb4\uc0ad\uc81c");
                                notifyStatusText("1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (subCode == 0x07) {

                    logger.print("\ucd08\uae30 \ud654\uba74 \uc124\uc815 SendToApp");

                    readFully(is, 1, mylens);
                    byte firstscreen = mylens[0];
                    logger.print("\ucd08\uae30 \ud654\uba74 \uc124\uc815 SendToApp screenInfo\uac12 : " + firstscreen);

                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {

                        AvnPacketHandler.instance.sendToSocket(buildCodePacket(firstscreen));
                        SocketRegistry.setLastCodeB((byte) 0x99);

                    } else {
                        if (firstscreen == 0x00) {
                            SocketRegistry.setLastCodeB((byte) 0x00);
                            logger.print("TCPUtil.setFirstScreen((byte)0x00");
                        } else if (firstscreen == 0x01) {
                            SocketRegistry.setLastCodeB((byte) 0x01);
                            logger.print("TCPUtil.setFirstScreen((byte)0x01");
                        }
                    }

                } else if (subCode == 0x08) { // 최근검색 목록 추가

                    readFully(is, 4, mylens);
                    int nameLen = SocketRegistry.bytesToInt(mylens);
                    logger.print("nNameLen : " + nameLen);

                    byte[] insertName = readField(is, nameLen);
                    String recName = SocketRegistry.decodeUtf8(insertName);

                    logger.print("strName : " + recName);

                    logger.print("\ucd5c\uadfc\uac80\uc0c9 \ubaa9\ub85d \ucd94\uac00");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {

                        logger.print("\ucd5c\uadfc\uac80\uc0c9 \ubaa9\ub85d \ucd94\uac00 : app\uc5d0 \ucd94\uac00");
                        AvnPacketHandler.instance.sendToSocket(buildTextFrame(subCode, recName));

                    } else {
                        logger.print("\ucd5c\uadfc\uac80\uc0c9 \ubaa9\ub85d \ucd94\uac00 : DB\uc5d0 \ucd94\uac00");
                    }

                } else if (subCode == 0x09) { // 최근검색 목록 삭제

                    readFully(is, 4, mylens);
                    int nameLen = SocketRegistry.bytesToInt(mylens);
                    logger.print("nNameLen : " + nameLen);

                    byte[] insertName = readField(is, nameLen);
                    String recName = SocketRegistry.decodeUtf8(insertName);

                    logger.print("strName : " + recName);

                    logger.print("\ucd5c\uadfc\uac80\uc0c9 \ubaa9\ub85d \uc0ad\uc81c");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {

                        logger.print("\ucd5c\uadfc\uac80\uc0c9 \ubaa9\ub85d \uc0ad\uc81c : app\uc5d0 \uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildAltStringPacket(subCode, recName));

                    } else {
                        logger.print("\ucd5c\uadfc\uac80\uc0c9 \ubaa9\ub85d \uc0ad\uc81c : DB\uc5d0 \uc0ad\uc81c");
                    }

                } else if (subCode == 0x10) { // 최근목적지 목록 삭제

                    readFully(is, 4, mylens);
                    int nameLen = SocketRegistry.bytesToInt(mylens);
                    logger.print("nNameLen : " + nameLen);

                    byte[] insertName = readField(is, nameLen);
                    String recName = SocketRegistry.decodeUtf8(insertName);

                    logger.print("strName : " + recName);

                    logger.print("\ucd5c\uadfc\ubaa9\uc801\uc9c0 \ubaa9\ub85d \uc0ad\uc81c");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {

                        logger.print("\ucd5c\uadfc\ubaa9\uc801\uc9c0 \ubaa9\ub85d \uc0ad\uc81c : app\uc5d0 \uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildStringPacket(subCode, recName));

                    } else {
                        logger.print("\ucd5c\uadfc\ubaa9\uc801\uc9c0 \ubaa9\ub85d \uc0ad\uc81c : DB\uc5d0 \uc0ad\uc81c");
                    }
                }
                return;
            }

            case (byte) 0xC0: { // 음성검색 요청

                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                logger.print("km.inKeyguardRestrictedInputMode() : " + km.inKeyguardRestrictedInputMode());
                logger.print("isRunningProcess : " + isProcessRunning(context, pendingText));
                if (km.inKeyguardRestrictedInputMode()) {
                    sendSearchData(buildCountPacket(-2));
                    return;
                }

                if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {

                    bringTaskToFront(pendingText);
                    int trys = 0;
                    while (true) {

                        if (isTopActivity(pendingText)) {
                            Thread.sleep(1000);
                            break;
                        }
                        if (trys == 70) {
                            sendSearchData(buildCountPacket(-2));
                            break;
                        }

                        trys++;
                        bringTaskToFront(pendingText);
                        Thread.sleep(100);
                    }

                    sendSearchData(buildCountPacket(-1));

                    AvnPacketHandler.instance.sendToSocket(buildConstantPacketB());
                    return;
                }

                logger.print("\uc990\uaca8\ucc3e\uae30\uc571 \uc2e4\ud589\uc911\uc774\uc9c0 \uc54a\uc74c. \uc74c\uc131\uac80\uc0c9 \uc548\ub428");
                killProcess(context, pendingText);
                Intent sendIntent = context.getPackageManager().getLaunchIntentForPackage(pendingText);
                if (sendIntent != null) {
                    sendIntent.putExtra("slink", "slink");
                    context.startActivity(sendIntent);
                    return;
                }
                sendSearchData(buildCountPacket(-2));
                return;
            }

            case (byte) 0xC2: { // 즐겨찾기 장소 명령
                logger.print("REQ_BOOKMARK_PLACE_COMMAND_ACTION");
                byte[] lenss = new byte[4];
                readFully(is, 4, lenss);
                SocketRegistry.bytesToInt(lenss);
                readFully(is, 1, lenss);
                byte subCode = lenss[0];
                if (subCode == 0x02) {
                    readFully(is, 4, lenss);
                    int nameLen = SocketRegistry.bytesToInt(lenss);
                    byte[] nameBytes = readField(is, nameLen);
                    String placeName = SocketRegistry.decodeUtf8(nameBytes);
                    if (placeName.contains("<#s>")) {
                        placeName = splitText(placeName, ",")[1];
                    }
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {
                        AvnPacketHandler.instance.sendToSocket(buildPlaceCommandPacket(subCode, placeName));
                        logger.print("REQ_BOOKMARK_PLACE_COMMAND_ACTION : app\uc5d0 \ucd94\uac00, \uba85\uce6d : " + placeName);
                    }
                }
                return;
            }

            case (byte) 0xC4: { // AVN 화면 정보
                byte[] lengs = new byte[4];
                readFully(is, 4, lengs);
                SocketRegistry.bytesToInt(lengs);
                readFully(is, 1, lengs);

                byte cmd = lengs[0];
                SocketRegistry.setRequestByte(cmd);
                logger.print("AVN Screen Info : " + cmd);
                if (AvnPacketHandler.instance != null && AvnPacketHandler.socketOutputStream != null) {

                    AvnPacketHandler.instance.sendToSocket(buildCommandPacket(cmd));
                    SocketRegistry.setLastCodeA((byte) 0x00);

                } else {

                    if (cmd == 0x10) {
                        logger.print("\uac80\uc0c9\uc5b4\ub85c \ud654\uba74\uc804\ud658\ub41c\uac70 \uc800\uc7a5");
                        SocketRegistry.setLastCodeA((byte) 0x10);
                    }
                    if (cmd == 0x11) {
                        logger.print("\ubaa9\uc801\uc9c0\ub85c \ud654\uba74\uc804\ud658\ub41c\uac70 \uc800\uc7a5");
                        SocketRegistry.setLastCodeA((byte) 0x11);
                    }
                }
                return;
            }

            case (byte) 0xC8: { // 전화 걸기
                byte[] lengthBytes = new byte[4];
                readFully(is, 4, lengthBytes);
                SocketRegistry.bytesToInt(lengthBytes);
                readFully(is, 4, lengthBytes);
                int telLen = SocketRegistry.bytesToInt(lengthBytes);
                byte[] telBody = readField(is, telLen);
                String phoneNumber = SocketRegistry.decodeUtf8(telBody);
                logger.print("RES_CALL, Tel : " + phoneNumber);
                if (phoneNumber == null || phoneNumber.equals(" ") || phoneNumber.equals("")) {
                    return;
                }
                sendSearchData(buildCallPacket());
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkCallState();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkCallState();
                onCallRequested();
                return;
            }

            case (byte) 0xCA: { // 행정구역 목록
                byte[] lengs = new byte[4];
                readFully(is, 4, lengs);
                SocketRegistry.bytesToInt(lengs);
                readFully(is, 1, lengs);
                byte regionType = lengs[0];
                if (regionType == 0x01) {
                    ArrayList<String> regions = getSidoList();
                    sendSearchData(buildRegionListHeader(regionType, regions.size(), regions));
                    for (int i = 0; i < regions.size(); i++) {
                        sendSearchData(buildRegionListItem(regions, i));
                        Thread.sleep(10);
                    }
                } else if (regionType == 0x02) {
                    readFully(is, 4, lengs);
                    int siLen = SocketRegistry.bytesToInt(lengs);
                    byte[] siBytes = readField(is, siLen);
                    String siName = SocketRegistry.decodeUtf8(siBytes);
                    logger.print("siName : " + siName);
                    ArrayList<String> regions = getGuList(siName);
                    sendSearchData(buildRegionListHeader(regionType, regions.size(), regions));
                    for (int i = 0; i < regions.size(); i++) {
                        sendSearchData(buildRegionListItem(regions, i));
                        Thread.sleep(10);
                    }
                } else if (regionType == 0x03) {
                    readFully(is, 4, lengs);
                    int siLen = SocketRegistry.bytesToInt(lengs);
                    byte[] siBytes = readField(is, siLen);
                    String siName = SocketRegistry.decodeUtf8(siBytes);
                    readFully(is, 4, lengs);
                    int guLen = SocketRegistry.bytesToInt(lengs);
                    byte[] guBytes = readField(is, guLen);
                    String guName = SocketRegistry.decodeUtf8(guBytes);
                    logger.print("guName : " + guName);
                    ArrayList<String> regions = getDongList(siName, guName);
                    sendSearchData(buildRegionListHeader(regionType, regions.size(), regions));
                    for (int i = 0; i < regions.size(); i++) {
                        sendSearchData(buildRegionListItem(regions, i));
                        Thread.sleep(10);
                    }
                }
                logger.print("RES_ADMINISTRATIVE_RAW_SendToApp");
                return;
            }

            case (byte) 0xD0: { // 전화 상태
                logger.print("get - AVN_RES_TELEPHONE_STATE");
                byte[] lengs = new byte[4];
                readFully(is, 4, lengs);
                SocketRegistry.bytesToInt(lengs);
                readFully(is, 1, lengs);
                byte callState = lengs[0];
                if (callState == 0x01) {
                    answerCall();
                    return;
                }
                if (callState == 0x02) {
                    rejectCall();
                    int statusCallState = SlinkStatus.callState;
                    int statusCallType = SlinkStatus.callType;
                    sendSmsMessage(SocketRegistry.incomingNumber, context.getResources().getString(R.string.sms_drive));
                    return;
                }
                if (callState == 0x03) {
                    rejectCall();
                }
                return;
            }

            case (byte) 0xD1: // 최근 검색 목록
                logger.print("REQ_LATELY_SEARCH_LIST");
                try {
                    if (isBookmarkDbPresent()) {
                        ArrayList<String> searches = getRecentSearches();
                        int count;
                        if (searches == null) {
                            logger.print("temp == null)");
                            count = 0;
                        } else {
                            count = searches.size();
                            logger.print("temp.size()");
                        }
                        logger.print("REQ_LATELY_SEARCH_LIST size : " + count);
                        int sizes = 4;
                        for (int i = 0; i < count; i++) {
                            sizes += 4;
                            try {
                                sizes += searches.get(i).getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        logger.print("REQ_LATELY_SEARCH_LIST count: " + count + ", body: " + sizes);
                        sendSearchData(buildSearchListHeader(sizes, count));
                        for (int i = 0; i < count; i++) {
                            sendSearchData(buildSearchItemPacket(searches.get(i)));
                            Thread.sleep(10);
                        }
                        logger.print("REQ_LATELY_SEARCH_LIST DB\uc77d\uc5b4\uc11c \uc8fc\uaca0\uc74c");
                    } else {
                        sendSearchData(buildSearchListHeader(4, 0));
                        logger.print("REQ_LATELY_SEARCH_LIST \uc5c6\ub2e4\uace0 \ubcf4\ub0b4\uc900\ub2e4.");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    sendSearchData(buildSearchListHeader(4, 0));
                    return;
                }

            case (byte) 0xD5: { // 네비 GPS 정보
                logger.print("get - AVN_NAVIGATION_GPS");

                byte[] lengd = new byte[4];
                readFully(is, 4, lengd);
                SocketRegistry.bytesToInt(lengd);

                readFully(is, 4, lengd);
                int longlen = SocketRegistry.bytesToInt(lengd);
                byte[] longbyte = readField(is, longlen);
                String longStr = SocketRegistry.decodeUtf8(longbyte);

                readFully(is, 4, lengd);
                int latlen = SocketRegistry.bytesToInt(lengd);
                byte[] latbyte = readField(is, latlen);
                String latStr = SocketRegistry.decodeUtf8(latbyte);

                readFully(is, 4, lengd);
                int speed = SocketRegistry.bytesToInt(lengd);
                byte[] speedbyte = readField(is, speed);
                SocketRegistry.decodeUtf8(speedbyte);

                logger.print("get - AVN_NAVIGATION_GPS : " + longStr);
                logger.print("get - AVN_NAVIGATION_GPS : " + latStr);

                callIntent = new Intent("geofence_avngps_location_info");
                callIntent.putExtra("lon", longStr);
                callIntent.putExtra("lat", latStr);
                context.sendBroadcast(callIntent);
                return;
            }

            case (byte) 0xD8: { // 나의 폰 목록 (통화기록 / 즐겨찾기 연락처 / 전체 연락처)
                byte[] mByteBufff = new byte[4];
                readFully(is, 4, mByteBufff);
                readFully(is, 1, mByteBufff);
                byte myPhoneSubType = mByteBufff[0];

                readFully(is, 4, mByteBufff);
                int myPhoneBeginIndex = SocketRegistry.bytesToInt(mByteBufff);

                readFully(is, 4, mByteBufff);
                int myPhoneEndIndex = SocketRegistry.bytesToInt(mByteBufff);

                int headCount = 13;
                SimpleDateFormat dateFormatt = new SimpleDateFormat("MM\uc6d4 dd\uc77c HH:mm");

                if (myPhoneSubType == typeDefault) {

                    ContentResolver cr = context.getContentResolver();

                    // 제조사별 통화기록 타입 값
                    String manufacturer = Build.MANUFACTURER;
                    int failOut = -1;
                    int rejectCall = -1;
                    int outType = -1;
                    int inCall = -1;
                    int missCall = -1;

                    if (manufacturer.equalsIgnoreCase("samsung")) {
                        rejectCall = 5;
                    } else if (manufacturer.equalsIgnoreCase("lge")) {
                        failOut = 8;
                        rejectCall = 10;
                        outType = 7;
                        inCall = 6;
                        missCall = 5;
                    }

                    if (myPhoneBeginIndex == 0 && loadCount == 0) { // 첫 로드: 날짜별로 읽어오며 첫 페이지를 보낸다.

                        loadCount = configStore.getDiffDays();

                        contactList = null;
                        contactList = new ArrayList<CallRecord>();

                        boolean listSent = false;
                        while (true) {

                            if (loadCount > 100) {
                                return;
                            }

                            try {
                                configStore.getCallRecords(0, contactList, cr, false, loadCount);

                                if (!listSent) {
                                    listSent = true;

                                    int endIndex = myPhoneEndIndex + 1;
                                    for (int i = myPhoneBeginIndex; i < (endIndex > contactList.size() ? contactList.size() : endIndex); i++) {
                                        headCount++;
                                        headCount = headCount + 1 + 4;
                                        try {
                                            headCount += contactList.get(i).getTitle().getBytes("UTF-8").length;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        headCount += 4;
                                        try {
                                            headCount += contactList.get(i).getPhone().getBytes("UTF-8").length;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        headCount += 4;
                                        try {
                                            headCount += dateFormatt.format(contactList.get(i).getDate()).getBytes("UTF-8").length;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    sendSearchData(buildSetPacket((byte) 0xD9, headCount, typeDefault, contactList.size(),
                                            myPhoneBeginIndex,
                                            myPhoneEndIndex > contactList.size() ? contactList.size() - 1 : myPhoneEndIndex));

                                    for (int i = myPhoneBeginIndex; i < (endIndex > contactList.size() ? contactList.size() : endIndex); i++) {
                                        int count = contactList.get(i).getCount();

                                        int calType;
                                        if (count == 1 || count == 2 || count == 3 || count == rejectCall) {
                                            calType = 1;
                                        } else if (count == missCall || count == inCall || count == outType || count == failOut) {
                                            calType = 2;
                                        } else if (count == 40 || count == 50) {
                                            calType = 3;
                                        } else {
                                            calType = count > 100 ? 4 : 0;
                                        }

                                        int fileType;
                                        if (count == 1 || count == missCall || count == 40 || count == 137) {
                                            fileType = 1;
                                        } else if (count == 2 || count == inCall || count == 50 || count == 151) {
                                            fileType = 2;
                                        } else if (count == 3 || count == outType) {
                                            fileType = 3;
                                        } else if (count == rejectCall || count == failOut) {
                                            fileType = 4;
                                        } else {
                                            fileType = 0;
                                        }

                                        try {
                                            int length = contactList.get(i).getPhone().getBytes("UTF-8").length;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String contentPhone = contactList.get(i).getPhone();

                                        try {
                                            int length = contactList.get(i).getTitle().getBytes("UTF-8").length;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String title = contactList.get(i).getTitle();

                                        try {
                                            int length = dateFormatt.format(contactList.get(i).getDate()).getBytes("UTF-8").length;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                        sendSearchData(buildThreeStringPacket((byte) calType, (byte) fileType, contentPhone, title,
                                                dateFormatt.format(contactList.get(i).getDate())));
                                    }
                                }

                                loadCount++;
                            } catch (Exception e) {
                            }

                            if (contactList.size() >= 20) {
                                return;
                            }
                        }
                    }

                    if (contactList.size() != 0) {

                        if (myPhoneBeginIndex <= contactList.size()) {

                            int endIndex = myPhoneEndIndex + 1;
                            for (int i = myPhoneBeginIndex; i < (endIndex > contactList.size() ? contactList.size() : endIndex); i++) {
                                headCount++;
                                headCount = headCount + 1 + 4;
                                try {
                                    headCount += contactList.get(i).getTitle().getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                headCount += 4;
                                try {
                                    headCount += contactList.get(i).getPhone().getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                headCount += 4;
                                try {
                                    headCount += dateFormatt.format(contactList.get(i).getDate()).getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            sendSearchData(buildSetPacket((byte) 0xD9, headCount, typeDefault, contactList.size(),
                                    myPhoneBeginIndex, endIndex > contactList.size() ? contactList.size() - 1 : myPhoneEndIndex));

                        } else {
                            sendSearchData(buildSetPacket((byte) 0xD9, 13, typeDefault, 0, myPhoneBeginIndex, myPhoneEndIndex));
                        }

                        while (true) {

                            int length = myPhoneEndIndex + 1 > contactList.size() ? contactList.size() : myPhoneEndIndex + 1;
                            if (myPhoneBeginIndex >= length) {
                                return;
                            }

                            int count = contactList.get(myPhoneBeginIndex).getCount();

                            int calType;
                            if (count == 1 || count == 2 || count == 3 || count == rejectCall) {
                                calType = 1;
                            } else if (count == missCall || count == inCall || count == outType || count == failOut) {
                                calType = 2;
                            } else if (count == 40 || count == 50) {
                                calType = 3;
                            } else {
                                calType = count > 100 ? 4 : 0;
                            }

                            int fileType;
                            if (count == 1 || count == missCall || count == 40 || count == 137) {
                                fileType = 1;
                            } else if (count == 2 || count == inCall || count == 50 || count == 151) {
                                fileType = 2;
                            } else if (count == 3 || count == outType) {
                                fileType = 3;
                            } else if (count == rejectCall || count == failOut) {
                                fileType = 4;
                            } else {
                                fileType = 0;
                            }

                            try {
                                int len = contactList.get(myPhoneBeginIndex).getPhone().getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String contentPhone = contactList.get(myPhoneBeginIndex).getPhone();

                            try {
                                int len = contactList.get(myPhoneBeginIndex).getTitle().getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String title = contactList.get(myPhoneBeginIndex).getTitle();

                            try {
                                int len = dateFormatt.format(contactList.get(myPhoneBeginIndex).getDate()).getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            sendSearchData(buildThreeStringPacket((byte) calType, (byte) fileType, contentPhone, title,
                                    dateFormatt.format(contactList.get(myPhoneBeginIndex).getDate())));

                            myPhoneBeginIndex++;
                        }
                    }

                    sendSearchData(buildSetPacket((byte) 0xD9, 13, typeDefault, 0, 0, 0));
                    return;
                }

                if (myPhoneSubType == typeReply) { // 즐겨찾기 연락처

                    favoriteContacts = null;
                    favoriteContacts = new ArrayList<CallRecord>();

                    final Cursor cur = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{"_id", "contact_id", "display_name", "data1"},
                            "starred = 1",
                            null,
                            "display_name COLLATE LOCALIZED ASC");

                    if (cur.moveToFirst()) {

                        do {

                            String name = cur.getString(cur.getColumnIndex("display_name"));

                            if (name != null) {
                                boolean bo = false;
                                for (CallRecord record : favoriteContacts) { // 동일이름 카운트++
                                    if (record.getTitle().equalsIgnoreCase(name)) {
                                        record.incrementCount();
                                        bo = true;
                                        break;
                                    }
                                }

                                if (!bo) {
                                    String number = cur.getString(cur.getColumnIndex("data1"));
                                    String number2 = configStore.formatNumber(number);
                                    CallRecord rcd = new CallRecord(0, name, number2, null, null, null, 0, null);
                                    favoriteContacts.add(rcd);
                                }
                            }

                        } while (cur.moveToNext());

                        Collections.sort(favoriteContacts, new Comparator<CallRecord>() {
                            @Override
                            public int compare(CallRecord lhs, CallRecord rhs) {
                                return rhs.getCount() - lhs.getCount();
                            }
                        });

                        if (favoriteContacts.size() != 0) {

                            if (myPhoneBeginIndex <= favoriteContacts.size()) {

                                int endIndex = myPhoneEndIndex + 1;
                                for (int i = myPhoneBeginIndex; i < (endIndex > favoriteContacts.size() ? favoriteContacts.size() : endIndex); i++) {
                                    headCount++;
                                    headCount = headCount + 1 + 4;
                                    try {
                                        headCount += favoriteContacts.get(i).getTitle().getBytes("UTF-8").length;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    headCount += 4;
                                    try {
                                        headCount += favoriteContacts.get(i).getPhone().getBytes("UTF-8").length;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    headCount += 4;
                                }

                                sendSearchData(buildSetPacket((byte) 0xD9, headCount, typeReply, favoriteContacts.size(),
                                        myPhoneBeginIndex, endIndex > favoriteContacts.size() ? favoriteContacts.size() - 1 : myPhoneEndIndex));

                                for (; myPhoneBeginIndex < (endIndex > favoriteContacts.size() ? favoriteContacts.size() : endIndex); myPhoneBeginIndex++) {
                                    try {
                                        int length = favoriteContacts.get(myPhoneBeginIndex).getPhone().getBytes("UTF-8").length;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String contentPhone = favoriteContacts.get(myPhoneBeginIndex).getPhone();
                                    try {
                                        int length = favoriteContacts.get(myPhoneBeginIndex).getTitle().getBytes("UTF-8").length;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    sendSearchData(buildThreeStringPacket((byte) 0x00, (byte) 0x00, contentPhone,
                                            favoriteContacts.get(myPhoneBeginIndex).getTitle(), null));
                                }

                            } else {
                                sendSearchData(buildSetPacket((byte) 0xD9, 13, typeReply, 0, myPhoneBeginIndex, myPhoneEndIndex));
                            }
                        } else {
                            sendSearchData(buildSetPacket((byte) 0xD9, 13, typeReply, 0, 0, 0));
                        }

                    } else {
                        sendSearchData(buildSetPacket((byte) 0xD9, 13, typeReply, 0, 0, 0));
                    }
                    cur.close();
                    return;
                }

                if (myPhoneSubType == typeAll) { // 전체 연락처
                    ContentResolver cr = context.getContentResolver();

                    allContacts = null;
                    allContacts = new ArrayList<CallRecord>();

                    final Cursor cursor = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{"_id", "contact_id", "display_name", "data1"},
                            null,
                            null,
                            "display_name COLLATE LOCALIZED ASC");

                    if (cursor.moveToFirst()) {
                        do {
                            String name = cursor.getString(cursor.getColumnIndex("display_name"));
                            String phone = cursor.getString(cursor.getColumnIndex("data1"));
                            CallRecord rcd = new CallRecord(0, name, phone, null, null, null, 0, null);
                            allContacts.add(rcd);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    if (allContacts.size() != 0 && allContacts != null) {

                        if (myPhoneBeginIndex > allContacts.size()) {
                            sendSearchData(buildSetPacket((byte) 0xD9, 13, typeReply, 0, myPhoneBeginIndex, myPhoneEndIndex));
                            return;
                        }

                        int endIndex = myPhoneEndIndex + 1;
                        for (int i = myPhoneBeginIndex; i < (endIndex > allContacts.size() ? allContacts.size() : endIndex); i++) {
                            headCount++;
                            headCount = headCount + 1 + 4;
                            try {
                                headCount += allContacts.get(i).getTitle().getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            headCount += 4;
                            try {
                                headCount += allContacts.get(i).getPhone().getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            headCount += 4;
                        }

                        sendSearchData(buildSetPacket((byte) 0xD9, headCount, typeAll, allContacts.size(), myPhoneBeginIndex,
                                endIndex > allContacts.size() ? allContacts.size() - 1 : myPhoneEndIndex));

                        for (; myPhoneBeginIndex < (endIndex > allContacts.size() ? allContacts.size() : endIndex); myPhoneBeginIndex++) {
                            try {
                                int length = allContacts.get(myPhoneBeginIndex).getPhone().getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String contentPhone = allContacts.get(myPhoneBeginIndex).getPhone();
                            try {
                                int length = allContacts.get(myPhoneBeginIndex).getTitle().getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            sendSearchData(buildThreeStringPacket((byte) 0x00, (byte) 0x00, contentPhone,
                                    allContacts.get(myPhoneBeginIndex).getTitle(), null));
                        }
                        return;
                    }

                    sendSearchData(buildSetPacket((byte) 0xD9, 13, typeReply, 0, 0, 0));
                }
                return;
            }

            case (byte) 0x10: { // 초기 접속
                logger.print("get - AVN_RES_INITIALIZE");
                SocketRegistry.setSubSocket(avnSocket);
                SocketRegistry.isCancelled = true;
                connections.header.setSocket(avnSocket);
                byte[] nameBuf = new byte[4];
                readFully(is, 4, nameBuf);
                SocketRegistry.bytesToInt(nameBuf);

                readFully(is, 4, nameBuf);
                int nlen = SocketRegistry.bytesToInt(nameBuf);
                byte[] statusName = readField(is, nlen);

                connections.header.setDeviceName(statusName);

                SocketRegistry.statusText = SocketRegistry.decodeUtf8(statusName);

                logger.print("\ub514\ubc14\uc774\uc2a4 \uc774\ub984 : " + SocketRegistry.statusText);

                prefs.setProductKey(SocketRegistry.statusText.toUpperCase());

                byte[] macAddress = new byte[6];
                readFully(is, 6, macAddress);
                connections.header.setMacAddress(macAddress);

                String macName = "";
                for (int n = 0; n < 6; n++) {
                    macName += String.format("%02X%s", macAddress[n], (n < 5) ? ":" : "");
                }

                logger.print("macAddress\ub984 : " + macName);
                SlinkController.extraParam = macName;

                readFully(is, 1, nameBuf);
                byte productId = nameBuf[0];
                connections.header.setProductId(productId);

                readFully(is, 1, nameBuf);
                byte reserved0 = nameBuf[0];
                connections.header.setReserved(reserved0);

                readFully(is, 4, nameBuf);
                int nidType = SocketRegistry.bytesToInt(nameBuf);
                connections.header.setNidType(nidType);

                readFully(is, 4, nameBuf);
                int duration = SocketRegistry.bytesToInt(nameBuf);
                connections.header.setDuration(duration);

                byte[] productName = new byte[16];
                readFully(is, 16, productName);
                String osStr = decodeFixedString(productName);

                byte[] systemAppName = new byte[16];
                readFully(is, 16, systemAppName);
                String sysAppStr = decodeFixedString(systemAppName);

                byte[] agentVersion = new byte[16];
                readFully(is, 16, agentVersion);
                String agentVersionStr = decodeFixedString(agentVersion);

                logger.print("agentversion \t: " + agentVersionStr);
                String agentStr;
                if (agentVersionStr != null && agentVersionStr.length() == 7) {
                    agentStr = formatAgentVersion(agentVersionStr);
                } else {
                    agentStr = agentVersionStr;
                }

                logger.print("osStr \t\t: " + osStr);
                logger.print("sysAppStr \t: " + sysAppStr);
                logger.print("agentStr \t: " + agentStr);

                prefs.setAvnMacAddress(macName);
                prefs.setAvnVersion(agentVersionStr);
                SocketRegistry.pendingPackage = agentStr;

                new AuthChecker(context, authCallback);
                retryCount = 0;

                Thread.sleep(1000);
                if (BLE_OptionMainAlertDlg_portrait.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    BLE_OptionMainAlertDlg_portrait.instance.preferenceHandler.sendMessage(msg);
                }

                readFully(is, 4, nameBuf);
                int conFrim = SocketRegistry.bytesToInt(nameBuf);
                logger.print("conFirmCount : " + conFrim);
                prefs.setAuth(conFrim);

                if (SlinkController.notifyEnabled) {

                    downloader = new AuthChecker(context, checkCallback);

                    String subScriberId;
                    try {
                        String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                        if (number != null) {
                            subScriberId = "0" + number.substring(number.length() - 10, number.length());
                        } else {
                            subScriberId = "USIM_Problem";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        subScriberId = "USIM_Problem";
                    }

                    logger.print("PhoneNumber : " + subScriberId);

                    String serialNumber = getSerialNumber();
                    prefs.setVendorKey("");

                    sendRegistration(prefs.getPndAccessibleAddress(), "", subScriberId,
                            BLE_SlinkMainService.instance.getWlanMacAddress(), serialNumber, agentStr);

                    connectionStore.insertProduct("", prefs.getProductKey(), "0.0.1.0", sysAppStr, agentStr, "0", "0",
                            "0", "0", "0", "0", "0");

                } else {
                    Log.e("\ud64d\uae38\ub3d9", "\uc778\uc99d \uc11c\ubc84 \ub2e4\ub140\uc624\uc9c0\uc54a\ub294 \uc124\uc815\uc774\ub2e4. \ubb34\uc870\uac74 \uc131\uacf5\uc774\ub2e4.");
                    prefs.setAuth(0);
                }
                prefs.setAvnAccessState(true);

                // 접속 허가를 최대 1분간 기다린다.
                int count = 0;
                boolean time;
                while (true) {
                    if (!prefs.isAvnAccessState()) {
                        time = true;
                        break;
                    }
                    count += 1;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        prefs.setAvnAccessState(false);
                        SlinkController.instance.stopSlinkService(false);
                        time = false;
                        break;
                    }

                    Log.i("\ud64d\uae38\ub3d9", "access 1\ubd84\ub3d9\uc548 \ub300\uae30\uc911.." + count + "\ucd08");

                    if (count != 60) {
                        if (isReady) {
                            continue;
                        }
                        time = false;
                        break;
                    }

                    Log.i("\ud64d\uae38\ub3d9", "access 1\ubd84\ub3d9\uc548 \ud5c8\uc6a9\uc744 \ub20c\ub7ec\uc8fc\uc9c0 \uc54a\uc544 \ucde8\uc18c \uc2dc\ud0a8\ub2e4.");
                    if (SlinkController.instance != null) {
                        ConnectAccessPopup popup = ConnectAccessPopup.instance;
                        if (popup != null) {
                            popup.finish();
                        }
                        if (!isTopActivity("co.kr.eldalor.slink_BLE")) {
                            Intent intent = new Intent(context, SmartSearchMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        SlinkController.instance.stopSlinkService(false);
                    }
                    time = false;
                    break;
                }

                if (time) { // 1분내로 허가했다.
                    prefs.setAvnAccessState(false);
                    FirmwareInfo info = connectionStore.getProduct(prefs.getProductKey());
                    if (info != null) {
                        boolean ac = isUpdateRequired(osStr, sysAppStr, agentStr, info);
                        if (retryCount > 4 && failCount > 0) {
                            ac = true;
                        }
                        logger.print("versionCheck : " + ac);
                    }
                }

                Thread.sleep(500);
                if (BLE_SlinkMainService.instance != null && BLE_SlinkMainService.phoneStateListener != null) {
                    BLE_SlinkMainService.phoneStateListener.setHandler(instance);
                }

                logger.print("\uc5c5\ub370\uc774\ud2b8\uc5c6\uc74c null !!!!!!");
                sendSearchData(buildDeviceStatusPacket((byte) 0x10, (byte) 0x10));
                return;
            }

            case (byte) 0x11: { // 접속허가 결과

                logger.print("get - AVN_RES_INITIALIZE_ACCEPT");
                SocketRegistry.setSubSocket(avnSocket);
                SocketRegistry.isCancelled = true;
                connections.header.setSocket(avnSocket);

                byte[] initLen = new byte[4];
                readFully(is, 4, initLen);
                SocketRegistry.bytesToInt(initLen);
                readFully(is, 1, initLen);

                if (initLen[0] == 0x01) {

                    prefs.setPndAccessibleAddress(BLE_SlinkMainService.pndAddress);
                    prefs.setPndAccessibleName(BLE_SlinkMainService.targetName);
                    sendSearchData(buildSizeCountPacket(4, 0));
                    prefs.setState(3);
                    NotificationUpdater notifier = BLE_SlinkMainService.notifier;
                    if (notifier != null) {
                        notifier.updateNotification(R.drawable.spniti_2, NotificationUpdater.connectedMessage);
                    }
                    if (BLE_SlinkMainService.startIntent != null) {
                        if (SmartSearchMainActivity.instance != null) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
                            logger.print("setCircleIcon() avnPaser");
                        } else {
                            logger.print("setCircleIcon() avnPaser null");
                        }
                        if (CircleMenuMainActivity.sInstance != null) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
                        } else if (BLE_CircleMenuMainActivity.instance != null) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
                        }
                    }

                    if (prefs.isReserve()) { // 예약된 목적지를 보낸다.

                        if (BookmarkSearchFragment2.instance != null) {
                            Thread.sleep(4000);
                            BookmarkSearchFragment2.instance.setDestination(false, prefs.getReserveName(), prefs.getReserveAddr(),
                                    prefs.getReserveTel(), prefs.getReserveLon(), prefs.getReserveLat());
                        } else {
                            Thread.sleep(4000);
                            new SlinkSender(context).sendSlinkData(false, prefs.getReserveName(), prefs.getReserveAddr(),
                                    prefs.getReserveTel(), prefs.getReserveLon(), prefs.getReserveLat());
                        }
                        prefs.setReserve(false);
                        prefs.setReserveName("");
                        prefs.setReserveAddr("");
                        prefs.setReserveTel("");
                        prefs.setReserveLon("");
                        prefs.setReserveLat("");

                        Message msg = Message.obtain();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                    return;
                }

                BLE_SlinkMainService.pndAddress = null;
                BLE_SlinkMainService.targetName = null;
                BLE_SlinkMainService.stopBleConnection();
                return;
            }

            case (byte) 0x20: // 서비스 목록 (활성)

                logger.print("get - AVN_ASK_SERVICE_LIST_TRUE");

                for (int i = 0; i < counter2; i++) {

                    logger.print("mInfoArray.get(servicecount).active : " + itemList.get(i).active);
                    logger.print("mInfoArray.get(servicecount).servicecode : " + itemList.get(i).serviceCode);
                    if (itemList.get(i).active == 1) {

                        Socket appsock = SocketRegistry.getMainSocket();
                        if (appsock != null) {
                            try {
                                logger.print("----- APP SOCKET NOT NULL ------ ");
                                appOutput = new DataOutputStream(appsock.getOutputStream());

                                if (itemList.get(i).serviceCode == 0x20) {
                                    sendToApp(buildNaviCaptureStart((byte) 0xC0));
                                    return;
                                }
                                if (itemList.get(i).serviceCode == 0x50) {
                                    sendToApp(buildObdCaptureStart((byte) 0xB0));
                                    return;
                                }
                                if (itemList.get(i).serviceCode != 0x10 && itemList.get(i).serviceCode != 0x11) {
                                    return;
                                }
                                sendToApp(buildPlayerPositionRequest());
                                return;

                            } catch (IOException e) {
                                e.printStackTrace();
                                logger.print("AVN_ASK_SERVICE_LIST_TRUE appsock IOException");
                            }
                        }
                        return;
                    }
                }
                return;

            case (byte) 0x21:

                logger.print("get - AVN_ASK_SERVICE_LIST_FALSE");
                return;

            case (byte) 0x40: { // Keep 데이터
                SocketRegistry.setProgramStopped(false);
                byte[] lengh = new byte[4];
                readFully(is, 4, lengh);
                int bodyLen = SocketRegistry.bytesToInt(lengh);
                logger.print("------------ Keep Data body: " + bodyLen);
                readFully(is, 4, lengh);
                int uniqueLen = SocketRegistry.bytesToInt(lengh);
                logger.print("------------ Keep Data unique len: " + uniqueLen);
                if (uniqueLen > 256) {
                    return;
                }
                cachedBytes = readField(is, uniqueLen);
                bookmarkCache.setUniqueId(cachedBytes);
                logger.print("------------ Keep Data unique len : " + SocketRegistry.decodeUtf8(cachedBytes));
                readFully(is, 1, lengh);
                byte keepCmd = lengh[0];
                bookmarkCache.setCommand(keepCmd);
                KeepAliveMonitor.timeoutCount = 0;
                if (keepCmd == (byte) 0xCC) {
                    String uniqueId = new String(cachedBytes, 0, cachedBytes.length);
                    logger.print("------------ \ud14c\ub354\ub9c1 \ub04a\uae40 \ubc29\uc9c0 \ub300\uae30\uc0c1\ud0dc \ud328\ud0b7 -------------"
                            + uniqueId);
                    logger.print("------------ \ud14c\ub354\ub9c1 \ub04a\uae40 \ubc29\uc9c0 \ub300\uae30\uc0c1\ud0dc \ud328\ud0b7 AVN \uc804\uc1a1 -------------");
                    return;
                }
                readFully(is, 4, lengh);
                if (keepCmd == 0x04) {
                    int contentLen = SocketRegistry.bytesToInt(lengh);
                    bookmarkCache.setBodyLength(contentLen);
                    byte[] contentBytes = readField(is, contentLen);
                    bookmarkCache.setBody(contentBytes);
                    SocketRegistry.decodeUtf8(contentBytes);
                } else {
                    int contentsTime = SocketRegistry.bytesToInt(lengh);
                    bookmarkCache.setBodyLength(contentsTime);
                    if (SocketRegistry.decodeUtf8(cachedBytes).equalsIgnoreCase("slink.co.kr.eldalor.audioplayer")
                            || SocketRegistry.decodeUtf8(cachedBytes).equalsIgnoreCase("slink.co.kr.eldalor.MoviePlayer")
                            || SocketRegistry.decodeUtf8(cachedBytes).equalsIgnoreCase("slink.co.kr.eldalor.ImageViewer")) {
                        logger.print("------------ Keep Data unique contentsTime: " + contentsTime);
                        try {
                            contentsDb.updateRecord("contentsDB", SocketRegistry.decodeUtf8(cachedBytes), String.valueOf(contentsTime));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // DB를 다시 만들고 기본 레코드를 넣은 뒤 재시도
                            contentsDb = new RecordStore(context, "contentsDB");
                            contentsDb.insert("slink.co.kr.eldalor.audioplayer", "Exception", "0");
                            contentsDb.insert("slink.co.kr.eldalor.MoviePlayer", "Exception", "0");
                            contentsDb.insert("slink.co.kr.eldalor.ImageViewer", "Exception", "0");
                            contentsDb.insert("lastProgram", "", "");
                            contentsDb.updateRecord("contentsDB", SocketRegistry.decodeUtf8(cachedBytes), String.valueOf(contentsTime));
                        }
                    }
                }

                if (cache.size() == 0) {
                    cache.add(bookmarkCache);
                } else {
                    cache.set(0, bookmarkCache);
                }
                new ClientRegistry();
                ClientRegistry registry = SocketRegistry.getClientRegistry();
                if (registry != null) {
                    ClientConnection[] clients = registry.getConnections();
                    for (int i = 0; i < clients.length; i++) {
                        if (clients[i].getPackageName().equals(pendingNumber)) {
                            Socket clientSocket = appSocket = clients[i].getSocket();
                            registry.connectionMap.remove(clientSocket);
                            break;
                        }
                    }
                }
                if (appSocket != null && appSocket.isConnected()) {
                    try {
                        appOutput = new DataOutputStream(appSocket.getOutputStream());
                        sendToApp(buildResumePacket());
                        ComponentName topActivity = ((ActivityManager) context.getApplicationContext()
                                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
                        String packageName = pendingNumber;
                        if (packageName != null && packageName.equals(topActivity.getPackageName())) {
                            sendToApp(buildResumePacket());
                        }
                        if (appSocket != null) {
                            try {
                                appSocket.close();
                                appSocket = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            appLauncher = new SLinkDatabase(context);
                            appLauncher.startApp(pendingNumber, null, null, null, -1, -1, 0, null, null);
                        }
                    } catch (IOException e) {
                        appSocket = null;
                    }
                }
                SocketRegistry.releasePackage(pendingNumber);
                return;
            }

            case (byte) 0x5B: // 벨소리 설정
                try {
                    byte[] lengh = new byte[4];
                    readFully(is, 4, lengh);
                    SocketRegistry.bytesToInt(lengh);
                    readFully(is, 4, lengh);
                    int idLen = SocketRegistry.bytesToInt(lengh);
                    byte[] idBytes = readField(is, idLen);
                    String audioId = SocketRegistry.decodeUtf8(idBytes);
                    Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            "_id == ?", new String[]{audioId}, null);
                    cursor.moveToNext();
                    String path = Uri.parse("file://" + cursor.getString(cursor.getColumnIndex("_data"))).getPath();
                    Cursor cursor1 = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            "_data = ?", new String[]{path}, null);
                    cursor1.moveToNext();
                    if (cursor1 != null) {
                        int audioRowId = cursor1.getInt(0);
                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioRowId);
                        logger.printInfo("URI : " + uri.toString());
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    }
                    return;
                } catch (Exception e) {
                    logger.print("AVN_REQ_BELL_SOUND Exception");
                    return;
                }

            case (byte) 0x60:
                SocketRegistry.setProgramStopped(true);
                contentsDb.resetRecord("contentsDB", "lastProgram", "0");
                return;

            case (byte) 0x71: { // TTS 중지
                SocketRegistry.setSubSocket(avnSocket);
                SocketRegistry.isCancelled = true;
                connections.header.setSocket(avnSocket);
                byte[] lengh = new byte[4];
                readFully(is, 4, lengh);
                SocketRegistry.bytesToInt(lengh);
                readFully(is, 1, lengh);
                if (lengh[0] == 0x01) {
                    TextToSpeech speech = tts;
                    if (speech != null) {
                        speech.stop();
                    }
                }
                return;
            }

            case (byte) 0x7A: { // TTS 파일 경로
                byte[] lengh = new byte[4];
                readFully(is, 4, lengh);
                SocketRegistry.bytesToInt(lengh);
                readFully(is, 1, lengh);
                byte ttsType = lengh[0];
                if (prefs.getTtsOutputMode() == 1) {
                    String ttsPath = FileMigrator.getFilePath(context, "/slink_BLE/") + "tts" + BLE_SlinkMainService.ttsFileIndex
                            + ".wav";
                    sendSearchData(buildTtsFilePacket(ttsType,
                            ttsPath.substring(ttsPath.split("/")[1].getBytes().length + 1, ttsPath.getBytes().length).getBytes()));
                    if (new File(ttsPath).exists()) {
                        logger.print("tts\ub294 \uc774\uc81c\ubd80\ud130 \uc9c0\uc6b0\uc9c0\uc54a\ub294\ub2e4!!!!!!!!!!");
                    }
                }
                return;
            }

            case (byte) 0x7C: { // 음성
                logger.print("get - AVN_RES_TTS");
                byte[] lengh = new byte[4];
                readFully(is, 4, lengh);
                SocketRegistry.bytesToInt(lengh);

                readFully(is, 4, lengh);
                int commandLen = SocketRegistry.bytesToInt(lengh);
                readField(is, commandLen);
                return;
            }

            default:
                return;
            }
        }
    }

    private byte[] readField(DataInputStream is, int len) {
        if (len <= 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] chunk = new byte[Math.min(len, 8192)];
        int remaining = len;
        try {
            while (remaining > 0) {
                int n = Math.min(remaining, chunk.length);
                is.readFully(chunk, 0, n);
                out.write(chunk, 0, n);
                remaining -= n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
