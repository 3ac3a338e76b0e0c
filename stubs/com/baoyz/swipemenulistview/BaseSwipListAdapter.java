// Replacement for SwipeMenuListView's BaseSwipListAdapter (library no registry serves): an adapter that says which rows may swipe.
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
