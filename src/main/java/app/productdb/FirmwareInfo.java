package app.productdb;

/**
 * One updateDB row as ProductDao.selectProduct reads it: the three firmware part versions and
 * their download states.
 */
public class FirmwareInfo {
    public String osVersion;
    public String sysAppVersion;
    public String agentVersion;
    public String osState;
    public String sysAppState;
    public String agentState;
}
