/*
 * Exercises the beauty settings on Robolectric: the BeautyValues snapshot with its clamping and
 * resets, BeautyStore's persistence and one-time migration in the "faceunity_beauty_v1"
 * preferences, the device profile's level probe, and FaceUnityBeautyPanel editing the store
 * through its views. setUp clears BeautyStore's static instance so each test builds its store from
 * the prefs it has just written. Panel checks find views by text, tag or type, and move the slider
 * by calling its listener directly.
 */
package com.CyriNix.common.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CyriNix.common.beauty.BeautyValues.Filter;
import com.CyriNix.common.beauty.BeautyValues.Parameter;
import com.faceunity.core.faceunity.OffLineRenderHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BeautyTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This is the preferences file the store reads, so tests seed it and inspect it directly.
        prefs = context.getSharedPreferences("faceunity_beauty_v1", Context.MODE_PRIVATE);
        // BeautyStore.getInstance keeps the store of an earlier test's application
        Field instance = BeautyStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void valuesClampResetAndKeepOneStrengthPerFilter() {
        // Both arrays are indexed by enum ordinal, so their lengths must match the enum counts.
        int[] parameters = new int[Parameter.values().length];
        int[] strengths = new int[Filter.values().length];
        // These are out-of-range inputs for the clamp to 0..100: -5 reads back as 0, and 130 and
        // 150 read back as 100.
        parameters[Parameter.BLUR.ordinal()] = -5;
        parameters[Parameter.WHITE.ordinal()] = 130;
        strengths[Filter.MITAO_1.ordinal()] = 150;
        BeautyValues v = new BeautyValues(true, true, Filter.MITAO_1, parameters, strengths);
        assertEquals(0, v.progress(Parameter.BLUR));
        assertEquals(100, v.progress(Parameter.WHITE));
        assertEquals(100, v.strength(Filter.MITAO_1));
        assertEquals(100, v.withProgress(Parameter.BLUR, 120).progress(Parameter.BLUR));
        // withProgress returns a new snapshot each time: 120 clamps to 100, then -1 clamps to 0.
        assertEquals(0, v.withProgress(Parameter.BLUR, 120).withProgress(Parameter.BLUR, -1).progress(Parameter.BLUR));
        assertEquals(0, v.progress(Parameter.BLUR)); // the snapshot never changes

        // each filter keeps its own strength; the original picture stays at 0
        BeautyValues z = v.withFilter(Filter.ZIRAN_1).withFilterStrength(70).withFilter(Filter.MITAO_1);
        assertEquals(100, z.strength(Filter.MITAO_1));
        assertEquals(70, z.withFilter(Filter.ZIRAN_1).strength(Filter.ZIRAN_1));
        // ORIGIN ignores a strength of 80 and still reports 0.
        assertEquals(0, z.withFilter(Filter.ORIGIN).withFilterStrength(80).strength(Filter.ORIGIN));

        // reset of one group: skin (with the skin-only flag), shape, filters
        BeautyValues ref = BeautyValues.defaults(2);
        BeautyValues e = z.withProgress(Parameter.THIN_FACE, 90);
        // Category 0 takes WHITE from the level-2 preset and leaves the skin-only flag false,
        // while THIN_FACE keeps 90 from e.
        BeautyValues skin = e.resetCategory(0, ref);
        assertEquals(ref.progress(Parameter.WHITE), skin.progress(Parameter.WHITE));
        assertFalse(skin.skinOnlyWhitening);
        assertEquals(90, skin.progress(Parameter.THIN_FACE));
        // Category 1 restores only THIN_FACE: WHITE stays at 100 and the filter stays MITAO_1.
        BeautyValues shape = e.resetCategory(1, ref);
        assertEquals(ref.progress(Parameter.THIN_FACE), shape.progress(Parameter.THIN_FACE));
        assertEquals(100, shape.progress(Parameter.WHITE));
        assertEquals(Filter.MITAO_1, shape.filter);
        // Category 2 picks ZIRAN_1 and puts MITAO_1's strength back to 40, without touching
        // THIN_FACE.
        BeautyValues filters = e.resetCategory(2, ref);
        assertEquals(Filter.ZIRAN_1, filters.filter);
        assertEquals(40, filters.strength(Filter.MITAO_1));
        assertEquals(90, filters.progress(Parameter.THIN_FACE));

        // device presets and the slider's display of centred parameters
        assertEquals(Filter.ORIGIN, BeautyValues.defaults(-1).filter);
        assertEquals(60, BeautyValues.defaults(-1).progress(Parameter.BLUR));
        assertEquals(40, BeautyValues.defaults(1).progress(Parameter.POUCH));
        assertEquals(80, BeautyValues.defaults(2).progress(Parameter.POUCH));
        assertEquals(50, BeautyValues.defaults(2).progress(Parameter.CHIN));
        // CHIN is centred: slider 0 shows -100 and 75 shows 50, and both fit 2 × progress − 100.
        assertEquals(-100, Parameter.CHIN.displayValue(0));
        assertEquals(50, Parameter.CHIN.displayValue(75));
        // BLUR at half its slider maps to an SDK value of 3.0.
        assertEquals(3.0, Parameter.BLUR.sdkValue(50), 1e-9);
    }

    @Test
    public void storeMigratesOnceAndKeepsUserValues() {
        // Seeds the old keys with no migration flag: WHITE at its old default, RED at a chosen 70,
        // two filter strengths, ORIGIN as the filter, and beauty switched off.
        prefs.edit().putInt("parameter_WHITE", Parameter.WHITE.legacyProgress)
                .putInt("parameter_RED", 70).putInt("filter_ORIGIN", 50).putInt("filter_MITAO_2", 65)
                .putString("filter", "ORIGIN").putBoolean("enabled", false).commit();
        BeautyStore store = new BeautyStore(context);
        BeautyValues rec = store.recommendedValues();
        BeautyValues v = store.get();
        // untouched old defaults become the recommended ones, real choices stay
        assertEquals(rec.progress(Parameter.WHITE), v.progress(Parameter.WHITE));
        assertEquals(rec.progress(Parameter.BLUR), v.progress(Parameter.BLUR));
        assertEquals(70, v.progress(Parameter.RED));
        // The stored ORIGIN is replaced by the recommended filter and ORIGIN's strength reads 0,
        // while MITAO_2's 65 and the disabled switch survive.
        assertEquals(rec.filter, v.filter);
        assertEquals(0, v.strength(Filter.ORIGIN));
        assertEquals(65, v.strength(Filter.MITAO_2));
        assertFalse(v.enabled);
        assertTrue(prefs.getBoolean("official_defaults_migrated", false));

        // after the migration a value equal to the old default is the user's own
        store.set(v.withProgress(Parameter.WHITE, Parameter.WHITE.legacyProgress).withFilter(Filter.ORIGIN));
        // A fresh store over the same prefs shows the values were written to disk, not only held
        // in memory.
        BeautyValues again = new BeautyStore(context).get();
        assertEquals(Parameter.WHITE.legacyProgress, again.progress(Parameter.WHITE));
        assertEquals(Filter.ORIGIN, again.filter);
        assertEquals(70, again.progress(Parameter.RED));

        // an unknown stored filter falls back to the original picture
        prefs.edit().putString("filter", "GONE_FILTER").commit();
        assertEquals(Filter.ORIGIN, new BeautyStore(context).get().filter);
    }

    @Test
    public void unsupportedDeviceNeverKeepsSkinOnlyWhitening() {
        // This model is one the profile does not support, as the next assertion checks.
        ShadowBuild.setModel("Redmi K40");
        assertFalse(FaceUnityDeviceProfile.supportsSkinOnlyWhitening(context));
        // Marking the migration done keeps it from rewriting the flag, so only the device check
        // acts on it.
        prefs.edit().putBoolean("official_defaults_migrated", true).putBoolean("skinOnlyWhitening", true).commit();
        BeautyStore store = new BeautyStore(context);
        assertFalse(store.get().skinOnlyWhitening);
        // Reading the store also rewrites the stored flag to false.
        assertFalse(prefs.getBoolean("skinOnlyWhitening", true));
        // Turning the flag on through the store is dropped both in memory and on disk.
        store.set(store.get().withSkinOnlyWhitening(true));
        assertFalse(store.get().skinOnlyWhitening);
        assertFalse(new BeautyStore(context).get().skinOnlyWhitening);
    }

    @Test
    public void slowRenderThreadLeavesTheCpuLevel() throws Exception {
        // the GL query waits behind a busy render thread, so the 200 ms probe times out
        OffLineRenderHandler.getInstance().onResume();
        OffLineRenderHandler.getInstance().queueEvent(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // calculateLevel is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method calculateLevel = FaceUnityDeviceProfile.class.getDeclaredMethod("calculateLevel");
        calculateLevel.setAccessible(true);
        // Even when the GL query times out, the result must still be a level of at least 1.
        assertTrue((int) calculateLevel.invoke(null) >= 1);
    }

    @Test
    public void panelEditsTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceUnityBeautyPanel panel = new FaceUnityBeautyPanel(activity);
        // Setting the panel as the content view attaches its views before show().
        activity.setContentView(panel);
        // the licence check refuses: frames come back unchanged and the panel says so
        FaceUnityProcessor processor = new FaceUnityProcessor(activity, BeautyStore.getInstance(activity), null);
        // processTexture hands back the input texture id 7 untouched, and getStatus then feeds the
        // panel's status line.
        assertEquals(7, processor.processTexture(7, 720, 1280, true));
        panel.setStatusProvider(processor::getStatus);
        panel.show();
        // Runs the work show() posted to the main looper before the panel is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isShowing());
        for (String tab : new String[]{"美肤", "美型", "滤镜", "已开启"}) assertNotNull(tab, byText(panel, tab));
        assertNotNull(byText(panel, "美颜加载失败（10000），当前显示原图"));

        BeautyStore store = BeautyStore.getInstance(activity);
        BeautyValues rec = store.recommendedValues();
        // One SeekBar serves every tab, and this same reference is moved after each tab switch.
        SeekBar seekBar = find(panel, SeekBar.class);
        // The first tab opens on BLUR, so the first move edits it.
        move(seekBar, 80);
        assertEquals(80, store.get().progress(Parameter.BLUR));

        byText(panel, "美型").performClick();
        panel.findViewWithTag(Parameter.THIN_FACE).performClick();
        move(seekBar, 30);
        assertEquals(30, store.get().progress(Parameter.THIN_FACE));
        // Reset in the shape tab restores only THIN_FACE from the recommended values, so BLUR
        // keeps its 80.
        byText(panel, "重置").performClick();
        assertEquals(rec.progress(Parameter.THIN_FACE), store.get().progress(Parameter.THIN_FACE));
        assertEquals(80, store.get().progress(Parameter.BLUR));

        byText(panel, "滤镜").performClick();
        panel.findViewWithTag(Filter.MITAO_2).performClick();
        assertEquals(Filter.MITAO_2, store.get().filter);
        // In the filter tab the slider sets the chosen filter's strength.
        move(seekBar, 65);
        assertEquals(65, store.get().strength(Filter.MITAO_2));
        panel.findViewWithTag(Filter.ORIGIN).performClick();
        // ORIGIN has no strength, so the slider is hidden but keeps its place (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, seekBar.getVisibility());

        // The recommended button restores the filter, the parameters and the filter strengths
        // together.
        byText(panel, "推荐参数").performClick();
        assertEquals(rec.filter, store.get().filter);
        assertEquals(rec.progress(Parameter.BLUR), store.get().progress(Parameter.BLUR));
        assertEquals(rec.strength(Filter.MITAO_2), store.get().strength(Filter.MITAO_2));

        // The switch's text flips to 已关闭 and the choice is written to prefs, and the processor
        // keeps returning the input texture.
        byText(panel, "已开启").performClick();
        assertFalse(store.get().enabled);
        assertNotNull(byText(panel, "已关闭"));
        assertFalse(new BeautyStore(activity).get().enabled); // stored across restarts
        assertEquals(7, processor.processTexture(7, 720, 1280, true));
        byText(panel, "已关闭").performClick();
        assertTrue(store.get().enabled);

        byText(panel, "完成").performClick();
        assertFalse(panel.isShowing());
    }

    private static void move(SeekBar seekBar, int progress) {
        // setProgress updates the bar itself, and the listener is then called with fromUser true,
        // as a drag would report it.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    /**
     * Walks the tree depth-first in pre-order and returns the first TextView whose text equals the
     * label, or null if there is none. contentEquals compares any CharSequence, so styled text
     * still matches.
     */
    private static TextView byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Uses the same walk as byText but matches by class, so the panel test gets the first SeekBar
     * in pre-order.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
