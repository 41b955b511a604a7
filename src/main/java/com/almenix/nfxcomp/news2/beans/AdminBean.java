/*
 * Holds the admin page settings and writes them in a versioned custom form, so data stored in the
 * older layout can still be read. clone gives a shallow field copy, writeObject always stores
 * version 2, and readObject branches on the stored version.
 */
package com.almenix.nfxcomp.news2.beans;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AdminBean implements Serializable, Cloneable {
    public static final long serialVersionUID = 2120490830698550390L;
    public String password;
    public String imageRequire;
    public int pageSize;
    public String style;
    public File cssFile = null;
    
    public final Object clone() {
        AdminBean copy = null;
        try {
            copy = (AdminBean)super.clone();
        } catch (CloneNotSupportedException cnse) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError();
        }
        return copy;
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeShort(2);     // write version of the persistent data
        out.writeObject(this.password);
        out.writeObject(this.imageRequire);
        out.writeInt(this.pageSize);
        out.writeObject(this.style);
        out.writeObject(this.cssFile);
    }
    
    /**
     * Reads fields in the exact order writeObject writes them. Version 1 data has two extra
     * objects after the password and no style or cssFile, so those two fields stay null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // read the version
        short version = in.readShort(); 
        this.password = (String)in.readObject();
        
        if (version < 2) {
            // skip two objects stored only by the old format
            in.readObject();
            in.readObject();
        }
        
        this.imageRequire = (String)in.readObject();
        this.pageSize = in.readInt();
        
        if (version > 1) {
            this.style = (String)in.readObject();
            this.cssFile = (File)in.readObject();
        }
    }
    
}
