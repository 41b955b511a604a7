package news2;

import java.io.IOException;

/**
 * Has as specific encoding applied to read/writing object, 
 * therefore it requires the readObject/writeObject methods
 */
public final class SavedState implements java.io.Serializable, Cloneable {
  public static final long serialVersionUID = -5798543453208138822L;
  public int    position = 0;
  public String name;
  public int    flags = 0;
  public String description;
  public int    order = 0;
  public ItemList data;

  public SavedState() {
    name = "";
    description = "";
    data = new ItemList();
  }

  @Override
public final Object clone()
  throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Stream layout is a short marker 1, then the fields in this order. readObject must read them in
   * the same order.
   */
  private final void writeObject(java.io.ObjectOutputStream out)
  throws IOException {
    out.writeShort(1); 
    out.writeInt(position);
    out.writeObject(name);
    out.writeInt(flags);
    out.writeObject(description);
    out.writeInt(order);
    out.writeObject(data);
  }

  private final void readObject(java.io.ObjectInputStream in)
  throws IOException, ClassNotFoundException {
    // The marker is read and discarded without being checked.
    in.readShort();
    position = in.readInt();
    name = (String) in.readObject();
    flags   = in.readInt();
    description = (String)in.readObject();
    order   = in.readInt();
    data = (ItemList) in.readObject();
  }  
}
