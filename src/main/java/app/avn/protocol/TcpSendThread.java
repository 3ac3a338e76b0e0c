/*
 * Sends one kind of payload from the shared queues in SocketRegistry to one accepted socket, and
 * run picks the kind from the port number. The kinds are deflate-compressed video or audio arrays,
 * image arrays sent unchanged, or raw pixel frames re-encoded as JPEG. Every sender writes the
 * same 13-byte header and then the payload to the single output stream that run opened for that
 * port. run loops until a write fails or an unexpected exception occurs. It then ends the
 * deflaters, clears that port's pending data and closes the socket. The header buffer, msgType and
 * length fields are shared by all senders, so one instance serves one port.
 */
package app.avn.protocol;

import android.content.Context;
import android.graphics.Bitmap;

import co.kr.eldalor.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Deflater;

public class TcpSendThread implements Runnable {
	public Socket socket = null;
	private DebugLog log = null;
	/**
	 * Type byte written after the header's first length field; run sets it once from the port and
	 * also uses it to choose which sender to call.
	 */
	private byte msgType = 0;
	private int headerLength = 0;
	private Deflater videoDeflater = new Deflater();
	private Deflater audioDeflater = new Deflater();
	
	/**
	 * Reused across frames; sendVideo replaces it with a doubled copy when it fills, so it keeps
	 * the grown size for later frames.
	 */
	private byte[] videoOutBuf = new byte[409600];// 1024*400
	private byte[] audioOutBuf = new byte[409600];// 1024*400
	private ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
	int port;
	private int imageLen = 0;
	private int videoLen = 0;
	private int audioLen = 0;
	private int compressedVideoLen = 0;
	private int compressedAudioLen = 0;

	/**
	 * One 13-byte header: four fixed bytes, a big-endian int equal to payload length plus 5 (the
	 * type byte and the second int), the type byte, then the payload length; each sender fills it
	 * from position 0 and clears it after a successful send.
	 */
	private ByteBuffer header = ByteBuffer.allocate(13);

	/**
	 * Only the stream that matches the port is opened in run; the other three stay null.
	 */
	private BufferedOutputStream imageStream = null;
	private BufferedOutputStream videoStream = null;
	private BufferedOutputStream audioStream = null;
	private Bitmap bitmap = null;

	  private BufferedOutputStream obdStream = null;
	  /**
	   * Replaced by the array from compressJpeg on each OBD frame.
	   */
	  private byte[] jpegBuf = new byte[1536000];

	public TcpSendThread(Context context, Socket mClientSocket, int mPort) {
		port = mPort;
		log = new DebugLog();
		socket = mClientSocket;
		// Frames from sendObdFrame are copied into this fixed 800x480 ARGB_8888 bitmap, which
		// needs 800*480*4 = 1,536,000 bytes of pixels per frame.
		bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		
		log.print("###### TCPNaviServerThread mCreateBitmap : " + bitmap + " ######");

	}

	/**
	 * Flushes after every write so each header and payload leaves the buffered stream at once;
	 * returns 1 on success and 0 on any exception, which the senders turn into -1.
	 */
	public int sendToAvn(BufferedOutputStream bos, byte[] buff, int len) {
		try {
			bos.write(buff, 0, len);
			bos.flush();
     
		} catch (Exception e) {
			log.print("AVN to Data Send error --------------------------------------------");
			return 0;
		}
		return 1;

	}

	/**
	 * Compresses one frame at best compression, then sends header and compressed bytes; returns 0
	 * on success and -1 if either write fails, which makes run stop.
	 */
	protected int sendVideo(byte[] data) {
		videoDeflater.setLevel(Deflater.BEST_COMPRESSION);
		videoDeflater.setInput(data, 0, data.length);
		videoDeflater.finish();

		// Each deflate call writes after the bytes already produced, and videoOutBuf is grown
		// when it fills, so compressedVideoLen is the total length.
		compressedVideoLen = 0;
		while (!videoDeflater.finished()) {
			if (compressedVideoLen == videoOutBuf.length) {
				videoOutBuf = Arrays.copyOf(videoOutBuf, videoOutBuf.length * 2);
			}
			compressedVideoLen += videoDeflater.deflate(videoOutBuf, compressedVideoLen,
					videoOutBuf.length - compressedVideoLen);
		}
		videoLen = compressedVideoLen;

		// For a frame that deflates to 1000 bytes the first int is 1005, and 13 + 1000 = 1013
		// bytes go out.
		headerLength = 13;
		header.put((byte) 0x0A);
		header.put((byte) 0xCC);
		header.put((byte) 0x0B);
		header.put((byte) 0x10);
		header.putInt(videoLen + 5);
		header.put(msgType);
		header.putInt(videoLen);

		if (sendToAvn(videoStream, header.array(), headerLength) == 0) {
			return -1;
		}

		if (sendToAvn(videoStream, videoOutBuf, videoLen) == 0) {
			return -1;
		}
		header.clear();
		// reset lets the same Deflater take the next frame; run calls end only when the thread
		// stops.
		videoDeflater.reset();

		return 0;
	}

