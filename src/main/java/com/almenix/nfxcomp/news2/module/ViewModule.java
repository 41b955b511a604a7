/*
 * A page component that places a news list on a site and publishes its supporting files. Drop and
 * paste are refused while another instance of this module, or an instance of the item or admin
 * module, exists. The display choices live in a ViewBean, which the settings dialog edits on a
 * copy and setTemplateValues writes into the ComponentConfig. Publishing copies a chosen
 * stylesheet, writes a popup details page when the bean asks for one and registers a spacer image.
 * Every temporary asset it registers is queued in tempAssetIds until onFinalize removes it, and
 * that list is serialized with the bean.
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
import com.almenix.nfxcomp.news2.ui.ViewDialog;
import com.almenix.nfxcomp.util.RegistryUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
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

public class ViewModule extends BaseModule 
{

	public static final long serialVersionUID = 2512847881874518443L;


	/**
	 * Replaced only when the settings dialog is confirmed, and written by writeObject.
	 */
	private ViewBean viewBean;
	/**
	 * Integer ids returned by AddTempAsset during publishing. onFinalize removes them from the
	 * asset manager, and writeObject serializes them along with the bean.
	 */
	private List tempAssetIds;
	
	/**
	 * Both collections are rebuilt from the home node on every buildPageList call, and
	 * findAssetLocation reads nodes right after that.
	 */
	private Collection sitePages;
	private Collection nodes;
	/**
	 * Incremented once per node added by addNodeTree. buildPageList does not reset it.
	 */
	private int pageCounter = 0;

	/**
	 * Default display settings come from the news resource strings, and the temp asset list starts
	 * empty.
	 */
	public ViewModule() throws Exception
	{
		super("com.almenix.nfxcomp.news");
		setName("NOF News");
		this.viewBean = ViewBeanFactory.createViewBean(getNewsStrings());
		tempAssetIds=new ArrayList();
	}
	
	/**
	 * Checks three module classes in a fixed order: this view module, then the item module, then
	 * the admin module. Each class is resolved once into its static cache field. The first class
	 * with an existing instance produces its own warning and a false result, so at most one
	 * warning is shown.
	 */
	private final boolean checkNoConflictingModules()
	{
		if(countInstances((viewModuleClass == null ? (viewModuleClass = loadClass("com.almenix.nfxcomp.news2.module.ViewModule")) : viewModuleClass).getName())>0)
		{
			(new DMessageBox()).Warning(getNewsStrings().getString("news.oneinstance.warnig"));
			return false;
		}
		if(countInstances((viewItemModuleClass == null ? (viewItemModuleClass = loadClass("com.almenix.nfxcomp.news2.module.ViewItemModule")) : viewItemModuleClass).getName())>0)
		{
			(new DMessageBox()).Warning(getNewsStrings().getString("label.warning.view.viewitem"));
			return false;
		}
		if(countInstances((adminModuleClass == null ? (adminModuleClass = loadClass("com.almenix.nfxcomp.news2.module.AdminModule")) : adminModuleClass).getName())>0)
		{
			(new DMessageBox()).Warning(getNewsStrings().getString("label.warning.view.admin"));
			return false;
		}
		return true;
	}

	/**
	 * Only action 1 is checked against conflicting modules. Any other action goes straight to the
	 * base class.
	 */
	public final void onDrop(DLayout hostControl, DRect rect, int action)
	{
		if(action==1&&!checkNoConflictingModules())
		{
			return;
		}
		super.onDrop(hostControl, rect, action);
	}

	/**
	 * Pasting is always checked, and the base class paste runs only when no conflict is found.
	 */
	public final boolean onPaste()
	{
		if(!checkNoConflictingModules())
		{
			return false;
		}
		return super.onPaste();
	}

	/**
	 * Returns the fixed display name, whatever the base install does.
	 */
	public final String onInstall(DAssetManager mgr, String codeBase)
	{
		super.onInstall(mgr, codeBase);
		return "NOF News";
	}

	/**
	 * The inherited messages field is created on first use. Later calls, and code that reads
	 * messages directly, share that one instance.
	 */
	public final Messages getNewsStrings()
	{
		if(messages == null)
		{
			messages = new Messages("com.almenix.nfxcomp.news2.News");
		}
		return messages;
	}

	public final String getInspectorName()
	{
		return getNewsStrings().getString("LABEL.NEWS.VIEW.INSPECTOR.NAME");
	}

	public final String getXmlTagName()
	{
		return getNewsStrings().getString("NEWS.VIEW.XMLTAGNAME");
	}

	/**
	 * The serial is read from the registry and defaults to an empty string, which yields false.
	 * Only a value with the "NETO" prefix lets the base class decide.
	 */
	public final boolean isLicensed()
	{
		String registeredSN = RegistryUtil.getRegistryValueOrDefault(getNewsStrings().getString("REGISTRY.KEY"),getNewsStrings().getString("REGISTRY.SN.VALUE"), "");
		if(registeredSN.startsWith("NETO"))
		{
			return super.isLicensed();
		}
		return false;
	}	
	
	public final String getPageIcon()
	{
		return ObjectUtil.getIconPath("news.view.page.icon", getNFXCodeBase(), getNewsStrings());
	}

	
	/**
	 * Rebuilds the page list, then registers each node with the manager until the returned asset
	 * id equals newsAssetId. For example, nodes giving ids 3 and 7 with newsAssetId 7 return the
	 * second node's location for fType. An exception on one node shows a warning and the search
	 * moves on. An id of 0 skips the search. With no match, the home node's location is used, or
	 * "" if that lookup also throws.
	 */
	private final String findAssetLocation(int newsAssetId, DAssetManager mgr, int fType)
	{
		buildPageList();
		String assetName = "";
		
		//if an asset id is given, look it up among the site's nodes
		if(newsAssetId!=0)
		{
			for(Object n:this.nodes.toArray()){
				try
				{
					int currAssetId = mgr.AddAsset((DNode)n);
					if(currAssetId==newsAssetId){
						assetName=mgr.GetAssetLocation(currAssetId, fType);
						return assetName;
					}				
				} catch (Exception e)
				{
					(new DMessageBox()).Warning("Error");
				};
			}
		}
		
		//if the asset Id didn't match, we'll use the homeNode for a new assetId
		if(newsAssetId==0 || assetName.equals(""))
		{
			DNode homeNode = (new DNode()).getHomeNode();
			try
			{
				assetName = mgr.GetAssetLocation(mgr.AddAsset(homeNode), fType);
			} catch (Exception e)
			{
				(new DMessageBox()).Warning("Error");
			}
		}
		return assetName;
	}
	
	/**
	 * Builds the popup details page from resource keys. Each key ending in startOfPage or inHead
	 * holds a semicolon-separated list of further keys, and each listed key is formatted with the
	 * collected asset parameters and appended in order: "a;b" yields format(a) followed by
	 * format(b). Any Throwable ends the method with a warning, and then no temp asset is
	 * registered for the file.
	 */
	private final void writePopupFile(DAssetManager mgr)
	{
		try
		{
			File d = new File(ObjectUtil.getDataDirectory(null, getNewsStrings()));
			// A non-directory at the data path, such as a plain file, is deleted before the
			// directory is created.
			if (!d.isDirectory())
			{
				d.delete();
				d.mkdir();
			}
			// The instance id in the name keeps each module's popup file separate within the
			// shared data directory.
			String fileName=d.getAbsolutePath() + File.separator +"nw_viewitempopup_"+instanceId+"."+getFileExtension().toLowerCase();
			File f = new File(fileName);
			f.createNewFile();
			String beforeAllTagsHTML="";
			String inHeadTagHTML="";
			String afterTagHTML="";
			String onLoadJS = "";
			String[] params = collectAssets(mgr, assetType);
			String methodKey=getNewsStrings().getString(getFileExtension()+".viewitempopup.startOfPage");
			if(methodKey!=null && methodKey.trim().length()>0)
			{
				String[] methods = methodKey.split(";");
				for (int u = 0; u < methods.length; u++)
				{
					beforeAllTagsHTML=beforeAllTagsHTML+MessageFormatUtil.format(getNewsStrings().getString(methods[u]), params);
				}
			}
			methodKey=getNewsStrings().getString(getFileExtension()+".viewitempopup.inHead");
			if(methodKey!=null && methodKey.trim().length()>0)
			{
				String[] methods = methodKey.split(";");
				for (int u = 0; u < methods.length; u++)
				{
					inHeadTagHTML=inHeadTagHTML+MessageFormatUtil.format(getNewsStrings().getString(methods[u]), params);
				}
			}
			// The stylesheet reference goes into the head only when the bean holds a css file.
			if(this.viewBean.cssFile!=null){
				methodKey=getNewsStrings().getString("viewitempopup.cssFile");
				if(methodKey!=null && methodKey.trim().length()>0)
				{
					inHeadTagHTML=inHeadTagHTML+MessageFormatUtil.format(methodKey, params);
				}
			}
			afterTagHTML = "";
			methodKey = getNewsStrings().getString(getFileExtension()+".viewitempopup.afterTag");
			if(methodKey!=null){afterTagHTML = MessageFormatUtil.format(methodKey, params);}	
			onLoadJS = getNewsStrings().getString("HEAD.ViewItemPopup.js");
			String contentHTML = beforeAllTagsHTML+"\r\n";
			contentHTML = contentHTML + "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"+"\r\n";
			contentHTML = contentHTML + "<html>" + "\r\n" + "<title>" + this.viewBean.detailsTitle +""+ "</title>" + "\r\n";
			contentHTML = contentHTML + inHeadTagHTML + "\r\n";
			contentHTML = contentHTML + onLoadJS + "\r\n";
			contentHTML = contentHTML + "</head>" + "\r\n" + "<body>";
			contentHTML = contentHTML + afterTagHTML + "\r\n";
			contentHTML = contentHTML + "</body>" + "\r\n" + "</html>";
			
			try (FileWriter out = new FileWriter(f)) {
				out.write(contentHTML);
			}
			
			// Keeping the id lets onFinalize remove the published copy later.
			tempAssetIds.add(new Integer(mgr.AddTempAsset(fileName,"SubDir","scripts")));
			
			
		} catch (Throwable e)
		{
			(new DMessageBox()).Warning("Error:" + e.getMessage());
		}
	}

	/**
	 * Runs in a fixed order: the base publish, then the stylesheet, then the popup page, then the
	 * spacer image. Each step queues its temp asset in tempAssetIds.
	 */
	public final void onPublish(DAssetManager mgr, int mode)
	{
		
		super.onPublish(mgr, mode);
		
		// Runs only when a style other than the default site style is chosen. The css temp asset
		// is registered even when there is no cssFile to copy.
		if(!this.viewBean.style.equals(getNewsStrings().getStringOrDefault("default.css.option", "SiteStyle")))
		{
			File d = new File(ObjectUtil.getDataDirectory(null, getNewsStrings()));
			if (!d.isDirectory())
			{
				d.delete();
				d.mkdir();
			}
			if(this.viewBean.cssFile!=null){
				String c=readTemplate(this.viewBean.cssFile.getAbsolutePath());
				// The file is named with the instance id, the same path registered below.
				writeFile(d.getAbsolutePath() + File.separator + "nwStyle"+instanceId+".css", c);
			}
			tempAssetIds.add(new Integer(assetManager.AddTempAsset(d.getAbsolutePath() + File.separator + "nwStyle"+instanceId+".css","SubDir","scripts")));
			String[] params = collectAssets(assetManager, mode);
			// The cssFile parameter is a format pattern, and its result replaces the page's head
			// HTML.
			String methodKey = getParameter("cssFile");
			if(methodKey!=null && methodKey.trim().length()>0)
			{
				this.page.setBetweenHeadTagsHTML(MessageFormatUtil.format(methodKey, params));
			}
		}
		// A negative detailsPageId selects popup mode. This matches the "popup" attribute written
		// in setTemplateValues.
		if(this.viewBean.detailsPageId<0){
			writePopupFile(mgr);	
		}

		
		//the following block ensures the spacer image gets published
		String fName = getNFXCodeBase() + "scripts"+File.separator+"res"+File.separator+"images"+File.separator + "spacer.gif";
		// The spacer's id is queued too, so onFinalize removes it like the others.
		tempAssetIds.add(new Integer(assetManager.AddTempAsset(fName,"Image","scripts/images")));

	}
	
	/**
	 * Overwrites any existing file. A write failure shows a warning and is otherwise ignored.
	 */
	public final void writeFile(String fileName, String contents)
	{
		try (FileWriter out = new FileWriter(fileName))
		{
			out.write(contents);
		} catch (Exception e)
		{
			(new DMessageBox()).Warning("Error: Could not generate file " + fileName + " !"); 
		}
	}
	
	
	public final String readTemplate(String fileName)
	{
		if (!(new File(fileName)).exists())
		{
			// The template path is rebased onto the code base. The last folder name of
			// getNFXCodeBase() is found by searching back from length-2, which skips a trailing
			// backslash. With "C:\\NOF\\Comp\\" this gives "Comp\\", then "Comp". The missing path
			// is then split on that name, and the remainder after its leading separator is
			// appended to the code base. A path without the name is kept, and reading it fails
			// with a warning.
			String installedToDirName = getNFXCodeBase().substring(getNFXCodeBase().lastIndexOf('\\', getNFXCodeBase().length() - 2) + 1);
			if (installedToDirName.indexOf('\\') > 0)
			{
				installedToDirName = installedToDirName.substring(0, installedToDirName.length() - 1);
			}
			String[] pieces = fileName.split(Pattern.quote(installedToDirName));
			if (pieces.length > 1)
			{
				fileName = getNFXCodeBase() + pieces[1].substring(1);
			}
		}
		// Reads in 2048-character chunks. A failure returns "", which onPublish then writes out as
		// an empty stylesheet.
		try (FileReader in = new FileReader(fileName))
		{
			StringBuffer sb = new StringBuffer();
			char[] buf = new char[2048];
			int read = 0;
			while ((read = in.read(buf, 0, buf.length)) != -1)
			{
				sb.append(buf, 0, read);
			}
			return sb.toString();
		} catch (Exception e)
		{
			(new DMessageBox()).Warning("Error: Could not read template file " + fileName + " !");
		}
		return "";
	}
	
	/**
	 * Base values are set first, and then each bean field becomes a node. The Hashtables add flag
	 * attributes to nodes: "show" on the details and back links, "uselimit" on pageSize and
	 * "popup" on detailsPage.
	 */
	public final void setTemplateValues(ComponentConfig cc)
	{
		super.setTemplateValues(cc);
		Hashtable popupMap = new Hashtable();
		if(this.viewBean.detailsPageId>=0){
			popupMap.put("popup","false");
		}else{
			popupMap.put("popup","true");
		}
		Hashtable showHashtable = new Hashtable();
		showHashtable.put("show",String.valueOf(this.viewBean.showReadMore));
		Hashtable uselimitHashtable = new Hashtable();
		uselimitHashtable.put("uselimit",String.valueOf(this.viewBean.useLimit));
		Hashtable linkTypeHashtable = new Hashtable();
		linkTypeHashtable.put("show",String.valueOf(this.viewBean.showBackLink));
		// Node names and bean fields are not all paired by name (pageSize holds itemCount,
		// linkHeadline holds linkTitles). The node names are the stored format, so move them
		// together with whatever reads this config.
		cc.setNodeTextAndAttributes("pageSize",String.valueOf(this.viewBean.itemCount),uselimitHashtable);
		cc.setNodeText("newsTitle", this.viewBean.newsTitle);
		cc.setNodeText("linkHeadline",String.valueOf(this.viewBean.linkTitles));
		cc.setNodeTextAndAttributes("detailsLink", this.viewBean.readMoreText,(showHashtable));
		// A non-negative detailsPageId is used as the asset id of the details page. In popup mode
		// the node text is empty.
		cc.setNodeTextAndAttributes("detailsPage",(this.viewBean.detailsPageId>=0?findAssetLocation(this.viewBean.detailsPageId	,assetManager, assetType):""),popupMap);
		cc.setNodeText("showDate", String.valueOf(this.viewBean.showDate));
		cc.setNodeTextAndAttributes("backLink",(this.viewBean.backLinkText),linkTypeHashtable);
		cc.setNodeText("showNavigation", String.valueOf(this.viewBean.showNavigation));
		// The default style option maps to the product name, "News" if that is unset. Any other
		// choice writes the fixed value "newsStyle".
		cc.setNodeText("style", this.viewBean.style.equalsIgnoreCase(getNewsStrings().getStringOrDefault("default.css.option", "SiteStyle"))?getNewsStrings().getStringOrDefault("PRODUCT.NAME","News"):"newsStyle");
	}

	/**
	 * The settings file path is built from the data directory and filePath, so a filePath of "x"
	 * gives "__proto__profile_x.xml". When no fields are stored, five default rows of name, label,
	 * show and required are seeded. Fields 1 to 4 default to shown and required, and field 5
	 * defaults to neither. The messages field is already set here, because getNewsStrings() ran
	 * while the bean's arguments were built.
	 */
	public final GeneralSettings loadSettings(String filePath)
	{
		NewsSettingsBean settingsBean = new NewsSettingsBean(getNewsStrings(),new ComponentConfig("generalSettings", filePath, ObjectUtil.getDataDirectory(null, getNewsStrings())+File.separator+"__proto__profile_"+filePath+".xml"));
		if(settingsBean.fields.isEmpty())
		{
			Object[][] fields = {
					{ messages.getString("news.admin.field1.name"),
					  messages.getString("news.admin.field1.label"),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field1.show",true)),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field1.required",true)) },
					{ messages.getString("news.admin.field2.name"),
					  messages.getString("news.admin.field2.label"),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field2.show",true)),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field2.required",true)) },
					{ messages.getString("news.admin.field3.name"),
					  messages.getString("news.admin.field3.label"),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field3.show",true)),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field3.required",true)) },
					{ messages.getString("news.admin.field4.name"),
					  messages.getString("news.admin.field4.label"),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field4.show",true)),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field4.required",true)) },
					{ messages.getString("news.admin.field5.name"),
					  messages.getString("news.admin.field5.label"),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field5.show",false)),
					  new Boolean(messages.getBooleanOrDefault("news.admin.field5.required",false)) },};
			
			ArrayList tempFields = new ArrayList();
			for(int i = 0;i<fields.length;i++)
			{
				tempFields.add(fields[i]);
			}
			settingsBean.setFields(tempFields);
		}
		return settingsBean;
	}

	/**
	 * The dialog edits clones of both the settings and the bean, so a result of -1 leaves the
	 * module unchanged. The picture style is set before the dialog opens, whatever its outcome. On
	 * confirm, the edited bean replaces the current one, the settings are saved and the view is
	 * refreshed.
	 */
	public final boolean editSettings()
	{
		DDrawPicture pic = getPicture();
		if(pic != null)
		{
			pic.SetStyle(1, 0);
			pic.setStretch(4);
		}
		NewsSettingsBean settingsBean = (NewsSettingsBean)getSettings().clone();
		DNode node = new DNode();
		// itemsListPage receives the asset id that AddAsset returns for a new DNode.
		settingsBean.itemsListPage = assetManager.AddAsset(node);

		ViewBean tempBean = (ViewBean) viewBean.clone();
		ViewDialog viewDialog = new ViewDialog(new javax.swing.JFrame(), getInspectorName(), getNFXCodeBase(),settingsBean);
		viewDialog.setBean(tempBean);
		if (viewDialog.showDialog() != -1)
		{
			this.viewBean = viewDialog.getBean();
			settingsBean.save();
			refresh();
			return true;
		}
		return false;
	}
	
	/**
	 * Ids that are not positive are skipped. Clearing the list afterwards means a second call
	 * removes nothing.
	 */
	public final void onFinalize()
	{
		super.onFinalize();
		if(tempAssetIds!=null){
			for (Iterator it = tempAssetIds.iterator(); it.hasNext();)
			{
				int assetId = ((Integer) it.next()).intValue();
				if (assetId > 0)
				{
					assetManager.RemoveAsset(assetId);
				}
			}
			tempAssetIds.clear();
		}
	}
	
	// For serializing
	private static final short VERSION = 2;

	/**
	 * Writes a version short, the bean and the temp id list, in the order readObject reads them.
	 * The page list fields and pageCounter are not written.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeShort(VERSION);
		out.writeObject(viewBean);
		out.writeObject(tempAssetIds);
	}

	/**
	 * Reads the three values in write order. The id list must deserialize as an ArrayList, or the
	 * cast throws.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		short version = in.readShort();
		viewBean = (ViewBean) in.readObject();
		this.tempAssetIds = (ArrayList) in.readObject();
		// Streams written before version 2 carry no style choice, so the cache is dropped and
		// style falls back to the default site style option ("SiteStyle" unless the resources
		// say otherwise).
		if (version < 2)
		{
			cachedSettings = null;
			viewBean.style = getNewsStrings().getStringOrDefault("default.css.option", "SiteStyle");
		}
	}
	
	
	/**
	 * Replaces both collections, then walks the site tree depth-first from the home node.
	 */
	private final void buildPageList(){
		sitePages=new Vector();
		nodes=new Vector();
		addNodeTree((new DNode()).getHomeNode());
		
	}
	
	/**
	 * Records each node before its children, in pre-order, with a SitePage built from the counter,
	 * the node name and the asset id. The first child is visited first, and getNextSiblingNode is
	 * then called up to childCount times, skipping nulls. With children A and B, A is visited, i=0
	 * reaches B, and i=1 returns null and is skipped.
	 */
	private final void addNodeTree(DNode node){
		int assetId=assetManager.AddAsset(node);
		sitePages.add(new SitePage(String.valueOf(pageCounter),node.getNodeName(),assetId));
		pageCounter++;
		
		nodes.add(node);
		
		int childCount=node.getNumberOfChildren();
		if(childCount==0){
			return;
		}
		DNode childNode=node.getFirstChildNode();
		addNodeTree(childNode);
		for(int i=0;i<childCount;i++){
			childNode=childNode.getNextSiblingNode();
			if(childNode!=null){
				addNodeTree(childNode);
			}
		}
	}

	
	/**
	 * Filled lazily by checkNoConflictingModules and shared by all instances.
	 */
	public static Class viewModuleClass = null, viewItemModuleClass = null, adminModuleClass = null;
	
	/**
	 * Rethrows a missing class as NoClassDefFoundError, with the original exception as its cause,
	 * so callers handle no checked exception.
	 */
	public static final Class loadClass(String name){
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}
}
