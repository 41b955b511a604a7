/*
 * Serializable page entry that keeps only its title and returns it as its string form.
 */
package com.almenix.nfxcomp.news2.module;

import java.io.Serializable;

public class SitePage implements Serializable {
    
    public static final long serialVersionUID = -4878180268664579555L;
    
    private String title;
    
    public SitePage(String id, String title, int assetId) {
        this.title = title;
    }
    
    public final String toString() {
        return this.title;
    }
    
}
