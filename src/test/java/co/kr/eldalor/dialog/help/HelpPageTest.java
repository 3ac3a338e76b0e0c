package co.kr.eldalor.dialog.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;

@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {

	private static String title(View page) {
		return ((TextView) page.findViewById(R.id.text1)).getText().toString();
	}

	@Test
	public void helpShowsFivePagesWhoseButtonsOpenTheLinksAndClose() {
		HelpPageActivity help = Robolectric.buildActivity(HelpPageActivity.class).setup().get();
		ViewPager pager = (ViewPager) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(5, pager.getAdapter().getCount());
		View first = pager.getChildAt(0);
		assertEquals(help.getString(R.string.slink_guide), title(first));

		pager.setCurrentItem(4);
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.help_close_5) != null) last = pager.getChildAt(i);
		}
		assertEquals(help.getString(R.string.help_slink_site), title(last));
		last.findViewById(R.id.slink_buy_site).performClick();
		assertEquals("http://www.helpdesk.example/home/info/2018", shadowOf(help).getNextStartedActivity().getDataString());

		first.findViewById(R.id.txt_video_guide).performClick();
		assertEquals("vnd.youtube:gsTFkr2mpak", shadowOf(help).getNextStartedActivity().getDataString());
		first.findViewById(R.id.help_close_1).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void onlyKoreaGetsThePlainPagesTwoAndFour() {
		assertNull(new HelpPageView(RuntimeEnvironment.getApplication(), 2).getChildAt(0).getTag());
		SlinkFlags.country = SlinkFlags.KOREA + 1;
		try {
			assertEquals("china", new HelpPageView(RuntimeEnvironment.getApplication(), 2).getChildAt(0).getTag());
			assertEquals("china", new HelpPageView(RuntimeEnvironment.getApplication(), 4).getChildAt(0).getTag());
			assertEquals(0, new HelpPageView(RuntimeEnvironment.getApplication(), 6).getChildCount());
		} finally {
			SlinkFlags.country = SlinkFlags.KOREA;
		}
	}
}
