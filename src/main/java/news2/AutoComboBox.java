package news2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box that offers the entries kept in a Settings object.
 */
public class AutoComboBox extends JComboBox {
  private static final long serialVersionUID = -1746631324907266843L;
  private final Settings settings;

  public AutoComboBox(Settings settings) {
    this.settings = settings;
    filter(null, false);
  }

  /**
   * Keeps text as a new entry when remember is set, then offers every kept entry again; the text in
   * the editor stays.
   */
  public final void filter(String text, boolean remember) {
    if (remember && text != null && text.length() > 0) {
      settings.addEntry(text);
    }
    Object typed = getEditor().getItem();
    setModel(new DefaultComboBoxModel(settings.getEntries()));
    setSelectedIndex(-1);
    getEditor().setItem(typed);
  }
}
