/*
 * Holds the display options of a news view: item count, titles, read-more and back links, details
 * page, navigation, paging limit and styles. It clones by shallow field copy and persists through
 * a custom versioned form. writeObject always writes version 2, and readObject accepts both the
 * older and the current layout by skipping or adding fields at fixed positions.
 */
package com.almenix.nfxcomp.news2.beans;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ViewBean implements Serializable, Cloneable {
    public static final long serialVersionUID = -8899184290441299230L;
    
    public int itemCount;
    public String newsTitle;
    public boolean linkTitles;
    public boolean showReadMore;
    public String readMoreText;
    public int detailsPageId;
    public boolean showDate;
    public boolean showBackLink;
    public String backLinkText;
    public String detailsTitle;
    public boolean showNavigation;
    private int pageLimit;
    public boolean useLimit;
    public String style;
    public String itemStyle;
    /**
     * Marked transient, yet writeObject writes both File fields explicitly, so they are still
     * saved.
     */
    public transient File cssFile = null;
    public transient File itemCssFile = null;
    
    public final Object clone() {
        ViewBean copy = null;
        try {
            copy = (ViewBean)super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new InternalError();
        }
        return copy;
    }
    
    /**
     * readObject reads these in the same order, so adding or moving a write needs a matching read
     * and a version branch there.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeShort(2);     // write version of the persistent data
        out.writeInt(this.itemCount);
        out.writeObject(this.newsTitle);
        out.writeBoolean(this.linkTitles);
        out.writeBoolean(this.showReadMore);
        out.writeObject(this.readMoreText);
        out.writeInt(this.detailsPageId);
        out.writeBoolean(this.showDate);
        out.writeBoolean(this.showBackLink);
        out.writeObject(this.backLinkText);
        out.writeObject(this.detailsTitle);
        out.writeBoolean(this.showNavigation);
        out.writeInt(this.pageLimit);
        out.writeBoolean(this.useLimit);
        
        out.writeObject(this.style);
        out.writeObject(this.itemStyle);
        out.writeObject(this.cssFile);
        out.writeObject(this.itemCssFile);
    }
    
    /**
     * Fields are read in write order. For version 1, two objects between showDate and showBackLink
     * are discarded, and the two styles and two css files stay null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // read the version
        short version = in.readShort(); 
        this.itemCount = in.readInt(); 
        this.newsTitle = (String)in.readObject();
        this.linkTitles = in.readBoolean();
        this.showReadMore = in.readBoolean();
        this.readMoreText = (String)in.readObject();
        this.detailsPageId = in.readInt();
        this.showDate = in.readBoolean();
        
        if (version < 2) {
            // skip two objects stored only by the old format
            in.readObject();
            in.readObject();
        }
        
        this.showBackLink = in.readBoolean();
        this.backLinkText = (String)in.readObject();
        this.detailsTitle = (String)in.readObject();
        this.showNavigation = in.readBoolean();
        this.pageLimit = in.readInt();
        this.useLimit = in.readBoolean();
        
        if (version > 1) {
            this.style = (String)in.readObject();
            this.itemStyle = (String)in.readObject();
            this.cssFile = (File)in.readObject();
            this.itemCssFile = (File)in.readObject();
        }
    }	
}
