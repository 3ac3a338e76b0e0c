/*
 * Serves a car head unit over a socket. handleAvnPacket receives a message whose four header bytes
 * are in data, checks the three sync bytes and dispatches on the fourth. It then reads the rest of
 * the body from the stream and either answers or relays the request. Replies to the head unit go
 * through sendSearchData to the socket SocketRegistry.getSubSocket returns. Requests for companion
 * apps go out through sendToAvn, sendToApp or AvnPacketHandler.instance.sendToSocket. Most other
 * methods build those frames with ByteBuffer, whose default big-endian order writes every int
 * length high byte first, and collect the data they carry from the bookmark, region, call log and
 * contact stores. handleAvnPacket is the only place that assigns context, link and the lazily
 * created databases, so it must run before any method that uses them; its 0x10, 0x11 and 0x71
 * cases hand the current socket to SocketRegistry.setSubSocket.
 */
package app.avn.protocol;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telecom.TelecomManager;
import app.settings.SlinkPreferences;
import app.update.AuthChecker;
import co.kr.eldalor.slink.AcceptCallActivity;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.CallLogManager;
import co.kr.eldalor.util.CallRecord;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.ServiceInfo;
import app.productdb.ProductRepository;
import app.data.db.RecordStore;
import app.db.RegionDatabase;
import app.common.PlaceRecord;
import java.io.DataOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment;
import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import app.places.db.BookmarkDatabase;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import android.speech.tts.UtteranceProgressListener;
import app.productdb.FirmwareInfo;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.service.SlinkUpdateService;
import co.kr.eldalor.util.PhoneCallListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import android.content.ComponentName;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.regex.Pattern;
import app.db.RegionItem;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.media.RingtoneManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import co.kr.eldalor.dialog.ConnectAccessPopup;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.notification.NotificationUpdater;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkSender;
import co.kr.eldalor.slink.SlinkStatus;
import co.kr.eldalor.util.SLinkDatabase;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

/**
 * One object carries all per-connection state. Most fields are filled lazily by handleAvnPacket
 * rather than by the constructor, so a handler that has never received a packet has a null
 * context, link, databases and streams.
 */
public class AvnCommandHandler {
    /**
     * Unique string decoded in the 0x40 keep case. It is matched against client names in the
     * session registry, compared with the top activity's package, and finally passed to
     * SocketRegistry.releasePackage.
     */
    private static String pendingNumber;
    /**
     * Assigned by handleAvnPacket only while still null, so it keeps the first handler that
     * processed a packet. The 0x10 case hands this object to the phone and call state listeners.
     */
    public static AvnCommandHandler instance;
    /**
     * Overwritten with this on every handleAvnPacket call, so it names the handler that saw the
     * latest packet.
     */
    public static AvnCommandHandler current;
    /**
     * Set by handleAvnPacket to one fixed package name before dispatch. The 0xC0 voice search case
     * uses it to bring that app forward, test whether it is on top, kill it and relaunch it.
     */
    private static String pendingText;
    /**
     * Shared by all instances. speakText creates it on first use and later calls reuse it, and the
     * 0x71 case stops whatever it is speaking.
     */
    public static TextToSpeech tts;
    private static final Comparator<PlaceRecord> endDateTextOrder;
    private static final Comparator<PlaceRecord> endDateNumericOrder;
    private static final Comparator<PlaceRecord> startDateNumericOrder;
    private ProductRepository productRepository;
    private RecordStore recordStore;
    /**
     * Authentication client that the 0x10 case builds with checkCallback when notifications are
     * enabled; sendRegistration sends its request through it.
     */
    private AuthChecker downloader;
    /**
     * checkCallback sets this to false on every reply it handles, whatever the outcome.
     */
    private boolean checkPending;
    /**
     * Outcome kept by checkCallback. It is 1 for an accepted reply or the exact reply "1", and 0
     * for an error, a null, an unparsable reply or "0". It is -1 for the exact reply "-1".
     */
    private int checkResult;
    private RegionDatabase regionRepository;
    private String modelName;
    private CallLogManager callLogManager;
    /**
     * Counts update checker replies, as weighted by updateCallback. The 0x10 case resets it to 0,
     * then compares it after access is granted, and isUpdateRequired also compares it.
     */
    private int retryCount;
    private int downloadCount;
    /**
     * Holds the first four characters of the last authentication reply, or the two characters
     * after an "err:" prefix. It is empty after a null or unparsable reply or the status replies
     * "0" and "-1".
     */
    private String checkSum;
    private Intent lastIntent;
    /**
     * Preferences, created on the first handleAvnPacket call; nearly every case and both
     * authentication callbacks read or write them.
     */
    private SlinkPreferences link;
    /**
     * Stream opened on an app socket by the 0xA0, 0x20 and 0x40 cases. sendToApp writes to it and
     * does nothing while it is null.
     */
    private DataOutputStream appOutput = null;
    /**
     * Stream opened on the navigation app socket by the 0x90 case. sendToAvn writes to it and does
     * nothing while it is null.
     */
    private DataOutputStream avnOutput = null;
    private DataOutputStream obdOutput = null;
    /**
     * Sync bytes 0x0A, 0xCC (-52 as a signed byte) and 0x0A that start every frame built from
     * these fields. Incoming packets are checked against head1 to head3, which hold the same
     * values.
     */
    private byte headerByte1 = 10;
    private byte headerByte2 = -52;
    private byte headerByte3 = 10;
    private ServiceInfo currentService = null;
    private ArrayList<ServiceInfo> itemList = null;
    private Context context = null;
    /**
     * A single PacketBuffer refilled by each 0x40 keep packet and stored at index 0 of the
     * caller's cache list.
     */
    private PacketBuffer bookmarkCache = new PacketBuffer();
    private int packetCount = 0;
    private DebugLog logger = new DebugLog();
    /**
     * Socket of the app client matched in the 0x40 case. It is closed there after that client is
     * notified, and also in closeStreams.
     */
    private Socket appSocket = null;
    /**
     * The socket of the packet being handled, replaced on each handleAvnPacket call.
     */
    private Socket avnSocket = null;
    private ServerAcceptThread appServerThread = null;
    private ServerAcceptThread avnServerThread = null;
    private ServerAcceptThread obdServerThread = null;
    private String remoteAddress = null;
    private int connectionState = 0;
    private ArrayList<CallRecord> receivedCalls = null;
    private ArrayList<CallRecord> dialedCalls = null;
    private ArrayList<CallRecord> missedCalls = null;
    private byte[] pendingData = null;
    private ServerAcceptThread obdBitmapServer = null;
    public boolean connected = false;
    private byte channelApp = 1;
    private byte channelAvn = 2;
    private byte channelObd = 3;
    /**
     * Starts at 0. The first call-log load in 0xD8 replaces it with configStore.getDiffDays() and
     * raises it by one per pass. While it is not 0, a request from index 0 is served from the
     * stored list instead of reloading. resetCount sets it back to 0.
     */
    public int loadCount; // 통화기록을 읽어올 날짜 카운트 (100 초과시 중단)

    /**
     * Receives authentication replies for the request sendRegistration makes. It updates
     * checkResult, checkPending and checkSum and manages the downloaded button images.
     */
    AuthChecker.AuthCallback checkCallback;

    /**
     * Receives update checker replies and counts them in retryCount.
     */
    AuthChecker.AuthCallback updateCallback;

    /**
     * Main-thread handler that reloads whichever bookmark list is visible; the content of the
     * message is not examined.
     */
    public Handler uiHandler;

