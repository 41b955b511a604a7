/*
 * Lets the user pick a remote publish server, browse its files, choose a folder and file name, and
 * create that target remotely, writing the resulting path back into the caller's text field and
 * settings.dbPath. Control runs in a fixed order: Connect builds a Plugin from the chosen
 * DPublishServer and fills the FileTree, a tree selection sets selectedPath and enables naming and
 * auto-generation, and the create button (enabled only while connected) runs createDatabase and
 * closes the dialog. In normal mode the target is an empty file; in edit mode a directory named by
 * the file name field is created instead. The static accessors taking a dialog instance are how
 * the anonymous listeners read and write its private state.
 */
package news2;

import com.almenix.io.FileInfo;
import com.almenix.io.Plugin;
import com.almenix.io.PluginException;
import com.almenix.io.PluginFactory;
import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfc.api.DPublishServer;
import com.almenix.nfc.api.DSite;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class PublishWizardDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private GeneralSettings settings;

	private JTextField targetPathField;

	private FileTree fileTree;

	private JPanel contentPanel;

	private String selectedPath;

	private String fileName;

	private String basePath;

	private String scriptsDir;

	/**
	 * Fixed to "/" on every platform; it splits settings.dbPath and builds remote paths alike.
	 */
	private String separator = "/";

	private JTextField pathField;

	private JButton connectButton;

	private JButton createDbButton;

	private JButton autoGenerateButton;

	private JComboBox serverCombo;

	private JTextField fileNameField;

	private JPopupMenu popupMenu;

	/**
	 * Maps every server name to its DPublishServer, including servers that use local storage and
	 * so never appear in the combo.
	 */
	private HashMap serverMap = new HashMap();

	/**
	 * Set on each successful connect and released on disconnect, reconnect, connection failure and
	 * close; null until the first connect attempt.
	 */
	private Plugin plugin;

	/**
	 * In edit mode the path field starts from settings.dbFileUploadDir and the file name starts
	 * empty, so the user must type one before creating.
	 */
	private boolean editMode;

	public PublishWizardDialog(JDialog parent, GeneralSettings settings, JTextField targetPathField, boolean editMode)
			throws HeadlessException {
		super(parent, true);
		this.settings = settings;
		this.targetPathField = targetPathField;
		this.editMode = editMode;

		setModal(true);
		setTitle(AppContext.messages.getString("generationwizard.title"));
		setResizable(false);
		getRootPane().setWindowDecorationStyle(JRootPane.FRAME);

		getRootPane().setMinimumSize(new Dimension(430, 400));
		getRootPane().setPreferredSize(new Dimension(430, 400));

		buildUi();
	}

	public PublishWizardDialog(JDialog parent, GeneralSettings settings, JTextField targetPathField) {
		this(parent, settings, targetPathField, false);
	}

	public final void buildUi() {
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.0d;
		c.weighty = 0.0d;

		Insets insets = new Insets(5, 5, 5, 5);
		c.insets = insets;
		c.gridy = 0;

		StringBuffer labelText = new StringBuffer();
		{
			labelText.append(AppContext.messages.getString("generationwizard.label.publishprofile"));
			labelText.append(":");
		}
		JLabel dbLabel = new JLabel(labelText.toString());
		c.gridx = 0;
		panel.add(dbLabel, c);

		// load servers
		DSite dsite = new DSite();
		Vector serverNames = new Vector();
		// Only servers whose getUseLocal() is false are offered; all of them are still stored so
		// the selected name can be looked up later.
		String[] names = dsite.getPublishServerNames();
		for (int i = 0; i < names.length; i++) {
			DPublishServer dps = new DPublishServer(names[i]);
			if (!dps.getUseLocal())
				serverNames.add(names[i]);
			serverMap.put(names[i], dps);
		}

		serverCombo = new JComboBox(serverNames);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.gridx = 1;

		panel.add(serverCombo, c);
		serverCombo.setMinimumSize(new Dimension(100, 20));

		// connect button
		connectButton = new JButton(AppContext.messages.getString("generationwizard.button.connect"));
		connectButton.setMinimumSize(new Dimension(138, 22));
		connectButton.setPreferredSize(new Dimension(138, 22));
		connectButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				handleConnect(PublishWizardDialog.this);
			}
		});
		// With no remote server listed, Connect stays disabled, and toggleConnection also returns
		// at once on an empty combo.
		connectButton.setEnabled(serverCombo.getItemCount() > 0);
		c.weightx = 0.0d;
		c.gridx = 2;

		panel.add(connectButton);

		// want the path to the database created to be filled in
		c.gridy = 1;
		JLabel dbPathLabel = new JLabel(
				AppContext.messages.getString("generationwizard.label.pathtodb") + ":");
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0d;
		c.gridx = 0;

		panel.add(dbPathLabel, c);

		pathField = new JTextField(20);

		pathField.setEditable(false);
		if (!editMode)
			pathField.setText(settings.dbPath);
		else
			pathField.setText(settings.dbFileUploadDir);

		// The file name is the last "/" segment of settings.dbPath, or the whole value when it has
		// none; for example "data/db/news.db" gives "news.db".
		if (!editMode) {
			// we have a file name
			if (settings.dbPath.indexOf(separator) != -1) {
				fileName = settings.dbPath
						.substring(settings.dbPath.lastIndexOf(separator) + 1);
			} else
				fileName = settings.dbPath;
		} else {
			fileName = "";
		}
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.gridx = 1;
		panel.add(pathField, c);

		autoGenerateButton = new JButton(
				AppContext.messages.getString("generationwizard.button.autogenerate"));
		autoGenerateButton.setMinimumSize(new Dimension(138, 22));
		autoGenerateButton.setPreferredSize(new Dimension(138, 22));
		autoGenerateButton.setEnabled(false);

		autoGenerateButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				if (null != getPlugin(PublishWizardDialog.this)) {
					String fileName = null;
					String path = getPathField(PublishWizardDialog.this).getText();
					StringBuffer sb = new StringBuffer();
					sb.append(getSeparator(PublishWizardDialog.this));
					sb.append(RandomStrings.randomString(6));
					sb.append(getSeparator(PublishWizardDialog.this));
					sb.append(RandomStrings.randomString(6));

					// The path field must contain a separator here. The two random six-character
					// segments go in before its last separator, so "a/b/news.db" becomes
					// "a/b/<r1>/<r2>/news.db", and selectedPath gets the same suffix so
					// createDatabase builds those folders.
					String newPath = path.substring(0, path.lastIndexOf(getSeparator(PublishWizardDialog.this)))
							+ sb.toString()
							+ path.substring(path.lastIndexOf(getSeparator(PublishWizardDialog.this)));
					getPathField(PublishWizardDialog.this).setText(newPath);
					setSelectedPath(PublishWizardDialog.this, getSelectedPath(PublishWizardDialog.this)
							+ sb.toString());

					// delegate creating the rest to the createDbButton
					getCreateDbButton(PublishWizardDialog.this).doClick();
				}
			}
		});

		c.weightx = 0.0d;
		c.gridx = 2;
		panel.add(autoGenerateButton, c);

		// input field for the file name
		c.fill = GridBagConstraints.NONE;
		c.gridy = 2;
		labelText = new StringBuffer();
		{
			labelText.append(AppContext.messages.getString("generationwizard.label.fileName"));
			labelText.append(":");
		}
		JLabel fileNameLabel = new JLabel(labelText.toString());
		c.weightx = 0.0d;
		c.gridx = 0;
		panel.add(fileNameLabel, c);

		fileNameField = new JTextField(20);
		fileNameField.setEditable(false);
		fileNameField.setText(fileName);
		// Editing is enabled only after a tree node is selected; each key release copies the field
		// into fileName and recomputes the displayed path.
		fileNameField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				updateFileName();
			}

			public void keyTyped(KeyEvent e) {
			}

			private final void updateFileName() {
				setFileName(PublishWizardDialog.this, getFileNameField(PublishWizardDialog.this).getText());
				// Without a selection the path field shows just the file name; otherwise
				// StringDiff.diff derives it from scriptsDir, the selected remote path, the file
				// name and the separator.
				getPathField(PublishWizardDialog.this).setText(
						null == getSelectedPath(PublishWizardDialog.this) ? getFileName(PublishWizardDialog.this)
								: StringDiff.diff(
										getScriptsDir(PublishWizardDialog.this),
										getSelectedPath(PublishWizardDialog.this),
										getFileName(PublishWizardDialog.this), getSeparator(PublishWizardDialog.this)));
			}
		});
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.gridx = 1;
		panel.add(fileNameField, c);

		// add the upper panel to the content panel
		contentPanel.add(panel, BorderLayout.NORTH);

		try {
			fileTree = new FileTree();
			fileTree.setBorder(BorderFactory.createTitledBorder(""));

			// The popup check runs on press, click and release because Swing reports the popup
			// trigger on different events per platform; the menu appears only while connected,
			// when the create button is enabled.
			fileTree.addMouseListener(new MouseAdapter() {
				public final void mousePressed(MouseEvent e) {
					showPopup(e);
				}

				public final void mouseClicked(MouseEvent e) {
					showPopup(e);
				}

				public final void mouseReleased(MouseEvent e) {
					showPopup(e);
				}

				private final void showPopup(MouseEvent e) {
					if (e.isPopupTrigger() && getCreateDbButton(PublishWizardDialog.this).isEnabled()) {
						getPopupMenu(PublishWizardDialog.this).show(getFileTree(PublishWizardDialog.this), e.getX(),
								e.getY());
					}
				}
			});

			popupMenu = new JPopupMenu();
			final JMenuItem newFolderItem = new JMenuItem("New folder");
			popupMenu.add(newFolderItem);

			newFolderItem.setActionCommand("insert_row");
			newFolderItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					if (e.getActionCommand().equals("insert_row")) {
						// open a dialog and fill the name of the new folder
						String name = JOptionPane
								.showInputDialog(AppContext.messages.getStringOrDefault(
												"generationwizard.label.newfolder",
												"Enter the name for the new folder"));
						// With no tree selection the new folder is created under the plugin's
						// current directory as an empty path.
						String path = null == selectedPath ? "" : selectedPath;
						if (null == name || name.equals(""))
							return;

						FileInfo info = new FileInfo();
						info.setFileName(name);
						info.setFilePath(path);
						info.setType(1);
						try {
							// Type 1 is the type used elsewhere in this class to create a missing
							// base directory. A failed create only warns; the connection is still
							// torn down and reopened below.
							getPlugin(PublishWizardDialog.this).create(info);
						} catch (PluginException ex) {
							new DMessageBox().Warning("Error creating directory!");
						}
						if (null != getPlugin(PublishWizardDialog.this))
							getPlugin(PublishWizardDialog.this).release();
						((DefaultTreeModel) getFileTree(PublishWizardDialog.this).getModel()).setRoot(null);
						getConnectButton(PublishWizardDialog.this).setEnabled(true);
						getConnectButton(PublishWizardDialog.this).setText(AppContext.messages.getString("generationwizard.button.connect"));
						getCreateDbButton(PublishWizardDialog.this).setEnabled(false);
						getAutoGenerateButton(PublishWizardDialog.this).setEnabled(false);
						getFileNameField(PublishWizardDialog.this).setEditable(false);

						// reconnect
						handleConnect(PublishWizardDialog.this);
					}
				}
			});

			popupMenu.setBorder(new BevelBorder(BevelBorder.RAISED));

			// setting up the renderer based on node type
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {

				private static final long serialVersionUID = 1L;

				// Every tree node must be a FileTreeNode or the casts below throw. Selected nodes
				// draw white; unselectable or already loaded nodes draw gray and plain;
				// selectable, unloaded nodes draw black and bold.
				public final Component getTreeCellRendererComponent(JTree tree,
						Object value, boolean sel, boolean expanded, boolean leaf, int row,
						boolean hasFocus) {
					Component label = super.getTreeCellRendererComponent(tree, value, sel,
							expanded, leaf, row, hasFocus);
					if (sel)
						label.setForeground(Color.WHITE);
					else {
						if (!((FileTreeNode) value).selectable || ((FileTreeNode) value).loaded)
							label.setForeground(Color.GRAY);
						else
							label.setForeground(Color.BLACK);
					}
					Font f;
					if (((FileTreeNode) value).selectable && !((FileTreeNode) value).loaded)
						f = new Font(label.getFont().getFamily(), Font.BOLD, label.getFont()
								.getSize());
					else
						f = new Font(label.getFont().getFamily(), Font.PLAIN, label.getFont()
								.getSize());
					label.setFont(f);
					return label;
				}
			};

			renderer.setBorderSelectionColor(Color.GRAY);
			fileTree.setCellRenderer(renderer);
			// tree selection listener
			fileTree.addTreeSelectionListener(new TreeSelectionListener() {

				// Selecting any node makes it the parent for creation, refreshes the displayed
				// path and unlocks auto-generation and file name editing.
				public final void valueChanged(TreeSelectionEvent e) {
					TreePath treePath = e.getPath();
					FileInfo info = fileTree.getFileInfo(treePath);
					setSelectedPath(PublishWizardDialog.this, info.getFileFullName());
					getPathField(PublishWizardDialog.this).setText(
							StringDiff.diff(getScriptsDir(PublishWizardDialog.this), info.getFileFullName(),
									getFileName(PublishWizardDialog.this), getSeparator(PublishWizardDialog.this)));
					getAutoGenerateButton(PublishWizardDialog.this).setEnabled(true);
					getFileNameField(PublishWizardDialog.this).setEditable(true);
				}
			});

			JScrollPane scrollPane = new JScrollPane(fileTree);
			scrollPane.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 10));
			// If FileTree construction throws SecurityException the dialog is still built, without
			// the tree pane.
			if (null != fileTree)
				contentPanel.add(scrollPane, BorderLayout.CENTER);
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		// bottom panel
		JPanel bottomPanel = new JPanel(new BorderLayout());
		JLabel note = new JLabel(AppContext.messages.getString("generationwizard.label.tip"));
		note.setBorder(BorderFactory.createEmptyBorder(2, 12, 0, 12));
		bottomPanel.add(note, BorderLayout.NORTH);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 10));

		// we have a create database button
		// which will act as OK button
		createDbButton = new JButton(AppContext.messages.getString("generationwizard.button.createdb"));
		// Acts as the dialog's OK button; it stays disabled until a connection succeeds.
		createDbButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onCreateDb(PublishWizardDialog.this);
			}
		});
		createDbButton.setPreferredSize(new Dimension(100, 22));
		createDbButton.setEnabled(false);
		buttonPanel.add(createDbButton);

		JButton cancel = new JButton(AppContext.messages.getString("generationwizard.button.cancel"));
		cancel.setPreferredSize(new Dimension(100, 22));
		cancel.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onCancel(PublishWizardDialog.this);
			}
		});
		buttonPanel.add(cancel);
		bottomPanel.add(buttonPanel, BorderLayout.CENTER);

		contentPanel.add(bottomPanel, BorderLayout.SOUTH);

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		DialogSupport.prepare(this);
		pack();
	}

	/**
	 * Toggles on the button label: showing the disconnect label means the plugin is released and
	 * the UI returns to the unconnected state, otherwise a new connection is opened for the
	 * selected server.
	 */
	private final void toggleConnection() {
		if (0 == serverCombo.getItemCount()) {
			return;
		}

		if (AppContext.messages.getString("generationwizard.button.disconnect") == connectButton.getText()) {
			if (null != plugin)
				plugin.release();
			((DefaultTreeModel) fileTree.getModel()).setRoot(null);
			connectButton.setEnabled(true);
			connectButton.setText(AppContext.messages.getString("generationwizard.button.connect"));
			createDbButton.setEnabled(false);
			autoGenerateButton.setEnabled(false);
			fileNameField.setEditable(false);
		} else {
			// create the plugin and connect
			try {
				String originalServerName = (String) serverCombo.getSelectedItem();
				DPublishServer ps = (DPublishServer) serverMap.get(originalServerName);

				// These keys are the connection parameters PluginFactory.create receives from the
				// stored server profile.
				HashMap map = new HashMap<Object, Object>();
				map.put("protocol", ps.getServerType());
				map.put("server", ps.getURL());
				map.put("userid", ps.getUserName());
				map.put("password", ps.getPassword());
				map.put("advSettings", ps.getAdvancedSettings());

				// Shows the connecting state while the plugin is created; every failure path in
				// the catch releases the plugin and restores the Connect state.
				connectButton.setText(AppContext.messages.getString("generationwizard.button.connecting"));
				connectButton.setEnabled(false);
				connectButton.repaint();
				contentPanel.repaint();
				plugin = PluginFactory.create(map);
				// A base directory that cannot be entered is created under the current directory
				// and entered again; a second failure falls through to the outer catch.
				if (null != ps.getBaseDir() && !"".equals(ps.getBaseDir()))
					try {
						plugin.changeDirectory(ps.getBaseDir());
					} catch (Exception ex) {
						// we don't have a path, so we create it
						FileInfo info = new FileInfo(plugin.getCurrentDirectory(), ps.getBaseDir(), 1);
						plugin.create(info);
						plugin.changeDirectory(ps.getBaseDir());
					}

				// For a current directory "/home/u/site" this gives basePath "/home/u/site/" and
				// scriptsDir "/home/u/site/scripts"; createDatabase strips basePath from the
				// selected path and the path display diffs against scriptsDir.
				basePath = plugin.getCurrentDirectory() + separator;
				scriptsDir = basePath + "scripts";

				// prepare the file tree for display
				fileTree.populate("/", plugin, contentPanel);
				connectButton.setEnabled(true);
				connectButton.setText(AppContext.messages.getString("generationwizard.button.disconnect"));
				createDbButton.setEnabled(true);
			} catch (Exception ex) {
				if (null != plugin)
					plugin.release();
				// The first "%s" in the message is replaced by the selected server name.
				new DMessageBox().Warning(AppContext.messages.getString("generationwizard.messages.err_conn")
						.replaceFirst("%s", (String) serverCombo.getSelectedItem()));
				connectButton.setText(AppContext.messages.getString("generationwizard.button.connect"));
				connectButton.setEnabled(true);
				createDbButton.setEnabled(false);
				autoGenerateButton.setEnabled(false);
				fileNameField.setEditable(false);
			}
		}
	}

	/**
	 * Needs an open plugin connection; on success it records the path field in the caller's field
	 * and settings, then closes the dialog and releases the plugin.
	 */
	private final void createDatabase() {
		if (editMode && fileNameField.getText().equals("")) {
			return;
		}

		try {
			// A dropped connection re-enables Connect and disables creation so the user must
			// reconnect first.
			plugin.checkConnected();
		} catch (Exception ex) {
			// not connected
			connectButton.setEnabled(true);
			createDbButton.setEnabled(false);
			return;
		}

		// Create the path if not there, then create the file
		String parentPath = null == selectedPath ? "" : selectedPath;
		String myFileName = fileName;

		// first check for file named as target path
		try {
			// If an entry of type 2 with the target name already exists, it only resets its
			// permissions to rw-rw-rw- and returns, leaving the dialog open and the settings
			// unchanged. A listing error is ignored and creation goes ahead.
			Collection dir = null;
			dir = plugin.listFiles(parentPath);
			Iterator i = dir.iterator();
			while (i.hasNext()) {
				FileInfo info = (FileInfo) i.next();
				if (info.getFileName().equals(myFileName)) {
					if (info.getType() == 2) {
						new DMessageBox().Warning(AppContext.messages.getString("generationwizard.messages.err_exists")
								.replaceFirst("%s", myFileName));

						plugin.changeDirectory(selectedPath);
						FileInfo fi = new FileInfo();
						fi.setDescription("rw-rw-rw-");
						fi.setFileName(myFileName);
						fi.setFilePath(plugin.getCurrentDirectory());
						fi.setType(2);
						plugin.setProperties(fi);
						return;
					}
				}
			}
		} catch (PluginException ex) {
			// go on and create it
		}

		// first create the partial path
		try {
			// create the path first
			String pathToCreate = parentPath;
			// The selected path is made relative to basePath: with basePath "/home/u/site/",
			// "/home/u/site/news/data" becomes "news/data".
			if (pathToCreate.equals(""))
				pathToCreate = "";
			else
				pathToCreate = pathToCreate.substring(pathToCreate.indexOf(basePath)
						+ basePath.length());

			// Normal mode creates the relative folder chain under the current directory; edit mode
			// instead creates a directory named by the file name inside the selected folder.
			if (!pathToCreate.equals("")) {
				FileInfo info = new FileInfo();
				if (!editMode) {
					info.setFileName(pathToCreate);
					info.setFilePath(plugin.getCurrentDirectory());
				} else {
					info.setFileName(myFileName);
					info.setFilePath(parentPath);
				}
				info.setType(1);
				plugin.create(info);
			}
			// Normal mode then writes a zero-length file with the chosen name in the selected
			// folder, or in the current directory when nothing is selected.
			if (!editMode) {
				// create an empty file
				byte[] data = new byte[0];
				if (!parentPath.equals(""))
					plugin.changeDirectory(parentPath);
				plugin.putData(myFileName, data);
			}
		} catch (PluginException ex) {
			new DMessageBox().Warning(AppContext.messages.getString("generationwizard.messages.err_creat"));
			return;
		}

		// change the permissions
		try {
			// The file gets rw-rw-rw-, while the edit-mode directory gets rwxrwxrwx.
			FileInfo info = new FileInfo();
			if (!editMode) {
				info.setFilePath(plugin.getCurrentDirectory());
				info.setDescription("rw-rw-rw-");
			} else {
				info.setFilePath(parentPath);
				info.setDescription("rwxrwxrwx");
			}
			info.setFileName(myFileName);
			info.setType(2);
			plugin.setProperties(info);
		} catch (PluginException ex) {
			// supply just warning for this
			new DMessageBox().Warning(AppContext.messages.getString("generationwizard.messages.err_perm"));
			targetPathField.setText(pathField.getText());
			settings.dbPath = pathField.getText();
			closeDialog();
			return;
		}

		// success
		new DMessageBox().Warning(AppContext.messages.getString("generationwizard.messages.succes"));
		targetPathField.setText(pathField.getText());
		settings.dbPath = pathField.getText();
		closeDialog();
	}

	/**
	 * Also used by Cancel, so the connection is released on every way the dialog is closed through
	 * these buttons.
	 */
	private final void closeDialog() {
		if (null != plugin)
			plugin.release();
		dispose();
	}

	/**
	 * Static bridges taking the dialog instance give the anonymous listeners access to its private
	 * state and methods; the setters also return the value they assign.
	 */
	public static final void handleConnect(PublishWizardDialog m) {
		m.toggleConnection();
	}

	public static final Plugin getPlugin(PublishWizardDialog m) {
		return m.plugin;
	}

	public static final JTextField getPathField(PublishWizardDialog m) {
		return m.pathField;
	}

	public static final String getSeparator(PublishWizardDialog m) {
		return m.separator;
	}

	public static final String setSelectedPath(PublishWizardDialog m, String path) {
		return m.selectedPath = path;
	}

	public static final String getSelectedPath(PublishWizardDialog m) {
		return m.selectedPath;
	}

	public static final JButton getCreateDbButton(PublishWizardDialog m) {
		return m.createDbButton;
	}

	public static final String setFileName(PublishWizardDialog m, String name) {
		return m.fileName = name;
	}

	public static final JTextField getFileNameField(PublishWizardDialog m) {
		return m.fileNameField;
	}

	public static final String getFileName(PublishWizardDialog m) {
		return m.fileName;
	}

	public static final String getScriptsDir(PublishWizardDialog m) {
		return m.scriptsDir;
	}

	public static final JButton getConnectButton(PublishWizardDialog m) {
		return m.connectButton;
	}

	public static final JButton getAutoGenerateButton(PublishWizardDialog m) {
		return m.autoGenerateButton;
	}

	public static final void onCreateDb(PublishWizardDialog m) {
		m.createDatabase();
	}

	public static final void onCancel(PublishWizardDialog m) {
		m.closeDialog();
	}

	public static final JPopupMenu getPopupMenu(PublishWizardDialog m) {
		return m.popupMenu;
	}

	public static final FileTree getFileTree(PublishWizardDialog m) {
		return m.fileTree;
	}
}
