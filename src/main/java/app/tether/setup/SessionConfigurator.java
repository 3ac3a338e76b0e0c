/*
 * Builds a SessionConfig for one package. It records the name, looks up the installed APK path
 * through PackageLocator, and fills in the override path, files directory, entry class name and
 * the context's class loader as parent.
 */
package app.tether.setup;

import android.content.Context;

public class SessionConfigurator {
    private String packageName = null;
    private PackageLocator locator = null;
    private SessionConfig config = null;

    public SessionConfigurator(String packageName, Context context, String filePathOverride) {
        this.packageName = packageName;
        this.config = new SessionConfig();
        this.config.setPackageName(this.packageName);

        this.locator = new PackageLocator(this.config.getPackageName(), context);
        String installedPath = this.locator.getInstalledApkPath();

        this.config.setFilePath(filePathOverride);
        this.config.setApkPath(installedPath);
        this.config.setFilesDir(context.getFilesDir().getAbsolutePath());
        this.config.setLibraryPath(null);
        // The entry class name joins the stored package name and getClassName() with a dot.
        this.config.setEntryClass(this.config.getPackageName() + "." + this.config.getClassName());
        this.config.setParentClassLoader(context.getClass().getClassLoader());
    }
}
