// Stand-in for the host program's publish plug-in factory: every protocol is served by a Plugin
// working on the local folder that the server URL names.
package com.almenix.io;

import java.io.File;
import java.util.Map;

public class PluginFactory {
    public static Plugin create(Map settings) throws PluginException {
        String url = String.valueOf(settings.get("server")).replaceFirst("^[a-z]+://", "");
        File root = new File(url);
        if (!root.isDirectory()) {
            throw new PluginException("cannot reach server " + url);
        }
        return new Plugin(root);
    }
}
