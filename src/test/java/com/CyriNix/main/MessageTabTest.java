/*
 * Exercises the message tab of MainActivity: the system row, the notice rows, the conversation
 * list and its unread filter, the more-menu, the long-press menu, and updates pushed from outside
 * through TestServer admin paths. setUp builds one activity per test and waits until two
 * conversation rows and the system text show; tearDown destroys it. until keeps TestServer and the
 * main looper moving together. click sleeps past the click throttle before clicking.
 * conversation() reads the server's own records, to check what the app wrote there.
 */
package com.CyriNix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.CyriNix.TestServer;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.im.activity.ChatRoomActivity;
import com.CyriNix.main.activity.MainActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.widget.ConversationListLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The message tab in MainActivity against the server stand-in (seed-msg.json: a system message,
 * 阿木 with 2 unread, 小雨 who is banned).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /**
     * Kept so tearDown can run pause, stop and destroy on it. One test replaces it with an
     * activity for another account.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestServer.signIn("10001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Both conditions are needed because the list and the system row fill from separate
        // sources, and every test assumes both are ready.
        until(() -> rows() == 2 && text(R.id.msg_system_msg).length() > 0);
    }

    @After
    public void tearDown() {
        // Destroying the activity stops its listeners so they do not act during later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void showsSystemRowNoticesAndConversations() {
        assertEquals("欢迎来到 CyriNix，请文明聊天，谨防诈骗。", text(R.id.msg_system_msg));
        assertEquals("1", text(R.id.red_point_system_msg));
        assertEquals("阿木 关注了你", text(R.id.follow_msg));
        assertEquals("照片拍得真好看", text(R.id.comment_msg));
        assertEquals("小雨赞了你", text(R.id.praise_msg));
        assertEquals("2", text(R.id.red_point_da_shan_msg));
        assertEquals("阿木", rowText(0, R.id.conversation_title));
        assertEquals("你好，在忙吗？", rowText(0, R.id.conversation_last_msg));
        assertEquals("2", rowText(0, R.id.conversation_unread));
        assertEquals("小雨", rowText(1, R.id.conversation_title));
        // The total badge reads 3, the system row's 1 plus the 2 unread in the first conversation.
        // Other tests see it fall to 1 after that conversation is read and rise to 4 with one more
        // message.
        until(() -> "3".equals(text(R.id.red_point)) && activity.mRedPoint.getVisibility() == View.VISIBLE);

        // 未读 / 全部
        click(activity.findViewById(R.id.tv_unread));
        // The unread filter leaves only the conversation that has unread messages. Tapping the
        // title switches back to all rows.
        until(() -> rows() == 1 && "阿木".equals(rowText(0, R.id.conversation_title)));
        click(activity.findViewById(R.id.tv_title));
        until(() -> rows() == 2);
    }

    @Test
    public void openingAConversationChecksTheBanFirst() {
        // Row 1 is the banned contact, so the tap ends in a toast and starts no activity.
        click(row(1));
        until(() -> "对方账号已被封禁，无法聊天".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(row(0));
        // peek leaves the intent in place so the next line can take it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        // The chat screen gets the contact as a JSON string extra, and its id must be the other
        // user's, 10002.
        assertEquals("10002", JSON.parseObject(intent.getStringExtra("userBean")).getString("id"));
        assertTrue(intent.getBooleanExtra("canReply", false));
        // 进入聊天即已读
        until(() -> conversation("c2c_10002").getIntValue("unreadCount") == 0 && "1".equals(text(R.id.red_point)));
    }

    @Test
    public void markAllReadThenClearHistory() {
        // Each action taps the more button again, because popup() reads whichever window was
        // opened last.
        click(activity.findViewById(R.id.btn_msg_more));
        click(popup().findViewById(R.id.mark_all_as_read));
        until(() -> "已忽略未读消息".equals(ShadowToast.getTextOfLatestToast()));
        // Checked on the server as well: the private and the administrator conversation both
        // report zero unread, and the first row's badge is hidden.
        until(() -> conversation("c2c_10002").getIntValue("unreadCount") == 0
                && conversation("c2c_administrator").getIntValue("unreadCount") == 0 && rowText(0, R.id.conversation_unread).isEmpty());
        // With nothing unread, the tab's main badge is gone.
        assertEquals(View.GONE, activity.mRedPoint.getVisibility());

        // 没有未读时只提示
        click(activity.findViewById(R.id.btn_msg_more));
        click(popup().findViewById(R.id.mark_all_as_read));
        // 更新提示也是对话框（服务器版本较新），等到提示框本身
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.CyriNix.common.R.id.content) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("暂无未读消息", ((TextView) d.findViewById(com.CyriNix.common.R.id.content)).getText().toString());
        d.dismiss();

        click(activity.findViewById(R.id.btn_msg_more));
        click(popup().findViewById(R.id.clear_chat_history));
        until(() -> "已清空".equals(ShadowToast.getTextOfLatestToast()) && rows() == 0);
        // The server's list for this user must be an empty JSON array, showing that the clear
        // reached the server and not only the view.
        assertEquals("[]", JSON.parseObject(TestServer.get("/api/public/?service=Im.getConversationList&uid=10001&token=token-10001"))
                .getJSONObject("data").getString("info"));
    }

    @Test
    public void pinAndDeleteFromTheLongPressMenu() {
        // The second row's long-press menu offers pin first. Choosing it moves that row to the top
        // and sets pinned on the server.
        row(1).performLongClick();
        ListView menu = popup().findViewById(R.id.pop_menu_list);
        assertEquals("置顶聊天", ((com.tencent.qcloud.tuicore.component.action.PopMenuAction) menu.getAdapter().getItem(0)).getActionName());
        menu.performItemClick(null, 0, 0);
        until(() -> "小雨".equals(rowText(0, R.id.conversation_title)) && conversation("c2c_10003").getBooleanValue("pinned"));

        row(0).performLongClick();
        menu = popup().findViewById(R.id.pop_menu_list);
        // On a pinned row the first slot becomes unpin. Item 1 is then chosen, which removes the
        // row and leaves one.
        assertEquals("取消置顶", ((com.tencent.qcloud.tuicore.component.action.PopMenuAction) menu.getAdapter().getItem(0)).getActionName());
        menu.performItemClick(null, 1, 1);
        until(() -> rows() == 1 && "阿木".equals(rowText(0, R.id.conversation_title)));
    }

    @Test
    public void messagesFromAnotherClientUpdateTheTab() {
        // The admin send path plays a message from another client: the first row's unread goes
        // from 2 to 3 and the total badge from 3 to 4.
        send("from=10002&to=10001&text=" + enc("在吗"));
        until(() -> "在吗".equals(rowText(0, R.id.conversation_last_msg)) && "3".equals(rowText(0, R.id.conversation_unread))
                && "4".equals(text(R.id.red_point)));

        // 系统消息里的礼物、通话与其他自定义消息
        send("from=administrator&to=10001&data=" + enc("{\"method\":\"sendgift\",\"giftname\":\"跑车\"}"));
        // 行可能先由上一条私信触发的会话刷新显示出来，标记要等轮询把消息本身送到
        until(() -> "[跑车]".equals(text(R.id.msg_system_msg)) && "2".equals(text(R.id.red_point_system_msg))
                && SpUtil.getInstance().getBooleanValue("hasSystemMsg"));
        // Each custom method gets its own summary in the system row. Any method other than gift or
        // call falls back to a generic label.
        send("from=administrator&to=10001&data=" + enc("{\"method\":\"call\"}"));
        until(() -> "[通话]".equals(text(R.id.msg_system_msg)));
        send("from=administrator&to=10001&data=" + enc("{\"method\":\"other\"}"));
        until(() -> "[消息]".equals(text(R.id.msg_system_msg)));

        // 关注通知：标记、红点与最新一条
        TestServer.get("/admin/notice?type=follow&from=10002&to=10001");
        // The follow flag lives in SpUtil, and its dot stays visible until the row is tapped.
        until(() -> SpUtil.getInstance().getBooleanValue("followMsg") && activity.findViewById(R.id.follow_point).getVisibility() == View.VISIBLE);
        // The time must be two-digit month-day followed by two-digit hour and minute.
        assertTrue(text(R.id.follow_time).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        click(activity.findViewById(R.id.btn_follow));
        // Tapping the follow row clears the flag. The started intent is then read through the
        // application's shadow.
        assertEquals(false, SpUtil.getInstance().getBooleanValue("followMsg"));
        assertEquals("com.CyriNix.im.activity.FollowMsgActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appointmentOpensTheAnchorsScreenForAnAnchor() {
        // The setUp activity is destroyed first, so only one MainActivity runs once the second
        // account starts.
        controller.pause().stop().destroy();
        TestServer.signIn("10002"); // is_author_auth 1
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.btn_appointment));
        assertEquals("com.CyriNix.main.activity.SubcribeAncActivity", shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void send(String params) {
        // Every admin send must answer code 0, so a failed send fails here instead of later as a
        // timed-out wait.
        assertEquals(0, JSON.parseObject(TestServer.get("/admin/sendMessage?" + params)).getIntValue("code"));
    }

    private static String enc(String s) {
        // Form encoding: spaces become plus signs and Chinese text becomes UTF-8 percent escapes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JSONObject conversation(String id) {
        // Takes the first element of the server's info array for that conversation ID.
        return JSON.parseObject(TestServer.get("/api/public/?service=Im.getConversation&uid=10001&token=token-10001&conversationID=" + id))
                .getJSONObject("data").getJSONArray("info").getJSONObject(0);
    }

    /** Lets replies, frames and the poller's deliveries run until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Each poll first advances the main looper by 20 ms, so posted and delayed work keeps
        // moving while TestServer waits.
        TestServer.idleUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Clicks as a person would: ClickUtil lets one click through each 500 ms. */
    private static void click(View v) {
        try {
            // 520 ms is 20 ms past the 500 ms window, so back-to-back calls each get through the
            // throttle.
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
    }

    private View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once if the menu did not open, rather than reading a window left from earlier.
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    private ConversationListLayout list() {
        return activity.findViewById(R.id.conversation_list);
    }

    private int rows() {
        // Counts laid-out child views, so rows that are not laid out are not counted.
        return list().getChildCount();
    }

    private View row(int i) {
        return list().getChildAt(i);
    }

    private String rowText(int i, int id) {
        View v = row(i).findViewById(id);
        // A hidden view reads as empty text, so a hidden unread badge compares equal to the empty
        // string.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private String text(int id) {
        TextView v = activity.findViewById(id);
        // Same hidden-is-empty rule. An id missing from the activity gives a null view and throws
        // here.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }
}
