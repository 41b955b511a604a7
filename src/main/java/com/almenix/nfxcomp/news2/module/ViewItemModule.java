/*
 * Serves as an editor module for a single news item view. It refuses a drop or paste while an
 * instance of ViewItemModule, ViewModule or AdminModule is already counted, and it keeps the
 * display options in a ViewBean that is edited through a dialog and written into the component's
 * template nodes. On publish it copies a custom stylesheet into the data directory and registers
 * that file and spacer.gif as temporary assets. It records their ids in assetIds, and onFinalize
 * removes them. Serialization writes a version short before the bean and the id list, and
 * readObject uses that short to reset older data.
 */
package com.almenix.nfxcomp.news2.module;

import com.almenix.nfc.api.DAssetManager;
import com.almenix.nfc.api.DDrawPicture;
import com.almenix.nfc.api.DLayout;
import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfc.api.DNode;
import com.almenix.nfc.api.DRect;
import com.almenix.nfxcomp.news2.beans.NewsSettingsBean;
import com.almenix.nfxcomp.news2.beans.ViewBean;
import com.almenix.nfxcomp.news2.ui.ViewItemDialog;
import com.almenix.nfxcomp.util.RegistryUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import news2.BaseModule;
import news2.ComponentConfig;
import news2.GeneralSettings;
import news2.MessageFormatUtil;
import news2.Messages;
import news2.ObjectUtil;
import news2.ViewBeanFactory;

public class ViewItemModule extends BaseModule {
  static final public long serialVersionUID = 2512847881874518444L;

  /**
   * The edited display options; they are replaced only when the settings dialog is confirmed, and
   * they are serialized with the module.
   */
  private ViewBean viewBean;
  /**
   * Ids of temporary assets added in onPublish, which onFinalize removes and clears; the list is
   * serialized, so ids survive a save and load.
   */
  private List assetIds;
  private java.util.Collection nodes; //flat hierarchy
  private java.util.Collection sitePages;
  /**
   * This is never reset, so page ids keep counting across calls to buildPageTree: a first build of
   * 3 pages gives ids 0 to 2 and a second build starts at 3.
   */
  private int pageCount = 0;

  public ViewItemModule() throws Exception {
    super("com.almenix.nfxcomp.news");
    setName("NOF News");
    viewBean = ViewBeanFactory.createViewBean(getStrings());
    assetIds = new ArrayList();
  }

  /**
   * The checks run in a fixed order, and only the warning for the first class with a nonzero count
   * is shown. Each class is loaded once and cached in the static fields below.
   */
  private final boolean checkNoConflicts() {
    int count = countInstances((viewItemModuleClass == null
        ? (viewItemModuleClass = loadClass("com.almenix.nfxcomp.news2.module.ViewItemModule"))
        : viewItemModuleClass).getName());
    if(count > 0) {
    	new DMessageBox().Warning(getStrings().getString("news.oneinstance.warnig"));
    	return false;
    }
    count = countInstances((viewModuleClass == null
        ? (viewModuleClass = loadClass("com.almenix.nfxcomp.news2.module.ViewModule"))
        : viewModuleClass).getName());
    if(count > 0) {
    	new DMessageBox().Warning(getStrings().getString("label.warning.viewitem.view"));
    	return false;
    }
	count = countInstances((adminModuleClass == null
        ? (adminModuleClass = loadClass("com.almenix.nfxcomp.news2.module.AdminModule"))
        : adminModuleClass).getName());
    if(count > 0) {
  	  new DMessageBox().Warning(getStrings().getString("label.warning.view.admin"));
    	return false;
    }
    return true;
  }

  public final void onDrop(DLayout layout, DRect rect, int action) {
    // The conflict check runs only when action is 1; any other value drops without it.
    if (action==1) {
      if(!checkNoConflicts()) {
        return;
      }
    }
    super.onDrop(layout, rect, action);
  }

  /**
   * Unlike onDrop, pasting always runs the conflict check.
   */
  public final boolean onPaste() {
    if(!checkNoConflicts()) {
      return false;
    }
    return super.onPaste();
  } 

  /**
   * The value returned by super is ignored and the fixed module name is returned instead.
   */
  public final String onInstall(DAssetManager am,String codeBase) {
    super.onInstall(am,codeBase);
    return "NOF News";
  }

