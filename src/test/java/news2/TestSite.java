package news2;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/** A fresh sample site for each test, the component's folder, and helpers to drive modal dialogs. */
public abstract class TestSite {
  public static final String CODE_BASE = new File("src/main/nfx/News").getAbsolutePath() + File.separator;
  public File dir;
  public File output;
  public File server;
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  private PrintStream oldErr;

  @Before
  public void createSite() throws IOException {
    dir = Files.createTempDirectory("site").toFile();
    output = new File(dir, "out");
    server = new File(dir, "server");
    server.mkdirs();
    writeSite(server.getPath());
    delete(new File(ObjectUtil.getDataDirectory(null, new Messages("com.almenix.nfxcomp.news2.News"))));
    oldErr = System.err;
    System.setErr(new PrintStream(err, true));
  }

  public String currentPage = "Home/News";

  /** Makes that page the one being edited. */
  public void edit(String page) throws IOException {
    currentPage = page;
    writeSite(server.getPath());
  }

  public void writeSite(String serverUrl) throws IOException {
    File site = new File(dir, "site.properties");
    try (FileWriter w = new FileWriter(site)) {
      w.write("scriptLanguage=4\noutput=" + output + "\npages=Home,Home/News,Home/News/Details,Home/About\n"
          + "currentPage=" + currentPage + "\npublishServers=Remote,Local\nserver.Remote.url=" + serverUrl
          + "\nserver.Remote.baseDir=htdocs\nserver.Local.local=true\n");
    }
    System.setProperty("nfx.site", site.getPath());
  }

  private final java.util.List<BaseModule> modules = new java.util.ArrayList<BaseModule>();

  /** The module installed as the host does it; it is finalized after the test. */
  public <T extends BaseModule> T install(T module) {
    module.onInstall(new com.almenix.nfc.api.DAssetManager(), CODE_BASE);
    modules.add(module);
    return module;
  }

  @After
  public void closeWindows() throws IOException {
    for (BaseModule m : modules) {
      m.onFinalize();
    }
    System.setErr(oldErr);
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
    delete(dir);
  }

  /** What the message boxes said since the last call. */
  public String messages() {
    String s = err.toString();
    err.reset();
    return s;
  }

  public static void delete(File f) throws IOException {
    if (f.exists()) {
      try (Stream<java.nio.file.Path> s = Files.walk(f.toPath())) {
        s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    }
  }

  /** Runs the call on the event thread, as the host does, and gives back its result. */
  public static <V> V onEventThread(Callable<V> call) throws Exception {
    FutureTask<V> task = new FutureTask<V>(call);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  /** Runs action on the event thread once a window of that class shows. */
  public static <T extends Window> void whenShown(Class<T> type, Consumer<T> action) {
    Thread t = new Thread(() -> {
      for (int i = 0; i < 200; i++) {
        for (Window w : Window.getWindows()) {
          if (type.isInstance(w) && w.isShowing()) {
            try {
              SwingUtilities.invokeAndWait(() -> action.accept(type.cast(w)));
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
            return;
          }
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  /** A private field of the object, as the code under test keeps it. */
  public static Object field(Object o, String name) {
    try {
      java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The first component of that type inside the container, depth first. */
  public static <T> T find(java.awt.Container c, Class<T> type) {
    for (java.awt.Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      if (child instanceof java.awt.Container) {
        T found = find((java.awt.Container) child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  public static String read(File f) throws IOException {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }
}
