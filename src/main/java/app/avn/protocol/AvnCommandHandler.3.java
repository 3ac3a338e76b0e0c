package app.avn.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import app.common.PlaceRecord;
import app.places.db.BookmarkDatabase;
import app.productdb.FirmwareInfo;
import app.settings.SlinkPreferences;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.util.CallLogManager;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.PhoneCallListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Builds framed packets and writes them to sockets from SocketRegistry. Most frames are 0A CC 0A,
 * a type byte, a 4-byte big-endian body size (ByteBuffer default order), then the body.
 */
public class AvnCommandHandler {

	private DebugLog logger = new DebugLog(); //Text형식으로 로그를 출력

	//-----------------------------변수-----------------------
	private SlinkPreferences link;
	private int failCount;
	private int retryCount;
	private String deviceAddress;
	private static final Comparator<PlaceRecord> bookmarkPlaceOrder;
	private int checkResult;

	
	private DataOutputStream outStream =null; //Data를 Write 해주는 Stream
	private DataOutputStream appOutput = null; //Data를 Write 해주는 Stream
	private DataOutputStream avnOutput=null; //avn로 Data를 Write 해주는 Stream
	public static TextToSpeech tts; //Tts 엔진 변수
	/**
	 * head1..head3 equal the 0x0A, 0xCC, 0x0A literals used by the other builders; isValidHeader
	 * checks incoming messages against them.
	 */
	private byte head1=10; //Header 1
	private byte head2=(byte) 204; //Header 2
	private byte head3=10; //Header 3
	
	private Context context=null; //Context
	private PacketBuffer bookmarkCache = new PacketBuffer(); //PacketBuffer 선언
	private int counter=0;
	
	private Socket appSocket = null; //앱 소켓 변수
	private Socket avnSocket = null; //avn 소켓 변수
	
	private int counter2=0;
	private CallLogManager configStore;
	private String cachedName;
	private static final Comparator<PlaceRecord> bookmarkComparator; //Bookmark 값 순차정렬
	
	private byte typeDefault = 0x01; //타입 Default 값
	private byte typeReply = 0x02; //타입 Reply 값
	private byte typeAll = 0x03; //타입 All 값

