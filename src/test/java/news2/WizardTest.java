package news2;

import static org.junit.Assert.*;

import com.almenix.nfxcomp.news2.module.AdminModule;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.tree.TreeModel;

import org.junit.Before;
import org.junit.Test;

public class WizardTest extends TestSite {
  private final Messages res = new Messages("com.almenix.nfxcomp.news2.News");
  private GeneralSettings settings;
  private JTextField target;

  @Before
  public void readyTheServer() throws Exception {
    install(new AdminModule());
    // data and scripts are made inside htdocs, the base folder site.properties gives the Remote
    // server.
    new File(server, "htdocs/data").mkdirs();
    new File(server, "htdocs/scripts").mkdirs();
    settings = new GeneralSettings(res, null);
    // The wizard writes the chosen path into this field.
    target = new JTextField();
  }

  /**
   * editMode switches the create button from making a database file to making an upload folder.
   */
  private PublishWizardDialog wizard(boolean editMode) {
    return new PublishWizardDialog((JDialog) null, settings, target, editMode);
  }

  private static JButton button(PublishWizardDialog w, String name) {
    return (JButton) field(w, name);
  }

  private static FileTree tree(PublishWizardDialog w) {
    return PublishWizardDialog.getFileTree(w);
  }

  /**
   * Matches the first visible row whose last node's text equals folder; folders inside collapsed
   * nodes are not rows and cannot be found.
   */
  private static void select(PublishWizardDialog w, String folder) {
    FileTree t = tree(w);
    for (int i = 0; i < t.getRowCount(); i++) {
      if (t.getPathForRow(i).getLastPathComponent().toString().equals(folder)) {
        t.setSelectionRow(i);
        return;
      }
    }
    fail("no folder " + folder);
  }

  @Test
  public void connectListsTheServersFoldersAndDisconnectEmptiesTheTree() throws Exception {
    // htdocs is removed first, and the first connect must create it again.
    delete(new File(server, "htdocs"));
    PublishWizardDialog w = wizard(false);
    // Only one of the site's two publish servers is offered; the next test shows that a site with
    // only a local server leaves connect disabled.
    assertEquals(1, ((javax.swing.JComboBox) field(w, "serverCombo")).getItemCount());
    button(w, "connectButton").doClick();
    assertTrue(new File(server, "htdocs").isDirectory());
    new File(server, "htdocs/news/old").mkdirs();
    // The button toggles, so this second click disconnects and empties the tree.
    button(w, "connectButton").doClick();
    assertNull(tree(w).getModel().getRoot());
    button(w, "connectButton").doClick();
    assertEquals(res.getString("generationwizard.button.disconnect"), button(w, "connectButton").getText());
    TreeModel model = tree(w).getModel();
    FileTreeNode news = (FileTreeNode) model.getChild(model.getRoot(), 0);
    assertEquals("news", news.toString());
    // A folder's children are listed only when it is expanded, so loaded turns true only after
    // expandRow.
    assertFalse(news.loaded);
    tree(w).expandRow(0);
    assertTrue(news.loaded);
    assertEquals("old", model.getChild(news, 0).toString());
    assertEquals(Font.PLAIN, button(w, "connectButton").getFont().getStyle());
  }

  @Test
  public void connectFailsWithTheServersNameOrIsOffForLocalServers() throws Exception {
    // The Remote URL now names a missing folder, so connecting fails with a message naming the
    // server.
    writeSite(new File(dir, "missing").getPath());
    PublishWizardDialog w = wizard(false);
    button(w, "connectButton").doClick();
    assertTrue(messages().contains(res.getString("generationwizard.messages.err_conn").replace("%s", "Remote")));
    assertEquals(res.getString("generationwizard.button.connect"), button(w, "connectButton").getText());

    // With only a local server, the connect button is disabled.
    new File(dir, "site.properties").delete();
    Files.write(new File(dir, "site.properties").toPath(), "publishServers=Local\nserver.Local.local=true\n".getBytes());
    assertFalse(button(wizard(false), "connectButton").isEnabled());
  }

