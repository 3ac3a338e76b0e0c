/*
 * Serves one accepted AVN socket on its own thread and tears the session down when it ends. The
 * constructor tunes the socket, opens its output stream and publishes itself through the static
 * running and instance fields. run claims the shared SocketRegistry only when no other session
 * holds it, starts a ConnectionWatchdog for a loopback peer, then reads the socket in 4-byte steps
 * and hands each read to AvnCommandHandler.handleAvnPacket. Every read resets idleCounter, which a
 * separate check thread advances to stop the service after about two idle minutes. End of stream
 * or a read error runs a teardown that resets the registry, closes sockets and posts message 1 to
 * any open screens; the check thread holds its own copy of that teardown.
 */
package app.avn.protocol;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;

import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.SLinkDatabase;
import app.settings.SlinkPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

public class AvnSocketThread extends Thread {
    /**
     * Idle ticks shared by the reader and the check thread; writes happen under the class lock,
     * each received read sets it to 0, and a value above 120 ends the check thread and stops the
     * service.
     */
    public static int idleCounter;
    /**
     * One check thread shared by all instances; run starts a new one only when this is null or the
     * previous one has died.
     */
    public static Thread checkThread;
    /**
     * Starts true; the check thread runs its teardown only while this is false, and both teardown
     * paths set it back to true.
     */
    public static boolean closed = true;
    private Socket socket;
    private ClientRegistry clientRegistry;
    private AvnCommandHandler commandHandler;
    private Context context;
    private int port;
    private ArrayList<PacketBuffer> packets;
    private DebugLog logger;
    private Socket currentSocket;
    private SLinkDatabase database;
    private DataOutputStream outputStream;
    private DataInputStream input;
    private String host;
    private InetAddress address;
    private ArrayList<ClientSession> clientSessions;
    private ConnectionWatchdog watchdog;
    /**
     * Becomes -1 when the peer ends the stream or a read throws; run's teardown is keyed on that
     * value.
     */
    private int state;
    private SlinkPreferences preferences;
    public static boolean running;
    public static AvnSocketThread instance;

    /**
     * running and instance are assigned before the socket calls that can throw IOException, so
     * both are already updated even if construction fails.
     */
    public AvnSocketThread(final Context context, final Socket socket, final ClientRegistry clientRegistry, final int port, final ArrayList<PacketBuffer> packets, final String host, final ArrayList<ClientSession> clientSessions) throws IOException {
        this.socket = null;
        this.clientRegistry = null;
        this.commandHandler = null;
        this.context = null;
        this.port = 0;
        this.packets = null;
        this.logger = null;
        this.currentSocket = null;
        this.database = null;
        this.outputStream = null;
        this.host = null;
        this.address = null;
        this.clientSessions = null;
        this.watchdog = null;
        this.state = 0;
        this.preferences = null;
        this.input = null;
        AvnSocketThread.running = true;
        AvnSocketThread.instance = this;
        this.port = port;
        this.context = context;
        this.socket = socket;
        this.currentSocket = socket;
        this.host = host;
        this.clientRegistry = clientRegistry;
        this.packets = packets;
        this.clientSessions = clientSessions;
        this.preferences = new SlinkPreferences(context);
        new AvnPacketHandler();
        this.commandHandler = new AvnCommandHandler();
        this.logger = new DebugLog();
        // Nagle's algorithm is turned off so small command packets go out at once, and both socket
        // buffers are asked for 1048576 bytes (1 MiB).
        this.socket.setTcpNoDelay(true);
        this.socket.setReceiveBufferSize(1048576);
        this.socket.setSendBufferSize(1048576);
        this.outputStream = new DataOutputStream(this.socket.getOutputStream());
        new DataInputStream(this.socket.getInputStream());
    }

