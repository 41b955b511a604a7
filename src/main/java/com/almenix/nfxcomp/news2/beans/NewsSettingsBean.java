/*
 * Holds the news settings (date and time format, the page id for the item list, and the field
 * rows) on top of the general settings. writeObject and readObject persist only these three values
 * behind a version short. saveSettings writes them into a ComponentConfig, turning the stored page
 * id into an asset location. It finds that location by walking the site tree from the home node
 * with collectPages and collectNode, which register each visited node with the asset manager.
 */
package com.almenix.nfxcomp.news2.beans;

import com.almenix.nfc.api.DAssetManager;
import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfc.api.DNode;
import com.almenix.nfxcomp.news2.module.SitePage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import news2.ComponentConfig;
import news2.GeneralSettings;
import news2.Messages;
import news2.SavedState;

public class NewsSettingsBean extends GeneralSettings implements Cloneable, Serializable {
    public static final long serialVersionUID = -5798543453208138830L;
    public SavedState dateTimeFormat;
    public int itemsListPage;
    public ArrayList fields;
    private Collection sitePages;
    private Collection nodes;
    /**
     * Running index used as each SitePage id; collectPages does not reset it, so it keeps growing
     * across calls.
     */
    private int pageCounter = 0;
    
    
    public NewsSettingsBean(Messages messages, ComponentConfig config) {
        super(messages, config);
        this.dateTimeFormat = new SavedState();
        this.fields = new ArrayList();
    }
    
    
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeShort(1);     // Write version of the persistent data.
        out.writeObject(this.dateTimeFormat);
        out.writeInt(this.itemsListPage);
        out.writeObject(this.fields);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Read the version.
        in.readShort();          
        this.dateTimeFormat = (SavedState)in.readObject();
        this.itemsListPage = in.readInt();
        this.fields = (ArrayList) in.readObject();
    }
    
    
    
    // Writes the news settings into the given configuration.
    public final void saveSettings(ComponentConfig config) {
        super.saveSettings(config);
        
        config.setNodeText("dateFormat", this.dateTimeFormat.dateFormat);
        // A time format of "none", in any letter case, is stored as an empty string.
        config.setNodeText("timeFormat", this.dateTimeFormat.timeFormat.toLowerCase().equals("none") ? "" : this.dateTimeFormat.timeFormat);
        config.setNodeText("timeZone", String.valueOf(this.dateTimeFormat.timeZone.offset));
        
        DAssetManager am = new DAssetManager();
        // Turns the page id into an asset location; an id of 0, or one that matches no site node,
        // falls back to the home page.
        config.setNodeText("itemsListpage", findAssetLocation(this.itemsListPage, am, 3));
        
        // Cleared first so the config holds exactly the current rows; a null or empty list leaves
        // it with none.
        config.clearFields();
        if (this.fields != null && this.fields.size() > 0) {
            config.addFields(this.fields);
        }
    }
    
    
    /**
     * Refills the bean's own list instead of keeping the caller's list, so later changes to the
     * argument do not reach the bean; a null argument throws from addAll.
     */
    public final void setFields(ArrayList fields) {
        if (this.fields == null) {
            this.fields = new ArrayList();
        } else {
            this.fields.clear();
        }
        
        this.fields.addAll(fields);
    }
    
    
    
    /**
     * Rebuilds the node list, then registers each node with the asset manager and returns the
     * location of the first one whose asset id equals assetId. With assetId 0 the search is
     * skipped and the home page location is returned. A failing node shows a warning and the
     * search moves on; a failing home lookup leaves the result empty.
     */
    private final String findAssetLocation(int assetId, DAssetManager am, int locationType) {
        this.collectPages(am);
        
        String rc = "";
        
        if (assetId != 0) {
            Object[] nodes = this.nodes.toArray();
            
            for (int i = 0; i < nodes.length; i++) {
                try {
                    int id;
                    
                    // AddAsset supplies the node's asset id, which is then compared with the one
                    // wanted.
                    if ((id = am.AddAsset((DNode) nodes[i])) != assetId) {
                        continue;
                    }
                    
                    return am.GetAssetLocation(id, locationType);
                } catch (Exception e) {
                    new DMessageBox().Warning("Error");
                }
            }
        }
        
        int rootId = 0;
        
        // Fall back to the home page.
        if (assetId == 0 || rc.equals("")) {
            DNode r = new DNode().getHomeNode();
            
            try {
                rootId = am.AddAsset(r);
                rc = am.GetAssetLocation(rootId, locationType);
            } catch (Exception e) {
                new DMessageBox().Warning("Error");
            }
        }
        
        return rc;
    }
    
    
    
    /**
     * Both lists are rebuilt on every call, starting at the home node.
     */
    private final void collectPages(DAssetManager am) {
        this.sitePages = new Vector();
        this.nodes = new Vector();
        
        DNode rn = new DNode().getHomeNode();
        
        this.collectNode(rn, am);
    }
    
    
    
    /**
     * Depth-first pre-order walk: each node is recorded before its children, so nodes starts with
     * the home node. Children are reached through the first child and then sibling links, and a
     * null sibling is skipped.
     */
    private final void collectNode(DNode n, DAssetManager am) {
        int id = am.AddAsset(n);
        
        this.sitePages.add(new SitePage(String.valueOf(this.pageCounter), n.getNodeName(), id));
        ++this.pageCounter;
        
        this.nodes.add(n);
        
        int count;
        if ((count = n.getNumberOfChildren()) == 0) {
            return;
        }
        
        n = n.getFirstChildNode();
        this.collectNode(n, am);
        
        for (int i = 0; i < count; i++) {
            if ((n = n.getNextSiblingNode()) != null) {
                this.collectNode(n, am);
            }
        }
    }
    
}
