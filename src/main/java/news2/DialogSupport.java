package news2;

import javax.swing.JDialog;

public final class DialogSupport {
  /**
   * Readies a dialog before it is packed: plain fonts throughout, centred on its owner.
   */
  public static final void prepare(JDialog dialog) {
    ComponentFonts.resetFonts(dialog.getContentPane());
    dialog.setLocationRelativeTo(dialog.getOwner());
  }
}
