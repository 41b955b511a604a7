/*
 * Page module for news administration. It keeps its own AdminBean and a list of temporary asset
 * ids, and it refuses to be dropped or pasted while an admin, view or view item module already
 * exists. On publish it may write and register a stylesheet for the instance, then appends a
 * password script snippet. editSettings opens a dialog on copies of both settings objects and
 * keeps the results only when confirmed. loadSettings seeds five default field rows when the
 * stored profile has none, and a versioned custom serialization stores the bean and the asset ids.
 */
package com.almenix.nfxcomp.news2.module;

import com.almenix.nfc.api.DAssetManager;
import com.almenix.nfc.api.DDrawPicture;
import com.almenix.nfc.api.DLayout;
import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfc.api.DRect;
import com.almenix.nfxcomp.news2.beans.AdminBean;
import com.almenix.nfxcomp.news2.beans.NewsSettingsBean;
import com.almenix.nfxcomp.news2.ui.AdminDialog;
import com.almenix.nfxcomp.util.RegistryUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import news2.AdminBeanFactory;
import news2.BaseModule;
import news2.ComponentConfig;
import news2.GeneralSettings;
import news2.MessageFormatUtil;
import news2.Messages;
import news2.ObjectUtil;

public class AdminModule extends BaseModule {
    public static final long serialVersionUID = -8612488432356244612L;
    /**
     * Ids of temporary assets added during publish; onFinalize removes each positive id and then
     * empties the list.
     */
    private List assetIds;
    /**
     * editSettings replaces this bean rather than editing it, and writeObject persists it.
     */
    private AdminBean settings;

    public AdminModule() throws Exception {
        super("com.almenix.nfxcomp.news");
        this.setName("NOF News");
        this.assetIds = new ArrayList();
        // getResources creates the messages on first use, so they exist before the bean factory
        // reads them.
        this.settings = AdminBeanFactory.createAdminBean(this.getResources());
    }
    
    
    
    // Only one admin module is allowed, and not together with view modules.
    private final boolean checkInstances() {
        Class temp;
        
        // Each Class is looked up once and cached in a static field. The checks run in the order
        // admin, view item, view, and the first match shows its own warning.
        temp = adminModuleClass == null ? adminModuleClass = AdminModule.classForName("com.almenix.nfxcomp.news2.module.AdminModule") : adminModuleClass;
        if (this.countInstances(temp.getName()) > 0) {
            new DMessageBox().Warning(this.getResources().getString("news.oneinstance.warnig"));
            return false;
        }

        temp = viewItemModuleClass == null ? viewItemModuleClass = AdminModule.classForName("com.almenix.nfxcomp.news2.module.ViewItemModule") : viewItemModuleClass;
        if (this.countInstances(temp.getName()) > 0) {
            new DMessageBox().Warning(this.getResources().getString("label.warning.admin.viewitem"));
            return false;
        }

        temp = viewModuleClass == null ? viewModuleClass = AdminModule.classForName("com.almenix.nfxcomp.news2.module.ViewModule") : viewModuleClass;
        if (this.countInstances(temp.getName()) > 0) {
            new DMessageBox().Warning(this.getResources().getString("label.warning.admin.view"));
            return false;
        }

        return true;
    }
    
    
    
    @Override
    public final void onDrop(DLayout layout, DRect rect, int action) {
        // Only action 1 is checked; any other drop action goes straight to the base class.
        if (action == 1) {
            if (!this.checkInstances()) {
                return;
            }
        }
        
        super.onDrop(layout, rect, action);
    }
    
    
    
    @Override
    public final boolean onPaste() {
        // Every paste is checked, and when it is blocked the method returns false without calling
        // the base class.
        if (!this.checkInstances()) {
            return false;
        }
        
        return super.onPaste();
    }
    
    
    
    @Override
    public final String onInstall(DAssetManager am, String cb) {
        super.onInstall(am, cb);
        
        // Returns the fixed name whatever the base install returned.
        return "NOF News";
    }
    
    
    
    @Override
    public final String getInspectorName() {
        return this.getResources().getString("LABEL.NEWS.ADMIN.INSPECTOR.NAME");
    }
    
    
    
    @Override
    public final String getXmlTagName() {
        return this.getResources().getString("NEWS.ADMIN.XMLTAGNAME");
    }
    
    
    
    @Override
    public final String getPageIcon() {
        return ObjectUtil.getIconPath("news.admin.page.icon", this.getNFXCodeBase(), this.getResources());
    }
    
    
    
