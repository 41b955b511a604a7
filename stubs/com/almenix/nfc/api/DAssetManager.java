// Stand-in for the host program's asset manager. Pages get the same id for the same page (their
// place in the site file), temporary assets are copied into the site's output folder.
package com.almenix.nfc.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class DAssetManager {
    private static final int FIRST_TEMP_ID = 1000;
    private static final Map<Integer, File> tempAssets = new HashMap<Integer, File>();
    private static int nextTempId = FIRST_TEMP_ID;

    public int AddAsset(DNode node) {
        return HostSite.pages().indexOf(node.path) + 1;
    }

    /** The page's file in the published site, e.g. "home/news.html"; a temp asset's path. */
    public String GetAssetLocation(int id, int type) {
        if (id >= FIRST_TEMP_ID) {
            File f = tempAssets.get(id);
            return f == null ? "" : HostSite.output().toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        }
        if (id < 1 || id > HostSite.pages().size()) return "";
        return HostSite.pages().get(id - 1).toLowerCase().replace(' ', '_') + ".html";
    }

    public synchronized int AddTempAsset(String path, String type, String subDir) {
        File source = new File(path);
        File target = new File(new File(HostSite.output(), subDir), source.getName());
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("AddTempAsset: cannot copy " + path);
            return 0;
        }
        tempAssets.put(nextTempId, target);
        return nextTempId++;
    }

    public synchronized void RemoveAsset(int id) {
        File f = tempAssets.remove(id);
        if (f != null) f.delete();
    }
}
