package news2;

import java.io.Serializable;

/**
 * Room for settings added by later versions; stored with GeneralSettings.
 */
public final class SettingsBlob implements Serializable {
  public static final long serialVersionUID = -1984473569398482162L;
}
