package news2;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A modal dialog of the component.
 */
public class BaseDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  public BaseDialog(JFrame owner, String title) {
    super(owner, title, true);
  }
}