  @Test
  public void choosingAFolderAndTypingANameCreatesTheDatabase() throws Exception {
    PublishWizardDialog w = wizard(false);
    button(w, "connectButton").doClick();
    select(w, "data");
    JTextField path = (JTextField) field(w, "pathField");
    // The path is relative to the scripts folder, so htdocs/data/news.db gives ../data/news.db.
    assertEquals("../data/news.db", path.getText());
    JTextField name = PublishWizardDialog.getFileNameField(w);
    assertTrue(name.isEditable());
    name.setText("site.db");
    // setText fires no key events, so keyReleased is called directly to make the field rebuild the
    // path from the typed name.
    for (java.awt.event.KeyListener l : name.getKeyListeners()) {
      l.keyReleased(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_B, 'b'));
    }
    assertEquals("../data/site.db", path.getText());
    button(w, "createDbButton").doClick();
    File db = new File(server, "htdocs/data/site.db");
    assertTrue(db.isFile());
    // The new database must be readable and writable by everyone.
    assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(db.toPath())));
    assertTrue(messages().contains(res.getString("generationwizard.messages.succes")));
    assertEquals("../data/site.db", target.getText());
    assertEquals("../data/site.db", settings.dbPath);

    // A second wizard asks for the same name, which now exists.
    w = wizard(false);
    button(w, "connectButton").doClick();
    select(w, "data");
    PublishWizardDialog.getFileNameField(w).setText("site.db");
    PublishWizardDialog.setFileName(w, "site.db");
    // A failed create must leave this value unchanged.
    settings.dbPath = "kept";
    button(w, "createDbButton").doClick();
    assertTrue(messages().contains(res.getString("generationwizard.messages.err_exists").replace("%s", "site.db")));
    assertEquals("kept", settings.dbPath);
  }

  @Test
  public void autoGeneratePutsTwoRandomFoldersBeforeTheFile() throws Exception {
    PublishWizardDialog w = wizard(false);
    button(w, "connectButton").doClick();
    select(w, "data");
    button(w, "autoGenerateButton").doClick();
    // Two random folders of six letters or digits go between data and news.db, and the file exists
    // when the path is resolved from htdocs/scripts.
    assertTrue(settings.dbPath, settings.dbPath.matches("\\.\\./data/[A-Za-z0-9]{6}/[A-Za-z0-9]{6}/news\\.db"));
    assertTrue(new File(server, "htdocs/scripts/" + settings.dbPath).isFile());
  }

  @Test
  public void theTreeMenuCreatesAFolderAndReconnects() throws Exception {
    PublishWizardDialog w = wizard(false);
    button(w, "connectButton").doClick();
    select(w, "data");
    // The menu item opens a modal input box, so this thread answers it with "archive" while the
    // click waits on the event thread.
    whenShown(JDialog.class, d -> {
      find(d, JOptionPane.class).setInputValue("archive");
      d.dispose();
    });
    onEventThread(() -> {
      ((JMenuItem) PublishWizardDialog.getPopupMenu(w).getComponent(0)).doClick();
      return null;
    });
    assertTrue(new File(server, "htdocs/data/archive").isDirectory());
    // After the folder is made, the wizard connects again, so the tree has a root and the button
    // offers disconnect.
    assertNotNull(tree(w).getModel().getRoot());
    assertEquals(res.getString("generationwizard.button.disconnect"), button(w, "connectButton").getText());
  }

  @Test
  public void inEditModeCreateMakesTheUploadFolder() throws Exception {
    PublishWizardDialog w = wizard(true);
    button(w, "connectButton").doClick();
    select(w, "data");
    PublishWizardDialog.getFileNameField(w).setText("uploads");
    PublishWizardDialog.setFileName(w, "uploads");
    button(w, "createDbButton").doClick();
    File uploads = new File(server, "htdocs/data/uploads");
    assertTrue(uploads.isDirectory());
    // An upload folder gets full permissions for everyone, unlike the database file's rw-rw-rw-.
    assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(uploads.toPath())));
  }

  @Test
  public void theGeneralTabOpensTheWizardForTheDatabasePath() throws Exception {
    // The panel's path button opens the wizard modally; whenShown connects, picks data and creates
    // the database under the default name.
    ItemSettingsPanel panel = new ItemSettingsPanel(new JDialog());
    panel.loadSettings(settings);
    whenShown(PublishWizardDialog.class, d -> {
      button(d, "connectButton").doClick();
      select(d, "data");
      button(d, "createDbButton").doClick();
    });
    onEventThread(() -> {
      panel.dbPathButton.doClick();
      return null;
    });
    // The path created in the wizard lands in the panel's path field.
    assertEquals("../data/news.db", panel.dbPathField.getText());
    assertTrue(new File(server, "htdocs/data/news.db").isFile());
  }
}
