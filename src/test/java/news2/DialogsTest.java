/*
 * JUnit tests that drive the module settings dialogs through the TestSite helpers. Each test
 * passes whenShown a block that acts on a dialog, then runs editSettings on the event thread and
 * checks its result; the saved beans are then read through field. The tests cover validation
 * messages that keep a dialog open, OK storing values, and Cancel or window closing keeping the
 * old values. They also cover dialogs opened without style and time-zone files, address completion
 * on the general tab, StylesEditor choices, and a time zone written to a config file as its
 * offset.
 */
package news2;

import static org.junit.Assert.*;

import com.almenix.nfc.api.DAssetManager;
import com.almenix.nfc.api.DNode;
import com.almenix.nfxcomp.news2.beans.AdminBean;
import com.almenix.nfxcomp.news2.beans.NewsSettingsBean;
import com.almenix.nfxcomp.news2.beans.ViewBean;
import com.almenix.nfxcomp.news2.module.AdminModule;
import com.almenix.nfxcomp.news2.module.ViewItemModule;
import com.almenix.nfxcomp.news2.module.ViewModule;
import com.almenix.nfxcomp.news2.ui.AdminDialog;
import com.almenix.nfxcomp.news2.ui.ViewDialog;
import com.almenix.nfxcomp.news2.ui.ViewItemDialog;

