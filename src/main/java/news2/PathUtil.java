package news2;

/**
 * Without any "./" in the path the prefix is empty, e.g. "a/b.html" gives "".
 */
public final class PathUtil {
  /**
   * Returns the prefix that can be applied to a filename in order to get 
   * its path relative to its parent. For example given a path name like
   * <code>/Home/Help/./file.html</code> this method would return 
   * <code>/Home/Help/./</code>.
   * 
   * @param pathName the name of the path (ex. /Home/Help/./file.html)
   * @return the prefix
   */
  public static final String getPathPrefix(String pathName) {
    // Everything up to and including the last "./"
    int end = pathName.lastIndexOf("./");
    return end < 0 ? "" : pathName.substring(0, end + 2);
  }
 }
