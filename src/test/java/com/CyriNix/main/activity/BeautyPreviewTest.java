package com.CyriNix.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CyriNix.common.beauty.BeautyStore;
import com.CyriNix.common.beauty.TrtcMediaOwner;
import com.CyriNix.main.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BeautyPreviewTest {

    @Test
    public void screenRunsFramesThroughTheProcessorAndShowsItsStatus() {
        ActivityController<BeautyPreviewActivity> c = Robolectric.buildActivity(BeautyPreviewActivity.class).setup();
        View root = c.get().findViewById(R.id.preview_root);
        // The licence is refused: the panel shows the processor's own failure text, frames pass unchanged.
        until(() -> find(root, "美颜加载失败（10000），当前显示原图") != null);
        until(() -> find(root, "帧 · 原图") != null);
        // Turning beauty off in the panel reaches the processor through the next frame.
        find(root, "已开启", true).performClick();
        until(() -> find(root, "美颜已关闭，当前显示原图") != null);
        // Back on: the licence's failure text again, not the off text.
        find(root, "已关闭", true).performClick();
        until(() -> find(root, "美颜加载失败（10000），当前显示原图") != null);
        c.pause().stop().destroy();
        until(BeautyPreviewTest::ownerFree);
        assertNull(find(root, "本地画面"));
    }

    @Test
    public void stopFreesTheCameraForTheNextPreviewAndAStartDuringStopRestarts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeautyStore store = BeautyStore.getInstance(host);
        TXCloudVideoView v1 = new TXCloudVideoView(host), v2 = new TXCloudVideoView(host);
        TrtcBeautyPreview a = new TrtcBeautyPreview(host, v1, store), b = new TrtcBeautyPreview(host, v2, store);
        a.start();
        b.start();
        until(() -> find(v1, "本地画面") != null);
        idle(300);
        // b waits while a owns the media.
        assertNull(find(v2, "本地画面"));
        assertEquals("开启预览后可查看美颜效果", b.getBeautyStatus());
        a.setBeautyComparing(true);
        until(() -> a.getBeautyStatus().equals("原图对比中，参数未清空"));
        a.stop();
        until(() -> find(v2, "本地画面") != null);
        assertEquals("开启预览后可查看美颜效果", a.getBeautyStatus());

        b.setBeautyComparing(true);
        until(() -> b.getBeautyStatus().equals("原图对比中，参数未清空"));
        b.stop();
        b.start();
        // A fresh processor (not comparing) once the stop has finished.
        until(() -> b.getBeautyStatus().startsWith("美颜加载失败"));
        assertFalse(ownerFree());
        b.stop();
        until(BeautyPreviewTest::ownerFree);
    }

    public static boolean ownerFree() {
        Object probe = new Object();
        boolean free = TrtcMediaOwner.acquire(probe);
        TrtcMediaOwner.release(probe);
        return free;
    }

    public static TextView find(View v, String text) {
        return find(v, text, false);
    }

    /** The first visible TextView showing the text (exactly, or within its text). */
    public static TextView find(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) return null;
        String shown = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text, exact);
            if (t != null) return t;
        }
        return null;
    }

    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper run with the clock until the condition holds (the GL thread and the server are real). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle(50);
        }
    }
}
