package news2;

import java.io.File;

public final class ObjectUtil {
  /** Null-safe equality. */
  public static final boolean areEqual(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /** The file named by the resource key, inside the component's folder codeBase. */
  public static final String getIconPath(String key, String codeBase, Messages messages) {
    return codeBase + messages.getString(key).replace('/', File.separatorChar);
  }

  /**
   * The folder where the component keeps its profiles and the files it generates for publishing:
   * the "data.directory" resource under the temporary folder.
   */
  public static final String getDataDirectory(Object context, Messages messages) {
    return new File(System.getProperty("java.io.tmpdir"),
        messages.getStringOrDefault("data.directory", "NewsData")).getAbsolutePath();
  }
}
