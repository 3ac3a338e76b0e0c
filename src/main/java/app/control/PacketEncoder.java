/*
 * Builds the byte arrays of a binary message protocol. Each build method writes the prefix 0x0A
 * 0xAC 0x01 and then a message byte. Unless the message is a four-byte header-only one, it then
 * writes a big-endian int body size followed by the body. List messages are split: a build…Request
 * method returns only a fixed 12- or 13-byte header holding the size and the count, and a separate
 * encode… call returns one entry per index as length-prefixed fields. Strings become bytes through
 * String.getBytes, the platform default charset (UTF-8 on Android), so every length prefix counts
 * bytes, not characters.
 */
package app.control;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.common.PlaceRecord;
import app.common.PlayListItem;

/**
 * Every method builds into its own local ByteBuffer and returns that buffer's backing array, so
 * separate calls share nothing and can be made in any order.
 */
public class PacketEncoder {

    private int sequence = 0;
    private ByteBuffer buffer = null;

    /**
     * Encodes the string at index as a big-endian int byte count followed by the bytes, 4 + n
     * bytes in total; "abc" gives 00 00 00 03 and then the three bytes. Unlike
     * encodeBookmarkSearchItem, a null entry is not replaced by a space and throws
     * NullPointerException. An index outside the list throws IndexOutOfBoundsException.
     */
    public byte[] encodeStringItem(ArrayList<String> items, int index) {
        Log.d("홍길동", "packtet쪽 실행되는지 : VOICE_RESULT_PACKET222");

        String item = items.get(index);
        int size = item.getBytes().length;
        ByteBuffer buffer = ByteBuffer.allocate(4 + size);
        buffer.putInt(size);
        buffer.put(item.getBytes());
        return buffer.array();
    }

    /**
     * Header-only message: the four bytes 0A AC 01 21 with no body-size field. The flip before
     * array() does not change the result, because array() returns the whole backing array whatever
     * the position is.
     */
    public byte[] buildAvnUiRequest() {
        Log.d("홍길동", "packtet쪽 실행되는지 : AVN_UI_REQ");
        int packet_size = 4;

        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x21);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Returns nine bytes: the prefix with message byte A5, body size 1, then the single setup
     * byte. The parameter is a boxed Byte, so null throws NullPointerException when it is unboxed
     * for put.
     */
    public byte[] buildBeginningScreenSetup(Byte m_BeginningScreenSetup) {
        Log.d("홍길동", "BEGINNING_SCREEN_SETUP_PACKET");
        int packet_size = 9;


        int BodySize = 1;

        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA5);

        buffer.putInt(BodySize);
        buffer.put(m_BeginningScreenSetup);

