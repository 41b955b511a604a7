/*
 * Edits how one news item is shown, in a tabbed dialog that works on a ViewBean and a shared
 * NewsSettingsBean. The constructor builds three tabs: a styles editor, a page of details,
 * back-link, navigation and date controls, and an ItemSettingsPanel loaded from the settings.
 * setViewBean keeps the bean and copies its values into the controls. canClose checks the
 * back-link text, then writes the controls back into that same bean and into the settings. The
 * date-time format is kept in the settings, not the bean, so a successful close changes both
 * objects.
 */
package com.almenix.nfxcomp.news2.ui;

import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfxcomp.news2.beans.NewsSettingsBean;
import com.almenix.nfxcomp.news2.beans.ViewBean;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import news2.AppContext;
import news2.DateTimeFormatPanel;
import news2.ItemSettingsPanel;
import news2.OkCancelDialog;
import news2.StylesEditor;

public class ViewItemDialog extends OkCancelDialog
{
	public static final long serialVersionUID = 7272675578626831947L;

	/**
	 * The bean being edited, set by setViewBean and updated in place by canClose; it is null until
	 * setViewBean runs.
	 */
	private ViewBean viewBean;

	/**
	 * Loaded from settings in buildUi and told to save in canClose, after the bean has been
	 * written.
	 */
	public ItemSettingsPanel generalPanel;
	
	/**
	 * Set to "viewitem" by the constructor; it names the subfolder the style file is read from.
	 */
	private String itemType;
	
	//Date
	private DateTimeFormatPanel dateTimePanel;
	private JCheckBox showDateCheck;
	
	private JCheckBox showNavigationCheck;
	private JCheckBox showBackLinkCheck;
	private JTextField detailsField;
	/**
	 * Root folder that createStylesPanel joins with the styles subfolder and itemType.
	 */
	private String baseDir;
	
	//Styles
	private StylesEditor stylesEditor;
	
	private JTextField backLinkField;

	/**
	 * Held by reference: loadFromBean reads its dateTimeFormat, applyToBean replaces that value,
	 * and the general panel loads from it.
	 */
	private NewsSettingsBean settings;
	
	public ViewItemDialog(JFrame parent, String title, String baseDir, NewsSettingsBean settings)
	{
		super(parent,title);
		this.baseDir = baseDir; 
		this.itemType = "viewitem"; 
		this.settings = settings;
		// buildUi runs only after the fields are assigned: createStylesPanel builds its path from
		// baseDir and itemType, and the general panel reads settings.
		buildUi();
	}
	
	public final void buildUi()
	{
		super.buildUi();
		
		// Styles come first, then the main controls, then the general settings, which fixes the
		// tab order the user sees.
		tabs.addTab(AppContext.messages.getString("news.view.tab2.title"),createStylesPanel());
		tabs.addTab(AppContext.messages.getString("news.view.tab1.title") ,createMainPanel());
		
		generalPanel = new ItemSettingsPanel(this);
		generalPanel.loadSettings(settings);
		tabs.addTab(AppContext.messages.getString("news.general.title"), generalPanel);
		
		setContentPane(contentPanel);
		pack();
	}
	
	private final JPanel createStylesPanel()
	{
		JPanel ret = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		try 
		{
			// With baseDir "d" on Windows this opens d\styles\viewitem\styles.xml. If the editor
			// cannot be built, the trace is printed, an empty panel is returned and stylesEditor
			// stays null, so applyToBean and loadFromBean keep the stored style.
			stylesEditor = new StylesEditor(
				baseDir 
				+ File.separator + "styles"
				+ File.separator + this.itemType
				+ File.separator + "styles.xml");
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.gridx = 0; c.gridy = 0;
			c.weightx = 1.0; c.weighty = 1.0;
			ret.add(stylesEditor, c);
		} 
		catch (Exception e) {e.printStackTrace();}
		return ret;
	}
	
