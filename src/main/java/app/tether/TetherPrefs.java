/*
 * Reads two boolean flags, each from its own private SharedPreferences file, and returns false
 * when a key is unset. Only the context is kept, and every call looks the file up again.
 */
package app.tether;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class TetherPrefs {
    protected Context context = null;

    public TetherPrefs(Context ctx) {
        context = ctx;
    }

    public boolean isTetherMode() {
        SharedPreferences pref = context.getSharedPreferences(
                "Slink_Tether", Activity.MODE_PRIVATE);

        return pref.getBoolean("TetherType", false);
    }

    public boolean isUseService() {
        SharedPreferences pref = context.getSharedPreferences(
                "Slink_Preference", Activity.MODE_PRIVATE);

        return pref.getBoolean("UseService", false);
    }
}
