/*
 * Horizontal pager that lays its children side by side at their measured widths and moves between
 * them by scrolling its own content. onInterceptTouchEvent takes over a gesture once it turns
 * horizontal. onTouchEvent then drags with scrollBy and, on release, picks a target page from
 * fling velocity and drag distance. It animates there with the Scroller that computeScroll
 * advances each frame, then reports the page to the listener. Both touch methods share touchState
 * and blocked; a second pointer switches to a state in which moves and release snap back to the
 * current page.
 */
package co.kr.eldalor.dialog.turorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

import co.kr.eldalor.util.DebugLog;

public class PagerView extends ViewGroup {

	private VelocityTracker velocityTracker = null;

	/**
	 * Pixels a horizontal move must exceed, while also beating the vertical move, before the pager
	 * intercepts.
	 */
	private int touchSlop = 10;

	private Scroller scroller = null;
	private PointF lastPoint = null;

	/**
	 * Index of the page shown; set on release and used for snap offsets as currentPage times
	 * width.
	 */
	public int currentPage = 0;

	/**
	 * 0 makes onInterceptTouchEvent return true and take the gesture; 1 leaves touches with the
	 * children.
	 */
	private int blocked;

	public static abstract class OnPageChangeListener {

		public abstract void onPageChanged(int which);
	}

	private OnPageChangeListener listener = null;

	public PagerView(Context context, OnPageChangeListener oListener) {
		super(context);

		listener = oListener;

		init();
	}

	private void init() {

		scroller = new Scroller(getContext());
		lastPoint = new PointF();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (scroller.computeScrollOffset()) {

			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for(int i=0; i<getChildCount(); i++) {
			drawChild(canvas, getChildAt(i), 100);
		}
	}

	boolean firstMove = true;
	private float downX = 0, downY = 0, upX = 0, upY = 0;

	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

		final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;

		final int x = (int) motionEvent.getX();
		final int y = (int) motionEvent.getY();

		boolean judge = false;

		switch (action) {

			case MotionEvent.ACTION_DOWN:

				// A down that arrives while a settle animation is still running is taken at once,
				// with blocked 0, so a moving pager can be caught mid-flight.
				blocked = scroller.isFinished() ? 1 : 0;

				lastPoint.set(x, y);

				break;

			case MotionEvent.ACTION_MOVE:

				int moveX = Math.abs(x - (int) lastPoint.x);
				int moveY = Math.abs(y - (int) lastPoint.y);

				// Example: a move of 15 px across and 4 px down exceeds the 10 px slop and is
				// taken; 4 across and 15 down leaves touches with the child. A mostly horizontal
				// move within the slop leaves blocked unchanged.
				if(moveX > moveY){
					if(moveX > touchSlop){
						touchState = TOUCH_STATE_SCROLLING;
						blocked = 0;
						lastPoint.set(x, y);
					}
				}else{
					touchState = TOUCH_STATE_REST;
					blocked = 1;
				}

				break;

			case MotionEvent.ACTION_CANCEL:

				touchState = TOUCH_STATE_REST;
				blocked = 1;

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:

				touchState = TOUCH_STATE_SCROLLL;
				blocked = 1;

				break;
		}

		if(blocked == 0){

			judge = true;
		}

		return judge;

	}

	@Override
	protected void onLayout(boolean flag, int paramInt1, int paramInt2,	int paramInt3, int paramInt4) {
		for(int i=0; i<getChildCount(); i++) {
			// Page i starts at i times its measured width, so with 1080 px pages the third starts
			// at x = 2160; every page has top 0.
			int left = getChildAt(i).getMeasuredWidth() * i, top = 0
					, right = left + getChildAt(i).getMeasuredWidth(), bottom = getChildAt(i).getMeasuredHeight();
			getChildAt(i).layout(left, top, right, bottom);
		}
	}

	@Override
	protected void onMeasure(int paramInt1, int paramInt2) {
		super.onMeasure(paramInt1, paramInt2);
		for(int i=0; i<getChildCount(); i++) {
			// Children get the pager's own measure specs, so each page is measured to the same
			// size the pager was offered.
			getChildAt(i).measure(paramInt1, paramInt2);
		}
	}

	static final int TOUCH_STATE_REST = 0;
	static final int TOUCH_STATE_SCROLLING = 1;
	static final int TOUCH_STATE_SCROLLL = 2;

	int touchState = TOUCH_STATE_REST;

	private DebugLog log = new DebugLog();

