/*
 * Connects to a local TCP peer and routes its packets to the app's feature listeners. The
 * constructor starts a SocketClient on the loopback address and hands it packetListener.
 * SocketClient then calls relay with each received buffer. relay checks a three-byte header and
 * reads the command byte at index 3. For commands below 0xA0 it uses the stored serviceCode to
 * pick which listener to notify and which reply to encode with PacketEncoder. Outbound requests
 * from the UI go through the public send and delete methods, which write only while a socket
 * exists. The set...Data and setServiceInfo methods store the counts, lists, codes and package
 * name that later replies read, so those replies reflect whatever was stored most recently.
 */
package app.control;

import android.content.Context;
import android.util.Log;

import app.common.MediaFileChecker;
import app.common.PlaceRecord;
import app.common.PlayListItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The connection, the listeners and instance are static and so shared by every PacketDispatcher,
 * while the parser, the encoder and the data fields belong to each object.
 */
public class PacketDispatcher {

    // =========================
    // 싱글톤/컨텍스트/핸들러
    // =========================
    private Context context;
    /**
     * Assigned at the end of the constructor, so it refers to the most recently constructed
     * dispatcher and stays null until one exists.
     */
    public static PacketDispatcher instance;

    // =========================
    // 소켓 연결/브릿지 리스너
    // =========================
    public static SocketClient connection = null;                 // 서비스 TCP 연결
    /**
     * The constructor overwrites this field. Commands 0xA0 and above call it without a null check,
     * so it must be set before the peer sends them.
     */
    public static ActivityController.PacketListener bookmarkApp;  // 북마크 흐름 브릿지
    /**
     * Notified in the branches for serviceCode 0x10 to 0x12. Only the broadcast in command 0x10
     * and the start of command 0x40 test it for null first.
     */
    public static ActivityController.StatusListener mediaPlayerApp;  // 미디어재생 흐름
    /**
     * Notified when serviceCode is 0x20, including by the navigation-only commands 0x80 and 0x82.
     */
    public static ActivityController.DeviceListener navigationApp;
    /**
     * Notified when serviceCode is 0x30, and also by the null-guarded broadcast in command 0x10.
     */
    public static ActivityController.ErrorListener touchpadApp;
    /**
     * Notified when serviceCode is 0x40, including by the playback-request and playlist branches.
     */
    public static ActivityController.Listener blackBoxApp;
    /**
     * Notified when serviceCode is 0x50, including by the util-only commands 0x90 and 0x92.
     */
    public static ActivityController.ModeListener utilApp;

    /**
     * Turns stored data and arguments into outgoing byte arrays. sendBytes writes each array as
     * one packet.
     */
    private PacketEncoder packetBuilder;          // 패킷 빌더
    /**
     * A single parser is reused for every packet, and its getters return whatever the latest parse
     * call left behind. Each branch therefore parses the current buffer before it reads any
     * getter.
     */
    private PacketParser packetParser;

    // =========================
    // 내비 터치 입력
    // =========================
    private boolean interactionReady;
    /**
     * Receives the touch actions and coordinates decoded from commands 0x81 and 0x91. The
     * interactionReady flag above gates only the 0x81 path.
     */
    private TouchEventProvider touchHandler;

    /**
     * Creating a dispatcher replaces the static bookmarkApp and connection, so the newest instance
     * takes over packet handling for the whole class. The encoder, parser and touch handler are
     * created before connection.start() because relay uses them as soon as the receive loop
     * delivers data.
     */
    public PacketDispatcher(ActivityController.PacketListener st, Context context) {
        bookmarkApp = st;
        this.context = context;

        // ---------------------------------------------
        // 내부 서비스 TCP 연결 시작
        // ---------------------------------------------
        packetBuilder = new PacketEncoder();
        packetParser = new PacketParser();
        touchHandler = new TouchEventProvider();

        // The client targets the loopback address on a fixed port. packetListener is a field
        // initializer, and Java runs those before the constructor body, so it is already non-null
        // here.
        connection = new SocketClient("127.0.0.1", 32981, packetListener);
        connection.start(); // 내부 스레드로 수신 루프 가동

        // Published only after the connection has been started.
        instance = PacketDispatcher.this;
    }

