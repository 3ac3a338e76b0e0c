package co.kr.eldalor.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.kr.eldalor.slink.R;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {

	@Test
	public void shopOpensAndABuyTapLeavesThePurchaseUnpaid() {
		// The list an earlier visit loaded; the product server of this run is not up, so its request fails.
		InAppActivity.PurchaseItem item = new InAppActivity.PurchaseItem();
		item.title = "1000 points";
		item.description = "<b>bonus</b> points";
		item.price = "1,100";
		item.salePrice = "990";
		item.saleRatio = "10%";
		item.productId = "point_1000";
		List<InAppActivity.PurchaseItem> cached = new ArrayList<>();
		cached.add(item);
		InAppActivity.PurchaseCache.items = cached;

		InAppActivity shop = Robolectric.buildActivity(InAppActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, shop.findViewById(R.id.progress).getVisibility());
		ListView list = (ListView) shop.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());

		list.setAdapter(shop.new PurchaseAdapter(cached));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("↓10%", ((TextView) row.findViewById(R.id.iab_price_sale_ratio)).getText().toString());
		row.findViewById(R.id.btn_purchase).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shop.isFinishing());
		assertNull(shadowOf(shop).getNextStartedActivity());

		shop.findViewById(R.id.page_back_high_portrait).performClick();
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
	}
}
