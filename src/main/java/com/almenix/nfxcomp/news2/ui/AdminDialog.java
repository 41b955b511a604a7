/*
 * Builds a four-tab dialog for an AdminBean: a styles editor, a fields table with a photo text
 * box, a password and page-size tab, and a general ItemSettingsPanel bound to the shared
 * NewsSettingsBean. buildUi creates every widget from the constructor. setBean keeps the
 * AdminBean, and loadFrom copies its values into the widgets. canClose checks the password and
 * only then calls saveTo, which writes the widgets back into that bean and the table rows into
 * settings, before generalPanel saves its settings. When the styles editor cannot be created,
 * stylesPanel stays null and both copy methods skip the style fields.
 */
package com.almenix.nfxcomp.news2.ui;

import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfxcomp.news2.FieldsTableModel;
import com.almenix.nfxcomp.news2.beans.AdminBean;
import com.almenix.nfxcomp.news2.beans.NewsSettingsBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableColumn;

import news2.AppContext;
import news2.ItemSettingsPanel;
import news2.OkCancelDialog;
import news2.StylesEditor;

/** The dialog that edits the news admin settings.
 */

public class AdminDialog extends OkCancelDialog
{
  public static final long serialVersionUID = -3798060149265676134L;

  private JTextField photoTextField;
  private JSpinner pageSizeSpinner;
  private JTable fieldsTable;
  /**
   * Filled from settings.fields on the first loadFrom and read cell by cell in saveTo.
   */
  private FieldsTableModel tableModel;
  private NewsSettingsBean settings;
  public ItemSettingsPanel generalPanel;
  /**
   * Set only by setBean. canClose saves into it, so setBean must run before canClose.
   */
  public AdminBean adminBean;
  private String baseDir;
  private StylesEditor stylesPanel;
  private JTextField passwordField;

  /**
   * Fields are stored before buildUi runs, since the styles tab reads baseDir and the general
   * tab loads from settings.
   */
  public AdminDialog(JFrame frame, String title, String baseDir, NewsSettingsBean settings)
  {
    super(frame, title);
    this.baseDir = baseDir;
    this.settings = settings;
    buildUi();
  }

  @Override
  public final void buildUi()
  {
    // super.buildUi() runs before any use of the inherited tabs and contentPanel. The tabs are
    // added in this order: styles, fields, settings, general.
    super.buildUi();

    tabs.addTab(AppContext.messages.getString("news.admin.tab1.title"), createStylesPanel());
    tabs.addTab(AppContext.messages.getString("news.admin.tab2.title"), createFieldsPanel());
    tabs.addTab(AppContext.messages.getString("news.admin.tab3.title"), createSettingsPanel());
    generalPanel = new ItemSettingsPanel(this);
    // generalPanel loads from the same settings object whose fields list this dialog's table
    // writes back, so both tabs edit one NewsSettingsBean.
    generalPanel.loadSettings(settings);
    tabs.addTab(AppContext.messages.getString("news.general.title"), generalPanel);

    setContentPane(contentPanel);
    pack();
  }

  /**
   * The styles file is baseDir/styles/view/styles.xml; with baseDir "site" on Unix this is
   * site/styles/view/styles.xml. If StylesEditor throws, the trace is printed and an empty panel
   * is returned, leaving stylesPanel null, so loadFrom and saveTo keep the stored style.
   */
  private final JPanel createStylesPanel()
  {
	JPanel containerPanel = new JPanel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	// NONE keeps the editor at its preferred size instead of stretching it to fill the tab.
	c.fill = GridBagConstraints.NONE;
	try
	{
	  stylesPanel = new StylesEditor(baseDir +
      									  File.separator + "styles" +
      									  File.separator + "view" +
      									  File.separator + "styles.xml");

	  c.anchor = GridBagConstraints.PAGE_START;
	  c.gridx = 0;
	  c.gridy = 0;
	  containerPanel.add(stylesPanel, c);

	}
	catch(Exception v)
	{
	  v.printStackTrace();
	}
    return containerPanel;
  }
  
