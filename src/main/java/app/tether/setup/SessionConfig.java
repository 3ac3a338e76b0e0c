package app.tether.setup;

/**
 * Settings for loading a session's entry class from an installed package, filled in by
 * SessionConfigurator.
 */
public class SessionConfig {
    private String packageName = null;
    private String className = null;
    private String filePath = null;
    private String apkPath = null;
    private String filesDir = null;
    private String libraryPath = null;
    private String entryClass = null;
    private ClassLoader parentClassLoader = null;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setFilesDir(String filesDir) {
        this.filesDir = filesDir;
    }

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    public void setEntryClass(String entryClass) {
        this.entryClass = entryClass;
    }

    public void setParentClassLoader(ClassLoader parentClassLoader) {
        this.parentClassLoader = parentClassLoader;
    }
}
