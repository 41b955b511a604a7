package news2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// This class will find the diffference between two paths and return it
// as a relative path followed by a file name, eg. from C:/blaha/foo to
// C:/blaha/foo/bar with file.html gives ./bar/file.html
public final class StringDiff {
  
  /**
   * Find the path from the base directory to the target directory and append
   * the file name, this will produce the relative path for the given file.
   * The seperator must be a valid regex string as it is passed directly to
   * the split function to separate directories (usually '/').
   * 
   * @param base full path to the starting directory
   * @param suffix full path to the target directory
   * @param fileName the name appended to the relative path
   * @param seperator the string used to split up the directories
   * @return string containing a relative path from base path to the file
   */
  public static final String diff(String base, 
    String suffix, 
	String fileName,
	String seperator) {
	
    // Keys are segment positions. Empty segments from leading or doubled separators are skipped
    // but still take a position, so segments are compared by position.
    Map baseMap = new LinkedHashMap();
    Map suffixMap = new LinkedHashMap();

    // The separator is used as a regex both here and in the final replaceAll.
    String[] parts = base.split(seperator);
    for(int i = 0; i < parts.length; i++) {
      if(!"".equals(parts[i])) {
        baseMap.put(new Integer(i), parts[i]);
      }
    }

    parts = suffix.split(seperator);
    for(int i = 0; i < parts.length; i++) {
      if(!"".equals(parts[i])) {
        suffixMap.put(new Integer(i), parts[i]);
      }
    }

    return mergeDiff(baseMap, suffixMap, fileName, seperator);
  }

  // this is the strategy that is used to get from a directory like
  // C:/blah/foo to C:/blah/txt with hello.txt the path ../txt/hello.txt
  private static final String mergeDiff(Map baseMap,
    Map suffixMap,
	String fileName,
	String separator) {
	
    Iterator itr;
    
    // Remove common prefixes from path
    itr = baseMap.keySet().iterator();
    // Blanking is by position and not only for the leading prefix. base "a/x/c" and suffix "a/y/c"
    // also blank "c", giving "../y/file".
    while(itr.hasNext()) {
      Integer order = (Integer)itr.next();
      String base = (String)baseMap.get(order);
      String suf = (String)suffixMap.get(order);
      if(base.equals(suf)) {
        baseMap.put(order,"");
        suffixMap.put(order, "");
      }
    }

    // Count unmatched entries, each needs a ".." entry for a parent ref
    int preUnmatched = 0;
    itr = baseMap.keySet().iterator();
    while(itr.hasNext()) {
      String base = (String)baseMap.get(itr.next());
      if(!base.equals("")) {
        preUnmatched++;
      }
    }

    String result = "";

    // When nothing of base is left, the result starts with ".". For example, C:/blaha/foo to
    // C:/blaha/foo/bar with file.html gives "./bar/file.html".
    if(preUnmatched == 0) {
      result = result + ".";
    }

    // Append unmatched suffix entires
    itr = suffixMap.keySet().iterator();
    while(itr.hasNext()) {
      String suf = (String)suffixMap.get(itr.next());
      if(!suf.equals("")) {
        result = result + separator + suf ;
        
      }
    }

    // One parent reference is added for each base segment that is left.
    for(int i = 0; i < preUnmatched; i++) {
      result = "..".concat(separator).concat(result);
    }

    result = result + separator + fileName;	
    // Collapses the doubled separators made by joining, e.g. "..//y" becomes "../y".
    result = result.replaceAll(separator+separator,separator);
    return result;
  }
}
