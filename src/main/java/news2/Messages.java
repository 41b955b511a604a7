/*
 * Wraps a ResourceBundle for one base name and locale and turns failed lookups into null instead
 * of MissingResourceException. The methods ending in OrDefault replace that null with a default
 * the caller supplies.
 */
package news2;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages
{
	private ResourceBundle bundle;
	
	public Messages(String baseName)
	{
		this(baseName,getDefaultLocale());
	}

	public Messages(String baseName, Locale locale)
	{
		// ResourceBundle.getBundle throws MissingResourceException when no bundle exists for the
		// base name, so construction fails instead of giving an empty wrapper.
		this.bundle = ResourceBundle.getBundle(baseName, locale);
	}
	
	public final Enumeration getKeys()
	{
		Enumeration ret = null;
		try
		{
			ret = bundle.getKeys();
		}
		catch (MissingResourceException e)
		{
			
		}
		return ret;
	}
	
	/**
	 * The default is used only for a missing key; a key that is present with an empty value
	 * returns "".
	 */
	public final String getStringOrDefault(String key, String defaultValue)
	{
		String ret;
		if ((ret = getString(key)) == null)
		{
			ret = defaultValue;
		}
		return ret;
	}

	public final String getString(String key)
	{
		String ret = null;
		try
		{
			ret = bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
		}
		return ret;
	}
	
	public final Integer getInteger(String key)
	{
		Integer ret = null;
		try
		{
			// A present but non-numeric value gives null too, so getIntOrDefault falls back for it.
			ret = Integer.valueOf(bundle.getString(key));
		}
		catch (MissingResourceException e)
		{
		}
		catch (NumberFormatException e)
		{
		}
		return ret;
	}
	
	public final int getIntOrDefault(String key,int defaultValue)
	{
		int ret;
		Integer value;
		
		if ((value = getInteger(key)) == null) ret = defaultValue;
		else ret = value.intValue();
		
		return ret;
	}

	public final Boolean getBoolean(String key)
	{
		Boolean ret = null;
		try
		{
			// Boolean.valueOf gives false for any text other than "true" in any case, so a present
			// key never yields null and getBooleanOrDefault uses its default only for a missing
			// key; "yes" reads as false.
			ret = Boolean.valueOf(bundle.getString(key));
		}
		catch (MissingResourceException e){}
		return ret;
	}

	public final boolean getBooleanOrDefault(String key,boolean defaultValue)
	{
		boolean ret;
		Boolean value;
		
		if ((value = getBoolean(key)) == null) ret = defaultValue;
		else ret = value.booleanValue();
		
		return ret;
	}
	
	public static final Locale getDefaultLocale()
	{
		return Locale.getDefault();
	}
}
