/*
 * Decodes fixed-layout binary packets held in byte arrays into fields that callers read back
 * through getters. Each parse method stores its array in buffer, reads a selector byte at offset 8
 * or length-prefixed fields after it, and overwrites only the fields its branch reaches. All other
 * fields keep what earlier calls left, so a caller should read the getters that match the parse it
 * just ran. A variable-length field is a 4-byte big-endian length, decoded by bytesToInt, followed
 * by that many bytes, and fits checks that each payload lies inside buffer before it is copied.
 * Text fields are decoded as UTF-8 by bytesToString, while getBody and getTail use the platform
 * default charset.
 */
package app.control;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * One instance keeps the results of the latest parse of each kind in plain fields with no
 * synchronization, so calls from several threads on one instance would interleave their writes.
 */
public class PacketParser {


    /**
     * Selector byte read from offset 8 by parseBookmarkChangeInfo and parseExplore; it decides
     * which field layout follows.
     */
    private byte infoCheck;
    /**
     * subtype, category and mode each hold the byte at offset 8, set by their own parse methods;
     * the same offset means something different depending on which method the caller chose.
     */
    private byte subtype;
    private byte category;
    private byte mode;

    /**
     * Single-byte flags that follow the latitude payload in selector 0x01 and 0x05 records.
     */
    private byte exploreFlag;
    private byte bookmarkFlag;

    /**
     * Array from the most recent parse call; fits measures against its length, so it must be
     * assigned before fits runs.
     */
    private byte [] buffer;
    /**
     * Length prefix read by parseHeader from offsets 8 to 11; getHeaderLength does not return it,
     * it returns headerSize.
     */
    private int headerLength;
    private String header;
    private byte [] headerBuffer;
    /**
     * Raw body bytes copied by parseBody; decoding to text happens only in getBody.
     */
    private byte [] body;
    private int bodyLength;
    private String address;
    private byte [] bodyLengthBytes;
    private byte [] tail;
    private int tailLength;

    private byte [] tailLengthBytes;

    /**
     * Byte at offset 9 of a selector 0x07 record.
     */
    private byte firstScreenInfo;

    /**
     * Holds offsets 4 to 7 in parseBody; the decoded value is stored in headerSize.
     */
    private byte [] categoryBytes;
    private byte [] count1Bytes;
    private int headerSize;

    /**
     * Filled from offsets 9 to 12 through idBytes by both category-and-sequence parsers.
     */
    private int count;


    /**
     * Decoded from length-prefixed UTF-8 runs; each stays null until a branch that reads it
     * succeeds, and otherwise keeps its previous value.
     */
    private String memo;
    private String name;
    private String tel;
    private String latitude;
    private String longitude;
    private String oldName;



    private byte [] idBytes;
    private byte [] sequenceBytes;
    private int sequence;



    /**
     * Tag passed to every Log.d call in this class.
     */
    final static String TAG = "홍길동";




    /**
     * UTF-8 is a charset every Java platform must support, so the catch branch, which would leave
     * the result null, is not expected to run. Invalid byte sequences do not throw here; String
     * replaces them with the replacement character.
     */
    public static String bytesToString(byte[] bytes){
        String result = null;

        try {
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d(TAG,"ByteToString UnsupportedEncodingException");
        }

        return result;
    }



    /**
     * Reads only offset 8, the same as parseSubtype; the array must hold at least nine bytes or
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    public void parseSubtypeLegacy(byte [] input, int length){
        this.buffer = input;
        this.subtype = buffer[8];

        return;
    }

    /**
     * Layout: category at offset 8, a 4-byte count at 9 to 12, a 4-byte sequence at 13 to 16, so
     * at least 17 bytes are needed. For example bytes 9 to 12 of 00 00 00 05 give count 5.
     */
    public void parseCategoryAndSequenceLegacy(byte [] input, int length){
        this.buffer = input;
        this.category = buffer[8];

        idBytes = new byte[4];
        for(int i=9;i<9+4;i++){
            idBytes[i-9] = this.buffer[i];
        }
        count = bytesToInt(idBytes);


        sequenceBytes = new byte[4];
        for(int i=13;i<13+4;i++){
            sequenceBytes[i-13] = this.buffer[i];
        }
        sequence = bytesToInt(sequenceBytes);

        return;
    }

