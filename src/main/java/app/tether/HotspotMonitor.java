/*
 * Watches hotspot and USB broadcasts and reports the tethering state to a Listener. The
 * constructor loads TetherPrefs, wraps an ApStateReceiver around the callback from createReceiver,
 * then registers through restartIfNeeded. Access point changes act only when isUseService is true:
 * state 13 sets the shared StateFlags and enabled, and state 10 calls onStopped. USB connection
 * changes toggle enabled only while StateFlags.hotspotActive is false.
 */
package app.tether;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

@SuppressLint("ServiceCast")
public class HotspotMonitor {
    /**
     * Owns the broadcast registration; its isRegistered state decides whether restartIfNeeded and
     * stop do anything.
     */
    protected ApStateReceiver wifiReceiver = null;
    protected Listener listener = null;
    protected Context context = null;
    /**
     * Last state passed to onStateChanged; set true when the access point comes up and toggled by
     * USB connection changes.
     */
    protected boolean enabled = false;

    private TetherPrefs settings = null;

    public HotspotMonitor(Context pContext, Listener pListener) {
        this.context = pContext;
        this.settings = new TetherPrefs(this.context);

        // A null listener leaves the field null, and every callback site checks for null before
        // calling it.
        if (pListener != null) {
            this.listener = pListener;
        }
        this.wifiReceiver = new ApStateReceiver(this.context, createReceiver());

        restartIfNeeded();
    }

    private void registerReceivers() {
        wifiReceiver.addFilter("android.hardware.usb.action.USB_STATE", null);
        wifiReceiver.addFilter("android.net.wifi.WIFI_AP_STATE_CHANGED", null);
        wifiReceiver.addFilter("android.net.wifi.WIFI_AP_STA_STATUS_CHANGED", null);
        wifiReceiver.addFilter("android.net.wifi.supplicant.CONNECTION_CHANGE", null);
        // The test is strictly greater than S, so the extra AP listener is registered from API 32
        // onward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            wifiReceiver.registerApListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onStateChanged(enabled);
        }
    }

    private ApStateReceiver.ApActionListener createReceiver() {
        return new ApStateReceiver.ApActionListener() {
            @Override
            public void onAction(String action, Intent intent) {
                Log.d("hotspot_dbg", "wifi action : " + action + " // " + settings.isUseService());

                if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                    // A missing extra yields 0, which matches neither 13 nor 10, so nothing
                    // happens.
                    int state = intent.getIntExtra("wifi_state", 0);

                    Log.d("ap_state", "state : " + state);
                    // 13: access point enabled
                    if (state == 13) {
                        if (settings.isUseService()) {
                            StateFlags.apStarted = true;
                            StateFlags.usbAllowed = false;
                            StateFlags.setHotspotActive(true);
                            enabled = true;
                            notifyListener();
                        }
                    }

                    if (settings.isUseService()) {
                        // 10: access point disabled
                        if (state == 10) {
                            Log.d("ap_state", "사용자가 와이파이끔 or 와이파이 끊김(와이파이설정시간 확인)");
                            if (listener != null) listener.onStopped();
                        }
                    }
                } else if (!StateFlags.hotspotActive) {
                    if (action.equals("android.hardware.usb.action.USB_STATE")) {
                        boolean connected = intent.getBooleanExtra("connected", false);
                        // Acting only on a change keeps repeated USB broadcasts from notifying
                        // twice or rewriting statusCode.
                        if (enabled != connected) {
                            enabled = connected;
                            notifyListener();

                            TetherThread.statusCode = 1;
                        }
                    }
                }
            }
        };
    }

    public void stop() {
        if (wifiReceiver.isRegistered()) {
            wifiReceiver.stopListening();
        }
    }

    public static abstract class Listener {
        public abstract void onStateChanged(boolean enabled);

        public abstract void onStopped();
    }

    public void restartIfNeeded() {
        // The isRegistered guard means a call after stop registers afresh, while a call on a live
        // receiver does nothing.
        if (!wifiReceiver.isRegistered()) {
            Log.d("hotspot_dbg", "RestartCheckforActivity");
            registerReceivers();
        }
    }
}
