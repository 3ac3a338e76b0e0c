package app.control;

import android.os.SystemClock;
import android.view.MotionEvent;

public class TouchEventProvider
{
    /**
     * 0xB0 is a press, 0xB1 a move and 0xB2 a release at (x, y).
     */
    public MotionEvent createTouchEvent(byte type, int x, int y)
    {
        int action = MotionEvent.ACTION_DOWN;
        if (type == (byte) 0xB1) {
            action = MotionEvent.ACTION_MOVE;
        } else if (type == (byte) 0xB2) {
            action = MotionEvent.ACTION_UP;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
