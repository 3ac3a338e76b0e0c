/*
 * Handles touch on a bookmark list so that a row can be dragged sideways, fading as it moves. On
 * release the row either snaps back or, past half the list width or on a fast horizontal fling,
 * snaps back and is then collapsed through animateDismiss. A press records the row under the
 * finger and starts a velocity tracker only for real entries, not placeholder or action labels;
 * moves set swiping and translate the row, and release or cancel animates it back and resets the
 * shared gesture state. Taps and long presses are forwarded to DismissCallback, and the scroll
 * listener from createScrollListener blocks new swipes while the user drags the list.
 */
package app.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.bookmark.list.BookmarkListAdapter;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SwipeListener implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Starts at 1 so the first onTouch reads the list width; it is read again while it stays below
	 * 2, that is, until the list has been laid out.
	 */
	private int viewWidth = 1;

	private DismissCallback callback;
	private ListView listView;
	private BookmarkListAdapter adapter;
	/**
	 * True only while the list is in touch-scroll state (see setScrolling); it is checked on down
	 * and move so that a scroll does not start a swipe.
	 */
	private boolean scrolling;

	private long animTime;

	/**
	 * Adapter position of the pressed row; reset to INVALID_POSITION when a gesture ends.
	 */
	private int touchedPosition;
	private float downX;
	private float downY;
	/**
	 * Set once a move passes the slop test; UP dismisses only when it is true.
	 */
	private boolean swiping;
	/**
	 * Non-null only between a down on a swipeable row and the end of that gesture; MOVE and UP
	 * return false without it.
	 */
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private View touchedView;
	/**
	 * Plus or minus touchSlop, subtracted from deltaX so that the row's translation starts at 0
	 * where the drag crossed the slop instead of jumping.
	 */
	private int swipeOffset;
	/**
	 * Filled by animateDismiss, with one entry per collapsed row.
	 */
	private List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();

	private DebugLog logger = new DebugLog();

	private InputMethodManager inputMethodManager;

	/**
	 * Receiver for taps and long presses; the int passed is the adapter position.
	 */
	public interface DismissCallback {
		void onItemLongPress(int id, ListView col);
		void onItemClick(int id, View view);
	}

	/**
	 * Registers only the click and long-click listeners. onTouch runs only if the caller also sets
	 * this object as the list's touch listener, and scrolling changes only if the caller installs
	 * createScrollListener.
	 */
	public SwipeListener(ListView listView, DismissCallback callback, BookmarkListAdapter adapter) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		// Requires a horizontal fling of at least 16 times the platform minimum, so slow flicks do
		// not dismiss.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		// One duration shared by the snap-back and collapse animations.
		animTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callback = callback;
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		this.adapter = adapter;
	}

	class PendingDismiss implements Comparable<PendingDismiss> {
		public int position;

		public PendingDismiss(int position, View view) {
			this.position = position;
		}

		/**
		 * Returns the other position minus this one: for positions 2 and 5, the item at 2 compared
		 * with the item at 5 gives 3, so the row at 5 sorts first.
		 */
		@Override
		public int compareTo(PendingDismiss other) {
			// Sort by descending position
			return other.position - position;
		}
	}

	/**
	 * Builds an animator from the row's current height down to 1 pixel over animTime, records the
	 * position in pendingDismisses and starts it. It is called only when the dismiss snap-back in
	 * ACTION_UP ends.
	 */
	@SuppressLint("NewApi") private void animateDismiss(final View dismissView, final int dismissPosition) {
		dismissView.getLayoutParams();
		final int originalHeight = dismissView.getHeight();

		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animTime);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
			}
		});

		pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
		animator.start();
	}

	public AbsListView.OnScrollListener createScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Traced through setScrolling: TOUCH_SCROLL gives false here, which setScrolling
				// inverts to scrolling = true; IDLE or FLING give true, which is stored as false.
				boolean scrolling_local = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
				setScrolling(scrolling_local);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	/**
	 * Stores the inverse of its argument, so a direct caller must pass false to block swipes.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = !scrolling;
	}

	/**
	 * Re-enables the list; it is posted 2000 ms after a more-results tap disables it.
	 */
	class ResumeListRunnable implements Runnable {
		@Override
		public void run() {
			listView.setEnabled(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides the soft keyboard before forwarding any tap. A tap on the more-results row also
		// disables the list until ResumeListRunnable runs 2000 ms later; both branches pass the
		// same position to the callback.
		inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// The label check reads the clicked position argument.
		if (adapter.getItem(position).getAddress().equals(view.getContext().getResources().getString(R.string.more_result))) {
			listView.setEnabled(false);
			new Handler().postDelayed(new ResumeListRunnable(), 2000);
			callback.onItemClick(position, view);
			logger.print("아onItemClick : " + position);
		} else {
			logger.print("아onItemClick$ : " + position);
			callback.onItemClick(position, view);
		}
	};
	// 길게 눌렀을 때
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns true so the long press is consumed and no click follows it.
		callback.onItemLongPress(position, listView);
		return true;
	}

	// 스와이프 터치 처리 (ACTION_DOWN, UP, CANCEL, MOVE)
	@SuppressLint("NewApi") @Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
			// ACTION_DOWN -------------------------------------------------------
			case MotionEvent.ACTION_DOWN: {
				// A press while the list is touch-scrolling starts nothing: no tracker exists, so
				// the rest of the gesture is ignored.
				if (scrolling)
					return false;

				// 터치 좌표에 있는 자식 뷰 찾기
				Rect rect = new Rect();
				int childCount = listView.getChildCount();
				int[] listViewCoords = new int[2];
				listView.getLocationOnScreen(listViewCoords);
				// Converts screen coordinates to list-relative ones, the frame that getHitRect
				// uses for children; for example, a list at screen y 200 and a raw y of 350 give y
				// = 150.
				int x = (int) motionEvent.getRawX() - listViewCoords[0];
				int y = (int) motionEvent.getRawY() - listViewCoords[1];

				for(int i = 0; i < childCount; i++) {
					View child = listView.getChildAt(i);
					child.getHitRect(rect);
					if(rect.contains(x, y)) {
						touchedView = child;
						break;
					}
				}

				if (touchedView != null) {
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
				}
				else {
					return false;
				}
				// Both country branches reject the same labels, only in a different order: action
				// rows matched by address, placeholder rows matched by name, and names that are
				// empty or only whitespace. Only a row that passes gets a velocity tracker, and
				// DOWN always returns false so that the list still handles the press.
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					if (listView == null) return false;
					try {
						// Any exception from the position or item lookup is printed and ends in
						// return false with no tracker.
						touchedPosition = listView.getPositionForView(touchedView);

				        // 텍스트 비어 있을때 터치 제외 부분
				        if (adapter.getItem(touchedPosition).getAddress().equals(view.getContext().getResources().getString(R.string.all_delete))) { return false; }
				        if (adapter.getItem(touchedPosition).getAddress().equals(view.getContext().getResources().getString(R.string.more_result))) { return false; }
				        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_result))) { return false; }
				        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_bookmark))) { return false; }
				        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_sharedlist))) { return false; }
				        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_destination))) { return false; }
				        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_city))) { return false; }
				        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_recent_search_word))) { return false; }
				        // \p{Space} matches whitespace characters, so a name of two spaces counts
				        // as empty.
				        if (adapter.getItem(touchedPosition).getName().replaceAll("\\p{Space}", "").equals("")) { return false; }
				        velocityTracker = VelocityTracker.obtain();
				        velocityTracker.addMovement(motionEvent);

				        return false;
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	} else {
                    if (listView == null) return false;
                    try {
                        touchedPosition = listView.getPositionForView(touchedView);
                        if (adapter.getItem(touchedPosition).getAddress().equals(view.getContext().getResources().getString(R.string.all_delete))) { return false; }
                        if (adapter.getItem(touchedPosition).getAddress().equals(view.getContext().getResources().getString(R.string.more_result))) { return false; }

                        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_result))) { return false; }
                        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_bookmark))) { return false; }
                        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_destination))) { return false; }
                        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_city))) { return false; }
                        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_recent_search_word))) { return false; }
                        if (adapter.getItem(touchedPosition).getName().equals(view.getContext().getResources().getString(R.string.no_sharedlist))) { return false; }
                        if (adapter.getItem(touchedPosition).getName().replaceAll("\\p{Space}", "").equals("")) { return false; }
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                        
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
	        	}
				return false;
			}

        	// ACTION_UP -------------------------------------------------------
			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) {
					return false;
				}

				// Horizontal distance from the down point, used for both the distance test and the
				// direction test.
				float deltaX = motionEvent.getRawX() - downX;

				velocityTracker.addMovement(motionEvent);
				// Units of 1000 give velocities in pixels per second, the same scale as the fling
				// limits.
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());

				boolean dismiss = false;
				boolean dismissRight = false;
				// Distance rule: with viewWidth 1080, a swipe of more than 540 px in either
				// direction dismisses; integer division rounds odd widths down, so 1081 also gives
				// 540.
				if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping) {
					// dismiss only if flinging in the same direction as dragging
					dismiss = (velocityX < 0) == (deltaX < 0);
					// Fling rule, used otherwise: speed within the scaled limits, more horizontal
					// than vertical, and in the drag's direction. For example, velocityX −3000
					// with deltaX −200 dismisses, while +3000 with deltaX −200 does not.
					dismissRight = velocityTracker.getXVelocity() > 0;
				}

				// Captured before touchedPosition is cleared, because the collapse runs later in
				// the animation callback.
				final int dismissPosition = touchedPosition;
				touchedPosition = 0;

				// Captured as a final local because the reset after the switch nulls touchedView
				// before the animation ends.
				final View target = touchedView;
				if (dismiss) {
					// Both paths snap the view back to translation 0 and full alpha. On dismiss,
					// the collapse for the swiped position runs after that snap ends.
					target.animate().translationX(0).alpha(1).setDuration(animTime).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							animateDismiss(target, dismissPosition);
						}
					});
				} else {
					target.animate().translationX(0).alpha(1).setDuration(animTime).setListener(null);
				}
				// Falls through to the shared reset after the switch.
				break;
			}
			// ACTION_CANCEL
        	case MotionEvent.ACTION_CANCEL: {
	        	if (velocityTracker == null) {
	        		return false;
	        	}
	        	// The row is animated back only if a swipe had started; the reset after the switch
	        	// runs either way.
	        	if (touchedView != null && swiping) {
					// cancel
					touchedView.animate().translationX(0).alpha(1).setDuration(animTime).setListener(null);
	        	}
	        	break;
        	}
        	// ACTION_MOVE
        	case MotionEvent.ACTION_MOVE: {
				// No tracker means the press was rejected on DOWN; a list touch-scroll also stops
				// the row from moving.
				if (velocityTracker == null || scrolling) {
	        		return false;
	        	}

	        	velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				
				// Slop test: the drag must exceed touchSlop horizontally and move less than half
				// as far vertically. For example, with slop 16 and dx 40, dy 15 starts swiping but
				// dy 25 does not.
				if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
					// Stops the list and its parents from taking over the gesture as a scroll.
					listView.requestDisallowInterceptTouchEvent(true);

					// toggle off enclosed views
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					// A cancel copy of this event, keeping the pointer index in the action bits,
					// makes the list stop treating the touch as a press on the row.
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |(motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (swiping) {
					touchedView.setTranslationX(deltaX - swipeOffset);
					// Alpha falls from 1 at rest to 0 at half the width; for example, width 1080
					// and dx 270 give 1 − 540/1080 = 0.5, and from dx 540 onward it stays at 0.
					touchedView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
					// Returning true consumes the move so the list does not also scroll.
					return true;
				}
	       		return false;
	    	}
			default:
				return false;
		}
		// Reached only after UP or CANCEL with a tracker; it releases the tracker and clears all
		// per-gesture state so that the next DOWN starts fresh.
		velocityTracker.recycle();
		velocityTracker = null;
		downX = 0;
		downY = 0;
		touchedView = null;
		touchedPosition = ListView.INVALID_POSITION;
		swiping = false;
       	// Leaves the release unconsumed, so the list also receives it.
       	return false;
	}
}
