// Stand-in for the host program's publish plug-in: works for real on a local folder that stands for
// the publish server. Server paths are absolute ("/htdocs/db") and rooted at that folder.
package com.almenix.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class Plugin {
    private final File root;
    private String current = "/";
    private boolean connected = true;

    Plugin(File root) {
        this.root = root;
    }

    private String absolute(String path) {
        if (path == null || path.equals("")) return current;
        return path.startsWith("/") ? path : (current.endsWith("/") ? current : current + "/") + path;
    }

    private File local(String path) {
        return new File(root, absolute(path));
    }

    public void checkConnected() throws PluginException {
        if (!connected) throw new PluginException("not connected");
    }

    public void release() {
        connected = false;
    }

    public String getCurrentDirectory() {
        return current;
    }

    public void changeDirectory(String path) throws PluginException {
        checkConnected();
        if (!local(path).isDirectory()) throw new PluginException("no such folder: " + path);
        current = absolute(path).replaceAll("/+$", "");
        if (current.equals("")) current = "/";
    }

    public Collection listFiles(String path) throws PluginException {
        checkConnected();
        File[] files = local(path).listFiles();
        if (files == null) throw new PluginException("cannot list " + path);
        Arrays.sort(files);
        Collection<FileInfo> list = new ArrayList<FileInfo>();
        for (File f : files) {
            FileInfo info = new FileInfo(absolute(path), f.getName(), f.isDirectory() ? 1 : 2);
            try {
                info.setDescription(PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
            } catch (IOException | UnsupportedOperationException e) {
                // permissions stay unknown
            }
            list.add(info);
        }
        return list;
    }

    public void create(FileInfo info) throws PluginException {
        checkConnected();
        File f = new File(local(info.getFilePath()), info.getFileName());
        try {
            if (info.getType() == 1) {
                if (!f.isDirectory() && !f.mkdirs()) throw new IOException("mkdir");
            } else if (!f.createNewFile()) {
                throw new IOException("exists");
            }
        } catch (IOException e) {
            throw new PluginException("cannot create " + info.getFileFullName());
        }
    }

    public void putData(String fileName, byte[] data) throws PluginException {
        checkConnected();
        try {
            Files.write(local(fileName).toPath(), data);
        } catch (IOException e) {
            throw new PluginException("cannot write " + fileName);
        }
    }

    public void setProperties(FileInfo info) throws PluginException {
        checkConnected();
        File f = new File(local(info.getFilePath()), info.getFileName());
        try {
            Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString(info.getDescription()));
        } catch (IOException | IllegalArgumentException | UnsupportedOperationException e) {
            throw new PluginException("cannot set properties of " + info.getFileFullName());
        }
    }
}