  /**
   * Messages is created lazily here, so loadSettings can use the messages field directly after any
   * call to this method.
   */
  public final Messages getStrings() {
    if (messages == null) {
      messages = new Messages("com.almenix.nfxcomp.news2.News");
	  }
    return messages;
  }

  public final String getInspectorName() {
    return getStrings().getString("LABEL.NEWS.VIEWITEM.INSPECTOR.NAME");
  }

  public final String getXmlTagName() {
    return getStrings().getString("NEWS.VIEWITEM.XMLTAGNAME");
  }

  public final boolean isLicensed() {
    String sn;
    // the serial number stored in the registry must carry the product prefix
  	sn = RegistryUtil.getRegistryValueOrDefault(getStrings().getString("REGISTRY.KEY"),
  			getStrings().getString("REGISTRY.SN.VALUE"), "");
  	// The prefix check comes before super's licence check. A missing registry value yields "",
  	// which fails the check, so the module reports as unlicensed.
  	if(sn.startsWith("NETO"))
  		return super.isLicensed();
  	else
  		return false;
  }

  public final String getPageIcon() {
    return ObjectUtil.getIconPath("news.viewitem.page.icon", getNFXCodeBase(), getStrings());
  }

  public final void onPublish(DAssetManager am, int cause) {
    
  	super.onPublish(am, cause);
    // add ViewBean style
  	if(!viewBean.itemStyle.equals(getStrings().getStringOrDefault("default.css.option","SiteStyle"))) {
  		File dir = new File(ObjectUtil.getDataDirectory(null, getStrings()));
  		// A path that exists as a plain file is deleted and then recreated as a directory.
  		if(!dir.isDirectory()) {
  			dir.delete();
  			dir.mkdir();
  		}

  		File style = viewBean.itemCssFile;
  		if(style!= null) {
  			String styleText = readTemplate(style.getAbsolutePath());
  			StringBuffer url = new StringBuffer();
  			url.append(dir.getAbsolutePath()).append(File.separator).append("nwStyle").append(instanceId).append(".css");
  			writeFile(url.toString(), styleText);
  		}
  		// The asset is registered even when itemCssFile is null and no CSS was written. Its id is
  		// recorded so onFinalize can remove it.
  		assetIds.add(new Integer(this.assetManager.AddTempAsset(dir.getAbsolutePath() + File.separator + "nwStyle" +instanceId + ".css", "SubDir", "scripts")));
  		// The collected asset values fill the placeholders of the cssFile parameter, and the head
  		// HTML is set only when that parameter is not blank.
  		String[] cssParams =  collectAssets(this.assetManager, cause);
      String css = getParameter("cssFile");
      if(css != null && css.trim().length() > 0) {
  			this.page.setBetweenHeadTagsHTML(MessageFormatUtil.format(css, cssParams));
      }
  	}
  	// add spacer.gif
    StringBuffer img = new StringBuffer();
    // spacer.gif is registered on every publish, whatever the style choice.
    img.append(getNFXCodeBase());
    img.append("scripts").append(File.separator);
    img.append("res").append(File.separator);
    img.append("images").append(File.separator);
    img.append("spacer.gif");
    assetIds.add(new Integer(this.assetManager.AddTempAsset(img.toString(), "Image", "scripts/images")));
  }
  
  /**
   * An existing file is overwritten. A write failure only shows a warning and is not passed on to
   * the caller.
   */
  public final void writeFile(String fileUrl, String fileText) { 
    try (FileWriter fileWriter = new FileWriter(fileUrl)) {
        fileWriter.write(fileText);
     } catch(Exception ex) {
     	new DMessageBox().Warning("Error: Could not generate file " + fileUrl + " !");
     }
  }

