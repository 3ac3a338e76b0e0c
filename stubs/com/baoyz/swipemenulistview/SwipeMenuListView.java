// Replacement for SwipeMenuListView (library no registry serves): a ListView whose rows reveal the created menu items
// on a leftward swipe; a tap on a shown item reports the row, its menu and the item's index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private ListAdapter inner;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private RowLayout openRow;
	private final int touchSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		inner = adapter;
		openRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				View child = getChildAt(downPosition - getFirstVisiblePosition());
				if (child instanceof RowLayout) {
					RowLayout row = (RowLayout) child;
					if (dx < 0 && swipeEnabled(downPosition)) {
						openRow(row);
					} else if (dx > 0) {
						row.setMenuShown(false);
					}
				}
				downPosition = INVALID_POSITION;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean swipeEnabled(int position) {
		return menuCreator != null && (!(inner instanceof BaseSwipListAdapter)
				|| ((BaseSwipListAdapter) inner).getSwipEnableByPosition(position));
	}

	private void openRow(RowLayout row) {
		if (openRow != null && openRow != row) {
			openRow.setMenuShown(false);
		}
		row.setMenuShown(true);
		openRow = row;
	}

	/** A row: the adapter's view, and the menu items beside it (hidden until a swipe). */
	private class RowLayout extends LinearLayout {
		final LinearLayout menuView;
		SwipeMenu menu;
		int position;

		RowLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
			menuView = new LinearLayout(context);
			menuView.setOrientation(HORIZONTAL);
			menuView.setVisibility(GONE);
		}

		void bind(View content, int position) {
			this.position = position;
			if (getChildCount() == 0 || getChildAt(0) != content) {
				removeAllViews();
				addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			setMenuShown(false);
			menu = new SwipeMenu(getContext());
			menuView.removeAllViews();
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				menuView.addView(itemView(menu.getMenuItems().get(i), i));
			}
		}

		void setMenuShown(boolean shown) {
			menuView.setVisibility(shown ? VISIBLE : GONE);
		}

		private View itemView(SwipeMenuItem item, final int index) {
			LinearLayout box = new LinearLayout(getContext());
			box.setGravity(Gravity.CENTER);
			box.setOrientation(VERTICAL);
			box.setBackground(item.background);
			box.setLayoutParams(new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			if (item.icon != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.icon);
				box.addView(icon);
			}
			if (item.title != null) {
				TextView title = new TextView(getContext());
				title.setText(item.title);
				title.setGravity(Gravity.CENTER);
				if (item.titleSize > 0) {
					title.setTextSize(item.titleSize);
				}
				title.setTextColor(item.titleColor);
				box.addView(title);
			}
			box.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = menuItemClickListener != null
							&& menuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						setMenuShown(false);
					}
				}
			});
			return box;
		}
	}

	/** Hands the inner adapter's rows out wrapped in RowLayouts. */
	private class MenuAdapter extends BaseAdapter {
		MenuAdapter() {
			inner.registerDataSetObserver(new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(parent.getContext());
			View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
			View content = inner.getView(position, old, row);
			row.bind(content, position);
			return row;
		}
	}
}
