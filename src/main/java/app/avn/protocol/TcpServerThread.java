/*
 * Accepts TCP connections on one local address and port and starts an AvnSocketThread for each.
 * All of them share one ClientRegistry, the handler list and a static session list. The
 * constructor binds the socket and publishes it through the static serverSocket and instance. run
 * then loops on accept until running is found cleared after a connection arrives, or until an
 * exception ends it. On port 32977 such an exception reaches the listener's onError.
 */
package app.avn.protocol;

import android.content.Context;

import co.kr.eldalor.util.DebugLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class TcpServerThread extends Thread {

    /**
     * Read only after accept returns, so clearing it takes effect when the next connection
     * arrives.
     */
    public static boolean running;
    public static TcpServerThread instance;

    public static ServerSocket serverSocket;
    /**
     * Static, so every server thread appends to the same list and hands it to each worker it
     * starts.
     */
    private static ArrayList<ClientSession> clients = new ArrayList<ClientSession>();
    public Socket clientSocket = null;
    protected ServerListener listener;
    int port = 0;
    private Thread worker = null;
    public ClientRegistry registry = null;
    private InetAddress address = null;
    private ServerSocket boundSocket = null;
    private Context context = null;
    private int sessionId = 0;
    private DebugLog logger = null;
    private ArrayList<PacketBuffer> handlers = new ArrayList<PacketBuffer>();
    private String host = null;
    private int clientType = 0;

    public TcpServerThread(Context context, String ipAddress, int port, int sessionId) {

        instance = this;

        this.context = context;

        this.port = port;
        this.sessionId = sessionId;
        this.host = ipAddress;
        this.running = true;
        logger = new DebugLog();

        try {
            address = InetAddress.getByName(ipAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            logger.print("TCPServerClass BLE_start ~~~");
            logger.print("TCPServerClass BLE_start ~~~ m_port : " + port);
            logger.print("TCPServerClass BLE_start ~~~ serverAddr : " + address);

            // Backlog 0 lets the implementation pick its default queue length. If the host lookup
            // failed, address is null and the socket listens on all local addresses. If binding
            // fails, boundSocket stays null and run throws on its first pass.
            boundSocket = new ServerSocket(port, 0, address);
            boundSocket.setReuseAddress(true);
            // Publishes this socket through the static field that ConnectionWatchdog closes on
            // teardown.
            this.serverSocket = boundSocket;

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Both callbacks run on the server thread inside run, not on the UI thread.
     */
    public abstract static class ServerListener {

        public abstract void onError();

        public abstract void onClientType(int eType);

    }


    private void notifyError() {
        if (listener != null) listener.onError();
    }

    private void notifyClientType() {
        if (listener != null) listener.onClientType(clientType);
    }

    public void run() {

        try {

            // Created once per run and passed to every worker, so all connections share one
            // registry, client and header.
            registry = new ClientRegistry();
            registry.createClient();
            registry.createHeader();

            do {
                // An interrupt during this sleep throws InterruptedException into the catch below,
                // which ends the server.
                Thread.sleep(1);

                if (boundSocket == null) {
                    logger.print("mainsocket == null");
                } else {
                    logger.print("mainsocket != null");
                }

                if (boundSocket == null) {
                    throw new IOException("server socket not bound on port " + port);
                }
                clientSocket = boundSocket.accept();

                if (running == false) {
                    clientSocket.close();
                    break;
                }

                // Only port 32977 publishes the accepted socket in SocketRegistry.activeSocket;
                // port 32981 just logs.
                if (this.port == 32981) {
                    logger.print("App 서버 시작 !!! ");
                } else if (this.port == 32977) {
                    SocketRegistry.activeSocket = clientSocket;
                    logger.print("AVN 서버 시작 !!! ");
                }

                if (host.contains("192.168.42")) {
                    clientType = 2;
                    notifyClientType();
                } else if (host.contains("192.168.43")) {
                    clientType = 1;
                    notifyClientType();
                } else if (host.contains("127.0.0.1")) {
                    clientType = 3;
                    notifyClientType();
                }
                clients.add(new ClientSession(clientSocket));
                // Each connection gets its own worker. The worker field keeps only the latest one.
                worker = new AvnSocketThread(context, clientSocket, registry, sessionId, handlers, host, clients);
                worker.start();
                // Reset under the class lock after start, so the new worker may already have run
                // before the counter is zeroed.
                synchronized (AvnSocketThread.class) {
                    AvnSocketThread.idleCounter = 0;
                }

            }
            while (true);



        } catch (Exception e) {
            // Catches every exception from the loop, including a closed server socket. Only port
            // 32977 tells the listener; port 32981 only logs.
            logger.print(" TCPServerClass Exception AVN/APP Server");
            e.printStackTrace();
            if(this.port == 32981) {
                logger.print("App exception !!! ");
            } else if (this.port == 32977) {
                logger.print("AVN exception !!! ");
            }

            if(this.port == 32981) {
                logger.print("APP Kill");
            } else if (this.port == 32977) {
                notifyError();
            }

        } finally {

            logger.print(" finally ~~~~~");
        }

    }


}
