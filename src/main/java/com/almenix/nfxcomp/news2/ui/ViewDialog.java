/*
 * Builds a three-tab dialog that edits a ViewBean: a styles editor, a view tab with item, date and
 * details-page groups, and a general ItemSettingsPanel tied to the shared NewsSettingsBean.
 * setBean keeps the bean, and loadFrom copies it into the widgets, applying directly the enabled
 * states the checkbox listeners set. canClose checks the read-more text before saveTo writes the
 * widgets back. The details page is picked in a SiteBrowser tree that is used only under the
 * second combo option, and it is stored as an id from AppContext.assets.AddAsset, with -1 meaning
 * none. The date format is kept in settings.dateTimeFormat rather than in the bean.
 */
package com.almenix.nfxcomp.news2.ui;

import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfc.api.DNode;
import com.almenix.nfx.sitebrowser.SiteBrowser;
import com.almenix.nfx.util.ComponentExceptionHandler;
import com.almenix.nfxcomp.news2.beans.NewsSettingsBean;
import com.almenix.nfxcomp.news2.beans.ViewBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import news2.AppContext;
import news2.DateTimeFormatPanel;
import news2.ItemSettingsPanel;
import news2.OkCancelDialog;
import news2.StylesEditor;

/** The dialog that edits the news view settings. */
public class ViewDialog extends OkCancelDialog
{
  public static final long serialVersionUID = 7272675578626831947L;

  private JCheckBox numberItemsCheck;
  private JSpinner itemCountSpinner;
  private JCheckBox showReadMoreCheck;
  private JTextField readMoreField;
  private JCheckBox linkTitleCheck;
  private JTextField titleField;
  private JCheckBox showDateCheck;
  private JComboBox detailsPageCombo;
  private JLabel importantNoticeLabel;
  private JScrollPane treeScrollPane;
  /**
   * Holds the tree row remembered when the combo switches to the first option, which is reselected
   * when the combo switches back. A value of -1 means no row was selected.
   */
  private int selectedRow = -1;
  /**
   * Its tree drives both the combo listener's show and hide and the detailsPageId written by
   * saveTo.
   */
  private SiteBrowser siteBrowser;
  private DateTimeFormatPanel dateOptions;
  /**
   * Shared with generalPanel. This dialog reads and writes only its dateTimeFormat.
   */
  private NewsSettingsBean settings;

  private ViewBean viewBean;
  public ItemSettingsPanel generalPanel;

  private String viewFolder;
  private String baseDir;
  private StylesEditor stylesPanel;

  public ViewDialog(JFrame frame, String title, String baseDir, NewsSettingsBean settings)
  {
    super(frame, title);
    this.baseDir = baseDir;
    this.settings = settings;
    // Used in the styles path, giving baseDir/styles/view/styles.xml, the same file the
    // AdminDialog styles tab opens.
    viewFolder = "view";
    buildUi();
  }

  @Override
  public final void buildUi()
  {
    // super.buildUi() runs before any use of the inherited tabs and contentPanel. The tabs are
    // added in this order: styles, view, general.
    super.buildUi();

    tabs.addTab(AppContext.messages.getString("news.view.tab2.title"), createStylesPanel());
    tabs.addTab(AppContext.messages.getString("news.view.tab1.title"), createViewTab());
    generalPanel = new ItemSettingsPanel(this);
    generalPanel.loadSettings(settings);
    tabs.addTab(AppContext.messages.getString("news.general.title"), generalPanel);

    setContentPane(contentPanel);
    pack();
  }

  /**
   * Loads baseDir/styles/view/styles.xml. BOTH fill with weights of 1 lets the editor fill the
   * whole tab. On failure the trace is printed and stylesPanel stays null, so saveTo and loadFrom
   * keep the stored style.
   */
  private final JPanel createStylesPanel()
  {
	JPanel containerPanel = new JPanel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	try
	{
	  stylesPanel = new StylesEditor(	baseDir +
				      					File.separator + "styles" +
				      					File.separator + viewFolder +
				      					File.separator + "styles.xml");

	  c.anchor = GridBagConstraints.PAGE_START;
	  c.gridx = 0;
	  c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
	  containerPanel.add(stylesPanel, c);
	}
	catch(Exception v)
	{
	  v.printStackTrace();
	}
    return containerPanel;
  }

