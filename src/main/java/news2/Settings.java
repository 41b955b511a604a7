package news2;

import java.util.Vector;

/**
 * The entries typed into the dialogs' auto-completing boxes, shared through AppContext.settings.
 */
public final class Settings {
  private final Vector entries = new Vector();

  public final Vector getEntries() {
    return entries;
  }

  public final void addEntry(String entry) {
    if (!entries.contains(entry)) {
      entries.add(entry);
    }
  }
}
