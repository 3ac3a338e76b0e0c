package app.tether.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import co.kr.eldalor.util.SLinkDatabase;

/**
 * Passes every argument unchanged to SLinkDatabase.insertService, adding no checks or formatting
 * of its own.
 */
public class NotificationHelper {
  private SLinkDatabase notifier;

  public NotificationHelper(Context context) {
    this.notifier = new SLinkDatabase(context);
  }

  public void show(String title, String message, String extra, int timestamp, Drawable appIcon, String launchPoint) {
    this.notifier.insertService(title, message, extra, timestamp, appIcon, launchPoint);
  }
}
