// Stand-in for the host program's site API: answers from the site file (see HostSite).
package com.almenix.nfc.api;

public class DSite {
    public String getEncoding() {
        return HostSite.get("encoding", "UTF-8");
    }

    public String[] getPublishServerNames() {
        String names = HostSite.get("publishServers", "");
        return names.length() == 0 ? new String[0] : names.split("\\s*,\\s*");
    }

    public int getGetServerScriptLanguage() {
        return Integer.parseInt(HostSite.get("scriptLanguage", "4"));
    }
}
