/*
 * Watches a live AVN connection by pinging its address and, once the AVN stops answering or the
 * session flag drops, shuts the whole connection down. The constructor marks a ping thread as
 * active through the static running and instance fields and sets
 * ConnectionThread.reconnectPending. run tests reachability with a one-second timeout, resetting
 * the failure count on success and then sleeping a second; it leaves the loop after more than 23
 * consecutive failures, when SocketRegistry.debugFlag is false or when the socket is null. The
 * teardown that follows closes the sockets and the TcpServer listener, clears the registry flags,
 * reports the loss to the tracking session, refreshes the notification and posts message 1 to each
 * open screen handler.
 */
package app.avn.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.notification.NotificationUpdater;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import java.io.IOException;
import java.net.Socket;

public class SocketPingThread extends Thread {
    private Context context;
    public static boolean running;
    public static SocketPingThread instance;
    /**
     * Counts consecutive failed pings; any successful ping sets it back to 0.
     */
    private int pingFailCount;
    Socket socket;
    private String avnName;
    /**
     * Bound to the main looper so the toast posted from this worker thread is shown on the UI
     * thread.
     */
    Handler mainHandler;
    private DebugLog logger;

    public SocketPingThread(final Context context, final String s, final String avnName, final Socket socket) {
        this.pingFailCount = 0;
        this.avnName = null;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.logger = new DebugLog();
        this.context = context;
        this.avnName = avnName;
        // Set while pinging; cleared at teardown so the reader's check thread ends the session.
        ConnectionThread.reconnectPending = true;
        SocketPingThread.instance = this;
        SocketPingThread.running = true;
        this.socket = socket;
    }

    @Override
    public void run() {
        // Pings the AVN every second until it stops answering or the AVN socket is gone.
        while (SocketPingThread.running) {
            try {
                // A null socket leaves the loop and still runs the full teardown below.
                if (this.socket == null) {
                    break;
                }
                if (this.socket.getInetAddress() != null) {
                    // isReachable waits up to 1000 ms; an unreachable result adds no sleep, so
                    // that wait alone paces the retries.
                    if (this.socket.getInetAddress().isReachable(1000)) {
                        this.pingFailCount = 0;
                        try {
                            Thread.sleep(1000L);
                        }
                        catch (InterruptedException ex) {}
                    }
                    else {
                        ++this.pingFailCount;
                        this.logger.print("ping retry count : " + this.pingFailCount);
                        // The exit comes on the 24th failure in a row, about 24 seconds of silence
                        // at up to one second per attempt.
                        if (this.pingFailCount > 23) {
                            this.logger.print("ping retry error !! check thread exit!");
                            // The stop toast is posted only on this path, 100 ms later; the
                            // IOException path exits without it.
                            this.mainHandler.postDelayed(new StopToastTask(), 100L);
                            break;
                        }
                    }
                }
                // Checked after every ping, so clearing debugFlag elsewhere, as AvnSocketThread's
                // teardown does, ends this loop.
                if (!SocketRegistry.debugFlag) {
                    this.logger.print("TCPUtil.m_AVNSocketConnect == false");
                    break;
                }
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                ++this.pingFailCount;
                this.logger.print("ping retry count : " + this.pingFailCount);
                if (this.pingFailCount > 23) {
                    this.logger.print("ping retry error !! check thread exit!");
                    break;
                }
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex6) {}
            }
        }
        // Every way out of the loop reaches this teardown, including a loop ended by running being
        // cleared.
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (IOException ex3) {
            ex3.printStackTrace();
        }
        try {
            if (SocketRegistry.pendingSocket != null) {
                SocketRegistry.pendingSocket.close();
            }
        }
        catch (IOException ex4) {
            ex4.printStackTrace();
        }
        // The listener is nulled after closing so a later teardown does not try to close it again.
        if (TcpServer.instance != null && TcpServer.serverSocket != null) {
            try {
                TcpServer.serverSocket.close();
                TcpServer.serverSocket = null;
                this.logger.print("\uc4f0\ub808\ub4dc\ud655\uc778 888");
            }
            catch (IOException ex5) {
                ex5.printStackTrace();
            }
        }
        SocketRegistry.statusText = null;
        SocketRegistry.debugFlag = false;
        SocketRegistry.debugEnabled = false;
        ConnectionThread.reconnectPending = false;
        SlinkMainService.ready = true;
        this.logger.print("AVN\uc885\ub8cc\ub418\uc11c reachable false44");
        this.pingFailCount = 0;
        // The tracking session hears of the USB removal first, then the sub-socket is cleared,
        // then the tether state change is reported with the AVN name.
        SocketRegistry.trackingSession.onUsbRemoved();
        SocketRegistry.setSubSocket(null);
        SocketRegistry.trackingSession.onTetherStateChanged(true, this.avnName);
        if (OptionMainAlertDlg_portrait.instance != null) {
            final Message obtain = Message.obtain();
            obtain.what = 1;
            OptionMainAlertDlg_portrait.instance.uiHandler.sendMessage(obtain);
        }
        if (SlinkMainService.notifier != null) {
            // The notification is reset to its initial icon and message only while the service's
            // notifier exists.
            SlinkMainService.notifier.updateNotification(R.drawable.spniti_1, NotificationUpdater.initMessage);
        }
        // Cleared only while it still refers to this thread, so a newer ping thread keeps running.
        if (SocketPingThread.instance == this) {
            SocketPingThread.instance.interrupt();
            SocketPingThread.running = false;
            SocketPingThread.instance = null;
        }
        if (NaviPopup.currentInstance != null) {
            final Message obtain2 = Message.obtain();
            obtain2.what = 1;
            NaviPopup.currentInstance.uiHandler.sendMessage(obtain2);
        }
        if (SlinkMainService.startIntent != null) {
            if (SmartSearchMainActivity.instance != null) {
                final Message obtain3 = Message.obtain();
                obtain3.what = 1;
                SmartSearchMainActivity.instance.circleIconHandler.sendMessage(obtain3);
            }
            if (CircleMenuMainActivity.sInstance != null) {
                final Message obtain4 = Message.obtain();
                obtain4.what = 1;
                CircleMenuMainActivity.sInstance.uiHandler.sendMessage(obtain4);
            }
            else {
                if (BLE_CircleMenuMainActivity.instance == null) {
                    // The early return ends run when neither circle menu screen exists; it is the
                    // last step, so nothing is skipped.
                    return;
                }
                final Message obtain5 = Message.obtain();
                obtain5.what = 1;
                BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(obtain5);
            }
        }
    }

    /**
     * Runs on the main looper through mainHandler and shows the stop string as a short toast.
     */
    class StopToastTask implements Runnable {
        @Override
        public void run() {
            Toast.makeText(SocketPingThread.this.context, SocketPingThread.this.context.getResources().getString(R.string.slink_stop), Toast.LENGTH_SHORT).show();
        }
    }
}
