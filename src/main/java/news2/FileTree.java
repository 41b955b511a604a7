/*
 * Shows a publish server's folders as a tree that fills itself as it is opened. populate builds a
 * hidden root from the plug-in's current directory and lists its children at once; the will-expand
 * listener lists any other node's children the first time it opens. load uses the plug-in and busy
 * panel that populate keeps, so populate must run before any expansion. Only entries of type 1,
 * the type populate also gives the root, become nodes, and a failed listing shows a warning and
 * leaves the node unloaded, so the next expansion tries again.
 */
package news2;

import com.almenix.io.FileInfo;
import com.almenix.io.Plugin;
import com.almenix.io.PluginException;
import com.almenix.nfc.api.DMessageBox;

import java.awt.Cursor;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The folders of a publish server, below its current directory. A folder's children are listed
 * when it is first opened.
 */
public final class FileTree extends JTree {
  private static final long serialVersionUID = 1L;
  private Plugin plugin;
  private JPanel busyPanel;

  public FileTree() {
    // The model asks each node whether it allows children; FileTreeNode passes true, so every node
    // shows an expand handle before its children are listed, and that is what lets the will-expand
    // listener run.
    super(new DefaultTreeModel(null, true));
    setRootVisible(false);
    setShowsRootHandles(true);
    addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent e) {
        // Will-expand fires before the node opens, so children added here show up in that same
        // expansion.
        load((FileTreeNode) e.getPath().getLastPathComponent());
      }

      public void treeWillCollapse(TreeExpansionEvent e) {
      }
    });
  }

  /** Shows the folders of the plug-in's current directory; panel shows a busy cursor meanwhile. */
  public final void populate(String separator, Plugin plugin, JPanel panel) {
    this.plugin = plugin;
    this.busyPanel = panel;
    FileNode node = new FileNode();
    String dir = plugin.getCurrentDirectory();
    // Splits the path at its last separator: with "/" and "/www/site", cut is 4, giving parent
    // "/www" and name "site"; "/www" gives cut 0, so the parent is the separator itself; with no
    // separator, cut is -1 and the name is the whole path.
    int cut = dir.lastIndexOf(separator);
    node.fileInfo = new FileInfo(cut > 0 ? dir.substring(0, cut) : separator, dir.substring(cut + 1), 1);
    FileTreeNode root = new FileTreeNode(node);
    root.selectable = false;
    // Listed before setRoot, so on the first call the model root is still null and no structure
    // event is fired.
    load(root);
    ((DefaultTreeModel) getModel()).setRoot(root);
  }

  public final FileInfo getFileInfo(TreePath path) {
    return ((FileNode) ((FileTreeNode) path.getLastPathComponent()).getUserObject()).fileInfo;
  }

  private void load(FileTreeNode parent) {
    // Without this guard, reopening a node would add its children a second time.
    if (parent.loaded) {
      return;
    }
    busyPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      FileInfo dir = ((FileNode) parent.getUserObject()).fileInfo;
      for (Iterator i = plugin.listFiles(dir.getFileFullName()).iterator(); i.hasNext();) {
        FileInfo info = (FileInfo) i.next();
        if (info.getType() == 1) {
          FileNode node = new FileNode();
          node.fileInfo = info;
          parent.add(new FileTreeNode(node));
        }
      }
      // Set only after the whole listing succeeds; after a PluginException the node stays
      // unloaded.
      parent.loaded = true;
      if (getModel().getRoot() != null) {
        ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
      }
    } catch (PluginException e) {
      new DMessageBox().Warning(e.getMessage());
    } finally {
      // In finally, so the wait cursor is cleared whether listing succeeds or fails.
      busyPanel.setCursor(Cursor.getDefaultCursor());
    }
  }
}
