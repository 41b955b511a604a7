/*
 * Holds site-wide publishing settings for database output, email and SMTP, language and debug
 * mode, and moves them between three forms. The two-argument constructor fills defaults from a
 * Messages bundle and then lets loadSettings overwrite them from a ComponentConfig. saveSettings
 * writes the values back as config nodes tagged isGeneralSetting. Java serialization goes through
 * writeObject and readObject with a version number, so streams of earlier versions still load.
 * clone makes a shallow copy, and as an ObservableBean the object can also be stored and watched
 * through that class.
 */
package news2;

import com.almenix.nfc.api.DSite;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class GeneralSettings extends ObservableBean implements Cloneable, Serializable
{
	public static final long serialVersionUID=-1984473569398482161L;
	
	/**
	 * Set by getScriptVersion and by readObject; the constructors and loadSettings never assign
	 * it.
	 */
	private String scriptLanguageName;
	/**
	 * Raw list of column entries that saveSettings hands to ComponentConfig.addDbColumns and that
	 * equals compares.
	 */
	public ArrayList dbColumns = new ArrayList();
	
	// Settings for email
	public boolean sendEmail;
	public String emailServer;
	public String emailServerPort;
	public String emailToAddress;
	public String emailFromAddress;
	public String smtpUsername;
	public String smtpPassword;
	public boolean smtpAuth;
	public boolean smtpSsl;
	
	public boolean writeToDb;
	public String dbPath;
	public String dbFileUploadDir;
	
	public String language;
	public boolean publishInDebugMode;
	
	/**
	 * Carried only through serialization: saveSettings and loadSettings do not touch it, and a
	 * clone shares the same instance.
	 */
	private SettingsBlob extraSettings = new SettingsBlob();

	public GeneralSettings()
	{
	}

	public GeneralSettings(Messages messages,ComponentConfig settings)
	{
		this();
		
		// Either argument may be null. With both null every field keeps its Java default; with
		// only settings given, any value missing from the config stays null or false.
		if (messages != null)
		{
			messages.getString("php");
			// sendEmail and writeToDb start on, while debug mode, SMTP auth and SSL start off;
			// loadSettings then overrides any of them that the config holds.
			this.sendEmail = true;
			this.emailServer = messages.getString("default.emailServer");
			this.emailServerPort = messages.getString("default.emailServerPort");
			this.emailToAddress = messages.getString("default.emailToAddress");
			this.emailFromAddress = messages.getString("default.emailFromAddress");
			this.writeToDb = true;
			this.dbPath = messages.getString("default.dbPath");
			this.dbFileUploadDir = messages.getString("default.dbFileUploadDir");
			this.publishInDebugMode = false;
			this.language = messages.getString("label.language.0");
			this.smtpAuth = false;
			this.smtpSsl = false;
		}
		if (settings != null) loadSettings(settings);
	}

	/**
	 * The copy is shallow. dbColumns, extraSettings and any change support already created are
	 * shared with the original, so listeners and the event source stay the original's.
	 */
	public final Object clone()
	{
		GeneralSettings ret;
		try
		{
			ret = (GeneralSettings) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This will never be thrown since we are implementing Cloneable
			throw new InternalError();
		}
		return ret;
	}

	public final boolean equals(Object obj)
	{
		if (!super.equals(obj)) return false;

		if (obj instanceof GeneralSettings)
		{
			GeneralSettings that = (GeneralSettings) obj;
			
			// publishInDebugMode, extraSettings and the inherited fields take no part in this
			// comparison.
			if (
				ObjectUtil.areEqual(this.scriptLanguageName,that.scriptLanguageName) &&
				this.sendEmail == that.sendEmail &&
				ObjectUtil.areEqual(this.emailServer,that.emailServer) &&
				ObjectUtil.areEqual(this.emailServerPort,that.emailServerPort) &&
				ObjectUtil.areEqual(this.emailToAddress,that.emailToAddress) &&
				ObjectUtil.areEqual(this.emailFromAddress,that.emailFromAddress) &&
				this.smtpAuth == that.smtpAuth &&
				ObjectUtil.areEqual(this.smtpUsername,that.smtpUsername) &&
				ObjectUtil.areEqual(this.smtpPassword,that.smtpPassword) &&
				this.smtpSsl == that.smtpSsl &&
				this.writeToDb == that.writeToDb &&
				ObjectUtil.areEqual(this.dbPath,that.dbPath) &&
				ObjectUtil.areEqual(this.dbFileUploadDir,that.dbFileUploadDir) &&
				ObjectUtil.areEqual(this.language,that.language) &&
				ObjectUtil.areEqual(this.dbColumns,that.dbColumns)
			)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	// Methods
	
	public final String getScriptVersion()
	{
		DSite site = new DSite();
		// Maps the site's language code to a name, so 4 gives "PHP", and any code outside 0 to 5
		// gives the empty string; the result is therefore never null. Each call creates a new
		// DSite and overwrites scriptLanguageName. Because the result is never null, saveSettings
		// writes scriptVersion on every save, taken from the live site rather than the stored
		// field.
		switch (site.getGetServerScriptLanguage())
		{
			case 0 : this.scriptLanguageName = "JavaScript"; break;
			case 1 :  this.scriptLanguageName = "JScript"; break;
			case 2 : this.scriptLanguageName =  "JS"; break;
			case 3 : this.scriptLanguageName =  "Java"; break;
			case 4 : this.scriptLanguageName =  "PHP"; break;
			case 5 : this.scriptLanguageName =  "ASP"; break;
			default: this.scriptLanguageName =  "";
		}

		return scriptLanguageName;
	}
	
	// Add serializable support
	private void writeObject(ObjectOutputStream s)
		throws IOException
	{
		// Fields must stay in the order readObject reads them. A new field goes at the end, with a
		// higher version and a matching branch in readObject. ObservableBean is Serializable, so
		// its own fields, such as title and refCount, are written separately in its default form.
		int sversion = 3;
		
		s.writeShort(sversion);
		s.writeObject(this.scriptLanguageName);
		s.writeBoolean(this.writeToDb);
		s.writeObject(this.dbPath);
		s.writeObject(this.dbFileUploadDir);
		s.writeObject(this.dbColumns);
		s.writeBoolean(this.sendEmail);
		s.writeObject(this.emailServer);
		s.writeObject(this.emailServerPort);
		s.writeObject(this.emailToAddress);
		s.writeObject(this.emailFromAddress);
		s.writeObject(this.extraSettings);
		s.writeBoolean(this.publishInDebugMode);
		s.writeObject(this.language);
		s.writeBoolean(smtpAuth);
		s.writeObject(smtpUsername);
		s.writeObject(smtpPassword);
		s.writeBoolean(smtpSsl);
	}

	private void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException
	{
		// Version 1 holds the base block, 2 adds debug mode and language, and 3 adds the SMTP
		// fields. Field initializers do not run during deserialization, so a version below 1
		// leaves dbColumns and extraSettings null.
		short sVersion = s.readShort();
		
		if (sVersion >= 1)
		{
			// Fields are read in the same order writeObject wrote them; reading any field out of
			// that order misaligns every field after it.
			this.scriptLanguageName = (String) s.readObject();
			this.writeToDb = s.readBoolean();
			this.dbPath = (String) s.readObject();
			this.dbFileUploadDir = (String) s.readObject();
			this.dbColumns = (ArrayList) s.readObject();
			this.sendEmail = s.readBoolean();
			this.emailServer = (String) s.readObject();
			this.emailServerPort = (String) s.readObject();
			this.emailToAddress = (String) s.readObject();
			this.emailFromAddress = (String) s.readObject();
			this.extraSettings = (SettingsBlob) s.readObject();
		}
		if (sVersion >= 2)
		{
			this.publishInDebugMode = s.readBoolean();
			this.language = (String) s.readObject();
		}
		if (sVersion > 2)
		{
			this.smtpAuth = s.readBoolean();
			this.smtpUsername = (String) s.readObject();
			this.smtpPassword = (String) s.readObject();
			this.smtpSsl = s.readBoolean();
		}
	}
	
	public void saveSettings(ComponentConfig settings)
	{
        // Every node written below carries the attribute isGeneralSetting="true".
        Hashtable extraInfo = new Hashtable();
        extraInfo.put("isGeneralSetting","true");
        
		// Write out DB information.
        if (this.getScriptVersion() != null) settings.setNodeTextAndAttributes("scriptVersion",this.getScriptVersion(),extraInfo);
		// Booleans are stored as the text "true" or "false", which loadSettings turns back with
		// Boolean.valueOf.
		settings.setNodeTextAndAttributes("writeToDB", String.valueOf(this.writeToDb),extraInfo);
        // A null string field writes no node at all.
        if (this.dbPath != null) settings.setNodeTextAndAttributes("dbPath", this.dbPath,extraInfo);
        if (this.dbFileUploadDir != null) settings.setNodeTextAndAttributes("dbFileUploadDir", this.dbFileUploadDir,extraInfo);

		//Add in list of fields to include
		Collection fieldsToInclude = this.dbColumns;
        
		// Columns are cleared first, so a null or empty dbColumns leaves none behind.
		settings.clearDbColumns();
        
        if (fieldsToInclude != null && fieldsToInclude.size() > 0)
        {
            settings.addDbColumns(fieldsToInclude);
        }
        
		settings.setNodeTextAndAttributes("sendEmail", String.valueOf(sendEmail),extraInfo);
        if (emailServer != null) settings.setNodeTextAndAttributes("emailServer", emailServer,extraInfo);
        if (emailServerPort != null) settings.setNodeTextAndAttributes("emailServerPort", emailServerPort,extraInfo);
		settings.setNodeTextAndAttributes("smtpAuth",String.valueOf(this.smtpAuth),extraInfo);
        if (smtpUsername != null) settings.setNodeTextAndAttributes("smtpUsername", smtpUsername,extraInfo);
        if (smtpPassword != null) settings.setNodeTextAndAttributes("smtpPassword", smtpPassword,extraInfo);
		settings.setNodeTextAndAttributes("smtpSSL",String.valueOf(this.smtpSsl),extraInfo);
        if (emailToAddress != null) settings.setNodeTextAndAttributes("emailToAddress", emailToAddress,extraInfo);
        if (emailFromAddress != null) settings.setNodeTextAndAttributes("emailFromAddress", emailFromAddress,extraInfo);
		// Debug mode is written only when it is true. loadSettings skips an absent node, so a
		// false value never reaches the config and loading keeps the object's current value.
		if (publishInDebugMode != false) settings.setNodeTextAndAttributes("publishInDebugMode", String.valueOf(publishInDebugMode),extraInfo);
        if (language != null) settings.setNodeTextAndAttributes("language", language,extraInfo);
	}
	
	/**
	 * Only nodes present in the config are applied; absent ones leave the field as it is, so
	 * defaults set before the call survive. Boolean nodes go through Boolean.valueOf, so "TRUE"
	 * reads as true, while "yes" or "1" read as false. Key names must match those saveSettings
	 * writes exactly, including the casing of "writeToDB" and "smtpSSL".
	 */
	public final void loadSettings(ComponentConfig settings)
	{
		//Always use siteserver scripting language
		if (settings.getNodeText("scriptVersion") != null) settings.getNodeText("scriptVersion");

		// Read back DB information
		if (settings.getNodeText("writeToDB") != null) this.writeToDb = Boolean.valueOf(settings.getNodeText("writeToDB")).booleanValue();
		if (settings.getNodeText("dbPath") != null) this.dbPath = settings.getNodeText("dbPath");
		if (settings.getNodeText("dbFileUploadDir") != null) this.dbFileUploadDir = settings.getNodeText("dbFileUploadDir");

		if (settings.getNodeText("sendEmail") != null) this.sendEmail = Boolean.valueOf(settings.getNodeText("sendEmail")).booleanValue();
        if (settings.getNodeText("emailServer") != null) this.emailServer = settings.getNodeText("emailServer");
        if (settings.getNodeText("emailServerPort") != null) this.emailServerPort = settings.getNodeText("emailServerPort");
        if (settings.getNodeText("emailToAddress") != null) this.emailToAddress = settings.getNodeText("emailToAddress");
        if (settings.getNodeText("emailFromAddress") != null) this.emailFromAddress = settings.getNodeText("emailFromAddress");
		if (settings.getNodeText("publishInDebugMode") != null) this.publishInDebugMode = Boolean.valueOf(settings.getNodeText("publishInDebugMode")).booleanValue();
		if (settings.getNodeText("language") != null) this.language = settings.getNodeText("language");
		if (settings.getNodeText("smtpAuth") != null) this.smtpAuth = Boolean.valueOf(settings.getNodeText("smtpAuth")).booleanValue();
		if (settings.getNodeText("smtpUsername") != null) this.smtpUsername = settings.getNodeText("smtpUsername");
		if (settings.getNodeText("smtpPassword") != null) this.smtpPassword = settings.getNodeText("smtpPassword");
		if (settings.getNodeText("smtpSSL") != null) this.smtpSsl = Boolean.valueOf(settings.getNodeText("smtpSSL")).booleanValue();
	}

}
