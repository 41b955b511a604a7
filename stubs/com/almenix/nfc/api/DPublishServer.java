// Stand-in for the host program's publish server settings: answers from the site file (see HostSite).
package com.almenix.nfc.api;

public class DPublishServer {
    private final String name;

    public DPublishServer(String name) {
        this.name = name;
    }

    private String get(String key) {
        return HostSite.get("server." + name + "." + key, "");
    }

    public boolean getUseLocal() { return Boolean.parseBoolean(get("local")); }
    public String getServerType() { return get("type"); }
    public String getURL() { return get("url"); }
    public String getUserName() { return get("user"); }
    public String getPassword() { return get("password"); }
    public String getAdvancedSettings() { return get("advanced"); }
    public String getBaseDir() { return get("baseDir"); }
}
