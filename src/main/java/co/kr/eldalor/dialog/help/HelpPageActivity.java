package co.kr.eldalor.dialog.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.kr.eldalor.slink.R;

/**
 * Help guide: HelpPageView pages 1 to 5, swiped sideways. Each page's close button finishes this
 * screen through the static instance.
 */
public class HelpPageActivity extends Activity {

	public static HelpPageActivity instance = null;

	private final View[] pages = new View[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helppage_activity);
		instance = this;
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new HelpPageView(this, i + 1);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.help_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
