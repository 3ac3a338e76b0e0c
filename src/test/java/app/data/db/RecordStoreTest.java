package app.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Test
	public void rowIsStoredReadBackAndKeyedByPackage() {
		Context context = RuntimeEnvironment.getApplication();
		RecordStore store = new RecordStore(context, "contentsDB");
		store.insert("com.example.player", "song.mp3", "100");
		store.insert("com.example.player", "other.mp3", "200");
		ArrayList<Record> rows = store.query("com.example.player");
		assertEquals(1, rows.size());
		assertEquals("song.mp3", rows.get(0).contentsName);
		store.updateContents("contentsDB", "com.example.player", "next.mp3");
		assertEquals("next.mp3", store.query("com.example.player").get(0).contentsName);
		assertTrue(store.query("com.example.none").isEmpty());
	}
}
