// Stand-in for the host program's page node: walks the page tree of the site file (see HostSite).
// new DNode() is the page being edited.
package com.almenix.nfc.api;

import java.util.List;

public class DNode {
    final String path;

    public DNode() {
        this(HostSite.get("currentPage", "Home"));
    }

    DNode(String path) {
        this.path = path;
    }

    public DNode getHomeNode() {
        return new DNode(HostSite.pages().get(0));
    }

    public String getNodeName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private List<String> children(String parent) {
        List<String> all = HostSite.pages();
        all.removeIf(p -> !p.equals(parent + "/" + p.substring(p.lastIndexOf('/') + 1)));
        return all;
    }

    public int getNumberOfChildren() {
        return children(path).size();
    }

    public DNode getFirstChildNode() {
        List<String> c = children(path);
        return c.isEmpty() ? null : new DNode(c.get(0));
    }

    public DNode getNextSiblingNode() {
        int slash = path.lastIndexOf('/');
        if (slash < 0) return null;
        List<String> c = children(path.substring(0, slash));
        int i = c.indexOf(path);
        return i + 1 < c.size() ? new DNode(c.get(i + 1)) : null;
    }

    public boolean equals(Object o) {
        return o instanceof DNode && ((DNode) o).path.equals(path);
    }

    public int hashCode() {
        return path.hashCode();
    }

    public String toString() {
        return getNodeName();
    }
}
