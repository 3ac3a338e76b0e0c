/*
 * Holds one process-wide connection state as static fields: status flags, the last command bytes,
 * several sockets, pending request values and four ServerAcceptThread slots, read and written
 * directly or through plain static accessors so every component sees the same values. Data moving
 * out and in passes through two ArrayDeque queues and two BufferQueue accumulators. initQueues
 * creates both queues and the send buffer, but the receive buffer needs its own initReceiveBuffer
 * call before use. Besides state, it offers helpers to read or count tagged .ini files in the
 * download folder, convert an int to and from four big-endian bytes, decode UTF-8 and read the
 * foreground package name.
 */
package app.avn.protocol;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import app.net.route.FileServer;
import app.tether.TetherThread.TetherListener;
import co.kr.eldalor.util.BufferQueue;
import co.kr.eldalor.util.CallInfo;
import co.kr.eldalor.util.EventSender;
import co.kr.eldalor.util.FileMigrator;
import co.kr.eldalor.util.PrefixSuffixFilter;
import co.kr.eldalor.util.Value;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Suppresses lint's API-level warnings for every member of the class, not just one method.
 */
@SuppressLint("NewApi")
public class SocketRegistry {
	public static boolean active = false;
	public static boolean initialized=false;
	
	public static boolean isRunning=false;
	public static boolean isPaused=false;
	public static boolean isStopped=false;
	public static boolean isCancelled=false;
	
	public static boolean debugEnabled=false;
	public static boolean debugFlag=false;
	public static boolean callIssue=false;
	public static boolean mirroringServiceCheck=false;
	public static String statusText=null;
	
	public static byte commandCode=0;
	public static byte lastCodeA=0;
	public static byte lastCodeB=0;
	public static int errorCode=-1;
	private static boolean isSending=false;
	public static boolean isReceiving=false;
	private static String statusMessage=null;
	private static boolean ready=false;
	/**
	 * Stays null until setSession is called, so getSession callers must handle null.
	 */
	private static ClientRegistry session=null;
	
	private static Socket outputSocket=null;
	private static Socket inputSocket=null;
	private static Socket mainSocket=null;
	private static Socket subSocket=null;
	public static Socket activeSocket=null;
	private static String pendingKey=null;
	private static byte pendingCommand=0;
	private static String pendingTarget=null;
	public static String pendingHost=null;
	public static Socket pendingSocket=null;
	private static boolean connectedFlag=false;
	private static String topPackage=null;
	public static TetherListener trackingSession=null;
	public static int pendingPort=0;
	public static String pendingPackage=null;
	private static boolean resumeChecked=false;
	private static String appInfo=null;
	private static String killName=null;
	private static boolean programStopped=false;
	private static byte firstScreenState=0;
	private static ArrayList<CallInfo> bookmarkList=null;
	private static ClientConnection poiResponse=null;
	
	/**
	 * Four independent slots, each replaced outright by its initCache method or setter; the shown
	 * methods make no call on the instance they replace.
	 */
	private static ServerAcceptThread cacheA=null;
	private static ServerAcceptThread cacheB=null;
	private static ServerAcceptThread cacheC=null;
	private static ServerAcceptThread cacheD=null;
	
	/**
	 * These are null until initQueues, and receiveBuffer is null until initReceiveBuffer, so the
	 * enqueue, append, read and size methods throw NullPointerException if called earlier.
	 */
	private static Queue<byte[]> sendQueue=null;
	private static Queue<byte[]> receiveQueue=null;
	private static BufferQueue sendBuffer=null;
	private static BufferQueue receiveBuffer=null;	
    
    /**
     * Public and non-final, so any caller can change these at run time; the thresholds below copy
     * their values once, at class initialization, so a later change to maxRetries, connectTimeout
     * or maxBufferSize does not reach them.
     */
    public static int ackTimeout=0x0000042F;
    public static int replyTimeout=0x000004AF;
    public static int connectTimeout=0x00000514;
    public static int maxBufferSize=0x000007D0;
    public static int protocolCode=0x00000837;       
    public static int commandLimit=0x000003F0;
    public static int maxRetries=0x000004B3; 
    // Version thresholds the callers compare the peer's agent version with (pendingPackage,
    // joined digits); the values are the unused ones above, in ascending order of feature.
    public static int minContactInfoVersion=maxRetries;
    public static int minVersion=connectTimeout;
    public static int minTetheringAvnVersion=maxBufferSize;
    
