package app.avn.protocol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import app.settings.SlinkPreferences;
import co.kr.eldalor.util.CallRecord;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import app.db.RegionItem;
import app.db.RegionRepository;

public class AvnCommandHandler {
    private Context context = null;
    public int loadCount;
    public boolean enabled = false;
    private DebugLog logger = new DebugLog();
    private ServerAcceptThread client = null;

    private SlinkPreferences link;
    private RegionRepository dbHelper;
    private String deviceAddress;

    /**
     * 좌표를 발송한다.
     */
    public byte[] buildPositionPacket(byte type, int x, int y) {
        // 17 bytes are 3 sync bytes, svcId, a 4-byte body length and a 9-byte body. ByteBuffer
        // writes ints big-endian, so x = 1 is sent as 00 00 00 01.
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

        // Capacity equals the bytes written, so array() returns exactly the packet.
        buff.flip();
        return buff.array();
    }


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


    private int counter2 = 0;
    public boolean isTopActivity(String fragment) {
        try {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the package of the top task is compared, not the activity class. An empty task
            // list is reported as false through the IndexOutOfBoundsException below.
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
        loadCount = 0;
    }

    public String updateRootPath() {
        deviceAddress = FileMigrator.getFilePath(context, "");

        // Keeps only the first path segment, so "/storage/emulated/0/app" becomes "/storage".
        // Without a leading slash, the second segment would be taken instead.
        String[] addressList = deviceAddress.split("/");
        deviceAddress = "/" + addressList[1];

        logger.print("mRootPath : " + deviceAddress);

        return deviceAddress;
    }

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
     * These sync bytes (0x0a 0xcc 0x0a) frame the command packets. Service packets use 0x0a 0xac
     * 0x01 instead. Field initializers run in the constructor, so the builders above see these
     * values.
     */
    private byte headerByte1 = 0x0a;
    private byte headerByte2 = (byte) 0xcc;
    private byte headerByte3 = 0x0a;

    public byte[] buildObdCaptureStart(byte b) {             //obdCapture command
        logger.print("------------------ OBD capture Start -----------------");
        // 9 bytes are the 8-byte header (sync, svcId, body length) and a 1-byte body.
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
        int versionCode = 0;
        if (versionName != null) {
            StringTokenizer versionToken = new StringTokenizer(versionName, ".");
            String versionStr = "";
            while (versionToken.hasMoreTokens()) {
                versionStr += versionToken.nextToken();
            }
            // Dots are dropped and the digits joined, so "1.2.10" gives 1210 and "0.9.1" gives 91.
            // A name with no digits left or a non-numeric part throws NumberFormatException. Null
            // gives 0.
            versionCode = Integer.parseInt(versionStr);
        }

        return versionCode;
    }
    // buffer -> string
    public String bytesToIpAddress(byte[] ipArray) {     //ip 바이트를 IP형식으로 뽑아오기
        byte[] ipAddr1 = new byte[4];
        byte[] ipAddr2 = new byte[4];
        byte[] ipAddr3 = new byte[4];
        byte[] ipAddr4 = new byte[4];


        // Needs at least 16 bytes, 4 per octet. Bytes after index 15 are ignored, and a shorter
        // array throws ArrayIndexOutOfBoundsException.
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


        String ipAddress = ByteConverter.bytesToString(ipAddr1) + "." + ByteConverter.bytesToString(ipAddr2) + "." + ByteConverter.bytesToString(ipAddr3) + "." + ByteConverter.bytesToString(ipAddr4);

        return ipAddress;
    }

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


    private byte[] cachedBytes = null;


    private ArrayList<CallRecord> contactList = null;
    private ArrayList<CallRecord> favoriteContacts = null;
    private ArrayList<CallRecord> allContacts = null;

    private ServerAcceptThread obdBitmapServer = null;

    /**
     * 시/구에 해당하는 동 목록을 가져온다.
     */
    public ArrayList<String> getDongList(String sido, String gugun) {
        ArrayList<RegionItem> dummy = dbHelper.findRegions("gu", gugun);
        ArrayList<String> temp = new ArrayList<String>();
        logger.print("**** dongList size: " + dummy.size());
        for (int i = 0; i < dummy.size(); i++) {
            // Results are looked up by gu name only, so rows are filtered by si as well, because
            // the same gu name can occur under several si. Duplicate dong names are kept.
            if (dummy.get(i).si.equals(sido)) {
                temp.add(dummy.get(i).dong);
            }
        }
        Collections.sort(temp);
        // Added after sorting, so "전체" always stays first.
        temp.add(0, "전체");
        return temp;
    }

    /**
     * 시/도 목록을 가져온다.
     */
    public ArrayList<String> getSiNames() {
        ArrayList<String> sidoList = new ArrayList<String>();
        sidoList.add("전국");
        RegionItem hangul;
        Cursor cursor = dbHelper.selectAll();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only consecutive duplicates are skipped, so this relies on selectAll returning
                // rows grouped by si. If the cursor is null or empty, the list holds just "전국".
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
        ArrayList<RegionItem> dummy = dbHelper.findRegions("si", sido);
        ArrayList<String> dummy2 = new ArrayList<String>();
        for (int i = 0; i < dummy.size(); i++) {
            dummy2.add(dummy.get(i).gu);
        }
        // The HashSet removes duplicate gu names but loses order. The sort that follows makes the
        // result stable before "전체" is put in front.
        HashSet<String> tempSet = new HashSet<String>(dummy2);
        ArrayList<String> dummy3 = new ArrayList<String>(tempSet);
        Collections.sort(dummy3);
        dummy3.add(0, "전체");
        return dummy3;
    }

    /**
     * 위치 패킷을 만든다.
     */
    public byte[] buildLocationPacket(byte type, int x, int y) {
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


    public byte[] buildPlayerPositionRequest() {
        logger.print("SLink-> APP .... PLAYER_CURRENT_POSITION_REQ");
        // Only 4 bytes, with no body length, unlike the other 0xac service packets.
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

        String matcher = ".*[ㄱ-ㅎ]+.*";

        String newStr = ttsString;

        // Pattern.matches needs the whole string to match, and '.' does not match line breaks, so
        // text containing a newline is returned unchanged. A null argument throws here.
        if (Pattern.matches(matcher, newStr) == true) {

            // Replacement names hold only full syllables, never compatibility jamo, so a later
            // step cannot rewrite text added by an earlier one. Clusters such as ㄳ are inside the
            // [ㄱ-ㅎ] range but pass through unchanged.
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
            InputStream instream = new URL(imageDownload).openStream();
            File file = new File(saveURL);

            // Any failure while opening or copying is only printed, and the caller gets no signal.
            OutputStream fOutputStream = new FileOutputStream(file);
            copyStream(instream, fOutputStream, file);

            fOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * TTS 데이터 패킷을 만든다.
     */
    public byte[] buildTtsPacket(byte type, byte[] ttsByteArray) {
        ByteBuffer buff;
        int ttsDataLen = 5 ;

        if ( ttsByteArray != null) {

            // The body length counts the fixed 0x10 byte and the 4-byte data length ahead of the
            // data, so it is always the data length plus 5.
            ttsDataLen = ttsByteArray.length + 5;       //body Len
            logger.print("TTS BodyLen: "+ttsDataLen+", TTSData Len: "+ttsByteArray.length);

            // Size is 3 sync bytes, 1 command byte, 4-byte body length, 1 type byte and a 4-byte
            // data length, 13 in all, plus the data. For 10 bytes of TTS data, the body length is
            // 15 and the packet is 23 bytes.
            buff = ByteBuffer.allocate(13 + ttsByteArray.length);

            buff.put(headerByte1); // sync1
            buff.put(headerByte2); // sync2
            buff.put(headerByte3); // sync3
            buff.put((byte) 0x7a);     // nidcmd ( TTS Data )
            buff.putInt(ttsDataLen);                    //4byte

            buff.put((byte) 0x10);                                 //1byte
            buff.putInt(ttsByteArray.length);                             //4byte
            buff.put(ttsByteArray);                             //ttsByteArray.length byte

        } else {            // ttsData is null

            // With no data, the packet is only the 4-byte header with command 0x7b and carries no
            // length field.
            buff = ByteBuffer.allocate(4);
            buff.put(headerByte1); // sync1
            buff.put(headerByte2); // sync2
            buff.put(headerByte3); // sync3
            buff.put((byte) 0x7b);         // nidcmd
        }

        buff.flip();
        return buff.array();
    }

}
