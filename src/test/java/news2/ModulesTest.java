/*
 * Exercises the admin, view and view item news modules on a fresh sample site: licence and
 * resource names, the rules on which module may sit on which page, shared settings, what
 * publishing writes, cleanup on finalize, and serialization. Each module comes through install(),
 * which runs onInstall and has TestSite finalize it after the test. messages() returns what the
 * message boxes said since its last call and then clears it, so a test calls it once first to
 * start clean. edit() changes the page being edited, and the placement rules depend on that page.
 */
package news2;

import static org.junit.Assert.*;

import com.almenix.nfc.api.DAssetManager;
import com.almenix.nfxcomp.news2.beans.AdminBean;
import com.almenix.nfxcomp.news2.beans.NewsSettingsBean;
import com.almenix.nfxcomp.news2.beans.ViewBean;
import com.almenix.nfxcomp.news2.module.AdminModule;
import com.almenix.nfxcomp.news2.module.ViewItemModule;
import com.almenix.nfxcomp.news2.module.ViewModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ModulesTest extends TestSite {
  /**
   * Expected texts come from the same bundle the modules read, so the asserts follow the resources
   * rather than fixed wording.
   */
  private final Messages res = new Messages("com.almenix.nfxcomp.news2.News");

  @Test
  public void eachModuleRefusesItsLicence() throws Exception {
    // Right after install, each of the three modules reports itself unlicensed on this site.
    assertFalse(install(new AdminModule()).isLicensed());
    assertFalse(install(new ViewModule()).isLicensed());
    assertFalse(install(new ViewItemModule()).isLicensed());
  }

  @Test
  public void installGivesTheNamesFromTheResources() throws Exception {
    AdminModule admin = install(new AdminModule());
    // onInstall gives back the module's display name.
    assertEquals("NOF News", admin.onInstall(new DAssetManager(), CODE_BASE));
    assertEquals("NewsView", new ViewModule().getXmlTagName());
    assertEquals("News Item View", new ViewItemModule().getInspectorName());
    // The view item's page icon must name a real file under CODE_BASE.
    assertTrue(new File(install(new ViewItemModule()).getPageIcon()).isFile());
    // The admin icon path is CODE_BASE plus images and news_admin.gif, joined with the platform's
    // separator.
    assertEquals(CODE_BASE + "images" + File.separator + "news_admin.gif", admin.getPageIcon());
  }

  @Test
  public void onOnePageASecondNewsModuleIsRefusedWithItsOwnWarning() throws Exception {
    edit("Home/About");
    AdminModule admin = install(new AdminModule());
    admin.onDrop(null, null, 1);
    // Clears earlier output, so the warning checked below can only come from the refused paste.
    messages();
    assertFalse(install(new AdminModule()).onPaste());
    assertTrue(messages().contains(res.getString("news.oneinstance.warnig")));
    // A view dropped on the page that holds the admin is not counted and draws the view-admin
    // warning.
    ViewModule view = install(new ViewModule());
    view.onDrop(null, null, 1);
    assertEquals(0, BaseModule.countInstances(ViewModule.class.getName()));
    assertTrue(messages().contains(res.getString("label.warning.view.admin")));

    // On Home/News the view drops; after that, a second view, an admin and a view item are each
    // refused with their own warning.
    edit("Home/News");
    view.onDrop(null, null, 1);
    assertFalse(install(new ViewModule()).onPaste());
    assertTrue(messages().contains(res.getString("news.oneinstance.warnig")));
    assertFalse(install(new AdminModule()).onPaste());
    assertTrue(messages().contains(res.getString("label.warning.admin.view")));
    assertFalse(install(new ViewItemModule()).onPaste());
    assertTrue(messages().contains(res.getString("label.warning.viewitem.view")));
    // A view dropped with 2 as last argument is accepted, so two views are counted.
    install(new ViewModule()).onDrop(null, null, 2);
    assertEquals(2, BaseModule.countInstances(ViewModule.class.getName()));

    edit("Home/News/Details");
    install(new ViewItemModule()).onDrop(null, null, 1);
    assertEquals(1, BaseModule.countInstances(ViewItemModule.class.getName()));
    // Instance counts go by class name alone, so the admin still counts 1 after the switch back,
    // and onFinalize brings it to 0.
    edit("Home/About");
    assertEquals(1, BaseModule.countInstances(AdminModule.class.getName()));
    admin.onFinalize();
    assertEquals(0, BaseModule.countInstances(AdminModule.class.getName()));
  }

  @Test
  public void settingsStartWithTheFiveDefaultFieldsAndReloadAfterSave() throws Exception {
    ViewModule view = install(new ViewModule());
    // A new view's settings hold five default fields, the third entry of the fifth is false, and
    // the database path is the resource default.
    NewsSettingsBean s = (NewsSettingsBean) view.getSettings();
    assertEquals(5, s.fields.size());
    assertEquals(Boolean.FALSE, ((Object[]) s.fields.get(4))[2]);
    assertEquals(res.getString("default.dbPath"), s.dbPath);

    // The edit is made on a clone and saved; the view keeps the old path until refresh(), and a
    // newly installed admin reads the saved path too.
    NewsSettingsBean edited = (NewsSettingsBean) s.clone();
    edited.dbPath = "/data/x.db";
    assertTrue(edited.save());
    assertEquals(res.getString("default.dbPath"), view.getSettings().dbPath);
    view.refresh();
    assertEquals("/data/x.db", view.getSettings().dbPath);
    assertEquals("/data/x.db", install(new AdminModule()).getSettings().dbPath);
  }

  @Test
  public void publishingTheAdminModuleWritesStyleScriptAndConfig() throws Exception {
    AdminModule admin = install(new AdminModule());
    admin.onDrop(null, null, 1);
    // The settings bean is private, so it is read by reflection to set style, style sheet and
    // password before publishing.
    AdminBean bean = (AdminBean) field(admin, "settings");
    bean.style = "Classic";
    bean.cssFile = new File(CODE_BASE + "styles/view/classic.css");
    bean.password = "s3cret";
    admin.onPublish(new DAssetManager(), 0);

    // Published names carry the instance id; with id 1 the style sheet is scripts/nwStyle1.css.
    int n = admin.instanceId;
    File css = new File(output, "scripts/nwStyle" + n + ".css");
    assertEquals(read(bean.cssFile), read(css));
    assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"../scripts/nwStyle" + n + ".css\">",
        admin.page.getBetweenHeadTagsHTML());
    // The password is written into a PHP assignment at the very start of the page.
    assertTrue(admin.page.getHTML().startsWith("<?php $nwAdminPassword = 's3cret'; ?>"));

    String config = read(new File(output, "scripts/NewsAdmin_" + n + ".xml"));
    // Each fragment is also the assert message, so a failure names the piece missing from the
    // config.
    for (String part : new String[] { "<imageRequire>Photo</imageRequire>", "<pageSize uselimit=\"true\">10</pageSize>",
        "<style>newsStyle</style>", "<dateFormat>", "<timeZone>0.0</timeZone>", "<itemsListpage>home.html</itemsListpage>",
        "<field show=\"true\" required=\"true\">Title</field>", "<scriptVersion isGeneralSetting=\"true\">PHP</scriptVersion>" }) {
      assertTrue(part, config.contains(part));
    }

    // With SiteStyle no style sheet link is put between the head tags.
    bean.style = "SiteStyle";
    admin.onPublish(new DAssetManager(), 0);
    assertEquals("", admin.page.getBetweenHeadTagsHTML());

    bean.style = "Classic";
    // The style sheet now points to a file that does not exist in the temp site.
    bean.cssFile = new File(dir, "moved/classic.css");
    publishWithAMovedStyle(admin, bean.cssFile);
  }

  @Test
  public void publishingTheViewModuleWritesPopupOrDetailsPage() throws Exception {
    ViewModule view = install(new ViewModule());
    view.onDrop(null, null, 1);
    ViewBean bean = (ViewBean) field(view, "viewBean");
    // useLimit false must come out as uselimit="false" in the view config.
    bean.useLimit = false;
    view.onPublish(new DAssetManager(), 0);
    int n = view.instanceId;
    // With no details page set, a popup PHP page is written that includes the config and shows the
    // item for this instance.
    String popup = read(new File(output, "scripts/nw_viewitempopup_" + n + ".php"));
    assertTrue(popup.startsWith("<?php include 'news_config.php'; ?>"));
    assertTrue(popup.contains("<?php nwShowItem(" + n + "); ?>"));
    assertTrue(new File(output, "scripts/images/spacer.gif").isFile());
    String config = read(new File(output, "scripts/NewsView_" + n + ".xml"));
    assertTrue(config.contains("<pageSize uselimit=\"false\">10</pageSize>"));
    assertTrue(config.contains("<detailsPage popup=\"true\"></detailsPage>"));
    assertTrue(config.contains("<style>News</style>"));

    // Page 3 is Home/News/Details in the site file, which the asset manager turns into
    // home/news/details.html.
    bean.detailsPageId = 3;
    bean.style = "Modern";
    bean.cssFile = new File(CODE_BASE + "styles/view/modern.css");
    // The popup file is removed first, so its absence afterwards shows a republish with a details
    // page does not write it.
    new File(output, "scripts/nw_viewitempopup_" + n + ".php").delete();
    view.onPublish(new DAssetManager(), 0);
    assertFalse(new File(output, "scripts/nw_viewitempopup_" + n + ".php").exists());
    config = read(new File(output, "scripts/NewsView_" + n + ".xml"));
    assertTrue(config.contains("<detailsPage popup=\"false\">home/news/details.html</detailsPage>"));
    assertEquals(read(bean.cssFile), read(new File(output, "scripts/nwStyle" + n + ".css")));

    bean.cssFile = new File(dir, "moved/modern.css");
    publishWithAMovedStyle(view, bean.cssFile);
  }

  @Test
  public void publishingTheViewItemModuleWritesStyleSpacerAndConfig() throws Exception {
    ViewItemModule item = install(new ViewItemModule());
    item.onDrop(null, null, 1);
    ViewBean bean = (ViewBean) field(item, "viewBean");
    // The view item publishes from its own item style fields, not the view's style and cssFile.
    bean.itemStyle = "Classic";
    bean.itemCssFile = new File(CODE_BASE + "styles/viewitem/classic.css");
    item.onPublish(new DAssetManager(), 0);
    int n = item.instanceId;
    assertEquals(read(bean.itemCssFile), read(new File(output, "scripts/nwStyle" + n + ".css")));
    assertTrue(new File(output, "scripts/images/spacer.gif").isFile());
    assertTrue(item.page.getBetweenHeadTagsHTML().contains("nwStyle" + n + ".css"));
    String config = read(new File(output, "scripts/NewsViewItem_" + n + ".xml"));
    assertTrue(config.contains("<backLink show=\"true\">Back</backLink>"));
    // The details title in the config comes from the resource bundle.
    assertTrue(config.contains("<newsTitle>" + res.getString("news.view.detailstitle.text") + "</newsTitle>"));
    assertTrue(config.contains("<style>newsStyle</style>"));

    bean.itemCssFile = new File(dir, "moved/classic.css");
    publishWithAMovedStyle(item, bean.itemCssFile);
  }

  /** A style file that is gone, outside the component's folder, is reported and publishes an empty style sheet. */
  private void publishWithAMovedStyle(BaseModule module, File moved) throws Exception {
    // Earlier output is cleared so the check below sees only this publish.
    messages();
    module.onPublish(new DAssetManager(), 0);
    // The message names the unreadable file, and the published style sheet is still written, but
    // empty.
    assertTrue(messages().contains("Could not read template file " + moved));
    assertEquals("", read(new File(output, "scripts/nwStyle" + module.instanceId + ".css")));
  }

  @Test
  public void longTemplatesAreFilledInOneGoAndPathPrefixesEndAtTheLastDotSlash() {
    // Twelve arguments make {10} and {11} two-digit indexes; the quote and braces in the arguments
    // must pass through unchanged.
    String[] args = { "it's", "{'}x{", "2", "3", "4", "5", "6", "7", "8", "9", "ten", "eleven" };
    // {10} must give "ten", not {1} followed by 0, and '' in the template gives one quote.
    assertEquals("it's {'}x{ ten eleven '", MessageFormatUtil.format("{0} {1} {10} {11} ''", args.clone()));
    assertEquals("it's eleven", MessageFormatUtil.format("{0} {11}", args.clone()));
    // The prefix runs up to and including the last "./"; "a/b.html" has none and gives "".
    assertEquals("/Home/Help/./", PathUtil.getPathPrefix("/Home/Help/./file.html"));
    assertEquals("", PathUtil.getPathPrefix("a/b.html"));
  }

  @Test
  public void aConfigLoadedAgainTakesTheEditsThatFollow() throws Exception {
    File file = new File(dir, "c.xml");
    // Saving, loading and editing again must still save the later node, so load() must leave the
    // config editable.
    ComponentConfig cc = new ComponentConfig("c", null, file.getPath());
    cc.setNodeText("first", "1");
    cc.save();
    cc.load();
    cc.setNodeText("second", "2");
    cc.save();
    assertTrue(read(file).contains("<second>2</second>"));
  }

  @Test
  public void finalizingRemovesEveryPublishedAssetAndFreesThePlace() throws Exception {
    ViewModule view = install(new ViewModule());
    view.onDrop(null, null, 1);
    view.onPublish(new DAssetManager(), 0);
    // Publishing must have put files in scripts; finalizing removes them all, leaving only an
    // empty images folder.
    assertTrue(new File(output, "scripts").list().length > 0);
    view.onFinalize();
    assertArrayEquals(new String[] { "images" }, new File(output, "scripts").list());
    assertEquals(0, new File(output, "scripts/images").list().length);
    // Finalizing also frees the place, so no view instance is counted afterwards.
    assertEquals(0, BaseModule.countInstances(ViewModule.class.getName()));
  }

  @Test
  public void aModuleKeptWithTheSiteComesBackWithItsBeanAndAssets() throws Exception {
    AdminModule admin = install(new AdminModule());
    admin.onDrop(null, null, 1);
    AdminBean bean = (AdminBean) field(admin, "settings");
    bean.style = "Classic";
    bean.password = "pw";
    admin.onPublish(new DAssetManager(), 0);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The published admin is serialized, and the copy must keep bean, asset ids and instance id.
    new ObjectOutputStream(bytes).writeObject(admin);

    AdminModule copy = (AdminModule) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals("pw", ((AdminBean) field(copy, "settings")).password);
    assertEquals("Classic", ((AdminBean) field(copy, "settings")).style);
    assertEquals(field(admin, "assetIds"), field(copy, "assetIds"));
    assertEquals(admin.instanceId, copy.instanceId);

    byte[] b = bytes.toByteArray();
    // Only the first run of these four bytes is changed, and its last byte is set to 1 before the
    // bytes are read again.
    for (int i = 0; i < b.length - 3; i++) {
      if (b[i] == 0x77 && b[i + 1] == 2 && b[i + 2] == 0 && b[i + 3] == 2) {
        b[i + 3] = 1; // the module's own version: 1
        break;
      }
    }
    copy = (AdminModule) new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
    // Read with that value, the style comes back as SiteStyle while the password is kept.
    assertEquals("SiteStyle", ((AdminBean) field(copy, "settings")).style);
    assertEquals("pw", ((AdminBean) field(copy, "settings")).password);
  }
}
