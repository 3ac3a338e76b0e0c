/*
 * Builds a SessionConfigurator for the given package and discards it.
 */
package app.tether.setup;

import android.content.Context;

public class SessionStarter {
  public SessionStarter(String packageName, Context context, String filePathOverride) {
    new SessionConfigurator(packageName, context, filePathOverride);
  }
}
