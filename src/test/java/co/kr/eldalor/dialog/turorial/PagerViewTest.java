package co.kr.eldalor.dialog.turorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagerViewTest {

	private final List<Integer> changes = new ArrayList<>();

	private static void swipe(PagerView pager, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
		for (int i = 1; i <= 4; i++) {
			float x = fromX + (toX - fromX) * i / 4;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 500, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 500, 0));
		// let the snap animation run out, as drawing would
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
	}

	@Test
	public void swipesMoveOnePageAndStopAtBothEnds() {
		PagerView pager = new PagerView(RuntimeEnvironment.getApplication(), new PagerView.OnPageChangeListener() {
			@Override
			public void onPageChanged(int which) {
				changes.add(which);
			}
		});
		for (int i = 0; i < 3; i++) {
			pager.addView(new TutorialItemLayout(RuntimeEnvironment.getApplication()));
		}
		pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 720, 1280);

		swipe(pager, 100, 600);
		assertEquals(0, pager.currentPage);
		swipe(pager, 600, 100);
		assertEquals(1, pager.currentPage);
		swipe(pager, 600, 100);
		assertEquals(2, pager.currentPage);
		assertEquals(1440, pager.getScrollX());
		swipe(pager, 600, 100);
		assertEquals(2, pager.currentPage);
		swipe(pager, 100, 600);
		assertEquals(1, pager.currentPage);
		assertEquals(List.of(0, 1, 2, 2, 1), changes);
	}
}