    /**
     * Dispatches on the selector at offset 8 and walks a chain of length-prefixed strings that
     * starts at offset 9. Each field's offset is the sum of all earlier prefixes and payloads,
     * which is why the index expressions grow at every step. A fits failure returns at once, so
     * fields read before it hold this packet's values while later ones keep older values.
     */
    public void parseBookmarkChangeInfo(byte [] input, int length){
        Log.d(TAG,"---- bookmarkChangeInfoParser 파서실행 ----");
        this.buffer = input;
        this.infoCheck = buffer[8];
        Log.d(TAG,"m_InfoCheck : " + this.infoCheck);


        // Selector 0x01 carries name, address, tel, longitude and latitude, then two flag bytes.
        // With lengths 3, 5, 2, 4, 4: name sits at 13 to 15, the address prefix at 16 to 19, the
        // address at 20 to 24, tel at 29 to 30, longitude at 35 to 38, latitude at 43 to 46.
        if(this.infoCheck == 0x01){

            byte [] nameLengthBytes = new byte[4];
            for(int i=9;i<9+4;i++){
                nameLengthBytes[i-9] = this.buffer[i];
            }
            int nameLength = bytesToInt(nameLengthBytes);
            // The check covers only the payload; a negative prefix (top bit set) also fails
            // because fits rejects negative sizes.
            if(!fits(13, nameLength)){
                return;
            }


            byte [] nameBuffer = new byte[nameLength];
            for(int i=13;i<13+nameLength;i++){
                nameBuffer[i-13] = this.buffer[i];
            }
            this.name = bytesToString(nameBuffer);
            Log.d(TAG,"파서 m_Name : " + this.name);




            byte [] addLengthBytes = new byte[4];
            // Each length prefix begins right after the previous payload, here at 13 plus
            // nameLength.
            for(int i=13+nameLength;i<13+nameLength+4;i++){
                addLengthBytes[i-(13+nameLength)] = this.buffer[i];
            }
            int addLength = bytesToInt(addLengthBytes);
            if(!fits(13+nameLength+4, addLength)){
                return;
            }

            byte [] addBuffer = new byte[addLength];
            for(int i=13+nameLength+4;i<13+nameLength+4+addLength;i++){
                addBuffer[i-(13+nameLength+4)] = this.buffer[i];
            }
            this.address = bytesToString(addBuffer);
            Log.d(TAG,"파서 m_Address : " + this.address);




            byte [] telLengthBytes = new byte[4];
            for(int i=13+nameLength+4+addLength;i<13+nameLength+4+addLength+4;i++){
                telLengthBytes[i-(13+nameLength+4+addLength)] = this.buffer[i];
            }
            int telLength = bytesToInt(telLengthBytes);
            if(!fits(13+nameLength+4+addLength+4, telLength)){
                return;
            }

            byte [] telBuffer = new byte[telLength];
            for(int i=13+nameLength+4+addLength+4;i<13+nameLength+4+addLength+4+telLength;i++){
                telBuffer[i-(13+nameLength+4+addLength+4)] = this.buffer[i];
            }
            this.tel = bytesToString(telBuffer);
            Log.d(TAG,"파서 m_Tel : " + this.tel);


            byte [] longitudeLengthBytes = new byte[4];
            for(int i=13+nameLength+4+addLength+4+telLength;i<13+nameLength+4+addLength+4+telLength+4;i++){
                longitudeLengthBytes[i-(13+nameLength+4+addLength+4+telLength)] = this.buffer[i];
            }
            int longitudeLength = bytesToInt(longitudeLengthBytes);
            if(!fits(13+nameLength+4+addLength+4+telLength+4, longitudeLength)){
                return;
            }

            byte [] longitudeBuffer = new byte[longitudeLength];
            for(int i=13+nameLength+4+addLength+4+telLength+4;i<13+nameLength+4+addLength+4+telLength+4+longitudeLength;i++){
                longitudeBuffer[i-(13+nameLength+4+addLength+4+telLength+4)] = this.buffer[i];
            }
            this.longitude = bytesToString(longitudeBuffer);
            Log.d(TAG,"파서 m_Longitude : " + this.longitude);





            byte [] latitudeLengthBytes = new byte[4];
            for(int i=13+nameLength+4+addLength+4+telLength+4+longitudeLength;i<13+nameLength+4+addLength+4+telLength+4+longitudeLength+4;i++){
                latitudeLengthBytes[i-(13+nameLength+4+addLength+4+telLength+4+longitudeLength)] = this.buffer[i];
            }
            int latitudeLength = bytesToInt(latitudeLengthBytes);
            if(!fits(13+nameLength+4+addLength+4+telLength+4+longitudeLength+4, latitudeLength)){
                return;
            }

            byte [] latitudeBuffer = new byte[latitudeLength];
            for(int i=13+nameLength+4+addLength+4+telLength+4+longitudeLength+4;i<13+nameLength+4+addLength+4+telLength+4+longitudeLength+4+latitudeLength;i++){
                latitudeBuffer[i-(13+nameLength+4+addLength+4+telLength+4+longitudeLength+4)] = this.buffer[i];
            }
            this.latitude = bytesToString(latitudeBuffer);
            Log.d(TAG,"파서 m_Latitude : " + this.latitude);




            // The explore flag comes directly after the latitude payload and the bookmark flag one
            // byte later; in the 0x01 example above these are offsets 47 and 48. Neither offset
            // goes through fits.
            this.exploreFlag = this.buffer[13+nameLength+4+addLength+4+telLength+4+longitudeLength+4+latitudeLength];
            Log.d(TAG,"파서 m_Explore : " + this.exploreFlag);


            this.bookmarkFlag = this.buffer[13+nameLength+4+addLength+4+telLength+4+longitudeLength+4+latitudeLength+1];
            Log.d(TAG,"파서 m_Bookmark : " + this.bookmarkFlag);


        }
        else if(this.infoCheck == 0x02){

            // Selector 0x02 carries oldName first, then name, address, tel and memo, each
            // length-prefixed, with no coordinates or flags.
            byte [] oldNameLengthBytes = new byte[4];
            for(int i=9;i<9+4;i++){
                oldNameLengthBytes[i-9] = this.buffer[i];
            }
            int oldNameLength = bytesToInt(oldNameLengthBytes);
            if(!fits(13, oldNameLength)){
                return;
            }

            byte [] oldNameBuffer = new byte[oldNameLength];
            for(int i=13;i<13+oldNameLength;i++){
                oldNameBuffer[i-13] = this.buffer[i];
            }
            this.oldName = bytesToString(oldNameBuffer);
            Log.d(TAG,"파서 m_OldName : " + this.oldName);





            byte [] nameLengthBytes = new byte[4];
            for(int i=13+oldNameLength;i<13+oldNameLength+4;i++){
                nameLengthBytes[i-(13+oldNameLength)] = this.buffer[i];
            }
            int nameLength = bytesToInt(nameLengthBytes);
            if(!fits(13+oldNameLength+4, nameLength)){
                return;
            }

            byte [] nameBuffer = new byte[nameLength];
            for(int i=13+oldNameLength+4;i<13+oldNameLength+4+nameLength;i++){
                nameBuffer[i-(13+oldNameLength+4)] = this.buffer[i];
            }
            this.name = bytesToString(nameBuffer);
            Log.d(TAG,"파서 m_Name : " + this.name);




            byte [] addLengthBytes = new byte[4];
            for(int i=13+oldNameLength+4+nameLength;i<13+oldNameLength+4+nameLength+4;i++){
                addLengthBytes[i-(13+oldNameLength+4+nameLength)] = this.buffer[i];
            }
            int addLength = bytesToInt(addLengthBytes);
            if(!fits(13+oldNameLength+4+nameLength+4, addLength)){
                return;
            }

            byte [] addBuffer = new byte[addLength];
            for(int i=13+oldNameLength+4+nameLength+4;i<13+oldNameLength+4+nameLength+4+addLength;i++){
                addBuffer[i-(13+oldNameLength+4+nameLength+4)] = this.buffer[i];
            }
            this.address = bytesToString(addBuffer);
            Log.d(TAG,"파서 m_Address : " + this.address);




            byte [] telLengthBytes = new byte[4];
            for(int i=13+oldNameLength+4+nameLength+4+addLength;i<13+oldNameLength+4+nameLength+4+addLength+4;i++){
                telLengthBytes[i-(13+oldNameLength+4+nameLength+4+addLength)] = this.buffer[i];
            }
            int telLength = bytesToInt(telLengthBytes);
            if(!fits(13+oldNameLength+4+nameLength+4+addLength+4, telLength)){
                return;
            }

            byte [] telBuffer = new byte[telLength];
            for(int i=13+oldNameLength+4+nameLength+4+addLength+4;i<13+oldNameLength+4+nameLength+4+addLength+4+telLength;i++){
                telBuffer[i-(13+oldNameLength+4+nameLength+4+addLength+4)] = this.buffer[i];
            }
            this.tel = bytesToString(telBuffer);
            Log.d(TAG,"파서 m_Tel : " + this.tel);




            // The memo prefix follows the tel payload; memo is the last field of a 0x02 record.
            byte [] memoLengthBytes = new byte[4];
            for(int i=13+oldNameLength+4+nameLength+4+addLength+4+telLength;i<13+oldNameLength+4+nameLength+4+addLength+4+telLength+4;i++){
                memoLengthBytes[i-(13+oldNameLength+4+nameLength+4+addLength+4+telLength)] = this.buffer[i];
            }
            int memoLength = bytesToInt(memoLengthBytes);
            if(!fits(13+oldNameLength+4+nameLength+4+addLength+4+telLength+4, memoLength)){
                return;
            }

            byte [] memoBuffer = new byte[memoLength];
            for(int i=13+oldNameLength+4+nameLength+4+addLength+4+telLength+4;i<13+oldNameLength+4+nameLength+4+addLength+4+telLength+4+memoLength;i++){
                memoBuffer[i-(13+oldNameLength+4+nameLength+4+addLength+4+telLength+4)] = this.buffer[i];
            }
            this.memo = bytesToString(memoBuffer);
            Log.d(TAG,"파서 m_Memo : " + this.memo);


        }

        else if(this.infoCheck == 0x03){

            // Selector 0x03 carries only a name, prefixed at 9 to 12 and starting at 13; selectors
            // 0x04 and 0x06 read nothing past offset 8.
            byte [] nameLengthBytes = new byte[4];
            for(int i=9;i<9+4;i++){
                nameLengthBytes[i-9] = this.buffer[i];
            }
            int nameLength = bytesToInt(nameLengthBytes);
            if(!fits(13, nameLength)){
                return;
            }


            byte [] nameBuffer = new byte[nameLength];
            for(int i=13;i<13+nameLength;i++){
                nameBuffer[i-13] = this.buffer[i];
            }
            this.name = bytesToString(nameBuffer);
            Log.d(TAG,"파서 m_Name : " + this.name);


        }

        else if(this.infoCheck == 0x04){

        }


        else if(this.infoCheck == 0x05){
            // Selector 0x05 uses the same field order and offset arithmetic as 0x01, down to the
            // two trailing flag bytes.
            byte [] nameLengthBytes = new byte[4];
            for(int i=9;i<9+4;i++){
                nameLengthBytes[i-9] = this.buffer[i];
            }
            int nameLength = bytesToInt(nameLengthBytes);
            if(!fits(13, nameLength)){
                return;
            }


            byte [] nameBuffer = new byte[nameLength];
            for(int i=13;i<13+nameLength;i++){
                nameBuffer[i-13] = this.buffer[i];
            }
            this.name = bytesToString(nameBuffer);
            Log.d(TAG,"파서 m_Name : " + this.name);




            byte [] addLengthBytes = new byte[4];
            for(int i=13+nameLength;i<13+nameLength+4;i++){
                addLengthBytes[i-(13+nameLength)] = this.buffer[i];
            }
            int addLength = bytesToInt(addLengthBytes);
            if(!fits(13+nameLength+4, addLength)){
                return;
            }

            byte [] addBuffer = new byte[addLength];
            for(int i=13+nameLength+4;i<13+nameLength+4+addLength;i++){
                addBuffer[i-(13+nameLength+4)] = this.buffer[i];
            }
            this.address = bytesToString(addBuffer);
            Log.d(TAG,"파서 m_Address : " + this.address);




            byte [] telLengthBytes = new byte[4];
            for(int i=13+nameLength+4+addLength;i<13+nameLength+4+addLength+4;i++){
                telLengthBytes[i-(13+nameLength+4+addLength)] = this.buffer[i];
            }
            int telLength = bytesToInt(telLengthBytes);
            if(!fits(13+nameLength+4+addLength+4, telLength)){
                return;
            }

            byte [] telBuffer = new byte[telLength];
            for(int i=13+nameLength+4+addLength+4;i<13+nameLength+4+addLength+4+telLength;i++){
                telBuffer[i-(13+nameLength+4+addLength+4)] = this.buffer[i];
            }
            this.tel = bytesToString(telBuffer);
            Log.d(TAG,"파서 m_Tel : " + this.tel);


            byte [] longitudeLengthBytes = new byte[4];
            for(int i=13+nameLength+4+addLength+4+telLength;i<13+nameLength+4+addLength+4+telLength+4;i++){
                longitudeLengthBytes[i-(13+nameLength+4+addLength+4+telLength)] = this.buffer[i];
            }
            int longitudeLength = bytesToInt(longitudeLengthBytes);
            if(!fits(13+nameLength+4+addLength+4+telLength+4, longitudeLength)){
                return;
            }

            byte [] longitudeBuffer = new byte[longitudeLength];
            for(int i=13+nameLength+4+addLength+4+telLength+4;i<13+nameLength+4+addLength+4+telLength+4+longitudeLength;i++){
                longitudeBuffer[i-(13+nameLength+4+addLength+4+telLength+4)] = this.buffer[i];
            }
            this.longitude = bytesToString(longitudeBuffer);
            Log.d(TAG,"파서 m_Longitude : " + this.longitude);





            byte [] latitudeLengthBytes = new byte[4];
            for(int i=13+nameLength+4+addLength+4+telLength+4+longitudeLength;i<13+nameLength+4+addLength+4+telLength+4+longitudeLength+4;i++){
                latitudeLengthBytes[i-(13+nameLength+4+addLength+4+telLength+4+longitudeLength)] = this.buffer[i];
            }
            int latitudeLength = bytesToInt(latitudeLengthBytes);
            if(!fits(13+nameLength+4+addLength+4+telLength+4+longitudeLength+4, latitudeLength)){
                return;
            }

            byte [] latitudeBuffer = new byte[latitudeLength];
            for(int i=13+nameLength+4+addLength+4+telLength+4+longitudeLength+4;i<13+nameLength+4+addLength+4+telLength+4+longitudeLength+4+latitudeLength;i++){
                latitudeBuffer[i-(13+nameLength+4+addLength+4+telLength+4+longitudeLength+4)] = this.buffer[i];
            }
            this.latitude = bytesToString(latitudeBuffer);
            Log.d(TAG,"파서 m_Latitude : " + this.latitude);




            this.exploreFlag = this.buffer[13+nameLength+4+addLength+4+telLength+4+longitudeLength+4+latitudeLength];
            Log.d(TAG,"파서 m_Explore : " + this.exploreFlag);


            this.bookmarkFlag = this.buffer[13+nameLength+4+addLength+4+telLength+4+longitudeLength+4+latitudeLength+1];
            Log.d(TAG,"파서 m_Bookmark : " + this.bookmarkFlag);
        }


        else if(this.infoCheck == 0x06){

        }

        else if(this.infoCheck == 0x07){
            // input and buffer are the same array here, so this is the byte right after the
            // selector.
            this.firstScreenInfo = input[9];
            Log.d(TAG,"파서 m_FirstScreenInfo : " + this.firstScreenInfo);
        }

        else if(this.infoCheck == 0x08){

            // Selector 0x08 reads a single name exactly as 0x03 does; any selector not listed
            // leaves every field except infoCheck untouched.
            byte [] nameLengthBytes = new byte[4];
            for(int i=9;i<9+4;i++){
                nameLengthBytes[i-9] = this.buffer[i];
            }
            int nameLength = bytesToInt(nameLengthBytes);
            if(!fits(13, nameLength)){
                return;
            }


            byte [] nameBuffer = new byte[nameLength];
            for(int i=13;i<13+nameLength;i++){
                nameBuffer[i-13] = this.buffer[i];
            }
            this.name = bytesToString(nameBuffer);
            Log.d(TAG,"파서 m_Name : " + this.name);
        }

        return;
    }



