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
import app.settings.SlinkPreferences;
import app.update.AuthChecker;
import co.kr.eldalor.slink.AcceptCallActivity;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.CallLogManager;
import co.kr.eldalor.util.CallRecord;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.ServiceInfo;
import co.kr.eldalor.util.ServiceItem;
import app.productdb.ProductRepository;
import app.data.db.RecordStore;
import app.db.RegionRepository;
import app.common.PlaceRecord;
import java.io.DataOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.zip.Deflater;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment;

public class AvnCommandHandler {
    private static String pendingNumber;
    public static AvnCommandHandler instance;
    private static String pendingText;
    public static TextToSpeech tts;
    private static final Comparator<PlaceRecord> endDateTextOrder;
    private static final Comparator<PlaceRecord> endDateNumericOrder;
    private static final Comparator<PlaceRecord> startDateNumericOrder;
    private ProductRepository productRepository;
    private RecordStore recordStore;
    private AuthChecker downloader;
    private boolean checkPending;
    private int checkResult;
    private RegionRepository regionRepository;
    private String modelName;
    private CallLogManager callLogManager;
    private int retryCount;
    private int downloadCount;
    private String checkSum;
    private Intent lastIntent;
    private SlinkPreferences link;
    private DataOutputStream appOutput = null;
    private DataOutputStream avnOutput = null;
    private DataOutputStream obdOutput = null;
    private byte headerByte1 = 10;
    /**
     * -52 is 0xCC as a signed byte. Status frames therefore start 0x0A 0xCC 0x0A, unlike the 0x0A
     * 0xAC 0x01 used by the other builders.
     */
    private byte headerByte2 = -52;
    private byte headerByte3 = 10;
    private ServiceInfo currentService = null;
    private ArrayList<ServiceItem> itemList = null;
    private Context context = null;
    private PacketBuffer bookmarkCache = new PacketBuffer();
    private int packetCount = 0;
    private DebugLog logger = new DebugLog();
    private Socket appSocket = null;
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
    public int loadCount;

    AuthChecker.AuthCallback checkCallback;

    AuthChecker.AuthCallback updateCallback;

    public Handler uiHandler;

