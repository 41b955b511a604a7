// Stand-in for the host program's site browser: a JTree of the site's pages, built from the home
// page, whose rows are DefaultMutableTreeNode objects holding a DNode.
package com.almenix.nfx.sitebrowser;

import com.almenix.nfc.api.DNode;
import com.almenix.nfx.util.ComponentExceptionHandler;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SiteBrowser {
    private final JTree tree;

    public SiteBrowser(String root, String appName, ComponentExceptionHandler handler) {
        tree = new JTree(build(new DNode().getHomeNode()));
    }

    private static DefaultMutableTreeNode build(DNode node) {
        DefaultMutableTreeNode row = new DefaultMutableTreeNode(node);
        for (DNode c = node.getFirstChildNode(); c != null; c = c.getNextSiblingNode()) {
            row.add(build(c));
        }
        return row;
    }

    public JTree getTree() {
        return tree;
    }

    public DNode getSelectedNode() {
        Object last = tree.getLastSelectedPathComponent();
        return last == null ? null : (DNode) ((DefaultMutableTreeNode) last).getUserObject();
    }
}
