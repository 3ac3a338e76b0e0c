/*
 * Finds the publicSourceDir of the installed application whose package name equals the target, by
 * scanning every installed application.
 */
package app.tether.setup;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PackageLocator {
    private String targetPackage = null;
    private Context context = null;
    private String apkPath = null;

    public PackageLocator(String targetPackage, Context context) {
        this.targetPackage = targetPackage;
        this.context = context;
    }

    public String getInstalledApkPath() {
        for (ApplicationInfo app : this.context.getPackageManager().getInstalledApplications(0)) {
            String packageName = app.packageName;
            String path = app.publicSourceDir;

            // No match leaves apkPath unchanged, which is null on the first call; the loop keeps
            // scanning after a match.
            if (packageName.equals(this.targetPackage)) {
                this.apkPath = path;
            }
        }

        return this.apkPath;
    }
}
