// Stand-in for the host program's site data (not the host's code): reads the small site file named
// by the system property "nfx.site" (default stubs/site.properties), which the other stand-ins use.
package com.almenix.nfc.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class HostSite {
    static Properties load() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("nfx.site", "stubs/site.properties"))) {
            p.load(in);
        } catch (IOException e) {
            System.err.println("site file: " + e.getMessage());
        }
        return p;
    }

    static String get(String key, String def) {
        return load().getProperty(key, def).trim();
    }

    /** Page paths such as "Home/News", in site order. */
    static List<String> pages() {
        List<String> list = new ArrayList<String>();
        for (String s : get("pages", "Home").split(",")) {
            if (s.trim().length() > 0) list.add(s.trim());
        }
        return list;
    }

    static File output() {
        return new File(get("output", "target/site-out"));
    }
}