    // Counts idle seconds; tears the connection down once it is closed and stops the service after two idle minutes.
    private void startCheckThread() {
        (AvnSocketThread.checkThread = new Thread() {
            @Override
            public void run() {
                // Teardown below sets running to false, which ends this loop after the current
                // pass.
                while (AvnSocketThread.running) {
                    try {
                        // While Slink mode is on, the counter is not advanced and the one-second
                        // sleep is skipped.
                        if (!AvnSocketThread.this.preferences.isSlinkMode()) {
                            synchronized (AvnSocketThread.class) {
                                ++AvnSocketThread.idleCounter;
                            }
                            Thread.sleep(1000L);
                        }
                    } catch (InterruptedException ex) {
                    }
                    // watchdog is nulled inside this block, so with it in the condition the
                    // teardown runs at most once per connection; run's teardown also nulls it.
                    if (!AvnSocketThread.closed && AvnSocketThread.checkThread != null && AvnSocketThread.checkThread.isAlive() && AvnSocketThread.this.watchdog != null) {
                        Message obtain = null;
                        AvnSocketThread.this.logger.print("checksockthread != null checksockthread.interrupt()");
                        AvnSocketThread.this.preferences.setState(1);
                        SocketRegistry.debugEnabled = true;
                        AvnSocketThread.this.watchdog.interrupt();
                        ConnectionWatchdog.running = false;
                        AvnSocketThread.running = false;
                        AvnSocketThread.this.watchdog = null;
                        AvnSocketThread.this.commandHandler.closeStreams();
                        try {
                            // Nulled after closing so a later teardown does not close it again.
                            if (SocketRegistry.pendingSocket != null) {
                                SocketRegistry.pendingSocket.close();
                                SocketRegistry.pendingSocket = null;
                            }
                        } catch (IOException ex2) {
                            ex2.printStackTrace();
                        }
                        if (TcpServerThread.instance != null && TcpServerThread.serverSocket != null) {
                            try {
                                TcpServerThread.serverSocket.close();
                                TcpServerThread.serverSocket = null;
                                AvnSocketThread.this.logger.print("\uc4f0\ub808\ub4dc\ud655\uc778 8888888");
                            } catch (IOException ex3) {
                                ex3.printStackTrace();
                            }
                        }
                        AvnSocketThread.closed = true;
                        SocketRegistry.setSubSocket(null);
                        if (BLE_SlinkMainService.startIntent != null) {
                            if (SmartSearchMainActivity.instance != null) {
                                obtain = Message.obtain();
                                obtain.what = 1;
                                SmartSearchMainActivity.instance.circleIconHandler.sendMessage(obtain);
                            }
                            if (CircleMenuMainActivity.sInstance != null) {
                                obtain = Message.obtain();
                                obtain.what = 1;
                                CircleMenuMainActivity.sInstance.uiHandler.sendMessage(obtain);
                            } else if (BLE_CircleMenuMainActivity.instance != null) {
                                obtain = Message.obtain();
                                obtain.what = 1;
                                BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(obtain);
                            }
                        }
                        if (BLE_OptionMainAlertDlg_portrait.instance != null) {
                            obtain = Message.obtain();
                            obtain.what = 1;
                            BLE_OptionMainAlertDlg_portrait.instance.preferenceHandler.sendMessage(obtain);
                        }
                        SlinkMainService.ready = true;
                        SocketRegistry.debugFlag = false;
                        SocketRegistry.statusText = null;
                        if (NaviPopup.currentInstance != null) {
                            obtain = Message.obtain();
                            obtain.what = 1;
                            NaviPopup.currentInstance.uiHandler.sendMessage(obtain);
                        }
                    }
                    // The counter rises by one per one-second sleep and any read in run resets it,
                    // so 121 passes without data, about two minutes, end this thread through the
                    // return even when running is still true.
                    if (AvnSocketThread.idleCounter > 120) {
                        if (SlinkController.instance != null) {
                            AvnSocketThread.this.logger.print("BLE_2\ubd84\uc774\uc0c1 \uc554\uc9d3\ub3c4 \uc548\ud588\ub2e4");
                            // The flag passed to stopSlinkService depends on whether that package
                            // owns the top activity of the most recent task.
                            if (AvnSocketThread.this.isTopPackage("co.kr.eldalor.slink_BLE")) {
                                SlinkController.instance.stopSlinkService(false);
                            } else {
                                SlinkController.instance.stopSlinkService(true);
                            }
                        }
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Looks at the single most recent task; when the list is empty, get(0) throws
     * IndexOutOfBoundsException and the result is false.
     */
    public boolean isTopPackage(final String s) {
        try {
            return ((ActivityManager) this.context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName().equals(s);
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

    @Override
    public void run() {
        // With no peer address run returns at once, without claiming the registry or closing the
        // socket.
        this.address = this.socket.getInetAddress();
        if (this.address == null || this.address.getHostAddress() == null) {
            this.logger.print("inet null 3");
            return;
        }
        // Only a connection arriving while debugFlag is false claims the registry. A connection
        // arriving while another is active skips this whole block, its socket is closed and the
        // thread ends.
        if (!SocketRegistry.debugFlag) {
            // Claims the registry for this connection: pendingSocket is this socket and debugFlag
            // true makes any later connection take the else branch until teardown clears it.
            SocketRegistry.pendingSocket = this.socket;
            SocketRegistry.active = false;
            SocketRegistry.debugFlag = true;
            SocketRegistry.debugEnabled = false;
            try {
                this.input = new DataInputStream(SocketRegistry.pendingSocket.getInputStream());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The watchdog is started only for a peer whose address is 127.0.0.1.
            if (this.address.getHostAddress().equals("127.0.0.1")) {
                this.logger.printError("TCPUtil.setAVNSock(sock)" + this.socket.toString());
                if (this.watchdog == null) {
                    this.watchdog = new ConnectionWatchdog(this.context, this.address.getHostAddress(), this.host, this.socket);
                    if (!this.watchdog.isAlive()) {
                        this.watchdog.start();
                        this.logger.printError("CheckClientThread \uc4f0\ub808\ub4dc \uc2a4\ud0c0\ud2b8");
                    }
                }
            }
            // The same 4-byte array is reused for every read, so when fewer than 4 bytes arrive
            // the tail still holds bytes from an earlier read; readLength tells the handler how
            // many are new.
            final byte[] array = new byte[4];
            while (true) {
                try {
                    final int readLength = this.input.read(array);
                    this.logger.printInfo("readLength : " + readLength + ", avn_Bis : " + this.input);
                    this.logger.printInfo("readLength = avn_Bis.read(data) : [0]:" + array[0] + "," + "[1]:" + array[1] + "," + "[2]:" + array[2] + "," + "[3]:" + array[3]);
                    this.logger.printInfo("readLength = avn_Bis.read(data) : " + "[0]:" + Integer.toHexString(array[0]) + "," + "[1]:" + Integer.toHexString(array[1]) + "," + "[2]:" + Integer.toHexString(array[2]) + "," + "[3]:" + Integer.toHexString(array[3]));
                    synchronized (AvnSocketThread.class) {
                        AvnSocketThread.idleCounter = 0;
                    }
                    // read returns -1 only at end of stream, meaning the peer closed its side.
                    if (readLength == -1) {
                        this.logger.print("Socket Disconnected from peer!");
                        this.state = -1;
                        break;
                    }
                    // Tests the host string given to the constructor, not the peer address; for
                    // any other host a read only resets the idle counter.
                    if (this.host.equals("127.0.0.1")) {
                        try {
                            this.logger.print("AVN parser ");
                            this.commandHandler.handleAvnPacket(this.context, this.socket, this.port, this.input, array, readLength, this.clientRegistry, this.packets, this.outputStream, this.host, this.clientSessions);
                            // The check thread starts after the first handled read and is
                            // restarted if the earlier one has died.
                            final Thread watcher = AvnSocketThread.checkThread;
                            if (watcher == null) {
                                this.logger.printError("2\ubd84\ud655\uc778 \uc4f0\ub808\ub4dc \uc2dc\uc791");
                                this.startCheckThread();
                            } else if (!watcher.isAlive()) {
                                this.logger.printError("2\ubd84\ud655\uc778 \uc4f0\ub808\ub4dc \uc2dc\uc79111");
                                this.startCheckThread();
                            }
                        } catch (InterruptedException ex3) {
                            this.logger.print("TCPServerRecv_CallBack() avnParser catch !!! ");
                        }
                    }
                } catch (IOException ex3) {
                    this.logger.print("IOException e!");
                    ex3.printStackTrace();
                    this.state = -1;
                    break;
                }
            }
            // The loop leaves only through the two breaks, both of which set state to -1, so this
            // teardown runs whenever the loop ends.
            if (this.state == -1) {
                this.preferences.setState(1);
                if (this.address.getHostAddress().equals("127.0.0.1")) {
                    this.logger.print("127.0.0.1");
                    final ClientConnection[] clients = this.clientRegistry.getClients();
                    int n2 = 0;
                    while (true) {
                        if (n2 < clients.length) {
                            // Finds the first registered client bound to this socket, resets its
                            // stored service record and removes it from clientsBySocket; when none
                            // matches, nothing is changed.
                            if (this.currentSocket.equals(clients[n2].getSocket())) {
                                (this.database = new SLinkDatabase(this.context)).updateService(clients[n2].getName(), null, null, null, -1, -1, 0, null, null);
                                this.clientRegistry.clientsBySocket.remove(this.currentSocket);
                                break;
                            }
                            ++n2;
                        }
                        else {
                            break;
                        }
                    }
                }
                SocketRegistry.debugEnabled = true;
                SocketRegistry.statusText = null;
                if (this.watchdog != null) {
                    this.logger.print("checksockthread != null checksockthread.interrupt()!!!!!!!!!");
                    // The flag is cleared before the interrupt so the watchdog finds it false once
                    // it wakes.
                    ConnectionWatchdog.running = false;
                    this.watchdog.interrupt();
                    this.watchdog = null;
                }
                this.commandHandler.closeStreams();
                SlinkMainService.ready = true;
                // Releasing debugFlag lets the next accepted connection claim the registry.
                SocketRegistry.debugFlag = false;
                AvnSocketThread.closed = true;
                try {
                    // pendingSocket is nulled after closing so the check thread's teardown does
                    // not close it again.
                    if (SocketRegistry.pendingSocket != null) {
                        SocketRegistry.pendingSocket.close();
                        SocketRegistry.pendingSocket = null;
                    }
                }
                catch (IOException ex4) {
                    ex4.printStackTrace();
                }
                if (TcpServerThread.instance != null && TcpServerThread.serverSocket != null) {
                    try {
                        TcpServerThread.serverSocket.close();
                        TcpServerThread.serverSocket = null;
                        this.logger.print("\uc4f0\ub808\ub4dc\ud655\uc778 8888");
                    }
                    catch (IOException ex5) {
                        ex5.printStackTrace();
                    }
                }
                SocketRegistry.setSubSocket(null);
                if (BLE_SlinkMainService.startIntent != null) {
                    Message obtain = null;
                    if (SmartSearchMainActivity.instance != null) {
                        obtain = Message.obtain();
                        obtain.what = 1;
                        SmartSearchMainActivity.instance.circleIconHandler.sendMessage(obtain);
                    }
                    if (CircleMenuMainActivity.sInstance != null) {
                        obtain = Message.obtain();
                        obtain.what = 1;
                        CircleMenuMainActivity.sInstance.uiHandler.sendMessage(obtain);
                    }
                    else if (BLE_CircleMenuMainActivity.instance != null) {
                        obtain = Message.obtain();
                        obtain.what = 1;
                        BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(obtain);
                    }
                }
                if (BLE_OptionMainAlertDlg_portrait.instance != null) {
                    final Message obtain2 = Message.obtain();
                    obtain2.what = 1;
                    BLE_OptionMainAlertDlg_portrait.instance.preferenceHandler.sendMessage(obtain2);
                }
                try {
                    // Sets this thread's own interrupt status; run still goes on to the check
                    // below.
                    this.interrupt();
                }
                catch (Exception ex6) {}
            }
            // Runs after the loop whatever state holds: if the registry's input socket is this one
            // and the pending command is 32, the pending target's service record is reset as well.
            if (SocketRegistry.getInputSocket() != null && SocketRegistry.getInputSocket().equals(this.socket) && SocketRegistry.getPendingCommand() == 32) {
                (this.database = new SLinkDatabase(this.context)).updateService(SocketRegistry.getPendingTarget(), null, null, null, -1, -1, 0, null, null);
            }
        } else {
            // A second connection while one session holds the registry is closed straight away.
            try {
                this.socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
