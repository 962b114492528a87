/*
 * Drives InviteNewActivity under Robolectric against TestServer. It checks the rule dialog shown
 * on open, the invite info and paged list the server returns, the manual invite-code dialog, and
 * the QR, copy and share buttons. Each test signs in through the @Before and then builds a fresh
 * activity with open(), which stores it in field a so the view helpers read from the latest
 * instance. Replies arrive asynchronously, so assertions follow TestServer.idleUntil waits rather
 * than running straight after a click.
 */
package com.CyriNix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.TestServer;
import com.CyriNix.common.HtmlConfig;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.main.activity.InviteNewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InviteNewActivityTest {

    /**
     * Latest activity built by open(). Every helper reads its views, so a second open() in the
     * same test retargets all of them.
     */
    private InviteNewActivity a;

    @Before
    public void signIn() {
        // Runs before each test so the activity starts with a session. A test that needs another
        // account calls signIn again before open().
        TestServer.signIn("10001");
    }

    private InviteNewActivity open() {
        // setup() takes the activity through create, start and resume, so the rule dialog and the
        // first requests are already under way when this returns.
        a = Robolectric.buildActivity(InviteNewActivity.class).setup().get();
        return a;
    }

    private TextView text(int id) {
        return a.findViewById(id);
    }

    private int rows() {
        // Counts adapter items, not laid-out children, so rows scrolled out of view are included.
        return ((RecyclerView) a.findViewById(R.id.refresh_recycler)).getAdapter().getItemCount();
    }

    private DialogFragment agentDialog() {
        // Null when the manual-code dialog was never added or has been dismissed. The tests use
        // that null to tell that the dialog closed.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("manualInviteCode");
    }

    /** Clicks and waits for the toast it leads to. */
    private String toastAfter(View v) {
        // Clearing first makes the wait below stop only on a toast this click caused, not on one
        // left from earlier.
        ShadowToast.reset();
        v.performClick();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied, which lets a test assert that a tap copied nothing.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void opensWithTheRuleThenShowsTheInviteInfo() throws Exception {
        open();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        // The rule dialog's WebView must load the invite-rule page from HtmlConfig, read through
        // the shadow's last loaded URL.
        assertEquals(HtmlConfig.INVITE_RULE, shadowOf((WebView) rule.findViewById(R.id.wb_rule_content)).getLastLoadedUrl());
        rule.findViewById(R.id.btn_agree).performClick();
        assertFalse(rule.isShowing());
        // Agreeing only dismisses the dialog and the screen stays open, unlike the disagree path
        // checked at the end.
        assertFalse(a.isFinishing());

        // Waits for both the info request and the first list page, because they answer
        // independently.
        TestServer.idleUntil(() -> text(R.id.tv_invite_code).length() > 0 && rows() > 0);
        assertEquals("QX8K2M", text(R.id.tv_invite_code).getText().toString());
        assertEquals("1280.00", text(R.id.tv_recharge_number).getText().toString());
        assertEquals("356", text(R.id.tv_social_number).getText().toString());
        assertEquals("我的邀请：13人", text(R.id.tv_invite_person_num).getText().toString());
        assertEquals(10, rows());
        // the QR image holds the registration link the server handed out
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        // RGBLuminanceSource ignores alpha, so a transparent pixel 0x00000000 would read as black;
        // turning it white keeps the light modules light for the decoder.
        for (int i = 0; i < px.length; i++) {
            px[i] = Color.alpha(px[i]) == 0 ? Color.WHITE : px[i];
        }
        // PURE_BARCODE tells the reader the bitmap holds only the code with no surrounding
        // picture.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The encoded link is built from the server base and the same invite code shown in the
        // text view.
        assertEquals(TestServer.base() + "/appapi/page/invite_reg?code=QX8K2M", decoded);

        // disagreeing closes the screen
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void inviteListPagesToTheEndAndShowsEmpty() {
        open();
        RecyclerView list = a.findViewById(R.id.refresh_recycler);
        // The first page holds 10 rows. Scrolling far past the end triggers load-more, and the
        // second page brings the total to 13.
        TestServer.idleUntil(() -> rows() == 10);
        list.scrollBy(0, 100000);
        TestServer.idleUntil(() -> rows() == 13);
        list.scrollBy(0, 100000);
        // A further load-more finds nothing and reports it with a toast, while the count stays at
        // 13.
        TestServer.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, rows());

        // This account has no invites. The test waits for the second child of the refresh
        // container to become visible, with the list holding zero rows.
        TestServer.signIn("10002");
        open();
        ViewGroup refresh = a.findViewById(R.id.recycler_invite_list);
        TestServer.idleUntil(() -> refresh.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(0, rows());
    }

    @Test
    public void agentDialogChecksTheCodeAndBindsOnce() {
        open();
        // Waits for the invite info first, so the button acts on a loaded screen.
        TestServer.idleUntil(() -> text(R.id.tv_invite_code).length() > 0);
        a.findViewById(R.id.btn_enter_invite_code).performClick();
        TestServer.idleUntil(() -> agentDialog() != null);
        Dialog d = agentDialog().getDialog();
        EditText input = d.findViewById(R.id.input);
        View confirm = d.findViewById(R.id.btn_confirm);
        // Empty input, the user's own code and an unknown code each give a different toast. After
        // all three the dialog is still showing and confirm is still enabled.
        assertEquals("请输入邀请码", toastAfter(confirm));
        input.setText("QX8K2M");
        assertEquals("不能填写自己的邀请码", toastAfter(confirm));
        input.setText("NOPE00");
        assertEquals("邀请码不存在，请核对后重试", toastAfter(confirm));
        assertTrue(d.isShowing());
        assertTrue(confirm.isEnabled());

        // The padded code still binds, so surrounding spaces are tolerated.
        input.setText(" AM7P4R ");
        assertEquals("绑定成功", toastAfter(confirm));
        // Success removes the dialog fragment.
        assertNull(agentDialog());
        // once bound, the button gives the message and opens no dialog
        assertEquals("当前账号已绑定或不支持填写邀请码", toastAfter(a.findViewById(R.id.btn_enter_invite_code)));
        // Runs queued main-thread work, so a dialog posted by the second tap would already be
        // added before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(agentDialog());
    }

    @Test
    public void qrDialogWaitsForTheInfoThenCopiesAndShares() {
        // A token the server rejects keeps the invite info from loading. That is the state the QR
        // and copy buttons are tested in.
        SpUtil.getInstance().setStringValue("token", "stale");
        open();
        Dialog rule = ShadowDialog.getLatestDialog();
        // both the info and the list answer 700, each with a toast
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("登录状态失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Without info, the QR button only toasts and opens nothing: the latest dialog is still
        // the rule dialog.
        a.findViewById(R.id.btn_invite).performClick();
        assertEquals("邀请信息尚未加载，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertSame(rule, ShadowDialog.getLatestDialog());
        a.findViewById(R.id.btn_copy).performClick();
        // Copy with no info leaves the clipboard empty.
        assertNull(clip());
        // the tap asked again, and that answer is 700 too
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 5);
        assertEquals("登录状态失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // the QR button asks again, so a later tap opens the dialog
        SpUtil.getInstance().setStringValue("token", "token-10001");
        a.findViewById(R.id.btn_invite).performClick();
        TestServer.idleUntil(() -> text(R.id.tv_invite_code).length() > 0);
        // With info loaded, copy puts the bare invite code on the clipboard.
        assertEquals("复制成功", toastAfter(a.findViewById(R.id.btn_copy)));
        assertEquals("QX8K2M", clip());
        a.findViewById(R.id.btn_invite).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        // Reference comparison: the QR dialog must be a new dialog, not the rule dialog.
        assertTrue(qr != rule && qr.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The share button reports in a toast when the share cannot go through.
        assertEquals("分享失败，请检查微信是否安装或重试", toastAfter(qr.findViewById(R.id.btn_wechat)));
        qr.findViewById(R.id.btn_agree).performClick();
        // btn_agree in the QR dialog copies the full registration link over the bare code and
        // closes the dialog.
        assertEquals(TestServer.base() + "/appapi/page/invite_reg?code=QX8K2M", clip());
        assertFalse(qr.isShowing());
    }
}
