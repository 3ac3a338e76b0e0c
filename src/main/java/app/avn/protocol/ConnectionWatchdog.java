/*
 * Watches an AVN socket on a background thread by probing its peer address about once a second. It
 * stops on the 24th failure in a row, when SocketRegistry.debugFlag goes false, or when the socket
 * is null. On leaving the loop, run closes this socket, the pending socket and the static
 * TcpServerThread server socket. It then resets the shared SocketRegistry and service flags and
 * sends message 1 to the option dialog and the navigation popup handlers when those exist. The
 * static instance and running fields let other code reach the current watchdog.
 */
package app.avn.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.util.DebugLog;

import java.io.IOException;
import java.net.Socket;

public class ConnectionWatchdog extends Thread {

    public static volatile boolean running;
    public static ConnectionWatchdog instance;
    private DebugLog logger = new DebugLog();
    private Context context;
    /**
     * Bound to the main looper, because a toast must be shown on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Socket socket;
    /**
     * Counts failures in a row: unreachable probes and IOExceptions share it, and any success
     * resets it to 0.
     */
    private int retryCount = 0;

    /**
     * Static state changes here, when the watchdog is built, not when it starts: AvnSocketThread.closed,
     * instance and running.
     */
    public ConnectionWatchdog(final Context context, String host, String m_fullPath, Socket socket) {
        this.context = context;
        AvnSocketThread.closed = true;
        this.instance = this;
        this.running = true;
        this.socket = socket;
    }

    public void run() {
        // running is static, so any code that clears it stops the watchdog at the next pass.
        while (this.running) {
            try {
                if (socket != null) {
                    if (socket.getInetAddress() != null) {
                        // isReachable waits up to 1000 ms. The failure branch adds no sleep, so
                        // the probe's own timeout spaces the retries.
                        if(socket.getInetAddress().isReachable(1000) == true){
                            retryCount = 0;
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }else{
                            retryCount++;

                            logger.print("ping retry count : " + retryCount);

                            // Greater than 23 means the 24th failure in a row, about 24 seconds
                            // when each probe uses its full timeout.
                            if(retryCount > 23){
                                logger.print("ping retry error !! check thread exit!");

                                handler.postDelayed(new ShowStopToast(), 100);
                              break;
                            }
                        }


                    }

                    // Checked on every pass, even after a good probe, so clearing the flag
                    // elsewhere ends the watchdog within about one pass.
                    if (SocketRegistry.debugFlag == false) {
                        logger.print("TCPUtil.m_AVNSocketConnect == false");
                        break;
                    }
                } else {
                    // A null socket leaves the loop at once but still runs all the cleanup below.
                    break;
                }

            } catch (IOException e) {
                e.printStackTrace();
                retryCount++;
                // IOExceptions count toward the same limit of 23 as unreachable probes, and sleep
                // 1 s before the next try.
                if (retryCount > 23) {
                    break;
                }
                try {
                    sleep(1000);
                } catch (InterruptedException ie) {
                }
            }
        }


        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (SocketRegistry.pendingSocket != null) SocketRegistry.pendingSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing the static server socket makes a pending accept in TcpServerThread.run throw,
        // which ends that server thread through its catch block.
        if (TcpServerThread.instance != null) {
            if (TcpServerThread.serverSocket != null) {
                try {
                    TcpServerThread.serverSocket.close();
                    TcpServerThread.serverSocket = null;
                    logger.print("쓰레드확인 888");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        SocketRegistry.statusText = null;
        SocketRegistry.debugFlag = false;
        SocketRegistry.debugEnabled = false;

        // Cleared so the reader's check thread tears the session down.
        AvnSocketThread.closed = false;

        SlinkMainService.ready = true;

        logger.print("AVN종료되서 reachable false44");

        retryCount = 0;

        // Clears the sub socket in the shared registry after the sockets above have been closed.
        SocketRegistry.setSubSocket(null);

        if (BLE_OptionMainAlertDlg_portrait.instance != null) {
            Message msg1 = Message.obtain();
            msg1.what = 1;
            BLE_OptionMainAlertDlg_portrait.instance.preferenceHandler.sendMessage(msg1);
        }


        // Cleared only while it still refers to this watchdog, so a newer one keeps running.
        if (ConnectionWatchdog.instance == this) {
            ConnectionWatchdog.instance.interrupt();
            this.running = false;
            ConnectionWatchdog.instance = null;

        }

        if(NaviPopup.currentInstance != null){
            Message msg2 = Message.obtain();
            msg2.what = 1;
            NaviPopup.currentInstance.uiHandler.sendMessage(msg2);

        }
    }

    class ShowStopToast implements Runnable{
        public void run(){
            // Runs on the main thread through handler. It uses the context given to the
            // constructor.
            Toast.makeText(context, context.getResources().getString(R.string.slink_stop), Toast.LENGTH_SHORT).show();

        }

    }

}
