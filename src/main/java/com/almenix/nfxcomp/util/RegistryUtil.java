package com.almenix.nfxcomp.util;

import com.almenix.nfc.api.DMessageBox;

public final class RegistryUtil
{
    static
    {
        // Without the library the native call below fails, and getRegistryValueOrDefault warns and
        // falls back to its default.
        try { System.loadLibrary("nnr"); } catch (UnsatisfiedLinkError e) { }    // Load the native registry library
    }

    private static final native String getRegistryValue(
        String key,
        String value_name);


    public static final String getRegistryValueOrDefault(String key,
                                                   String valueName,
                                                   String defaultValue)
    {
        String ret = null;


        try
        {
            // Any Throwable from the native call shows a warning and falls back to the default, as
            // a null result does.
            ret = getRegistryValue(key, valueName);
        }
        catch (Throwable e)
        {
            new DMessageBox().Warning("error:"+e.getMessage());
        }


        if (ret == null)
        {
            ret = defaultValue;
        }

        return ret;
    }
}
