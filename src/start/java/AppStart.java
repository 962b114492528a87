/*
 * The start: runs the app under Robolectric (the host) against the running server stand-in.
 * It signs a seed user in as login would (uid, token, userInfo into the app's preferences),
 * launches the named Activity and plays the user's part step by step, printing the screen's
 * visible text, any toast, dialog or popup, and a PNG of the screen after each step. It is the
 * host's part only; no project logic. Not a test: run only as README says.
 *
 *   -Dstart.host=http://127.0.0.1:8080   server stand-in (default: the app's host setting)
 *   -Dstart.user=10001                   seed user to sign in
 *   -Dstart.activity=com.CyriNix.main.activity.MainActivity
 *   -Dstart.extras="type=i:1;pwd=1234"    intent extras (i: int, b: boolean, else string)
 *   -Dstart.steps="tap:btn_x;long:btn_y;type:input=123;item:list=0;scroll:list_id;longitem:list=1;back;wait:2000;print"
 *                                        (text:TEXT taps the view showing exactly TEXT, e.g. a list item,
 *                                        or its nearest clickable parent; seek:80 drags the visible
 *                                        slider to 80% of its track; hold:TEXT presses and holds that
 *                                        view, the next step lets it go)
 *   -Dstart.out=target/start             where the PNGs go (pictures saved to the album: its album/)
 *   -Dstart.cert=target/update/app-update.apk  the installed app carries this APK's certificate,
 *                                        as an app installed on a device carries its own
 * Steps for the system's part: install:grant / install:refuse (the unknown-sources permission,
 * refused until granted), result (returns from the screen last started for a result).
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;


import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.ShadowApkV4Verifier;
import host.ShadowIncrementalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

/**
 * Robolectric runs start() as a single test method. NATIVE graphics gives real pixels for the
 * PNGs, and PAUSED looper mode means nothing posted to the main looper runs until settle() idles
 * it. The shadows named in Config apply to their target classes for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {ShadowApkV4Verifier.class, ShadowIncrementalManager.class})
public class AppStart {

    // Activity controllers, with the screen on display on top; launch pushes, while follow,
    // relaunch and the final close-down pop.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // Text of the last toast seen, so report prints each new toast text once.
    private String lastToast;
    // The dialog report last saw showing; the back step closes it before the activity.
    private Dialog lastDialog;
    // Running PNG counter, giving 00.png, 01.png and so on.
    private int shot;
    private String host;
    private File out;
    // View pressed by a hold step, released at the start of the next step; touchDown keeps that
    // press's down time for the events that follow.
    private View held;
    private long touchDown;

    @Test
    public void start() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.SharedPreferences sp = app.getSharedPreferences("SharedPreferences", 0);
        // An empty start.host falls back to the app's string resource named host, and whichever
        // wins is written into the app's preferences.
        host = prop("start.host", "");
        if (host.isEmpty()) {
            host = app.getString(app.getResources().getIdentifier("host", "string", app.getPackageName()));
        }
        // commit writes synchronously, so the value is in place before any activity is created.
        sp.edit().putString("host", host).commit();
        // The reply must have the shape {info:[{uid,token,userInfo}]}; any other shape throws here
        // and stops the run.
        String login = http(host + "/admin/login?uid=" + prop("start.user", "10001"));
        JSONObject user = JSON.parseObject(login).getJSONArray("info").getJSONObject(0);
        sp.edit().putString("uid", user.getString("uid")).putString("token", user.getString("token"))
                .putString("userInfo", user.getString("userInfo")).commit();
        System.out.println("[start] signed in " + user.getString("uid") + " against " + host);

        String cert = prop("start.cert", "");
        if (!cert.isEmpty()) {
            PackageManager pm = app.getPackageManager();
            // The archive's signatures replace the installed package's, so signature checks in the
            // app compare against that APK.
            PackageInfo apk = pm.getPackageArchiveInfo(new File(cert).getAbsolutePath(), PackageManager.GET_SIGNATURES);
            shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = apk.signatures;
            System.out.println("[start] installed app signed like " + cert);
        }
        out = new File(prop("start.out", "target/start"));
        out.mkdirs();
        Album.dir = new File(out, "album");
        Album.dir.mkdirs();
        // Registers Album under the authority media, so the app's MediaStore inserts reach it.
        Robolectric.buildContentProvider(Album.class).create("media");
        Intent intent = new Intent(app, Class.forName(prop("start.activity", "com.CyriNix.main.activity.MainActivity")));
        // Each ;-separated pair splits at its first =; e.g. type=i:1 puts int 1 under type,
        // on=b:true a boolean and pwd=1234 the string 1234. Pairs without = are skipped.
        for (String kv : prop("start.extras", "").split(";")) {
            if (kv.contains("=")) {
                String k = kv.substring(0, kv.indexOf('='));
                String v = kv.substring(kv.indexOf('=') + 1);
                if (v.startsWith("i:")) {
                    intent.putExtra(k, Integer.parseInt(v.substring(2)));
                } else if (v.startsWith("b:")) {
                    intent.putExtra(k, Boolean.parseBoolean(v.substring(2)));
                } else {
                    intent.putExtra(k, v);
                }
            }
        }
        launch(intent);
        // Gives the first screen's requests time to come back before the first report.
        settle(1500);
        report("launched " + intent.getComponent().getShortClassName());
        for (String step : prop("start.steps", "").split(";")) {
            step = step.trim();
            // Once every screen has closed, the remaining steps are skipped.
            if (step.isEmpty() || stack.isEmpty()) {
                continue;
            }
            System.out.println("\n[start] >> " + step);
            // Lifting the press here makes a hold last through its own step's settle and report.
            if (held != null) {
                touch(held, MotionEvent.ACTION_UP, held.getWidth() / 2f, held.getHeight() / 2f);
                held = null;
            }
            step(step);
            report(step);
        }
        // Closing what is left, top first, lets each activity run its pause, stop and destroy
        // callbacks.
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        settle(300);
    }

    private void step(String step) throws Exception {
        // A step splits at its first colon: wait:2000 gives cmd wait and arg 2000, while back gets
        // an empty arg.
        String cmd = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (cmd) {
            case "tap":
                view(arg).performClick();
                break;
            case "text": {
                View v = shown(arg);
                // Climbs to the first clickable ancestor; if there is none, the topmost view
                // reached is clicked.
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                break;
            }
            case "hold": // a finger down on the view, lifted before the next step
                held = shown(arg);
                touch(held, MotionEvent.ACTION_DOWN, held.getWidth() / 2f, held.getHeight() / 2f);
                break;
            case "seek": { // a finger drags the visible slider's thumb to PERCENT of its track
                SeekBar bar = (SeekBar) shown("slider", v -> v instanceof SeekBar && v.isShown());
                // The thumb's place is mapped across the track between the paddings. E.g. width
                // 300, paddings 10, max 100, progress 20, arg 80: track 280, from 10+56=66, to
                // 10+224=234, and the finger moves in five steps of 33.6px.
                float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
                float from = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax();
                float to = bar.getPaddingLeft() + track * Float.parseFloat(arg) / 100;
                float y = bar.getHeight() / 2f;
                touch(bar, MotionEvent.ACTION_DOWN, from, y);
                for (int i = 1; i <= 5; i++) {
                    // The pause between moves gives each event its own time and lets the slider's
                    // handlers run.
                    settle(20);
                    touch(bar, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y);
                }
                touch(bar, MotionEvent.ACTION_UP, to, y);
                break;
            }
            case "scroll":
                view(arg).scrollBy(0, 100000);
                break;
            case "long":
                view(arg).performLongClick();
                break;
            case "type": {
                String id = arg.substring(0, arg.indexOf('='));
                View v = view(id);
                String text = arg.substring(arg.indexOf('=') + 1);
                // An EditText gets its text set directly; any other view gets one digit key
                // down/up pair per character, the key code being KEYCODE_0 plus the digit, so '7'
                // gives KEYCODE_7.
                if (v instanceof EditText) {
                    ((EditText) v).setText(text);
                } else {
                    v.requestFocus();
                    for (char c : text.toCharArray()) {
                        v.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN,
                                android.view.KeyEvent.KEYCODE_0 + (c - '0'), 0));
                        v.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_UP,
                                android.view.KeyEvent.KEYCODE_0 + (c - '0'), 0));
                    }
                }
                break;
            }
            case "item":
            case "longitem": { // item:LIST=N taps row N of a list (ListView or RecyclerView), longitem long-presses it
                View list = view(arg.substring(0, arg.indexOf('=')));
                int n = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                // n indexes the list's current children, that is the rows laid out on screen.
                View row = ((ViewGroup) list).getChildAt(n);
                // AdapterView lists go through performItemClick so their item listener fires;
                // other lists, such as RecyclerView, have the row itself clicked or long-pressed.
                if (list instanceof android.widget.AdapterView && cmd.equals("item")) {
                    ((android.widget.AdapterView<?>) list).performItemClick(row, n, n);
                } else if (cmd.equals("item")) {
                    row.performClick();
                } else {
                    row.performLongClick();
                }
                break;
            }
            case "back":
                // Back goes to the dialog report last saw if it still shows, otherwise to the top
                // activity.
                if (lastDialog != null && lastDialog.isShowing()) {
                    lastDialog.onBackPressed();
                } else {
                    stack.peek().get().onBackPressed();
                }
                break;
            case "install":
                // install:grant lets the app request package installs and any other arg refuses;
                // this step returns without the usual settle.
                shadowOf(stack.peek().get().getPackageManager()).setCanRequestPackageInstalls("grant".equals(arg));
                return;
            case "result": {
                // Answers the top activity's next pending start-for-result with RESULT_CANCELED
                // and no data.
                org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(stack.peek().get()).peekNextStartedActivityForResult();
                shadowOf(stack.peek().get()).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
                break;
            }
            case "wait":
                // wait also returns early, since its settle is the whole step.
                settle(Long.parseLong(arg));
                return;
            case "print":
                break;
            // get:/admin/x?a=1 plays another client (prints the reply); pause / resume: the user
            // leaves the app and comes back; relaunch: the screen is closed and opened again
            case "get":
                System.out.println("[start] " + arg + " -> " + http(host + arg));
                break;
            case "pause":
                // The top screen is stopped but kept; resume brings it back through restart and
                // resume.
                stack.peek().pause().stop();
                break;
            case "resume":
                stack.peek().restart().resume();
                break;
            case "relaunch": {
                // The old intent, extras included, starts a fresh activity after the old one is
                // destroyed.
                Intent again = stack.peek().getIntent();
                stack.pop().pause().stop().destroy();
                settle(300);
                launch(again);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step except install and wait ends with 800ms of settling, so replies land before
        // report.
        settle(800);
    }

    /** Lets the main looper and pending replies run for about ms of clock time. */
    private void settle(long ms) throws Exception {
        // Each round advances the main looper's clock by 50ms and runs what is due, handles
        // navigation, then sleeps 20ms of real time so other threads can post back. At least one
        // round runs, even for 0.
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The host's part of navigation: starts what the app started, drops what it finished. */
    private void follow() throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        Activity top = stack.peek().get();
        // Starts are looked for on the top activity first, then on the application, which catches
        // starts made without an activity.
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next == null) {
            next = shadowOf((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null) {
            System.out.println("[start] started intent: " + next + (next.getExtras() != null ? " extras " + next.getExtras() : ""));
            // Intents without a component are only printed.
            if (next.getComponent() != null) {
                try {
                    // Only screens whose class is on the classpath launch; the current top is
                    // paused and stopped first, as a covered screen would be.
                    Class.forName(next.getComponent().getClassName());
                    stack.peek().pause().stop();
                    launch(next);
                } catch (ClassNotFoundException e) {
                    System.out.println("[start] no such screen here: " + next.getComponent().getClassName());
                }
            }
        }
        // Finished activities are popped, several in a row if need be, and each one uncovered is
        // restarted and resumed.
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
                System.out.println("[start] back on " + stack.peek().get().getClass().getSimpleName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // The class comes from the intent's component, so this needs an explicit intent; setup()
        // takes the activity through create, start, postCreate, resume and visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        c.setup();
    }

    // An id is looked up in the showing popup first, then the showing latest dialog, then the top
    // activity, so an id present in both a dialog and the screen resolves to the dialog's view.
    private View view(String idName) {
        Activity a = stack.peek().get();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = null;
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            v = popup.getContentView().findViewById(id);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null && d.isShowing()) {
            v = d.getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            v = a.getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        return v;
    }

    /** The view showing exactly TEXT, in the dialog on top if one shows it, else on the screen. */
    private View shown(String text) {
        // contentEquals compares the whole text, so a partial match does not count.
        return shown("view showing " + text, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private View shown(String what, Predicate<View> match) {
        // Searches the showing latest dialog, then the top screen, depth first; the first match in
        // child order wins.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), match) : null;
        v = v != null ? v : find(stack.peek().get().getWindow().getDecorView(), match);
        if (v == null) {
            throw new IllegalArgumentException("no " + what + " on screen");
        }
        return v;
    }

    /** A finger's event at (x, y) of the view, sent through its window as the screen would. */
    private void touch(View v, int action, float x, float y) {
        // x and y are relative to the view; its window position is added so the root can route the
        // event back down to it. DOWN records touchDown, and later MOVE and UP events reuse it as
        // their down time.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        touchDown = action == MotionEvent.ACTION_DOWN ? now : touchDown;
        MotionEvent e = MotionEvent.obtain(touchDown, now, action, at[0] + x, at[1] + y, 0);
        v.getRootView().dispatchTouchEvent(e);
        // The event goes back to the pool once dispatched.
        e.recycle();
    }

    private void report(String step) throws Exception {
        // With no screens left only a new toast is printed, and no PNG is taken.
        if (stack.isEmpty()) {
            System.out.println("\n[start] == " + step + " == (all screens closed)");
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("[start] toast: " + toast);
            }
            return;
        }
        Activity a = stack.peek().get();
        System.out.println("\n[start] == " + step + " == screen " + a.getClass().getSimpleName());
        StringBuilder sb = new StringBuilder();
        text(a.getWindow().getDecorView(), sb, "  ");
        System.out.print(sb);
        // A toast prints only if its text differs from the last one, so the same text shown twice
        // in a row prints once.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[start] toast: " + toast);
        }
        lastToast = toast;
        Dialog d = ShadowDialog.getLatestDialog();
        // lastDialog is set only here, so back can target a dialog only after a report has seen it
        // showing.
        if (d != null && d.isShowing()) {
            lastDialog = d;
            sb.setLength(0);
            text(d.getWindow().getDecorView(), sb, "  ");
            System.out.print("[start] dialog:\n" + sb);
        }
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            sb.setLength(0);
            text(popup.getContentView(), sb, "  ");
            System.out.print("[start] popup:\n" + sb);
        }
        // The PNG draws the dialog over the screen when one is showing.
        png(a.getWindow().getDecorView(), d != null && d.isShowing() ? d.getWindow().getDecorView() : null);
    }

    private static void text(View v, StringBuilder sb, String indent) {
        // Views that are not VISIBLE are skipped with their whole subtree; non-empty TextViews
        // print with their id name in brackets when one resolves. The indent is the same at every
        // depth.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? idName(v) : "";
            sb.append(indent).append(name.isEmpty() ? "" : "[" + name + "] ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                text(g.getChildAt(i), sb, indent);
            }
        }
    }

    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String idName(View v) {
        // Ids that are not resource entries make getResourceEntryName throw; such views print
        // without a name.
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void png(View root, View dialog) throws Exception {
        // A view not yet laid out has width or height 0, and max(1, …) keeps createBitmap from
        // rejecting it.
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The dialog is drawn centred over a 40% black scrim; e.g. a 600x400 dialog on a 1080x1920
        // screen is offset by (240, 760).
        if (dialog != null && dialog.getWidth() > 0) {
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        // Past 99 the names simply grow to three digits.
        File f = new File(out, String.format("%02d.png", shot++));
        try (FileOutputStream fo = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("[start] screen: " + f.getPath());
    }

    /** The device's album (MediaStore), which the host lacks: saved pictures go to target/start/album/. */
    public static class Album extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; start() sets it before building
         * the provider.
         */
        static File dir;
        /**
         * Counts inserts; each insert's id is n and its file n.png, so the first saved picture
         * becomes album/1.png.
         */
        private int n;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return "image/png"; }
        /**
         * The uri's last segment is the id from insert, which maps back to its file.
         */
        @Override public int delete(android.net.Uri u, String s, String[] a) { return new File(dir, u.getLastPathSegment() + ".png").delete() ? 1 : 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 1; }

        @Override
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            android.net.Uri item = android.content.ContentUris.withAppendedId(u, ++n);
            File f = new File(dir, n + ".png");
            System.out.println("[start] album: " + v + " -> " + f.getPath());
            // Whatever the app writes through openOutputStream on the returned uri lands in that
            // file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(f);
                } catch (java.io.IOException e) {
                    return null;
                }
            });
            return item;
        }
    }

    private static String prop(String name, String def) {
        String v = System.getProperty(name);
        // Empty values and unexpanded ${…} placeholders count as unset, e.g. -Dstart.user=${user}
        // falls back to def.
        return v == null || v.isEmpty() || v.startsWith("${") ? def : v;
    }

    private static String http(String url) throws Exception {
        // Reads the whole reply body as UTF-8; connection failures and HTTP error codes throw,
        // which ends the run.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
