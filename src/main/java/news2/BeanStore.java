package news2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps beans with Java serialization: storeId is a folder, recordId the bean's name in it.
 */
public final class BeanStore {
  private static File fileOf(String storeId, String recordId) {
    return new File(storeId, recordId + ".bean");
  }

  /** The bean stored under storeId and recordId, or null when there is none. */
  public static final ObservableBean load(String storeId, String recordId) {
    File f = fileOf(storeId, recordId);
    if (!f.isFile()) {
      return null;
    }
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
      ObservableBean bean = (ObservableBean) in.readObject();
      bean.storeId = storeId;
      bean.recordId = recordId;
      return bean;
    } catch (IOException | ClassNotFoundException e) {
      return null;
    }
  }

  public static final boolean store(String storeId, String recordId, ObservableBean bean) {
    File f = fileOf(storeId, recordId);
    f.getParentFile().mkdirs();
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
      out.writeObject(bean);
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