    @Override
    public final Messages getResources() {
        // Created on first use and then shared by every caller, including the constructor.
        if (this.messages == null) {
            this.messages = new Messages("com.almenix.nfxcomp.news2.News");
        }
        
        return this.messages;
    }
    
    
    // Checks whether admin module has valid license.
    @Override
    public final boolean isLicensed() {
        String s;
        
        // A registry value that does not start with "NETO", including the default used when the
        // value is absent, makes the module unlicensed without asking the base class.
        if ((s = RegistryUtil.getRegistryValueOrDefault(
                this.getResources().getString("REGISTRY.KEY"), 
                this.getResources().getString("REGISTRY.SN.VALUE"),
                "")).startsWith("NETO")) {
            return super.isLicensed();
        } else {
            return false;
        }
    }

    
    
    @Override
    public final void onFinalize() {
        super.onFinalize();
        
        if (this.assetIds != null) {
            for (Integer i : (List<Integer>) this.assetIds) {
                final int id;
                
                // Ids of 0 or below are skipped.
                if ((id = i.intValue()) > 0) {
                    this.assetManager.RemoveAsset(id);
                }
            }
            // Emptied so a later finalize does not try to remove the same assets again.
            this.assetIds.clear();
        }
    }

    
    
    @Override
    public final void onPublish(DAssetManager am, int cause) {
        super.onPublish(am, cause);
        
        // The stylesheet is only built when the chosen style differs from the default option; with
        // the default style, only the password snippet below is appended.
        if (!this.settings.style.equals(this.getResources().getStringOrDefault("default.css.option", "SiteStyle"))) {
            String css = "";
            
            // With no cssFile, an empty stylesheet is still written and registered.
            if (this.settings.cssFile != null) {
                css = css + this.readTemplate(this.settings.cssFile.getAbsolutePath());
            }
            
            File dir;
            
            // A path that exists but is not a directory is deleted and created again as a
            // directory.
            if (!(dir = new File(ObjectUtil.getDataDirectory(null, this.getResources()))).isDirectory()) {
                dir.delete();
                dir.mkdir();
            }
            
            // The file name includes the instance id, so instances with different ids write
            // different files.
            this.writeFile(
                    dir.getAbsolutePath() + File.separator + "nwStyle" + this.instanceId + ".css", css);
            
            // Registered as a temporary asset, and its id is kept so onFinalize can remove it.
            this.assetIds.add(new Integer(this.assetManager.AddTempAsset(
                    "" + dir.getAbsolutePath() + File.separator + "nwStyle" 
                    + this.instanceId + ".css", "SubDir", 
                    "scripts")));
            
            // The collected asset values fill the placeholders of the cssFile parameter template,
            // which then goes between the page head tags; a missing or blank parameter leaves the
            // head unchanged.
            String[] args = this.collectAssets(this.assetManager, cause);
            String cssTmpl;
            
            if ((cssTmpl = this.getParameter("cssFile")) != null && cssTmpl.trim().length() > 0) {
                this.page.setBetweenHeadTagsHTML(MessageFormatUtil.format(cssTmpl, args));
            }
        }
        
        // The snippet key is chosen by the general settings' script version and formatted with the
        // password, and the snippet is followed by an opened HTML comment.
        this.appendHtml(MessageFormatUtil.format(
                this.getResources().getString(this.getSettings().getScriptVersion() + ".admin.password"), 
                new String[] { this.settings.password 
                }) + "\r\n" + "<!-- ");
    }
    
    
    
    /**
     * Overwrites the file. A failure only shows a warning, so callers cannot tell that the write
     * failed.
     */
    public final void writeFile(String filePath, String content) {
        try (FileWriter fileWriter = new FileWriter(filePath)) {
            fileWriter.write(content);
        } catch (Exception e) {
            new DMessageBox().

            Warning("Error: Could not generate file " + filePath + " !");
        }
    }
    
    
    
    /**
     * Returns the whole file as text, or an empty string after a warning when it cannot be read.
     */
    public final String readTemplate(String fileName) {
        // Resolve a missing file relative to the component code base.
        if (!(new File(fileName)).exists()) {
            String codeBaseStub;
            // Takes the last folder name of the code base, searching for the backslash before the
            // final character so a trailing backslash is passed over. Example: C:\a\News\ gives
            // News\, which the next step trims to News.
            codeBaseStub = this.getNFXCodeBase().substring(this.getNFXCodeBase().lastIndexOf('\\', this.getNFXCodeBase().length() - 2) + 1);
            
            if (codeBaseStub.indexOf('\\') > 0) {
                codeBaseStub = codeBaseStub.substring(0, codeBaseStub.length() - 1);
            }
            
            // The part after the first match of that folder name is attached to the code base.
            // Example: D:\old\News\tmpl\x.css splits into D:\old\ and \tmpl\x.css, and dropping
            // the leading backslash gives C:\a\News\tmpl\x.css.
            String[] split = fileName.split(Pattern.quote(codeBaseStub));
            
            // A path without the folder name is kept, and reading it fails with a warning.
            if (split.length > 1) {
                fileName = this.getNFXCodeBase() + split[1].substring(1);
            }
        }
        
        try (FileReader fr = new FileReader(fileName)) {
            StringBuffer sb = new StringBuffer();
            char[] buff;
            int j;
            
            // Reads chunks of up to 2048 characters until read returns -1 at end of file.
            for (buff = new char[2048], j = 0; (j = fr.read(buff, 0, buff.length)) != -1;) {
                sb.append(buff, 0, j);
            }
            
            return sb.toString();
        } catch (Exception e) {
            new DMessageBox().

            Warning(
                    "Error: Could not read template file " + fileName + " !");
        }
        
        return "";
    }
    
    
    
