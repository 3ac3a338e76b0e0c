/*
 * Hands a destination to an installed navigation app. The constructor runs SdkConfig.init, takes
 * the Context as listener if it implements NavigationListener, scans installed packages for two
 * known app packages, and picks one based on the detected carrier. certify checks a key through
 * ApiClient.requestAuth and reports the outcome to the listener. navigate first sends a statistic
 * and needs both SdkConfig.isOtherSdk and a chosen package. It then starts that app's
 * IntroActivity with a "url" extra whose format depends on the app's major version.
 */
package tmap.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class TmapNavigator {
    private Context context;
    private String packageName = null;

    /**
     * Set from the Context or through setListener, and may be null. The certify callback reads it
     * when the reply arrives, not when certify is called.
     */
    public NavigationListener listener;

    private String operatorName = "";

    public TmapNavigator(Context context) {
        this.context = context;
        SdkConfig.init(context);

        try {
            // A Context that does not implement the interface throws ClassCastException here. That
            // is swallowed, and the listener stays null.
            listener = (NavigationListener) this.context;
        }catch(Exception e) { }

        boolean isUeounuAppInstalled = false;
        boolean isTmapAppInstalled = false;

        PackageManager pm = this.context.getPackageManager();

        // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but kept their data.
        for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            if(ai.packageName.equals("com.skt.skaf.l001mtm091")) {
                isUeounuAppInstalled = true;
            }
            else if(ai.packageName.equals("com.skt.tmap.ku")){
                isTmapAppInstalled = true;
            }
        }

        try {
            // If detection throws, for example when the telephony service or operator name is
            // null, operatorName stays "" and the non-first-label branch is taken.
            operatorName = detectOperator();
        }catch(Exception e) {}

        // For the first carrier label, the first package is preferred and the second is the
        // fallback. For any other carrier, only the second package is accepted. With no match,
        // packageName stays null and navigate returns false.
        if(operatorName.equals("SKT")) {
            if (isUeounuAppInstalled) {
                packageName = "com.skt.skaf.l001mtm091";
            } else if (isTmapAppInstalled) {
                packageName = "com.skt.tmap.ku";
            } else {
                return;
            }
        }
        else {
            if(isTmapAppInstalled)
                packageName = "com.skt.tmap.ku";
        }
    }

    /**
     * Scans again on each call, because the chosen app may have been removed after construction.
     */
    private boolean isTmapInstalled() {
        if(packageName == null) return false;
        boolean isAppInstalled = false;

        PackageManager pm = context.getPackageManager();

        for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            if(ai.packageName.equals(packageName)) {
                isAppInstalled = true;
            }
        }
        return isAppInstalled;
    }

    private boolean startIntro(String name, float x, float y) {
        boolean ret = false;
        
        try {
            // For name "Home" and point (127.0, 37.5), this gives "A1,+127.0,+37.5,Home". Any
            // failure to start the activity returns false.
            String formatString = "A1,+" + Float.toString(x) + ",+" + Float.toString(y) + "," + name;
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setClassName(packageName, packageName + ".IntroActivity");
            i.putExtra("url", formatString);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            ret = true;
        }
        catch(Exception e) { }		
        
        return ret;
    }

    /**
     * Matches the upper-cased operator name by substring. The first check must come before the
     * second, because the first label contains the second as a substring. If no name matches, the
     * numeric operator code is tried, and anything else returns "Other".
     */
    public String detectOperator() {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getNetworkOperatorName();
        String operatorNum = telManager.getNetworkOperator();
        String op = operator.toUpperCase();

        if (op.contains("SKT")) {
            return "SKT";
        }
        if (op.contains("KT") || op.contains("OLLEH")) {
            return "KTF";
        }
        if (op.contains("LG")) {
            return "LGT";
        }

        if ("45005".equals(operatorNum)) {
            return "SKT";
        }
        if ("45008".equals(operatorNum)) {
            return "KTF";
        }
        if ("45006".equals(operatorNum)) {
            return "LGT";
        }
        return "Other";
    }

    public boolean navigate(String name, float x, float y) {
        // Sending the statistic blocks until its HTTP request finishes. A false result stops
        // navigation before any other check.
        if(!ApiClient.sendStatistics("A0", true))
            return false;

        if(!SdkConfig.isOtherSdk || packageName == null)
            return false;
 
        if (isTmapInstalled()) {
            try {
                // Uses the part of versionName before the first dot. For example, "4.2.1" gives 4
                // and takes the route URL below, "3.9" takes the startIntro format, and majors
                // below 3 return false.
                String[] split = context.getPackageManager().getPackageInfo(packageName, 0).versionName.split("\\.");
                if(Integer.parseInt(split[0]) == 3) {
                    return startIntro(name, x, y);
                }
                else if(Integer.parseInt(split[0]) < 4)
                    return false;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

            try {
                // For point (127.0, 37.5) and name "Home", the query reads
                // goalx=127.0&goaly=37.5&goalname=Home.
                String formatString = "tmap://route?goalx=" + Float.toString(x)
                        + "&goaly=" + Float.toString(y)
                        + "&goalname=" + name;

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClassName(packageName, packageName + ".IntroActivity");
                i.putExtra("url", formatString);
                // NEW_TASK lets startActivity work when context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            }
            catch(Exception e1) {
                return false;
            }
        }
        else	// tmap 미설치 시.
        {
            return false;
        }
    }

    public void setListener(NavigationListener listener) {

        this.listener = listener;
    }

    /**
     * Does nothing once SdkConfig.isOtherSdk is true, whether set by init or by an earlier
     * successful auth. In that case the listener gets no callback. The key is stored as
     * SdkConfig.tileUrl, where requestAuth reads it.
     */
    public void certify(String key) {

        if (!SdkConfig.isOtherSdk) {

            SdkConfig.tileUrl = key;

            ApiClient.requestAuth("anCertifi", new ApiClient.AuthCallback() {

                @Override
                public void onResult(String msg) {

                    // Runs on requestAuth's background thread, so onSuccess and onError are not
                    // called on the thread that called certify.
                    if (msg.equals("OK")) {

                        NavigationListener listener = TmapNavigator.this.listener;

                        if (listener != null)
                            listener.onSuccess();
                    }
                    else {

                        NavigationListener listener = TmapNavigator.this.listener;

                        if (listener != null)
                            listener.onError(msg);

                    }
                }
            });
        }
    }

    public interface NavigationListener {
        public void onSuccess();
        public void onError(String errStr);
    }
}