    /**
     * Same offsets and effects as parseCategoryAndSequenceLegacy: category at 8, count at 9 to 12,
     * sequence at 13 to 16.
     */
    public void parseCategoryAndSequence(byte [] input, int length){
        this.buffer = input;
        this.category = buffer[8];

        idBytes = new byte[4];
        for(int i=9;i<9+4;i++){
            idBytes[i-9] = this.buffer[i];
        }
        count = bytesToInt(idBytes);


        sequenceBytes = new byte[4];
        for(int i=13;i<13+4;i++){
            sequenceBytes[i-13] = this.buffer[i];
        }
        sequence = bytesToInt(sequenceBytes);

        return;
    }


    /**
     * Stores offset 8 as subtype; needs at least nine bytes.
     */
    public void parseSubtype(byte [] input, int length){
        this.buffer = input;
        this.subtype = buffer[8];

        return;
    }


    /**
     * Stores offset 8 as mode; needs at least nine bytes.
     */
    public void parseMode(byte [] input, int length){
        this.buffer = input;
        this.mode = buffer[8];
        return;
    }

    /**
     * True when size bytes starting at offset stay inside buffer.
     */
    private boolean fits(int offset, int size){
        // Comparing against length minus size avoids the int overflow that offset plus size could
        // hit with a huge prefix. With a 20-byte buffer and offset 13, size 7 passes (13 <= 13)
        // and size 8 fails.
        return offset >= 0 && size >= 0 && offset <= this.buffer.length - size;
    }

