/*
 * Relays broadcasts to one listener along two paths. Each addFilter() call registers this receiver
 * with the context for one action, and onReceive() forwards any intent whose action is among those
 * added. registerApListener() separately registers an inner receiver with LocalBroadcastManager
 * for the hotspot state action only. stopListening() removes both.
 */
package app.tether;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.StringTokenizer;

public class ApStateReceiver extends BroadcastReceiver {
    public abstract static class ApActionListener {
        public abstract void onAction(String action, Intent intent);
    }

    private StringBuilder actions = null;
    private StringBuilder dataSchemes = null;
    private ApActionListener callback = null;
    private boolean registered = false;
    private Context context = null;

    public ApStateReceiver(Context ctx, ApActionListener listener) {
        context = ctx;
        callback = listener;
        actions = new StringBuilder();
        dataSchemes = new StringBuilder();
    }

    /**
     * StringTokenizer drops empty tokens, so "a/b/" gives two entries and an empty string gives
     * none.
     */
    private String[] splitTokens(String origin, String separator) {
        StringTokenizer str = new StringTokenizer(origin, separator);
        String[] ret = new String[str.countTokens()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = str.nextToken();
        }

        return ret;
    }

    private void registerSelf(ApStateReceiver receiver, IntentFilter filter) {
        // From API 33 a receiver for non-system actions must say whether it is exported (targetSdk
        // 34 throws otherwise); exported is what older releases gave.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    private void unregisterLocal() {
        // LocalBroadcastManager throws IllegalArgumentException for a receiver it does not hold;
        // it is swallowed, so early or repeated calls do nothing.
        try {
            if (apReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(apReceiver);
            }
        } catch (IllegalArgumentException e) {
            // ignore: not yet registered local.
        }
    }

    private void unregisterSelf(ApStateReceiver receiver) {
        // Context.unregisterReceiver throws IllegalArgumentException if this receiver was never
        // registered, so addFilter() must have run first.
        context.unregisterReceiver(receiver);
        unregisterLocal();
        registered = false;
    }

    public void addFilter(String action, String dataScheme) {
        // Actions are kept as one string with a slash after each, so two calls give "A/B/", which
        // onReceive() splits back into two entries.
        actions.append(action);
        actions.append("/");
        dataSchemes.append(dataScheme);
        dataSchemes.append("/");
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);

        if (dataScheme != null) filter.addDataScheme(dataScheme);
        // Each call registers the same receiver again, with a filter for only this action and
        // scheme.
        registerSelf(this, filter);
    }

    public void stopListening() {
        unregisterSelf(this);
    }

    public boolean isRegistered(){
        return registered;
    }

    private BroadcastReceiver apReceiver;

    public void registerApListener() {
        // Drops any inner receiver left from an earlier call before the field is replaced.
        unregisterLocal();
        apReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("jdoe", "wifi action3 : " + intent.getAction());
                if (intent == null || intent.getAction() == null)
                    return;

                // Only the hotspot state action reaches the callback, which is null-checked here.
                switch (intent.getAction()) {
                    case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                        if (callback != null)
                            callback.onAction(intent.getAction(), intent);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(apReceiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action list is split again on every broadcast, so actions added later take effect at
        // once.
        String[] tokens = splitTokens(actions.toString(), "/");
        Log.d("jdoe", "wifi action2 : " + intent.getAction());
        Log.d("jdoe", "wifi extra : " + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0));
        if (tokens.length < 1) return;

        // The first matching action forwards the intent once and stops, so duplicate entries do
        // not cause repeat calls.
        for (int i = 0; i < tokens.length; i++) {
            if (intent.getAction().equals(tokens[i].toString())) {
                String action = intent.getAction().toString();
                callback.onAction(action, intent);
                break;
            }
        }
    }
}
