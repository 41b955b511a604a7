package com.almenix.nfxcomp.news2.beans;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ViewBean implements Serializable, Cloneable {
    public static final long serialVersionUID = -8899184290441299230L;
    
    public int viewMode;
    public String dateFormat;
    public boolean showDate;
    public boolean showTitle;
    public String titleFormat;
    public int itemsPerPage;
    public boolean showSummary;
    public boolean showNavigation;
    public String headerText;
    public String linkTarget;
    public boolean showAuthor;
    private int pageLimit;
    public boolean showImage;
    public String footerText;
    public String sortOrder;
    public transient File templateFile = null;
    public transient File outputFile = null;
    
    public final Object clone() {
        ViewBean copy = null;
        try {
            copy = (ViewBean)super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new InternalError();
        }
        return copy;
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeShort(2);     // write version of the persistent data
        out.writeInt(this.viewMode);
        out.writeObject(this.dateFormat);
        out.writeBoolean(this.showDate);
        out.writeBoolean(this.showTitle);
        out.writeObject(this.titleFormat);
        out.writeInt(this.itemsPerPage);
        out.writeBoolean(this.showSummary);
        out.writeBoolean(this.showNavigation);
        out.writeObject(this.headerText);
        out.writeObject(this.linkTarget);
        out.writeBoolean(this.showAuthor);
        out.writeInt(this.pageLimit);
        out.writeBoolean(this.showImage);
        
        out.writeObject(this.footerText);
        out.writeObject(this.sortOrder);
        out.writeObject(this.templateFile);
        out.writeObject(this.outputFile);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // read the version
        short version = in.readShort(); 
        this.viewMode = in.readInt(); 
        this.dateFormat = (String)in.readObject();
        this.showDate = in.readBoolean();
        this.showTitle = in.readBoolean();
        this.titleFormat = (String)in.readObject();
        this.itemsPerPage = in.readInt();
        this.showSummary = in.readBoolean();
        
        if (version < 2) {
            // skip two objects stored only by the old format
            in.readObject();
            in.readObject();
        }
        
        this.showNavigation = in.readBoolean();
        this.headerText = (String)in.readObject();
        this.linkTarget = (String)in.readObject();
        this.showAuthor = in.readBoolean();
        this.pageLimit = in.readInt();
        this.showImage = in.readBoolean();
        
        if (version > 1) {
            this.footerText = (String)in.readObject();
            this.sortOrder = (String)in.readObject();
            this.templateFile = (File)in.readObject();
            this.outputFile = (File)in.readObject();
        }
    }	
}
