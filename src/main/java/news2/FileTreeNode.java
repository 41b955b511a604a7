package news2;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A folder row of the FileTree; its user object is a FileNode. loaded is set once the folder's
 * children have been listed.
 */
public final class FileTreeNode extends DefaultMutableTreeNode {
  private static final long serialVersionUID = 1L;
  public boolean selectable = true;
  public boolean loaded = false;

  public FileTreeNode(FileNode node) {
    super(node, true);
  }
}
