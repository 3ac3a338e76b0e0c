package app.avn.protocol;

import android.content.Context;
import android.os.Message;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.ConfirmDialog;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.notification.NotificationUpdater;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.ForegroundTracker;
import co.kr.eldalor.util.SLinkDatabase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ConnectionThread extends Thread {
	private DebugLog logger = null;
	private InetAddress remoteAddress = null;
	private String remoteName = null;
	private ClientRegistry clientRegistry = null;
	private Context context = null;
	private int port = 0;
	private DataOutputStream avn_DataOutputStream = null;
	private ArrayList<ClientSession> list = null;

	private int errorCode = 0;
	private Socket socket = null;
	private DataInputStream bis = null;
	private Socket currentSocket = null;
	/**
	 * The constructor sets this for each new connection, and within this class only the watchdog's
	 * teardown clears it; the watchdog loop runs while it is true.
	 */
	public static boolean running = false;
	/**
	 * Seconds counted by the watchdog while in slink mode and reset to 0 on every read in either
	 * read loop; both writers hold the class lock.
	 */
	public static int idleCounter = 0;
	/**
	 * Single watchdog shared by all instances; the AVN read loop starts it when it is null and
	 * restarts it when it is no longer alive.
	 */
	public static Thread checkSockThread = null;
	private SocketPingThread checkClientThread = null;
	private AvnPacketHandler appParser = null;
	private AvnCommandHandler avnParser = null;
	private ArrayList<PacketBuffer> clientConfigs = null;
	private SLinkDatabase dbUpdater = null;
	/**
	 * Every teardown in this class sets this to true and nothing here clears it, so the watchdog's
	 * teardown branch can only fire after other code sets it false.
	 */
	public static boolean reconnectPending = true;
	/**
	 * Each constructor overwrites this, so it points at the newest connection, which may be a
	 * different thread from the one running a given run().
	 */
	public static ConnectionThread instance = null;
	private SlinkPreferences statusSender = null;
	private DataInputStream avn_Bis = null;

	/**
	 * Marks the shared state as running and this object as the current instance before any socket
	 * setup, so these statics change even if opening a stream later fails. It then disables Nagle,
	 * requests 1048576-byte (1 MiB) send and receive buffers, and opens both streams on the
	 * accepted socket. Any IOException from these calls propagates to the caller.
	 */
	public ConnectionThread(Context context, Socket sock,
			ClientRegistry registry, int port, ArrayList<PacketBuffer> configs,
			String clientName, ArrayList<ClientSession> list) throws IOException {
		running = true;
		instance = this;
		
		this.port = port;
		this.context = context;
		this.socket = sock;
		currentSocket = sock;
		this.remoteName = clientName;
		this.clientRegistry = registry;
		this.clientConfigs = configs;
		this.list = list;
		statusSender = new SlinkPreferences(context);
		appParser = new AvnPacketHandler();
		this.avnParser = new AvnCommandHandler();
		this.logger = new DebugLog();

		socket.setTcpNoDelay(true);
		socket.setReceiveBufferSize(1048576);
		socket.setSendBufferSize(1048576);

		this.avn_DataOutputStream = new DataOutputStream(
				socket.getOutputStream());
		this.bis = new DataInputStream(socket.getInputStream());
	}

	/**
	 * Starts the watchdog. Each pass adds one to idleCounter and sleeps one second, but only while
	 * isSlinkMode() is true. When reconnectPending is false and a ping thread exists, it runs the
	 * same cleanup as the AVN disconnect path and sets running false. When idleCounter passes 120,
	 * it stops the service, passing false if the app is in the foreground and true otherwise, and
	 * then exits.
	 */
	private void startCheckThread() {
		checkSockThread = new Thread() {
			@Override
			public void run() {
				while (running) {
					try {
						if (statusSender.isSlinkMode()) {
							// The read loops reset the counter under the same lock, so an
							// increment and a reset cannot interleave.
							synchronized (ConnectionThread.class) {
								idleCounter++;
							}
							Thread.sleep(1000);
						}

					} catch (InterruptedException e1) {
					}

					// checkSockThread is this watchdog thread itself, so the alive check passes
					// while it runs. In practice, reconnectPending and the ping thread decide
					// whether this branch fires.
					if (!reconnectPending
							&& checkSockThread != null
							&& checkSockThread.isAlive() == true
							&& checkClientThread != null) {
						logger.print("checksockthread != null checksockthread.interrupt()");
						statusSender.setState(1);
						SocketRegistry.debugEnabled = true;
						checkClientThread.interrupt();
						checkClientThread.running = false;
						// Clearing running ends this loop once the idle check below has finished
						// for this pass.
						running = false;

						checkClientThread = null;
						avnParser.closeStreams();
						try {
							if(SocketRegistry.pendingSocket!=null) {
								SocketRegistry.pendingSocket.close();
								SocketRegistry.pendingSocket=null;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The listening socket is closed and set to null so that later teardowns
						// in this class skip it.
						if (TcpServer.instance != null) {
							if (TcpServer.serverSocket != null) {
								try {
									TcpServer.serverSocket.close();
									TcpServer.serverSocket = null;

									logger.print("쓰레드확인 8888888");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						reconnectPending = true;
						SocketRegistry.trackingSession.onUsbRemoved();
						SocketRegistry.setSubSocket(null);
						SocketRegistry.trackingSession.onTetherStateChanged(true, remoteName);

						// Screens are notified only while the service holds a start intent; what=1
						// goes with every teardown here and what=2 with the connect path.
						if (SlinkMainService.startIntent != null) {

							if (SmartSearchMainActivity.instance != null) {
								Message message = Message.obtain();
								message.what = 1;
								SmartSearchMainActivity.instance.circleIconHandler
										.sendMessage(message);
							}

							// Only one circle-menu screen is told; the standard one takes
							// precedence when both instances exist.
							if (CircleMenuMainActivity.sInstance != null) {
								Message message2 = Message.obtain();
								message2.what = 1;
								CircleMenuMainActivity.sInstance.uiHandler
										.sendMessage(message2);
							}

							else if (BLE_CircleMenuMainActivity.instance != null) {
								Message message2 = Message.obtain();
								message2.what = 1;
								BLE_CircleMenuMainActivity.instance.uiHandler
										.sendMessage(message2);
							}
						}

						if (OptionMainAlertDlg_portrait.instance != null) {
							Message message = Message.obtain();
							message.what = 1;
							OptionMainAlertDlg_portrait.instance.uiHandler
									.sendMessage(message);
						}
						// Clearing debugFlag reopens the AVN acceptance path in run() for the next
						// 192.168 connection.
						SlinkMainService.ready = true;
						SocketRegistry.debugFlag = false;
						SocketRegistry.statusText = null;

						if (NaviPopup.currentInstance != null) {
							Message msgg = Message.obtain();
							msgg.what = 1;
							NaviPopup.currentInstance.uiHandler
									.sendMessage(msgg);
						}

					}
					// At one tick per second, a value above 120 means at least 121 ticks, just
					// over two minutes, without a read on any connection, since every read resets
					// the shared counter.
					if (idleCounter > 120) {
						if (SlinkController.instance != null) {
							logger.print("2분이상 암짓도 안했다");
							// The package argument is ignored; the test is only whether the app is
							// in the foreground.
							if (isNetworkConnected("co.kr.eldalor.slink"))
								SlinkController.instance
										.stopSlinkService(false);
							else
								SlinkController.instance.stopSlinkService(true);

						}

						break;
					}

				}
			}
		};
		checkSockThread.start();
	}

	/**
	 * Writes the whole buffer to the current sub socket through a new stream and flushes it. It
	 * does nothing when no sub socket is set, and write errors propagate to the caller.
	 */
	public void sendSearchData(byte[] sendBuffer) throws IOException {
		if (SocketRegistry.getSubSocket() != null) {
			// 검색 결과 전송
			DataOutputStream dataWriter = new DataOutputStream(
					SocketRegistry.getSubSocket().getOutputStream());
			logger.print("Send Search Data!!!!!!");
			dataWriter.write(sendBuffer, 0, sendBuffer.length);
			dataWriter.flush();
		}
	}

	/**
	 * Builds a fixed 9-byte packet: four header bytes, a big-endian int 1 (ByteBuffer's default
	 * order) and one trailing byte. The nine bytes fill the buffer exactly, so array() returns all
	 * of it; flip() only moves position and limit, which array() ignores.
	 */
	public byte[] buildStatePacket() {
		ByteBuffer poiReqBuffer = ByteBuffer.allocate(9);
		poiReqBuffer.clear();
		poiReqBuffer.put((byte) 10);
		poiReqBuffer.put((byte) -52);
		poiReqBuffer.put((byte) 10);
		poiReqBuffer.put((byte) -48);
		poiReqBuffer.putInt(1);

		poiReqBuffer.put((byte) 0x02);
		poiReqBuffer.flip();

		return poiReqBuffer.array();
	}

	/**
	 * Reports only whether the app is in the foreground, as tracked by ForegroundTracker;
	 * packageName plays no part.
	 */
	public boolean isNetworkConnected(String packageName) {
		// check whether app is background or foreground
		return ForegroundTracker.getInstance().isForeground();
	}

	/**
	 * Chooses the connection's path from the peer address and runs it to the end. No exception
	 * escapes: IOExceptions become errorCode -2 on the app path and -1 on the AVN path, and that
	 * value selects the cleanup.
	 */
	@Override
	public void run() {

		this.remoteAddress = this.socket.getInetAddress();

		logger.print("devuser , " + remoteAddress.getHostAddress() + " // "
				+ remoteName);

		if (remoteAddress == null || remoteAddress.getHostAddress() == null) {
			logger.print("inet null 3");
			return;
		}

		if (SocketRegistry.debugFlag == true
				|| remoteAddress.getHostAddress().equals("127.0.0.1") == true || !socket.getInetAddress().toString().substring(1, 8).equals("192.168"))
		{
			if (remoteAddress.getHostAddress().equals("127.0.0.1")) {
				// client connected from an app on this device

				byte[] data = new byte[4];

				while (true) {
					boolean appDisconnected = false;
					try {
						// Reads up to four bytes, possibly fewer. readLength goes to the handler
						// so it knows how many are valid, and any bytes past that count keep the
						// values from an earlier read.
						int readLength = bis.read(data);

						logger.printInfo("readLength : " + readLength);
						logger.printInfo("readLength = bis.read(data) : [0]:"
								+ data[0] + ",[1]:" + data[1] + ",[2]:"
								+ data[2] + ",[3]:" + data[3]);

						// Any read, including end-of-stream, counts as activity and resets the
						// watchdog.
						synchronized (ConnectionThread.class) {
							idleCounter = 0;
						}
						if (readLength == -1) {
							logger.print("Socket Disconnected from peer!!!!!!!!!!!!");
							if (remoteName.equals("127.0.0.1")) {

								logger.print("앱연결끊김이다 노티 알려줄건지");
								if (appParser.m_InitInfo != null) {
									logger.print("앱연결끊김이다 DB 업데이트 ");
									SLinkDatabase db1 = new SLinkDatabase(
											context);
									db1.updateService(appParser.m_InitInfo, null,
											null, null, -1, -1, 0, null, null);
									appParser.m_InitInfo = null;

									SocketRegistry.setAppInfo(null);

								}

								// With no termination package recorded, only the init-info reset
								// above happens before the loop ends.
								if (appParser.m_TerminationPackname == null) {
									logger.print("TCPAppParser.m_TerminationPackname == null");
									appDisconnected = true;
									break;
								}

								else if (appParser.m_TerminationPackname
										.equals("slink.co.kr.eldalor.bookmarkplace")) {
									logger.print("slink.co.kr.eldalor.bookmarkplace 끊김");

									SLinkDatabase db2 = new SLinkDatabase(
											context);
									db2.updateService(
											appParser.m_TerminationPackname,
											null, null, null, -1, -1, 0, null,
											null);
									appParser.m_socketOutput = null;
								} else if (appParser.m_TerminationPackname
										.equals("slink.co.kr.eldalor.smartsearch")) { 
									logger.print("slink.co.kr.eldalor.smartsearch 끊김");

									SLinkDatabase db2 = new SLinkDatabase(
											context);
									db2.updateService(
											appParser.m_TerminationPackname,
											null, null, null, -1, -1, 0, null,
											null);
									appParser.m_socketOutput = null;
								} else {
									appDisconnected = true;
									break;
								}
								appParser.m_TerminationPackname = null;
								appDisconnected = true;
								break;
							}
						}

						if (remoteName.equals("127.0.0.1")) {

							appParser.handlePacket(context, this.socket, bis, data,
									readLength, this.clientRegistry,
									this.avn_DataOutputStream, this.list);
							logger.print("appParser Send !!! ");
							
						} 

					} catch (IOException e) {
						logger.print("IOException e!!!!!!!!!!!!!!!!!");
						errorCode = -2;

					} finally {

						// This block runs on every iteration but only acts after end-of-stream.
						// Removing the socket from the service's tracker returns the package bound
						// to it. One package also triggers closeNavigation on the shared handler,
						// and any exception here is swallowed so the loop still exits.
						if (appDisconnected) {
							String tempPackageName = null;
							try {
								co.kr.eldalor.util.SocketRegistry cur = SlinkMainService.connectionTracker;
								if (cur != null) {
									tempPackageName = cur
											.removeAndGetPackage(socket);
									if (tempPackageName != null) {
										if (tempPackageName
												.equals("slink.co.kr.Eldalor.MapzinCrystal")) {
											logger.print("slink.co.kr.Eldalor.MapzinCrystal");

											SLinkDatabase db = new SLinkDatabase(
													context);

											db.updateService(
													tempPackageName,
													null, null, null, -1, -1,
													0, null, null);

											appParser.m_socketOutput = null;

											appParser.m_TerminationPackname = null;
											AvnPacketHandler tcp = AvnPacketHandler.instance;

											if (tcp != null) {

												tcp.closeNavigation();

											}

										}

									}
								}
							} catch (Exception e) {
							}

							// This runs whether or not the termination branch above already reset
							// these two packages, so a row can be reset twice.
							try {
								if(SlinkMainService.connectionTracker!=null)
								{
									if(tempPackageName!=null )
									{

										if (tempPackageName.equals("slink.co.kr.eldalor.bookmarkplace")) {
											logger.print("강종 slink.co.kr.eldalor.bookmarkplace 끊김");

											SLinkDatabase db2 = new SLinkDatabase(
													context);
											db2.updateService(
													tempPackageName,
													null, null, null, -1, -1, 0, null,
													null);
											appParser.m_socketOutput = null;
											appParser.m_TerminationPackname = null;
										} else if (tempPackageName.equals("slink.co.kr.eldalor.smartsearch")) {
											logger.print("강종 slink.co.kr.eldalor.smartsearch 끊김");

											SLinkDatabase db2 = new SLinkDatabase(
													context);
											db2.updateService(
													tempPackageName,
													null, null, null, -1, -1, 0, null,
													null);
											appParser.m_socketOutput = null;
											appParser.m_TerminationPackname = null;
										}
									}

								}}catch(Exception e)
								{

								}
						}

						// After an IOException on a loopback connection, the first registered
						// client on this socket whose flag is not 32 has its row reset and is
						// removed from the registry. The outer break ends the read loop even when
						// no client matched.
						if (errorCode == -2 && remoteAddress.getHostAddress().equals(
								"127.0.0.1")) {

							logger.print("127.0.0.1");
							ClientConnection[] arr = clientRegistry
									.getClients();
							for (int i = 0; i < arr.length; i++) {
								if (currentSocket.equals(arr[i].getSocket())
										&& arr[i].getFlag() != 32) {
									this.dbUpdater = new SLinkDatabase(
											context);
									dbUpdater.updateService(
											arr[i].getName(), null, null,
											null, -1, -1, 0, null, null);
									clientRegistry
											.clientsBySocket
											.remove(currentSocket);
									break;

								}

							}
							break;
						}
					}

				}

				// If this socket is the registry's input socket and the pending command is 32, the
				// pending target's row is reset before the socket closes. The AVN path ends with
				// the same check.
				if (SocketRegistry.getInputSocket() != null
						&& SocketRegistry.getInputSocket().equals(
								this.socket)) { 
					if (SocketRegistry.getPendingCommand() == 32) {
						this.dbUpdater = new SLinkDatabase(context);
						dbUpdater
								.updateService(
										SocketRegistry.getPendingTarget(),
										null, null, null, -1, -1, 0,
										null, null);
					}
				}
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}

			// not the AVN: answer with the state packet and drop the connection
			try {
				// The state packet goes to the sub socket, not to the rejected peer; when no sub
				// socket is set, nothing is sent.
				if (SocketRegistry.getSubSocket() != null) {
					new DataOutputStream(SocketRegistry.getSubSocket()
							.getOutputStream());
					logger.print("TELEPHONE_STATE() 대신에 플러쉬만 해보기!!!!!!");
					sendSearchData(buildStatePacket());
				}
			} catch (IOException e) {
				// A failed send is treated as loss of the AVN link: the ping thread, the newest
				// instance, the listening socket and the pending AVN socket are shut down, and the
				// registry flags are reset as in the other teardowns.
				e.printStackTrace();
				logger.printInfo("ServerToAVNSendMSG(TELEPHONE_STATE() printStackTraceServerToAVNSendMSG(TELEPHONE_STATE() printStackTrace");
				if (checkClientThread != null) {
					checkClientThread.running = false;
					checkClientThread.interrupt();
					checkClientThread = null;
				}
				try {
					instance.interrupt();
				} catch (Exception e2) {
				}
				if (TcpServer.instance != null) {
					if (TcpServer.serverSocket != null) {
						try {
							TcpServer.serverSocket.close();
							TcpServer.serverSocket = null;

							logger.print("쓰레드확인 88888");
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
				SocketRegistry.debugEnabled = true;
				avnParser.closeStreams();
				SlinkMainService.ready = true;
				SocketRegistry.statusText = null;
				reconnectPending = true;
				try {
					if(SocketRegistry.pendingSocket!=null) {
						SocketRegistry.pendingSocket.close();
						SocketRegistry.pendingSocket=null;
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				SocketRegistry.trackingSession.onUsbRemoved();
				SocketRegistry.setSubSocket(null);
				SocketRegistry.trackingSession.onTetherStateChanged(true, remoteName);
				SocketRegistry.debugFlag = false;
				if (OptionMainAlertDlg_portrait.instance != null) {
					Message message = Message.obtain();
					message.what = 1;
					OptionMainAlertDlg_portrait.instance.uiHandler
							.sendMessage(message);
				}
			}

			try {
				// The rejected peer's socket is closed whether or not the send succeeded.
				if (socket != null) {
					logger.print("새로운 AVN 연결시도함 : "
							+ socket.getInetAddress().toString());
					socket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}

		// From here the peer is the AVN. Publishing it as pendingSocket and setting debugFlag
		// sends later non-loopback peers down the rejection path above until a teardown clears the
		// flag.
		SocketRegistry.pendingSocket = this.socket;
		SocketRegistry.active = false;
		SocketRegistry.debugFlag = true;
		SocketRegistry.debugEnabled = false;

		
		try {
			avn_Bis = new DataInputStream(SocketRegistry.pendingSocket
					.getInputStream());
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		// Loopback peers have already returned above, so this block runs for every AVN connection.
		if (remoteAddress.getHostAddress().equals("127.0.0.1") == false) { 
			if (SlinkMainService.notifier != null) {
				SlinkMainService.notifier.updateNotification(
						R.drawable.spniti_3,
						NotificationUpdater.connectingMessage);
			}

			try {
				if (ConfirmDialog.instance != null) {
					ConfirmDialog.instance.onStop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// State 2 goes with the connect path and state 1 with every teardown, and the screens
			// receive matching what codes.
			statusSender.setState(2);
			if (SlinkMainService.startIntent != null) {
				if (SmartSearchMainActivity.instance != null) {
					Message message = Message.obtain();
					message.what = 2;
					SmartSearchMainActivity.instance.circleIconHandler
							.sendMessage(message);
					logger.print("setCircleIcon() tcp");
				} else {
					logger.print("setCircleIcon() tcp null");

				}

				if (CircleMenuMainActivity.sInstance != null) {
					Message message2 = Message.obtain();
					message2.what = 2;
					CircleMenuMainActivity.sInstance.uiHandler
							.sendMessage(message2);
				}

				else if (BLE_CircleMenuMainActivity.instance != null) {
					Message message2 = Message.obtain();
					message2.what = 2;
					BLE_CircleMenuMainActivity.instance.uiHandler
							.sendMessage(message2);
				}

			}

			logger.printError("TCPUtil.setAVNSock(sock)"
					+ this.socket.toString());
			// This is the only place that creates and starts the ping thread; the teardowns stop
			// it by clearing its running flag and interrupting it.
			if (checkClientThread == null) {

				logger.print("devuser , " + remoteAddress.getHostAddress()
						+ " // " + remoteName);
				checkClientThread = new SocketPingThread(context,
						remoteAddress.getHostAddress(), remoteName,
						this.socket);
				if (!checkClientThread.isAlive()) {
					checkClientThread.start();
					logger.printError("CheckClientThread 쓰레드 스타트");
				}
			}
		}

		byte[] data = new byte[4];
		try {
			while (true) {
				// Each read takes up to four header bytes; the handler receives those bytes, their
				// count and this same stream.
				int readLength = avn_Bis.read(data);
				
				logger.printInfo("readLength : " + readLength
						+ ", avn_Bis : " + avn_Bis + " -> "+remoteName);
				logger.printInfo("readLength = avn_Bis.read(data) : [0]:"
						+ data[0] + ",[1]:" + data[1] + ",[2]:" + data[2]
						+ ",[3]:" + data[3]);
				logger.printInfo("readLength = avn_Bis.read(data) : [0]:"
						+ Integer.toHexString(data[0]) + ",[1]:"
						+ Integer.toHexString(data[1]) + ",[2]:"
						+ Integer.toHexString(data[2]) + ",[3]:"
						+ Integer.toHexString(data[3]));
				synchronized (ConnectionThread.class) {
					idleCounter = 0;
				}
				// End-of-stream sets errorCode -1, which leads to the same full teardown as an
				// IOException.
				if (readLength == -1) {
					logger.print("Socket Disconnected from peer!");
					errorCode = -1;

					break;
				}
			
				if (remoteName.equals("127.0.0.1") == false) {
					try {
						logger.print("AVN parser ");
						avnParser.handleAvnPacket(
								context,
								this.socket,
								this.port,
								avn_Bis,
								data,
								readLength,
								this.clientRegistry,
								this.clientConfigs,
								this.avn_DataOutputStream,
								this.remoteName,
								this.list);

						// The watchdog is started after the first handled packet and restarted
						// whenever it has exited, for example after an idle stop.
						if (checkSockThread == null) {

							logger.printError("2분확인 쓰레드 시작");
							startCheckThread();
						}
						else if(checkSockThread.isAlive() == false)
						{
							logger.printError("2분확인 쓰레드 시작11");
							startCheckThread();
						}

					} catch (InterruptedException e) {

						logger.print("TCPServerRecv_CallBack() avnParser catch !!! ");

					}

				} 
			}
		} catch (IOException e) {
			logger.print("IOException e!");
			e.printStackTrace();
			errorCode = -1;
		}

		// Full AVN teardown: sets state 1, removes this socket's first registered client and its
		// row, clears debugFlag so a new AVN can connect, stops the ping thread, and closes the
		// streams, the pending socket and the listening socket before posting what=1 to the
		// screens.
		if (errorCode == -1) {
			statusSender.setState(1);
			if (remoteAddress.getHostAddress().equals("127.0.0.1") == false) {

				logger.print("!127.0.0.1");
				// Unlike the app path, the matching client is removed whatever its flag.
				ClientConnection[] arr = clientRegistry.getClients();
				for (int i = 0; i < arr.length; i++) {
					if (currentSocket.equals(arr[i].getSocket())) {
						this.dbUpdater = new SLinkDatabase(context);
						dbUpdater.updateService(arr[i].getName(), null,
								null, null, -1, -1, 0, null, null);
						clientRegistry.clientsBySocket
								.remove(currentSocket);
						break;
					}
				}
			}

			SocketRegistry.debugEnabled = true;
			SocketRegistry.statusText = null;
			if (checkClientThread != null) {
				logger.print("checksockthread != null checksockthread.interrupt()!!!!!!!!!");
				checkClientThread.running = false;
				checkClientThread.interrupt();
				checkClientThread = null;
			}
			avnParser.closeStreams();
			SlinkMainService.ready = true;
			SocketRegistry.debugFlag = false;
			reconnectPending = true;
			try {
				if(SocketRegistry.pendingSocket!=null) {
					SocketRegistry.pendingSocket.close();
					SocketRegistry.pendingSocket=null;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (TcpServer.instance != null) {
				if (TcpServer.serverSocket != null) {
					try {
						TcpServer.serverSocket.close();
						TcpServer.serverSocket = null;

						logger.print("쓰레드확인 8888");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			SocketRegistry.trackingSession.onUsbRemoved();
			SocketRegistry.setSubSocket(null);
			SocketRegistry.trackingSession.onTetherStateChanged(true, remoteName);

			if (SlinkMainService.startIntent != null) {

				if (SmartSearchMainActivity.instance != null) {
					Message message = Message.obtain();
					message.what = 1;
					SmartSearchMainActivity.instance.circleIconHandler
							.sendMessage(message);
				}

				if (CircleMenuMainActivity.sInstance != null) {
					Message message2 = Message.obtain();
					message2.what = 1;
					CircleMenuMainActivity.sInstance.uiHandler.sendMessage(message2);
				} else if (BLE_CircleMenuMainActivity.instance != null) {
					Message message2 = Message.obtain();
					message2.what = 1;
					BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(message2);
				}

			}

			if (OptionMainAlertDlg_portrait.instance != null) {
				Message message = Message.obtain();
				message.what = 1;
				OptionMainAlertDlg_portrait.instance.uiHandler
						.sendMessage(message);
			}
			
			// Interrupting itself only sets this thread's interrupt flag; run() still goes on to
			// the final check below.
			try {
				this.interrupt();
			} catch (Exception e) {
			
			}
			
		}

		// This is the same pending-command check as on the app path, and it runs whether or not a
		// teardown happened.
		if (SocketRegistry.getInputSocket() != null
				&& SocketRegistry.getInputSocket().equals(this.socket)) {
			if (SocketRegistry.getPendingCommand() == 32) {
				this.dbUpdater = new SLinkDatabase(context);
				dbUpdater.updateService(
						SocketRegistry.getPendingTarget(), null,
						null, null, -1, -1, 0, null, null);
			}
		}
	}

}