	private final JPanel createDatePanel()
	{
		JPanel ret = new JPanel(new BorderLayout());
		ret.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.view.tab1.bordertext3")));	
		ret.setLayout(new GridBagLayout());
		
		// No values are set here; loadFromBean later fills this panel from
		// settings.dateTimeFormat.
		dateTimePanel = new DateTimeFormatPanel();
		
		// The date format and time zone controls follow this box on user clicks. setSelected in
		// loadFromBean fires no ActionEvent, so loadFromBean syncs them by hand.
		showDateCheck = new JCheckBox(AppContext.messages.getString("news.view.showdate.text"),true);
		showDateCheck.addActionListener(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent event)
				{
					getDateTimePanel(ViewItemDialog.this).setFormatEnabled(getShowDateCheck(ViewItemDialog.this).isSelected());
					getDateTimePanel(ViewItemDialog.this).setTimeZoneEnabled(getShowDateCheck(ViewItemDialog.this).isSelected());
				}
			}
		);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0; c.gridy=0;
		// c is reused, so weighty stays 1.0 for all three rows, and the blank panel in row 2 fills
		// the height left under the controls.
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		ret.add(showDateCheck,c);
		c.gridy=1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		ret.add(dateTimePanel,c);
		c.gridy=2;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.VERTICAL;
		ret.add(new JPanel(),c);
		
		return ret;	
	}
	
	private final JPanel createDetailsPanel()
	{
		JPanel ret = new JPanel(new GridBagLayout());
		ret.setBorder(BorderFactory.createTitledBorder(AppContext.messages.getString("news.view.tab1.bordertext1")));	
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0; c.gridy=0;
		// Row 0 holds the details-title label and its field across three columns. Rows 1 and 2
		// hold the two check boxes across all four columns. Row 3 puts the back-link label in
		// column 1 and its field in column 2, which indents them under their check box.
		c.insets = new Insets(3,0,3,0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		ret.add(new JLabel(AppContext.messages.getString("news.view.detailstitle.label")), c);
		
		c.gridx=1;c.gridy=0;
		c.gridwidth = 3;
		c.insets = new Insets(3,5,3,0);
		detailsField = new JTextField(15);
		ret.add(detailsField,c);
		c.gridx=0;c.gridy=1;
		c.gridwidth = 4;
		c.insets = new Insets(3,0,3,0);
		showNavigationCheck = new JCheckBox(AppContext.messages.getString("news.view.shownavigation.label"));
		ret.add(showNavigationCheck,c);
		
		c.gridx=0;c.gridy=2;
		c.gridwidth = 4;
		showBackLinkCheck = new JCheckBox(AppContext.messages.getString("news.view.showbacklink.label"));
		// The back-link field follows this box, again on user clicks and in loadFromBean.
		showBackLinkCheck.addActionListener(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent event)
				{
					getBackLinkField(ViewItemDialog.this).setEnabled(getShowBackLinkCheck(ViewItemDialog.this).isSelected());
				}
			}
		);
		
		ret.add(showBackLinkCheck,c);

		c.gridx=1;c.gridy=3;
		c.gridwidth = 1;
		c.insets = new Insets(3,0,0,10);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		ret.add(new JLabel(AppContext.messages.getString("news.view.label.readmorelinklabel")),c);
		
		c.gridx=2;c.gridy=3;
		c.insets = new Insets(3,5,4,10);
		// The field starts enabled; only a click on the check box or loadFromBean changes that.
		backLinkField = new JTextField(15);
		ret.add(backLinkField,c);
		
		return ret;
	}
	
	public final JPanel createMainPanel()
	{
		JPanel ret = new JPanel();
		ret.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JPanel detailsPanel = createDetailsPanel();
		JPanel datePanel = createDatePanel();
		JPanel filler = new JPanel();
		
		// The details and date panels share row 0, and weightx stays 1.0 for both, so extra width
		// is split evenly between them.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx=0;
		c.gridy=0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		ret.add(detailsPanel,c);
		
		c.fill = GridBagConstraints.BOTH;
		c.gridx=1;
		ret.add(datePanel,c);
		
		// The filler spans both columns with weighty 1.0 and takes the spare height, which keeps
		// both panels at the top.
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=2;
		c.weighty = 1.0;
		ret.add(filler,c);

		return ret;
	}
	
	/**
	 * Writes the controls into the bean. loadFromBean reads the same fields back, so change both
	 * together.
	 */
	public final void applyToBean(ViewBean viewBean)
	{
		viewBean.detailsTitle = detailsField.getText();
		viewBean.showBackLink = showBackLinkCheck.isSelected();
		viewBean.backLinkText = backLinkField.getText();
		viewBean.showNavigation = showNavigationCheck.isSelected();
		viewBean.showDate = showDateCheck.isSelected();
		
		// Without a styles editor the stored style and file stay.
		if (stylesEditor != null) viewBean.itemStyle = stylesEditor.getStyle();
		List<File> cssFiles;
		// The first file in the editor's CSS list becomes itemCssFile. A null or empty list sets
		// it to null, and loadFromBean then falls back to itemStyle.
		if (stylesEditor != null) viewBean.itemCssFile = ((cssFiles = stylesEditor.getCssFiles()) == null || cssFiles.size() == 0 ? null : cssFiles.get(0));
		
		// The format goes into the shared settings, so it is stored outside the bean that
		// getSavedBean returns.
		settings.dateTimeFormat = dateTimePanel.getSettings();
	}
	
	public final boolean canClose()
	{
		// An empty back-link text blocks closing while the back-link box is on, but whitespace
		// alone passes. setViewBean must have been called first, since the bean is written in
		// place.
		if (showBackLinkCheck.isSelected() && backLinkField.getText().equals(""))
		{
			new DMessageBox().Warning(AppContext.messages.getString("news.gobacklink.missing"));
			return false;
		}
		
		// The bean is written before the general settings are saved; a refused close writes
		// neither.
		applyToBean(viewBean);
		generalPanel.saveSettings();
		return true;
	}
	
	public final ViewBean getSavedBean()
	{
		// If the back-link check fails, the warning is still shown and the bean comes back
		// unchanged, holding what setViewBean gave it.
		canClose(); //to trigger the bean without closing
		return viewBean;
	}

	public final void setViewBean(ViewBean viewBean)
	{
		this.viewBean = viewBean;
		// loadFromBean needs the controls, which buildUi has already created in the constructor.
		loadFromBean(this.viewBean);
	}

	public final void loadFromBean(ViewBean viewBean)
	{
		detailsField.setText(viewBean.detailsTitle);
		showBackLinkCheck.setSelected(viewBean.showBackLink);
		backLinkField.setEnabled(showBackLinkCheck.isSelected());
		backLinkField.setText(viewBean.backLinkText);
		showNavigationCheck.setSelected(viewBean.showNavigation);
		showDateCheck.setSelected(viewBean.showDate);
		dateTimePanel.setFormatEnabled(showDateCheck.isSelected());
		dateTimePanel.setTimeZoneEnabled(showDateCheck.isSelected());
		
		// The format comes from the settings, so it is the same whichever bean is loaded.
		dateTimePanel.setSettings(settings.dateTimeFormat); 
		
		if (stylesEditor == null) return;
		// A CSS file takes precedence: when itemCssFile is set, itemStyle is not passed to the
		// editor.
		if (viewBean.itemCssFile != null) stylesEditor.setCssFile(viewBean.itemCssFile);
		else
		{
			stylesEditor.setStyle(viewBean.itemStyle);
		}
	}	

	//Breaks encapsulation
	public static final JCheckBox getShowDateCheck(ViewItemDialog viewItemDialog)
	{
		return viewItemDialog.showDateCheck;
	}

	/**
	 * The anonymous listeners in createDatePanel and createDetailsPanel reach their controls
	 * through these static getters, each returning the field of the given dialog.
	 */
	public static final DateTimeFormatPanel getDateTimePanel(ViewItemDialog viewItemDialog)
	{
		return viewItemDialog.dateTimePanel;
	}

	public static final JCheckBox getShowBackLinkCheck(ViewItemDialog viewItemDialog)
	{
		return viewItemDialog.showBackLinkCheck;
	}
	
	public static final JTextField getBackLinkField(ViewItemDialog viewItemDialog)
	{
		return viewItemDialog.backLinkField;
	}	
}
