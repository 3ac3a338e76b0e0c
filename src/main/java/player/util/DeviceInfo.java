package player.util;

import android.os.Build;

public final class DeviceInfo {
    /**
     * The running platform's API level.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;
}