	public static String cachedHost=null;
	public static String cachedPath=null;
	public static String cachedKey=null;
	public static boolean cacheReady=false;    
	
	public static String pendingTag=null;

	public static boolean isTestCommand = false;

	static {
		new ArrayList<>();
	}

    public static boolean isInitialized() {
    	return initialized;
    }
    
    public static void setInitialized(boolean value) {
    	initialized = value;
    }    
    
    /**
     * Gives epoch milliseconds as a plain decimal string, with no padding or formatting.
     */
    public static String currentTimestamp() {
    	return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Replaces both queues and the send buffer with fresh empty ones, so anything still queued or
     * buffered is dropped; receiveBuffer is left as it was.
     */
    public static void initQueues() {
        sendQueue   = new ArrayDeque<>();
        receiveQueue= new ArrayDeque<>();
        sendBuffer  = new BufferQueue();
    }
    /** 큐에 바이트 배열 삽입 */
    @SuppressLint("NewApi")
    public static void enqueueSend(byte[] buf) {
        // ArrayDeque grows as needed, so offer never returns false here, but a null buffer throws
        // NullPointerException.
        sendQueue.offer(buf);
    }
    public static void enqueueReceive(byte[] buf) {
        receiveQueue.offer(buf);
    }

    /** 송신 큐에서 버퍼 꺼내기 */
    public static Queue<byte[]> getSendQueue() {
        // Returns the live queue, not a copy, so polling the returned queue removes entries for
        // every other user of it.
        return sendQueue;
    }
    public static Queue<byte[]> getReceiveQueue() {
        return receiveQueue;
    }

    /** 다운로드 폴더의 tag_*.ini 파일 내용을 읽는다 (폴더가 없으면 null) */
    public static ArrayList<byte[]> readDownloadFiles(Context context, final String tag) {
        // Stays null only when listFiles returns null; an existing folder with no matching files
        // yields an empty list instead.
        ArrayList<byte[]> migrateBuffers = null;

        String downloadPath = FileMigrator.getFilePath(context, "/download/");
        File dir = new File(downloadPath);
        // listFiles makes no promise about order, so the returned list's order is not guaranteed
        // to match file names.
        File[] files = dir.listFiles(
            new PrefixSuffixFilter(tag + "_", "ini")
        );
        if (files != null) {
            migrateBuffers = new ArrayList<>();
            for (File f : files) {
                FileInputStream fis = null;
                try { fis = new FileInputStream(f); }
                catch (FileNotFoundException e) { e.printStackTrace(); }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] b = null;
                // Sizes the buffer from available(), normally the whole file for a local stream;
                // the loop below still repeats reads until read returns 0 or -1. For a zero-length
                // file the buffer has length 0, read returns 0 at once, and an empty array is
                // added.
                try { b = new byte[fis.available()]; }
                catch (IOException e) { e.printStackTrace(); }

                try {
                    int len;
                    while ((len = fis.read(b, 0, b.length)) > 0) {
                        baos.write(b, 0, len);
                    }
                } catch (IOException e) { e.printStackTrace(); }

                // One entry per matched file, added whether or not every read succeeded, so the
                // list length equals the number of files listed.
                migrateBuffers.add(baos.toByteArray());
                try {
                    fis.close();
                    baos.close();
                } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return migrateBuffers;
    }

    /**
     * Counts the same tag_*.ini set that readDownloadFiles reads; a missing download folder
     * counts as zero.
     */
    public static int countDownloadFiles(Context context, final String tag) {
        String downloadPath = FileMigrator.getFilePath(context, "/download/");
        File dir = new File(downloadPath);
        File[] files = dir.listFiles(
            new PrefixSuffixFilter(tag + "_", "ini")
        );
        return files != null ? files.length : 0;
    }

    /**
     * Must run before appendToReceiveBuffer, getReceiveBufferData or getReceiveBufferSize, since
     * initQueues does not create this buffer.
     */
    public static void initReceiveBuffer() {
        receiveBuffer = new BufferQueue();
    }

    public static void flushReceiveBuffer() {
        // Null-safe, unlike the other buffer methods; it resets only when the buffer holds data,
        // so calling it before initReceiveBuffer does nothing.
        if (receiveBuffer != null && receiveBuffer.size() > 0) {
            receiveBuffer.reset();
        }
    }

    public static void appendToReceiveBuffer(byte[] data) {
        receiveBuffer.write(data);
    }

    public static byte[] getReceiveBufferData() {
        return receiveBuffer.read();
    }

    public static int getReceiveBufferSize() {
        return receiveBuffer.size();
    }

    public static void flushSendBuffer() {
        // Same guard as flushReceiveBuffer: no effect when the send buffer is null or empty.
        if (sendBuffer != null && sendBuffer.size() > 0) {
            sendBuffer.reset();
        }
    }

    public static void appendToSendBuffer(byte[] data) {
        sendBuffer.write(data);
    }

    public static byte[] getSendBufferData() {
        return sendBuffer.read();
    }

    public static int getSendBufferSize() {
        return sendBuffer.size();
    }

    public static void initLinkedLists() {
        new LinkedList<>();
        new LinkedList<>();
    }

    public static void initCacheA(Context context, final String tag, final int type) {
    	// Passes context, tag and type straight to the constructor; getCacheA returns null until
    	// this or setCacheA runs.
    	cacheA = new ServerAcceptThread(context, tag, type);
    }

    public static void initCacheB(Context context, final String tag, final int type) {
    	cacheB = new ServerAcceptThread(context, tag, type);
    }

    public static void initCacheC(Context context, final String tag, final int type) {
    	cacheC = new ServerAcceptThread(context, tag, type);
    }
    
    public static void initCacheD(Context context, final String tag, final int type) {
    	cacheD = new ServerAcceptThread(context, tag, type);
    }

	public static ServerAcceptThread getCacheA() {
		return cacheA;
	}

	public static void setCacheA(ServerAcceptThread value) {
		cacheA = value;
	}

	public static ServerAcceptThread getCacheB() {
		return cacheB;
	}

	public static void setCacheB(ServerAcceptThread value) {
		cacheB = value;
	}

	public static ServerAcceptThread getCacheC() {
		return cacheC;
	}

	public static void setCacheC(ServerAcceptThread value) {
		cacheC = value;
	}

	public static ServerAcceptThread getCacheD() {
		return cacheD;
	}

	public static void setCacheD(ServerAcceptThread value) {
		cacheD = value;
	}
    
	public static byte getPendingCommand() {
    	return pendingCommand;
	}
	
	public static void setPendingCommand(byte value) {
    	pendingCommand = value;
	}
	
    public static byte getCommandCode() {
    	return commandCode;
	}
	
	public static void setCommandCode(byte value) {
    	commandCode = value;
	}
	
    public static byte getLastCodeA() {
    	return lastCodeA;
	}
	
	public static void setLastCodeA(byte value) {
    	lastCodeA = value;
	}

    public static byte getLastCodeB() {
    	return lastCodeB;
	}
	
	public static void setLastCodeB(byte value) {
    	lastCodeB = value;
	}
	
    public static boolean isSending() {
    	return isSending;
	}
	
	public static void setSending(boolean value) {
    	isSending = value;
	}
	
	public static void setStatusCode(int value) {
	}

	public static void setStatusMessage(final String value) {
    	statusMessage = value;
	}
	
	public static ClientRegistry getSession() {
    	return session;
	}
	
	public static void setSession(ClientRegistry value) {
    	session = value;
	}
	
	public static Socket getInputSocket() {
    	return inputSocket;
	}
	
	public static void setInputSocket(Socket value) {
    	inputSocket = value;
	}
	
	public static Socket getMainSocket() {
    	return mainSocket;
	}
	
	public static void setMainSocket(Socket value) {
    	mainSocket = value;
	}
	
    public static Socket getSubSocket() {
    	return subSocket;
	}
	
	public static void setSubSocket(Socket value) {
    	subSocket = value;
	}
	
    public static String getPendingKey() {
    	return pendingKey;
	}
	
	public static void setPendingKey(final String value) {
    	pendingKey = value;
	}

    public static String getPendingTarget() {
    	return pendingTarget;
	}
	
	public static void setPendingTarget(final String value) {
    	pendingTarget = value;
	}

    public static Socket getOutputSocket() {
    	return outputSocket;
	}
	
	public static void setOutputSocket(Socket value) {
    	outputSocket = value;
	}
	
    public static boolean isConnected() {
    	return connectedFlag;
	} 
	
	public static void setConnected(boolean value) {
    	connectedFlag = value;
	}
	
    /**
     * Reads the first four bytes as a big-endian int; each & 0xFF stops a negative byte from
     * sign-extending. Example: {0x00,0x00,0x01,0x02} gives 256 + 2 = 258, and
     * {0xFF,0xFF,0xFF,0xFF} gives -1. Arrays shorter than four throw
     * ArrayIndexOutOfBoundsException, and extra bytes are ignored.
     */
    public static int bytesToInt(byte[] b) {
        int value = ((b[0] & 0x000000FF) << 24) + ((b[1] & 0x000000FF) << 16) + ((b[2] & 0x000000FF) << 8) + ((b[3] & 0x000000FF) << 0);
        return value;
	} 

    /**
     * Inverse of bytesToInt: 258 becomes {0x00,0x00,0x01,0x02}. |= on a fresh zero array acts as
     * plain assignment, and the compound assignment's cast to byte keeps only the low eight bits,
     * so sign bits dragged in by >> do not matter: -1 round-trips as four 0xFF bytes.
     */
    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        b[0] |= ((value & 0xFF000000) >> 24);
        b[1] |= ((value & 0x00FF0000) >> 16);
        b[2] |= ((value & 0x0000FF00) >> 8);
        b[3] |= (value & 0x000000FF);        
        return b;
	} 
	
	public static String decodeUtf8(byte[] value) {
		String data=null;

		// A null input returns null rather than an empty string.
		if (value != null) {
			try {
				// UTF-8 is a charset every Java platform must support, so the catch below does not
				// fire in practice; malformed byte sequences become replacement characters instead
				// of throwing.
				data = new String(value,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	public static void setRelay(Grip value) {
	}
	
	public static boolean isReady() {
    	return ready;
	}
	
	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
	 * the primitive field.
	 */
	public static void setReady(Boolean value) {
    	ready = value;
	}
	
	public static void setRelayByte(byte value) {
	}
	
	public static void setRequestByte(byte value) {
	}
	
	public static String getStatusMessage() {
    	return statusMessage;
	}
	
	public static void setConfigItem(EventSender value) {
	}
	
	public static void setItemList(ArrayList<Value> value) {
	}
	
	public static void setRecentItems(ArrayList<CallInfo> value) {
	}
	
	public static void setTokenList(ArrayList<String> value) {
	}
	
	public static void setNameList(ArrayList<String> value) {
	}
	
	public static void setFileServer(FileServer value) {
	}	

	public static boolean isResumeChecked() {
		return resumeChecked;
	}

	public static void setResumeChecked(boolean value) {
		resumeChecked = value;
	}

	public static void setAppInfo(final String value) {
		appInfo = value;
	}

	/** Remembers the package whose app socket was closed for a restart; TcpServer resends its keep data when it reconnects. */
	public static void releasePackage(final String packageName) {
		killName = packageName;
	}

	/**
	 * Returns the package stored by releasePackage, or null if none has been released yet.
	 */
	public static String getKillName() {
		return killName;
	}

	public static void setProgramStopped(boolean value) {
		programStopped = value;
	}

	public static void setFirstScreenState(byte value) {
		firstScreenState = value;
	}

	public static void setBookmarkList(ArrayList<CallInfo> value) {
		bookmarkList = value;
	}

	public static void setPoiResponse(ClientConnection value) {
		poiResponse = value;
	}
	
    public static String getTopPackageName(Context context) {
		// Asks ActivityManager for the single most recent task and returns its top activity's
		// package, also storing it in topPackage. An empty task list makes get(0) throw
		// IndexOutOfBoundsException.
		return topPackage = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(
				1).get(0).topActivity.getPackageName();
	}
	
}
