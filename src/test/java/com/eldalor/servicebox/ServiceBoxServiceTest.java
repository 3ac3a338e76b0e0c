package com.eldalor.servicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import app.settings.SlinkPreferences;

/** SlinkController.startServiceBox starts it with mode 2; BroadcastEventReceiver reads its two broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBoxServiceTest {

	@Test
	public void reportsLinkStateToItsClientAndHeartbeats() {
		Application app = RuntimeEnvironment.getApplication();
		new SlinkPreferences(app).setState(3);
		Intent start = new Intent("com.eldalor.servicebox.ServiceBoxService").putExtra("mode", 2);
		ServiceController<ServiceBoxService> controller = Robolectric.buildService(ServiceBoxService.class, start).create().startCommand(0, 1);

		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		assertEquals("serviceBox_Alive", sent.get(0).getAction());
		assertEquals("serviceBox_Notification_State", sent.get(1).getAction());
		assertEquals(1, sent.get(1).getIntExtra("serviceBox_Notification_State_key", -1));

		// A heartbeat check with no change sends only the heartbeat; a lost link is reported once.
		ServiceBoxService.serviceRef.checkClientHeartbeat();
		assertEquals(3, sent.size());
		new SlinkPreferences(app).setState(0);
		ServiceBoxService.serviceRef.checkClientHeartbeat();
		assertEquals(0, sent.get(4).getIntExtra("serviceBox_Notification_State_key", -1));

		controller.destroy();
		assertNull(ServiceBoxService.serviceRef);
	}
}