    @Override
    public final void setTemplateValues(ComponentConfig cc) {
        super.setTemplateValues(cc);
        
        Hashtable attributes;
        (attributes = new Hashtable()).put("uselimit", "true");
        cc.setNodeText("imageRequire", this.settings.imageRequire);
        cc.setNodeTextAndAttributes("pageSize", String.valueOf(this.settings.pageSize), attributes);
        // The default style option, compared ignoring case, maps to the product name or to News;
        // any other style maps to newsStyle.
        cc.setNodeText("style", this.settings.style.equalsIgnoreCase(this.getResources().getStringOrDefault("default.css.option", "SiteStyle"))
            ? this.getResources().getStringOrDefault("PRODUCT.NAME", "News") : "newsStyle");
    }
    
    
    
    @Override
    public final GeneralSettings loadSettings(String tag) {
        NewsSettingsBean settings;
        // The profile file name joins the data directory and the tag, so each tag has its own
        // profile.
        settings = new NewsSettingsBean(this.getResources(), new ComponentConfig("generalSettings", tag, ObjectUtil.getDataDirectory(null, this.getResources()) + File.separator + "__proto__profile_" + tag + ".xml"));
        
        // Defaults are built only when the loaded profile has no fields. Each row holds a name, a
        // label, a show flag and a required flag; the flags default to true for the first four
        // rows and to false for the fifth.
        if (settings.fields.isEmpty()) {
            Object[][] defaultFields = new Object[][] {
                    { this.
                        messages.getString("news.admin.field1.name"), 
                        this.messages.getString("news.admin.field1.label"),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field1.show", true)),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field1.required", true)) 
                    }, { this.
                        messages.getString("news.admin.field2.name"),
                        this.messages.getString("news.admin.field2.label"), 
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field2.show", true)),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field2.required", true))
                    }, { this.
                        messages.getString("news.admin.field3.name"), 
                        this.messages.getString("news.admin.field3.label"),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field3.show", true)),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field3.required", true))
                    }, { this.
                        messages.getString("news.admin.field4.name"), 
                        this.messages.getString("news.admin.field4.label"),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field4.show", true)),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field4.required", true))
                    }, { this.
                        messages.getString("news.admin.field5.name"),
                        this.messages.getString("news.admin.field5.label"), 
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field5.show", false)),
                        new Boolean(this.messages.getBooleanOrDefault("news.admin.field5.required", false))
                    } 
            };
            
            ArrayList fields = new ArrayList();
            
            for (int i = 0; i < defaultFields.length; i++) {
                fields.add(defaultFields[i]);
            }
            
            // setFields copies these rows into the bean's own list.
            settings.setFields(fields);
        }
        
        return settings;
    }
    
    
    
    @Override
    public final boolean editSettings() {
        DDrawPicture pic;
        if ((pic = this.getPicture()) != null) {
            pic.SetStyle(1, 0);
            pic.setStretch(4);
        }
        
        // The dialog works on copies, and on cancel neither copy is stored back.
        NewsSettingsBean config = (NewsSettingsBean) this.getSettings().clone();
        AdminBean bean = (AdminBean) this.settings.clone();
        
        final AdminDialog dialog = new AdminDialog(new JFrame(), this.getInspectorName(), this.getNFXCodeBase(), config);
        dialog.setBean(bean);
        // A result of -1 counts as cancel. Any other result adopts the dialog's admin bean, saves
        // the config copy and refreshes the module.
        if (dialog.showDialog() != -1) {
            this.settings = dialog.adminBean;
            
            config.save();
            
            this.refresh();
            
            return true;
        } else {
            return false;
        }
    }
    
    
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeShort(2);     // write version of the persistent data
        out.writeObject(this.settings);
        out.writeObject(this.assetIds);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // read the version
        short version = in.readShort();
        
        this.settings = (AdminBean)in.readObject();
        this.assetIds = (ArrayList)in.readObject();
        
        // Module data of version 1 gets the default style option, replacing whatever the bean
        // read, and the cached settings are cleared.
        if (version < 2) {
            this.cachedSettings = null;
            
            this.settings.style = this.getResources().getStringOrDefault("default.css.option", "SiteStyle");
        }
    }
    
    
    
    public static Class adminModuleClass;
    public static Class viewItemModuleClass;
    public static Class viewModuleClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the lookup failure as its cause.
     */
    public static final Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    
}
