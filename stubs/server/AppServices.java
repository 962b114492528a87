/*
 * Part of the server stand-in (see Server.java): the app config (version update and call
 * switches, seed-app.json) and the update APK it names, served under /files/.
 * /admin/config?version=&force_update=&apk=PATH&... changes the config as an operator would.
 */
import java.nio.file.Paths;
import java.util.Map;

public class AppServices {

    static void register(Server s) {
        s.services.put("Home.getConfig", r -> {
            Map<String, Object> config = new java.util.LinkedHashMap<>(s.map("config"));
            Object apk = config.remove("apk");
            if (apk != null) {
                s.files.put("update.apk", Paths.get(apk.toString()));
                config.put("apk_url", s.base + "/files/update.apk");
            }
            return Server.ok(config);
        });
        s.admin.put("config", r -> {
            s.map("config").putAll(r.params);
            return Server.ok(s.map("config"));
        });
    }
}
