package app.control;

import android.view.MotionEvent;

public class TouchEventProvider
{
    public MotionEvent createTouchEvent(byte type, int x, int y)
    {
        throw null;
    }
}
