/*
 * Keeps date, time and time-zone choices, each as an index plus a value, and serializes them
 * through a hand-written stream layout.
 */
package news2;

import java.io.IOException;

/**
 * Has as specific encoding applied to read/writing object, 
 * therefore it requires the readObject/writeObject methods
 */
public final class SavedState implements java.io.Serializable, Cloneable {
  public static final long serialVersionUID = -5798543453208138822L;
  public int dateFormatIndex = 0;
  public String dateFormat;
  public int timeFormatIndex = 0;
  public String timeFormat;
  public int timeZoneIndex = 0;
  public ItemList timeZone;

  public SavedState() {
    dateFormat = "";
    timeFormat = "";
    timeZone = new ItemList();
  }

  @Override
public final Object clone()
  throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so a clone shares the same timeZone ItemList instance.
    return super.clone();
  }

  private final void writeObject(java.io.ObjectOutputStream out)
  throws IOException {
    // Leads with a short 1 that readObject reads and discards; the fields follow in an order
    // readObject must mirror exactly.
    out.writeShort(1); 
    out.writeInt(dateFormatIndex);
    out.writeObject(dateFormat);
    out.writeInt(timeFormatIndex);
    out.writeObject(timeFormat);
    out.writeInt(timeZoneIndex);
    out.writeObject(timeZone);
  }

  private final void readObject(java.io.ObjectInputStream in)
  throws IOException, ClassNotFoundException {
    in.readShort();
    dateFormatIndex = in.readInt();
    dateFormat = (String) in.readObject();
    timeFormatIndex = in.readInt();
    timeFormat = (String)in.readObject();
    timeZoneIndex = in.readInt();
    timeZone = (ItemList) in.readObject();
  }  
}
