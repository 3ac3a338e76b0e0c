package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.logging.LogConfig;
import co.kr.eldalor.bluetooth.BluetoothLeService;
import co.kr.eldalor.dialog.ConnectAccessPopup;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import headunit.HeadUnit;

/**
 * The BLE-mode link (BLE_SlinkMainService, TcpServerThread on 127.0.0.1:32977) started and ended for the
 * head-unit tests, each as in a fresh process: no earlier link's threads (which close the server socket
 * they find) still running, 32977 free, the statics a new process has, the stand-in connecting once the
 * link accepts.
 */
public class LinkHarness {

	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<BLE_SlinkMainService> service;
	public HeadUnit unit;

	/** Before a test: earlier links ended, the statics reset, BleManager's BLE service bindable. */
	public LinkHarness() throws Exception {
		endLinkThreads();
		for (int i = 0; i < 300; i++) { // 32977 free (closed sockets may take a moment)
			try (ServerSocket s = new ServerSocket(32977, 0, InetAddress.getByName("127.0.0.1"))) {
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		SlinkController.instance = null;
		co.kr.eldalor.slink.SmartSearchMainActivity.prefStore = null;
		co.kr.eldalor.slink.SmartSearchMainActivity.controller = null;
		BLE_SlinkMainService.notifier = co.kr.eldalor.service.SlinkMainService.notifier = null;
		BLE_SlinkMainService.dbPath = co.kr.eldalor.service.SlinkMainService.bookmarkDbPath = null;
		slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkListViewDetail.bookmarkActive = false;
		co.kr.eldalor.util.PhoneCallListener.busy = false;
		AvnCommandHandler.tts = null;
		TcpServerThread.serverSocket = null;
		TcpServerThread.instance = null;
		ConnectionWatchdog.instance = null;
		AvnSocketThread.checkThread = null;
		AvnSocketThread.closed = true;
		AvnSocketThread.idleCounter = 0;
		SocketRegistry.debugFlag = SocketRegistry.debugEnabled = false;
		SocketRegistry.statusText = SocketRegistry.pendingHost = null;
		SocketRegistry.pendingSocket = SocketRegistry.activeSocket = null;
		SocketRegistry.setCacheA(null);
		SocketRegistry.setCacheB(null);
		SocketRegistry.setCacheC(null);
		SocketRegistry.setCacheD(null);
		Intent bind = new Intent(app, BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(bind));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
	}

	/**
	 * The service started as the app starts it; the stand-in connects once the link accepts. No BLE unit is
	 * in reach, so BleManager's relay is pointed where nothing listens: the stand-in is the link's one peer.
	 */
	public void start(Intent intent) throws Exception {
		LogConfig.port = 1;
		service = Robolectric.buildService(BLE_SlinkMainService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && !accepting(); i++) {
			Thread.sleep(50);
		}
		unit = new HeadUnit("127.0.0.1", 32977);
	}

	private static boolean accepting() {
		TcpServerThread server = TcpServerThread.instance;
		if (server != null) {
			for (StackTraceElement e : server.getStackTrace()) {
				if (e.getMethodName().startsWith("accept")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The unit's init (0x10) answered on the access popup the link opens (OK or No): the unit's reply. */
	public String init(boolean accept) throws Exception {
		unit.send("10 s:AVN-TEST x:0A1B2C3D4E5F b:01 b:00 i:0 i:0 f:OS-1.0 f:SYS-1.0 f:1.0.0.1 i:0");
		Intent popup = null;
		for (int i = 0; i < 50 && popup == null; i++) {
			Thread.sleep(100);
			popup = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(ConnectAccessPopup.class.getName(), popup.getComponent().getClassName());
		Robolectric.buildActivity(ConnectAccessPopup.class, popup).setup().get().findViewById(accept ? R.id.btnok : R.id.btnno).performClick();
		return unit.next(15000);
	}

	/** After a test: the unit gone, the link's threads ended, its servers closed, the service stopped. */
	public void close() throws Exception {
		if (unit != null) {
			unit.close();
		}
		endLinkThreads();
		for (ServerAcceptThread stream : new ServerAcceptThread[] { SocketRegistry.getCacheA(), SocketRegistry.getCacheB(),
				SocketRegistry.getCacheC(), SocketRegistry.getCacheD() }) {
			if (stream != null && stream.serverSocket != null) {
				stream.serverSocket.close();
			}
		}
		if (service != null) {
			service.destroy();
		}
		if (TcpServerThread.serverSocket != null) {
			TcpServerThread.serverSocket.close();
		}
		LogConfig.port = 32977;
	}

	/**
	 * Every link thread now running, of this test or an earlier one (in any sandbox, so found by class name),
	 * ended: the reader lets its unit go (its teardown then closes the server socket it finds), an init still
	 * waiting for the access popup is given up (it would stop the link at its minute), the check thread and
	 * the watchdog see their flags down, the servers are stopped and closed.
	 */
	private static void endLinkThreads() throws Exception {
		List<Thread> link = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getClass().getName();
			if (name.matches("app\\.avn\\.protocol\\.(AvnSocketThread(\\$1)?|ConnectionWatchdog|TcpServerThread|TcpServer|ServerAcceptThread)")) {
				link.add(t);
				Class<?> statics = t.getClass().getClassLoader().loadClass(name.equals("app.avn.protocol.ConnectionWatchdog")
						? "app.avn.protocol.SocketRegistry" : "app.avn.protocol.AvnSocketThread");
				if (name.endsWith("$1") || name.endsWith("Watchdog")) {
					statics.getField(name.endsWith("$1") ? "running" : "debugFlag").setBoolean(null, false);
				} else if (!name.endsWith("AvnSocketThread")) {
					if (name.endsWith("ServerAcceptThread")) {
						t.getClass().getMethod("setStopped", boolean.class).invoke(t, true);
					}
					Object server = t.getClass().getField("serverSocket").get(t);
					if (server != null) {
						((Closeable) server).close();
					}
				}
				t.interrupt();
			}
		}
		for (Thread t : link) {
			t.join(15000);
		}
	}
}