  public final JPanel createFieldsPanel()
  {
    photoTextField = new JTextField(20);
    JLabel phototextLabel = new JLabel(AppContext.messages.getString("news.add.label.phototext") + ":");
    Vector<String> colNames = new Vector<String>();

    colNames.add(AppContext.messages.getString("news.admin.grid.head1.text"));
    colNames.add(AppContext.messages.getString("news.admin.grid.head2.text"));
    colNames.add(AppContext.messages.getString("news.admin.grid.head3.text"));
    colNames.add(AppContext.messages.getString("news.admin.grid.head4.text"));

    // The four header strings set the table's columns. The width setup below reads columns 0 to 3
    // from the column model that JTable builds from this model.
    tableModel = new FieldsTableModel(colNames);

    fieldsTable = new JTable(tableModel);
    JScrollPane fieldsScrollpane = new JScrollPane(fieldsTable);
    fieldsTable.setPreferredScrollableViewportSize(new Dimension(500, 90));
    // Each column's preferred width equals its maximum, so a column can shrink but never grow: 100
    // + 300 + 80 + 80 gives 560 pixels at most, wider than the 500-pixel viewport set above.
    TableColumn column = fieldsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(100);
    column.setMaxWidth(100);

    column = fieldsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(300);
    column.setMaxWidth(300);

    column = fieldsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(80);
    column.setMaxWidth(80);

    column = fieldsTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(80);
    column.setMaxWidth(80);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    JPanel groupPanel1 = new JPanel();
    groupPanel1.setLayout(new BoxLayout(groupPanel1, BoxLayout.X_AXIS));
    groupPanel1.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.add.tab1.bordertext")));

    JPanel groupPanel2 = new JPanel();
    groupPanel2.setLayout(new BoxLayout(groupPanel2, BoxLayout.X_AXIS));
    groupPanel2.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.add.tab2.bordertext")));

    JPanel upperPanel = new JPanel(new GridBagLayout());
    upperPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

    GridBagConstraints gridBagConstraints;

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);


    JPanel photoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    photoPanel.add(phototextLabel);
    photoPanel.add(photoTextField);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    upperPanel.add(photoPanel, gridBagConstraints);

    // The filler at row 4 takes weights of 1 in both directions, so all extra space goes to it and
    // the photo row stays at the top.
    JPanel fillerPanel = new JPanel();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    upperPanel.add(fillerPanel, gridBagConstraints);

    groupPanel1.add(upperPanel);
    groupPanel2.add(fieldsScrollpane);

    // Under the Y_AXIS BoxLayout the groups stack in the order added, with the photo text group
    // above the table group.
    panel.add(groupPanel1, BorderLayout.NORTH);
    panel.add(groupPanel2, BorderLayout.NORTH);

    JPanel adminPrivateTab = new JPanel(new BorderLayout());

    // NORTH in a BorderLayout keeps the stacked groups at their preferred height at the top of the
    // tab.
    adminPrivateTab.add(panel, BorderLayout.NORTH);

