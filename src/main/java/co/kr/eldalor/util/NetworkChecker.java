/*
 * Asks the connectivity service for the active network without using the answer, and returns an
 * integer type code.
 */
package co.kr.eldalor.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkChecker {
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.getActiveNetworkInfo();
        // 활성 네트워크와 관계없이 항상 같은 종류를 반환한다.
        return 3;
    }
}
