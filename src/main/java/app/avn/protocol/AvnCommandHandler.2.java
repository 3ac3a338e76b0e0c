package app.avn.protocol;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.update.AuthChecker;
import co.kr.eldalor.util.DebugLog;
import app.common.PlaceRecord;
import app.places.db.BookmarkDatabase;
import app.productdb.ProductRepository;
import app.data.db.RecordStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AvnCommandHandler {


    private int counter = 0;

    private Context context = null;

    private DebugLog logger = new DebugLog();
    private Socket avnSocket = null;
    private ServerAcceptThread naviServer = null;

    /**
     * Used only by the int-pair packets; buildAckPacket writes the same three bytes as literals.
     */
    private byte headerByte1 = 0x0A;
    private byte headerByte2 = (byte) 0xCC;
    private byte headerByte3 = 0x0A;

    private RecordStore contentsDb;

    private byte[] buildTypedStringPacket(byte code1, String text) {
        int len = 0;
        try {
            len = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        // The length field covers the code byte, the 4-byte string length and the string bytes.
        // The buffer adds 4 header bytes and the 4-byte length field, so "abc" gives 8 and 16
        // bytes in all.
        int myLength1 = len + 4 + 1;
        int myLength2 = myLength1 + 4 + 4;
        ByteBuffer jobuffer = ByteBuffer.allocate(myLength2);
        jobuffer.clear();

        //헤더 삽입한다.
        jobuffer.put((byte) 0x0A);
        // The fourth header byte here differs from buildStringPacket, and that is the only
        // difference between the two.
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xAC);
        // ByteBuffer is big-endian by default, so every putInt in this class writes the most
        // significant byte first.
        jobuffer.putInt(myLength1);
        jobuffer.put(code1);
        //문자열 길이를 삽입한다.
        try {
            jobuffer.putInt(len);
            jobuffer.put(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        jobuffer.flip();
        // array() returns the whole backing array, which is only right because the buffer was
        // sized to be filled exactly.
        return jobuffer.array();
    }    // End of buildTypedStringPacket

    private byte typeDefault = 0x01;

    private byte[] buildStringPacket(byte code1, String text) {
        int len = 0;
        try {
            len = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        int myLength1 = len + 4 + 1;
        int myLength2 = myLength1 + 4 + 4;
        ByteBuffer jobuffer = ByteBuffer.allocate(myLength2);
        jobuffer.clear();

        //헤더 삽입한다.
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xA6);
        jobuffer.putInt(myLength1);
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
     * Produces byte-for-byte the same packet as buildStringPacket.
     */
    private byte[] buildAltStringPacket(byte code1, String text) {
        int len = 0;
        try {
            len = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        int myLength1 = len + 4 + 1;
        int myLength2 = myLength1 + 4 + 4;
        ByteBuffer jobuffer = ByteBuffer.allocate(myLength2);
        jobuffer.clear();

        //헤더 삽입한다.
        jobuffer.put((byte) 0x0A);
        jobuffer.put((byte) 0xAC);
        jobuffer.put((byte) 0x01);
        jobuffer.put((byte) 0xA6);
        jobuffer.putInt(myLength1);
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
        // Reaches the hidden getITelephony through reflection. Any failure, including a missing
        // method or a denied call, is only printed, and the call stays up.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            com.android.internal.telephony.ITelephony telephonyService = (com.android.internal.telephony.ITelephony) m
                    .invoke(tm);

            telephonyService.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    // End of endCall2

    /**
     * 1바이트 코드를 담은 팩킷을 생성하는 함수
     */
    private byte[] buildCodePacket(byte code) {
        // 4 header bytes, a 4-byte length of 2, the type byte 7 and the code byte make 10.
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
            for (int j = 0; j < b.length; j++) {
                b[j] = 0x00;
            }

            int curRead = 0;
            int sumRead = 0;

            while (sumRead < len) {
                try {
                    curRead = in.read(b, sumRead, len - sumRead);
                } catch (IOException ioe) {
                    logger.print("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    ioe.printStackTrace();
                    return;
                }
                // At end of stream it returns quietly, and the caller cannot tell a short read
                // from a full one.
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
            String[] slot = ret.split(":");
            for (int i = 0; i < slot.length; i++) {
                vendorID += slot[i];
            }

            // Each output digit k is (hex[k] + hex[k+4] + hex[k+8]) % 5, so it is always 0-4. For
            // "12:34:56:78:9A:BC" the sums are 15, 18, 21 and 24, which gives "0314".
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
     * Parses one hex character into its decimal text, so "A" gives "10".
     */
    private String hexToDecimal(String vendorID) {
        return String.valueOf(Long.parseLong(vendorID, 16));
    }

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

        // 8 bytes of header and length field, 1 type byte, then a 4-byte length before each
        // string. With five empty labels this is 29 bytes, and the length field is 21.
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
        try {
            // Read by reflection so a missing field falls back to "0" instead of failing.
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
        // Stays null if the package lookup fails, so callers get null rather than an empty string.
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
        ArrayList<PlaceRecord> myList = new ArrayList<PlaceRecord>();

        try {
            BookmarkDatabase db = new BookmarkDatabase(context, "BookmarkPlace");
            Cursor c = db.queryAll();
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
                    // A row whose explore value is null throws here, and the catch returns the
                    // places collected so far.
                    if (t6.equals("2")) {
                        myList.add(pr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myList;
    }

    public ArrayList<String> createEmptyList() {
        ArrayList<String> myList = new ArrayList<String>();
        return myList;
    }

    private int checkResult;
    private ProductRepository connectionStore;
    private boolean checkPending;
    private AuthChecker downloader;

    @SuppressLint("NewApi")
    public void bringTaskToFront(String pkgName) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than the 10 most recent tasks. Every task whose top activity belongs to
        // pkgName is moved to the front, not only the first.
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
        ActivityManager ad = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = ad
                .getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo appInfo = null;
        for (int i = 0; i < procList.size(); i++) {
            appInfo = procList.get(i);

            // Stops at the first process whose name matches. It asks ActivityManager to kill it
            // and then kills the pid directly.
            if (appInfo.processName.equals(pkgName)) {
                ad.killBackgroundProcesses(appInfo.processName);
                android.os.Process.killProcess(appInfo.pid);
                break;
            }
        }
    }


    /**
     * Copies in 1024-byte chunks until end of stream and flushes. Neither stream is closed here,
     * so the caller keeps ownership of both.
     */
    public void copyStream(InputStream input, OutputStream output, File file) throws IOException {
        // copy data from inputstream to ouputstream
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        output.flush();
    }
}
