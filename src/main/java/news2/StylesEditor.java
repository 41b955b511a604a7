package news2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Chooses the style of a module: the default site style, one of the styles listed in a styles.xml
 * (each <style name="..." css="..."/> with its CSS file beside the list), or a CSS file of the
 * user's choice.
 */
public final class StylesEditor extends JPanel {
  private static final long serialVersionUID = 1L;
  private final List<File> styleFiles = new ArrayList<File>();
  private final JComboBox styleCombo = new JComboBox();
  private final JTextField fileField = new JTextField(25);
  private final JButton browseButton = new JButton(AppContext.messages.getString("news.styles.browse"));
  private final String customOption = AppContext.messages.getString("news.styles.custom.option");

  public StylesEditor(String stylesXmlPath) throws Exception {
    super(new GridBagLayout());
    File xml = new File(stylesXmlPath);
    styleCombo.addItem(AppContext.messages.getStringOrDefault("default.css.option", "SiteStyle"));
    NodeList styles = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
        .getElementsByTagName("style");
    for (int i = 0; i < styles.getLength(); i++) {
      Element style = (Element) styles.item(i);
      styleCombo.addItem(style.getAttribute("name"));
      styleFiles.add(new File(xml.getParentFile(), style.getAttribute("css")));
    }
    styleCombo.addItem(customOption);
    fileField.setEditable(false);
    styleCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browseButton.setEnabled(customOption.equals(styleCombo.getSelectedItem()));
      }
    });
    browseButton.setEnabled(false);
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(fileField.getText());
        if (chooser.showOpenDialog(StylesEditor.this) == JFileChooser.APPROVE_OPTION) {
          fileField.setText(chooser.getSelectedFile().getPath());
        }
      }
    });

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.anchor = GridBagConstraints.LINE_START;
    add(new JLabel(AppContext.messages.getString("news.styles.label")), c);
    c.gridx = 1;
    c.gridwidth = 2;
    add(styleCombo, c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    add(new JLabel(AppContext.messages.getString("news.styles.cssfile.label")), c);
    c.gridx = 1;
    add(fileField, c);
    c.gridx = 2;
    add(browseButton, c);
  }

  /** Selects the listed style whose CSS file this is, or the file as the user's own. */
  public final void setCssFile(File file) {
    int listed = styleFiles.indexOf(file);
    if (listed >= 0) {
      styleCombo.setSelectedIndex(listed + 1);
    } else {
      fileField.setText(file.getPath());
      styleCombo.setSelectedItem(customOption);
    }
  }

  /** Selects the style by name; an unknown name selects the default site style. */
  public final void setStyle(String style) {
    styleCombo.setSelectedIndex(0);
    styleCombo.setSelectedItem(style);
  }

  public final String getStyle() {
    return (String) styleCombo.getSelectedItem();
  }

  /** The CSS file of the chosen style; none for the default site style or a custom style without a file. */
  public final List<File> getCssFiles() {
    List<File> files = new ArrayList<File>();
    int i = styleCombo.getSelectedIndex();
    if (i >= 1 && i <= styleFiles.size()) {
      files.add(styleFiles.get(i - 1));
    } else if (i > styleFiles.size() && fileField.getText().length() > 0) {
      files.add(new File(fileField.getText()));
    }
    return files;
  }
}
