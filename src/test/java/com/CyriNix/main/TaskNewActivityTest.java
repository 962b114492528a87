/*
 * Checks TaskNewActivity: the week strip of sign-in rewards, the coin balance, the new-user and
 * daily task lists, signing in, claiming a task reward, and the screen each task row opens. The
 * @Before builds the activity and waits until the balance, the strip and both lists (5 and 3 rows)
 * are filled. tap clicks a row and returns the intent it started, and started() reduces that
 * intent to a bare class name.
 */
package com.CyriNix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.TestServer;
import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.main.activity.TaskNewActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TaskNewActivityTest {

    private TaskNewActivity activity;

    @Before
    public void signIn() {
        TestServer.signIn("10001");
        activity = Robolectric.buildActivity(TaskNewActivity.class).setup().get();
        TestServer.idleUntil(() -> text(R.id.tv_diamond).equals("500") && text(R.id.monday_coin).length() > 0
                && list(R.id.recycler_task_new).getAdapter().getItemCount() == 5
                && list(R.id.recycler_task_day).getAdapter().getItemCount() == 3);
        // The extra 100 ms lets the RecyclerViews lay out their children, which rowText and tap
        // read by child index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void opensWithStripBalanceAndLists() {
        // Two days are signed so far, so the strip marks the first two as signed and labels the
        // third as today.
        assertEquals("已连续签到2天", text(R.id.sign_days));
        // 前两天已签到，第三天是今天，之后照常
        assertEquals("已签到", text(R.id.monday_coin));
        assertEquals("已签到", text(R.id.tuesday_coin));
        assertEquals("今天", text(R.id.text_wednesday));
        assertEquals("金币x30", text(R.id.wednesday_coin));
        assertEquals("第4天", text(R.id.text_thursday));
        assertEquals("金币x100", text(R.id.sunday_coin));
        // Today's reward is unclaimed, so the sign button starts enabled.
        assertTrue(activity.findViewById(R.id.btn_sign).isEnabled());
        assertEquals("上传头像", rowText(R.id.recycler_task_new, 0, R.id.task_title));
        assertEquals("已完成", rowText(R.id.recycler_task_new, 0, R.id.task_state));
        assertEquals("去完成", rowText(R.id.recycler_task_new, 2, R.id.task_state));
        assertEquals("领取", rowText(R.id.recycler_task_day, 1, R.id.task_state));
    }

    @Test
    public void claimingSignsInAndRefreshesTheBalance() {
        activity.findViewById(R.id.btn_sign).performClick();
        // A claim adds today's 30 coins, taking 500 to 530, and disables the button.
        TestServer.idleUntil(() -> !activity.findViewById(R.id.btn_sign).isEnabled() && text(R.id.tv_diamond).equals("530"));
        assertEquals("已签到", text(R.id.btn_sign));
        assertEquals("已连续签到3天", text(R.id.sign_days));
        assertEquals("已签到", text(R.id.wednesday_coin));
        // Day 4 keeps its label; only today's slot changes to signed.
        assertEquals("第4天", text(R.id.text_thursday));
        // getBaseInfo 存下刷新后的 userInfo
        assertEquals("530", CommonAppConfig.getInstance().getUserBean().getCoin());
    }

    @Test
    public void refusedClaimShowsTheServersMessage() {
        // 另一台设备已领取今天的奖励
        TestServer.get("/api/public/?service=User.getBonus&uid=10001&token=token-10001");
        activity.findViewById(R.id.btn_sign).performClick();
        TestServer.idleUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button stays enabled.
        assertTrue(activity.findViewById(R.id.btn_sign).isEnabled());
    }

    @Test
    public void newUserTasksOpenTheirScreens() {
        // Expected screen for each of the five new-user rows in order, as short names because
        // started() strips the package.
        String[] targets = {"EditProfileActivity", "EditProfileActivity", "AuthActivity", "EditProfileActivity", "MainActivity"};
        for (int i = 0; i < targets.length; i++) {
            assertEquals(targets[i], started(tap(R.id.recycler_task_new, i)));
        }
    }

    @Test
    public void dailyTasksOpenTheirScreensOrPayTheReward() {
        // Rows 0 and 2 open screens. Row 1, the invite task, is handled below.
        assertEquals("DynamicPublishActivity", started(tap(R.id.recycler_task_day, 0)));
        assertEquals("MainActivity", started(tap(R.id.recycler_task_day, 2)));

        // 已完成的邀请任务：领取奖励，该行变为已完成
        tap(R.id.recycler_task_day, 1);
        // Claiming pays 50 coins, so the server balance goes from 500 to the 550 checked below.
        TestServer.idleUntil(() -> "领取成功，获得50金币".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("已完成", rowText(R.id.recycler_task_day, 1, R.id.task_state));
        assertTrue(TestServer.get("/api/public/?service=User.getBaseInfo&uid=10001&token=token-10001").contains("\"coin\":\"550\""));

        // 再点：未实名只提示，已实名去邀请
        assertNull(tap(R.id.recycler_task_day, 1));
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        // Sets is_user_auth to 1 in the stored user JSON, so the next tap sees an authenticated
        // user and opens the invite screen.
        JSONObject user = JSON.parseObject(SpUtil.getInstance().getStringValue("userInfo"));
        user.put("is_user_auth", 1);
        SpUtil.getInstance().setStringValue("userInfo", user.toJSONString());
        assertEquals("InviteNewActivity", started(tap(R.id.recycler_task_day, 1)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private String rowText(int listId, int row, int id) {
        // Reads by laid-out child index, so the row must be on screen.
        return ((TextView) list(listId).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps a row; the intent it started, if any. */
    private Intent tap(int listId, int row) {
        // Fails with a clear assertion if the row is not laid out, instead of a
        // NullPointerException on the click.
        assertNotNull(list(listId).getChildAt(row));
        list(listId).getChildAt(row).performClick();
        // Runs the click's posted work so that any started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        // Strips everything up to the last dot, so .activity.TaskNewActivity becomes
        // TaskNewActivity. A null intent throws here.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
