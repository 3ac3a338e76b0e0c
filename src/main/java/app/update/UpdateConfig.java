package app.update;

/**
 * 업데이트 설정 클래스
 */
public class UpdateConfig {
    
    /**
     * All fields are static and shared process-wide; those without initializers start as null, 0
     * or false until assigned.
     */
    public static String serverAddress;
    public static int connectTimeoutMs;
    public static int retryCount;

    public static int pollIntervalMs;
    public static boolean forceUpdate;
    public static boolean silentMode;
  
    public static String localPath;
    /**
     * Archive names have defaults but stay mutable.
     */
    public static String osArchiveName = "OS.zip";
    public static String sysappArchiveName = "SYSAPP.zip";
    public static String agentArchiveName = "AGENT.zip";

    // 제품 아카이브 폴더 이름
    public static String osFolderName = "OS";
    public static String agentFolderName = "AGENT";
  
    public static String authToken;
    public static String userId;
    public static String deviceId;

    public static String productCode;
    
    public static boolean debugMode;
    public static int flags;
}
