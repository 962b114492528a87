/*
 * Starts MainActivity under Robolectric and checks the version-update dialog that follows the
 * server config. For a newer version the dialog can be closed; when the update is forced it has no
 * close button; for the same version no dialog is shown.
 */
package com.CyriNix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.CyriNix.TestServer;
import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() {
        TestServer.signIn("10001");
    }

    /** Starts MainActivity and waits for the server's config (voice calls off); the update dialog, if any. */
    private Dialog startAndAwaitConfig(ActivityController<MainActivity> c) {
        // Asks TestServer's admin config path for voice_switch=0, so the config the app then
        // fetches has voice calls off, which is what the wait keys on.
        TestServer.get("/admin/config?voice_switch=0");
        // Drops any config cached by an earlier test, so the wait below depends on the fetch this
        // start makes.
        CommonAppConfig.getInstance().setConfig(null);
        c.setup();
        TestServer.idleUntil(() -> !CommonAppConfig.getInstance().isVoiceCallEnabled());
        // Looked up by tag only after the config arrived. Null means no update dialog was added.
        DialogFragment update = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("VersionUpdateDialogFragment");
        return update == null ? null : update.getDialog();
    }

    @Test
    public void startsWithTheMessageTabAndOffersANewerVersion() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        Dialog dialog = startAndAwaitConfig(c);
        assertNotNull(c.get().findViewById(R.id.conversation_layout));
        assertEquals("发现版本更新1.0.1", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_close).getVisibility());
        // 不留下 EventBus 订阅与 IM 监听给后面的测试类
        c.pause().stop().destroy();
    }

    @Test
    public void forcedUpdateHasNoCloseAndTheSameVersionNoDialog() {
        // Sets force_update before the start, so the dialog built from this config hides its close
        // button.
        TestServer.get("/admin/config?force_update=1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        assertEquals(View.GONE, startAndAwaitConfig(c).findViewById(R.id.btn_close).getVisibility());
        c.pause().stop().destroy();

        // With the server version matching, no update fragment is added and the helper returns
        // null.
        TestServer.get("/admin/config?version=1.0.0");
        c = Robolectric.buildActivity(MainActivity.class);
        assertNull(startAndAwaitConfig(c));
        c.pause().stop().destroy();
    }
}
