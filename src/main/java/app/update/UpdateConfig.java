/*
 * Process-wide mutable update settings for the OS, system app and agent, covering versions, sizes,
 * states, resume flags, archive and folder names, and a download count. Every field is public
 * static, so all code shares one copy; only the three archive names and the two folder names have
 * initial values.
 */
package app.update;

/**
 * 업데이트 설정 클래스
 */
public class UpdateConfig {
    
    public static String osVersion;
    public static int sysAppSize;
    public static int osSize;

    public static int agentSize;
    public static boolean sysAppResume;
    public static boolean agentResume;
  
    public static String agentVersion;
    public static String osArchiveName = "OS.zip";
    public static String sysappArchiveName = "SYSAPP.zip";
    public static String agentArchiveName = "AGENT.zip";

    // 제품 아카이브 폴더 이름
    public static String osFolderName = "OS";
    public static String agentFolderName = "AGENT";
  
    public static String agentState;
    public static String sysAppState;
    public static String osState;

    public static String sysAppVersion;
    
    public static boolean osResume;
    public static int downloadCount;
}
