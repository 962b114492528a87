/*
 * Starts one external server process per JVM, then gives tests plain HTTP access to it and a way
 * to wait for asynchronous replies. base() launches the process lazily and caches its URL, and
 * every request is built on it. signIn() uses get() to reset and log in, then writes the session
 * into SpUtil. idleUntil() drives the main looper so callbacks posted there run while the test
 * waits.
 */
package com.CyriNix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.CyriNix.common.utils.SpUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The server stand-in for tests: one process per JVM (stubs/server), reset to its seed and
 * signed in (as login would) before each test.
 */
public final class TestServer {

    private static final String KEY = "cyrinix.test.server";

    /**
     * The lock on System.class and the cache in a system property are both JVM-wide, so every
     * class loader's copy of this class shares one process and one URL.
     */
    public static String base() {
        synchronized (System.class) {
            String base = System.getProperty(KEY);
            if (base == null) {
                try {
                    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                            System.getProperty("java.class.path"), "Server", "0", "stubs/server/seed.json")
                            .redirectErrorStream(true).start();
                    Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                    String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
                    base = line.substring(line.indexOf("http"));
                    System.setProperty(KEY, base);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return base;
        }
    }

    /** GET base + path, the body as text. */
    public static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
            // Statuses of 400 and above are read from the error stream, so a failing request still
            // returns its body as text instead of throwing.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Resets the server to its seed and signs the user in. */
    public static void signIn(String uid) {
        get("/admin/reset");
        JSONObject login = JSON.parseObject(get("/admin/login?uid=" + uid)).getJSONArray("info").getJSONObject(0);
        SpUtil.getInstance().setStringValue("host", base());
        SpUtil.getInstance().setStringValue("uid", login.getString("uid"));
        SpUtil.getInstance().setStringValue("token", login.getString("token"));
        SpUtil.getInstance().setStringValue("userInfo", login.getString("userInfo"));
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked right after each idle, so callbacks just
        // posted to the main looper have already run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
