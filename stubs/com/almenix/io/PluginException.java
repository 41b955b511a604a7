// Stand-in for the host program's publish plug-in failure.
package com.almenix.io;

public class PluginException extends Exception {
    private static final long serialVersionUID = 1L;

    public PluginException(String message) {
        super(message);
    }
}