    // Big-endian 4-byte integer
    public int bytesToInt(byte [] intArr){
        // Each byte is masked with 0xFF so a negative byte is not sign-extended before shifting.
        // For example 00 00 01 02 gives 256 + 2 = 258, and a first byte of 0x80 or above gives a
        // negative result.
        int result = (((intArr[0]&0xFF)<<24)+((intArr[1]&0xFF)<<16)+((intArr[2]&0xFF)<<8)+((intArr[3]&0xFF)<<0) );
        return result;
    }



    /**
     * Only selector 0x02 is decoded, as a single name prefixed at 9 to 12; other selectors just
     * record infoCheck.
     */
    public void parseExplore(byte [] input, int length){
        Log.d(TAG,"---- exploreParser 파서실행 ----");
        this.buffer = input;
        this.infoCheck = buffer[8];
        Log.d(TAG,"m_InfoCheck : " + this.infoCheck);

        if(this.infoCheck == 0x02){


            byte [] nameLengthBytes = new byte[4];
            for(int i=9;i<9+4;i++){
                nameLengthBytes[i-9] = this.buffer[i];
            }
            int nameLength = bytesToInt(nameLengthBytes);
            if(!fits(13, nameLength)){
                return;
            }

            byte [] nameBuffer = new byte[nameLength];
            for(int i=13;i<13+nameLength;i++){
                nameBuffer[i-13] = this.buffer[i];
            }
            this.name = bytesToString(nameBuffer);
            Log.d(TAG,"파서 m_Name : " + this.name);
        }


        return;
    }

