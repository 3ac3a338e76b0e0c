package app.productdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductRepositoryTest {

	@Test
	public void firmwareRowIsStoredUpdatedAndKeptOnReinsert() {
		Context context = RuntimeEnvironment.getApplication();
		// As SlinkUpdateService.initUpdateDb: seed the row, then read it back into UpdateConfig.
		ProductRepository repo = new ProductRepository(context, "updateDB");
		repo.insertProduct("vendor", "N400", "0.0.1.0", "0.0.1.0", "0.0.1.0", "0", "0", "0", "0", "0", "0", "0");
		repo.updateAgent("N400", "1.2.3.4");
		repo.updateOsState("N400", "1");

		// The next start seeds again; the primary key keeps the downloaded versions.
		repo = new ProductRepository(context, "updateDB");
		repo.insertProduct("vendor", "N400", "0.0.1.0", "0.0.1.0", "0.0.1.0", "0", "0", "0", "0", "0", "0", "0");
		FirmwareInfo info = repo.getProduct("N400");

		assertEquals("0.0.1.0", info.osVersion);
		assertEquals("0.0.1.0", info.sysAppVersion);
		assertEquals("1.2.3.4", info.agentVersion);
		assertEquals("1", info.osState);
		assertEquals("0", info.agentState);
		assertNull(repo.getProduct("other"));
	}
}