  public final String readTemplate(String filePath) {
 		// Get Template's content
 	 	File f = new File(filePath);
 	 	// Fallback for a template path saved under a different code base. Take a code base
 	 	// "C:\a\nfx\" and a path "D:\old\nfx\scripts\x.css": dir1 becomes "nfx", and the path
 	 	// resolves to "C:\a\nfx\scripts\x.css". A path without dir1 is kept, and reading it
 	 	// fails with a warning.
 	 	if(!f.exists()) {
 	 		// resolve the path relative to the code base's last directory
 	 		String dir1 = getNFXCodeBase().substring(
 	 				getNFXCodeBase().lastIndexOf('\\', getNFXCodeBase().length() - 2)+1);
 			if(dir1.indexOf('\\')> 0) {
  			dir1 = dir1.substring(0,dir1.length()-1);
 			}
      // Pattern.quote makes the split treat dir1 literally, so the backslashes in it are not read
      // as regex. The substring(1) drops the separator that follows dir1.
      String[] pieces = filePath.split(Pattern.quote(dir1));
      if (pieces.length > 1) {
        filePath = getNFXCodeBase() + (pieces[1].substring(1));
      }
  	}

 	 	StringBuffer b = new StringBuffer();
  	int len = 0;
  	// The file is read in chunks of 2048 characters with FileReader's default charset, and any
  	// read failure makes the method return "".
  	char[] segment = new char[2048];
  	try (java.io.FileReader fis = new java.io.FileReader(filePath)) {
  		while((len = fis.read(segment,0,segment.length)) != -1) {
  			b.append(segment,0,len);
  		}
  	} catch(Exception ex1) {
  		new DMessageBox().Warning("Error: Could not read template file " + filePath + " !");
  		return "";
  	}
 	 	return  b.toString();
  }

  public final void setTemplateValues(ComponentConfig config) {
  	super.setTemplateValues(config);
		Hashtable h = new Hashtable();
		// should I show navigation
		h.put("show", String.valueOf(viewBean.showBackLink));
		config.setNodeText("newsTitle", viewBean.detailsTitle);
		// add backLinkText
		config.setNodeTextAndAttributes("backLink", viewBean.backLinkText, h);
		// set showNavigation
		config.setNodeText("showNavigation", String.valueOf(viewBean.showNavigation));
		// set showDate
		config.setNodeText("showDate", String.valueOf(viewBean.showDate));
		// With the site style chosen, the node gets the product name (default "News"), otherwise
		// "newsStyle". Unlike onPublish, this comparison ignores case.
		config.setNodeText("style",
		 viewBean.itemStyle.equalsIgnoreCase(getStrings().getStringOrDefault("default.css.option","SiteStyle")) ?
		    getStrings().getStringOrDefault("PRODUCT.NAME","News") : "newsStyle");
  }