        Log.d("홍길동", "(byte) m_BeginningScreenSetup : " + (byte) m_BeginningScreenSetup);
        buffer.flip();
        return buffer.array();

    }

    /**
     * Returns a 12-byte header: the prefix with A1, an int body size, then PlaceCount. Only the
     * first PlaceCount records are read, so a PlaceCount larger than the list throws
     * IndexOutOfBoundsException. The records themselves are encoded one at a time by
     * encodeBookmarkPlaceItem.
     */
    public byte[] buildBookmarkPlaceListRequest(int PlaceCount, ArrayList<PlaceRecord> placeRecods) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_BOOKMARKPLACE_LIST_REQ");
        int PlayBookMarkPlaceList_REQ_BodySize = 0;
        for (int i = 0; i < PlaceCount; i++) {
            PlaceRecord record = placeRecods.get(i);
            // A null field counts 1, which matches the single space byte that
            // encodeBookmarkPlaceItem writes in its place. A non-null field counts its encoded
            // length, and an empty string counts 0.
            int faddress = 1;
            int fphone = 1;
            int fmemo = 1;
            int flatitude = 1;
            int flogitude = 1;
            int fradius = 1;
            if (record.getName() != null) {
                faddress = record.getName().getBytes().length;
            }
            if (record.getAddress() != null) {
                fphone = record.getAddress().getBytes().length;
            }
            if (record.getPhone() != null) {
                fmemo = record.getPhone().getBytes().length;
            }
            if (record.getLongitude() != null) {
                flatitude = record.getLongitude().getBytes().length;
            }
            if (record.getLatitude() != null) {
                flogitude = record.getLatitude().getBytes().length;
            }
            if (record.getMemo() != null) {
                fradius = record.getMemo().getBytes().length;
            }

            PlayBookMarkPlaceList_REQ_BodySize = PlayBookMarkPlaceList_REQ_BodySize + faddress + fphone + fmemo + flatitude + flogitude + fradius;

        }
        // The constant 29 is added once for the whole list, not once per record. One record with
        // six 3-byte fields gives 6 × 3 + 29 = 47; two such records give 36 + 29 = 65.
        PlayBookMarkPlaceList_REQ_BodySize += 29;
        int packet_size = 12;

        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA1);

        buffer.putInt(PlayBookMarkPlaceList_REQ_BodySize);
        buffer.putInt(PlaceCount);
        buffer.flip();
        return buffer.array();

    }

    /**
     * Encodes the record at index as six length-prefixed fields followed by one 01 byte. The total
     * is 24 bytes of prefixes, plus the field bytes, plus 1; six 3-byte fields give 24 + 18 + 1 =
     * 43. An index out of range or a null record throws before anything is written.
     */
    public byte[] encodeBookmarkPlaceItem(ArrayList<PlaceRecord> placerecod, int index) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_BOOKMARKPLACE_LIST_REQ222");


        PlaceRecord record = placerecod.get(index);
        // The local names do not follow the getters: faddress holds the name length, fphone the
        // address, fmemo the phone, flatitude the longitude, flogitude the latitude and fradius
        // the memo.
        int faddress = 1;
        int fphone = 1;
        int fmemo = 1;
        int flatitude = 1;
        int flogitude = 1;
        int fradius = 1;
        if (record.getName() != null) {
            faddress = record.getName().getBytes().length;
        }
        if (record.getAddress() != null) {
            fphone = record.getAddress().getBytes().length;
        }
        if (record.getPhone() != null) {
            fmemo = record.getPhone().getBytes().length;
        }
        if (record.getLongitude() != null) {
            flatitude = record.getLongitude().getBytes().length;
        }
        if (record.getLatitude() != null) {
            flogitude = record.getLatitude().getBytes().length;
        }
        if (record.getMemo() != null) {
            fradius = record.getMemo().getBytes().length;
        }

        int PlayBookMarkPlaceListBytesCount =
                4 + 4 + 4 + 4 + 4 + 4 +
                        faddress +
                        fphone +
                        fmemo +
                        flatitude +
                        flogitude +
                        fradius +

                        1;
        // The capacity matches exactly what the six blocks and the trailing byte write, so the
        // buffer fills completely. If a length prefix disagreed with the bytes put, the result
        // would be a BufferOverflowException or zero bytes left at the end of the array.
        ByteBuffer buffer = ByteBuffer.allocate(PlayBookMarkPlaceListBytesCount);


        //주소
        String address = record.getName();
        // The wire order follows the getters: name, address, phone, longitude, latitude, memo.
        // Each block is an int length followed by that many bytes.
        int size = faddress;
        buffer.putInt(size);
        if (address == null) {
            // The substitute must be exactly one byte, to agree with the length 1 already written
            // and counted in the capacity.
            address = " ";
            buffer.put(address.getBytes());
        } else {
            buffer.put(record.getName().getBytes());
        }

        //전화번호
        String pohone = record.getAddress();
        size = fphone;
        buffer.putInt(size);
        if (pohone == null) {
            pohone = " ";
            buffer.put(pohone.getBytes());
        } else {
            buffer.put(record.getAddress().getBytes());
        }

        //메모
        String memo = record.getPhone();
        size = fmemo;
        buffer.putInt(size);
        if (memo == null) {
            memo = " ";
            buffer.put(memo.getBytes());
        } else {
            buffer.put(record.getPhone().getBytes());
        }

        //위도
        String latitude = record.getLongitude();
        size = flatitude;
        buffer.putInt(size);
        if (latitude == null) {
            latitude = " ";
            buffer.put(latitude.getBytes());
        } else {
            buffer.put(record.getLongitude().getBytes());
        }

        //경도
        String logitude = record.getLatitude();
        size = flogitude;
        buffer.putInt(size);
        if (logitude == null) {
            logitude = " ";
            buffer.put(logitude.getBytes());
        } else {
            buffer.put(record.getLatitude().getBytes());
        }

        //반지름
        String radius = record.getMemo();
        size = fradius;
        buffer.putInt(size);
        if (radius == null) {
            radius = " ";
            buffer.put(radius.getBytes());
        } else {
            buffer.put(record.getMemo().getBytes());
        }

        // A fixed 01 byte follows the last field with no prefix; it is the trailing 1 counted in
        // the capacity.
        buffer.put((byte) 0x01);//디폴드 값
        buffer.flip();
        return buffer.array();
    }


    /**
     * Returns a 12-byte header with message byte B5: the body size, then count. The body size is 8
     * plus the summed item lengths, where a null item counts 1, matching the space that
     * encodeBookmarkSearchItem substitutes. Items "ab" and null with count 2 give 8 + 2 + 1 = 11.
     */
    public byte[] buildBookmarkSearchListRequest(int count, ArrayList<String> items) {
        Log.d("홍길동", "packtet쪽 실행되는지 : BOOKMARKSEARCH_LIST_REQ");
        int packet_item_size = 0;
        for (int i = 0; i < count; i++) {
            String data = items.get(i);
            int size = 1;
            if (data != null) {
                size = data.getBytes().length;
            }
            packet_item_size = packet_item_size + size;
        }
        int BodySize = 4 + 4 + packet_item_size;
        int packet_size = 4 + 4 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xB5);
        buffer.putInt(BodySize);
        buffer.putInt(count);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Encodes one search entry as a length prefix and its bytes. A null entry becomes length 1 and
     * a single space, so "ab" gives 6 bytes and null gives 5.
     */
    public byte[] encodeBookmarkSearchItem(ArrayList<String> items, int index) {
        Log.d("홍길동", "packtet쪽 실행되는지 : BOOKMARKSEARCH_LIST_REQ222");
        String data = items.get(index);
        int size = 1;

        if (data != null) {
            size = data.getBytes().length;

        }
        ByteBuffer buffer = ByteBuffer.allocate(4 + size);
        buffer.putInt(size);
        if (data == null) {
            data = " ";
            buffer.put(data.getBytes());
        } else {
            buffer.put(data.getBytes());
        }

        buffer.flip();
        return buffer.array();
    }

    /**
     * Variant of message A8 that carries ActivityController.cmdStart, five length-prefixed strings
     * and two trailing flag bytes. Any null string throws NullPointerException at getBytes, before
     * the buffer is allocated.
     */
    public byte[] buildBookmarkAddWithFlags(String start, String end, String repeat, String speed, String camera, byte m_repeatFlag, byte m_extraFlag) {
        Log.d("홍길동", "BOOKMARK_ADD_PACKET");
        byte[] start_bookmar = start.getBytes();
        byte[] end_bookmar = end.getBytes();
        byte[] repeat_time = repeat.getBytes();
        byte[] play_speed = speed.getBytes();
        byte[] camera_switch = camera.getBytes();
        int packet_item_size = start_bookmar.length + end_bookmar.length + repeat_time.length + play_speed.length + camera_switch.length;
        // 23 is 1 command byte + 5 four-byte lengths + 2 flag bytes. The strings "10", "20", "3",
        // "1", "0" hold 7 bytes of text, giving body 30 and a total of 38 with the 8-byte prefix
        // and size.
        int BODYSIZE = 23 + packet_item_size;
        int packet_size = 8 + BODYSIZE;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        // Several methods send message byte 0xA8 and differ only in the first body byte taken from
        // ActivityController. The order of that byte, then the length-prefixed strings, must stay as
        // written.
        buffer.put((byte) 0xA8);

        buffer.putInt(BODYSIZE);
        buffer.put(ActivityController.cmdStart);

        buffer.putInt(start_bookmar.length);
        buffer.put(start_bookmar);

        buffer.putInt(end_bookmar.length);
        buffer.put(end_bookmar);

        buffer.putInt(repeat_time.length);
        buffer.put(repeat_time);

        buffer.putInt(play_speed.length);
        buffer.put(play_speed);

        buffer.putInt(camera_switch.length);
        buffer.put(camera_switch);

        // The two flags are written raw after the last string; they are the 2 bytes counted in the
        // 23 above.
        buffer.put(m_repeatFlag);
        buffer.put(m_extraFlag);

        buffer.flip();
        return buffer.array();
    }


    /**
     * Returns nine bytes: the prefix with A8, body size 1, and ActivityController.cmdKeepAlive as
     * the only body byte. It has the same shape as buildExploreDeleteAll and buildExploreClearAll;
     * only the command byte differs.
     */
    public byte[] buildBookmarkDeleteAll() {
        Log.d("홍길동", "BOOKMARK_DELALL_PACKET");
        int packet_size = 4 + 4 + 1;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA8);

        buffer.putInt(1);
        buffer.put(ActivityController.cmdKeepAlive);
        buffer.flip();
        return buffer.array();
    }

    /**
     * A8 message carrying ActivityController.cmdSend and one length-prefixed string. The body is 1
     * + 4 + n, so "120" gives body 8 and 16 bytes in total. A null start throws
     * NullPointerException.
     */
    public byte[] buildBookmarkRemove(String start) {
        Log.d("홍길동", "BOOKMARK_ADD_PACKET");

        byte[] start_bookmar = start.getBytes();

        int packet_item_size =  start_bookmar.length;
        int BODYSIZE = 5 + packet_item_size;
        int packet_size = 8 + BODYSIZE;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA8);

        buffer.putInt(BODYSIZE);
        buffer.put(ActivityController.cmdSend);

        buffer.putInt(start_bookmar.length);
        buffer.put(start_bookmar);




        buffer.flip();
        return buffer.array();
    }

    /**
     * Same layout as buildBookmarkAddWithFlags without the two flag bytes, hence 21 instead of 23,
     * and with ActivityController.cmdStop as the command byte. The example strings given there
     * produce body 28 and 36 bytes here.
     */
    public byte[] buildBookmarkAdd(String start, String end, String repeat, String speed, String camera) {
        Log.d("홍길동", "BOOKMARK_ADD_PACKET");

        byte[] start_bookmar = start.getBytes();
        byte[] end_bookmar = end.getBytes();
        byte[] repeat_time = repeat.getBytes();
        byte[] play_speed = speed.getBytes();
        byte[] camera_switch = camera.getBytes();
        int packet_item_size = start_bookmar.length + end_bookmar.length + repeat_time.length + play_speed.length + camera_switch.length;
        int BODYSIZE = 21 + packet_item_size;
        int packet_size = 8 + BODYSIZE;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA8);

        buffer.putInt(BODYSIZE);
        buffer.put(ActivityController.cmdStop);
        buffer.putInt(start_bookmar.length);
        buffer.put(start_bookmar);
        buffer.putInt(end_bookmar.length);
        buffer.put(end_bookmar);
        buffer.putInt(repeat_time.length);
        buffer.put(repeat_time);
        buffer.putInt(play_speed.length);
        buffer.put(play_speed);
        buffer.putInt(camera_switch.length);
        buffer.put(camera_switch);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Message AC carrying the caller's action byte and five length-prefixed strings. packet_size
     * and bodysize are computed separately but agree: 29 + n for the whole array and 21 + n for
     * the body, where n is the total string bytes.
     */
    public byte[] buildCommandAction(byte action, String start, String end, String repeat, String speed, String camera) {
        Log.d("홍길동", "COMMAND_ACTION_PACKET");

        int size_start_bookmar = start.getBytes().length;
        int size_end_bookmar = end.getBytes().length;
        int size_repeat_time = repeat.getBytes().length;
        int size_play_speed = speed.getBytes().length;
        int size_camera_switch = camera.getBytes().length;

        int packet_item_size = size_start_bookmar +
                size_end_bookmar +
                size_repeat_time +
                size_play_speed +
                size_camera_switch;

        // Adds up the 8-byte header, the action byte, and five prefix-plus-text blocks. With 7
        // bytes of text this is 9 + 20 + 7 = 36.
        int packet_size = 4 + 4 + 1 +
                4 + size_start_bookmar +
                4 + size_end_bookmar +
                4 + size_repeat_time +
                4 + size_play_speed +
                4 + size_camera_switch;


        ByteBuffer buffer = ByteBuffer.allocate(packet_size);

        // getBytes is called a second time here. The lengths equal the sizes measured above
        // because both calls use the same default charset.
        byte[] start_bookmar = start.getBytes();
        byte[] end_bookmar = end.getBytes();
        byte[] repeat_time = repeat.getBytes();
        byte[] play_speed = speed.getBytes();
        byte[] camera_switch = camera.getBytes();


        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xAC);

        int bodysize = 4 + 4 + 4 + 4 + 4 + 1 + packet_item_size;
        buffer.putInt(bodysize);
        buffer.put(action);
        buffer.putInt(start_bookmar.length);
        buffer.put(start_bookmar);

        buffer.putInt(end_bookmar.length);
        buffer.put(end_bookmar);

        buffer.putInt(repeat_time.length);
        buffer.put(repeat_time);

        buffer.putInt(play_speed.length);
        buffer.put(play_speed);

        buffer.putInt(camera_switch.length);
        buffer.put(camera_switch);

        buffer.flip();
        return buffer.array();
    }


    /**
     * Returns nine bytes: the prefix with A8, body size 1, and ActivityController.cmdPing as the
     * single body byte.
     */
    public byte[] buildExploreDeleteAll() {
        Log.d("홍길동", "EXPLORE_DELALL_PACKET");


        int packet_size = 4 + 4 + 1;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA8);

        buffer.putInt(1);
        buffer.put(ActivityController.cmdPing);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Same A8 single-string layout as buildBookmarkRemove, with ActivityController.cmdError as the
     * command byte. A 6-byte path gives body 11 and 19 bytes in total.
     */
    public byte[] buildExploreDelete(String start) {
        Log.d("홍길동", "EXPLORE_DEL_PACKET");

        byte[] start_bookmar = start.getBytes();

        int packet_item_size =  start_bookmar.length;
        int BODYSIZE = 5 + packet_item_size;
        int packet_size = 8 + BODYSIZE;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA8);

        buffer.putInt(BODYSIZE);
        buffer.put(ActivityController.cmdError);

        buffer.putInt(start_bookmar.length);
        buffer.put(start_bookmar);




        buffer.flip();
        return buffer.array();
    }
    /**
     * Returns nine bytes with ActivityController.cmdEnd as the single body byte. bodysize feeds
     * both the capacity and the size field, so the two cannot drift apart.
     */
    public byte[] buildExploreClearAll() {
        Log.d("홍길동", "EXPLORE_DELALL_PACKET");

        int bodysize = 1;
        int packet_size = 4 + 4 + bodysize;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA8);
        buffer.putInt(bodysize);
        buffer.put(ActivityController.cmdEnd);
        buffer.flip();
        return buffer.array();
    }


    /**
     * Message 11: the body is the command byte, then the path's byte length and its bytes. A
     * 4-byte path gives body 9 and 17 bytes in total. A null m_CMD or m_Path throws
     * NullPointerException.
     */
    public byte[] buildInitPacket(Byte m_CMD, String m_Path) {
        Log.d("홍길동", "packtet쪽 실행되는지 : Init");
        int size = m_Path.getBytes().length;
        int BodySize = 1 + 4 + size;//(1)m_CMD + (4)m_Path length + (size)m_Path

        int packet_size = 4 + 4 + BodySize;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x11);

        buffer.putInt(BodySize);
        buffer.put(m_CMD);
        buffer.putInt(size);
        buffer.put(m_Path.getBytes());

        buffer.flip();
        return buffer.array();

    }

    /**
     * Same layout as buildBookmarkPlaceListRequest but with five fields (no memo), a fixed 25
     * and a different message byte.
     */
    public byte[] buildBookmarkPlaceListRequestAlt(int PlaceCount, ArrayList<PlaceRecord> placeRecods) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_BOOKMARKPLACE_LIST_REQ");
        int PlayBookMarkPlaceList_REQ_BodySize = 0;
        // Reads only the first PlaceCount records; a count above the list size throws
        // IndexOutOfBoundsException. Each null field counts 1, as in encodeBookmarkPlaceItemAlt.
        for (int i = 0; i < PlaceCount; i++) {
            PlaceRecord record = placeRecods.get(i);
            int faddress = 1;
            int fphone = 1;
            int fmemo = 1;
            int flatitude = 1;
            int flogitude = 1;

            if (record.getName() != null) {
                faddress = record.getName().getBytes().length;
            }
            if (record.getAddress() != null) {
                fphone = record.getAddress().getBytes().length;
            }
            if (record.getPhone() != null) {
                fmemo = record.getPhone().getBytes().length;
            }
            if (record.getLongitude() != null) {
                flatitude = record.getLongitude().getBytes().length;
            }
            if (record.getLatitude() != null) {
                flogitude = record.getLatitude().getBytes().length;
            }


            PlayBookMarkPlaceList_REQ_BodySize = PlayBookMarkPlaceList_REQ_BodySize + faddress + fphone + fmemo + flatitude + flogitude;

        }
        // 25 is added once per list. One record with five 3-byte fields gives 15 + 25 = 40.
        PlayBookMarkPlaceList_REQ_BodySize += 25;
        int packet_size = 12;

        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        // Message byte A3 is what separates this header from the A1 header built by
        // buildBookmarkPlaceListRequest.
        buffer.put((byte) 0xA3);

        buffer.putInt(PlayBookMarkPlaceList_REQ_BodySize);
        buffer.putInt(PlaceCount);
        buffer.flip();
        return buffer.array();

    }

    /**
     * Five-field form of encodeBookmarkPlaceItem: 20 bytes of prefixes, the field bytes, and the
     * trailing 01. Five 3-byte fields give 20 + 15 + 1 = 36. The order is name, address, phone,
     * longitude, latitude; getMemo is not read.
     */
    public byte[] encodeBookmarkPlaceItemAlt(ArrayList<PlaceRecord> placerecod, int index) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_BOOKMARKPLACE_LIST_REQ222");


        PlaceRecord record = placerecod.get(index);
        int faddress = 1;
        int fphone = 1;
        int fmemo = 1;
        int flatitude = 1;
        int flogitude = 1;

        if (record.getName() != null) {
            faddress = record.getName().getBytes().length;
        }
        if (record.getAddress() != null) {
            fphone = record.getAddress().getBytes().length;
        }
        if (record.getPhone() != null) {
            fmemo = record.getPhone().getBytes().length;
        }
        if (record.getLongitude() != null) {
            flatitude = record.getLongitude().getBytes().length;
        }
        if (record.getLatitude() != null) {
            flogitude = record.getLatitude().getBytes().length;
        }


        int PlayBookMarkPlaceListBytesCount =
                4 + 4 + 4 + 4 + 4 +
                        faddress +
                        fphone +
                        fmemo +
                        flatitude +
                        flogitude +

                        1;
        ByteBuffer buffer = ByteBuffer.allocate(PlayBookMarkPlaceListBytesCount);


        //주소
        String address = record.getName();
        // As in the six-field encoder, a null field goes out as length 1 plus one space, which
        // matches the 1 counted for it in the capacity.
        int size = faddress;
        buffer.putInt(size);
        if (address == null) {
            address = " ";
            buffer.put(address.getBytes());
        } else {
            buffer.put(record.getName().getBytes());
        }

        //전화번호
        String pohone = record.getAddress();
        size = fphone;
        buffer.putInt(size);
        if (pohone == null) {
            pohone = " ";
            buffer.put(pohone.getBytes());
        } else {
            buffer.put(record.getAddress().getBytes());
        }

        //메모
        String memo = record.getPhone();
        size = fmemo;
        buffer.putInt(size);
        if (memo == null) {
            memo = " ";
            buffer.put(memo.getBytes());
        } else {
            buffer.put(record.getPhone().getBytes());
        }

        //위도
        String latitude = record.getLongitude();
        size = flatitude;
        buffer.putInt(size);
        if (latitude == null) {
            latitude = " ";
            buffer.put(latitude.getBytes());
        } else {
            buffer.put(record.getLongitude().getBytes());
        }

        //경도
        String logitude = record.getLatitude();
        size = flogitude;
        buffer.putInt(size);
        if (logitude == null) {
            logitude = " ";
            buffer.put(logitude.getBytes());
        } else {
            buffer.put(record.getLatitude().getBytes());
        }

        buffer.put((byte) 0x01);//디폴드 값
        buffer.flip();
        return buffer.array();
    }

    /**
     * Message 31: the body holds duration as an int, then the contents id and the name, each
     * length-prefixed. A 5-byte id and a 10-byte name give body 4 + 4 + 5 + 4 + 10 = 27 and 35
     * bytes in total.
     */
    public byte[] buildPlayerCurrentPosition(int duration, String m_ContentsID, String m_ContetsName) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAYER_CURRENT_POSITION_REQ");

        int size1 = m_ContentsID.getBytes().length;
        int size2 = m_ContetsName.getBytes().length;


        int BodySize = 4 + 4 + size1 + 4 + size2;

        int packet_size = 4 + 4 + BodySize;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x31);

        buffer.putInt(BodySize);
        buffer.putInt(duration);

        buffer.putInt(size1);
        buffer.put(m_ContentsID.getBytes());

        buffer.putInt(size2);
        buffer.put(m_ContetsName.getBytes());
        buffer.flip();
        return buffer.array();

    }

    /**
     * Returns 13 bytes: prefix 4, body size 4, mode 1, count 4. Play list entries are not included.
     * m_ScheduleCount must not exceed the list size, and a null id or name throws NullPointerException.
     */
    public byte[] buildPlayListRequest(Byte m_ScheduleMode, int m_ScheduleCount, ArrayList<PlayListItem> m_ScheduleList) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_LIST_REQ1111");

        int m_Path_list_START_length = 0;
        int m_Path_list_END_length = 0;
        // Only the first m_ScheduleCount entries contribute to the sums; entries beyond that count
        // are ignored.
        for (int i = 0; i < m_ScheduleCount; i++) {


            PlayListItem playListItem = m_ScheduleList.get(i);
            m_Path_list_START_length += playListItem.getContentsId().getBytes().length;
            m_Path_list_END_length += playListItem.getContentsName().getBytes().length;


        }

        // The constant part is 1 + 6 × 4 = 25, plus the summed contents id and name bytes of the
        // first m_ScheduleCount entries.
        int PacketBodySize = 1 + 4 + 4 + 4 + 4 + 4 + 4 +
                m_Path_list_START_length +
                m_Path_list_END_length;


        int packet_size = 4 + 4 + 1 + 4;
        //헤더 용량 (1)m_ScheduleMode + (4)m_ScheduleCount


        ByteBuffer buffer = ByteBuffer.allocate(packet_size);


        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x51);

        // The size written here counts the entry bytes, although this array ends after the count.
        // Two entries with 4-byte ids and 6-byte names give 25 + 8 + 12 = 45.
        buffer.putInt(PacketBodySize);
        buffer.put(m_ScheduleMode);
        buffer.putInt(m_ScheduleCount);


        buffer.flip();
        return buffer.array();

    }

    /**
     * Layout: contents-id length and bytes, contents-name length and bytes, then the running time as a
     * 4-byte int. An 8-byte id and name give 4 + 8 + 4 + 8 + 4 = 28 bytes.
     */
    public byte[] encodePlayListItem(ArrayList<PlayListItem> m_ScheduleList, int index) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_LIST_REQ222");


        PlayListItem playListItem = m_ScheduleList.get(index);

        int ContentsIDLength = playListItem.getContentsId().getBytes().length;
        int m_ContetsNameLength = playListItem.getContentsName().getBytes().length;

        //Body
        int PacketBodySize = 4 +
                ContentsIDLength +
                4 +
                m_ContetsNameLength +
                4;
        // The two length-prefixed strings and the running time fill the buffer exactly, so the
        // array length logged below equals PacketBodySize.
        ByteBuffer buffer = ByteBuffer.allocate(PacketBodySize);
        buffer.putInt(ContentsIDLength);
        buffer.put(playListItem.getContentsId().getBytes());

        buffer.putInt(m_ContetsNameLength);
        buffer.put(playListItem.getContentsName().getBytes());

        // The running time goes last, as a big-endian int with no length prefix.
        buffer.putInt(playListItem.getRunningTime());


        buffer.flip();


        //로그
        Log.d("홍길동", "==============================================");
        Log.d("홍길동", "ContentsIDLength : " + ContentsIDLength);
        Log.d("홍길동", "M_ContentsID() : " + playListItem.getContentsId());
        Log.d("홍길동", "m_ContetsNameLength : " + m_ContetsNameLength);
        Log.d("홍길동", "m_ContetsName : " + playListItem.getContentsName());

        Log.d("홍길동", "m_ContentsTime : " + playListItem.getRunningTime());


        Log.d("홍길동", "PLAY_LIST_REQ에서 보내는 각각의 버퍼의 사이즈 : " + buffer.array().length);
        Log.d("홍길동", "==============================================");
        Log.d("홍길동", "");
        Log.d("홍길동", "");
        return buffer.array();

    }

    /**
     * Produces the same bytes as buildPlayListRequest for the same arguments, including message
     * byte 51 and the constant 25. It also has the same failure on a count above the list size or
     * a null id or name.
     */
    public byte[] buildPlayListRequestAlt(Byte m_ScheduleMode, int m_ScheduleCount, ArrayList<PlayListItem> m_ScheduleList) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_LIST_REQ1111");

        int m_Path_list_START_length = 0;
        int m_Path_list_END_length = 0;
        for (int i = 0; i < m_ScheduleCount; i++) {


            PlayListItem playListItem = m_ScheduleList.get(i);
            m_Path_list_START_length += playListItem.getContentsId().getBytes().length;
            m_Path_list_END_length += playListItem.getContentsName().getBytes().length;


        }

        int PacketBodySize = 1 + 4 + 4 + 4 + 4 + 4 + 4 +
                m_Path_list_START_length +
                m_Path_list_END_length;


        int packet_size = 4 + 4 + 1 + 4;
        //헤더 용량 (1)m_ScheduleMode + (4)m_ScheduleCount


        ByteBuffer buffer = ByteBuffer.allocate(packet_size);


        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x51);

        buffer.putInt(PacketBodySize);
        buffer.put(m_ScheduleMode);
        buffer.putInt(m_ScheduleCount);


        buffer.flip();
        return buffer.array();

    }

    /**
     * Adds getWidth and getHeight as two ints (8 bytes) between the contents name and the running
     * time. An 8-byte id and name give 36 bytes.
     */
    public byte[] encodePlayListItemWithResolution(ArrayList<PlayListItem> m_ScheduleList, int index) {
        Log.d("홍길동", "packtet쪽 실행되는지 : PLAY_LIST_REQ222");


        PlayListItem playListItem = m_ScheduleList.get(index);

        int ContentsIDLength = playListItem.getContentsId().getBytes().length;
        int m_ContetsNameLength = playListItem.getContentsName().getBytes().length;

        //Body
        int PacketBodySize = 4 +
                ContentsIDLength +
                4 +
                m_ContetsNameLength +
                8 +
                4;
        // The capacity is 4 + id + 4 + name + 8 + 4. Filling it exactly requires width, height and
        // running time as three ints in that order.
        ByteBuffer buffer = ByteBuffer.allocate(PacketBodySize);
        buffer.putInt(ContentsIDLength);
        buffer.put(playListItem.getContentsId().getBytes());

        buffer.putInt(m_ContetsNameLength);
        buffer.put(playListItem.getContentsName().getBytes());

        buffer.putInt(playListItem.getWidth());
        buffer.putInt(playListItem.getHeight());
        buffer.putInt(playListItem.getRunningTime());


        buffer.flip();


        //로그
        Log.d("홍길동", "==============================================");
        Log.d("홍길동", "ContentsIDLength : " + ContentsIDLength);
        Log.d("홍길동", "M_ContentsID() : " + playListItem.getContentsId());
        Log.d("홍길동", "m_ContetsNameLength : " + m_ContetsNameLength);
        Log.d("홍길동", "m_ContetsName : " + playListItem.getContentsName());
        Log.d("홍길동", "m_Resolution_WIDTH : " + playListItem.getWidth());
        Log.d("홍길동", "m_Resolution_HEIGHT : " + playListItem.getHeight());
        Log.d("홍길동", "m_ContentsTime : " + playListItem.getRunningTime());


        Log.d("홍길동", "PLAY_LIST_REQ에서 보내는 각각의 버퍼의 사이즈 : " + buffer.array().length);
        Log.d("홍길동", "==============================================");
        return buffer.array();

    }

    /**
     * Header-only message 41: four bytes with no body-size field, the same shape as
     * buildAvnUiRequest and buildTerminationRecommend.
     */
    public byte[] buildReturnPlayerPosition() {
        Log.d("홍길동", "packtet쪽 실행되는지 : RETURN_PLAYER_POSITION_REQ");

        int packet_size = 4;

        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x41);
        buffer.flip();
        return buffer.array();

    }

    /**
     * Same layout as buildExploreDelete and buildBookmarkRemove. Only the command byte from
     * ActivityController differs.
     */
    public byte[] buildExploreAdd(String folderpath){
        Log.d("홍길동", "BOOKMARK_ADD_PACKET");
        byte[] start_bookmar = folderpath.getBytes();


        int packet_item_size =  start_bookmar.length;
        // The body is 5 + n: the command byte, the int length and the path bytes. A 3-byte path
        // gives body 8 and 16 bytes in total; a null folderpath throws NullPointerException.
        int BODYSIZE = 5 + packet_item_size;
        int packet_size = 8 + BODYSIZE;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xA8);

        buffer.putInt(BODYSIZE);
        buffer.put(ActivityController.cmdReset);

        buffer.putInt(start_bookmar.length);
        buffer.put(start_bookmar);




        buffer.flip();
        return buffer.array();
    }

    /**
     * Header-only message 61: the four prefix bytes and nothing else, so no body-size field
     * follows.
     */
    public byte[] buildTerminationRecommend() {
        Log.d("홍길동", "packtet쪽 실행되는지 : TERMINATION_RECOMMEND_REQ 여긴실행안될꺼고");
        int packet_size = 4;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x61);
        buffer.flip();

        return buffer.array();
    }

    /**
     * Message AB header: the body size is 8 plus the byte lengths of the first value strings,
     * followed by value. Unlike the search list, a null string is not counted as 1 and throws
     * NullPointerException. "on" and "off" with value 2 give 8 + 5 = 13. encodeStringItem writes
     * entries in the matching length-prefixed form.
     */
    public byte[] buildVoiceResultPacket(int value, ArrayList<String> item) {
        Log.d("홍길동", "packtet쪽 실행되는지 : VOICE_RESULT_PACKET");

        int packet_item_size = 0;
        for (int i = 0; i < value; i++) {
            String data = item.get(i);
            packet_item_size += data.getBytes().length;
        }
        int BodySize = 4 + 4 + packet_item_size;
        int packet_size = 4 + 4 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(packet_size);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xAC);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0xAB);
        buffer.putInt(BodySize);
        buffer.putInt(value);
        buffer.flip();
        return buffer.array();
    }


}