	/**
	 * Sends the next queued image unchanged. Returns 1 when paused or when nothing is queued, so
	 * run keeps polling. Returns the queue size read before the take on success, and -1 on a write
	 * failure.
	 */
	protected synchronized int sendImage() {
		
		int size; 		
		if (SocketRegistry.isPaused) {
			return 1;
		}
		size = SocketRegistry.getSendBufferSize();
		
		if (size < 1) {
			return 1;
		}
	        
		byte[] queueData = SocketRegistry.getSendBufferData();
		if (queueData == null) {
			// retry once before giving up
			queueData = SocketRegistry.getSendBufferData();
			if (queueData == null) {
					return 1;
			}
		}

		log.print("####### -------------------- OrgQueueData : " + queueData.length + " ------------");
		imageLen = queueData.length;

		headerLength = 13;
        header.put((byte) 0x0A);
        header.put((byte) 0xCC);
        header.put((byte) 0x0B);
        header.put((byte) 0x10);
        header.putInt(imageLen + 5);
        header.put(msgType);
        header.putInt(imageLen);

        if (sendToAvn(imageStream, header.array(), headerLength) == 0) {
            log.print("####### -------------------- SendDataFunction(mImageOutStream ------------");
            return -1;
        }

        if (sendToAvn(imageStream, queueData, imageLen) == 0) {
            log.print("####### -------------------- SendDataFunction(mImageOutStream ------------");
            return -1;
        }

		log.print("Navi data Send -> AVN");
		header.clear();

		return size;
	}

	/**
	 * Same compress-and-send steps as sendVideo, but with its own Deflater and buffer, so audio
	 * and video never share compression state.
	 */
	protected int sendAudio(byte[] data) {
		audioDeflater.setLevel(Deflater.BEST_COMPRESSION);
		audioDeflater.setInput(data, 0, data.length);
		audioDeflater.finish();
		compressedAudioLen = 0;
		while (!audioDeflater.finished()) {
			if (compressedAudioLen == audioOutBuf.length) {
				audioOutBuf = Arrays.copyOf(audioOutBuf, audioOutBuf.length * 2);
			}
			compressedAudioLen += audioDeflater.deflate(audioOutBuf, compressedAudioLen,
					audioOutBuf.length - compressedAudioLen);
		}
		audioLen = compressedAudioLen;

		log.print("System audio size: " + audioLen);

		headerLength = 13;
		header.put((byte) 0x0A);
		header.put((byte) 0xCC);
		header.put((byte) 0x0B);
		header.put((byte) 0x10);
		header.putInt(audioLen + 5);
		header.put(msgType);
		header.putInt(audioLen);

		if (sendToAvn(audioStream, header.array(), headerLength) == 0) {
			return -1;
		}

		if (sendToAvn(audioStream, audioOutBuf, audioLen) == 0) {
			return -1;
		}

		log.print("Send AVN NAVI System AUDIO DATA");
		header.clear();
		audioDeflater.reset();

		return 0;
	}
		
	/**
	 * Same contract as sendToAvn, with its own log text: 1 on success, 0 on any exception.
	 */
	public int sendToObd(BufferedOutputStream bos, byte[] buff, int len) {
		try {
			bos.write(buff, 0, len);
			bos.flush();
		} catch (Exception e) {
			log.print("AVN to OBD Data Send error --------------------------------------------");
			return 0;
		}
		return 1;

	}
	
	/**
	 * Takes one raw frame from the receive buffer, copies its pixels into the bitmap, encodes it
	 * as JPEG and sends it with 0x0C as the third header byte instead of 0x0B; return values
	 * follow sendImage.
	 */
	protected synchronized int sendObdFrame() {

			int size; 
			
			size = SocketRegistry.getReceiveBufferSize();
				        
			if (size < 1) {
				return 1;
			}
			
			byte[] queueData = SocketRegistry.getReceiveBufferData();
			if (queueData == null) {
				queueData = SocketRegistry.getReceiveBufferData();
				if (queueData == null) {
					return 1;
				}
			}
			
			// copyPixelsFromBuffer reads from the start of the wrapped array and throws if it
			// holds fewer bytes than the bitmap needs.
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(queueData));
			
			// The result is sized to the encoded data, so imageLen below is the exact JPEG length.
			jpegBuf = compressJpeg(bitmap);
			
			imageLen = jpegBuf.length;

