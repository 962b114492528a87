/*
 * Part of the server stand-in (see Server.java): app config and version update (Home.getConfig, the APK).
 */
public class AppServices {

    static void register(Server s) {
    }
}