	/*
	 * 탐색요청 데이터를 전송
	 */
	public int sendSearchData(byte[] searchData){
		int errorLevel=0;

		Socket avntouchSocket=SocketRegistry.getAvnTouchSocket();
		if(avntouchSocket!=null){
			try {
				// The stream is kept in outStream so closeStreams can close it. sendSearchData
				// returns 0 when no socket is registered; -1 means only an IOException.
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
        // Holding the lock through the 0.5 s sleep spaces consecutive notifications at least half
        // a second apart. An interrupt is swallowed and the send still happens.
        synchronized(this){
            try {
                Thread.sleep(500);//0.5초 동안 대기.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int errorLevel=0;
            Socket send2Socket=SocketRegistry.getAvnTouchSocket();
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
    public String[] splitTokens(String input, String separators) {
        // Runs of separators yield no empty tokens, and empty input gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(input, separators);
        String[] result = new String[tokenizer.countTokens()];
        for (int index = 0; index < result.length; index++) {
            result[index] = tokenizer.nextToken();
        }
        return result;
    }

	public byte[] buildSimplePacket(byte statusCode) {

		int bufferSize = 9;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		payloadBuffer.clear();
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xCC);
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xD0);
		// 9 bytes in total: 4 header, 4 size, 1 status. Status 0x05 gives 0A CC 0A D0 00 00 00 01
		// 05.
		payloadBuffer.putInt(1);// body size
		payloadBuffer.put(statusCode); // body
		payloadBuffer.flip();

		return payloadBuffer.array();
	}

	public boolean isUpdateRequired(String deviceName, String oemName, String recommendedVersion, FirmwareInfo firmwareInfo) {
		failCount = 0;

		// if demo전용
		if (link.getProductKey().equalsIgnoreCase("demo")) {
			logger.print("versionCompare1 demo");
		} else {
			int recommendedCodeFromProto = parseVersionCode(recommendedVersion);
			int latestCodeFromServer = parseVersionCode(firmwareInfo.version);

			if (recommendedCodeFromProto < latestCodeFromServer) {
				logger.print("versionCompare11");
				failCount++;
			}
		}
		logger.print("mDownloadCount : " + retryCount);

		// True only when retryCount equals failCount and is non-zero. Since failCount is at most 1
		// per call, that means retryCount 1 and a server version newer than the recommended one.
		// The demo key never compares, so it returns false.
		if (failCount == retryCount && failCount != 0) {
			return true;
		} else {
			return false;
		}
	}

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
				// Throws NumberFormatException unless originalString is a decimal int.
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
				totalSize += 12 + 1;

				// The default layout is status(1), then three length-prefixed strings (4+n each):
				// original, qualifier and an empty third field. For "abc" and "NULL", totalSize =
				// 3+4+13 = 20 and the buffer is 28 bytes.
				ByteBuffer buffer = ByteBuffer.allocate(totalSize + 8);
				buffer.put((byte) 0x0A);
				buffer.put((byte) 0xCC);
				buffer.put((byte) 0x0A);
				buffer.put((byte) 0xD0);
				buffer.putInt(totalSize);
				buffer.put(statusCode);

				buffer.putInt(origLength);
				// Lengths were counted in UTF-8, while getBytes() uses the default charset; on
				// Android that is UTF-8, so the two agree.
				buffer.put(originalString.getBytes());
				buffer.putInt(qualLength);
				// This must mirror the qualifier choice above: countByte 0 forces "NULL" even when
				// a qualifier is given.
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

	public byte[] buildConstantPacketA() {

		int bufferSize = 4;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		// This frame uses the 0A AC 01 prefix with no size field: 4 bytes in all.
		payloadBuffer.put((byte) 0x0A);
		payloadBuffer.put((byte) 0xAC);
		payloadBuffer.put((byte) 0x01);
		payloadBuffer.put((byte) 0x60);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}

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
		int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		String utteranceId = "" + context.hashCode();
		
		final String spokenText = expandKoreanConsonants(input);
		
		final HashMap<String, String> ttsParams = new HashMap<String, String>();
		// An utterance ID must be set for the progress listener below to receive onDone, which
		// restores the volume.
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
		// Music volume is forced to 15 while speaking and set back in onDone to the level read
		// above.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		// On first use the engine starts asynchronously, so speaking happens in onInit. Later
		// calls speak at once. Either way speech needs state 3 and no active call.
		if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status == TextToSpeech.SUCCESS){
                        tts.setLanguage(Locale.KOREA);
                        if(link.getState() == 3 && PhoneCallListener.busy == false){
                            // QUEUE_FLUSH drops any utterance still pending.
                            tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, ttsParams);
                        }
                    }
                }
            });       
        } else if (link.getState() == 3 && PhoneCallListener.busy == false) {
                tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, ttsParams);
        }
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
	public ArrayList<PlaceRecord> loadBookmarks() {
        ArrayList<PlaceRecord> result = new ArrayList<PlaceRecord>();
        try {
            BookmarkDatabase bookmark = new BookmarkDatabase(context, "BookmarkPlace");
            Cursor cs = bookmark.selectAll();
            if (cs == null) {
                // A null cursor returns null, while no rows or an exception returns an empty or
                // partial list; callers must handle both.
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
                    // Only rows whose bookmark column is "2" are kept. A null value throws, and
                    // the catch then returns the rows gathered so far.
                    if (Bookmark.equals("2")) {
                        result.add(record);
                    }

                    // The list is re-sorted after every row, so it ends ordered by
                    // bookmarkComparator.
                    Collections.sort(result, bookmarkComparator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	public byte[] buildCommandPacket(byte commandCode) {

		int bufferSize = 9;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
        payloadBuffer.put((byte) 0x0A);
        // Same 0A AC 01 prefix as the constant packets, but this one does carry a body size.
        payloadBuffer.put((byte) 0xAC);
        payloadBuffer.put((byte) 0x01);
        payloadBuffer.put((byte) 0xB2);
		payloadBuffer.putInt(1);// body size
		payloadBuffer.put(commandCode); // body
		payloadBuffer.flip();
		return payloadBuffer.array();

	}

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

		// Body size counts 4 (count) + 1 (type) + a 4-byte prefix per string + its UTF-8 bytes.
		// For "ab" and "가" this is 5+8+2+3 = 18. Only this 13-byte header is returned; the caller
		// appends one buildStringEntry per string. sizeValue must not exceed strings.size().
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
		// Entry is a 4-byte length then UTF-8 bytes: "ab" gives 00 00 00 02 61 62.
		payloadBuffer.putInt(length-4);
		payloadBuffer.put(packetBuf);
		
		return payloadBuffer.array();
	}
	public void notifyStatusText(String text) {
	}
	//
	//디바이스의 상태 패킷을 만든다.
	public byte[] buildDeviceStatusPacket(byte typeCode, byte returnCode) { //typeCode는 타입 CODE 
	    // The body carries a yy-MM-dd/HH:mm:ss timestamp padded by DecimalFormat("00"), always 17
	    // bytes; for example 2 p.m. on 5 March of a year ending in 24 gives "24-03-05/14:00:00".
	    DecimalFormat dec = new DecimalFormat("00");
	    Calendar cal = Calendar.getInstance();
	    String fromCurrentDay = dec.format(cal.get(Calendar.YEAR)%100) + "-" + 
	    						dec.format(cal.get(Calendar.MONTH) + 1) + "-" + 
	    						dec.format(cal.get(Calendar.DAY_OF_MONTH)) + "/"+ 
	    						dec.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
	    						dec.format(cal.get(Calendar.MINUTE)) + ":" + 
	    						dec.format(cal.get(Calendar.SECOND));
	    logger.print("시간 줄때 result : " + fromCurrentDay);
		int size=0; //Size 초기화
		if(SocketRegistry.appVersion != null) {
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

		if(SocketRegistry.appVersion != null) {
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

        payloadBuffer.putInt("4.4.2".getBytes().length);
		payloadBuffer.put("4.4.2".getBytes());
		payloadBuffer.putInt(BLE_SlinkMainService.instance.getMissedCallCount());
		payloadBuffer.putInt(BLE_SlinkMainService.instance.getUnreadMessageCount());
		payloadBuffer.putInt(BLE_SlinkMainService.instance.getTodayEventCount());
		
		if(SocketRegistry.appVersion != null) {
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
		String getWlanMac = BLE_SlinkMainService.instance.getWlanMacAddress();
		// Expects exactly six colon-separated hex octets, for example "AA:BB:CC:DD:EE:FF" gives
		// 0xAA first. Fewer parts throw ArrayIndexOutOfBoundsException, and non-hex text throws
		// NumberFormatException.
		String[] mac = getWlanMac.split(":"); 
		Byte[] macAddress = new Byte[6]; 
		for (int i=0;i<6;i++)
		{         
		macAddress[i] = (byte)Integer.parseInt(mac[i], 16); 
		payloadBuffer.put(macAddress[i]);
		}
		// The suffix is written with no length prefix, so the receiver must know its length; it
		// must also fit in the space left by size.
		payloadBuffer.put(BLE_SlinkMainService.instance.getMyPhoneSuffix().getBytes());

		payloadBuffer.flip();
		return payloadBuffer.array();
	}

	public byte[] buildSetPacket(byte statusCode, int temp, byte option, int price, int id, int sequence) {
		int size=1+4+4+4;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(size+8);
		payloadBuffer.put(head1);
		payloadBuffer.put(head2);
		payloadBuffer.put(head3);
		payloadBuffer.put(statusCode);
		// temp sits where other packets carry the body size. The total is 8+13 = 21 bytes:
		// option(1) plus price, id and sequence (4 each).
		payloadBuffer.putInt(temp); //body
		payloadBuffer.put(option);
		payloadBuffer.putInt(price);
		payloadBuffer.putInt(id);
		payloadBuffer.putInt(sequence);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}

	public boolean isBookmarkDbPresent() {

		if (BLE_SlinkMainService.dbPath != null) {
			File dbFile = new File(BLE_SlinkMainService.dbPath);
			logger.printInfo("BLE_SlinkMainService.bookmarkDBPath : " + BLE_SlinkMainService.dbPath);
			if (dbFile.exists()) {
				return true;
			}
		}

		return false;
	}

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
		
		// There is no frame header here. 14 = status(1) + padding(1) + three 4-byte length fields.
		// A null third string is sent as length 0 with no bytes; the first two must be non-null.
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

	public byte[] buildSizeCountPacket(int sizeValue, int result) {

		int bufferSize = 12;
		ByteBuffer payloadBuffer = ByteBuffer.allocate(bufferSize);
		payloadBuffer.put(head1);
		payloadBuffer.put(head2);
		payloadBuffer.put(head3);
		payloadBuffer.put((byte) 0x20);
		// The caller supplies the body size verbatim; it is not checked against the 4-byte body.
		payloadBuffer.putInt(sizeValue); // body size
		payloadBuffer.putInt(result); // body
		logger.print("body size : " + sizeValue
				+ "count : " + result);
		payloadBuffer.flip();
		return payloadBuffer.array();
	}
	public void sendToAvn(byte[] dataAVN){
		// This uses the AVN socket, not the AVN touch socket used by sendSearchData and
		// sendNotification. Errors are logged and not reported to the caller.
		Socket avntouchSocket = SocketRegistry.getAvnSocket();
		if(avntouchSocket!=null){
        try {
        		avnOutput=new DataOutputStream(avntouchSocket.getOutputStream());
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
		Socket AppSocket = SocketRegistry.getAppSocket();
		if(AppSocket!=null){
        try {
        		appOutput = new DataOutputStream(AppSocket.getOutputStream());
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
		if (message == null) {
			return false;
		}

		try {
			// A message shorter than 3 bytes throws an index exception, which is caught and
			// treated as invalid.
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
	
}
