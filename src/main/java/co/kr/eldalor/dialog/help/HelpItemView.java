/*
 * A LinearLayout that, when constructed, inflates the helppageitem layout and adds it as its only
 * child view.
 */
package co.kr.eldalor.dialog.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.kr.eldalor.slink.R;

public class HelpItemView extends LinearLayout {

	public HelpItemView(Context context) {
		super(context);
		addItem(context);
	}

	private void addItem(Context context) {

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing false keeps the inflater from attaching the item, so addView below adds it
		// exactly once.
		View page = inflater.inflate(R.layout.helppageitem, this, false);
		
		addView(page);
	}
}
