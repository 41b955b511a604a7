package news2;

import java.io.Serializable;

/**
 * One time zone: its offset from UTC in hours, the name shown and its zone id.
 */
public final class ItemList implements Serializable {
  public static final long serialVersionUID = -5798543453208138823L;
  public double offset;
  public String displayName;
  public String zoneId;
}
