/*
 * Tests the update dialog's download path against an HTTP server on a loopback port that serves
 * fixture APKs and bad replies. Each case shows VersionUpdateDialogFragment over MyCoinActivity,
 * taps download and waits for a toast, a new dialog or a started activity. The APKs are built with
 * keytool, aapt and apksigner into target/test-apk. The installed app is given the signatures of
 * the com.CyriNix.main version 2 fixture. Refused cases are a 404, a short body, another package
 * and the same package at version code 1; a matching APK must lead to an install intent. The
 * permission prompt must appear when installs from unknown sources are not allowed.
 */
package com.CyriNix.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.CyriNix.TestServer;
import com.CyriNix.main.R;
import com.CyriNix.main.activity.MyCoinActivity;

import host.ShadowApkV4Verifier;
import host.ShadowIncrementalManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** The update download's checks, through the dialog's own code, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowApkV4Verifier.class, ShadowIncrementalManager.class})
public class VersionUpdateDialogFragmentTest {

    // Relative to the working directory. It holds the built APKs, the key store and the most
    // recently written manifest.
    private static final File DIR = new File("target/test-apk");
    // Bound in serve and closed in stop; the server thread loops until this socket is closed.
    private static ServerSocket http;

    /** A small APK signed with the run's key: a test fixture, not the app. */
    private static File apk(String pkg, int versionCode) throws Exception {
        // The file name pkg-versionCode.apk is also the path the server serves under /apk/. An
        // existing file is reused, so each fixture is built only once per directory.
        File out = new File(DIR, pkg + "-" + versionCode + ".apk");
        if (!out.exists()) {
            // A single manifest file is shared and overwritten for each APK built.
            File manifest = new File(DIR, "AndroidManifest.xml");
            Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + pkg + "\" android:versionCode=\"" + versionCode + "\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"34\"/></manifest>");
            File key = new File(DIR, "key.jks");
            // A single key signs every fixture, so all of them carry the same signature.
            if (!key.exists()) {
                run("keytool", "-genkeypair", "-keystore", key.getPath(), "-storepass", "test123", "-keypass", "test123",
                        "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=t");
            }
            // aapt must be on the PATH. It exits nonzero if framework-res.apk is missing at that
            // path, and run turns this into an exception.
            run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath());
            // Signs the package in place, so the file at out ends up signed.
            run("apksigner", "sign", "--ks", key.getPath(), "--ks-pass", "pass:test123", out.getPath());
        }
        return out;
    }

    private static void run(String... cmd) throws Exception {
        // Merging stderr into stdout and reading all of it before waitFor keeps the child from
        // blocking on a full pipe. It also puts the tool's messages into the exception.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", cmd) + ": " + output);
        }
    }

    @BeforeClass
    public static void serve() throws Exception {
        DIR.mkdirs();
        // Port 0 picks any free port, bound to the loopback address only; download reads it back
        // with getLocalPort.
        http = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!http.isClosed()) {
                // Handles one request at a time and closes each socket after the reply, which
                // matches the Connection: close header.
                try (Socket s = http.accept()) {
                    // Reads only the request line; its second token is the path, e.g.
                    // /apk/com.CyriNix.main-2.apk.
                    String path = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().split(" ")[1];
                    // Paths under /apk/ name fixture files after the five-character prefix. Every
                    // other path gets the one-byte body x.
                    byte[] body = path.startsWith("/apk/") ? Files.readAllBytes(new File(DIR, path.substring(5)).toPath()) : "x".getBytes();
                    // /short declares more than it sends, then closes; /missing is a 404.
                    String head = "HTTP/1.1 " + (path.equals("/missing") ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
                            + (path.equals("/short") ? 1000 : body.length) + "\r\nConnection: close\r\n\r\n";
                    OutputStream out = s.getOutputStream();
                    out.write(head.getBytes());
                    out.write(body);
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        // Runs as a daemon, so a thread blocked in accept does not keep the JVM alive after the
        // tests.
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closing the socket makes the blocked accept throw. The loop then sees isClosed and the
        // thread ends.
        http.close();
    }

    /** Shows the dialog for url as the installed app signed like good.apk, taps download, waits. */
    private MyCoinActivity download(String file, boolean canInstall) throws Exception {
        TestServer.signIn("10001");
        MyCoinActivity activity = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        PackageManager pm = activity.getPackageManager();
        // Copies the signatures of the version 2 fixture onto the installed package, so APKs
        // signed with the shared key match the app. Building that fixture here also makes sure it
        // exists before it is served.
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = pm.getPackageArchiveInfo(
                apk("com.CyriNix.main", 2).getAbsolutePath(), PackageManager.GET_SIGNATURES).signatures;
        // Controls whether the unknown-sources install permission is reported as granted.
        shadowOf(pm).setCanRequestPackageInstalls(canInstall);
        Bundle args = new Bundle();
        args.putString("version", "1.0.1");
        args.putString("downloadApkUrl", "http://127.0.0.1:" + http.getLocalPort() + file);
        VersionUpdateDialogFragment fragment = new VersionUpdateDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "update");
        TestServer.idleUntil(() -> fragment.getDialog() != null);
        // Clears toasts raised during setup, so the wait below stops only on the download's own
        // result.
        ShadowToast.reset();
        fragment.getDialog().findViewById(R.id.btn_down).performClick();
        // Stops on whichever outcome comes first: a toast, a different latest dialog such as the
        // permission prompt, or a started activity such as the installer.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != fragment.getDialog()
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private static void assertRefused(MyCoinActivity activity) {
        assertEquals("下载安装包失败，请重试", ShadowToast.getTextOfLatestToast());
        // A refused download must leave no .apk in the cache, so the dialog has to delete partial
        // and rejected files.
        assertEquals(0, activity.getCacheDir().list((d, name) -> name.endsWith(".apk")).length);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void refusesBadRepliesAndWrongApks() throws Exception {
        // Builds the two wrong fixtures before they are requested; the version 2 fixture is built
        // inside download.
        apk("com.other.app", 5);
        apk("com.CyriNix.main", 1);
        assertRefused(download("/missing", true));
        // The server announces 1000 bytes and sends 1, so the dialog must treat the early end of
        // the stream as a failure.
        assertRefused(download("/short", true));
        assertRefused(download("/apk/com.other.app-5.apk", true));
        assertRefused(download("/apk/com.CyriNix.main-1.apk", true));
    }

    @Test
    public void goodApkReachesInstall() throws Exception {
        Intent install = shadowOf(download("/apk/com.CyriNix.main-2.apk", true)).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider, not a file path.
        assertTrue(install.getData().toString().startsWith("content://com.CyriNix.main.fileprovider/"));
    }

    @Test
    public void installWaitsForThePermission() throws Exception {
        MyCoinActivity activity = download("/apk/com.CyriNix.main-2.apk", false);
        assertEquals("安装APP需要获取未知来源安装权限",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // The prompt takes the place of the install: no activity is started while the permission
        // is missing.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