			headerLength = 13;
			header.put((byte) 0x0A);
			header.put((byte) 0xCC);
			header.put((byte) 0x0C);
			header.put((byte) 0x10);
			header.putInt(imageLen + 5);
			header.put(msgType);
			header.putInt(imageLen);
		
			if (sendToObd(obdStream, header.array(), headerLength) == 0) {
				return -1;
			}

			if (sendToObd(obdStream, jpegBuf, imageLen) == 0) {
				return -1;
			}
			
			log.print("OBD data Send -> AVN");

			header.clear();

			return size; 
	  }

	/**
	 * Encodes at quality 70 into the reused jpegStream, which is reset first so earlier output is
	 * dropped; returns a new array of just the encoded bytes, or null if the bitmap is null,
	 * compress returns false, or it throws.
	 */
	public byte[] compressJpeg(Bitmap image) {
		if (image != null) {
            int quality = 70;
			jpegStream.reset();
			try {
                if (jpegStream != null) {
                    if (image.compress(Bitmap.CompressFormat.JPEG, quality, jpegStream)) {
                        byte[] temp = jpegStream.toByteArray();
                        return temp;
                    }
                }
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
        return null;
	}

	@Override
	public void run() {
		try {
			// No-delay sends each small header without waiting to coalesce it, and a 1 MiB send
			// buffer is requested for large frames.
			socket.setTcpNoDelay(true);
			socket.setSendBufferSize(1048576);
			// Any other port leaves msgType 0, so the loop below only sleeps.
			if (port == 43900) { // Navi Video
				videoStream = new BufferedOutputStream(socket.getOutputStream());
				msgType = (byte) 0xA0;
			} else if (port == 43901) {// Navi Image
				imageStream = new BufferedOutputStream(socket.getOutputStream());
				msgType = (byte) 0xB0;
				log.print(" ############# NaviServerThread 43901 ");
			} else if (port == 43902) { // Navi System Audio
				audioStream = new BufferedOutputStream(socket.getOutputStream());
				msgType = (byte) 0xA1;
			} else if (port == 43903) {// OBD data
        obdStream = new BufferedOutputStream(socket.getOutputStream());
        msgType = (byte) 0xB0;
		}

			while (true) {
				try {
					while (true) {
						// Ports 43901 and 43903 both use type 0xB0, so the port decides which
						// sender runs.
						if (msgType == (byte) 0xB0) {// video, Image 일때
							if (port == 43901) {
								if (sendImage() < 0) {
									break;
								}
							} else {
								if (sendObdFrame() < 0) {
									break;
								}
							}

						} else if (msgType == (byte) 0xA0) {
							// The size check keeps poll from being reached on an empty queue.
							if (SocketRegistry.getSendQueue() != null) {
								if (SocketRegistry.getSendQueue().size() > 0) {
									byte[] data = SocketRegistry.getSendQueue().poll();

									int Sock = this.sendVideo(data);
									if (Sock < 0) {
										break;
									}
								}
							}
						} else if (msgType == (byte) 0xA1) {// audio 일때
							if (SocketRegistry.getReceiveQueue() != null) {
								if (SocketRegistry.getReceiveQueue().size() > 0) {
									byte[] data = SocketRegistry.getReceiveQueue()
											.poll();

									if (this.sendAudio(data) < 0) {
										break;
									}

								}
							}
						}
						// The 1 ms sleep keeps an idle loop from spinning; an interrupt here is
						// caught below and the inner loop starts again.
						Thread.sleep(1);
					}
					// Reached only after a failed send breaks the inner loop; this leaves the
					// outer retry loop.
					break;
				} catch (InterruptedException localInterruptedException) {
					log.print("TCPNaviServerThread catch");
				}

			}

		} catch (Exception e) {
			// Any other exception, such as an IOException while opening the stream, lands here;
			// the JPEG stream and bitmap are released because no more frames will be sent.
			log.print("catch : " + port);

			try {
				jpegStream.close();
				jpegStream = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			bitmap.recycle();
		}

		// Deflaters hold native memory, so end is called after both the normal and the exception
		// path.
		videoDeflater.end();
		audioDeflater.end();

		// Each port drops its own pending data so a later connection does not start with stale
		// frames, then closes and forgets the socket.
		if (port == 43900) {
			log.print("Navi Audio data remove");
			SocketRegistry.getSendQueue().clear();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	socket   = null;
		} else if(port == 43901){
			log.print("Navi Image data remove");
			SocketRegistry.flushSendBuffer();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket   = null;
			
		}else if (port == 43902) {
      log.print("Navi System Audio data remove");
	      SocketRegistry.getReceiveQueue().clear();
	      try {
	        socket.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
      socket   = null;
		} else if(port == 43903){
			log.print("OBD Image data remove");      
			SocketRegistry.flushReceiveBuffer();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