    /**
     * The outbound methods share one guard: with no connection or no socket they send nothing and
     * report nothing. Write errors are absorbed in sendBytes.
     */
    public void deleteAllBookmarks() { // bookmarkDelAll
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "bookmarkDelAll Packet서버로 전송");
            sendBytes(packetBuilder.buildBookmarkDeleteAll(), connection.output);
        }
    }

    /**
     * The encoding uses buildBookmarkAdd, so a modification goes out in the same packet form the
     * encoder produces for an add. The five strings are passed through unchanged.
     */
    public void modifyBookmark(String name, String address, String tel, String longitude, String latitude) { // bookmarkModify
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "bookmarkModify Packet서버로 전송");
            sendBytes(packetBuilder.buildBookmarkAdd(name, address, tel, longitude, latitude), connection.output);
        }
    }

    /**
     * Sends a single address for the peer to remove.
     */
    public void deleteExplore(String address) { // exploreDel
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "exploreDel Packet서버로 전송");
            sendBytes(packetBuilder.buildExploreDelete(address), connection.output);
        }
    }

    /**
     * Uses buildExploreDeleteAll, which is a separate builder from the buildExploreClearAll used
     * by deleteAllExploreSearch below.
     */
    public void deleteAllExplore() { // exploreDelAll
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "exploreDelAll Packet서버로 전송");
            sendBytes(packetBuilder.buildExploreDeleteAll(), connection.output);
        }
    }

    /**
     * Uses buildExploreClearAll, which differs from the delete-all builder used just above.
     */
    public void deleteAllExploreSearch() { // exploreSearchDelAll
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "exploreSearchDelAll Packet서버로 전송");
            sendBytes(packetBuilder.buildExploreClearAll(), connection.output);
        }
    }

    /**
     * Starts a fresh SocketClient with the same listener and stores it in the static field in
     * place of the previous one. The stored data, serviceCode and interactionReady all carry over
     * to the new connection.
     */
    public void reconnect() {
        connection = new SocketClient("127.0.0.1", 32981, packetListener);
        connection.start(); // 내부 스레드로 수신 루프 가동
    }

    /**
     * Despite its name, this encodes the string with buildExploreAdd.
     */
    public void sendBookmarkCommand(String s) {
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "bookmarkCommandAction Packet서버로 전송");
            sendBytes(packetBuilder.buildExploreAdd(s), connection.output);
        }
    }

    // =========================
    // 데이터 입력 API
    // =========================
    private byte responseType;
    /**
     * Boxed so that null can mean "no service selected yet". Comparisons such as serviceCode ==
     * 0x10 unbox it. Besides setServiceInfo, the 0x40 command's wait loop can set it to 0x10.
     */
    private Byte serviceCode;
    /**
     * Echoed back in the init packet that command 0x10 answers with.
     */
    private String servicePackageName;
    /**
     * Filled by setUtilData and sent back in the 0xA4 reply.
     */
    private Byte serviceInfo;

    /**
     * Bounds the per-item loop in the 0x50 reply. Each index from 0 to itemCount - 1 is passed to
     * the encoder together with items, so the count should not exceed the list size.
     */
    private int itemCount;
    private ArrayList<PlayListItem> items = new ArrayList<>();

    /**
     * Sets how many item packets the 0xA0 reply sends from bookmarkList, one per index below this
     * count.
     */
    private int bookmarkCount;
    private ArrayList<PlaceRecord> bookmarkList = new ArrayList<>();

    /**
     * Sets how many item packets the 0xA2 reply sends from searchList.
     */
    private int searchCount;
    private ArrayList<PlaceRecord> searchList = new ArrayList<>();

    /**
     * Sets how many item packets the 0xB4 reply sends from packageNames.
     */
    private int packageCount;
    private ArrayList<String> packageNames = new ArrayList<>();

    private String contentsId;       // 재생 중인 콘텐츠 ID
    private String contentsPath;     // 재생 중인 콘텐츠 경로
    /**
     * Sent unchanged, together with the two fields above, in the reply to command 0x30 for
     * serviceCode 0x10 or 0x11.
     */
    private int playerPosition;

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * in the next 0xA0 reply. responseType is shared with setSearchData, setPackageData and
     * setUtilData, and the last call wins. A null responseType throws NullPointerException when it
     * is unboxed into the primitive field.
     */
    public void setBookmarkData(Byte responseType, int count, ArrayList<PlaceRecord> bookmarks) {
        this.responseType = responseType;
        this.bookmarkCount = count;
        this.bookmarkList = bookmarks;
    }

    /**
     * Sets the serviceCode that routes later commands below 0xA0. A value other than 0x10 to 0x12
     * or 0x20 to 0x60 makes commands 0x10 and 0x20 return without sending a reply.
     */
    public void setServiceInfo(Byte serviceCode, String packageName) {
        this.serviceCode = serviceCode;
        this.servicePackageName = packageName;
    }

    // =========================
    // 패킷 수신 콜백 (Player/Nav/Touch/App 등 분기)
    // =========================
    SocketClient.DataHandler packetListener = new SocketClient.DataHandler() {
        // Each byte is masked with 0xff so it compares as an unsigned value. For example, the byte
        // 0xAC is -84 in Java, and -84 & 0xff gives 172, which equals 0xAC. Buffers without the
        // three-byte header are ignored. Every branch after that is chosen by the command byte at
        // index 3.
        @Override
        public void relay(BufferedOutputStream output, BufferedInputStream input, byte[] buffer, int length) {
            // -------------------------
            // 프로토콜 매직 헤더 체크
            // -------------------------
            if ((buffer[0] & 0xff) == 0x0A && (buffer[1] & 0xff) == 0xAC && (buffer[2] & 0xff) == 0x01) {
                // Commands below 0xA0 other than 0x10 and 0x40 need serviceCode to be set.
                if (serviceCode == null && (buffer[3] & 0xff) != 0x10 && (buffer[3] & 0xff) != 0x40 && (buffer[3] & 0xff) < 0xA0) return;

                // =========================================================
                // SERVICE 코드 분기 (Player/Nav/Touch/User 등)
                // =========================================================
                if ((buffer[3] & 0xff) == 0x10) {
                    // Command 0x10 first notifies every registered listener behind a null check,
                    // whatever the serviceCode. The serviceCode branch below then calls the
                    // matching listener again. With serviceCode 0x20, for example,
                    // navigationApp.onDetach runs twice.
                    if (mediaPlayerApp != null) {
                        mediaPlayerApp.onBusy();
                        Log.d("홍길동", "미디어플레이어 실행");
                    }
                    if (navigationApp != null) {
                        navigationApp.onDetach();
                        Log.d("홍길동", "내비게이션 실행");
                    }
                    if (touchpadApp != null) {
                        touchpadApp.onRetry();
                        Log.d("홍길동", "터치패드 실행");
                    }
                    if (blackBoxApp != null) {
                        blackBoxApp.onConnected();
                        Log.d("홍길동", "블랙박스 실행");
                    }
                    if (utilApp != null) {
                        utilApp.onExit();
                        Log.d("홍길동", "Util App 실행");
                    }
                    if (bookmarkApp != null) {
                        bookmarkApp.onPause();
                        Log.d("홍길동", "Bookmark App 실행");
                    }

                    // -----------------------------------------------------
                    // 단말 측 앱 초기화
                    // -----------------------------------------------------
                    if (serviceCode == null) return;

                    // This point is reached only when serviceCode is set. A 0x10 command that
                    // arrives with a null serviceCode still runs the broadcast above but sends no
                    // init reply. Codes 0x10, 0x11 and 0x12 share one branch.
                    if (serviceCode == 0x10 || serviceCode == 0x11 || serviceCode == 0x12) {
                        mediaPlayerApp.onBusy();
                        // The init packet carries the code and package name stored by
                        // setServiceInfo. A null package name is passed through as it is.
                        sendBytes(packetBuilder.buildInitPacket(serviceCode, servicePackageName), output);
                        Log.d("홍길동", "=======================================================");
                        Log.d("홍길동", "---- APP 0x10 ----");
                        Log.d("홍길동", "m_serviceCode : " + String.valueOf(serviceCode));
                        Log.d("홍길동", "m_servicePackageName : " + servicePackageName);
                    } else if (serviceCode == 0x20) {
                        navigationApp.onDetach();
                        sendBytes(packetBuilder.buildInitPacket(serviceCode, servicePackageName), output);
                        Log.d("홍길동", "=======================================================");
                        Log.d("홍길동", "---- APP 0x10 ----");
                        Log.d("홍길동", "m_serviceCode : " + String.valueOf(serviceCode));
                        Log.d("홍길동", "m_servicePackageName : " + servicePackageName);
                    } else if (serviceCode == 0x30) {
                        // Only the touchpad branch parses this packet. A null header skips
                        // onError, but onRetry and the reply still follow.
                        packetParser.parseHeader(buffer, length);
                        if (packetParser.getHeader() != null) {
                            touchpadApp.onError(packetParser.getHeader());
                        }
                        touchpadApp.onRetry();

                        sendBytes(packetBuilder.buildInitPacket(serviceCode, servicePackageName), output);
                        Log.d("홍길동", "=======================================================");
                        Log.d("홍길동", "---- APP 0x10 ----");
                        Log.d("홍길동", "m_serviceCode : " + String.valueOf(serviceCode));
                        Log.d("홍길동", "m_servicePackageName : " + servicePackageName);
                    } else if (serviceCode == 0x40) {
                        blackBoxApp.onConnected();
                        sendBytes(packetBuilder.buildInitPacket(serviceCode, servicePackageName), output);
                        Log.d("홍길동", "=======================================================");
                        Log.d("홍길동", "---- APP 0x10 ----");
                        Log.d("홍길동", "m_serviceCode : " + String.valueOf(serviceCode));
                        Log.d("홍길동", "m_servicePackageName : " + servicePackageName);
                    } else if (serviceCode == 0x50) {
                        utilApp.onExit();
                        sendBytes(packetBuilder.buildInitPacket(serviceCode, servicePackageName), output);
                        Log.d("홍길동", "=======================================================");
                        Log.d("홍길동", "---- APP 0x10 ----");
                        Log.d("홍길동", "m_serviceCode : " + String.valueOf(serviceCode));
                        Log.d("홍길동", "m_servicePackageName : " + servicePackageName);
                    } else if (serviceCode == 0x60) {
                        bookmarkApp.onPause();
                        sendBytes(packetBuilder.buildInitPacket(serviceCode, servicePackageName), output);
                        Log.d("홍길동", "=======================================================");
                        Log.d("홍길동", "---- APP 0x10 ----");
                        Log.d("홍길동", "m_serviceCode : " + String.valueOf(serviceCode));
                        Log.d("홍길동", "m_servicePackageName : " + servicePackageName);
                    } else {
                        // An unknown serviceCode gets no reply, and the closing log line at the
                        // end of relay is skipped.
                        return;
                    }

                } else if ((buffer[3] & 0xff) == 0x20) {
                    // Each known service is notified through its listener and answered with the
                    // same UI request packet.
                    if (serviceCode == 0x10 || serviceCode == 0x11 || serviceCode == 0x12) {
                        mediaPlayerApp.onDone();
                        sendBytes(packetBuilder.buildAvnUiRequest(), output);
                    } else if (serviceCode == 0x20) {
                        navigationApp.onAttach();
                        sendBytes(packetBuilder.buildAvnUiRequest(), output);
                    } else if (serviceCode == 0x30) {
                        touchpadApp.onWarning();
                        sendBytes(packetBuilder.buildAvnUiRequest(), output);
                    } else if (serviceCode == 0x40) {
                        blackBoxApp.onDisconnected();
                        sendBytes(packetBuilder.buildAvnUiRequest(), output);
                    } else if (serviceCode == 0x50) {
                        utilApp.onEnter();
                        sendBytes(packetBuilder.buildAvnUiRequest(), output);
                    } else if (serviceCode == 0x60) {
                        bookmarkApp.onEnd();
                        sendBytes(packetBuilder.buildAvnUiRequest(), output);
                    } else {
                        return;
                    }
                    // Runs only when one of the branches above matched, because the else branch
                    // returns first.
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0x20 ----");
                    Log.d("홍길동", "AVN UI 데이타 파일로 저장.. 확인");

                } else if ((buffer[3] & 0xff) == 0x30) {
                    Log.d("홍길동", "=======================================================");

                    // Only serviceCode 0x10 and 0x11 get a position reply, built from the last
                    // stored playerPosition, contentsId and contentsPath. Code 0x12 returns
                    // silently and any other code only logs.
                    if (serviceCode == 0x10 || serviceCode == 0x11) {
                        // -----------------------------
                        // 재생 현재 위치 질의 응답
                        // -----------------------------
                        mediaPlayerApp.onIdle();
                        sendBytes(packetBuilder.buildPlayerCurrentPosition(playerPosition, contentsId, contentsPath), output);
                        Log.d("홍길동", "---- APP 0x30 ----");
                        Log.d("홍길동", "mediaInfo.getPlayerCurrentPosition() :  " + playerPosition);
                        Log.d("홍길동", "mediaInfo.m_ContentsId() :  " + contentsId);
                        Log.d("홍길동", "m_ContentsPath() :  " + contentsPath);
                    } else if (serviceCode == 0x12) {
                        return;
                    } else {
                        Log.d("홍길동", "0x30 미디어, 오디오 플레이어 전용 프로토콜");
                    }
                    // Every 0x30 path ends here, so the closing separator log never runs for this
                    // command.
                    return;

                } else if ((buffer[3] & 0xff) == 0x40) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0x40 ----");
                    // Command 0x40 passes the early filter even when serviceCode is null, which is
                    // why it waits for the code below.
                    if (mediaPlayerApp != null) {
                        mediaPlayerApp.onBusy();
                        Log.d("홍길동", "미디어플레이어 실행");
                    }

                    // serviceCode 준비될 때까지 대기 (최대 8회)
                    int count = 0;
                    // Checks serviceCode before each 500 ms sleep. count reaches 8 after the
                    // eighth sleep, which triggers the fallback, so this relay call blocks for at
                    // most about 4000 ms. The fallback writes 0x10 into the shared serviceCode, so
                    // later commands are routed to the media branch while servicePackageName stays
                    // unchanged.
                    while (true) {
                        if (serviceCode != null) {
                            Log.d("홍길동", "m_ServiceCode_Init != null");
                            break;
                        }
                        count++;
                        try {
                            Thread.sleep(500);
                            Log.d("홍길동", "m_ServiceCode_Init == null");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Restores the interrupt flag and drops the packet, leaving
                            // serviceCode as it was.
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // The limit is tested after the sleep, so the loop sleeps eight times
                        // before giving up rather than seven.
                        if (count > 7) {
                            Log.d("홍길동", "count > 10 ");
                            serviceCode = 0x10;
                            break;
                        }
                    }
                    if (serviceCode == 0x10) {
                        // 동영상 재생
                        packetParser.parseBody(buffer, length);
                        // The parsed value is scaled by 1000 before it is passed on. A parsed
                        // value of 12, for example, becomes a playPosition of 12000.
                        int playPosition = packetParser.getHeaderLength() * 1000;
                        String path = packetParser.getTail();

                        // A new checker is built for each request. If the path fails the check,
                        // neither the listener call nor the reply happens. The reply is sent only
                        // after onStatus returns.
                        if (new MediaFileChecker(context).hasVideoFile(path)) {
                            mediaPlayerApp.onStatus(path, playPosition);
                            sendBytes(packetBuilder.buildReturnPlayerPosition(), output);
                            Log.d("홍길동", "미디어플레이어 실행시켰음");
                        } else {
                            Log.d("홍길동", "잘못된 path 재생실패");
                            return;
                        }
                        // These getters still hold this packet's values because nothing else is
                        // parsed in between.
                        Log.d("홍길동", "playPosition : " + packetParser.getHeaderLength());
                        Log.d("홍길동", "ContentsIdLength : " + packetParser.getBodyLength());
                        Log.d("홍길동", "ContentsId : " + packetParser.getBody());
                        Log.d("홍길동", "ContentsPathLength : " + packetParser.getTailLength());
                        Log.d("홍길동", "ContentsPath : " + packetParser.getTail());
                    } else if (serviceCode == 0x11) {
                        // 오디오 재생
                        packetParser.parseBody(buffer, length);
                        int playPosition = packetParser.getHeaderLength() * 1000;
                        String path = packetParser.getTail();

                        if (new MediaFileChecker(context).hasAudioFile(path)) {
                            mediaPlayerApp.onStatus(path, playPosition);
                            sendBytes(packetBuilder.buildReturnPlayerPosition(), output);
                            Log.d("홍길동", "미디어플레이어 실행시켰음");
                        } else {
                            Log.d("홍길동", "잘못된 path 재생실패");
                            return;
                        }
                        Log.d("홍길동", "playPosition : " + packetParser.getHeaderLength());
                        Log.d("홍길동", "ContentsIdLength : " + packetParser.getBodyLength());
                        Log.d("홍길동", "ContentsId : " + packetParser.getBody());
                        Log.d("홍길동", "ContentsPathLength : " + packetParser.getTailLength());
                        Log.d("홍길동", "ContentsPath : " + packetParser.getTail());
                    } else if (serviceCode == 0x12) {
                        return;
                    } else if (serviceCode == 0x40) {
                        // Black Box
                        packetParser.parseBody(buffer, length);
                        // Uses the same scaling by 1000 as the media branches.
                        int playPosition = packetParser.getHeaderLength() * 1000;
                        String path = packetParser.getTail();

                        // The black-box branch checks the path with hasVideoFile, as the 0x10
                        // branch does, and hands it to blackBoxApp.onMessage instead of the media
                        // player.
                        if (new MediaFileChecker(context).hasVideoFile(path)) {
                            blackBoxApp.onMessage(path, playPosition);
                            sendBytes(packetBuilder.buildReturnPlayerPosition(), output);
                            Log.d("홍길동", "미디어플레이어 실행시켰음");
                        } else {
                            Log.d("홍길동", "잘못된 path 재생실패");
                            return;
                        }
                        Log.d("홍길동", "playPosition : " + packetParser.getHeaderLength());
                        Log.d("홍길동", "ContentsIdLength : " + packetParser.getBodyLength());
                        Log.d("홍길동", "ContentsId : " + packetParser.getBody());
                        Log.d("홍길동", "ContentsPathLength : " + packetParser.getTailLength());
                        Log.d("홍길동", "ContentsPath : " + packetParser.getTail());
                    } else {
                        Log.d("홍길동", "0x40 미디어, 오디오 플레이어, 블랙박스 전용 프로토콜");
                        return;
                    }

                } else if ((buffer[3] & 0xff) == 0x50) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0x50 ----");
                    // The reply is a header packet built from responseType, itemCount and items,
                    // followed by one packet per item. With itemCount 0 only the header is sent.
                    // Codes 0x10 and 0x40 use the Alt header and the WithResolution item encoding,
                    // while 0x11 uses the plain pair.
                    if (serviceCode == 0x10) {
                        mediaPlayerApp.onWaiting();
                        sendBytes(packetBuilder.buildPlayListRequestAlt(responseType, itemCount, items), output);

                        int count = 0;
                        for (int i = 0; i < itemCount; i++) {
                            // count only feeds the log and always equals i + 1, so the third item
                            // logs 3.
                            count = i;
                            count++;
                            sendBytes(packetBuilder.encodePlayListItemWithResolution(items, i), output);
                            Log.d("홍길동", "컨텐츠 갯수 " + itemCount + "갯수중에 " + count + "번째 전송");
                        }
                    } else if (serviceCode == 0x11) {
                        mediaPlayerApp.onWaiting();
                        sendBytes(packetBuilder.buildPlayListRequest(responseType, itemCount, items), output);

                        int count = 0;
                        for (int i = 0; i < itemCount; i++) {
                            count = i;
                            count++;
                            sendBytes(packetBuilder.encodePlayListItem(items, i), output);
                            Log.d("홍길동", "컨텐츠 갯수 " + itemCount + "갯수중에 " + count + "번째 전송");
                        }
                    } else if (serviceCode == 0x40) {
                        // Black Box
                        blackBoxApp.onReady();
                        sendBytes(packetBuilder.buildPlayListRequestAlt(responseType, itemCount, items), output);

                        int count = 0;
                        for (int i = 0; i < itemCount; i++) {
                            count = i;
                            count++;
                            sendBytes(packetBuilder.encodePlayListItemWithResolution(items, i), output);
                            Log.d("홍길동", "컨텐츠 갯수 " + itemCount + "갯수중에 " + count + "번째 전송");
                        }
                    } else if (serviceCode != 0x12) {
                        Log.d("홍길동", "0x50 미디어, 오디오 플레이어, 블랙박스 전용 프로토콜");
                    }

                    Log.d("홍길동", "다 보낸거 맞지?? 0x50");

                } else if ((buffer[3] & 0xff) == 0x60) {
                    // For each known service the termination packet is written before the listener
                    // is told. An unknown serviceCode gets neither the packet nor a callback.
                    if (serviceCode == 0x10 || serviceCode == 0x11 || serviceCode == 0x12) {
                        Log.d("홍길동", "clien 0x60 ");
                        Log.d("홍길동", "미디어, 오디오, 이미지 플레이어만 종료됨!!");
                        sendBytes(packetBuilder.buildTerminationRecommend(), output);
                        mediaPlayerApp.onFailure();
                    } else if (serviceCode == 0x20) {
                        sendBytes(packetBuilder.buildTerminationRecommend(), output);
                        navigationApp.onDeviceReset();
                    } else if (serviceCode == 0x30) {
                        sendBytes(packetBuilder.buildTerminationRecommend(), output);
                        touchpadApp.onAbort();
                    } else if (serviceCode == 0x40) {
                        sendBytes(packetBuilder.buildTerminationRecommend(), output);
                        blackBoxApp.onClosed();
                    } else if (serviceCode == 0x50) {
                        sendBytes(packetBuilder.buildTerminationRecommend(), output);
                        utilApp.onUnlock();
                    } else if (serviceCode == 0x60) {
                        sendBytes(packetBuilder.buildTerminationRecommend(), output);
                        bookmarkApp.onCancel();
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0x80) {
                    // Only navigation handles this command. Setting interactionReady lets later
                    // 0x81 touch packets through. Nothing in this class resets it to false, so it
                    // stays set even across reconnect.
                    if (serviceCode == 0x20) {
                        Log.d("홍길동", "client 0x80 ");
                        packetParser.parseSubtype(buffer, length);
                        navigationApp.onSignal(packetParser.getSubtype());

                        interactionReady = true;
                    } else {
                        Log.d("홍길동", "0x80 내비게이션 전용 프로토콜");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0x81) {
                    if (serviceCode == 0x20) {

                        // Touch packets that arrive before any 0x80 are dropped silently.
                        if (!interactionReady) return;

                        // The parser's count and sequence fields are read as the x and y
                        // coordinates.
                        packetParser.parseCategoryAndSequence(buffer, length);
                        byte actionType = packetParser.getCategory();  // 터치 액션 타입
                        int x = packetParser.getCount();    // x좌표
                        int y = packetParser.getSequence();     // y좌표

                        Log.d("홍길동", "client 0x81 ");
                        Log.d("홍길동", "MotionEvent actionType" + actionType);
                        Log.d("홍길동", "MotionEvent X좌표 : " + x);
                        Log.d("홍길동", "MotionEvent Y좌표 : " + y);

                        // 0xA0, 0xC0 은 0xB0 액션으로 전달
                        if (actionType == (byte) 0xA0) {
                            // The casts are needed because actionType is a signed byte. The int
                            // literal 0xA0 is 160, while the byte holds -96, so without (byte) the
                            // comparison would never match.
                            touchHandler.createTouchEvent((byte) 0xB0, x, y);
                            return;
                        }

                        // ---------- 액션별 분기 ----------
                        switch (actionType) {
                            // Actions 0xA0 and 0xC0 are both delivered as 0xB0, while 0xB1 and
                            // 0xB2 pass through unchanged. Any other action produces no touch
                            // event.
                            case (byte) 0xB0:
                                touchHandler.createTouchEvent((byte) 0xB0, x, y);
                                break;

                            case (byte) 0xB1:
                                touchHandler.createTouchEvent((byte) 0xB1, x, y);
                                break;

                            case (byte) 0xB2:
                                touchHandler.createTouchEvent((byte) 0xB2, x, y);
                                break;

                            case (byte) 0xC0:
                                touchHandler.createTouchEvent((byte) 0xB0, x, y);
                                break;

                            default:
                                Log.d("홍길동", "MotionEvent default");
                                return;
                        }
                    } else {
                        Log.d("홍길동", "0x82 내비게이션 전용 프로토콜");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0x82) {
                    // Only navigation is notified, and no reply is sent.
                    if (serviceCode == 0x20) {
                        Log.d("홍길동", "client 0x82 ");
                        navigationApp.onTimeout();
                    } else {
                        Log.d("홍길동", "0x82 내비게이션 전용 프로토콜");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0x90) {
                    // Uses parseSubtypeLegacy here, unlike the navigation 0x80 command, and passes
                    // the subtype to utilApp.onSwitch.
                    if (serviceCode == 0x50) {
                        Log.d("홍길동", "client 0x90 ");
                        packetParser.parseSubtypeLegacy(buffer, length);
                        utilApp.onSwitch(packetParser.getSubtype());
                    } else {
                        Log.d("홍길동", "0x90 Util 전용 프로토콜");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0x91) {
                    // Maps actions the same way as 0x81 but uses the Legacy parser. It is not
                    // gated by interactionReady.
                    if (serviceCode == 0x50) {
                        packetParser.parseCategoryAndSequenceLegacy(buffer, length);
                        byte actionType = packetParser.getCategory();  // 터치 액션 타입
                        int x = packetParser.getCount();    // x좌표
                        int y = packetParser.getSequence();     // y좌표

                        Log.d("홍길동", "client 0x91 ");
                        Log.d("홍길동", "MotionEvent actionType" + actionType);
                        Log.d("홍길동", "MotionEvent X좌표 : " + x);
                        Log.d("홍길동", "MotionEvent Y좌표 : " + y);

                        // 0xA0, 0xC0 은 0xB0 액션으로 전달
                        if (actionType == (byte) 0xA0) {
                            touchHandler.createTouchEvent((byte) 0xB0, x, y);
                            return;
                        }
                        switch (actionType) {
                            case (byte) 0xB0:
                                touchHandler.createTouchEvent((byte) 0xB0, x, y);
                                break;

                            case (byte) 0xB1:
                                touchHandler.createTouchEvent((byte) 0xB1, x, y);
                                break;

                            case (byte) 0xB2:
                                touchHandler.createTouchEvent((byte) 0xB2, x, y);
                                break;

                            case (byte) 0xC0:
                                touchHandler.createTouchEvent((byte) 0xB0, x, y);
                                break;

                            default: // 기타 액션
                                Log.d("홍길동", "MotionEvent default");
                                return;
                        }

                    } else {
                        Log.d("홍길동", "0x91 Util 전용 프로토콜");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0x92) {
                    // Only the util listener is notified, and no reply is sent.
                    if (serviceCode == 0x50) {
                        Log.d("홍길동", "client 0x92 ");
                        utilApp.onLock();
                    } else {
                        Log.d("홍길동", "0x92 Util 전용 프로토콜");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0xA0) {
                    // Commands 0xA0 and above pass the early filter even with a null serviceCode
                    // and ignore serviceCode entirely. They all report to bookmarkApp.
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xA0 ----");
                    // Sends a header carrying bookmarkCount, then one item packet per index from
                    // the list stored by setBookmarkData.
                    bookmarkApp.onBegin();
                    sendBytes(packetBuilder.buildBookmarkPlaceListRequest(bookmarkCount, bookmarkList), output);

                    int count = 0;
                    for (int i = 0; i < bookmarkCount; i++) {
                        count = i;
                        count++;
                        sendBytes(packetBuilder.encodeBookmarkPlaceItem(bookmarkList, i), output);
                        Log.d("홍길동", "컨텐츠 갯수 " + bookmarkCount + "갯수중에 " + count + "번째 전송");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0xA2) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xA2 ----");
                    // Same pattern as 0xA0, but it uses the list stored by setSearchData and the
                    // Alt encoders.
                    bookmarkApp.onResume();
                    sendBytes(packetBuilder.buildBookmarkPlaceListRequestAlt(searchCount, searchList), output);

                    int count = 0;
                    for (int i = 0; i < searchCount; i++) {
                        count = i;
                        count++;
                        sendBytes(packetBuilder.encodeBookmarkPlaceItemAlt(searchList, i), output);
                        Log.d("홍길동", "컨텐츠 갯수 " + searchCount + "갯수중에 " + count + "번째 전송");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0xA4) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xA4 ----");
                    // Sends the serviceInfo byte stored by setUtilData.
                    bookmarkApp.onOpen();
                    sendBytes(packetBuilder.buildBeginningScreenSetup(serviceInfo), output);
                    return;
                } else if ((buffer[3] & 0xff) == 0xAA) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xAA ----");
                    // Only notifies the listener and sends nothing back.
                    bookmarkApp.onFinish();
                    return;

                } else if ((buffer[3] & 0xff) == 0xB4) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xB4 ----");
                    // Sends the package names stored by setPackageData, as a header followed by
                    // one packet per name.
                    bookmarkApp.onStop();
                    sendBytes(packetBuilder.buildBookmarkSearchListRequest(packageCount, packageNames), output);

                    int count = 0;
                    for (int i = 0; i < packageCount; i++) {
                        count = i;
                        count++;
                        sendBytes(packetBuilder.encodeBookmarkSearchItem(packageNames, i), output);
                        Log.d("홍길동", "컨텐츠 갯수 " + packageCount + "갯수중에 " + count + "번째 전송");
                    }
                    return;

                } else if ((buffer[3] & 0xff) == 0xA6) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xA6 ----");
                    // The parsed info-check code decides which fields are copied into a fresh
                    // PlaceRecord. That same code is then passed to onData. Codes 0x04 and 0x06
                    // forward an empty record, and any code outside 0x01 to 0x08 is dropped
                    // without a callback.
                    packetParser.parseBookmarkChangeInfo(buffer, length);

                    PlaceRecord bookmarkData = new PlaceRecord();

                    if (packetParser.getInfoCheck() == 0x01) {
                        // Code 0x05 repeats this mapping.
                        bookmarkData.setName(packetParser.getName());
                        bookmarkData.setAddress(packetParser.getAddress());
                        bookmarkData.setPhone(packetParser.getTel());
                        bookmarkData.setLongitude(packetParser.getLongitude());
                        bookmarkData.setLatitude(packetParser.getLatitude());
                        // The 0x01 and 0x05 cases differ only here: 0x01 marks synced "0" and
                        // unsynced "1", while 0x05 swaps both values.
                        bookmarkData.markSynced("0");
                        bookmarkData.markUnsynced("1");
                    } else if (packetParser.getInfoCheck() == 0x02) {
                        // Only this case carries the old name and a memo. It sets no coordinates.
                        bookmarkData.setOldName(packetParser.getOldName());
                        bookmarkData.setName(packetParser.getName());
                        bookmarkData.setAddress(packetParser.getAddress());
                        bookmarkData.setPhone(packetParser.getTel());
                        bookmarkData.setMemo(packetParser.getMemo());
                    } else if (packetParser.getInfoCheck() == 0x03) {
                        bookmarkData.setName(packetParser.getName());
                    } else if (packetParser.getInfoCheck() == 0x04) {
                        // 빈 레코드 전달
                    } else if (packetParser.getInfoCheck() == 0x05) {
                        bookmarkData.setName(packetParser.getName());
                        bookmarkData.setAddress(packetParser.getAddress());
                        bookmarkData.setPhone(packetParser.getTel());
                        bookmarkData.setLongitude(packetParser.getLongitude());
                        bookmarkData.setLatitude(packetParser.getLatitude());
                        bookmarkData.markSynced("1");
                        bookmarkData.markUnsynced("0");
                    } else if (packetParser.getInfoCheck() == 0x06) {
                        // 빈 레코드 전달
                    } else if (packetParser.getInfoCheck() == 0x07) {
                        // The record's type is taken from the parser's first-screen info.
                        bookmarkData.setType(packetParser.getFirstScreenInfo());
                    } else if (packetParser.getInfoCheck() == 0x08) {
                        bookmarkData.setName(packetParser.getName());
                    } else {
                        return;
                    }
                    bookmarkApp.onData(packetParser.getInfoCheck(), bookmarkData);
                    return;

                } else if ((buffer[3] & 0xff) == 0xAC) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xAC ----");
                    // Only info-check 0x02 is forwarded. onData receives a fixed 0x20, which lies
                    // outside the 0x01 to 0x08 codes used by 0xA6, so the receiver can tell the
                    // two record sources apart.
                    packetParser.parseExplore(buffer, length);

                    PlaceRecord exploreData = new PlaceRecord();

                    if (packetParser.getInfoCheck() == 0x02) {
                        exploreData.setName(packetParser.getName());
                    } else {
                        return;
                    }

                    bookmarkApp.onData((byte) 0x20, exploreData);
                    return;

                } else if ((buffer[3] & 0xff) == 0xB1) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xB1 ----");
                    // Commands 0xB1, 0xA9 and 0xAD are only logged, with no callback and no reply.
                    Log.d("홍길동", "---- 잘받아서 반영했음. ----");
                    return;

                } else if ((buffer[3] & 0xff) == 0xA9) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xA9 ----");
                    Log.d("홍길동", "---- 잘받아서 반영했음. ----");
                    return;

                } else if ((buffer[3] & 0xff) == 0xB2) {
                    // The parsed mode is passed to the listener, and no reply is sent.
                    packetParser.parseMode(buffer, length);
                    bookmarkApp.onCode(packetParser.getMode());

                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xB2 ----");
                    Log.d("홍길동", "---- APP 0xB2 ---- : " + packetParser.getMode());
                    return;

                } else if ((buffer[3] & 0xff) == 0xAD) {
                    Log.d("홍길동", "=======================================================");
                    Log.d("홍길동", "---- APP 0xAD ----");
                    Log.d("홍길동", "---- 목적지로 화면이동했다고 응답옴. ----");
                    return;

                } else {
                    // Reached for any other command byte, including a command below 0xA0 that
                    // passed the filter with a serviceCode set.
                    Log.d("홍길동", "잘못된 서비스 코드 or setInitialize메서드  미실행 : " + (buffer[3] & 0xff));
                    return;
                }

                // Only the 0x10, 0x20, 0x40 and 0x50 paths that do not return reach this line.
                Log.d("홍길동", "=======================================================");
            }
        }
    };

    /**
     * Writes the whole array and flushes it so each packet leaves at once. A null stream is only
     * logged. An IOException clears ActivityController.active instead of propagating, so callers
     * continue, and the per-item loops keep calling this method after a failed write. A null
     * buffer throws NullPointerException at buffer.length.
     */
    public void sendBytes(byte[] buffer, BufferedOutputStream output) {
        try {
            if (output != null) {
                output.write(buffer, 0, buffer.length);
                output.flush();
            } else {
                Log.d("홍길동", "bos == null");
            }
        } catch (IOException e) {
            Log.d("홍길동", "TCPClientSendMSG IOException");
            ActivityController.active = false;
        }
    }

    /**
     * Like modifyBookmark, but it appends two flag bytes through buildBookmarkAddWithFlags.
     */
    public void sendBookmarkCommandFull(String name, String address, String tel, String longitude, String latitude, byte firstFlag, byte secondFlag) {
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "bookmarkCommandAction Packet서버로 전송");
            sendBytes(packetBuilder.buildBookmarkAddWithFlags(name, address, tel, longitude, latitude, firstFlag, secondFlag), connection.output);
        }
    }

    /**
     * Backs the 0xA2 reply. It also overwrites the shared responseType, and it stores the list by
     * reference.
     */
    public void setSearchData(Byte responseType, int count, ArrayList<PlaceRecord> search) {
        this.responseType = responseType;
        this.searchCount = count;
        this.searchList = search;
    }

    /**
     * Backs the 0xB4 reply. It stores the list by reference and overwrites responseType.
     */
    public void setPackageData(Byte responseType, int count, ArrayList<String> packages) {
        this.responseType = responseType;
        this.packageCount = count;
        this.packageNames = packages;
    }

    /**
     * The category byte is passed first to buildCommandAction, ahead of the five place strings.
     */
    public void sendBookmarkCommandTyped(byte category, String name, String address, String tel, String longitude, String latitude) {
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "bookmarkCommandAction Packet서버로 전송");
            sendBytes(packetBuilder.buildCommandAction(category, name, address, tel, longitude, latitude), connection.output);
        }
    }

    /**
     * Sends the single string through buildBookmarkRemove.
     */
    public void deleteBookmark(String s) {
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "bookmarkDel Packet서버로 전송");
            sendBytes(packetBuilder.buildBookmarkRemove(s), connection.output);
        }
    }

    /**
     * Unlike the stored-data replies, the count here comes from sendlist.size(), so the header
     * always matches the number of item packets that follow. A null list throws at size() once the
     * connection guard passes.
     */
    public void sendVoiceSearchResults(ArrayList<String> sendlist) {
        if (connection != null && connection.socket != null) {
            Log.d("홍길동", "즐겨찾기 음성검색 프로토콜push");
            sendBytes(packetBuilder.buildVoiceResultPacket(sendlist.size(), sendlist), connection.output);
            for (int i = 0; i < sendlist.size(); i++) {
                byte[] sendtemp = packetBuilder.encodeStringItem(sendlist, i);
                sendBytes(sendtemp, connection.output);
            }
        }
    }

    /**
     * Sets the serviceInfo byte sent by the 0xA4 reply and overwrites the shared responseType. A
     * null responseType throws on unboxing.
     */
    public void setUtilData(Byte responseType, Byte socialLogin) {
        this.responseType = responseType;
        this.serviceInfo = socialLogin;
    }
}