import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DialogsTest extends TestSite {
  /**
   * Same bundle name as BaseModule.getResources, so the expected texts match what the dialogs
   * show.
   */
  private final Messages res = new Messages("com.almenix.nfxcomp.news2.News");

  @Test
  public void adminSettingsNeedAPasswordAndAreStoredOnOk() throws Exception {
    AdminModule admin = install(new AdminModule());
    // Places the module as a drop would; layout and rect may be null here.
    admin.onDrop(null, null, 1);
    whenShown(AdminDialog.class, d -> {
      assertEquals(4, d.tabs.getTabCount());
      JTable table = (JTable) field(d, "fieldsTable");
      assertEquals(5, table.getRowCount());
      int[] widths = { 100, 300, 80, 80 };
      for (int i = 0; i < 4; i++) {
        assertEquals(widths[i], table.getColumnModel().getColumn(i).getMaxWidth());
      }
      // OK with no password must keep the dialog open and show the password warning.
      d.okButton.doClick();
      assertTrue(d.isShowing());
      assertTrue(messages().contains(res.getString("news.password.warnig")));
      ((JTextField) field(d, "passwordField")).setText("pw");
      ((JSpinner) field(d, "pageSizeSpinner")).setValue(25);
      table.setValueAt("Headline", 0, 1);
      ((StylesEditor) field(d, "stylesPanel")).setStyle("Modern");
      ((JTextField) field(d.generalPanel, "emailServerField")).setText("mail.example.org");
      d.okButton.doClick();
    });
    // editSettings returns true once the dialog was closed with OK.
    assertTrue(onEventThread(() -> admin.editSettings()));
    AdminBean bean = (AdminBean) field(admin, "settings");
    assertEquals("pw", bean.password);
    assertEquals(25, bean.pageSize);
    assertEquals("Modern", bean.style);
    // The style name picks its CSS file from the styles list under CODE_BASE.
    assertEquals(new File(CODE_BASE + "styles/view/modern.css"), bean.cssFile);
    NewsSettingsBean s = (NewsSettingsBean) admin.getSettings();
    assertEquals("mail.example.org", s.emailServer);
    assertEquals("Headline", ((Object[]) s.fields.get(0))[1]);
    // Loading again from BeanStore shows the settings were written to disk and not only cached.
    assertEquals("mail.example.org", ((GeneralSettings) BeanStore.load(s.storeId, s.recordId)).emailServer);

    whenShown(AdminDialog.class, d -> {
      assertEquals("Modern", ((StylesEditor) field(d, "stylesPanel")).getStyle());
      ((JTextField) field(d, "passwordField")).setText("other");
      // Cancel must return false and leave the password stored earlier.
      d.cancelButton.doClick();
    });
    assertFalse(onEventThread(() -> admin.editSettings()));
    assertEquals("pw", ((AdminBean) field(admin, "settings")).password);
  }

  @Test
  public void viewSettingsKeepTheDetailsPageAndStyle() throws Exception {
    ViewModule view = install(new ViewModule());
    view.onDrop(null, null, 1);
    whenShown(ViewDialog.class, d -> {
      JTextField readMore = (JTextField) field(d, "readMoreField");
      readMore.setText("");
      d.okButton.doClick();
      assertTrue(d.isShowing());
      assertTrue(messages().contains(res.getString("news.readmorelink.missing")));
      readMore.setText("More");
      ((JComboBox) field(d, "detailsPageCombo")).setSelectedIndex(1);
      JTree tree = (JTree) field(field(d, "siteBrowser"), "tree");
      // In the test site, row 2 is the Details page, whose id is saved as 3.
      tree.setSelectionRow(2);
      assertEquals("Details", tree.getSelectionPath().getLastPathComponent().toString());
      ((StylesEditor) field(d, "stylesPanel")).setStyle("Modern");
      d.okButton.doClick();
    });
    assertTrue(onEventThread(() -> view.editSettings()));
    ViewBean bean = (ViewBean) field(view, "viewBean");
    assertEquals("More", bean.readMoreText);
    assertEquals(3, bean.detailsPageId);
    assertEquals("Modern", bean.style);
    assertEquals(new File(CODE_BASE + "styles/view/modern.css"), bean.cssFile);

    whenShown(ViewDialog.class, d -> {
      JTree tree = (JTree) field(field(d, "siteBrowser"), "tree");
      assertEquals("Details", tree.getSelectionPath().getLastPathComponent().toString());
      assertEquals("Modern", ((StylesEditor) field(d, "stylesPanel")).getStyle());
      ((JComboBox) field(d, "detailsPageCombo")).setSelectedIndex(0);
      d.okButton.doClick();
    });
    assertTrue(onEventThread(() -> view.editSettings()));
    assertEquals(-1, ((ViewBean) field(view, "viewBean")).detailsPageId);
  }

  @Test
  public void viewItemSettingsNeedABackLinkText() throws Exception {
    ViewItemModule item = install(new ViewItemModule());
    item.onDrop(null, null, 1);
    whenShown(ViewItemDialog.class, d -> {
      JTextField back = (JTextField) field(d, "backLinkField");
      back.setText("");
      d.okButton.doClick();
      assertTrue(d.isShowing());
      assertTrue(messages().contains(res.getString("news.gobacklink.missing")));
      back.setText("Return");
      ((JTextField) field(d, "detailsField")).setText("Item");
      ((StylesEditor) field(d, "stylesEditor")).setStyle("Classic");
      d.okButton.doClick();
    });
    assertTrue(onEventThread(() -> item.editSettings()));
    ViewBean bean = (ViewBean) field(item, "viewBean");
    assertEquals("Return", bean.backLinkText);
    assertEquals("Item", bean.detailsTitle);
    assertEquals("Classic", bean.itemStyle);
    assertEquals(new File(CODE_BASE + "styles/viewitem/classic.css"), bean.itemCssFile);

    // Closing the window counts as Cancel: false, with the back-link text unchanged.
    whenShown(ViewItemDialog.class, d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
    assertFalse(onEventThread(() -> item.editSettings()));
    assertEquals("Return", ((ViewBean) field(item, "viewBean")).backLinkText);
  }

  @Test
  public void withoutTheirStylesAndTimeZonesTheDialogsStillOpenAndSave() throws Exception {
    // A code base with no style or time-zone files; the dialogs must still open and save.
    String bare = new File(dir, "nfx/News").getPath();
    AdminModule admin = install(new AdminModule());
    admin.onInstall(new DAssetManager(), bare);
    whenShown(AdminDialog.class, d -> {
      ((JTextField) field(d, "passwordField")).setText("pw");
      d.okButton.doClick();
    });
    assertTrue(onEventThread(() -> admin.editSettings()));
    assertEquals("pw", ((AdminBean) field(admin, "settings")).password);
    // StylesEditor's default site style is what is stored when no style list exists.
    assertEquals("SiteStyle", ((AdminBean) field(admin, "settings")).style);

    ViewModule view = install(new ViewModule());
    view.onInstall(new DAssetManager(), bare);
    whenShown(ViewDialog.class, d -> d.okButton.doClick());
    assertTrue(onEventThread(() -> view.editSettings()));
    assertEquals("SiteStyle", ((ViewBean) field(view, "viewBean")).style);
    // The missing time-zone file is reported as a warning that names its path.
    assertTrue(messages().contains("[Warning] Error:" + new File(dir, "nfx/Common/resources/timezones_en.xml")));

    ViewItemModule item = install(new ViewItemModule());
    item.onInstall(new DAssetManager(), bare);
    whenShown(ViewItemDialog.class, d -> d.okButton.doClick());
    assertTrue(onEventThread(() -> item.editSettings()));
    assertEquals("SiteStyle", ((ViewBean) field(item, "viewBean")).itemStyle);
  }

  @Test
  public void theGeneralTabRemembersAndCompletesAddresses() throws Exception {
    install(new AdminModule());
    // ItemSettingsPanel reads AppContext.messages while being built, so a module is installed
    // before it.
    ItemSettingsPanel panel = new ItemSettingsPanel(new JDialog());
    GeneralSettings s = new GeneralSettings(res, null);
    SwingUtilities.invokeAndWait(() -> {
      panel.loadSettings(s);
      JTextField to = (JTextField) panel.emailToBox.getEditor().getEditorComponent();
      to.setText("news.desk@example.org");
      // Fires the editor's focus-lost listeners directly, as leaving the field would, so the
      // completer remembers the typed address.
      for (java.awt.event.FocusListener l : to.getFocusListeners()) {
        l.focusLost(new FocusEvent(to, FocusEvent.FOCUS_LOST));
      }
    });
    assertTrue(AppContext.settings.getEntries().contains("news.desk@example.org"));
    // The remembered address is appended to the other box's entries.
    assertEquals("news.desk@example.org", panel.emailFromBox.getItemAt(panel.emailFromBox.getItemCount() - 1));

    JTextField from = (JTextField) panel.emailFromBox.getEditor().getEditorComponent();
    // The empty invokeAndWait calls let queued events run before and after typing, so the
    // completion of "news.d" has happened before the text is read.
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> from.setText("news.d"));
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("news.desk@example.org", from.getText());

    SwingUtilities.invokeAndWait(() -> {
      panel.saveSettings();
    });
    assertEquals("news.desk@example.org", s.emailToAddress);
    assertEquals("news.desk@example.org", s.emailFromAddress);
    // Fields left untouched keep the values the settings started with.
    assertEquals(res.getString("default.dbPath"), s.dbPath);
    assertEquals("English", s.language);
  }

  @Test
  public void stylesComeFromTheListOrTheUsersFile() throws Exception {
    install(new ViewModule());
    StylesEditor styles = new StylesEditor(CODE_BASE + "styles/view/styles.xml");
    JComboBox combo = find(styles, JComboBox.class);
    // Four entries: the default site style, the two styles in styles.xml and the custom option.
    assertEquals(4, combo.getItemCount());
    assertEquals("SiteStyle", styles.getStyle());
    // The default site style has no CSS file.
    assertEquals(Collections.emptyList(), styles.getCssFiles());
    // A file equal to a listed style's file selects that style, here Classic.
    styles.setCssFile(new File(CODE_BASE + "styles/view/classic.css"));
    assertEquals("Classic", styles.getStyle());
    File own = new File(dir, "own.css");
    // An unlisted file selects the custom option and becomes the only CSS file.
    styles.setCssFile(own);
    assertEquals(res.getString("news.styles.custom.option"), styles.getStyle());
    assertEquals(Collections.singletonList(own), styles.getCssFiles());
    // Index 0 is selected first and the unknown name changes nothing, so the default site style
    // stays.
    styles.setStyle("Unknown");
    assertEquals("SiteStyle", styles.getStyle());
  }

  @Test
  public void theTimeZoneChoiceRoundTripsAndIsWrittenAsItsOffset() throws Exception {
    install(new ViewModule());
    DateTimeFormatPanel panel = new DateTimeFormatPanel();
    SavedState state = new SavedState();
    state.dateFormatIndex = 2;
    state.timeFormatIndex = 2;
    // Index 4 of the time-zone list is Asia/Kolkata, whose offset 5.5 is checked in the config
    // file below.
    state.timeZoneIndex = 4;
    panel.setSettings(state);
    SavedState back = panel.getSettings();
    assertEquals("yyyy-MM-dd", back.dateFormat);
    assertEquals("Asia/Kolkata", back.timeZone.zoneId);
    assertEquals(4, back.timeZoneIndex);
    // A clone must keep the chosen time zone.
    assertEquals("Asia/Kolkata", ((SavedState) back.clone()).timeZone.zoneId);

    NewsSettingsBean bean = new NewsSettingsBean(res, null);
    bean.dateTimeFormat = back;
    ComponentConfig cc = new ComponentConfig("c", "1", new File(dir, "c.xml").getPath());
    // Writes the bean into the config file, whose nodes are read back below.
    bean.saveSettings(cc);
    assertEquals("5.5", cc.getNodeText("timeZone"));
    assertEquals("", cc.getNodeText("timeFormat"));
    assertEquals(new DAssetManager().GetAssetLocation(new DAssetManager().AddAsset(new DNode().getHomeNode()), 3),
        cc.getNodeText("itemsListpage"));
  }
}
