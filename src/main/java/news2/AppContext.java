/*
 * Shares application-wide messages, settings, assets and name through public static mutable
 * fields.
 */
package news2;

import com.almenix.nfc.api.DAssetManager;

public final class AppContext {
  public static Messages messages;

  public static Settings settings = new Settings();
  public static DAssetManager assets;
  public static String appName;
}