	public boolean onTouchEvent(MotionEvent motionEvent) {

		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(motionEvent);

		int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {

			case MotionEvent.ACTION_DOWN:
				if(touchState == TOUCH_STATE_REST){
					if(!scroller.isFinished()){
						scroller.abortAnimation();
					}
					touchState = TOUCH_STATE_SCROLLING;
					lastPoint.set(motionEvent.getX(), motionEvent.getY());
					downX = motionEvent.getX();
					downY = motionEvent.getY();
				}

				break;

			case MotionEvent.ACTION_MOVE:

				if(touchState == TOUCH_STATE_SCROLLING){
					int dx = (int)(motionEvent.getX() - lastPoint.x);
					int dy = (int)(motionEvent.getY() - lastPoint.y);

					log.print("event.getX() : " + dx);
					log.print("event.getY() : " + dy);

					log.print("mCurPage : " + currentPage);

					// The first page refuses rightward drags and page index 2 refuses leftward
					// drags, returning false so the content does not scroll past either end.
					if(currentPage == 0){
						if(dx >= 0){
							return false;
						}
					}
					if(currentPage == 2){
						if(dx <= 0){
							return false;
						}
					}

					if(Math.abs(dy) < Math.abs(dx)){
						scrollBy(-dx, 0);

						// When the gesture was taken by interception, ACTION_DOWN never reached
						// this method and downX or downY is still zero, so the first move records
						// the start point here for the direction test on release.
						if(firstMove && getChildCount() > 1){
							if((downX == 0 || downY == 0)){
								if(!scroller.isFinished()){
									scroller.abortAnimation();
								}
								lastPoint.set(motionEvent.getX(), motionEvent.getY());
								downX = motionEvent.getX();
								downY = motionEvent.getY();
							}
							if(dx < 0){
								int left = ( currentPage >= getChildCount()-1 ? getChildCount()-1 : currentPage + 1);
							}
						}
						firstMove = false;
						invalidate();
						lastPoint.set(motionEvent.getX(), motionEvent.getY());
					}
				}else if(touchState == TOUCH_STATE_SCROLLL || touchState == TOUCH_STATE_REST){
					// snap back to the current page
					scrollTo(getWidth()*currentPage, 0);
				}

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				touchState = TOUCH_STATE_SCROLLL;
				break;
			case MotionEvent.ACTION_UP:

				if(touchState == TOUCH_STATE_SCROLLING){

					// Velocity is in pixels per second; dx is how far the scroll sits past the
					// current page's left edge, negative when dragged back.
					velocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) velocityTracker.getXVelocity();
					int dx = getScrollX() - currentPage*getWidth();
					int sp = currentPage;

					upX = motionEvent.getX();
					upY = motionEvent.getY();

					// The page changes only when the finger moved at least as far across as down;
					// otherwise sp stays at currentPage and the pager snaps back.
					if(!(Math.abs(upX - downX) < Math.abs(upY - downY))){

						// Example with width 1000 on page 1: scrollX 1600 gives dx 600, over half
						// a width, so sp becomes 2; a rightward fling at velocity 300 fails the
						// first test and sp becomes 0. Page 0 never goes back, and the last child
						// never goes forward.
						if((velocityX <= 100 && dx >= -getWidth()/2) || currentPage <= 0){

							if((velocityX < -100 || dx > getWidth()/2) && currentPage < getChildCount() - 1){
								sp = currentPage + 1;
							}

						}else{
							sp = currentPage - 1;
						}
					}

					// Distance to the target page; the duration in milliseconds equals the
					// distance in pixels, so 400 px takes 400 ms.
					dx = (currentPage != sp ? getChildAt(0).getWidth()*sp : getWidth()*currentPage) - getScrollX();
					scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
					invalidate();
					currentPage = sp;

					if(listener != null){
						listener.onPageChanged(sp);
					}

					// Per-gesture reset: the tracker is recycled, interception released and the
					// start point cleared so the next gesture begins fresh.
					blocked = 1;
					velocityTracker.recycle();
					velocityTracker = null;

					firstMove = true;
					downX = downY = upX = upY = 0;
				}else{
					// After a multi-touch gesture the pager jumps to the current page without
					// animation.
					if(touchState == TOUCH_STATE_SCROLLL){
						scrollTo(getWidth()*currentPage, 0);
					}
				}

				touchState = TOUCH_STATE_REST;

				break;
			case MotionEvent.ACTION_CANCEL:

				// snap back to the current page
				scrollTo(getWidth()*currentPage, 0);
				firstMove = true;
				downX = downY = upX = upY = 0;
				touchState = TOUCH_STATE_REST;

				break;
			}


		return true;
	}
}
