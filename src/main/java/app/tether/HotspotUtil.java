/*
 * Turns the Wi-Fi access point on and off and reads its state and addresses, mostly through
 * reflection on hidden framework methods. onCheckedChanged stores the requested SSID, password and
 * on/off flag. Below API 26 it then runs toggleTetheringLegacy on a worker thread, which writes
 * the AP configuration and toggles the AP. From API 26 setHotspotEnabled posts a message to
 * TetheringHandler on the main Looper, which calls startTethering or stopTethering. startTethering
 * reports its outcome through Callback.onResult.
 */
package app.tether;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class HotspotUtil {
    /**
     * Static, so every HotspotUtil shares one WifiManager; each constructor replaces it, and
     * isHotspotEnabled and getWifiApConfiguration read it without a context.
     */
    private static WifiManager wifiManager;

    /**
     * Properties
     */
    private Context context = null;
    private String tag = "tsarms";
    /**
     * Stays null below API 26, where setHotspotEnabled takes the reflective path and never touches
     * it.
     */
    private HotspotUtil.TetheringHandler handler = null;
    /**
     * Used by the stop message; the start message fetches its own ConnectivityManager instead.
     */
    private ConnectivityManager connectivityManager = null;

    /**
     * Written by onCheckedChanged and read later by the worker thread in toggleTetheringLegacy, so
     * they must be set before that thread starts.
     */
    private String ssid, password;
    private  boolean enable;

    /**
     * Methods
     */
    public HotspotUtil(Context pContext, HotspotUtil.Callback pCallback) {
        this.context = pContext;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Log.d(this.tag, "HotspotUtil Construct()");
        // The Handler exists only on API 26 and later, and setHotspotEnabled uses it only there.
        // It runs on the main Looper, so HotspotUtil can be built on any thread (the idle watchdogs' stop).
        if (Build.VERSION.SDK_INT >= 26) {
            this.handler = new HotspotUtil.TetheringHandler();
        }

        this.connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.callback = pCallback;
    }

    /**
     * A substring test, so any address containing 192.168 counts; 10.x and 172.16.x site-local
     * addresses return false.
     */
    private static boolean isPrivateAddress(String addr) {
        if(addr.contains("192.168"))
            return true;
        return false;
    }

    /**
     * @return ArrayList with IP addresses only
     */
    private static ArrayList<String> getLocalIpAddresses() {
        ArrayList<String> ret = new ArrayList<String>();

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Keeps non-loopback site-local addresses, IPv4 or IPv6, in interface order; a
                    // SocketException returns whatever was collected so far, possibly nothing.
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
                        ret.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    private WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration wifiApConfiguration = new WifiConfiguration();

        // Below API 26 the hidden getWifiApConfiguration is called by reflection. From 26, or if
        // reflection fails, a newly built WifiConfiguration is returned, so getSsid and
        // getPassword give whatever a new instance holds.
        if (Build.VERSION.SDK_INT < 26) {
            try {
                Method method = HotspotUtil.wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
                method.setAccessible(true);

                return (WifiConfiguration)method.invoke(HotspotUtil.wifiManager);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.d(this.tag, "[Exception] : " + e.toString() + "-->> " + e.getMessage());
                Log.d(this.tag, "[Exception] trace : " + sw.toString());
            }
        }

        return wifiApConfiguration;
    }

    /**
     * @param context
     * @return gateway ip address
     */
    private static String getGatewayIp(Context context) {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Reads the DHCP server address of the current Wi-Fi connection as a packed int.
        int gatewayIpInt = wifi.getDhcpInfo().serverAddress;

        return intToIp(gatewayIpInt);
    }

    private static String intToIp(int paramInt) {
        // The lowest byte becomes the first octet: 0x0101A8C0 gives 192, 168, 1, 1, so the result
        // is 192.168.1.1.
        return (paramInt >> 0 & 255) + "." + (paramInt >> 8 & 255) + "." + (paramInt >> 16 & 255) + "." + (paramInt >> 24 & 255);
    }

    private void toggleTetheringLegacy() {
        // Runs on its own thread because it calls reflective framework methods and may poll for up
        // to 20 seconds.
        new Thread() {
            public void run() {

            try {
                Log.d(tag, "onCheckedChangedThread = new Thread() ");
                // Switches the AP off first, so the configuration below is applied with the access
                // point down.
                setHotspotEnabled(false);
                WifiManager WifiMrg = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration currentConfig = new WifiConfiguration();
                currentConfig.SSID = ssid;
                if (password == null || !password.equals("")) {
                    // 현재 비밀번호
                    currentConfig.preSharedKey = password;
                }
                // Looks up WPA2_PSK by name in KeyMgmt.strings; if the loop ends without a match,
                // the index equals the array length and falls back to the KeyMgmt.WPA2_PSK
                // constant.
                String[] keyMgmtString = WifiConfiguration.KeyMgmt.strings;
                int keyMgmtIndex;
                for (keyMgmtIndex = 0; keyMgmtIndex < keyMgmtString.length; keyMgmtIndex++) {
                    if (keyMgmtString[keyMgmtIndex].equals("WPA2_PSK")) {
                        Log.d(tag, "[KeyMgmtIndex] : " + keyMgmtIndex);
                        break;
                    }
                }
                if (keyMgmtIndex == keyMgmtString.length) {
                    keyMgmtIndex = WifiConfiguration.KeyMgmt.WPA2_PSK;
                }
                // A null or empty password gives an open network with KeyMgmt.NONE; any other
                // password uses the WPA2 index.
                if (password == null || password.equals("")) {
                    currentConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else {
                    currentConfig.allowedKeyManagement.set(keyMgmtIndex);
                }
                Method setWifiApConfigurationMethod = WifiMrg.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
                boolean configResult = (Boolean) setWifiApConfigurationMethod.invoke(WifiMrg, currentConfig);

                // A false result from setWifiApConfiguration stops here, leaving the AP off from
                // the earlier call.
                if (configResult == false) {
                    Log.d(tag, "Failed to update Wifi Tethering config");
                    return;
                }

                Method method = WifiMrg.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                if(enable) {
                    boolean result = (Boolean) method.invoke(WifiMrg, null, true);
                    if(result == false) {
                        Log.d(tag, "Enabling tethering failed");
                        return;
                    }
                    // Polls every 100 ms; count reaches 200 at 20000 ms, so the wait ends after
                    // about 20 seconds or as soon as isHotspotEnabled returns true.
                    int count = 1;
                    while(true) {
                        try {
                            Thread.sleep(100);

                            if ((count * 100) >= 20000) {
                                break;
                            }

                            if(isHotspotEnabled() == true) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        count++;
                    }

                } else {
                    boolean result = (Boolean) method.invoke(WifiMrg, null, false);
                    if(result == false) {
                        Log.d(tag,"Disabling tethering failed");
                        return;
                    }
                }
                Log.d(tag, "Disabling tethering successfully");
            } catch (NoSuchMethodException e) {
                Log.d(tag, "[NoSuchMethodException] : " + e.toString());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.d(tag, "[IllegalAccessException] : " + e.toString());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.d(tag, "[InvocationTargetException] : " + e.toString());
                e.printStackTrace();
            }
            }
        }.start();
    }

    public boolean setHotspotEnabled(boolean enabled) {
        boolean result = false;

        // Below API 23 station Wi-Fi is switched off before the access point call.
        if (Build.VERSION.SDK_INT < 23) {
            wifiManager.setWifiEnabled(false);
        }

        if (Build.VERSION.SDK_INT < 26) {
            Log.d(this.tag, "Build.VERSION.SDK_INT < 26");

            try {
                Method method = HotspotUtil.wifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                // The AP call is made for both directions; only enabling waits for the result.
                method.invoke(HotspotUtil.wifiManager, null, enabled);

                // When enabling, returns true once isHotspotEnabled reports on, and false after
                // count reaches 200 (20000 ms) or if the sleep or the check throws.
                if (enabled) {
                    int count = 1;
                    while(true) {
                        try {
                            Thread.sleep(100);

                            if ((count * 100) >= 20000) {
                                return false;
                            }

                            if(isHotspotEnabled() == true) {

                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return result;
                        }
                        count++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (enabled) {
            Log.d(this.tag, "Build.VERSION.SDK_INT >= 26 : SEND_OREO_HOTSPOT_ONSTART");
            this.handler.sendEmptyMessage(1);
        } else {
            Log.d(this.tag, "Build.VERSION.SDK_INT >= 26 : SEND_OREO_HOTSPOT_ONSTOP");
            this.handler.sendEmptyMessage(2);
        }

        // Reached when disabling, after a reflection failure below 26, and on every API 26+ call;
        // result is never changed from false.
        return result;
    }

    public boolean isHotspotEnabled() {
        if (HotspotUtil.wifiManager == null) {
            Log.d(this.tag, "mWifiMrg == null");
            return false;
        } else {
            try {
                // Calls the hidden isWifiApEnabled by reflection; any failure, including a missing
                // method, reports false.
                Method method = HotspotUtil.wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                method.setAccessible(true);
                boolean result = (Boolean)method.invoke(HotspotUtil.wifiManager);

                return result;
            } catch (Exception e) {
                Log.d(this.tag, "IsHotspot Exception :  " + e.toString());
                e.printStackTrace();

                return false;
            }
        }
    }

    public String getHotspotIp() {
        return getLocalIpAddress(this.context);
    }

    public String getSsid() {
        return getWifiApConfiguration().SSID;
    }

    public String getLocalIpAddress(Context context) {
        int count = 0;
        String ip = null;
        String gatewayIp = getGatewayIp(context);
        ArrayList<String> localIpAddress = getLocalIpAddresses();

        if (localIpAddress.size() > 0) {
            // Without a gateway, the first local address is returned as is.
            if (TextUtils.isEmpty(gatewayIp)) {
                return null != localIpAddress && localIpAddress.size() >= 0 ? localIpAddress.get(0).toString() : null;
            } else {
                String ipRange = gatewayIp.substring(0, gatewayIp.lastIndexOf("."));
                if (localIpAddress.size() > 1) {
                    while(count < localIpAddress.size()) {
                        if (!localIpAddress.get(count).contains(ipRange)) {
                            if (isPrivateAddress(localIpAddress.get(count)) == true) {
                                String ipAddress = localIpAddress.get(count).toString();
                                ip = ipAddress;
                            }
                        }
                        count++;
                    }

                    return ip;
                } else if (!localIpAddress.get(0).contains(ipRange)) {
                    if (isPrivateAddress(localIpAddress.get(0)) == true) {
                        return localIpAddress.get(0).toString();
                    }
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public String getMacAddress2() {
        // Reports the MAC of the current station connection from WifiInfo, not that of the access
        // point.
        WifiInfo wInfo = HotspotUtil.wifiManager.getConnectionInfo();

        return wInfo.getMacAddress();
    }

    public String getPassword() {
        String ret = getWifiApConfiguration().preSharedKey;

        return ret;
    }

    /**
     * Receives the start outcome from startTethering: true after a start call returns, and false
     * when no call is made or any step throws.
     */
    public static abstract class Callback {
        public abstract void onResult(Boolean success);
    }

    public void onCheckedChanged(boolean enable, String ssid, String password) {
        // The fields are stored before dispatch because the legacy worker thread reads them after
        // it starts.
        this.enable = enable;
        this.ssid = ssid;
        this.password = password;
        Log.d(this.tag, "onCheckedChanged - ssid :  " + ssid + ", pw :  ****, enable : "+enable);
        if (Build.VERSION.SDK_INT < 26) {
            toggleTetheringLegacy();
        } else {
            setHotspotEnabled(enable);
        }
    }


    /**
     * Messages run on the main Looper.
     */
    @SuppressLint("HandlerLeak")
    class TetheringHandler extends Handler {
        TetheringHandler() {
            super(Looper.getMainLooper());
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;

            switch(type) {
                case 1:
                    Log.d(HotspotUtil.this.tag, "handler recv : SEND_OREO_HOTSPOT_ONSTART");
                    // Message 1 fetches a fresh ConnectivityManager and starts tether type 0
                    // without UI.
                    ConnectivityManager connectivityManager = (ConnectivityManager)HotspotUtil.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    startTethering(connectivityManager, 0, false, "co.kr.eldalor.slink");
                    break;
                case 2:
                    Log.d(HotspotUtil.this.tag, "handler recv : SEND_OREO_HOTSPOT_ONSTOP");

                    try {
                        // Message 2 calls stopTethering(int) on the stored ConnectivityManager
                        // with type 0; each failure is only logged, and the finally log runs in
                        // all cases.
                        Method method = HotspotUtil.this.connectivityManager.getClass().getMethod("stopTethering", new Class[]{Integer.TYPE});
                        method.invoke(HotspotUtil.this.connectivityManager, 0);
                    } catch (IllegalAccessException e) {
                        Log.d(HotspotUtil.this.tag, "[IllegalAccessException] : " + e.toString());
                    } catch (IllegalArgumentException e) {
                        Log.d(HotspotUtil.this.tag, "[IllegalArgumentException] : " + e.toString());
                    } catch (InvocationTargetException e) {
                        Log.d(HotspotUtil.this.tag, "[InvocationTargetException] : " + e.toString());
                    } catch (NoSuchMethodException e) {
                        Log.d(HotspotUtil.this.tag, "[NoSuchMethodException] : " + e.toString());
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        Log.d(HotspotUtil.this.tag, "[SecurityException] : " + e.toString());
                        e.printStackTrace();
                    } finally {
                        Log.d(HotspotUtil.this.tag, "[ OREO Hotspot STOP OK!! ]");
                    }
            }
        }
    }

    Callback callback;

    /**
     * Climbs the class chain of the given manager until it finds a class whose simple name equals
     * ConnectivityManager, ignoring case. It reads that class's private mService field and looks
     * up startTethering on the service's class. Reaching Object throws ClassNotFoundException,
     * which the outer catch turns into onResult(false).
     */
    public void startTethering(Object connectivityManager, int tetherType, boolean showUi, String packageName) {
        Class<?> cls = null;
        Object noHandler = null;

        try {
            // Stays true throughout, so !success always reports false.
            boolean success = true;
            Class managerClass = connectivityManager.getClass();

            while(true) {
                if (ConnectivityManager.class.getSimpleName().equalsIgnoreCase(managerClass.getSimpleName())) {
                    Field serviceField = managerClass.getDeclaredField("mService");
                    serviceField.setAccessible(true);
                    Object service = serviceField.get(connectivityManager);
                    cls = Class.forName(service.getClass().getName());

                    try {
                        Method startMethod;
                        // From API 28 no start call is made and failure is reported.
                        if (Build.VERSION.SDK_INT >= 28) { //Android Pie
                            this.callback.onResult(Boolean.valueOf(!success));
                        } else {
                            startMethod = cls.getMethod("startTethering", new Class[]{Integer.TYPE, ResultReceiver.class, Boolean.TYPE});
                            // The three-argument signature is tried first; its ResultReceiver gets
                            // a null Handler.
                            startMethod.invoke(service, new Object[]{Integer.valueOf(tetherType), new ResultReceiver((Handler) noHandler), Boolean.valueOf(showUi)});
                            this.callback.onResult(Boolean.valueOf(success));
                        }
                    } catch (NoSuchMethodException e) {
                        // When that signature is absent, the variant with a trailing package name
                        // is tried; if both are absent, false is reported and the error logged.
                        try {
                            Method startMethodWithPackage = cls.getMethod("startTethering", new Class[]{Integer.TYPE, ResultReceiver.class, Boolean.TYPE, String.class});
                            startMethodWithPackage.invoke(service, new Object[]{Integer.valueOf(tetherType), new ResultReceiver((Handler) noHandler), Boolean.valueOf(showUi), packageName});
                            this.callback.onResult(Boolean.valueOf(success));
                        } catch (NoSuchMethodException e2) {
                            this.callback.onResult(Boolean.valueOf(!success));
                            Log.d(this.tag, "[NoSuchMethodException] : " + e2.toString());
                        }
                    }

                    return;
                }

                managerClass = managerClass.getSuperclass();
                if ("Object".equalsIgnoreCase(managerClass.getSimpleName())) {
                    throw new ClassNotFoundException("android.net.ConnectivityManager");
                }
            }
        } catch (Exception e) {
            // Any other exception, including a missing mService field, reports false; the captured
            // stack trace is not logged.
            this.callback.onResult(Boolean.valueOf(false));
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
        }
    }
}
