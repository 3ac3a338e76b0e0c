/*
 * Sets up app-wide services at process start: a ForegroundTracker whose listener logs foreground
 * and background switches, and the GoogleAnalytics singleton from which getTracker builds one
 * shared Tracker.
 */
package co.kr.eldalor.util;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private ForegroundTracker foregroundTracker;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Builds the tracker on the first call and returns that same static instance afterwards; it
     * reads analytics, which onCreate assigns, so onCreate must run first.
     */
    synchronized public Tracker getTracker() {
        if(tracker == null)
            tracker = analytics.newTracker("UA-XXXXXXXXX-X");
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        foregroundTracker = new ForegroundTracker(this);
        foregroundTracker.setListener(new ForegroundTracker.ForegroundListener() {

            @Override
            public void onBecameForeground() {
                Log.d("TAG", "Became Foreground");
            }

            @Override
            public void onBecameBackground() {
                Log.d("TAG", "Became Background");
            }
        });

        analytics = GoogleAnalytics.getInstance(this);
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the lifecycle callbacks that the tracker registered during onCreate.
        foregroundTracker.unregister();
    }
}
