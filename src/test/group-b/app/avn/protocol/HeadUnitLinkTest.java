package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.ConnectAccessPopup;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.R;
import headunit.HeadUnit;

/**
 * The link as the app starts it in BLE mode (BLE_SlinkMainService's start command binds
 * TcpServerThread on 127.0.0.1:32977, where BleManager relays the unit), with the head-unit
 * stand-in as the unit. Kept in src/test/group-b until BLE_SlinkMainService and
 * AvnCommandHandler join the build with the main screen; then it moves to src/test/java.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitLinkTest {

	private Application app;
	private HeadUnit unit;

	@Before
	public void startLink() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(BLE_SlinkMainService.class, new Intent(app, BLE_SlinkMainService.class)).create().startCommand(0, 1);
		unit = new HeadUnit("127.0.0.1", 32977);
	}

	@After
	public void stopLink() throws Exception {
		unit.close();
		TcpServerThread.running = false;
		if (TcpServerThread.serverSocket != null) {
			TcpServerThread.serverSocket.close();
		}
	}

	@Test
	public void initAcceptedThroughThePopupConnects() throws Exception {
		unit.send("10 s:AVN-TEST x:0A1B2C3D4E5F b:01 b:00 i:0 i:0 f:OS-1.0 f:SYS-1.0 f:1.0.0.1 i:0");
		Intent popup = null;
		for (int i = 0; i < 50 && popup == null; i++) {
			Thread.sleep(100);
			popup = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(popup);
		assertEquals(ConnectAccessPopup.class.getName(), popup.getComponent().getClassName());
		Robolectric.buildActivity(ConnectAccessPopup.class, popup).setup().get().findViewById(R.id.btnok).performClick();
		String status = unit.next(5000);
		assertTrue(status, status.startsWith("<- 10 device-status"));

		unit.send("11 b:01");
		assertEquals("<- 20 init-accepted result=0", unit.next(5000));
		assertEquals(3, new SlinkPreferences(app).getState());
	}

	@Test
	public void regionListIsAnsweredFromTheRegionDb() throws Exception {
		unit.send("CA b:01");
		String regions = unit.next(5000);
		assertNotNull(regions);
		assertTrue(regions, regions.startsWith("<- CB regions count="));
		assertTrue(regions, regions.contains("name=\"전국\""));
	}

	@Test
	public void emptyNumberIsNotDialledAndTheLinkGoesOn() throws Exception {
		unit.send("C8 s:");
		assertNull(unit.next(2000));
		unit.send("B9");
		String setup = unit.next(5000);
		assertNotNull(setup);
		assertTrue(setup, setup.startsWith("<- BA screen-setup state="));
	}
}
