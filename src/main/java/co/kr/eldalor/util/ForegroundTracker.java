/*
 * Counts started activities to tell when the app as a whole enters or leaves the foreground, and
 * reports each switch to one listener. The constructor registers the callbacks and makes the
 * newest tracker the static instance; state stays null until setListener resets it to None.
 */
package co.kr.eldalor.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks  {

    enum State {
        None,
        Foreground,
        Background,
    }

    public interface ForegroundListener {
        void onBecameForeground();
        void onBecameBackground();
    }

    public static ForegroundTracker getInstance() {
        return instance;
    }
    private static ForegroundTracker instance;
    private Application application = null;
    private ForegroundListener listener = null;
    private State state;
    /**
     * Set on each stop from isChangingConfigurations; while true it suppresses the foreground and
     * background reports until a later stop clears it.
     */
    private boolean inConfigChange = false;
    private int startedCount = 0;

    public ForegroundTracker(Application application) {
        instance = this;
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
    }

    public void setListener(ForegroundListener listener) {
        state = State.None;
        this.listener = listener;
    }

    public boolean isForeground() {
        Log.d("TAG", "isForeground : " + (state == State.Foreground));
        return state == ForegroundTracker.State.Foreground;
    }

    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // For one activity being rotated, the stop takes the count from 1 to 0 with inConfigChange
        // true, so there is no background report, and the restart takes it from 0 to 1 with the
        // flag still true, so there is no foreground report.
        if (++startedCount == 1 && !inConfigChange) {
            state = ForegroundTracker.State.Foreground;
            if (listener != null)
                listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        inConfigChange = activity.isChangingConfigurations();

        if (--startedCount == 0 && !inConfigChange) {
            state = ForegroundTracker.State.Background;
            if (listener != null)
                listener.onBecameBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
