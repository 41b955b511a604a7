/*
 * A grid form for the e-mail, SMTP, database, upload-folder, language and debug fields of a
 * GeneralSettings object. loadSettings copies the fields into the controls and keeps that object;
 * saveSettings writes the controls back into that same object, so loadSettings must come first.
 * The two browse buttons open a PublishWizardDialog on the kept settings, which fills the matching
 * read-only path field. Both e-mail boxes go to one ComboAutoComplete. Labels and the language
 * list come from AppContext.messages while the fields are built, so it must be set before
 * construction.
 */
package news2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The general tab of the settings dialogs: e-mail, database and language settings of a
 * GeneralSettings object, written back by saveSettings.
 */
public final class ItemSettingsPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  /**
   * Parent of the wizard dialogs the browse buttons open.
   */
  private final JDialog owner;
  /**
   * Null until loadSettings; saveSettings and both browse buttons use whatever object is kept
   * here.
   */
  private GeneralSettings settings;

  private final JCheckBox sendEmailCheck = new JCheckBox(label("sendemail"));
  private final JTextField emailServerField = new JTextField(15);
  private final JTextField emailServerPortField = new JTextField(5);
  public final DefaultTextEditor emailToBox = new DefaultTextEditor();
  public final DefaultTextEditor emailFromBox = new DefaultTextEditor();
  private final JCheckBox smtpAuthCheck = new JCheckBox(label("smtpauth"));
  private final JTextField smtpUsernameField = new JTextField(15);
  private final JPasswordField smtpPasswordField = new JPasswordField(15);
  private final JCheckBox smtpSslCheck = new JCheckBox(label("smtpssl"));
  private final JCheckBox writeToDbCheck = new JCheckBox(label("writetodb"));
  public final JTextField dbPathField = new JTextField(20);
  public final JButton dbPathButton = new JButton(label("browse"));
  public final JTextField uploadDirField = new JTextField(20);
  public final JButton uploadDirButton = new JButton(label("browse"));
  private final JComboBox languageCombo = new JComboBox();
  private final JCheckBox debugCheck = new JCheckBox(label("debug"));
  /**
   * The grid row the next addRow call fills; each call uses one row.
   */
  private int row = 0;

  public ItemSettingsPanel(JDialog owner) {
    super(new GridBagLayout());
    this.owner = owner;

    // One completer serves both boxes; the tests show an address remembered from the To box
    // becoming an entry of the From box.
    ComboAutoComplete completer = new ComboAutoComplete();
    completer.addComboBox(emailToBox);
    completer.addComboBox(emailFromBox);

    Vector languages = new Vector();
    // Reads label.language.0, label.language.1 and so on until a key gives null, so the keys must
    // be numbered without gaps; a gap ends the list early.
    for (int i = 0; AppContext.messages.getString("label.language." + i) != null; i++) {
      languages.add(AppContext.messages.getString("label.language." + i));
    }
    languageCombo.setModel(new javax.swing.DefaultComboBoxModel(languages));

    // Read-only: only the wizard dialogs opened by the buttons write these paths.
    dbPathField.setEditable(false);
    uploadDirField.setEditable(false);
    dbPathButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Passes the settings kept at click time and the field the wizard should fill.
        new PublishWizardDialog(ItemSettingsPanel.this.owner, settings, dbPathField).setVisible(true);
      }
    });
    uploadDirButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The same wizard for the upload folder field, with an extra true argument.
        new PublishWizardDialog(ItemSettingsPanel.this.owner, settings, uploadDirField, true).setVisible(true);
      }
    });

    addRow(sendEmailCheck, null, null);
    addRow(new JLabel(label("emailserver")), emailServerField, null);
    addRow(new JLabel(label("emailport")), emailServerPortField, null);
    addRow(new JLabel(label("emailto")), emailToBox, null);
    addRow(new JLabel(label("emailfrom")), emailFromBox, null);
    // Both SMTP options sit in one row; any row has at most three cells.
    addRow(smtpAuthCheck, smtpSslCheck, null);
    addRow(new JLabel(label("smtpuser")), smtpUsernameField, null);
    addRow(new JLabel(label("smtppassword")), smtpPasswordField, null);
    addRow(writeToDbCheck, null, null);
    addRow(new JLabel(label("dbpath")), dbPathField, dbPathButton);
    addRow(new JLabel(label("uploaddir")), uploadDirField, uploadDirButton);
    addRow(new JLabel(label("language")), languageCombo, null);
    addRow(debugCheck, null, null);
  }

  private static String label(String key) {
    return AppContext.messages.getString("news.general." + key);
  }

  /**
   * third, when given, goes in a third cell after second.
   */
  private void addRow(JComponent first, JComponent second, JComponent third) {
    GridBagConstraints c = new GridBagConstraints();
    // gridx stays RELATIVE, so the components of one call sit left to right in the same row.
    c.gridy = row++;
    c.insets = new Insets(1, 5, 1, 5);
    c.anchor = GridBagConstraints.LINE_START;
    add(first, c);
    // Set after the first component is added, so the label or checkbox keeps its natural width
    // while later cells stretch across their column.
    c.fill = GridBagConstraints.HORIZONTAL;
    if (second != null) {
      add(second, c);
    }
    if (third != null) {
      add(third, c);
    }
  }

  public final void loadSettings(GeneralSettings settings) {
    this.settings = settings;
    sendEmailCheck.setSelected(settings.sendEmail);
    emailServerField.setText(settings.emailServer);
    emailServerPortField.setText(settings.emailServerPort);
    // Writing the editor's item shows the stored address without adding it to the box's entries.
    emailToBox.getEditor().setItem(settings.emailToAddress);
    emailFromBox.getEditor().setItem(settings.emailFromAddress);
    smtpAuthCheck.setSelected(settings.smtpAuth);
    smtpUsernameField.setText(settings.smtpUsername);
    smtpPasswordField.setText(settings.smtpPassword);
    smtpSslCheck.setSelected(settings.smtpSsl);
    writeToDbCheck.setSelected(settings.writeToDb);
    dbPathField.setText(settings.dbPath);
    uploadDirField.setText(settings.dbFileUploadDir);
    // The combo box is not editable, so a language missing from the list leaves the current
    // selection, at first the first language.
    languageCombo.setSelectedItem(settings.language);
    debugCheck.setSelected(settings.publishInDebugMode);
  }

  public final void saveSettings() {
    settings.sendEmail = sendEmailCheck.isSelected();
    settings.emailServer = emailServerField.getText();
    settings.emailServerPort = emailServerPortField.getText();
    // Reads the editor rather than the selection, so whatever text was typed is kept, even if it
    // is not an entry.
    settings.emailToAddress = (String) emailToBox.getEditor().getItem();
    settings.emailFromAddress = (String) emailFromBox.getEditor().getItem();
    settings.smtpAuth = smtpAuthCheck.isSelected();
    settings.smtpUsername = smtpUsernameField.getText();
    // getPassword returns a char array; the settings keep the password as a String.
    settings.smtpPassword = new String(smtpPasswordField.getPassword());
    settings.smtpSsl = smtpSslCheck.isSelected();
    settings.writeToDb = writeToDbCheck.isSelected();
    settings.dbPath = dbPathField.getText();
    settings.dbFileUploadDir = uploadDirField.getText();
    // Null if the resources list no languages.
    settings.language = (String) languageCombo.getSelectedItem();
    settings.publishInDebugMode = debugCheck.isSelected();
  }
}