    return adminPrivateTab;
  }

  public final JPanel createSettingsPanel()
  {
    passwordField = new JTextField(20);
    JLabel passwordLabel = new JLabel(AppContext.messages.getString("news.label.password") + ":");
    // Starts at 10 and allows 1 to 100 in steps of 1. loadFrom replaces the start value with the
    // bean's page size.
    SpinnerNumberModel pageSizeModel = new SpinnerNumberModel(10, 1, 100, 1);

    pageSizeSpinner = new JSpinner(pageSizeModel);
    pageSizeSpinner.setPreferredSize(new Dimension(50, 20));
    JLabel pageSizeLabel = new JLabel(AppContext.messages.getString("news.admin.pagesize.label") + ":");

    JPanel upperPanel = new JPanel(new GridBagLayout());
    GridBagConstraints g = new GridBagConstraints();
    g.insets = new Insets(0,5,5,5);

    g.fill = GridBagConstraints.HORIZONTAL;
    g.anchor = GridBagConstraints.WEST;
    g.weightx = 0;
    g.weighty = 0;

    g.gridx = 0; g.gridy = 0;
    upperPanel.add(passwordLabel, g);

    g.gridx = 1;
    upperPanel.add(passwordField, g);

    g.gridx = 0; g.gridy = 1;
    upperPanel.add(pageSizeLabel, g);

    g.gridx = 1;
    // NONE keeps the spinner at its preferred 50 by 20 size, while the password field, still under
    // HORIZONTAL, stretches across its column.
    g.fill = GridBagConstraints.NONE;
    upperPanel.add(pageSizeSpinner ,g);

    JPanel adminPrivateTab = new JPanel(new BorderLayout());
    adminPrivateTab.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.admin.tab1.bordertext")));
    adminPrivateTab.add(upperPanel, BorderLayout.NORTH);

    return adminPrivateTab;
  }

  /**
   * Requires buildUi to have run. Table rows come from settings.fields, not from admin, and each
   * entry must be an Object[] row.
   */
  public final void loadFrom(AdminBean admin)
  {
    passwordField.setText(admin.password);
    photoTextField.setText(admin.imageRequire);
    pageSizeSpinner.setValue(new Integer(admin.pageSize));
	// Rows are added only while the table is empty, so calling setBean again does not append the
	// settings fields a second time.
	if(tableModel.getRowCount() == 0)
	{
	  for(int i=0; i<settings.fields.size(); ++i)
	  {
        tableModel.addRow((Object[]) settings.fields.get(i));
	  }
	}
	if(stylesPanel == null)
	{
	  return;
	}
	// A stored CSS file takes precedence over the style value, which is used only when cssFile is
	// null.
	if(admin.cssFile != null)
	{
	  stylesPanel.setCssFile(admin.cssFile);
	}
	else
	{
      stylesPanel.setStyle(admin.style);
	}
  }

  public final void saveTo(AdminBean admin)
  {
    // Password, image text, page size and the table are written before the stylesPanel check, so
    // they are saved even when the styles editor failed to load.
    admin.password = passwordField.getText();
    admin.imageRequire = photoTextField.getText();
    admin.pageSize = ((Integer)pageSizeSpinner.getValue()).intValue();
    ArrayList<Object[]> list = new ArrayList<Object[]>();

	// Copies every cell into new row arrays. With 2 rows and 4 columns this makes 8 getValueAt
	// calls and hands setFields a list of two Object[4] rows.
	Object[][] fieldsList = new Object[tableModel.getRowCount()][tableModel.getColumnCount()];
	for(int r=0; r<tableModel.getRowCount(); ++r)
	{
	  for(int c=0; c<tableModel.getColumnCount(); ++c)
	  {
        fieldsList[r][c] = tableModel.getValueAt(r, c);
	  }
	}

	for(int i=0; i<fieldsList.length; ++i)
	{
      list.add(fieldsList[i]);
	}
    settings.setFields(list);
    if(stylesPanel == null)
    {
      return;
    }
    admin.style = stylesPanel.getStyle();
    // Only the first file from getCssFiles is kept. A null or empty list stores a null cssFile,
    // which loadFrom then treats as a signal to use the style value.
    List<File> l = stylesPanel.getCssFiles();
    File cssFile = null;
    if(l !=null && l.size()!=0)
    {
      cssFile = l.get(0);
    }
    admin.cssFile = cssFile ;
  }

  public final void setBean(AdminBean admin)
  {
    adminBean = admin;
    loadFrom(adminBean);
  }

  public final boolean validatePassword()
  {
    // Only the empty string is rejected, so a password of spaces passes. The warning box is shown
    // before false is returned.
    if(passwordField.getText().equals(""))
    {
      new DMessageBox().Warning(AppContext.messages.getString("news.password.warnig"));
      return false;
    }

    return true;
  }

  public final boolean isStylesValid()
  {
      // Returns true in every case, so in canClose only validatePassword can block closing.
      return true;
  }

  @Override
  public final boolean canClose()
  {
    // Validation runs before saveTo, so a rejected close leaves adminBean and settings unchanged.
    if(!validatePassword() ||
       !isStylesValid())
    {
      return false;
    }

    saveTo(adminBean);
    // Runs after saveTo has written the table rows into settings.
    generalPanel.saveSettings();
    return true;
  }
}
