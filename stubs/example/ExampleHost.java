// The example host: does the host program's part for one module (admin, view or viewitem) on the
// sample site, and no more. Run: mvn -q compile exec:java -Dexec.args=admin
package example;

import com.almenix.nfc.api.DAssetManager;
import com.almenix.nfc.api.DLayout;
import com.almenix.nfc.api.DRect;

import java.io.File;
import java.nio.file.Files;

import news2.BaseModule;
import news2.ObjectUtil;

public class ExampleHost {
    public static void main(String[] args) throws Exception {
        String kind = args.length > 0 ? args[0] : "admin";
        String className = kind.equals("view") ? "ViewModule" : kind.equals("viewitem") ? "ViewItemModule" : "AdminModule";
        BaseModule module = (BaseModule) Class.forName("com.almenix.nfxcomp.news2.module." + className)
                .getDeclaredConstructor().newInstance();
        DAssetManager am = new DAssetManager();
        System.out.println("Installed: " + module.onInstall(am, System.getProperty("nfx.codebase", "src/main/nfx/News")));
        if (!module.isLicensed()) {
            System.out.println(module.getInspectorName() + ": the licence is refused; the module is not placed.");
            return;
        }
        module.onDrop(new DLayout(), new DRect(), 1);
        module.editSettings();
        module.onPublish(am, 0);
        System.out.println("Head HTML: " + module.page.getBetweenHeadTagsHTML());
        System.out.println("Component HTML: " + module.page.getHTML());
        File config = new File(ObjectUtil.getDataDirectory(null, module.getResources()),
                module.getXmlTagName() + "_" + module.instanceId + ".xml");
        System.out.println("Config " + config + ":\n" + new String(Files.readAllBytes(config.toPath()), "UTF-8"));
        module.onFinalize();
        System.exit(0);
    }
}