  private final JPanel createItemsPanel()
  {
    JPanel viewContainer = new JPanel();
    viewContainer.setLayout( new BoxLayout(viewContainer, BoxLayout.PAGE_AXIS));
    viewContainer.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.view.tab1.bordertext1")));

    // The GridLayout replaces the BoxLayout set just above, giving five equal-height rows: title,
    // item limit, link titles, read-more check and read-more text.
    viewContainer.setLayout(new GridLayout(5,1));

    JLabel titleLabel = new JLabel(AppContext.messages.getString("news.view.label.newstitle"));
    titleField = new JTextField(20);
    JPanel jPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    jPanel2.add(titleLabel);
    jPanel2.add(titleField);

    viewContainer.add(jPanel2);


    numberItemsCheck = new JCheckBox(AppContext.messages.getString("news.view.label.numberitems"), true);
    // Enables the count spinner only while the limit box is ticked. The box starts ticked, so the
    // spinner starts enabled.
    numberItemsCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        itemCountSpinner.setEnabled(numberItemsCheck.isSelected());
      }
    });
    // Starts at 5 and allows 1 to 999 items. loadFrom overwrites it with the bean's itemCount.
    SpinnerNumberModel model = new SpinnerNumberModel(5, 1, 999, 1);
    itemCountSpinner = new JSpinner(model);
    itemCountSpinner.setPreferredSize(new Dimension(50, 20));
    JLabel labelCont = new JLabel(AppContext.messages.getString("news.view.label.numberitemscont"));

    JPanel jPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    jPanel3.add(numberItemsCheck);
    jPanel3.add(itemCountSpinner);
    jPanel3.add(labelCont);
    viewContainer.add(jPanel3);

    linkTitleCheck = new JCheckBox(AppContext.messages.getString("news.view.linktitle.text"));
    JPanel jPanel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    jPanel4.add(linkTitleCheck);
    viewContainer.add(jPanel4);

    showReadMoreCheck = new JCheckBox(AppContext.messages.getString("news.view.showreadmore.label"), true);
    // Enables the read-more text only while the check is set. In that same case canClose requires
    // the text to be non-empty.
    showReadMoreCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        readMoreField.setEnabled(showReadMoreCheck.isSelected());
      }
    });
    JPanel jPanel5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    jPanel5.add(showReadMoreCheck);
    viewContainer.add(jPanel5);

    JLabel labelText = new JLabel(AppContext.messages.getString("news.view.label.readmorelinklabel"));
    readMoreField = new JTextField(20);
    // RIGHT alignment places the label and field at the right end of the last row, under the
    // read-more check.
    JPanel jPanel6 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    jPanel6.add(labelText);
    jPanel6.add(readMoreField);

    viewContainer.add(jPanel6);

    return viewContainer;
  }

  private final JPanel createDatePanel()
  {
    JPanel dateContainer = new JPanel(new BorderLayout());
    dateContainer.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.view.tab1.bordertext3")));

    // GridBagLayout replaces the BorderLayout passed to the constructor, so gbc places the three
    // rows below.
    dateContainer.setLayout(new GridBagLayout());

    dateOptions = new DateTimeFormatPanel();
    showDateCheck = new JCheckBox(AppContext.messages.getString("news.view.showdate.text"), true);
    // The format and time-zone controls follow the check. loadFrom makes the same calls itself
    // because setSelected fires no action event.
    showDateCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        dateOptions.setFormatEnabled(showDateCheck.isSelected());
        dateOptions.setTimeZoneEnabled(showDateCheck.isSelected());
      }
    });
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    dateContainer.add(showDateCheck, gbc);

    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    dateContainer.add(dateOptions, gbc);

    // The empty panel in row 2 fills vertically. Every row keeps weighty 1, so the three rows
    // share any extra height.
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    gbc.fill = GridBagConstraints.VERTICAL;
    dateContainer.add(new JPanel(), gbc);

    return dateContainer;
  }

  private final JPanel createDetailsPanel()
  {
    JPanel detailsContainer = new JPanel(new BorderLayout());
    detailsContainer.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.view.tab1.bordertext2")));
    detailsContainer.setLayout(new GridBagLayout());


    GridBagConstraints g = new GridBagConstraints();
    g.gridx = 0;
    g.gridy = 0;
    g.insets = new Insets(3, 3, 3, 3);
    g.anchor = GridBagConstraints.FIRST_LINE_START;
    detailsContainer.add(new JLabel(AppContext.messages.getString("news.view.label.openpage")), g);

    g.gridx = 1;
    // The listener compares the current selection with the option 2 text to decide whether the
    // tree is in use.
    String[] detailsTypes = new String[]
                     {
                       AppContext.messages.getString("news.view.detailspage.option1.text"),
                       AppContext.messages.getString("news.view.detailspage.option2.text")
                     };
    detailsPageCombo = new JComboBox(detailsTypes);
    detailsPageCombo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // loadFrom's setSelectedIndex also fires this listener with the comboBoxChanged command,
        // so the tree's visibility follows the loaded detailsPageId.
        if ("comboBoxChanged".equals(ae.getActionCommand()) && siteBrowser != null)
        {
          boolean enabled = AppContext.messages.getString("news.view.detailspage.option2.text")
                        .equals(detailsPageCombo.getSelectedItem());
          // With option 1 the notice is replaced by blank two-line HTML, so the label keeps two
          // lines of height.
          importantNoticeLabel.setText(
              enabled ? AppContext.messages.getString("news.view.important_notice.label") :
              "<html>&nbsp;<br>&nbsp;</html>");

          siteBrowser.getTree().setVisible(enabled);
          treeScrollPane.setBorder(enabled ? BorderFactory.createBevelBorder(BevelBorder.LOWERED) :
                                             BorderFactory.createEmptyBorder());

          if(enabled == false)
          {
            // remember the selected page so it can be restored later
            selectedRow = siteBrowser.getTree().getSelectionRows() != null &&
                          siteBrowser.getTree().getSelectionRows().length > 0 ?
                          siteBrowser.getTree().getSelectionRows()[0] : -1;
            siteBrowser.getTree().setSelectionRow(-1);
            treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
          }
          else
          {
            // Restores the row saved by the last hide. In loadFrom this runs before the matching
            // loop, which then replaces the selection through clearSelection and addSelectionRow.
            siteBrowser.getTree().setSelectionRow(selectedRow);
            treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
          }
        }
      }
    });

    detailsContainer.add(detailsPageCombo, g);

    g.gridx = 2;
    g.anchor = GridBagConstraints.LINE_END;
    importantNoticeLabel = new JLabel(AppContext.messages.getString("news.view.important_notice.label"));

    detailsContainer.add(importantNoticeLabel, g);

    ComponentExceptionHandler exceptionHandler = new ComponentExceptionHandler(null);
    // If SiteBrowser cannot be created, the trace is printed and siteBrowser and treeScrollPane
    // stay null; the combo listener, saveTo and loadFrom then leave the details page as it is.
    try
    {
      siteBrowser = new SiteBrowser("", AppContext.appName, exceptionHandler);
      treeScrollPane = new JScrollPane(siteBrowser.getTree());
      treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      treeScrollPane.setMinimumSize(new Dimension(500, 150));
      treeScrollPane.setPreferredSize(new Dimension(500, 150));
      treeScrollPane.setAlignmentX(0.0f);
      // Row 1 spans all three columns under the label, combo and notice. BOTH fill lets the tree
      // take the group's full width and height.
      g.gridx = 0;
      g.gridy = 1;
      g.gridwidth = 3;
      g.anchor = GridBagConstraints.CENTER;
      g.fill = GridBagConstraints.BOTH;
      detailsContainer.add(treeScrollPane, g);
    }
    catch(com.almenix.nfx.util.InternalError e)
    {
      e.printStackTrace();
    }
    catch(Throwable e)
    {
      e.printStackTrace();
    }
    return detailsContainer;
  }

  public final JPanel createViewTab()
  {
    // Building the three groups here also creates the widgets and siteBrowser that loadFrom and
    // saveTo use.
    JPanel viewContainer  = createItemsPanel();
    JPanel dateContainer  = createDatePanel();
    JPanel detailsContainer = createDetailsPanel();

    JPanel upperContainer = new JPanel();
    upperContainer.setLayout(new GridBagLayout());
    GridBagConstraints g = new GridBagConstraints();
    g.fill = GridBagConstraints.BOTH;
    // Both groups end up with weightx 1, so extra width is split evenly between them. The date
    // group also carries weighty 1.
    g.gridx = 0; g.gridy = 0; g.weightx = 1; g.anchor = GridBagConstraints.FIRST_LINE_START;
    upperContainer.add(viewContainer, g);
    g.gridx = 1; g.weighty = 1;
    upperContainer.add(dateContainer, g);

    JPanel viewPrivateTab = new JPanel();
    viewPrivateTab.setLayout(new GridBagLayout());
    g = new GridBagConstraints();

    g.fill = GridBagConstraints.HORIZONTAL; g.anchor = GridBagConstraints.FIRST_LINE_START;
    g.gridx = 0;
    g.gridy = 0;
    g.weightx = 1;
    g.weighty = 1;
    viewPrivateTab.add(upperContainer, g);

    // The details group goes below with BOTH fill. It keeps weightx and weighty of 1, so the two
    // rows share extra height.
    g.gridy = 1;
    g.gridx = 0;
    g.fill = GridBagConstraints.BOTH;
    viewPrivateTab.add(detailsContainer, g);

    return viewPrivateTab;
  }

  public final void saveTo(ViewBean view)
  {
    // The spinner is read even while it is disabled, so itemCount keeps the last value when
    // useLimit is false.
    view.itemCount = ((Integer)itemCountSpinner.getValue()).intValue();
    view.useLimit = numberItemsCheck.isSelected();
    view.newsTitle = titleField.getText();
    view.linkTitles = linkTitleCheck.isSelected();
    view.showReadMore = showReadMoreCheck.isSelected();
    view.readMoreText = readMoreField.getText();
    view.showDate = showDateCheck.isSelected();
    // The date format goes into the shared settings, not into the ViewBean.
    settings.dateTimeFormat = dateOptions.getSettings();

    // The selected page is registered through AppContext.assets.AddAsset and its id saved in
    // detailsPageId. -1 means no page is selected; without a site browser the stored id stays.
    int selectionAssetId = siteBrowser == null ? view.detailsPageId : -1;
    // For example, with row 3 selected, the node at that row is registered and its id is stored.
    // With nothing selected the id is -1, which loadFrom maps back to the first combo option.
    if (siteBrowser != null && siteBrowser.getTree().getSelectionRows() != null &&
        siteBrowser.getTree().getSelectionRows().length > 0)
    {
      DNode node = siteBrowser.getSelectedNode();
      selectionAssetId = AppContext.assets.AddAsset(node);
    }
    view.detailsPageId = selectionAssetId;
    if (stylesPanel == null)
    {
      return;
    }
    // Only the first CSS file is kept. A null or empty list stores null, so the next loadFrom
    // falls back to view.style.
    view.style = stylesPanel.getStyle();
    List<File> l = stylesPanel.getCssFiles();
    File cssFile = null;
    if(l !=null && l.size()!=0)
    {
      cssFile = l.get(0);
    }
    view.cssFile = cssFile;
  }

  @Override
  public final boolean canClose()
  {
    // The read-more text is required while showReadMoreCheck is set. Validation runs before
    // saveTo, so a rejected close writes nothing.
    if(showReadMoreCheck.isSelected() && readMoreField.getText().equals(""))
    {
      new DMessageBox().Warning(AppContext.messages.getString("news.readmorelink.missing"));
      return false;
    }

    saveTo(viewBean);
    generalPanel.saveSettings();
    return true;
  }

  public final ViewBean getBean()
  {
    // When validation fails, the warning still shows, and viewBean comes back without the widget
    // values written into it.
    canClose();
    return viewBean;
  }

  /**
   * Must run before canClose or getBean, since both save into viewBean.
   */
  public final void setBean(ViewBean view)
  {
    viewBean = view;
    loadFrom(viewBean);
  }

  public final void loadFrom(ViewBean view)
  {
    // setSelected fires no action event, so the enabled states that the checkbox listeners would
    // set are applied here directly.
    numberItemsCheck.setSelected(view.useLimit);
    itemCountSpinner.setValue(new Integer(view.itemCount));
    itemCountSpinner.setEnabled(numberItemsCheck.isSelected());
    titleField.setText(view.newsTitle);
    linkTitleCheck.setSelected(view.linkTitles);
    showReadMoreCheck.setSelected(view.showReadMore);
    readMoreField.setEnabled(showReadMoreCheck.isSelected());
    readMoreField.setText(view.readMoreText);
    showDateCheck.setSelected(view.showDate);
    dateOptions.setFormatEnabled(showDateCheck.isSelected());
    dateOptions.setTimeZoneEnabled(showDateCheck.isSelected());
    dateOptions.setSettings(settings.dateTimeFormat);
    // An id of 0 or more selects option 2, and any negative id selects option 1. The next line
    // applies the same test, turning every negative id into -1 so the search below is skipped.
    detailsPageCombo.setSelectedIndex(view.detailsPageId >= 0 ? 1 : 0);

    int siteId = view.detailsPageId >= 0 ? view.detailsPageId : -1;
    // The loop re-reads getRowCount, so rows revealed by expanding a node are expanded too,
    // opening every level. totalRows is taken only afterwards; without a site browser it is 0.
    for(int i=0; siteBrowser != null && i<siteBrowser.getTree().getRowCount(); ++i)
    {
      siteBrowser.getTree().expandRow(i);
    }
    int totalRows = siteBrowser == null ? 0 : siteBrowser.getTree().getRowCount();

    // select the first tree row whose path contains the stored asset
    if(siteId != -1)
    {
      for(int i=0; i<totalRows; ++i)
      {
        // Each row's path is walked from index 0 to its last node, comparing siteId with the id
        // AddAsset gives each node, which is the call saveTo uses to store it. Parents come before
        // children in row order, so the first match is the page's own row: with rows P and P/C and
        // siteId taken from P, row P matches and row P/C is never reached.
        TreePath p = siteBrowser.getTree().getPathForRow(i);
        int idx = 0;
        while(idx < p.getPathCount())
        {
          DefaultMutableTreeNode n = (DefaultMutableTreeNode) p.getPathComponent(idx);
          DNode node = (DNode) n.getUserObject();
          int asset = AppContext.assets.AddAsset(node);

          if(siteId == asset)
          {
            siteBrowser.getTree().scrollRowToVisible(i);
            siteBrowser.getTree().clearSelection();
            siteBrowser.getTree().addSelectionRow(i);
            // Setting i to totalRows together with break ends both the path walk and the row loop
            // after the first match.
            i = totalRows;
            break;
          }

          idx++;
        }
    	}
    }

	// A stored file takes precedence; the style is used only when cssFile is null.
	if(stylesPanel == null)
	{
	  return;
	}
	if(view.cssFile != null)
	{
      stylesPanel.setCssFile(view.cssFile);
	}
	else
	{
      stylesPanel.setStyle(view.style);
	}
  }

}