    static {
        Uri.parse("content://media/external/audio/albumart");
        new BitmapFactory.Options();
        tts = null;
        new Comparator<PlaceRecord>() {
            private final Collator collator = Collator.getInstance();
            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                return collator.compare(a.getExploreDate(), b.getExploreDate());
            }
        };
        // Orders by bookmarkDate compared as locale-aware text with Collator, so "9" sorts after
        // "10" because the first characters decide.
        endDateTextOrder = new Comparator<PlaceRecord>() {
            private final Collator collator = Collator.getInstance();
            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                return collator.compare(a.getBookmarkDate(), b.getBookmarkDate());
            }
        };
        // Newest first
        endDateNumericOrder = new Comparator<PlaceRecord>() {
            {
                Collator.getInstance();
            }

            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                // Parses both bookmarkDate strings as long and returns -1 when a is larger, which
                // gives descending order: records with 150 and 120 sort as 150 then 120. A null or
                // non-numeric date makes Long.parseLong throw NumberFormatException out of the
                // sort.
                return Long.parseLong(a.getBookmarkDate()) > Long.parseLong(b.getBookmarkDate()) ? -1
                        : Long.parseLong(a.getBookmarkDate()) < Long.parseLong(b.getBookmarkDate()) ? 1 : 0;
            }
        };
        // Newest first
        startDateNumericOrder = new Comparator<PlaceRecord>() {
            {
                Collator.getInstance();
            }

            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                // Applies the same descending numeric rule to exploreDate.
                return Long.parseLong(a.getExploreDate()) > Long.parseLong(b.getExploreDate()) ? -1
                        : Long.parseLong(a.getExploreDate()) < Long.parseLong(b.getExploreDate()) ? 1 : 0;
            }
        };
        // The two numeric comparators are also reached through these names. bookmarkComparator
        // sorts loadBookmarks results and byTimeDescComparator sorts the 0xB7 recent destination
        // list.
        bookmarkComparator = endDateNumericOrder;
        byTimeDescComparator = startDateNumericOrder;
    }

    /**
     * Builds only the two AuthChecker callbacks and the main-thread handler. Both callbacks read
     * context and link, which stay null until handleAvnPacket supplies them.
     */
    public AvnCommandHandler() {
        new Deflater();
        loadCount = 0;

        // Handles the authentication reply passed in as downloadURL. A first stage parses a
        // four-character prefix and manages the cached button images. A second stage then treats
        // the exact replies "0", "1" and "-1" as status codes that override checkResult. Trace for
        // "1": substring(0, 4) throws on the one-character string, the catch falls through to the
        // reset (result 0, checkSum empty), and the second stage sets checkResult to 1.
        checkCallback = new AuthChecker.AuthCallback() {
            @Override
            public void onResult(String downloadURL, String filename) {
                logger.print("인증확인코드 downloadURL : " + downloadURL);

                // A missing or unparsable response ends in the reset at the bottom of this block
                checkBlock:
                {
                    // A null reply goes straight to the reset below and also skips the whole
                    // second stage.
                    if (downloadURL != null) {
                        try {
                            // Replies shorter than four characters throw here; the exception is
                            // printed and control reaches the reset after the try.
                            checkSum = downloadURL.substring(0, 4);
                            boolean isError = false;

                            // An "err:" prefix marks an error reply. The two characters after it
                            // become checkSum, so "err:05x" gives "05", and the image handling
                            // below is skipped.
                            if (checkSum.equalsIgnoreCase("err:")) {
                                checkSum = downloadURL.substring(4, 6);
                                isError = true;
                            }
                            // Set before the branches so a reply that reaches the download code
                            // counts as success; only the error branch further down lowers it to
                            // 0.
                            checkResult = 1;
                            checkPending = false;

                            logger.print("인증확인코드 mCheckSum : " + checkSum);
                            String oldpath = link.getButtonImageState();
                            logger.print("인증확인코드 mPref.getButtonImage() : " + oldpath);
                            // All downloaded images go into this Temp folder, and the stored
                            // button image paths point into it.
                            String folderPath = FileMigrator.getFilePath(context, "/slink_BLE/files/Temp/");


                            // The image location is whatever follows the first '>' in the reply.
                            // indexOf returns -1 when there is none, so the whole reply is
                            // appended. Replies of nine characters or fewer carry no image and
                            // take the clearing branch below.
                            if (!isError && downloadURL.length() > 9 ) {
                                String mModelButtonPath = "https://auth.vendor.example/authentication/" + downloadURL.substring(downloadURL.indexOf(">")+1, downloadURL.length());

                                // fname is the last path segment of the image location. It names
                                // the saved main file and, with _s inserted before the extension,
                                // the second image.
                                String fname = mModelButtonPath.substring(mModelButtonPath.lastIndexOf("/")+1, mModelButtonPath.length());
                                logger.print("인증확인코드 파일명 : " + filename);
                                logger.print("인증확인코드 mModelButtonPath : " + mModelButtonPath);
                                // Four cases lead to the same download: no stored image state, an
                                // empty state, a state that differs from the new location, or an
                                // unchanged state whose saved file has gone. Each case downloads
                                // the main image and a small variant, then stores both local paths
                                // and the remote location as the new state.
                                if (oldpath == null) {
                                    downloadImage(mModelButtonPath, folderPath + fname);
                                    // Example for a location ending in /m1/btn.png: fname is
                                    // btn.png, MainImage is png and SubImage is btn. Date is
                                    // everything up to and including the last slash, so the second
                                    // download fetches btn_s.png from that same directory into the
                                    // Temp folder. A name without a dot makes SubImage's
                                    // substring(0, -1) throw, which ends in the reset after the
                                    // first download.
                                    String MainImage = fname.substring(fname.lastIndexOf(".")+1, fname.length());
                                    String SubImage = fname.substring(0, fname.lastIndexOf("."));
                                    String Date = mModelButtonPath.substring(0, mModelButtonPath.lastIndexOf("/")+1);
                                    downloadImage(Date + SubImage + "_s." + MainImage, folderPath + SubImage + "_s." + MainImage);
                                    link.setButtonImagePath(folderPath + fname);
                                    link.setButtonImagePaths(folderPath + SubImage + "_s." + MainImage);
                                    link.setButtonImageState(mModelButtonPath);
                                    logger.print("인증확인코드11");
                                } else if (oldpath.equals("")) {
                                    downloadImage(mModelButtonPath, folderPath + fname);
                                    String MainImage = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
                                    String SubImage = fname.substring(0, fname.lastIndexOf("."));
                                    String Date = mModelButtonPath.substring(0, mModelButtonPath.lastIndexOf("/") + 1);
                                    downloadImage(Date + SubImage + "_s." + MainImage, folderPath + SubImage + "_s." + MainImage);
                                    link.setButtonImagePath(folderPath + fname);
                                    link.setButtonImagePaths(folderPath + SubImage + "_s." + MainImage);
                                    link.setButtonImageState(mModelButtonPath);
                                    logger.print("인증확인코드22");
                                } else if (!link.getButtonImageState().equalsIgnoreCase(mModelButtonPath)) {
                                    downloadImage(mModelButtonPath, folderPath + fname);
                                    String MainImage = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
                                    String SubImage = fname.substring(0, fname.lastIndexOf("."));
                                    String Date = mModelButtonPath.substring(0, mModelButtonPath.lastIndexOf("/") + 1);
                                    downloadImage(Date + SubImage + "_s." + MainImage, folderPath + SubImage + "_s." + MainImage);
                                    link.setButtonImagePath(folderPath + fname);
                                    link.setButtonImagePaths(folderPath + SubImage + "_s." + MainImage);
                                    link.setButtonImageState(mModelButtonPath);
                                    logger.print("인증확인코드33");
                                } else {
                                    // The stored location matches the new one, so only a missing
                                    // local file triggers a fresh download; otherwise nothing
                                    // changes.
                                    File file = new File(link.getButtonImagePath());
                                    if (!file.exists()) {
                                        logger.print("인증확인코드44 파일이없다.");
                                        downloadImage(mModelButtonPath, folderPath + fname);
                                        String MainImage = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
                                        String SubImage = fname.substring(0, fname.lastIndexOf("."));
                                        String Date = mModelButtonPath.substring(0, mModelButtonPath.lastIndexOf("/") + 1);
                                        downloadImage(Date + SubImage + "_s." + MainImage, folderPath + SubImage + "_s." + MainImage);
                                        link.setButtonImagePath(folderPath + fname);
                                        link.setButtonImagePaths(folderPath + SubImage + "_s." + MainImage);
                                        link.setButtonImageState(mModelButtonPath);
                                    }
                                    logger.print("인증확인코드44 바뀐게 없을때");
                                }

                            } else if (!isError) {
                                // A successful reply without an image clears all three stored
                                // values, so the next reply with an image takes the empty-state
                                // branch and downloads again.
                                logger.print("인증확인코드실패 mModelButtonPath : " + oldpath);
                                link.setButtonImagePath("");
                                link.setButtonImagePaths("");
                                link.setButtonImageState("");
                            } else {
                                // Error replies keep checkSum as the two characters after "err:"
                                // but report failure.
                                checkResult = 0;
                                checkPending = false;
                            }
                            // Leaves the labelled block, so the reset below runs only for a null
                            // reply or an exception.
                            break checkBlock;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reset for a null or unparsable reply: failure, nothing pending, empty
                    // checkSum.
                    checkResult = 0;
                    checkPending = false;
                    checkSum = "";
                }

                // Second stage: exact status replies override the first stage's outcome. Any other
                // reply returns at the else branch and keeps the values the first stage set.
                if (null != downloadURL) {
                    if (downloadURL.equals("0")) {
                        checkSum = "";
                        checkResult = 0;
                    } else if (downloadURL.equals("1")) {
                        checkResult = 1;
                    } else if (downloadURL.equals("-1")) {
                        checkSum = "";
                        logger.print("-1이면 인터넷연결");
                        // A "-1" reply ends with checkResult -1 and an empty checkSum, because the
                        // first stage threw on its two characters and reset.
                        checkResult = -1;
                    } else {
                        return;
                    }

                    checkPending = false;
                }
            }
        };

        // Weights update checker replies in retryCount. "-1" adds five, "-2" and "-3" add nothing,
        // and any other reply adds one. After access is granted, the 0x10 case treats retryCount
        // above 4 together with a failed version comparison as needing an update, so a single "-1"
        // reply (count 5) is enough.
        updateCallback = new AuthChecker.AuthCallback() {
            @Override
            public void onResult(String downloadURL, String filename) {
                if (downloadURL.equals("-2")) {
                    logger.print("업데이트 없음");
                } else if (downloadURL.equals("-1")) {
                    logger.print("downloadURL 인터넷연결안됨");
                    retryCount += 1;
                    retryCount += 1;
                    retryCount += 1;
                    retryCount += 1;
                    retryCount += 1;
                    return;
                } else if (downloadURL.equals("-3")) {
                    logger.print("잘못된 URL : " + filename);
                    return;
                } else if (downloadURL.equals("-1")) {
                    return;
                } else {
                    logger.print("업데이트 있다.");
                    retryCount += 1;
                }
            }
        };



        // Runs on the main looper because it calls into fragments and list views. For screenMode
        // 3, 4 or 1 it reloads the matching bookmark fragment and posts what=1 to that fragment's
        // refreshHandler; with no matching fragment it does nothing. The 0x11 case sends it a
        // message after delivering a reserved destination.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (BookmarkListFragment.instance != null && SmartSearchMainActivity.screenMode == 3 ) {
                    BookmarkListFragment.instance.loadBookmarks(false);
                    Message refreshMsg = Message.obtain();
                    refreshMsg.what = 1;
                    BookmarkListFragment.instance.refreshHandler.sendMessage(refreshMsg);
                }


                if (BookmarkSearchListFragment.instance != null && SmartSearchMainActivity.screenMode == 4 ) {
                    BookmarkSearchListFragment.instance.loadBookmarks(false);
                    Message refreshMsg = Message.obtain();
                    refreshMsg.what = 1;
                    BookmarkSearchListFragment.instance.refreshHandler.sendMessage(refreshMsg);
                }


                // Moves the selection and the list back to the first entry before
                // reloading (Fragment2 has no pager).
                if (BookmarkSearchFragment2.instance != null && SmartSearchMainActivity.screenMode == 1) {
                    BookmarkSearchFragment2.lastClickPosition = 0;
                    BookmarkSearchFragment2.listView.setSelection(0);
                    BookmarkSearchFragment2.instance.loadDbToListView(false);
                    Message refreshMsg = Message.obtain();
                    refreshMsg.what = 1;
                    BookmarkSearchFragment2.instance.refreshHandler.sendMessage(refreshMsg);
                }
            }
        };
    }


    /**
     * Nine bytes: the three header bytes, tag 0xBA, a body length of 1 and the value. Only the
     * 0xB9 case uses it, with 0x00 when the bookmark database exists and 0xF0 when it does not.
     * ByteBuffer.array returns the whole backing array, so every builder here returns exactly its
     * allocated size whatever flip does to the position.
     */
    private byte[] buildStatusFrame(byte value) {
        byte tag = (byte) 0xBA;
        byte length = 1;

        ByteBuffer buffer = ByteBuffer.allocate(9);
        buffer.clear();
        buffer.put(headerByte1);
        buffer.put(headerByte2);
        buffer.put(headerByte3);
        buffer.put(tag);
        buffer.putInt(length);
        buffer.put(value);
        buffer.flip();

        return buffer.array();
    }

    /**
     * Sends one text message with the broadcasts SMS_SENT and SMS_DELIVERED attached. Both
     * PendingIntents use request code 0 but different actions, so they stay distinct. Any
     * exception, such as a denied permission or an empty number, is printed and nothing is sent.
     * The 0xD0 case calls it after ending a call.
     */
    private void sendSms(String phoneNumber, String message){
        try {
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";

            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);

            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Switches audio to in-call mode and turns on the speakerphone. placeCall and the 0xC8 case
     * each call it twice, about two and five seconds after the call starts.
     */
    private void enableSpeaker() {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    private String formatAgentVersion(String version) {
        StringBuffer buffer;
        if (version != null && version.length() == 7) {
            buffer = new StringBuffer(version);
            buffer.insert(version.length() - 1, "0");
        } else {
            buffer = new StringBuffer(version);
        }
        logger.print("versionEdit agentStr : " + buffer.toString());
        return buffer.toString();
    }

    /**
     * Frame with header 0x0A 0xAC 0x01 0xA6, a body length, the command code and one
     * length-prefixed UTF-8 string. The 0xBB case uses it for subcode 0x08, to forward a recent
     * search name to the app.
     */
    private byte[] buildTextFrame(byte commandCode, String text) {
        int length = 0;
        try {
            length = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The body is the command byte, the 4-byte string length and the string; the extra 8 bytes
        // are the 4-byte header and the length field. For "ab": payloadLength 2 + 1 + 4 = 7, total
        // 15 bytes.
        int payloadLength = length + 1 + 4;
        int totalLength = payloadLength + 4 + 4;

        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
        buffer.clear();
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA6);
        buffer.putInt(payloadLength);
        buffer.put(commandCode);

        try {
            buffer.putInt(length);
            buffer.put(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        buffer.flip();
        return buffer.array();
    }


    /**
     * Wakes the screen if needed, opens AcceptCallActivity and then forces the speakerphone twice.
     * The calling thread sleeps about 5 seconds, or 5.5 when the screen was off, so the packet
     * loop is blocked meanwhile. The wake lock is released only if one was taken. The 0xD0 case
     * calls it for call state 0x01.
     */
    @SuppressLint("NewApi")
    private void placeCall() {
        PowerManager localPowerManager = (PowerManager) this.context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        // A lock is taken only when the screen is off, and the 500 ms pause runs between waking
        // the screen and starting the activity.
        if (!localPowerManager.isScreenOn()) {
            wakeLock = localPowerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "hello");
            wakeLock.acquire();
            try {
                Thread.sleep(500);
            } catch (InterruptedException localInterruptedException2) {
                localInterruptedException2.printStackTrace();
            }
        }

        Intent localAcceptCallActivity = new Intent(this.context, AcceptCallActivity.class);
        // NEW_TASK | SINGLE_TOP | RESET_TASK_IF_NEEDED | EXCLUDE_FROM_RECENTS
        localAcceptCallActivity.addFlags(0x30A00000);
        this.context.startActivity(localAcceptCallActivity);
        this.logger.print("+++ call() +++");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException localInterruptedException5) {
            localInterruptedException5.printStackTrace();
        }
        enableSpeaker();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException localInterruptedException3) {
            localInterruptedException3.printStackTrace();
        }
        enableSpeaker();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Sends the registration request through downloader, which the 0x10 case creates with
     * checkCallback, so the reply lands there. The arguments reach requestAuth in a different
     * order from the parameter list, with the stored product key and the app version added. The
     * local checkSum from computeKeyCode shadows the field and is only logged.
     */
    private void sendRegistration(String carKey, String manufacturer, String model, String androidVersion, String type, String region) {
        downloader.requestAuth(manufacturer, link.getProductKey(), carKey, model, androidVersion, type, getAppVersion(), region);
        String checkSum = computeKeyCode(carKey);
        logger.print("checkSum : " + checkSum);
    }

    /**
     * Nine bytes: header 0x0A 0xAC 0x01 0xA6, body length 1 and the command code. The 0xBB case
     * forwards subcode 0x04 with it when the app connection exists.
     */
    private byte[] buildAckFrame(byte commandCode) {
        byte tag = (byte) 0xA6;
        byte length = 1;

        ByteBuffer buffer = ByteBuffer.allocate(9);
        buffer.clear();
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put(tag);
        buffer.putInt(length);
        buffer.put(commandCode);
        buffer.flip();

        return buffer.array();
    }

    /**
     * Produces the same nine bytes as buildAckFrame; the 0xBB case uses it for subcode 0x06.
     */
    private byte[] buildNakFrame(byte commandCode) {
        ByteBuffer buffer = ByteBuffer.allocate(9);
        buffer.clear();
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA6);
        buffer.putInt(1);
        buffer.put(commandCode);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Frame with header 0x0A 0xAC 0x01 0xA6, body length, command code, five length-prefixed UTF-8
     * strings and two trailing bytes. A null string throws NullPointerException. The 0xBB case
     * uses it for subcodes 0x01 and 0x05, to pass a received bookmark to the app.
     */
    private byte[] buildCommandFrame(byte commandCode, String str1, String str2, String str3, String str4, String str5, byte extra1, byte extra2) {
        UnsupportedEncodingException ex;
        int len1 = 0, len2 = 0, len3 = 0, len4 = 0, len5 = 0;

        try {
            len1 = str1.getBytes("UTF-8").length;
            len2 = str2.getBytes("UTF-8").length;
            len3 = str3.getBytes("UTF-8").length;
            len4 = str4.getBytes("UTF-8").length;
            len5 = str5.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            ex = e;
            ex.printStackTrace();
        }

        int dynamicLength = len1 + len2 + len3 + len4 + len5;
        // Body: 1 command byte, five 4-byte lengths, the string bytes and 2 extra bytes. With all
        // strings empty the body is 23 and the frame 23 + 8 = 31 bytes.
        int payloadLength = 4 + 4 + 4 + 4 + 4 + dynamicLength + 2 + 1;
        int totalLength = payloadLength + 4 + 4;

        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
        buffer.clear();
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA6);
        buffer.putInt(payloadLength);
        buffer.put(commandCode);

        try {
            buffer.putInt(len1);
            buffer.put(str1.getBytes("UTF-8"));
            buffer.putInt(len2);
            buffer.put(str2.getBytes("UTF-8"));
            buffer.putInt(len3);
            buffer.put(str3.getBytes("UTF-8"));
            buffer.putInt(len4);
            buffer.put(str4.getBytes("UTF-8"));
            buffer.putInt(len5);
            buffer.put(str5.getBytes("UTF-8"));
            buffer.put(extra1);
            buffer.put(extra2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        buffer.flip();
        return buffer.array();
    }

    /**
     * Same layout as buildTextFrame: header, body length, command code and one length-prefixed
     * UTF-8 string. The 0xBB case uses it for subcode 0x03, to pass a name to delete.
     */
    private byte[] buildPayloadFrame(byte commandCode, String str1) {

        int len1 = 0;
        try{
            len1 = str1.getBytes("UTF-8").length;
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        int payloadLength = (4 + len1) + 1;
        int totalLength = payloadLength + 4 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
        buffer.clear();
        buffer.put((byte)0x0A);
        buffer.put((byte)0xAC);
        buffer.put((byte)0x01);
        buffer.put((byte)0xA6);
        buffer.putInt(payloadLength);
        buffer.put(commandCode);
        try {
            buffer.putInt(len1);
            buffer.put(str1.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException localUnsupportedEncodingException2) {
            localUnsupportedEncodingException2.printStackTrace();
        }
        buffer.flip();
        return buffer.array();
    }


    /**
     * Written at the start of buildDeviceStatusPacket's body; handleAvnPacket sets it to 0 at the
     * start of each call.
     */
    private int counter = 0;


    /**
     * Navigation capture server taken from SocketRegistry cache A and started in the 0x90 case;
     * naviSecondServer holds cache B.
     */
    private ServerAcceptThread naviServer = null;


    /**
     * Store for contentsDB, created on the first handleAvnPacket call and seeded with three player
     * rows and a lastProgram row when empty. The 0x40 case updates play times and the 0x60 case
     * clears lastProgram.
     */
    private RecordStore contentsDb;

    /**
     * Same layout as buildStringPacket, except that the fourth header byte is 0xAC instead of
     * 0xA6. The 0xC2 case uses it for subcode 0x02.
     */
    private byte[] buildTypedStringPacket(byte code1, String text) {
        int len = 0;
        try {
            len = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        int bodyLength = len + 4 + 1;
        int frameLength = bodyLength + 4 + 4;
        ByteBuffer jobuffer = ByteBuffer.allocate(frameLength);
        jobuffer.clear();

        //헤더 삽입한다.
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xAC);
        jobuffer.putInt(bodyLength);
        jobuffer.put(code1);
        //문자열 길이를 삽입한다.
        try {
            jobuffer.putInt(len);
            jobuffer.put(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        jobuffer.flip();
        return jobuffer.array();
    }    // End of buildTypedStringPacket

    /**
     * Subtype values the 0xD8 case compares against: 0x01 selects the call log, typeReply 0x02 the
     * starred contacts and typeAll 0x03 all contacts. The chosen value is echoed in the 0xD9 page
     * header.
     */
    private byte typeDefault = 0x01;

    /**
     * Header 0x0A 0xAC 0x01 0xA6, body length, code and one length-prefixed UTF-8 string. The body
     * is the string length + 5, so "abc" gives 3 + 5 + 8 = 16 bytes. The 0xBB case uses it for
     * subcode 0x10. The four-argument overload further down builds a different header.
     */
    private byte[] buildStringPacket(byte code1, String text) {
        int len = 0;
        try {
            len = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        int bodyLength = len + 4 + 1;
        int frameLength = bodyLength + 4 + 4;
        ByteBuffer jobuffer = ByteBuffer.allocate(frameLength);
        jobuffer.clear();

        //헤더 삽입한다.
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xA6);
        jobuffer.putInt(bodyLength);
        jobuffer.put(code1);
        //문자열 길이를 삽입한다.
        try {
            jobuffer.putInt(len);
            jobuffer.put(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        jobuffer.flip();
        return jobuffer.array();
    }    // End of buildStringPacket

    /**
     * Produces the same frame, byte for byte, as buildStringPacket(byte, String); the 0xBB case
     * uses it for subcode 0x09.
     */
    private byte[] buildAltStringPacket(byte code1, String text) {
        int len = 0;
        try {
            len = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        int bodyLength = len + 4 + 1;
        int frameLength = bodyLength + 4 + 4;
        ByteBuffer jobuffer = ByteBuffer.allocate(frameLength);
        jobuffer.clear();

        //헤더 삽입한다.
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xA6);
        jobuffer.putInt(bodyLength);
        jobuffer.put(code1);
        //문자열 길이를 삽입한다.
        try {
            jobuffer.putInt(len);
            jobuffer.put(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        jobuffer.flip();
        return jobuffer.array();
    }    // End of buildAltStringPacket

    /**
     * 헤더만 들어가는 ACK 패킷 생성 함수
     */
    private byte[] buildAckPacket() {
        // Four bytes and no length field, equal to buildAckPacket((byte) 0xC9) with the default
        // header bytes. The 0xC8 case sends it to the head unit before dialing.
        ByteBuffer jobuffer = ByteBuffer.allocate(0x04);
        jobuffer.clear();

        // 패킷의 맨 앞부분 삽입(0x0A, 0xCC, 0x0A, 0xC9)
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xCC);
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xC9);

        jobuffer.flip();

        return jobuffer.array();
    }    // End of buildAckPacket

    /**
     * 전화 끊기
     */
    private void endCall2() {
        // Ends the call through the platform's TelecomManager. Any failure, including a denied
        // call, is only printed, and the call stays up.
        try {
            TelecomManager telephonyService = (TelecomManager) context
                    .getSystemService(Context.TELECOM_SERVICE);

            telephonyService.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    // End of endCall2

    /**
     * 1바이트 코드를 담은 팩킷을 생성하는 함수
     */
    private byte[] buildCodePacket(byte code) {
        // Ten bytes: header 0x0A 0xAC 0x01 0xA6, body length 2, data type byte 7 and the code. The
        // 0xBB case uses it for subcode 0x07, to forward the chosen first screen to the app.
        int myLength = 10;

        ByteBuffer jobuffer = ByteBuffer.allocate(myLength);
        jobuffer.clear();

        // 패킷의 맨 앞부분 삽입(0x0A, 0xAC, 0x01, 0xA6)
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xA6);

        // payload length
        jobuffer.putInt(2);

        // body
        jobuffer.put((byte) 7); // data type
        jobuffer.put(code); // data to send(1byte)

        jobuffer.flip();

        return jobuffer.array();
    }    // End of buildCodePacket

    /**
     * b를 0으로 지운 뒤 len 바이트가 찰 때까지 읽어 채운다.
     */
    private void readFully(DataInputStream in, int len, byte[] b) {
        try {
            // The whole buffer is zeroed, not just the first len bytes. A 4-byte scratch array
            // used for a 1-byte read therefore holds only that byte afterwards.
            for (int j = 0; j < b.length; j++) {
                b[j] = 0x00;
            }

            int curRead = 0;
            int sumRead = 0;

            // Loops because InputStream.read may return fewer bytes than requested. On end of
            // stream (-1) or an IOException it returns early, the unread bytes stay zero, and the
            // caller gets no signal. A len larger than b.length throws IndexOutOfBoundsException,
            // which the outer catch prints.
            while (sumRead < len) {
                try {
                    curRead = in.read(b, sumRead, len - sumRead);
                } catch (IOException ioe) {
                    logger.print("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    ioe.printStackTrace();
                    return;
                }
                if (curRead < 0) {
                    return;
                }
                sumRead += curRead;
            }

        } catch (Exception e) {
            logger.print("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            e.printStackTrace();
        }
    }

    /**
     * ':'로 구분된 16진수 문자열에서 4자리 코드를 계산한다.
     */
    private String computeKeyCode(String ret) {
        try {
            String vendorID = "";
            // Joins the colon-separated groups. Each of the four result digits is the sum of three
            // hex digits spaced four apart, modulo 5. For "12:34:56:78:9A:BC" the joined string is
            // 123456789ABC: 1+5+9 = 15 gives 0, 2+6+10 = 18 gives 3, 3+7+11 = 21 gives 1 and
            // 4+8+12 = 24 gives 4, so the result is "0314". Fewer than twelve hex digits or a
            // non-hex character throws, and the method returns an empty string.
            String[] slot = ret.split(":");
            for (int i = 0; i < slot.length; i++) {
                vendorID += slot[i];
            }

            int response1 = ((Integer.parseInt(hexToDecimal(String
                    .valueOf(vendorID.charAt(0)))) + Integer
                    .parseInt(hexToDecimal(String.valueOf(vendorID.charAt(4))))
                    + Integer.parseInt(hexToDecimal(String.valueOf(vendorID.charAt(8))))) % 5);
            int response2 = ((Integer.parseInt(hexToDecimal(String
                    .valueOf(vendorID.charAt(1)))) + Integer
                    .parseInt(hexToDecimal(String.valueOf(vendorID.charAt(5))))
                    + Integer.parseInt(hexToDecimal(String.valueOf(vendorID.charAt(9))))) % 5);
            int response3 = ((Integer.parseInt(hexToDecimal(String
                    .valueOf(vendorID.charAt(2)))) + Integer
                    .parseInt(hexToDecimal(String.valueOf(vendorID.charAt(6))))
                    + Integer.parseInt(hexToDecimal(String.valueOf(vendorID.charAt(10))))) % 5);
            int response4 = ((Integer.parseInt(hexToDecimal(String
                    .valueOf(vendorID.charAt(3)))) + Integer
                    .parseInt(hexToDecimal(String.valueOf(vendorID.charAt(7))))
                    + Integer.parseInt(hexToDecimal(String.valueOf(vendorID.charAt(11))))) % 5);

            String response = String.valueOf(response1)
                    + String.valueOf(response2) + String.valueOf(response3)
                    + String.valueOf(response4);

            logger.print("ret : " + response);

            return response;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Parses a hex string as a long and returns it in decimal, so "B" gives "11"; computeKeyCode
     * passes single characters.
     */
    private String hexToDecimal(String vendorID) {
        return String.valueOf(Long.parseLong(vendorID, 16));
    }

    /**
     * Like buildCommandFrame without the two trailing bytes: header 0x0A 0xAC 0x01 0xA6, body
     * length, type code and five length-prefixed UTF-8 strings. The 0xBB case uses it for subcode
     * 0x02, to forward a modified bookmark.
     */
    private byte[] buildMultiPacket(byte typeCode, String label1,
                                    String label2, String label3, String label4, String label5) {
        int len1 = 0;
        int len2 = 0;
        int len3 = 0;
        int len4 = 0;
        int len5 = 0;
        try {
            len1 = label1.getBytes("UTF-8").length;
            len2 = label2.getBytes("UTF-8").length;
            len3 = label3.getBytes("UTF-8").length;
            len4 = label4.getBytes("UTF-8").length;
            len5 = label5.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        // Total frame size is 8 header and length bytes, 1 type byte, and five 4-byte prefixes
        // plus the strings; the length field written below is this total minus 8. All-empty
        // strings give 29 bytes with a length of 21.
        int myLength = 8 + 1 + (len1 + 4) + (len2 + 4) + (len3 + 4)
                + (len4 + 4) + (len5 + 4);

        ByteBuffer jobuffer = ByteBuffer.allocate(myLength);
        jobuffer.clear();

        // 패킷의 맨 앞부분 삽입(0x0A, 0xAC, 0x01, 0xA6)
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xA6);

        // 헤더 뒤의 길이를 삽입한다.
        jobuffer.putInt(myLength - 8);
        jobuffer.put(typeCode); // data type

        try {
            jobuffer.putInt(len1);
            jobuffer.put(label1.getBytes("UTF-8"));

            jobuffer.putInt(len2);
            jobuffer.put(label2.getBytes("UTF-8"));

            jobuffer.putInt(len3);
            jobuffer.put(label3.getBytes("UTF-8"));

            jobuffer.putInt(len4);
            jobuffer.put(label4.getBytes("UTF-8"));

            jobuffer.putInt(len5);
            jobuffer.put(label5.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        jobuffer.flip();
        return jobuffer.array();
    }    // End of buildMultiPacket

    /**
     * 단말 시리얼 번호를 알아낸다.
     */
    private String getSerialNumber() {
        // Reads Build.SERIAL by reflection; any failure yields "0". The 0x10 case sends the result
        // in the registration request.
        try {
            return (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * 패키지 버전을 알아낸다.
     */
    private String getAppVersion() {
        // Returns the app's versionName, or null when the package lookup fails; sendRegistration
        // passes the value on unchanged.
        String verCode = null;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return verCode;
    }

    /**
     * 해당 프로세스가 실행중인지 판단한다.
     */
    public boolean isProcessRunning(Context context, String packageInfo) {
        // Matches process names exactly. The list comes from getRunningAppProcesses, which on
        // recent platform releases includes only the caller's own processes.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager
                .getRunningAppProcesses();

        for (int i = 0; i < procList.size(); i++) {
            ActivityManager.RunningAppProcessInfo appInfo = procList.get(i);
            if (appInfo.processName.equals(packageInfo)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 인트값을 2개 가진 헤더 패킷을 생산한다.(0xB6있는 의미인듯..)
     *
     */
    public byte[] buildIntPairPacketA(int value1, int value2) {
        // Twelve bytes: the three header bytes, 0xB6 and two ints. The 0xB5 bookmark case sends
        // (body size, entry count) this way before the entries, or (4, 0) when there is nothing to
        // send.
        ByteBuffer jobuffer = ByteBuffer.allocate(0x04 + 0x08);
        jobuffer.clear();

        jobuffer.put(headerByte1);
        jobuffer.put(headerByte2);
        jobuffer.put(headerByte3);
        jobuffer.put((byte) 0xB6);

        jobuffer.putInt(value1);
        jobuffer.putInt(value2);

        jobuffer.flip();
        return jobuffer.array();
    }

    /**
     * 인트값을 2개 가진 헤더 패킷을 생산한다.(0xB8있는 의미인듯..)
     *
     */
    public byte[] buildIntPairPacketB(int value1, int value2) {
        // Same shape with 0xB8; the 0xB7 recent destination case uses it as its list header.
        ByteBuffer jobuffer = ByteBuffer.allocate(0x04 + 0x08);
        jobuffer.clear();

        jobuffer.put(headerByte1);
        jobuffer.put(headerByte2);
        jobuffer.put(headerByte3);
        jobuffer.put((byte) 0xB8);

        jobuffer.putInt(value1);
        jobuffer.putInt(value2);

        jobuffer.flip();
        return jobuffer.array();
    }

    /**
     * 인트값을 2개 가진 헤더 패킷을 생산한다.(0xD2있는 의미인듯..)
     *
     */
    public byte[] buildIntPairPacketC(int value1, int value2) {
        // Same shape with 0xD2; the 0xD1 recent search case uses it as its list header.
        ByteBuffer jobuffer = ByteBuffer.allocate(0x04 + 0x08);
        jobuffer.clear();

        jobuffer.put(headerByte1);
        jobuffer.put(headerByte2);
        jobuffer.put(headerByte3);
        jobuffer.put((byte) 0xD2);

        jobuffer.putInt(value1);
        jobuffer.putInt(value2);

        jobuffer.flip();
        return jobuffer.array();
    }

    /**
     * String을 전송을 위한 패킷으로 만들어준다.
     */
    public byte[] buildSimpleStringPacket(String s) {
        // A 4-byte length followed by the UTF-8 string, with no frame header, so "abc" gives 7
        // bytes. Sent once per entry after a buildIntPairPacketC header.
        int sLength = 0;
        try {
            sLength = s.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        int myLength = sLength + 4;

        ByteBuffer jobuffer = ByteBuffer.allocate(myLength);
        jobuffer.clear();

        try {
            jobuffer.putInt(sLength);
            jobuffer.put(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        jobuffer.flip();
        return jobuffer.array();
    }

    /**
     * String을 전송을 위한 패킷으로 만들어준다.
     */
    public byte[] buildQuadPacket(String st1, String st2, String st3,
                                  String st4, String st5, byte indi) {
        // Five length-prefixed UTF-8 strings and an indicator byte, with no frame header. There is
        // no null handling here, unlike buildFieldsPacket, so a null string throws
        // NullPointerException. Sent once per entry of the 0xB7 list.
        int st1Length = 0;
        int st2Length = 0;
        int st3Length = 0;
        int st4Length = 0;
        int st5Length = 0;

        try {
            st1Length = st1.getBytes("UTF-8").length;
            st2Length = st2.getBytes("UTF-8").length;
            st3Length = st3.getBytes("UTF-8").length;
            st4Length = st4.getBytes("UTF-8").length;
            st5Length = st5.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        // Five 4-byte prefixes, the string bytes and 1 indicator byte. This matches the 21 bytes
        // plus strings that the 0xB7 case adds per entry to its body size.
        int myLength = st1Length + 4 + st2Length + 4 + st3Length + 4
                + st4Length + 4 + st5Length + 4 + 1;

        ByteBuffer jobuffer = ByteBuffer.allocate(myLength);
        jobuffer.clear();

        try {
            jobuffer.putInt(st1Length);
            jobuffer.put(st1.getBytes("UTF-8"));
            jobuffer.putInt(st2Length);
            jobuffer.put(st2.getBytes("UTF-8"));
            jobuffer.putInt(st3Length);
            jobuffer.put(st3.getBytes("UTF-8"));
            jobuffer.putInt(st4Length);
            jobuffer.put(st4.getBytes("UTF-8"));
            jobuffer.putInt(st5Length);
            jobuffer.put(st5.getBytes("UTF-8"));

            jobuffer.put(indi);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        jobuffer.flip();
        return jobuffer.array();
    }

    /**
     * String 6개(빈값처리 포함)와 char을 전송을 위한 패킷으로 만들어준다.
     */
    public byte[] buildFieldsPacket(String st1, String st2, String st3,
                                    String st4, String st5, String st6, byte indi) {
        // Six length-prefixed UTF-8 strings and an indicator byte, with no frame header. A null
        // string is sent as a single space with length 1, so six nulls give 6 × 5 + 1 = 31 bytes.
        // Sent once per entry of the 0xB5 bookmark list.
        int st1Length = 0;
        int st2Length = 0;
        int st3Length = 0;
        int st4Length = 0;
        int st5Length = 0;
        int st6Length = 0;

        try {
            st1Length = st1 == null ? " ".getBytes("UTF-8").length : st1
                    .getBytes("UTF-8").length;
            st2Length = st2 == null ? " ".getBytes("UTF-8").length : st2
                    .getBytes("UTF-8").length;
            st3Length = st3 == null ? " ".getBytes("UTF-8").length : st3
                    .getBytes("UTF-8").length;
            st4Length = st4 == null ? " ".getBytes("UTF-8").length : st4
                    .getBytes("UTF-8").length;
            st5Length = st5 == null ? " ".getBytes("UTF-8").length : st5
                    .getBytes("UTF-8").length;
            st6Length = st6 == null ? " ".getBytes("UTF-8").length : st6
                    .getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        int myLength = st1Length + 4 + st2Length + 4 + st3Length + 4
                + st4Length + 4 + st5Length + 4 + st6Length + 4 + 1;

        ByteBuffer jobuffer = ByteBuffer.allocate(myLength);
        jobuffer.clear();

        try {
            jobuffer.putInt(st1Length);
            if (st1 == null) {
                jobuffer.put(" ".getBytes("UTF-8"));
            } else {
                jobuffer.put(st1.getBytes("UTF-8"));
            }

            jobuffer.putInt(st2Length);
            if (st2 == null) {
                jobuffer.put(" ".getBytes("UTF-8"));
            } else {
                jobuffer.put(st2.getBytes("UTF-8"));
            }

            jobuffer.putInt(st3Length);
            if (st3 == null) {
                jobuffer.put(" ".getBytes("UTF-8"));
            } else {
                jobuffer.put(st3.getBytes("UTF-8"));
            }

            jobuffer.putInt(st4Length);
            if (st4 == null) {
                jobuffer.put(" ".getBytes("UTF-8"));
            } else {
                jobuffer.put(st4.getBytes("UTF-8"));
            }

            jobuffer.putInt(st5Length);
            if (st5 == null) {
                jobuffer.put(" ".getBytes("UTF-8"));
            } else {
                jobuffer.put(st5.getBytes("UTF-8"));
            }

            jobuffer.putInt(st6Length);
            if (st6 == null) {
                jobuffer.put(" ".getBytes("UTF-8"));
            } else {
                jobuffer.put(st6.getBytes("UTF-8"));
            }

            jobuffer.put(indi);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        jobuffer.flip();
        return jobuffer.array();
    }

    /**
     * 즐겨찾기 DB에서 explore 값이 "2"인 장소만 모아 돌려준다.
     */
    public ArrayList<PlaceRecord> getBookmarkPlaces() {
        // Reads every row of the BookmarkPlace database and keeps those whose explore column is
        // "2". A null cursor returns null. An exception part-way through, such as a null explore
        // value, is printed and the rows gathered so far are returned; the cursor is closed in
        // every case.
        ArrayList<PlaceRecord> myList = new ArrayList<PlaceRecord>();

        Cursor c = null;
        try {
            BookmarkDatabase db = new BookmarkDatabase(context, "BookmarkPlace");
            c = db.selectAll();
            if (c == null) {
                return null;
            }

            logger.print("DB갯수 : " + c.getCount());

            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    int a1 = c.getColumnIndex("name");
                    int a2 = c.getColumnIndex("address");
                    int a3 = c.getColumnIndex("tel");

                    int a4 = c.getColumnIndex("longitude");
                    int a5 = c.getColumnIndex("latitude");

                    int a6 = c.getColumnIndex("explore");
                    int a7 = c.getColumnIndex("bookmark");
                    int a8 = c.getColumnIndex("memo");

                    int a9 = c.getColumnIndex("exploreDate");
                    int a10 = c.getColumnIndex("bookmarkDate");

                    String t1 = c.getString(a1);
                    String t2 = c.getString(a2);
                    String t3 = c.getString(a3);
                    String t4 = c.getString(a4);
                    String t5 = c.getString(a5);
                    String t6 = c.getString(a6);
                    String t7 = c.getString(a7);
                    String t8 = c.getString(a8);
                    String t9 = c.getString(a9);
                    String t10 = c.getString(a10);

                    PlaceRecord pr = new PlaceRecord();
                    pr.setAll(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);
                    if (t6.equals("2")) {
                        myList.add(pr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return myList;
    }

    /**
     * Returns a new empty list each time. The 0xD1 case takes its entries from it, so that reply
     * carries a count of 0.
     */
    public ArrayList<String> createEmptyList() {
        ArrayList<String> myList = new ArrayList<String>();
        return myList;
    }

    private ProductRepository connectionStore;

    @SuppressLint("NewApi")
    public void bringTaskToFront(String pkgName) {
        // Checks at most the ten most recent tasks and moves every task whose top activity belongs
        // to pkgName to the front. getRunningTasks is restricted on newer platform releases and
        // may list only the caller's own tasks.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(10);
        if (!rti.isEmpty()) {
            final int N = rti.size();
            for (int i = 0; i < N; i++) {
                ActivityManager.RunningTaskInfo ti = rti.get(i);
                if (ti.topActivity.getPackageName().equals(pkgName)) {
                    am.moveTaskToFront(ti.id, 0);
                    logger.print("moveToFront!!!!!!!!!!!!!!!!!!");
                }
            }
        }
    }

    /**
     * 실행중이면 종료한다.
     */
    public void killProcess(Context context, String pkgName) {
        // Kills the first process whose name equals pkgName, first through killBackgroundProcesses
        // and then by pid; later matches are left alone. The 0xC0 case calls it before relaunching
        // the search app.
        ActivityManager ad = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = ad
                .getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo appInfo = null;
        for (int i = 0; i < procList.size(); i++) {
            appInfo = procList.get(i);

            if (appInfo.processName.equals(pkgName)) {
                ad.killBackgroundProcesses(appInfo.processName);
                android.os.Process.killProcess(appInfo.pid);
                break;
            }
        }
    }


    public void copyStream(InputStream input, OutputStream output, File file) throws IOException {
        // copy data from inputstream to ouputstream
        byte[] buffer = new byte[1024];
        // Copies 1 KB at a time until read returns -1, then flushes. Neither stream is closed
        // here; downloadImage's try-with-resources closes both.
        int len;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        output.flush();
    }


	//-----------------------------변수-----------------------
	private int failCount;
	/**
	 * Root directory computed by updateRootPath, for example /storage.
	 */
	private String deviceAddress;

	
	/**
	 * Re-created over the sub socket's output stream on every send by sendSearchData and
	 * sendNotification; closeStreams closes the last one.
	 */
	private DataOutputStream outStream =null; //Data를 Write 해주는 Stream
	/**
	 * Same values as headerByte1 to headerByte3: 10, then (byte) 204, which is 0xCC or -52, then
	 * 10. isValidHeader compares incoming packets against these three.
	 */
	private byte head1=10; //Header 1
	private byte head2=(byte) 204; //Header 2
	private byte head3=10; //Header 3
	
	
	
	private int counter2=0;
	/**
	 * Call log helper created on the first handleAvnPacket call. The 0xD8 case gets the starting
	 * day count and the call records from it, and uses it to format starred contact numbers.
	 */
	private CallLogManager configStore;
	private String cachedName;
	private static final Comparator<PlaceRecord> bookmarkComparator; //Bookmark 값 순차정렬
	
	private byte typeReply = 0x02; //타입 Reply 값
	private byte typeAll = 0x03; //타입 All 값

	/*
	 * 탐색요청 데이터를 전송
	 */
	public int sendSearchData(byte[] searchData){
		// Writes one frame to the socket SocketRegistry.getSubSocket returns. Returns -1 only on
		// an IOException; with no socket registered nothing is written and the result is still 0.
		// Unlike sendNotification it takes no lock and does not pause.
		int errorLevel=0;

		Socket avntouchSocket=SocketRegistry.getSubSocket();
		if(avntouchSocket!=null){
			try {
				outStream=new DataOutputStream(avntouchSocket.getOutputStream());
				logger.print("ServerToAVNSendMSG 한번만 호출되어야한다.");
				logger.print("Send Search Data!!!!!!");
				outStream.write(searchData, 0, searchData.length);
				outStream.flush();
				
			} catch (IOException e) {
				errorLevel=-1;
				e.printStackTrace();
				return errorLevel;
			}
		}
		errorLevel=0;
		return errorLevel;
	}
	//
	//전달알림 전송
    public int sendNotification(byte[] avndata){
        // Holds the lock on this and pauses 500 ms before writing, so two notification writes
        // never overlap and each is delayed by half a second. It otherwise writes like
        // sendSearchData and returns -1 only on an IOException.
        synchronized(this){
            try {
                Thread.sleep(500);//0.5초 동안 대기.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int errorLevel=0;
            Socket send2Socket=SocketRegistry.getSubSocket();
            if(send2Socket!=null){
                try{
                outStream=new DataOutputStream(send2Socket.getOutputStream());
                logger.print("sendNoti");
                outStream.write(avndata, 0, avndata.length);
                outStream.flush();
                } catch (IOException e) {
                    errorLevel=-1;
                    e.printStackTrace();
                    return errorLevel;
                }
            }
            errorLevel=0;
            return errorLevel;
            
        }
    }
    /**
     * Splits on any of the separator characters and drops empty tokens, so "a,,b" gives ["a",
     * "b"]. The 0xC2 case reads index 1, which throws ArrayIndexOutOfBoundsException when there is
     * only one token.
     */
    public String[] splitTokens(String input, String separators) {
        StringTokenizer tokenizer = new StringTokenizer(input, separators);
        String[] result = new String[tokenizer.countTokens()];
        for (int index = 0; index < result.length; index++) {
            result[index] = tokenizer.nextToken();
        }
        return result;
    }

	/**
	 * Nine bytes: header 0x0A 0xCC 0x0A 0xD0, body length 1 and the status code. onCallRequested
	 * sends it with 0x14, and buildCallStatePacket exposes it to other callers.
	 */
	public byte[] buildSimplePacket(byte statusCode) {

		int bufferSize = 9;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		payloadBuffer.clear();
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xCC);
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xD0);
		payloadBuffer.putInt(1);// body size
		payloadBuffer.put(statusCode); // body
		payloadBuffer.flip();

		return payloadBuffer.array();
	}

	public boolean isUpdateRequired(String deviceName, String oemName, String recommendedVersion, FirmwareInfo firmwareInfo) {
		// failCount is recounted on each call and ends as 0 or 1. It is 1 only when the product
		// key is not "demo" and SlinkUpdateService.compareVersions(recommendedVersion, the stored
		// agentVersion) is negative.
		failCount = 0;

		// if demo전용
		if (link.getProductKey().equalsIgnoreCase("demo")) {
			logger.print("versionCompare1 demo");
		} else {
			if (SlinkUpdateService.compareVersions(recommendedVersion, firmwareInfo.agentVersion) < 0) {
				logger.print("versionCompare11");
				failCount++;
			}
		}
		logger.print("mDownloadCount : " + retryCount);

		// True only when failCount is 1 and retryCount is exactly 1, that is, after one ordinary
		// update reply. The 0x10 case separately forces an update when retryCount is above 4 and
		// failCount is positive.
		if (failCount == retryCount && failCount != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Two layouts behind the header 0x0A 0xCC 0x0A 0xD0. Status 0x17 gives a 14-byte frame with
	 * the code and originalString parsed as an int, which must be numeric; the final byte stays
	 * zero. Any other status gives the code, then originalString, the qualifier or "NULL", and an
	 * empty third string, each length-prefixed.
	 */
	public byte[] buildStringPacket(byte statusCode, int countByte, String originalString, String qualifier) {
		switch (statusCode) {
			case (byte) 0x17:
				int bufferSize = 14; // 10 + 4
				ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
				payloadBuffer.put((byte) 0x0A);
				payloadBuffer.put((byte) 0xCC);
				payloadBuffer.put((byte) 0x0A);
				payloadBuffer.put((byte) 0xD0);
				payloadBuffer.putInt(6);// body size
				payloadBuffer.put(statusCode); // body
				payloadBuffer.putInt(Integer.parseInt(originalString));
				payloadBuffer.flip();
				return payloadBuffer.array();

			default:
				int totalSize = 0;
				byte[] origBytes = null;
				byte[] qualBytes = null;
				int origLength = 0;
				int qualLength = 0;


				try {
					origBytes = originalString.getBytes("UTF-8");
					origLength = origBytes.length;

					// The qualifier is used only when countByte is nonzero and qualifier is not
					// null; otherwise the literal "NULL" is sent. The writes below repeat the same
					// rule.
					if (countByte == 0) {
						qualBytes = "NULL".getBytes("UTF-8");
					} else if (qualifier != null) {
						qualBytes = qualifier.getBytes("UTF-8");
					} else {
						qualBytes = "NULL".getBytes("UTF-8");
					}
					qualLength = qualBytes.length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				totalSize += origLength;
				totalSize += qualLength;
				// Adds 1 code byte and three 4-byte length prefixes. Example: "123" with a null
				// qualifier gives 3 + 4 + 13 = 20, so the frame is 28 bytes.
				totalSize += 12 + 1;

				ByteBuffer buffer = ByteBuffer.allocate(totalSize + 8);
				buffer.put((byte) 0x0A);
				buffer.put((byte) 0xCC);
				buffer.put((byte) 0x0A);
				buffer.put((byte) 0xD0);
				buffer.putInt(totalSize);
				buffer.put(statusCode);

				buffer.putInt(origLength);
				// getBytes() without a charset uses the platform default, which on Android is
				// UTF-8, so these bytes match the UTF-8 lengths computed above.
				buffer.put(originalString.getBytes());
				buffer.putInt(qualLength);
				if (countByte != 0 && qualifier != null) {
					buffer.put(qualifier.getBytes());
				} else {
					buffer.put("NULL".getBytes());
				}
				buffer.putInt(0);
				buffer.put("".getBytes());

				logger.print("보낸사람3 : " + qualifier);
				buffer.flip();

				return buffer.array();
		}
	}

	/**
	 * Four bytes, 0x0A 0xAC 0x01 0x60, with no body. The 0x40 keep case sends it to the matching
	 * app socket.
	 */
	public byte[] buildConstantPacketA() {

		int bufferSize = 4;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xAC);
		payloadBuffer.put((byte) 0x01);
		payloadBuffer.put((byte) 0x60);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}

	/**
	 * Four bytes ending in 0xAA; the 0xC0 voice search case sends it to the app once that app is
	 * on top.
	 */
	public byte[] buildConstantPacketB() {

		int bufferSize = 4;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xAC);
		payloadBuffer.put((byte) 0x01);
		payloadBuffer.put((byte) 0xAA);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}


	//

	@SuppressLint("NewApi")
	public void speakText(String input) {
		final AudioManager audioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
		// The music volume is read before anything changes, so onDone can restore it.
		int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		String utteranceId = "" + context.hashCode();
		
		// Standalone consonant letters are spelled out by expandKoreanConsonants before the text
		// is spoken.
		final String spokenText = expandKoreanConsonants(input);
		
		final HashMap<String, String> ttsParams = new HashMap<String, String>();
		// This is the HashMap overload of speak. The utterance ID entry is what makes the engine
		// report progress to the listener, so without it onDone would not run and the volume would
		// stay at 15.
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
		// Music volume is forced to 15 while speaking and set back in onDone to the level read
		// above.
		// On first use the engine starts asynchronously, so speaking happens in onInit. Later
		// calls speak at once. Either way speech needs state 3 and no active call.
		if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status == TextToSpeech.SUCCESS){
                        // The language is set only after a successful init. On failure nothing is
                        // spoken and the unusable engine stays in tts.
                        tts.setLanguage(Locale.KOREA);
                        if(link.getState() == 3 && PhoneCallListener.busy == false){
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
                            tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, ttsParams);
                        }
                    }
                }
            });       
        } else if (link.getState() == 3 && PhoneCallListener.busy == false) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
                tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, ttsParams);
        }
		// A new listener replaces the previous one on every call, so onDone restores the volume
		// captured by the latest call.
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener(){
			@Override
			  public void onError(String utteranceId){ }
			  @Override
			  public void onStart(String utteranceId){ }
			  @Override
			  public void onDone(String utteranceId){ 
				  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);    		
			  }
		});
	}
	//
	//개수를 Build해준다
	public byte[] buildCountPacket(int countX) {

		// Twelve bytes: header 0x0A 0xCC 0x0A 0xC1, body length 4 and the int. The 0xC0 case
		// replies -1 when the search app was brought forward and -2 when it could not be.
		int bufferSize = 12;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xCC);
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xC1);
		payloadBuffer.putInt(4);// body size
		payloadBuffer.putInt(countX);// body
		payloadBuffer.flip();
		return payloadBuffer.array();

	}
	/**
	 * Like getBookmarkPlaces, but keeps rows whose bookmark column is "2" and sorts them newest
	 * bookmarkDate first. The sort runs after every row, and the final order equals a single sort
	 * at the end. A null cursor returns null. An exception, such as a non-numeric date reaching
	 * the comparator, is printed and the rows gathered so far are returned.
	 */
	public ArrayList<PlaceRecord> loadBookmarks() {
        ArrayList<PlaceRecord> result = new ArrayList<PlaceRecord>();
        Cursor cs = null;
        try {
            BookmarkDatabase bookmark = new BookmarkDatabase(context, "BookmarkPlace");
            cs = bookmark.selectAll();
            if (cs == null) {
                return null;
            }

            int count = cs.getCount(); //DB갯수
            logger.print("DB갯수 : " + count);
            if (cs.getCount() > 0) {
                while (cs.moveToNext()) {
                    int nameX = cs.getColumnIndex("name");                     //이름
                    int addressX = cs.getColumnIndex("address");               //주소
                    int telX = cs.getColumnIndex("tel");                       //전화번호
                    int longitudeX = cs.getColumnIndex("longitude");           //경도
                    int latitudeX = cs.getColumnIndex("latitude");             //위도
                    int exploreX = cs.getColumnIndex("explore");               //탐색됨
                    int bookmarkX = cs.getColumnIndex("bookmark");             //북마크됨
                    int mamoX = cs.getColumnIndex("memo");                     //메모
                    int exploreDateX = cs.getColumnIndex("exploreDate");       //탐색 날짜
                    int bookmarkDateX = cs.getColumnIndex("bookmarkDate");     //북마크 날짜

                    String Name = cs.getString(nameX);
                    String Address = cs.getString(addressX);
                    String Tel = cs.getString(telX);
                    String Lon = cs.getString(longitudeX);
                    String Lat = cs.getString(latitudeX);
                    String Explore = cs.getString(exploreX);
                    String Bookmark = cs.getString(bookmarkX);
                    String Memo = cs.getString(mamoX);
                    String ExploreDate = cs.getString(exploreDateX);
                    String BookmarkDate = cs.getString(bookmarkDateX);

                    PlaceRecord record = new PlaceRecord();
                    record.setAll(Name, Address, Tel, Lon, Lat, Explore,
                            Bookmark, Memo, ExploreDate, BookmarkDate);
                    if (Bookmark.equals("2")) {
                        result.add(record);
                    }

                    Collections.sort(result, bookmarkComparator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return result;
    }

	/**
	 * Nine bytes: header 0x0A 0xAC 0x01 0xB2, body length 1 and the command. The 0xC4 case
	 * forwards the head unit's screen code to the app with it.
	 */
	public byte[] buildCommandPacket(byte commandCode) {

		int bufferSize = 9;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
        payloadBuffer.put((byte) 0x0A);
        payloadBuffer.put((byte) 0xAC);
        payloadBuffer.put((byte) 0x01);
        payloadBuffer.put((byte) 0xB2);
		payloadBuffer.putInt(1);// body size
		payloadBuffer.put(commandCode); // body
		payloadBuffer.flip();
		return payloadBuffer.array();

	}

	/**
	 * Thirteen bytes: header 0x0A 0xCC 0x0A 0xCB, the body length, the entry count and the type
	 * code. The body length also counts the entries buildStringEntry sends afterwards: 5 for count
	 * and type, plus 4 per length prefix and the UTF-8 bytes. Two entries of 6 and 9 bytes give 5
	 * + 8 + 15 = 28. sizeValue must not exceed strings.size().
	 */
	public byte[] buildListHeader(byte typeCode, int sizeValue, ArrayList<String> strings) {
		int sizeTemp = 0; //Size 
		byte[] packetBuf; //Packet Buf
		int encodeLength=0; //인코딩 Length


		for(int i = 0; i < sizeValue; i++){
			packetBuf = null;
			String temp = strings.get(i); //문자열 String 문자열 입력 받음
			
			try {
				packetBuf = temp.getBytes("UTF-8"); //문자열 길이를 UTF-8로 Encoding
				encodeLength= packetBuf.length; // Encoding 길이
				sizeTemp = sizeTemp + encodeLength;
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		
		ByteBuffer payloadBuffer = ByteBuffer.allocate(13); //13
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xCC);
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xCB);

		payloadBuffer.putInt(5 + (sizeValue*4) + sizeTemp );// body size  
		payloadBuffer.putInt(sizeValue);// 갯수를 정수형으로 입력한다.  
		payloadBuffer.put(typeCode);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}
	//
	public void notifyText(String text) {
	}
	//
	//문자열 엔트리를 생성한다.
	public byte[] buildStringEntry(ArrayList<String> strings, int index) {
		// One list entry with no frame header: a 4-byte length and the UTF-8 bytes of
		// strings[index].
		byte[] packetBuf = null; //List => index
		String temp = strings.get(index);
		int length=0; //Length
		try {
			packetBuf = temp.getBytes("UTF-8");
			length = packetBuf.length;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		length += 4;
		
		ByteBuffer payloadBuffer = ByteBuffer.allocate(length);
		payloadBuffer.putInt(length-4);
		payloadBuffer.put(packetBuf);
		
		return payloadBuffer.array();
	}
	public void notifyStatusText(String text) {
	}
	//
	//디바이스의 상태 패킷을 만든다.
	public byte[] buildDeviceStatusPacket(byte typeCode, byte returnCode) { //typeCode는 타입 CODE 
	    // Builds the status frame for the initial connection. The body holds, in order: counter,
	    // and the current time as a 17-character yy-MM-dd/HH:mm:ss string with a length prefix.
	    // Then come returnCode, six option bytes, a fixed version string and three counts from
	    // BLE_SlinkMainService. It ends with three more option bytes, the 6-byte Wi-Fi MAC and the
	    // phone suffix.
	    DecimalFormat dec = new DecimalFormat("00");
	    Calendar cal = Calendar.getInstance();
	    // DecimalFormat "00" pads every field to two digits, and %100 keeps only the year's last
	    // two digits.
	    String fromCurrentDay = dec.format(cal.get(Calendar.YEAR)%100) + "-" + 
	    						dec.format(cal.get(Calendar.MONTH) + 1) + "-" + 
	    						dec.format(cal.get(Calendar.DAY_OF_MONTH)) + "/"+ 
	    						dec.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
	    						dec.format(cal.get(Calendar.MINUTE)) + ":" + 
	    						dec.format(cal.get(Calendar.SECOND));
	    logger.print("시간 줄때 result : " + fromCurrentDay);
		int size=0; //Size 초기화
		// The 0x10 case sets SocketRegistry.pendingPackage before calling this, so size is 17 + 9
		// + 1 + 1 + 4 + 4 + 5 + 15 + 14 = 70. The fixed writes below take 62 of those bytes: 4
		// counter, 4 + 17 time, 1 code, 6 options, 4 + 5 version, 12 counts, 3 options and 6 MAC.
		// That leaves 8 bytes for the phone suffix, and a longer suffix makes put throw
		// BufferOverflowException.
		if(SocketRegistry.pendingPackage != null) {
			//앱버젼이 있는 경우 => 아닌 경우 SMS,Facebook, Calendar Noti,Twitter는 전송하지 않음
			size=fromCurrentDay.getBytes().length+9+1+1+4+4+"4.4.2".getBytes().length+15+14; //현재 날짜 포함
		}
		ByteBuffer payloadBuffer = ByteBuffer.allocate(size + 8); //시작패킷과 길이는 8Byte로 처리
		payloadBuffer.put(head1);
		payloadBuffer.put(head2);
		payloadBuffer.put(head3);
		payloadBuffer.put(typeCode);
		payloadBuffer.putInt(size); //body size 			
		payloadBuffer.putInt(counter);
		payloadBuffer.putInt(fromCurrentDay.getBytes().length);
		payloadBuffer.put(fromCurrentDay.getBytes());
		payloadBuffer.put(returnCode); // body

		// Each option byte puts the feature in the high nibble and its TTS setting in the low
		// nibble: 0x11 both on, 0x10 feature only, 0x01 TTS only, 0x00 neither. The SMS byte is
		// only 0x01 or 0x00, the TTS byte 0x21 or 0x20, and the battery byte 0x11 or 0x00.
		if(SocketRegistry.pendingPackage != null) {
			//1. sms
			if(link.getSmsOption() == 1){
				payloadBuffer.put((byte)0x01);
			}else{
				payloadBuffer.put((byte)0x00);
			}

			//2.Tts
			if(link.getTtsOption() == 1){
				payloadBuffer.put((byte)0x21);
			}else{
				payloadBuffer.put((byte)0x20);
			}

			//3. Kakao
			if(link.isKakao()){
				if(link.isKakaoTts()){
					payloadBuffer.put((byte)0x11);
				}else{
					payloadBuffer.put((byte)0x10);
				}
			}else{
				if(link.isKakaoTts()){
					payloadBuffer.put((byte)0x01);
				}else{
					payloadBuffer.put((byte)0x00);
				}
			}

			//4.Email
			if(link.isEmail()){
				if(link.isEmailTts()){
					payloadBuffer.put((byte)0x11);
				}else{
					payloadBuffer.put((byte)0x10);
				}
			}else{
				if(link.isEmailTts()){
					payloadBuffer.put((byte)0x01);
				}else{
					payloadBuffer.put((byte)0x00);
				}
			}

			//5. Calendat
			if(link.isCalendar()){
				if(link.isCalendarTts()){
					payloadBuffer.put((byte)0x11);
				}else{
					payloadBuffer.put((byte)0x10);
				}
			}else{
				if(link.isCalendarTts()){
					payloadBuffer.put((byte)0x01);
				}else{
					payloadBuffer.put((byte)0x00);
				}
			}

			//6.battery
			if(link.isBattery()){
				payloadBuffer.put((byte)0x11);
			}else{
				payloadBuffer.put((byte)0x00);
			}
		}

        // Length-prefixed fixed version text of 5 bytes, matching the 5 bytes reserved for it in
        // size.
        payloadBuffer.putInt("4.4.2".getBytes().length);
		payloadBuffer.put("4.4.2".getBytes());
		payloadBuffer.putInt(BLE_SlinkMainService.getMissedCallCount());
		payloadBuffer.putInt(BLE_SlinkMainService.getUnreadMessageCount());
		payloadBuffer.putInt(BLE_SlinkMainService.getTodayEventCount());
		
		if(SocketRegistry.pendingPackage != null) {
			//1.FB
			if(link.isFacebook()){
				if(link.isFacebookTts()){
					payloadBuffer.put((byte)0x11);
				}else{
					payloadBuffer.put((byte)0x10);
				}
			}else{
				if(link.isFacebookTts()){
					payloadBuffer.put((byte)0x01);
				}else{
					payloadBuffer.put((byte)0x00);
				}
			}
			
			//2. Twit
			if(link.isTwitter()){
				if(link.isTwitterTts()){
					payloadBuffer.put((byte)0x11);
				}else{
					payloadBuffer.put((byte)0x10);
				}
			}else{
				if(link.isTwitterTts()){
					payloadBuffer.put((byte)0x01);
				}else{
					payloadBuffer.put((byte)0x00);
				}
			}
			
			//3.Line
			if(link.isLine()){
				if(link.isLineTts()){
					payloadBuffer.put((byte)0x11);
				}else{
					payloadBuffer.put((byte)0x10);
				}
			}else{
				if(link.isLineTts()){
					payloadBuffer.put((byte)0x01);
				}else{
					payloadBuffer.put((byte)0x00);
				}
			}
		}
		//Mac
		String getWlanMac = BLE_SlinkMainService.getWlanMacAddress();
		// The MAC text must have six colon-separated hex pairs. Each pair is parsed in base 16 and
		// narrowed to a byte, so "FF" becomes -1 and goes out as 0xFF.
		String[] mac = getWlanMac.split(":"); 
		Byte[] macAddress = new Byte[6]; 
		for (int i=0;i<6;i++)
		{         
		macAddress[i] = (byte)Integer.parseInt(mac[i], 16); 
		payloadBuffer.put(macAddress[i]);
		}
		// Default-charset bytes with no length prefix; they must fit the space left in the buffer.
		payloadBuffer.put(BLE_SlinkMainService.getMyPhoneSuffix().getBytes());

		payloadBuffer.flip();
		return payloadBuffer.array();
	}

	/**
	 * Header and statusCode, then temp in the position where other frames keep the body length,
	 * followed by option, price, id and sequence: 21 bytes in all. The 0xD8 case sends 0xD9 with
	 * its computed headCount as temp, the list size as price, and the first and last sent indexes
	 * as id and sequence.
	 */
	public byte[] buildSetPacket(byte statusCode, int temp, byte option, int price, int id, int sequence) {
		// The 13 fixed body bytes, which is also the length every empty 0xD9 header reports.
		int size=1+4+4+4;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(size+8);
		payloadBuffer.put(head1);
		payloadBuffer.put(head2);
		payloadBuffer.put(head3);
		payloadBuffer.put(statusCode);
		payloadBuffer.putInt(temp); //body
		payloadBuffer.put(option);
		payloadBuffer.putInt(price);
		payloadBuffer.putInt(id);
		payloadBuffer.putInt(sequence);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}

	public boolean isBookmarkDbPresent() {

		// Uses the BLE service's database path when it is set, otherwise SlinkMainService's
		// bookmark path. Returns whether that file exists, and false when both paths are null.
		String dbPath = BLE_SlinkMainService.dbPath != null ? BLE_SlinkMainService.dbPath : SlinkMainService.bookmarkDbPath;
		if (dbPath != null) {
			File dbFile = new File(dbPath);
			logger.printInfo("bookmarkDBPath : " + dbPath);
			if (dbFile.exists()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * One list entry with no frame header: statusCode, padding and three length-prefixed strings,
	 * which is 14 bytes plus the string bytes. A null thirdString is written with length 0 and no
	 * bytes; the first two strings must not be null. The 0xD8 case sends calType and fileType here
	 * together with the number, the name and the date.
	 */
	public byte[] buildThreeStringPacket(byte statusCode, byte padding, String firstString, String secondString, String thirdString) {
		byte[] firstBytes = null;
		byte[] secondBytes = null;
		byte[] thirdBytes = null;
		int firstSize=0;
		int secondSize=0;
		int thirdSize=0;
		int size=0;
		
		try {
			firstBytes = firstString.getBytes("UTF-8");
			firstSize = firstBytes.length;
			size += firstSize;
			
			secondBytes = secondString.getBytes("UTF-8");
			secondSize = secondBytes.length;
			size += secondSize;
			
	            if (thirdString != null) {
	                thirdBytes = thirdString.getBytes("UTF-8");
	                thirdSize = thirdBytes.length;
	                size += thirdSize;
	            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		size=size+14;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(size);
		payloadBuffer.clear();
		payloadBuffer.put(statusCode);
		payloadBuffer.put(padding);
		payloadBuffer.putInt(firstSize);
		payloadBuffer.put(firstString.getBytes());
		payloadBuffer.putInt(secondSize);
		payloadBuffer.put(secondString.getBytes());
		payloadBuffer.putInt(thirdSize);
		if(thirdString != null){
		payloadBuffer.put(thirdString.getBytes());
		}

		payloadBuffer.flip();
		return payloadBuffer.array();
	}
	
	/**
	 * Closes outStream, appOutput and the two sockets, printing any close errors, and sets each
	 * field to null so a second call does nothing.
	 */
	public void closeStreams() {
		
		logger.printError("m_avnparser");
		
		// OutputStream 반납 "outStream"
		if (outStream != null) { 
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outStream = null;
		}
		
		if (appOutput != null) { 
			try {
				appOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			appOutput = null;
		}
		
		// Socket 반납 "appSocket"
		if (appSocket != null) {
			try {
				appSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			appSocket = null;
		}
		
		if (avnSocket != null) {
			try {
				avnSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			avnSocket = null;
		}
	}

	/**
	 * Twelve bytes: header, 0x80, body length 4 and the id.
	 */
	public byte[] buildAckWithId(int id) {
		
		int size = 4;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(size + 8);
		payloadBuffer.clear();
		payloadBuffer.put(head1);
		payloadBuffer.put(head2);
		payloadBuffer.put(head3);
		payloadBuffer.put((byte) 0x80);
		payloadBuffer.putInt(4);// body size
		payloadBuffer.putInt(id); // body
		payloadBuffer.flip();

		return payloadBuffer.array();
	}

	/**
	 * Twelve bytes: header and 0x20, then sizeValue in the length position and result as the body.
	 * The 0x11 case replies (4, 0) this way when access is accepted.
	 */
	public byte[] buildSizeCountPacket(int sizeValue, int result) {

		int bufferSize = 12;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		payloadBuffer.put(head1);
		payloadBuffer.put(head2);
		payloadBuffer.put(head3);
		payloadBuffer.put((byte) 0x20);
		payloadBuffer.putInt(sizeValue); // body size
		payloadBuffer.putInt(result); // body
		logger.print("body size : " + sizeValue
				+ "count : " + result);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}
	public void sendToAvn(byte[] dataAVN){
		// Writes to the stream the caller opened on the navigation app's socket, not to the AVN
		// touch socket used by sendSearchData and sendNotification. Errors are logged and not
		// reported to the caller.
		if(avnOutput!=null){
        try {
                avnOutput.write(dataAVN, 0, dataAVN.length); 
                avnOutput.flush();
                logger.print("APP to Send Flush");
        } catch (IOException e) {
            e.printStackTrace();
            logger.print("AppSendMsg Exception");
        }
		}
	}
	public void sendToApp(byte[] dataAPP){
		// Writes to the stream the caller opened on the app's socket.
		if(appOutput!=null){
        try {
                appOutput.write(dataAPP, 0, dataAPP.length); 
                appOutput.flush();
                logger.print("APP to Send Flush");
        } catch (IOException e) {
            e.printStackTrace();
            logger.print("AppSendMsg Exception");
        }
		}
	}
	//
	public boolean isValidHeader(byte[] message) {
		// Checks only the three sync bytes; data[3] is the command that handleAvnPacket dispatches
		// on. An array shorter than three bytes throws inside the try and gives false.
		if (message == null) {
			return false;
		}

		try {
			if (message[0] == head1
					&& message[1] == head2
					&& message[2] == head3) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
    public boolean enabled = false;
    /**
     * Audio capture server from SocketRegistry cache C, used by 0x90 protocol types 0xB0 and 0xC0.
     */
    private ServerAcceptThread client = null;

    /**
     * Region database "sido" created on the first handleAvnPacket call; getSiNames, getGuNames and
     * getDongList read it.
     */
    private RegionDatabase dbHelper;

    /**
     * 좌표를 발송한다.
     */
    public byte[] buildPositionPacket(byte type, int x, int y) {
        // Seventeen bytes: header 0x0A 0xAC 0x01 0x81, body length 9, the subtype and the x and y
        // ints. The 0x9A case forwards a navigation screen touch to the app this way.
        ByteBuffer buff = ByteBuffer.allocate(17);

        buff.clear();
        buff.put((byte) 0x0a);             //sync1
        buff.put((byte) 0xac);           //sync2
        buff.put((byte) 0x01);             //sync3
        buff.put((byte) 0x81);             //svcId
        buff.putInt(9);  //bodyLen : type(1) + x(4) + y(4)
        buff.put(type);

        buff.putInt(x);
        buff.putInt(y);

        buff.flip();
        return buff.array();
    }


    /**
     * Four bytes, the three instance header bytes and one code, identical to buildAckPacket(byte).
     * The 0x90 case replies 0x90 after a 0xC0 capture start, and 0x91 when the app cannot be
     * launched or brought on top.
     */
    public byte[] buildSimplePacket2(byte b) {
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.clear();
        buff.put(headerByte1); // sync1
        buff.put(headerByte2); // sync2
        buff.put(headerByte3); // sync3
        buff.put(b);         // nidcmd

        buff.flip();
        return buff.array();
    }


    public boolean isTopActivity(String fragment) {
        try {
            // Compares the package of the most recent task's top activity with the given name; an
            // empty task list ends in the catch and gives false.
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;

            if (componentInfo.getPackageName().equals(fragment)) {
                return true;
            }
        } catch (IndexOutOfBoundsException e) {
            return false;
        }

        return false;
    }

    /**
     * 화면갱신 0。
     */
    public void resetCount() {
        // With loadCount at zero, the next 0xD8 call-log request from index 0 runs the full first
        // load again.
        loadCount = 0;
    }

    public String updateRootPath() {
        // Keeps only the first segment of the app's base file path: "/storage/emulated/0/x" splits
        // into "", "storage" and so on, giving "/storage". It runs once, when configStore is
        // created.
        deviceAddress = FileMigrator.getFilePath(context, "");

        String[] addressList = deviceAddress.split("/");
        deviceAddress = "/" + addressList[1];

        logger.print("mRootPath : " + deviceAddress);

        return deviceAddress;
    }

    /**
     * Four bytes: the three instance header bytes and a command. The OBD branch of the 0xA0 case
     * replies 0xA0 when capture started and 0xA1 when it could not.
     */
    public byte[] buildAckPacket(byte nidCmd) {
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.clear();
        buff.put(headerByte1); // sync1
        buff.put(headerByte2); // sync2
        buff.put(headerByte3); // sync3
        buff.put(nidCmd);      // nidcmd

        buff.flip();
        return buff.array();
    }


    /**
     * Nine bytes: header 0x0A 0xAC 0x01 0x90, body length 1 and the command, sent to the app to
     * start OBD capture. buildObdCaptureCommand produces the same bytes without the log line.
     */
    public byte[] buildObdCaptureStart(byte b) {             //obdCapture command
        logger.print("------------------ OBD capture Start -----------------");
        ByteBuffer buff = ByteBuffer.allocate(9);

        buff.clear();
        buff.put((byte) 0x0a);         //sync1
        buff.put((byte) 0xac);           //sync2
        buff.put((byte) 0x01);         //sync3
        buff.put((byte) 0x90);         //svcId
        buff.putInt(1);  //bodyLen
        buff.put(b);          //nidObdCmd    //[req body]

        buff.flip();
        return buff.array();
    }

    /**
     * Same bytes as buildObdCaptureStart; the 0xA0 case uses it to pass protocol 0xB1 to the app.
     */
    public byte[] buildObdCaptureCommand(byte b) {             //obdCapture command
        ByteBuffer buff = ByteBuffer.allocate(9);


        buff.clear();
        buff.put((byte) 0x0a);         //sync1
        buff.put((byte) 0xac);           //sync2
        buff.put((byte) 0x01);         //sync3
        buff.put((byte) 0x90);         //svcId
        buff.putInt(1);  //bodyLen
        buff.put(b);          //nidObdCmd    //[req body]

        buff.flip();
        return buff.array();
    }
    //version code 변환
    public int parseVersionCode(String versionName) {
        // Joins the dot-separated parts and parses them as one int, so "1.2.10" gives 1210. A null
        // name gives 0; an empty or non-numeric result throws NumberFormatException.
        int versionCode = 0;
        if (versionName != null) {
            StringTokenizer versionToken = new StringTokenizer(versionName, ".");
            String versionStr = "";
            while (versionToken.hasMoreTokens()) {
                versionStr += versionToken.nextToken();
            }
            versionCode = Integer.parseInt(versionStr);
        }

        return versionCode;
    }
    // buffer -> string
    public String bytesToIpAddress(byte[] ipArray) {     //ip 바이트를 IP형식으로 뽑아오기
        // Needs at least 16 bytes: four 4-byte groups, each decoded by SocketRegistry.decodeUtf8
        // and joined with dots.
        byte[] ipAddr1 = new byte[4];
        byte[] ipAddr2 = new byte[4];
        byte[] ipAddr3 = new byte[4];
        byte[] ipAddr4 = new byte[4];


        ipAddr1[0] = ipArray[0];
        ipAddr1[1] = ipArray[1];
        ipAddr1[2] = ipArray[2];
        ipAddr1[3] = ipArray[3];

        ipAddr2[0] = ipArray[4];
        ipAddr2[1] = ipArray[5];
        ipAddr2[2] = ipArray[6];
        ipAddr2[3] = ipArray[7];

        ipAddr3[0] = ipArray[8];
        ipAddr3[1] = ipArray[9];
        ipAddr3[2] = ipArray[10];
        ipAddr3[3] = ipArray[11];

        ipAddr4[0] = ipArray[12];
        ipAddr4[1] = ipArray[13];
        ipAddr4[2] = ipArray[14];
        ipAddr4[3] = ipArray[15];


        String ipAddress = SocketRegistry.decodeUtf8(ipAddr1) + "." + SocketRegistry.decodeUtf8(ipAddr2) + "." + SocketRegistry.decodeUtf8(ipAddr3) + "." + SocketRegistry.decodeUtf8(ipAddr4);

        return ipAddress;
    }

    /**
     * Nine bytes: header 0x0A 0xAC 0x01 0x80, body length 1 and the code, the same bytes as
     * buildNaviCaptureStart. The 0x90 case forwards the codes 0xA1, 0xB1 and 0xC1 with it.
     */
    public byte[] buildCaptureStart(byte nidCamIp) {             //bodyLen =  1
        ByteBuffer buff = ByteBuffer.allocate(9);

        buff.clear();
        buff.put((byte) 0x0a);         //sync1
        buff.put((byte) 0xac);           //sync2
        buff.put((byte) 0x01);         //sync3
        buff.put((byte) 0x80);         //svcId
        buff.putInt(1);  //bodyLen
        buff.put(nidCamIp);          //nidCamIp

        buff.flip();
        return buff.array();
    }


    /**
     * Sent to the navigation or audio app with the protocol type from a 0x90 request, or with 0xC0
     * from the 0x20 service list case.
     */
    public byte[] buildNaviCaptureStart(byte b) {
        logger.print("------------------ Navi capture Start -----------------");
        ByteBuffer buff = ByteBuffer.allocate(9);


        buff.clear();
        buff.put((byte) 0x0a);           //sync1
        buff.put((byte) 0xac);           //sync2
        buff.put((byte) 0x01);           //sync3
        buff.put((byte) 0x80);           //svcId
        buff.putInt(1);               //bodyLen
        buff.put(b);              //nidcamip  //[req body]

        buff.flip();
        return buff.array();
    }


    /**
     * Raw unique id bytes from the last 0x40 keep packet.
     */
    private byte[] cachedBytes = null;


    /**
     * Call log entries kept across 0xD8 requests, so later pages come from the same list; the list
     * is rebuilt only on a first load.
     */
    private ArrayList<CallRecord> contactList = null;
    private ArrayList<CallRecord> favoriteContacts = null;
    private ArrayList<CallRecord> allContacts = null;


    /**
     * 시/구에 해당하는 동 목록을 가져온다.
     */
    public ArrayList<String> getDongList(String sido, String gugun) {
        // Takes the rows of the chosen gu, keeps those whose si matches, sorts the dong names and
        // puts "전체" first. Duplicate dong names are kept.
        ArrayList<RegionItem> rows = dbHelper.findRegions("gu", gugun);
        ArrayList<String> temp = new ArrayList<String>();
        logger.print("**** dongList size: " + rows.size());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).si.equals(sido)) {
                temp.add(rows.get(i).dong);
            }
        }
        Collections.sort(temp);
        temp.add(0, "전체");
        return temp;
    }

    /**
     * 시/도 목록을 가져온다.
     */
    public ArrayList<String> getSiNames() {
        ArrayList<String> sidoList = new ArrayList<String>();
        // Starts with "전국" and adds each si that differs from the previous row's, so duplicates
        // are dropped only when the rows of one si are adjacent: rows A, A, B, A give 전국, A, B, A.
        // A null cursor returns only 전국.
        sidoList.add("전국");
        RegionItem hangul;
        Cursor cursor = dbHelper.selectAll();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                String temp = "0";
                while (cursor.moveToNext()) {
                    int sIdx = cursor.getColumnIndex("si");
                    hangul = new RegionItem();
                    hangul.si = cursor.getString(sIdx);
                    if (!temp.equals(hangul.si)) {
                        sidoList.add(hangul.si);
                        temp = hangul.si;
                    }
                }
            }
            cursor.close();
        }
        return sidoList;
    }

    /**
     * 시/도에 해당하는 구/군 목록을 가져온다.
     */
    public ArrayList<String> getGuNames(String sido) {
        ArrayList<RegionItem> rows = dbHelper.findRegions("si", sido);
        ArrayList<String> guNames = new ArrayList<String>();
        for (int i = 0; i < rows.size(); i++) {
            guNames.add(rows.get(i).gu);
        }
        // A HashSet removes duplicate gu names in arbitrary order; the sort afterwards restores a
        // fixed order before "전체" is put first.
        HashSet<String> tempSet = new HashSet<String>(guNames);
        ArrayList<String> guList = new ArrayList<String>(tempSet);
        Collections.sort(guList);
        guList.add(0, "전체");
        return guList;
    }

    /**
     * 위치 패킷을 만든다.
     */
    public byte[] buildLocationPacket(byte type, int x, int y) {
        // Seventeen bytes with service byte 0x91, otherwise laid out as buildPositionPacket. The
        // 0xA1 case forwards an OBD screen touch to the app with it.
        ByteBuffer buff = ByteBuffer.allocate(17);
        buff.clear();
        buff.put((byte) 0x0a);             //sync1
        buff.put((byte) 0xac);           //sync2
        buff.put((byte) 0x01);             //sync3
        buff.put((byte) 0x91);             //svcId

        buff.putInt(9);  //bodyLen : type(1) + x(4) + y(4)
        buff.put(type);

        buff.putInt(x);
        buff.putInt(y);

        buff.flip();
        return buff.array();
    }


    /**
     * Four bytes with 0x30 and no body; the 0x20 case sends it to the app for service codes 0x10
     * and 0x11.
     */
    public byte[] buildPlayerPositionRequest() {
        logger.print("SLink-> APP .... PLAYER_CURRENT_POSITION_REQ");
        ByteBuffer buff = ByteBuffer.allocate(4);

        buff.put((byte) 0x0a);
        buff.put((byte) 0xac);
        buff.put((byte) 0x01);
        buff.put((byte) 0x30);

        buff.flip();
        return buff.array();
    }


    /**
     * 문자열에 포함된 초성중 지원하지 않는 초성을 변경한다.
     */
    public String expandKoreanConsonants(String ttsString) {
        int pos1 = -1;
        int pos2 = -1;
        int pos5 = -1;
        int pos6 = -1;
        int pos7 = -1;

        // Pattern.matches needs the whole string to match, and '.' does not match line
        // terminators. Text containing a newline is therefore returned unchanged even when it
        // holds consonants.
        String matcher = ".*[ㄱ-ㅎ]+.*";

        String newStr = ttsString;

        if (Pattern.matches(matcher, newStr) == true) {

            // Each replacement yields complete syllables, which lie outside the ㄱ-ㅎ range, so a
            // later step never rewrites an earlier result. Compound letters such as ㄳ match the
            // check but are left as they are.
            pos1 = newStr.indexOf("ㄱ");
            if (pos1 != -1)  //ㄱ
            {
                newStr = newStr.replace("ㄱ", "기역");
            }

            pos2 = newStr.indexOf("ㄲ");
            if (pos2 != -1)    //ㄲ
            {
                newStr = newStr.replace("ㄲ", "쌍기역");
            }


            pos1 = newStr.indexOf("ㄴ");
            if (pos1 != -1) //ㄴ
            {
                newStr = newStr.replace("ㄴ", "니은");
            }

            pos1 = newStr.indexOf("ㄷ");
            if (pos1 != -1) //ㄷ
            {
                newStr = newStr.replace("ㄷ", "디귿");
            }
            pos1 = newStr.indexOf("ㄸ");
            if (pos1 != -1)    //ㄸ
            {
                newStr = newStr.replace("ㄸ", "쌍디귿");
            }

            pos1 = newStr.indexOf("ㄹ");
            if (pos1 != -1)//ㄹ
            {
                newStr = newStr.replace("ㄹ", "리을");
            }
            pos5 = newStr.indexOf("ㅁ");
            if (pos5 != -1)//ㅁ
            {
                newStr = newStr.replace("ㅁ", "미음");
            }

            pos6 = newStr.indexOf("ㅂ");
            if (pos6 != -1)//ㅂ
            {
                newStr = newStr.replace("ㅂ", "비읍");
            }

            pos7 = newStr.indexOf("ㅃ");
            if (pos7 != -1)    //ㅃ
            {
                newStr = newStr.replace("ㅃ", "쌍비읍");
            }

            pos1 = newStr.indexOf("ㅅ");
            if (pos1 != -1)//ㅅ
            {
                newStr = newStr.replace("ㅅ", "시옫");
            }

            pos2 = newStr.indexOf("ㅆ");
            if (pos2 != -1)    //ㅆ
            {
                newStr = newStr.replace("ㅆ", "쌍시옫");
            }

            pos1 = newStr.indexOf("ㅇ");
            if (pos1 != -1)//ㅇ
            {
                newStr = newStr.replace("ㅇ", "이응");
            }

            pos1 = newStr.indexOf("ㅈ");
            if (pos1 != -1)//ㅈ
            {
                newStr = newStr.replace("ㅈ", "지읃");
            }

            pos1 = newStr.indexOf("ㅉ");
            if (pos1 != -1)//ㅉ
            {
                newStr = newStr.replace("ㅉ", "쌍지읃");
            }

            pos1 = newStr.indexOf("ㅊ");
            if (pos1 != -1)//ㅊ
            {
                newStr = newStr.replace("ㅊ", "치읃");
            }

            pos1 = newStr.indexOf("ㅋ");
            if (pos1 != -1)//ㅋ
            {
                newStr = newStr.replace("ㅋ", "키윽");
            }

            pos1 = newStr.indexOf("ㅌ");
            if (pos1 != -1)//ㅌ
            {
                newStr = newStr.replace("ㅌ", "티읃");
            }

            pos1 = newStr.indexOf("ㅍ");
            if (pos1 != -1)//ㅍ
            {
                newStr = newStr.replace("ㅍ", "피읍");
            }

            pos1 = newStr.indexOf("ㅎ");
            if (pos1 != -1)//ㅎ
            {
                newStr = newStr.replace("ㅎ", "히읃");
            }
        }
        return newStr;
    }

    /**
     * 이미지를 다운로드하여 지정한 경로에 저장한다.
     */
    public void downloadImage(String imageDownload, String saveURL) {
        try {
            logger.print("인증확인코드 imageDownload : "+imageDownload);
            logger.print("인증확인코드 saveURL : "+saveURL);
            // Errors are printed, not thrown, so callers cannot tell whether the file arrived. If
            // reading fails after the output file was opened, a truncated or empty file stays at
            // saveURL.
            try (InputStream instream = new URL(imageDownload).openStream()) {
                File file = new File(saveURL);

                try (OutputStream fOutputStream = new FileOutputStream(file)) {
                    copyStream(instream, fOutputStream, file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * TTS 데이터 패킷을 만든다.
     */
    public byte[] buildTtsPacket(byte type, byte[] ttsByteArray) {
        ByteBuffer buff;
        // With data the frame is 13 + n bytes: header, 0x7A, body length n + 5, the byte 0x10, a
        // 4-byte length and the data. With null it is four bytes ending in 0x7B. The 0x7A case
        // sends it with the TTS file path.
        int ttsDataLen = 5 ;

        if ( ttsByteArray != null) {

            ttsDataLen = ttsByteArray.length + 5;       //body Len
            logger.print("TTS BodyLen: "+ttsDataLen+", TTSData Len: "+ttsByteArray.length);

            buff = ByteBuffer.allocate(13 + ttsByteArray.length);

            buff.put(headerByte1); // sync1
            buff.put(headerByte2); // sync2
            buff.put(headerByte3); // sync3
            buff.put((byte) 0x7a);     // nidcmd ( TTS Data )
            // The body length counts the 0x10 byte, the 4-byte length and the data; the 8-byte
            // header and length field bring the frame to 13 + n.
            buff.putInt(ttsDataLen);                    //4byte

            buff.put((byte) 0x10);                                 //1byte
            buff.putInt(ttsByteArray.length);                             //4byte
            buff.put(ttsByteArray);                             //ttsByteArray.length byte

        } else {            // ttsData is null

            buff = ByteBuffer.allocate(4);
            buff.put(headerByte1); // sync1
            buff.put(headerByte2); // sync2
            buff.put(headerByte3); // sync3
            buff.put((byte) 0x7b);         // nidcmd
        }

        buff.flip();
        return buff.array();
    }


    private static final Comparator<PlaceRecord> byTimeDescComparator;

    /**
     * Broadcast intent rebuilt by the 0xD5 case with the head unit's longitude and latitude.
     */
    private Intent callIntent;



    /**
     * Service database recreated in the 0x40 case to reset the entry of the released app.
     */
    private SLinkDatabase appLauncher = null; // 앱실행용도

    /**
     * Capture server from cache B; it is started and interrupted together with naviServer.
     */
    private ServerAcceptThread naviSecondServer = null;
    /**
     * The mAction string of the current call, passed to SocketRegistry whenever capture servers
     * are created.
     */
    private String lastCommand = null;


    /**
     * Set true when the 0x10 case opens the access popup. If it turns false, the one-minute wait
     * ends without access.
     */
    public boolean accessAllowed = false;



    /**
     * Entry point for one head unit message. data must hold the four header bytes, and each case
     * reads the rest of its body from is in wire order. A case that stops reading early leaves
     * those bytes in front of the next message. Several cases sleep, or wait up to a minute, on
     * the caller's thread.
     */
    public void handleAvnPacket(Context mContext, Socket socket, int type, DataInputStream is, byte[] data, int subType,
            ClientRegistry connections, ArrayList<PacketBuffer> cache, DataOutputStream outputStream, String mAction,
            ArrayList<ClientSession> sessions) throws InterruptedException {

        context = mContext;
        counter = 0;
        // Preferences and databases are created once, on the first packet, from that packet's
        // context.
        if (link == null) {
            link = new SlinkPreferences(mContext);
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
            dbHelper = new RegionDatabase(context, "sido");
        }

        // Seeds contentsDB with three player rows and a lastProgram row when its file is absent or
        // the table has no rows. An existing non-empty database is left as it is.
        if (contentsDb == null) {

            contentsDb = new RecordStore(context, "contentsDB");

            String naviFilePath = FileMigrator.getFilePath(context, "/files/Data/");
            File dbFile = new File(naviFilePath + "contentsDB.db");

            if (dbFile.exists()) {
                logger.printInfo("DB\uac00 \uc788\uad70.. \uc548\uc5d0 \ub370\uc774\ud0c0\uac00 \uc788\ub294\uc9c0 \uc5c6\ub294\uc9c0 \ud655\uc778\ud55c\ub2e4.");

                Cursor contentsRows = contentsDb.selectAll();
                // A null cursor counts as empty, and the cursor is closed before any seeding.
                boolean contentsEmpty = contentsRows == null || contentsRows.getCount() == 0;
                if (contentsRows != null) {
                    contentsRows.close();
                }
                if (contentsEmpty) {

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

        // The call log helper is created once, and updateRootPath runs at the same moment so
        // deviceAddress gets set.
        if (configStore == null) {
            configStore = new CallLogManager(context);
            updateRootPath();
        }

        // Records the current socket for closeStreams and for the cases that register it with
        // SocketRegistry.
        avnSocket = socket;
        current = this;
        lastCommand = mAction;
        if (isValidHeader(data)) {

            // Each case reads exactly its own body fields; most start by reading a 4-byte body
            // length and discarding it.
            switch (data[3]) {

            case (byte) 0x90: { // 네비 화면/음성 캡처 요청
                // Body: length, a length-prefixed package name, a command byte and a protocol
                // type. 0xA0 starts servers A and B, 0xB0 starts server C and 0xC0 starts all
                // three, each after telling the app to start. 0xA1, 0xB1 and 0xC1 only forward the
                // code. Without the app socket the app is launched when it is not on top; if it is
                // still not on top after one second, the head unit gets 0x91.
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

                // The app connection comes from SocketRegistry.getInputSocket, and sendToAvn
                // writes to the stream opened on it. A null socket leaves avnOutput null, which
                // selects the launch path below.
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

                    // Servers A and B are created together the first time; later requests reuse
                    // the cached threads.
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

                        // Running workers are interrupted before the start command is sent. Only
                        // threads still in state NEW are started, because Thread.start throws
                        // IllegalThreadStateException on a thread that has already been started;
                        // setDaemon must precede start for the same reason.
                        if (naviServer != null && naviServer.isAlive()) {
                            naviServer.workerThread.interrupt();
                            naviSecondServer.workerThread.interrupt();
                        }
                        sendToAvn(buildNaviCaptureStart(protocolType));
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
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity. The head unit then gets 0x91 and the case
                        // ends.
                        if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                            if (intent == null) {
                                sendSearchData(buildSimplePacket2((byte) 0x91));
                                return;
                            }
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                            // The launched app has one second to reach the top before it is
                            // checked again.
                            Thread.sleep(1000);
                            if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                                sendSearchData(buildSimplePacket2((byte) 0x91));
                                return;
                            }
                            sendToAvn(buildNaviCaptureStart(protocolType));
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
                            sendToAvn(buildNaviCaptureStart(protocolType));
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
                    // Server C is created once and reused afterwards. isPaused, which a 0xB1
                    // request sets, was cleared just above.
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
                        sendToAvn(buildNaviCaptureStart(protocolType));
                        logger.print("appsock not null & Send Navi Data");

                        if (client.getState() == Thread.State.NEW) {
                            client.setDaemon(true);
                            client.start();
                        }
                    } else { // 앱 소켓이 없으면 앱을 실행시키고 실패시 에러코드를 보낸다.

                        logger.print("TCPUtil.CurrentForeGround(m_context) 0xB0 : " + SocketRegistry.getTopPackageName(context));

                        if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                            if (intent == null) {
                                sendSearchData(buildSimplePacket2((byte) 0x91));
                                return;
                            }
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }

                            Thread.sleep(1000);
                            if (SocketRegistry.getTopPackageName(context).equals(pack)) {
                                sendToAvn(buildNaviCaptureStart(protocolType));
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
                            sendToAvn(buildNaviCaptureStart(protocolType));
                            logger.print("Send Navi Data2");
                            if (client.getState() == Thread.State.NEW) {
                                client.setDaemon(true);
                                client.start();
                            }
                        }

                    }

                } else if (protocolType == (byte) 0xC0) {

                    SocketRegistry.isPaused = false;
                    // All three servers are created only when both A and C are absent. Otherwise
                    // the cached servers are taken and SocketRegistry.isStopped is set.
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

                        sendToAvn(buildNaviCaptureStart(protocolType));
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
                            if (intent == null) {
                                sendSearchData(buildSimplePacket2((byte) 0x91));
                                return;
                            }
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
                                sendToAvn(buildNaviCaptureStart(protocolType));
                                logger.print("Send Navi Data 0xc0");
                                // If either A or C is alive, all three workers are interrupted.
                                // This reads workerThread directly, so that field must be set on
                                // every cached server.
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
                            sendToAvn(buildNaviCaptureStart(protocolType));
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

                    // The 0xC0 branch ends with a 0x90 reply to the head unit. This happens even
                    // after a 0x91 reply inside the branch, except when the launch intent was
                    // null.
                    sendSearchData(buildSimplePacket2((byte) 0x90));

                } else if (protocolType == (byte) 0xA1) {

                    sendToAvn(buildCaptureStart(protocolType));

                } else if (protocolType == (byte) 0xB1) {

                    logger.print("start image stop 0xB1");
                    // Pauses capture before forwarding the stop code; 0xB0 and 0xC0 clear the flag
                    // again.
                    SocketRegistry.isPaused = true;
                    sendToAvn(buildCaptureStart(protocolType));

                } else if (protocolType == (byte) 0xC1) {

                    logger.print(" AVN \uc5d0\uc11c \uc885\ub8cc");
                    sendToAvn(buildCaptureStart(protocolType));
                }
                return;
            }

            case (byte) 0x9A: { // 네비 화면 터치
                // Body: length, a length-prefixed name that is skipped, a subtype and the x and y
                // ints. The values are forwarded to the navigation app as a 0x81 position frame.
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

                // Works like the 0x90 case but for OBD. The app socket comes from getOutputSocket
                // into appOutput, and only protocol 0xB0 starts server D. After a one-second wait
                // the head unit gets a 4-byte 0xA0 on success, or 0xA1 on failure. Protocol 0xB1
                // is passed straight to the app.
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
                        sendToApp(buildObdCaptureStart(protocolType));
                        logger.print("\uc7ac\uc811\uc18d 22");
                        if (obdBitmapServer.getState() == Thread.State.NEW) {

                            logger.print("if (m_OBDBITMAPServer.getState() == Thread.State.NEW) {");
                            obdBitmapServer.setDaemon(true);
                            obdBitmapServer.start();
                        }
                        // The one-second pause separates starting the server from acknowledging
                        // the head unit.
                        Thread.sleep(1000);
                        sendSearchData(buildAckPacket((byte) 0xA0));
                        logger.print("\uc7ac\uc811\uc18d 33333");

                    } else { // 앱 소켓이 없으면 앱을 실행시키고 실패시 에러코드를 보낸다.
                        logger.print("TCPUtil.CurrentForeGround(m_context) 0xB0 : " + SocketRegistry.getTopPackageName(context));
                        if (!SocketRegistry.getTopPackageName(context).equals(pack)) {
                            logger.print("\ub2e4\uc2dc \uc2dc\uc791\uc2dc 222222");
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                            if (intent == null) {
                                sendSearchData(buildAckPacket((byte) 0xA1));
                                return;
                            }
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                            Thread.sleep(1000);
                            if (SocketRegistry.getTopPackageName(context).equals(pack)) {
                                sendToApp(buildObdCaptureStart(protocolType));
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
                            sendToApp(buildObdCaptureStart(protocolType));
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
                    sendToApp(buildObdCaptureCommand(protocolType));
                }
                return;
            }

            case (byte) 0xA1: { // OBD 화면 터치
                // Body: length, a skipped name, a command byte and the x and y ints, forwarded to
                // the OBD app as a 0x91 location frame.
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
                // Sends the saved bookmarks: a 0xB6 header with body size and count, then one
                // buildFieldsPacket entry per place, 10 ms apart. loadBookmarks sorts newest
                // first, so sorting again and reversing here sends the list oldest first: dates
                // 150 and 120 go out as 120, 150. With no database, a null list or any exception,
                // the head unit gets (4, 0).
                logger.print("REQ_BOOKMARK_PLACE");
                try {
                    if (isBookmarkDbPresent()) {

                        ArrayList<PlaceRecord> places = loadBookmarks();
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
                                // The 4 + 21 added per entry equals the six length prefixes (24)
                                // and the indicator byte (1); the string bytes come on top, with a
                                // null counted as the 1-byte space that buildFieldsPacket sends.
                                // The sixth field is always empty. A place whose fields take 9,
                                // 20, 12, 10 and 9 bytes adds 25 + 60 = 85, so a single place
                                // gives a body size of 89.
                                sizes += 4;
                                sizes = sizes + 4 + 4 + 4 + 4 + 4 + 1;
                                try {
                                    sizes += places.get(i).getName() == null ? " ".getBytes().length
                                            : places.get(i).getName().getBytes("UTF-8").length;
                                    sizes += places.get(i).getAddress() == null ? " ".getBytes().length
                                            : places.get(i).getAddress().getBytes("UTF-8").length;
                                    sizes += places.get(i).getPhone() == null ? " ".getBytes().length
                                            : places.get(i).getPhone().getBytes("UTF-8").length;
                                    sizes += places.get(i).getLongitude() == null ? " ".getBytes().length
                                            : places.get(i).getLongitude().getBytes("UTF-8").length;
                                    sizes += places.get(i).getLatitude() == null ? " ".getBytes().length
                                            : places.get(i).getLatitude().getBytes("UTF-8").length;
                                    sizes += "".getBytes("UTF-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            sendSearchData(buildIntPairPacketA(sizes, size));

                            for (int i = 0; i < places.size(); i++) {
                                // The sixth field is sent empty and the indicator is always 0x01.
                                // Each entry is a separate write, 10 ms after the previous one.
                                sendSearchData(buildFieldsPacket(places.get(i).getName(), places.get(i).getAddress(),
                                        places.get(i).getPhone(), places.get(i).getLongitude(), places.get(i).getLatitude(), "",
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
                // Recent destinations are places whose explore column is "2", sorted newest
                // exploreDate first and then reversed, so they go out oldest first. A 0xB8 header
                // with body size and count comes before one buildQuadPacket entry per place, 10 ms
                // apart.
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
                            // The 4 + 17 added per entry equals the five length prefixes (20) and
                            // the indicator byte (1) of buildQuadPacket, with the string bytes on
                            // top. A null field throws here, and the catch below replies (4, 0).
                            sizes = sizes + 4 + 4 + 4 + 4 + 1;

                            try {
                                sizes += temp.get(i).getName().getBytes("UTF-8").length;
                                sizes += temp.get(i).getAddress().getBytes("UTF-8").length;
                                sizes += temp.get(i).getPhone().getBytes("UTF-8").length;
                                sizes += temp.get(i).getLongitude().getBytes("UTF-8").length;
                                sizes += temp.get(i).getLatitude().getBytes("UTF-8").length;

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        logger.print("REQ_LATELY_DESTINATION count: " + count + " ,body: " + sizes);
                        sendSearchData(buildIntPairPacketB(sizes, count));

                        for (int i = 0; i < count; i++) {
                            sendSearchData(buildQuadPacket(temp.get(i).getName(), temp.get(i).getAddress(),
                                    temp.get(i).getPhone(), temp.get(i).getLongitude(), temp.get(i).getLatitude(), (byte) 0x01));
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
                // The head unit gets a 0xBA status frame: 0x00 when the bookmark database exists,
                // 0xF0 when it does not.
                if (isBookmarkDbPresent()) {
                    logger.print("REQ_SCREEN_SETUP \ubb34\uc870\uac74 0\ub85c \ub118\uae30\uaca0\uc74c");
                    sendSearchData(buildStatusFrame((byte) 0x00));
                    return;
                }
                logger.print("\uc571 \ubbf8\uc124\uce58 : DB\uac00\uc5c6\uc74c \ubb34\uc870\uac74 0x00\ub85c \ub118\uae30\uaca0\uc74c");
                sendSearchData(buildStatusFrame((byte) 0xF0));
                return;
            }

            case (byte) 0xBB: { // 즐겨찾기/최근목록 데이터
                // Bookmark and recent-list edits from the head unit. Each subcode reads its own
                // fields and forwards a frame to the app through AvnPacketHandler when that
                // handler and its output stream exist. Otherwise the change is only logged, except
                // subcode 0x07, which is remembered in SocketRegistry. Fields are read even when
                // they are not forwarded, so the stream stays aligned.
                byte[] mylens = new byte[4];
                readFully(is, 4, mylens);
                SocketRegistry.bytesToInt(mylens);

                readFully(is, 1, mylens);
                byte subCode = mylens[0];
                // Add: five length-prefixed strings and two extra bytes, forwarded with
                // buildCommandFrame in the order received.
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
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {
                        AvnPacketHandler.instance.sendToSocket(buildCommandFrame(subCode, nameStr, latString, lonString,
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
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {

                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \uc218\uc815");
                        AvnPacketHandler.instance.sendToSocket(buildMultiPacket(subCode, nameStr, latString, lonString, addrString, telString));
                    }

                } else if (subCode == 0x03) { // delete

                    // Delete carries only a length-prefixed name.
                    readFully(is, 4, mylens);
                    int nameLen = SocketRegistry.bytesToInt(mylens);
                    logger.print("nNameLen : " + nameLen);

                    byte[] insertName = readField(is, nameLen);
                    String recName = SocketRegistry.decodeUtf8(insertName);

                    logger.print("strName : " + recName);

                    logger.print("Modify_BookMark_SendToApp");
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {
                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildPayloadFrame(subCode, recName));
                    } else {
                        logger.print("RES_BOOKMARK_DATA : DB\uc5d0 \uc0ad\uc81c");
                    }

                } else if (subCode == 0x04) {

                    logger.print("delAll_BookMark_SendToApp");
                    // Clear-all carries no further fields. With the app connected it is forwarded
                    // as a 9-byte frame; otherwise the database is checked and notifyText is
                    // called.
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {
                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \uc990\uaca8\ucc3e\uae30  \uc804\uccb4\uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildAckFrame(subCode));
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
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {
                        logger.print("RES_BOOKMARK_DATA : app\uc5d0 \ucd5c\uadfc\ubaa9\uc801\uc9c0 \uc804\uccb4\uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildNakFrame(subCode));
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

                    // With the app connected, the screen choice is forwarded and 0x99 is stored as
                    // last code B. Otherwise 0x00 and 0x01 are stored directly and any other value
                    // is dropped.
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {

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
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {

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
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {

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
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {

                        logger.print("\ucd5c\uadfc\ubaa9\uc801\uc9c0 \ubaa9\ub85d \uc0ad\uc81c : app\uc5d0 \uc0ad\uc81c");
                        AvnPacketHandler.instance.sendToSocket(buildStringPacket(subCode, recName));

                    } else {
                        logger.print("\ucd5c\uadfc\ubaa9\uc801\uc9c0 \ubaa9\ub85d \uc0ad\uc81c : DB\uc5d0 \uc0ad\uc81c");
                    }
                }
                return;
            }

            case (byte) 0xC0: { // 음성검색 요청

                // Voice search. A locked keyguard gets -2 at once. With the search app connected,
                // it is brought forward up to 70 more times, 100 ms apart (about seven seconds).
                // Success waits one more second, replies -1 to the head unit and sends 0xAA to the
                // app; running out of tries replies -2.
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                logger.print("km.inKeyguardRestrictedInputMode() : " + km.inKeyguardRestrictedInputMode());
                logger.print("isRunningProcess : " + isProcessRunning(context, pendingText));
                if (km.inKeyguardRestrictedInputMode()) {
                    sendSearchData(buildCountPacket(-2));
                    return;
                }

                if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {

                    bringTaskToFront(pendingText);
                    int trys = 0;
                    while (true) {

                        if (isTopActivity(pendingText)) {
                            Thread.sleep(1000);
                            break;
                        }
                        // trys reaches 70 after 70 failed top-activity checks of about 100 ms
                        // each.
                        if (trys == 70) {
                            sendSearchData(buildCountPacket(-2));
                            return;
                        }

                        trys++;
                        bringTaskToFront(pendingText);
                        Thread.sleep(100);
                    }

                    sendSearchData(buildCountPacket(-1));

                    AvnPacketHandler.instance.sendToSocket(buildConstantPacketB());
                    return;
                }

                // Without the app connection the app is killed and relaunched with the extra
                // "slink". The head unit gets no reply unless the launch intent is null, in which
                // case it gets -2.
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
                // Only subcode 0x02 reads further: a length-prefixed place name. A name containing
                // <#s> is replaced by its second comma-separated token, so "<#s>,Station" becomes
                // "Station", before it is forwarded with buildTypedStringPacket.
                if (subCode == 0x02) {
                    readFully(is, 4, lenss);
                    int nameLen = SocketRegistry.bytesToInt(lenss);
                    byte[] nameBytes = readField(is, nameLen);
                    String placeName = SocketRegistry.decodeUtf8(nameBytes);
                    if (placeName.contains("<#s>")) {
                        placeName = splitTokens(placeName, ",")[1];
                    }
                    if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {
                        AvnPacketHandler.instance.sendToSocket(buildTypedStringPacket(subCode, placeName));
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
                // The screen code is always stored with setRequestByte. With the app connected it
                // is forwarded in a 0xB2 frame and last code A is cleared to 0x00; otherwise only
                // 0x10 and 0x11 are remembered.
                SocketRegistry.setRequestByte(cmd);
                logger.print("AVN Screen Info : " + cmd);
                if (AvnPacketHandler.instance != null && AvnPacketHandler.m_socketOutput != null) {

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
                // Dial request carrying a length-prefixed number. Empty or single-space numbers
                // are dropped without a reply. Otherwise the head unit gets the 4-byte 0xC9 ack,
                // the call starts, and the speaker is forced at about two and five seconds.
                // onCallRequested then reports 0x14 if the line is off-hook by then.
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
                sendSearchData(buildAckPacket());
                // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                // permission. FLAG_ACTIVITY_NEW_TASK is needed because the context is not
                // necessarily an activity.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                enableSpeaker();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                enableSpeaker();
                onCallRequested();
                return;
            }

            case (byte) 0xCA: { // 행정구역 목록
                // Region lists. Type 0x01 needs no more fields and lists si names. 0x02 reads an
                // si name and lists its gu names. 0x03 reads si and gu and lists their dong names.
                // Each reply is a 13-byte list header followed by one entry per name, 10 ms apart;
                // any other type sends nothing.
                byte[] lengs = new byte[4];
                readFully(is, 4, lengs);
                SocketRegistry.bytesToInt(lengs);
                readFully(is, 1, lengs);
                byte regionType = lengs[0];
                if (regionType == 0x01) {
                    ArrayList<String> regions = getSiNames();
                    sendSearchData(buildListHeader(regionType, regions.size(), regions));
                    for (int i = 0; i < regions.size(); i++) {
                        sendSearchData(buildStringEntry(regions, i));
                        Thread.sleep(10);
                    }
                } else if (regionType == 0x02) {
                    readFully(is, 4, lengs);
                    int siLen = SocketRegistry.bytesToInt(lengs);
                    byte[] siBytes = readField(is, siLen);
                    String siName = SocketRegistry.decodeUtf8(siBytes);
                    logger.print("siName : " + siName);
                    ArrayList<String> regions = getGuNames(siName);
                    sendSearchData(buildListHeader(regionType, regions.size(), regions));
                    for (int i = 0; i < regions.size(); i++) {
                        sendSearchData(buildStringEntry(regions, i));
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
                    sendSearchData(buildListHeader(regionType, regions.size(), regions));
                    for (int i = 0; i < regions.size(); i++) {
                        sendSearchData(buildStringEntry(regions, i));
                        Thread.sleep(10);
                    }
                }
                logger.print("RES_ADMINISTRATIVE_RAW_SendToApp");
                return;
            }

            case (byte) 0xD0: { // 전화 상태
                // Carries one call state byte. 0x01 opens the answer screen through placeCall.
                // 0x02 ends the call and texts the sms_drive string resource to
                // SocketRegistry.cachedHost. 0x03 only ends the call. The head unit gets no reply.
                logger.print("get - AVN_RES_TELEPHONE_STATE");
                byte[] lengs = new byte[4];
                readFully(is, 4, lengs);
                SocketRegistry.bytesToInt(lengs);
                readFully(is, 1, lengs);
                byte callState = lengs[0];
                if (callState == 0x01) {
                    placeCall();
                    return;
                }
                if (callState == 0x02) {
                    endCall2();
                    int statusCallState = SlinkStatus.callState;
                    int statusCallType = SlinkStatus.callType;
                    sendSms(SocketRegistry.cachedHost, context.getResources().getString(R.string.sms_drive));
                    return;
                }
                if (callState == 0x03) {
                    endCall2();
                }
                return;
            }

            case (byte) 0xD1: // 최근 검색 목록
                // Recent searches come from createEmptyList, so count is 0 and the body size stays
                // 4. The head unit receives a 0xD2 header (4, 0) and no entries, the same reply as
                // when the database is absent.
                logger.print("REQ_LATELY_SEARCH_LIST");
                try {
                    if (isBookmarkDbPresent()) {
                        ArrayList<String> searches = createEmptyList();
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
                        sendSearchData(buildIntPairPacketC(sizes, count));
                        for (int i = 0; i < count; i++) {
                            sendSearchData(buildSimpleStringPacket(searches.get(i)));
                            Thread.sleep(10);
                        }
                        logger.print("REQ_LATELY_SEARCH_LIST DB\uc77d\uc5b4\uc11c \uc8fc\uaca0\uc74c");
                    } else {
                        sendSearchData(buildIntPairPacketC(4, 0));
                        logger.print("REQ_LATELY_SEARCH_LIST \uc5c6\ub2e4\uace0 \ubcf4\ub0b4\uc900\ub2e4.");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    sendSearchData(buildIntPairPacketC(4, 0));
                    return;
                }

            case (byte) 0xD5: { // 네비 GPS 정보
                // GPS: three length-prefixed strings, namely longitude, latitude and a third field
                // that is read and discarded. The first two are broadcast as the lon and lat
                // extras of the geofence_avngps_location_info action.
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
                // Phone list paging. Body: a discarded length, the subtype, and begin and end
                // indexes, with end inclusive. Each reply is a 0xD9 header from buildSetPacket,
                // followed by one buildThreeStringPacket entry per item in list order. Subtype
                // 0x01 serves the call log, 0x02 the starred contacts and 0x03 all contacts; other
                // subtypes get no reply.
                byte[] mByteBufff = new byte[4];
                readFully(is, 4, mByteBufff);
                readFully(is, 1, mByteBufff);
                byte myPhoneSubType = mByteBufff[0];

                readFully(is, 4, mByteBufff);
                int myPhoneBeginIndex = SocketRegistry.bytesToInt(mByteBufff);

                readFully(is, 4, mByteBufff);
                int myPhoneEndIndex = SocketRegistry.bytesToInt(mByteBufff);

                // headCount starts at the 13-byte fixed body of the 0xD9 header and grows by each
                // sent entry's size; the result becomes that header's length field.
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

                    // For one maker name only rejectCall becomes 5, for the other all five values
                    // are set, and for any other maker all five stay -1.
                    if (manufacturer.equalsIgnoreCase("samsung")) {
                        rejectCall = 5;
                    } else if (manufacturer.equalsIgnoreCase("lge")) {
                        failOut = 8;
                        rejectCall = 10;
                        outType = 7;
                        inCall = 6;
                        missCall = 5;
                    }

                    // First load. It runs only when the request starts at index 0 and loadCount is
                    // 0, either initially or after resetCount. loadCount starts at
                    // configStore.getDiffDays() and goes up by one per pass, and each pass calls
                    // getCallRecords with it. The requested page is sent once, right after the
                    // first pass, so it holds only what that pass found. Loading then continues
                    // until the list has 20 records or loadCount passes 100, and the case returns
                    // without a final empty header.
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
                                    // Sends indexes from begin to min(end + 1, size) - 1. With
                                    // begin 0, end 9 and 4 records after the first pass, indexes 0
                                    // to 3 are sent, and the header reports price 4 and sequence
                                    // 3.
                                    for (int i = myPhoneBeginIndex; i < (endIndex > contactList.size() ? contactList.size() : endIndex); i++) {
                                        headCount++;
                                        // Each entry costs 14 bytes plus its strings. The
                                        // increment and 1 + 4 cover calType, fileType and the
                                        // first length prefix, and the two later additions of 4
                                        // cover the other prefixes. A record with a 6-byte name,
                                        // an 11-byte number and the 17-byte MM월 dd일 HH:mm date
                                        // adds 48, so one record gives 61.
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

                                    // price is the whole list size, id the begin index, and
                                    // sequence the end index, capped at size - 1 when end is
                                    // larger than the size.
                                    sendSearchData(buildSetPacket((byte) 0xD9, headCount, typeDefault, contactList.size(),
                                            myPhoneBeginIndex,
                                            myPhoneEndIndex > contactList.size() ? contactList.size() - 1 : myPhoneEndIndex));

                                    for (int i = myPhoneBeginIndex; i < (endIndex > contactList.size() ? contactList.size() : endIndex); i++) {
                                        int count = contactList.get(i).getCount();

                                        int calType;
                                        // calType and fileType come from getCount(), checked in
                                        // order so the first matching group wins. calType is 1 for
                                        // 1, 2, 3 or rejectCall, 2 for the other four maker
                                        // values, 3 for 40 or 50, 4 above 100 and 0 otherwise.
                                        // fileType groups the same values differently, with 137
                                        // joining group 1 and 151 group 2. For the maker that sets
                                        // only rejectCall to 5, a count of 5 gives calType 1 and
                                        // fileType 4.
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

                                // loadCount rises even when getCallRecords throws, so the 100
                                // limit still ends a load that keeps failing.
                                loadCount++;
                            } catch (Exception e) {
                                loadCount++;
                            }

                            if (contactList.size() >= 20) {
                                return;
                            }
                        }
                    }

                    // Later pages come from the stored contactList without reloading. With begin
                    // 20, end 29 and 25 records, indexes 20 to 24 are sent with price 25 and
                    // sequence 24. A begin index past the end gets an empty header that still
                    // echoes the requested range.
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

                    // Reached only when contactList is empty: an empty header whose price, id and
                    // sequence are all 0.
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

                    // An empty query result, where moveToFirst is false, gets an empty typeReply
                    // header.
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
                                    // Entries carry no date, so the third string is null and
                                    // written with length 0. The third prefix still counts 4
                                    // bytes, so each entry costs 14 plus its name and number.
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
                    // All contacts: one record per phone row, ordered by display name, with no
                    // merging or number formatting, so a person with two numbers appears twice.
                    // Paging and sizes follow the starred-contact rules.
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

                        // A begin index past the end gets an empty header that echoes the
                        // requested range.
                        if (myPhoneBeginIndex > allContacts.size()) {
                            sendSearchData(buildSetPacket((byte) 0xD9, 13, typeAll, 0, myPhoneBeginIndex, myPhoneEndIndex));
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

                    sendSearchData(buildSetPacket((byte) 0xD9, 13, typeAll, 0, 0, 0));
                }
                return;
            }

            case (byte) 0x10: { // 초기 접속
                // Initial connection. Registers this socket for sendSearchData, then reads in
                // order: length, a length-prefixed device name stored upper-cased as the product
                // key, a 6-byte MAC, a product id, a reserved byte, nidType and duration. Three
                // NUL-padded 16-byte fields follow, and after a one-second pause a 4-byte confirm
                // count. It then registers with the authentication server if
                // SlinkController.notifyEnabled is set, asks the user to allow access for up to a
                // minute, hooks up the call listeners and replies with the device status frame.
                logger.print("get - AVN_RES_INITIALIZE");
                SocketRegistry.setSubSocket(avnSocket);
                SocketRegistry.isCancelled = true;
                connections.header.attachSocket(avnSocket);
                byte[] nameBuf = new byte[4];
                readFully(is, 4, nameBuf);
                SocketRegistry.bytesToInt(nameBuf);

                readFully(is, 4, nameBuf);
                int nlen = SocketRegistry.bytesToInt(nameBuf);
                byte[] statusName = readField(is, nlen);

                connections.header.setDeviceName(statusName);

                SocketRegistry.statusText = SocketRegistry.decodeUtf8(statusName);

                logger.print("\ub514\ubc14\uc774\uc2a4 \uc774\ub984 : " + SocketRegistry.statusText);

                link.setProductKey(SocketRegistry.statusText.toUpperCase());

                byte[] macAddress = new byte[6];
                readFully(is, 6, macAddress);
                connections.header.setMacAddress(macAddress);

                String macName = "";
                for (int n = 0; n < 6; n++) {
                    // %02X on a Byte prints its unsigned value, so -1 becomes FF; bytes 0A 1B 2C
                    // 3D 4E 5F give 0A:1B:2C:3D:4E:5F.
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
                // A seven-character agent version gets a '0' before its last character. The padded
                // form goes to pendingPackage and to the server, while preferences keep the raw
                // text.
                if (agentVersionStr != null && agentVersionStr.length() == 7) {
                    agentStr = formatAgentVersion(agentVersionStr);
                } else {
                    agentStr = agentVersionStr;
                }

                logger.print("osStr \t\t: " + osStr);
                logger.print("sysAppStr \t: " + sysAppStr);
                logger.print("agentStr \t: " + agentStr);

                link.setAvnMacAddress(macName);
                link.setAvnVersion(agentVersionStr);
                SocketRegistry.pendingPackage = agentStr;

                // This checker reports to updateCallback, and retryCount is then reset to 0 for
                // this connection.
                new AuthChecker(context, updateCallback);
                retryCount = 0;

                Thread.sleep(1000);
                if (BLE_OptionMainAlertDlg_portrait.instance != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    BLE_OptionMainAlertDlg_portrait.instance.preferenceHandler.sendMessage(msg);
                }

                // Read after the one-second pause; the confirm count is the last body field.
                readFully(is, 4, nameBuf);
                int conFrim = SocketRegistry.bytesToInt(nameBuf);
                logger.print("conFirmCount : " + conFrim);
                link.setAuth(conFrim);

                if (SlinkController.notifyEnabled) {

                    downloader = new AuthChecker(context, checkCallback);

                    String subScriberId;
                    try {
                        String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                        if (number != null) {
                            // The line number's last ten digits get a leading 0, so
                            // "+1234567890123" becomes "04567890123". A number shorter than ten
                            // digits throws and, like a null number, gives "USIM_Problem".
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
                    link.setVendorKey("");

                    // The stored accessible address is the first argument. The subscriber string,
                    // Wi-Fi MAC, serial and padded agent version fill sendRegistration's model,
                    // androidVersion, type and region parameters.
                    sendRegistration(link.getPndAccessibleAddress(), "", subScriberId,
                            BLE_SlinkMainService.getWlanMacAddress(), serialNumber, agentStr);

                    // Stores a product row under the product key with sysAppStr and agentStr.
                    // After access is granted, getProduct reads this key back for
                    // isUpdateRequired.
                    connectionStore.insertProduct("", link.getProductKey(), "0.0.1.0", sysAppStr, agentStr, "0", "0",
                            "0", "0", "0", "0", "0");

                } else {
                    Log.e("\ud64d\uae38\ub3d9", "\uc778\uc99d \uc11c\ubc84 \ub2e4\ub140\uc624\uc9c0\uc54a\ub294 \uc124\uc815\uc774\ub2e4. \ubb34\uc870\uac74 \uc131\uacf5\uc774\ub2e4.");
                    link.setAuth(0);
                }
                // The wait loop below ends with access as soon as isAvnAccessState turns false, so
                // the state is set true before the popup opens.
                link.setAvnAccessState(true);
                accessAllowed = true;
                Intent accessIntent = new Intent(context, ConnectAccessPopup.class);
                accessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                accessIntent.putExtra("PRODUCT_ID", link.getProductKey());
                accessIntent.putExtra("AVN_MacAddress", macName);
                accessIntent.putExtra("AVN_Version", agentVersionStr);
                context.startActivity(accessIntent);

                // 접속 허가를 최대 1분간 기다린다.
                int count = 0;
                boolean time;
                while (true) {
                    // Checked once per second. An access state of false gives time true, meaning
                    // allowed. An interrupt, accessAllowed turning false, or 60 seconds without an
                    // answer give time false. On the 60-second timeout the popup is closed, the
                    // main screen opens unless the app is on top, and the service is stopped.
                    if (!link.isAvnAccessState()) {
                        time = true;
                        break;
                    }
                    count += 1;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        link.setAvnAccessState(false);
                        SlinkController.instance.stopSlinkService(false);
                        time = false;
                        break;
                    }

                    Log.i("\ud64d\uae38\ub3d9", "access 1\ubd84\ub3d9\uc548 \ub300\uae30\uc911.." + count + "\ucd08");

                    if (count != 60) {
                        if (accessAllowed) {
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
                    link.setAvnAccessState(false);
                    FirmwareInfo info = connectionStore.getProduct(link.getProductKey());
                    if (info != null) {
                        boolean ac = isUpdateRequired(osStr, sysAppStr, agentStr, info);
                        // retryCount above 4 together with a failed version comparison forces ac
                        // to true; ac is only logged.
                        if (retryCount > 4 && failCount > 0) {
                            ac = true;
                        }
                        logger.print("versionCheck : " + ac);
                    }
                }

                Thread.sleep(500);
                // The first handler, held in instance, is passed to the phone and call state
                // listeners of whichever service is running.
                if (BLE_SlinkMainService.instance != null && BLE_SlinkMainService.phoneStateListener != null) {
                    BLE_SlinkMainService.phoneStateListener.setController(instance);
                }
                if (SlinkMainService.instance != null && SlinkMainService.callStateListener != null) {
                    SlinkMainService.callStateListener.setListener(instance);
                }

                logger.print("\uc5c5\ub370\uc774\ud2b8\uc5c6\uc74c null !!!!!!");
                // The status frame with type and return code 0x10 goes to the head unit whether or
                // not access was granted.
                sendSearchData(buildDeviceStatusPacket((byte) 0x10, (byte) 0x10));
                return;
            }

            case (byte) 0x11: { // 접속허가 결과

                // Access result: one byte. 0x01 stores the BLE target as the accessible device,
                // replies (4, 0) in a 0x20 frame and sets state 3, which speakText requires. It
                // also updates the notification and the circle icons, and sends any reserved
                // destination after four seconds. Any other value clears the BLE target and stops
                // the BLE connection.
                logger.print("get - AVN_RES_INITIALIZE_ACCEPT");
                SocketRegistry.setSubSocket(avnSocket);
                SocketRegistry.isCancelled = true;
                connections.header.attachSocket(avnSocket);

                byte[] initLen = new byte[4];
                readFully(is, 4, initLen);
                SocketRegistry.bytesToInt(initLen);
                readFully(is, 1, initLen);

                if (initLen[0] == 0x01) {

                    link.setPndAccessibleAddress(BLE_SlinkMainService.targetAddress);
                    link.setPndAccessibleName(BLE_SlinkMainService.targetName);
                    sendSearchData(buildSizeCountPacket(4, 0));
                    link.setState(3);
                    NotificationUpdater notifier = BLE_SlinkMainService.notifier != null ? BLE_SlinkMainService.notifier : SlinkMainService.notifier;
                    if (notifier != null) {
                        notifier.updateNotification(R.drawable.spniti_2, NotificationUpdater.connectedMessage);
                    }
                    if (BLE_SlinkMainService.startIntent != null || SlinkMainService.startIntent != null) {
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

                    if (link.isReserve()) { // 예약된 목적지를 보낸다.

                        if (BookmarkSearchFragment2.instance != null) {
                            Thread.sleep(4000);
                            BookmarkSearchFragment2.instance.setDestination(false, link.getReserveName(), link.getReserveAddr(),
                                    link.getReserveTel(), link.getReserveLon(), link.getReserveLat());
                        } else {
                            Thread.sleep(4000);
                            new SlinkSender(context).sendSlinkData(false, link.getReserveName(), link.getReserveAddr(),
                                    link.getReserveTel(), link.getReserveLon(), link.getReserveLat());
                        }
                        // The reservation is cleared after sending, so it is delivered once, and
                        // uiHandler then refreshes the visible bookmark list.
                        link.setReserve(false);
                        link.setReserveName("");
                        link.setReserveAddr("");
                        link.setReserveTel("");
                        link.setReserveLon("");
                        link.setReserveLat("");

                        Message msg = Message.obtain();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                    return;
                }

                BLE_SlinkMainService.targetAddress = null;
                BLE_SlinkMainService.targetName = null;
                BLE_SlinkMainService.stopBleConnection();
                return;
            }

            case (byte) 0x20: // 서비스 목록 (활성)

                // The first active entry among the first counter2 entries of itemList decides what
                // goes to the main app socket. Code 0x20 starts navigation capture with 0xC0, 0x50
                // starts OBD capture with 0xB0, 0x10 and 0x11 request the player position, and any
                // other code sends nothing. The loop stops at that first active entry even when
                // there is no socket.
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
                // Keep data: length, a unique id and a command; an id longer than 256 bytes ends
                // the case before the id is read. Command 0xCC ends after logging. Otherwise a
                // 4-byte field follows: for command 0x04 it is a content length followed by the
                // content, and for any other command it is a play time saved to contentsDB for the
                // three player ids. The packet then replaces entry 0 of cache, and the client
                // registered under the id gets 0x60 and is disconnected.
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
                pendingNumber = SocketRegistry.decodeUtf8(cachedBytes);
                bookmarkCache.setHeader(cachedBytes);
                logger.print("------------ Keep Data unique len : " + SocketRegistry.decodeUtf8(cachedBytes));
                readFully(is, 1, lengh);
                byte keepCmd = lengh[0];
                bookmarkCache.setType(keepCmd);
                // Every keep packet that gets this far, 0xCC included, resets the keep-alive
                // timeout counter.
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
                    bookmarkCache.setLength(contentLen);
                    byte[] contentBytes = readField(is, contentLen);
                    bookmarkCache.setData(contentBytes);
                    SocketRegistry.decodeUtf8(contentBytes);
                } else {
                    int contentsTime = SocketRegistry.bytesToInt(lengh);
                    bookmarkCache.setLength(contentsTime);
                    if (SocketRegistry.decodeUtf8(cachedBytes).equalsIgnoreCase("slink.co.kr.eldalor.audioplayer")
                            || SocketRegistry.decodeUtf8(cachedBytes).equalsIgnoreCase("slink.co.kr.eldalor.MoviePlayer")
                            || SocketRegistry.decodeUtf8(cachedBytes).equalsIgnoreCase("slink.co.kr.eldalor.ImageViewer")) {
                        logger.print("------------ Keep Data unique contentsTime: " + contentsTime);
                        try {
                            contentsDb.updateTime("contentsDB", SocketRegistry.decodeUtf8(cachedBytes), String.valueOf(contentsTime));
                        } catch (Exception e) {
                            // If the update fails, contentsDB is reopened and reseeded with its
                            // default rows, and the update is tried once more. A second failure
                            // propagates out of handleAvnPacket.
                            e.printStackTrace();
                            // DB를 다시 만들고 기본 레코드를 넣은 뒤 재시도
                            contentsDb = new RecordStore(context, "contentsDB");
                            contentsDb.insert("slink.co.kr.eldalor.audioplayer", "Exception", "0");
                            contentsDb.insert("slink.co.kr.eldalor.MoviePlayer", "Exception", "0");
                            contentsDb.insert("slink.co.kr.eldalor.ImageViewer", "Exception", "0");
                            contentsDb.insert("lastProgram", "", "");
                            contentsDb.updateTime("contentsDB", SocketRegistry.decodeUtf8(cachedBytes), String.valueOf(contentsTime));
                        }
                    }
                }

                // bookmarkCache is one reused object, so entry 0 is always the same instance and
                // changes with the next keep packet.
                if (cache.size() == 0) {
                    cache.add(bookmarkCache);
                } else {
                    cache.set(0, bookmarkCache);
                }
                new ClientRegistry();
                ClientRegistry registry = SocketRegistry.getSession();
                if (registry != null) {
                    ClientConnection[] clients = registry.getClients();
                    for (int i = 0; i < clients.length; i++) {
                        // The matching client's socket is taken over and removed from
                        // clientsBySocket, so the registry stops tracking it; at most one client
                        // is matched.
                        if (clients[i].getName().equals(pendingNumber)) {
                            Socket clientSocket = appSocket = clients[i].getSocket();
                            registry.clientsBySocket.remove(clientSocket);
                            break;
                        }
                    }
                }
                if (appSocket != null && appSocket.isConnected()) {
                    try {
                        appOutput = new DataOutputStream(appSocket.getOutputStream());
                        // 0x60 goes to the app once, and a second time when its package is the top
                        // activity. The socket is then closed and the app's service row reset.
                        sendToApp(buildConstantPacketA());
                        ComponentName topActivity = ((ActivityManager) context.getApplicationContext()
                                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
                        String packageName = pendingNumber;
                        if (packageName != null && packageName.equals(topActivity.getPackageName())) {
                            sendToApp(buildConstantPacketA());
                        }
                        if (appSocket != null) {
                            try {
                                appSocket.close();
                                appSocket = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            appLauncher = new SLinkDatabase(context);
                            appLauncher.updateService(pendingNumber, null, null, null, -1, -1, 0, null, null);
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
                    cursor.close();
                    Cursor cursor1 = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            "_data = ?", new String[]{path}, null);
                    cursor1.moveToNext();
                    if (cursor1 != null) {
                        int audioRowId = cursor1.getInt(0);
                        cursor1.close();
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
                contentsDb.updateTime("contentsDB", "lastProgram", "0");
                return;

            case (byte) 0x71: { // TTS 중지
                SocketRegistry.setSubSocket(avnSocket);
                SocketRegistry.isCancelled = true;
                connections.header.attachSocket(avnSocket);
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
                if (link.getTtsOption() == 1) {
                    String ttsPath = FileMigrator.getFilePath(context, "/files/Temp/tts0.wav");
                    sendSearchData(buildTtsPacket(ttsType,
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

    /**
     * A fixed 16-byte text field of the init packet: UTF-8, padded with NUL bytes.
     */
    private String decodeFixedString(byte[] field) {
        int length = 0;
        while (length < field.length && field[length] != 0) {
            length++;
        }
        return new String(field, 0, length, StandardCharsets.UTF_8).trim();
    }

    /**
     * Runs after the head unit's own call (0xC8) is placed. No ring came first, so
     * PhoneCallListener reports no 0x14 for it: report the started call once the line is off-hook.
     */
    private void onCallRequested() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            sendSearchData(buildSimplePacket((byte) 0x14));
        }
    }

    // Tether mode's callers (ConnectionThread, the access popups, CallStateReceiver, screens)
    // use these names for the senders and builders above.
    public int send(byte[] data) {
        return sendSearchData(data);
    }

    public int sendPacket(byte[] data) {
        return sendSearchData(data);
    }

    public int sendCommand(byte[] data) {
        return sendSearchData(data);
    }

    public byte[] buildPacket(byte command) {
        return buildAckPacket(command);
    }

    public byte[] buildPacket(byte typeCode, byte returnCode) {
        return buildDeviceStatusPacket(typeCode, returnCode);
    }

    public byte[] buildCommand(byte command) {
        return buildAckPacket(command);
    }

    public byte[] buildCallStatePacket(byte state) {
        return buildSimplePacket(state);
    }

    public byte[] buildCallInfoPacket(byte state, int count, String number, String name) {
        return buildStringPacket(state, count, number, name);
    }

    public int sendEvent(byte state, int count, int value) {
        return sendSearchData(buildStringPacket(state, count, String.valueOf(value), null));
    }
}