    static {
        Uri.parse("content://media/external/audio/albumart");
        new BitmapFactory.Options();
        tts = null;
        new Comparator<PlaceRecord>() {
            private final Collator collator = Collator.getInstance();
            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                return collator.compare(a.getStartDate(), b.getStartDate());
            }
        };
        endDateTextOrder = new Comparator<PlaceRecord>() {
            private final Collator collator = Collator.getInstance();
            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                return collator.compare(a.getEndDate(), b.getEndDate());
            }
        };
        // Newest first
        endDateNumericOrder = new Comparator<PlaceRecord>() {
            {
                Collator.getInstance();
            }

            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                // Dates must be numeric strings. Long.parseLong throws NumberFormatException on
                // anything else, including null.
                return Long.parseLong(a.getEndDate()) > Long.parseLong(b.getEndDate()) ? -1
                        : Long.parseLong(a.getEndDate()) < Long.parseLong(b.getEndDate()) ? 1 : 0;
            }
        };
        // Newest first
        startDateNumericOrder = new Comparator<PlaceRecord>() {
            {
                Collator.getInstance();
            }

            @Override
            public int compare(PlaceRecord a, PlaceRecord b) {
                return Long.parseLong(a.getStartDate()) > Long.parseLong(b.getStartDate()) ? -1
                        : Long.parseLong(a.getStartDate()) < Long.parseLong(b.getStartDate()) ? 1 : 0;
            }
        };
    }

    public AvnCommandHandler() {
        new Deflater();
        loadCount = 0;

        checkCallback = new AuthChecker.AuthCallback() {
            @Override
            public void onResult(String downloadURL, String filename) {
                logger.print("인증확인코드 downloadURL : " + downloadURL);

                // A missing or unparsable response ends in the reset at the bottom of this block
                checkBlock:
                {
                    if (downloadURL != null) {
                        try {
                            // The first four characters select the format. A response starting
                            // with "err:" carries its code in characters 4 and 5, so "err:07"
                            // leaves checkSum as "07".
                            checkSum = downloadURL.substring(0, 4);
                            boolean isError = false;

                            if (checkSum.equalsIgnoreCase("err:")) {
                                checkSum = downloadURL.substring(4, 6);
                                isError = true;
                            }
                            checkResult = 1;
                            checkPending = false;

                            logger.print("인증확인코드 mCheckSum : " + checkSum);
                            String oldpath = link.getButtonImageState();
                            logger.print("인증확인코드 mPref.getButtonImage() : " + oldpath);
                            String folderPath = FileMigrator.getFilePath(context, "/slink_BLE/files/Temp/");


                            // A non-error response longer than nine characters names an image.
                            // Everything after the first '>' is appended to the fixed base URL.
                            if (!isError && downloadURL.length() > 9 ) {
                                String mModelButtonPath = "https://auth.vendor.example/authentication/" + downloadURL.substring(downloadURL.indexOf(">")+1, downloadURL.length());

                                String fname = mModelButtonPath.substring(mModelButtonPath.lastIndexOf("/")+1, mModelButtonPath.length());
                                logger.print("인증확인코드 파일명 : " + filename);
                                logger.print("인증확인코드 mModelButtonPath : " + mModelButtonPath);
                                // All four branches download both images and record the same three
                                // preferences. They differ only in the trigger: no stored URL, an
                                // empty one, a different URL (compared ignoring case), or the same
                                // URL with the large file gone from disk.
                                if (oldpath == null) {
                                    downloadImage(mModelButtonPath, folderPath + fname);
                                    String MainImage = fname.substring(fname.lastIndexOf(".")+1, fname.length());
                                    String SubImage = fname.substring(0, fname.lastIndexOf("."));
                                    String Date = mModelButtonPath.substring(0, mModelButtonPath.lastIndexOf("/")+1);
                                    // The small variant sits in the same remote folder with "_s"
                                    // before the extension, so "btn.png" is also fetched as
                                    // "btn_s.png". A name without '.' makes substring(0, -1) throw
                                    // after the first download, and the catch turns that into the
                                    // reset below.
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
                                // A non-error response of nine characters or fewer clears all
                                // three stored image values.
                                logger.print("인증확인코드실패 mModelButtonPath : " + oldpath);
                                link.setButtonImagePath("");
                                link.setButtonImagePaths("");
                                link.setButtonImageState("");
                            } else {
                                // An error response leaves checkSum holding the error code and
                                // checkResult at 0.
                                checkResult = 0;
                                checkPending = false;
                            }
                            break checkBlock;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on a null response or on any exception thrown during the parse; the
                    // break checkBlock above skips it.
                    checkResult = 0;
                    checkPending = false;
                    checkSum = "";
                }

                // Runs after the parse above, including after its break. Bare codes land here: "1"
                // is shorter than four characters, so the substring above throws, the reset sets
                // checkResult to 0, and this block sets it back to 1. Any response other than "0",
                // "1" or "-1" returns here and keeps whatever the parse set.
                if (null != downloadURL) {
                    if (downloadURL.equals("0")) {
                        checkSum = "";
                        checkResult = 0;
                    } else if (downloadURL.equals("1")) {
                        checkResult = 1;
                    } else if (downloadURL.equals("-1")) {
                        checkSum = "";
                        logger.print("-1이면 인터넷연결");
                        checkResult = -1;
                    } else {
                        return;
                    }

                    checkPending = false;
                }
            }
        };

        updateCallback = new AuthChecker.AuthCallback() {
            @Override
            public void onResult(String downloadURL, String filename) {
                // "-2" means no update and "-3" a bad URL. "-1" means no connection and raises
                // retryCount by five. Anything else counts as an available update and raises it by
                // one. A null downloadURL throws here.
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



        // Bound to the main looper, so a message sent from any thread updates the fragments on the
        // UI thread. Only the fragment matching the current screenMode (3, 4 or 1) is reloaded,
        // and only if its instance exists.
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


                // Moves the pager, the selection and the list back to the first entry before
                // reloading.
                if (BookmarkSearchFragment2.instance != null && SmartSearchMainActivity.screenMode == 1) {
                    BookmarkSearchFragment2.pager.setCurrentItem(0, true);
                    BookmarkSearchFragment2.selectedPosition = 0;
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
     * Layout: three header bytes, tag 0xBA, a 4-byte length of 1, then value, for 3 + 1 + 4 + 1 =
     * 9 bytes. ByteBuffer writes the int big-endian by default.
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

        // array() returns the whole backing array regardless of flip. That matches the frame only
        // because the buffer is filled exactly to capacity.
        return buffer.array();
    }

    /**
     * Both PendingIntents use request code 0 and broadcast the actions "SMS_SENT" and
     * "SMS_DELIVERED". Results reach only a receiver registered for those actions. Any failure is
     * printed and swallowed.
     */
    private void sendSms(String phoneNumber, String message){
        try {
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";

            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(SENT), 0);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(DELIVERED), 0);

            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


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
     * Layout: 0x0A 0xAC 0x01 0xA6, a 4-byte payload length, the command byte, a 4-byte UTF-8 byte
     * count, then the text. Lengths count UTF-8 bytes, not characters, so multibyte text is sized
     * correctly.
     */
    private byte[] buildTextFrame(byte commandCode, String text) {
        int length = 0;
        try {
            length = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The payload counts the command byte, the count field and the text. The total adds the
        // four marker bytes and the length field. For "abc" the payload is 8 and the frame is 16
        // bytes.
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
     * Sleeps about 5.5 seconds in total, so it has to run off the main thread. When the screen is
     * off, it is woken 500 ms before the activity starts. Speakerphone is applied 2 s after the
     * launch and again 3 s after that.
     */
    @SuppressLint("NewApi")
    private void placeCall() {
        PowerManager localPowerManager = (PowerManager) this.context
                .getSystemService(Context.POWER_SERVICE);
        if (!localPowerManager.isScreenOn()) {
            localPowerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "hello").acquire();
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
    }

    private void sendRegistration(String carKey, String manufacturer, String model, String androidVersion, String type, String region) {
        downloader.requestAuth(manufacturer, link.getProductKey(), carKey, model, androidVersion, type, getAppVersion(), region);
        // This local shadows the field checkSum and is only logged. The field itself is set by
        // checkCallback.
        String checkSum = computeKeyCode(carKey);
        logger.print("checkSum : " + checkSum);
    }

    /**
     * Nine bytes: four marker bytes, a 4-byte length of 1, then the command code.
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
     * Produces the same nine bytes as buildAckFrame for the same command code.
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
     * Same header as buildTextFrame, followed by five length-prefixed UTF-8 strings and then the
     * two extra bytes. None of the strings may be null.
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
        // Five empty strings give a payload of 1 + 20 + 0 + 2 = 23 and a 31-byte frame.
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

    private byte[] buildPayloadFrame(byte commandCode, String str1) {

        int len1 = 0;
        try{
            len1 = str1.getBytes("UTF-8").length;
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // For "ab" the payload is 4 + 2 + 1 = 7 and the frame is 15 bytes.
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
}
