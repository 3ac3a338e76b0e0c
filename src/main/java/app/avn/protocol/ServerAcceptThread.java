/*
 * Listens on a host and port and gives every accepted client its own thread running a
 * TcpSendThread. The constructor resolves the host and binds the server socket; if binding fails
 * serverSocket stays null and run returns at once. run accepts connections until stopped is set,
 * then closes the listener.
 */
package app.avn.protocol;

import android.content.Context;

import co.kr.eldalor.util.DebugLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class ServerAcceptThread extends Thread {

    private Context context = null;
    public Socket clientSocket = null;
    public ServerSocket serverSocket = null;
    private InetAddress bindAddress = null;
    /**
     * Only the most recent worker thread is kept here, just as clientSocket holds only the latest
     * accepted socket.
     */
    public Thread workerThread;
    private int port;
    private DebugLog logger = null;
    private boolean stopped = false;
    public static ServerAcceptThread instance;

    /**
     * If the host name cannot be resolved, bindAddress stays null and the ServerSocket binds on
     * all local addresses; a backlog of 0 makes it use the platform default.
     */
    public ServerAcceptThread(final Context context, final String s, final int port) {
        this.context = null;
        this.clientSocket = null;
        this.serverSocket = null;
        this.bindAddress = null;
        this.context = null;
        this.port = 0;
        this.logger = null;
        this.stopped = false;
        this.context = context;
        this.port = port;
        ServerAcceptThread.instance = this;
        this.logger = new DebugLog();
        try {
            this.bindAddress = InetAddress.getByName(s);
        }
        catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
        try {
            (this.serverSocket = new ServerSocket(this.port, 0, this.bindAddress)).setReuseAddress(true);
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * accept blocks, so setting this to true takes effect only after the next connection arrives
     * or accept throws.
     */
    public void setStopped(final boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void run() {
        try {
            if (this.serverSocket == null) {
                return;
            }
            // Any exception from accept or from starting a worker is swallowed and the loop keeps
            // listening.
            while (!this.stopped) {
                try {
                    this.clientSocket = this.serverSocket.accept();
                    this.logger.print("\ub124\ube44 \uc11c\ubc84 \uc2dc\uc791   port : " + this.port);
                    (this.workerThread = new Thread(new TcpSendThread(this.context, this.clientSocket, this.port))).start();
                }
                catch (Exception ex) {}
            }
            try {
                this.serverSocket.close();
            }
            catch (IOException ex3) {}
            this.interrupt();
        }
        catch (Exception ex2) {
            this.logger.print(" NAVI serverthread.interrupt(); ");
            if (this.workerThread.isAlive()) {
                this.workerThread.interrupt();
            }
        }
    }
}