    public String getHeader() {
        return header;
    }


    /**
     * Layout: a 4-byte length at offsets 8 to 11, then that many bytes of UTF-8 text from offset
     * 12.
     */
    public void parseHeader(byte[] input, int length){


        this.buffer = input;

        byte [] b = new byte[4];
        for(int i=8;i<8+4;i++){
            b[i-8] = this.buffer[i];
        }
        headerLength = bytesToInt(b);

        // A zero or out-of-range length skips the copy, so header keeps its previous value and
        // stays null if it was never set.
        if(headerLength != 0 && fits(12, headerLength)){
            headerBuffer = new byte[headerLength];
            for(int i=12;i<12+headerLength;i++){
                headerBuffer[i-12] = this.buffer[i];
            }
            header = bytesToString(headerBuffer);
        }



        return;
    }


    /**
     * Needs body to have been set by a parseBody call that passed the body-length check; decodes
     * with the platform default charset, not the explicit UTF-8 of bytesToString.
     */
    public String getBody(){
        return new String(body,0,body.length);
    }

    public int getBodyLength(){
        return bodyLength;
    }


    /**
     * Layout: a 4-byte value at 4 to 7, a 4-byte body length at 8 to 11, the body from 12, then a
     * 4-byte tail length and the tail. With bodyLength 10 the tail prefix is at 22 to 25 and the
     * tail starts at 26.
     */
    public void parseBody(byte[] input, int length){

        this.buffer = input;

        categoryBytes = new byte[4];
        for(int i=4;i<4+4;i++){
            categoryBytes[i-4] = this.buffer[i];
        }
        // Kept as headerSize and returned by getHeaderLength.
        headerSize = bytesToInt(categoryBytes);


        bodyLengthBytes = new byte[4];
        for(int i=8;i<8+4;i++){
            bodyLengthBytes[i-8] = this.buffer[i];
        }
        bodyLength = bytesToInt(bodyLengthBytes);
        // bodyLength is already updated when this check fails, so getBodyLength can report a
        // rejected length while body still holds older bytes.
        if(!fits(12, bodyLength)){
            return;
        }

        body = new byte[bodyLength];
        for(int i=12;i<12+this.bodyLength;i++){
            body[i-12] = this.buffer[i];
        }

        tailLengthBytes = new byte[4];
        // The tail prefix starts right after the body; only the tail payload goes through fits.
        for(int i=12+bodyLength;i<12+bodyLength+4;i++){
            tailLengthBytes[i-(12+bodyLength)] = this.buffer[i];
        }
        tailLength = bytesToInt(tailLengthBytes);
        if(!fits(12+bodyLength+4, tailLength)){
            return;
        }

        tail = new byte[tailLength];
        for(int i=12+bodyLength+4;i<12+bodyLength+4+tailLength;i++){
            tail[i-(12+bodyLength+4)] = this.buffer[i];
        }


        return;
    }




    /**
     * Same precondition and default-charset decoding as getBody, but for the tail from parseBody.
     */
    public String getTail(){
        return new String(tail,0,tail.length);
    }

    public int getTailLength(){
        return tailLength;
    }


    public byte getCategory(){
        return category;
    }


    public String getAddress() {
        return address;
    }

    public byte getSubtype() {
        return subtype;
    }

    public byte getFirstScreenInfo() {
        return firstScreenInfo;
    }

    public byte getInfoCheck(){
        return infoCheck;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMemo() {
        return memo;
    }

    public String getName() {
        return name;
    }

    public String getOldName() {
        return oldName;
    }

    public String getTel() {
        return tel;
    }

    public int getCount() {
        return count;
    }

    public int getSequence() {
        return sequence;
    }

    public byte getMode() {
        return mode;
    }

    /**
     * Returns headerSize, read by parseBody from offsets 4 to 7, not the headerLength that
     * parseHeader reads.
     */
    public int getHeaderLength()
    {
        return headerSize;
    }
}