  /**
   * For a profile "main", the settings file is <data directory>/__proto__profile_main.xml.
   */
  public final GeneralSettings loadSettings(String profile) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ObjectUtil.getDataDirectory(null, getStrings())).append(File.separator);
		buffer.append("__proto__profile_").append(profile).append(".xml");
		// Create NewsSettingsBean
		NewsSettingsBean setting = new NewsSettingsBean(
			getStrings(), new ComponentConfig("generalSettings",profile,buffer.toString()));
		// When the file yields no fields, five default rows are used, each holding name, label,
		// show and required. Rows one to four default show and required to true and row five to
		// false.
		if(setting.fields.isEmpty()) {
			Object[][] hardcodedFields = {
				{ messages.getString("news.admin.field1.name"),
				  messages.getString("news.admin.field1.label"),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field1.show",true)),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field1.required",true))},
				{ messages.getString("news.admin.field2.name"),
				  messages.getString("news.admin.field2.label"),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field2.show",true)),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field2.required",true))},
				{ messages.getString("news.admin.field3.name"),
				  messages.getString("news.admin.field3.label"),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field3.show",true)),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field3.required",true))},
				{ messages.getString("news.admin.field4.name"),
				  messages.getString("news.admin.field4.label"),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field4.show",true)),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field4.required",true))},
				{ messages.getString("news.admin.field5.name"),
				  messages.getString("news.admin.field5.label"),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field5.show",false)),
				  new Boolean(messages.getBooleanOrDefault("news.admin.field5.required",false))}
			};
			ArrayList fields = new ArrayList();
			for(int i=0;i<hardcodedFields.length;i++) {
				fields.add(hardcodedFields[i]);
			}
			
			setting.setFields(fields);
		}
		return setting;
  }

  public final boolean editSettings() {
  	DDrawPicture pi = getPicture();
  	if(pi != null) {
  		// The picture, when there is one, is restyled before the dialog opens.
  		pi.SetStyle(1, 0);
  		pi.setStretch(4);
  	}
  	// collect the site's pages
    buildPageTree();
    // Both objects are cloned, so a cancelled dialog leaves the live settings and viewBean
    // unchanged.
    NewsSettingsBean settingsBeanClone = (NewsSettingsBean) getSettings().clone();
		// clone the ViewBean so we don't modify it
		ViewBean viewBeanClone = (ViewBean)viewBean.clone();
		// display dialog
		JFrame main = new JFrame();
		ViewItemDialog dlg = new ViewItemDialog(
			main,	getInspectorName(), getNFXCodeBase(), settingsBeanClone);
		dlg.setViewBean(viewBeanClone);
		int result = dlg.showDialog();

		// Only -1 counts as cancel, and any other result takes the edited bean and saves the
		// settings clone.
		if (result != -1) {
      // take the edited ViewBean and save the settings
      viewBean = dlg.getSavedBean();
			settingsBeanClone.save();
      refresh();
      return true;
		}
		return false;
  }

  /**
   * Ids of zero or less are skipped. Clearing the list afterwards means a second call removes
   * nothing.
   */
  public final void onFinalize() {
 		super.onFinalize();
    if(assetIds != null) {
    	Iterator it = assetIds.iterator();
    	while(it.hasNext()) {
    		int i = ((Integer)it.next()).intValue();
    		if( i > 0) {
    			assetManager.RemoveAsset(i);
    		}
   		}
    	assetIds.clear();
    }
  }

  // serialize/deserialize method
  private void writeObject(java.io.ObjectOutputStream out) throws IOException {
	  // readObject reads this version first and treats any value below 2 as old data.
	  out.writeShort(2);
	  out.writeObject(viewBean);
	  out.writeObject(assetIds);
  }

  private void readObject(java.io.ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    short version = in.readShort();
    viewBean = (ViewBean) in.readObject();
    // The list must deserialize as an ArrayList, or the cast fails.
    assetIds = (ArrayList) in.readObject();
    // Streams older than version 2 drop the cached settings and reset itemStyle to the default CSS
    // option, so that onPublish skips the custom stylesheet for them.
    if (version < 2) {
      cachedSettings = null;
      viewBean.itemStyle = getStrings().getStringOrDefault("default.css.option",
				"SiteStyle");
    }
  }

  /**
   * The collections are recreated on every call, but pageCount is not reset. The traversal starts
   * from the site's home node.
   */
  private final void buildPageTree() {
    sitePages = new Vector();
    nodes = new Vector();

    DNode node = new DNode();
    addPageNode(node.getHomeNode());
  }

  private final void addPageNode(DNode node) {
    // Each page is registered as an asset, and its asset id is kept in the SitePage together with
    // the running page id.
    int id = assetManager.AddAsset(node);
    SitePage page = new SitePage(String.valueOf(pageCount), node.getNodeName(),
                                 id);
    sitePages.add(page);
    pageCount++;

    nodes.add(node);
    int l = node.getNumberOfChildren();
    if(l == 0) {
      return;
    }
    // Pages are added depth first: a node comes before its children, and recursion depth follows
    // tree depth.
    DNode childNode = node.getFirstChildNode();
    addPageNode(childNode);

    // For l children the loop takes l sibling steps after the first child, one more than needed.
    // With l = 2, the step at i = 1 yields the sibling after the last child, and the null check
    // skips it.
    for(int i = 0; i < l; i++) {
      childNode = childNode.getNextSiblingNode();
      if(childNode != null) {
        addPageNode(childNode);
      }
    }

  }

  /**
   * These caches are static, so all instances share them, and each is filled on first use by
   * checkNoConflicts.
   */
  public static Class viewItemModuleClass;
  public static Class viewModuleClass;
  public static Class adminModuleClass;
  
  /**
   * A missing class surfaces as a NoClassDefFoundError whose cause is the ClassNotFoundException.
   * That error is rethrown unchecked, so callers need no throws clause.
   */
  public static final Class loadClass(String className) {
	    try {
	      try {
	        return Class.forName(className);
	      } catch (ClassNotFoundException e) {
	      	throw new NoClassDefFoundError().initCause(e);
	      }
	    } catch (Throwable t) {
	      throw rethrowUnchecked(t);
	    }
	  }
  
  /**
   * The unchecked cast to T is erased, so any Throwable passes the compiler as unchecked. The
   * RuntimeException return type lets callers write "throw rethrowUnchecked(t)", although the
   * method always throws.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
	    throw (T) thrown;
	  }
  
}
