package news2;

import com.almenix.nfc.api.DAssetManager;
import com.almenix.nfc.api.DDrawPicture;
import com.almenix.nfc.api.DLayout;
import com.almenix.nfc.api.DNode;
import com.almenix.nfc.api.DPage;
import com.almenix.nfc.api.DRect;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the news modules share: their place in the site, their settings, and the config file that
 * publishing writes for each instance.
 */
public abstract class BaseModule implements Serializable {
  public static final long serialVersionUID = 4163284092740215533L;
  public static final String PROFILE = "Default";

  /** The modules placed in the site and not yet finalized. */
  private static final List placed = new ArrayList();

  private String componentId;
  private String name;
  private String codeBase;
  public int instanceId;
  private List configAssetIds = new ArrayList();
  private transient DNode placedOn;

  public transient Messages messages;
  public transient DAssetManager assetManager;
  public transient int assetType;
  public transient DPage page;
  public transient GeneralSettings cachedSettings;
  private transient DDrawPicture picture;

  public BaseModule(String componentId) {
    this.componentId = componentId;
  }

  public final void setName(String name) {
    this.name = name;
  }

  /** How many modules of the class named are placed on the page being edited and not yet finalized. */
  public static final int countInstances(String className) {
    DNode current = new DNode();
    int count = 0;
    synchronized (placed) {
      for (Iterator i = placed.iterator(); i.hasNext();) {
        BaseModule m = (BaseModule) i.next();
        if (m.getClass().getName().equals(className) && current.equals(m.placedOn)) {
          count++;
        }
      }
    }
    return count;
  }

  private void place() {
    synchronized (placed) {
      int last = 0;
      for (Iterator i = placed.iterator(); i.hasNext();) {
        last = Math.max(last, ((BaseModule) i.next()).instanceId);
      }
      instanceId = last + 1;
      placedOn = new DNode();
      placed.add(this);
    }
    picture = new DDrawPicture();
  }

  public void onDrop(DLayout layout, DRect rect, int action) {
    place();
  }

  public boolean onPaste() {
    place();
    return true;
  }

  /** Keeps the host's asset manager and the component's folder, and readies the dialogs. */
  public String onInstall(DAssetManager am, String cb) {
    assetManager = am;
    codeBase = cb.endsWith(File.separator) ? cb : cb + File.separator;
    AppContext.assets = am;
    AppContext.messages = getResources();
    AppContext.appName = codeBase + componentId;
    return name;
  }

  public boolean isLicensed() {
    return true;
  }

  public void onFinalize() {
    synchronized (placed) {
      placed.remove(this);
    }
    for (Iterator i = configAssetIds.iterator(); i.hasNext();) {
      assetManager.RemoveAsset(((Integer) i.next()).intValue());
    }
    configAssetIds.clear();
  }

  /** Writes the instance's config file through setTemplateValues and hands it to the asset manager. */
  public void onPublish(DAssetManager am, int cause) {
    assetManager = am;
    page = new DPage();
    File file = new File(ObjectUtil.getDataDirectory(null, getResources()),
        getXmlTagName() + "_" + instanceId + ".xml");
    file.delete();
    ComponentConfig cc = new ComponentConfig(getXmlTagName(), String.valueOf(instanceId), file.getPath());
    setTemplateValues(cc);
    cc.save();
    configAssetIds.add(Integer.valueOf(am.AddTempAsset(file.getPath(), "SubDir", "scripts")));
  }

  public void setTemplateValues(ComponentConfig cc) {
    getSettings().saveSettings(cc);
  }

  public abstract boolean editSettings();

  public abstract String getInspectorName();

  public abstract String getXmlTagName();

  public abstract String getPageIcon();

  public abstract GeneralSettings loadSettings(String tag);

  public Messages getResources() {
    if (messages == null) {
      messages = new Messages("com.almenix.nfxcomp.news2.News");
    }
    return messages;
  }

  /** The stored settings, or those of the profile when none are stored. */
  public final GeneralSettings getSettings() {
    if (cachedSettings == null) {
      String store = ObjectUtil.getDataDirectory(null, getResources());
      cachedSettings = (GeneralSettings) BeanStore.load(store, PROFILE);
      if (cachedSettings == null) {
        cachedSettings = loadSettings(PROFILE);
        cachedSettings.storeId = store;
        cachedSettings.recordId = PROFILE;
      }
    }
    return cachedSettings;
  }

  /** Uses the settings saved last. */
  public final void refresh() {
    cachedSettings = null;
    getSettings();
  }

  public final DDrawPicture getPicture() {
    return picture;
  }

  /**
   * The template arguments: {0} the scripts folder seen from the page, {1} the instance number,
   * {2} the page's location and {3} the file extension.
   */
  public final String[] collectAssets(DAssetManager am, int type) {
    String location = am.GetAssetLocation(am.AddAsset(new DNode()), type);
    StringBuffer up = new StringBuffer();
    for (int i = location.indexOf('/'); i >= 0; i = location.indexOf('/', i + 1)) {
      up.append("../");
    }
    return new String[] { up + "scripts", String.valueOf(instanceId), location, getFileExtension().toLowerCase() };
  }

  public final String getParameter(String key) {
    return getResources().getString(key);
  }

  public final String getNFXCodeBase() {
    return codeBase;
  }

  /** The server script language of the site, such as "PHP". */
  public final String getFileExtension() {
    return getSettings().getScriptVersion();
  }

  public final void appendHtml(String html) {
    page.appendHTML(html);
  }
}
