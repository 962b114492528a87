/*
 * Exercises the membership purchase screen against TestServer, whose API paths the tests also call
 * directly to read the member record. Each test signs in, builds VipOpenActivity and uses
 * TestServer.idleUntil to run the app until plans, pay types, toasts or dialogs appear. The pay
 * helper selects a pay type by adapter position, ticks the agreement box and taps the charge
 * button. Results are checked both on screen and on the server through Vip.getMyVip. The cases are
 * renewal texts for an existing member, refusals for a missing agreement, pay type or plan, a coin
 * purchase, and paid channels that end unpaid.
 */
package com.CyriNix.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.TestServer;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.main.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class VipOpenActivityTest {

    /**
     * Set by open, or directly by a test; every helper below reads its views from this field.
     */
    private VipOpenActivity mActivity;

    @Before
    public void signIn() {
        // Signs in as user 10001 by default. A test may sign in again as another user before
        // building the screen.
        TestServer.signIn("10001");
    }

    private VipOpenActivity open() {
        mActivity = Robolectric.buildActivity(VipOpenActivity.class).setup().get();
        // The screen counts as ready once the year plan shows 298 and the pay type list has laid
        // out 10 rows. pay positions up to 9 depend on that count.
        TestServer.idleUntil(() -> text(R.id.tv_plan_year_price).equals("298") && payTypes().getChildCount() == 10);
        return mActivity;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private RecyclerView payTypes() {
        return mActivity.findViewById(R.id.rv_pay_type);
    }

    /** 选支付方式（服务器 paylist 的顺序）、勾协议、点开通 */
    private void pay(int payType) {
        // Positions follow the server's paylist order, and each row must already be laid out. So
        // pay works only after open has waited for the list.
        payTypes().findViewHolderForAdapterPosition(payType).itemView.performClick();
        ((CheckBox) mActivity.findViewById(R.id.ckb_protocol)).setChecked(true);
        mActivity.findViewById(R.id.tv_recharge).performClick();
    }

    /**
     * Reads the member record from the server with the user's token, independently of what the
     * screen shows.
     */
    private static JSONObject myVip(String uid) {
        return JSON.parseObject(TestServer.get("/api/public/?service=Vip.getMyVip&uid=" + uid + "&token=token-" + uid))
                .getJSONObject("data").getJSONArray("info").getJSONObject(0);
    }

    private DialogFragment dialog(String tag) {
        // Waits in two steps: first for the fragment to be added under its tag, then for its
        // dialog to be created. The dialog exists only after the show transaction has run.
        TestServer.idleUntil(() -> mActivity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        TestServer.idleUntil(() -> f.getDialog() != null);
        return f;
    }

    private static void toast(String text) {
        // Passes as soon as the latest toast has this text, even if other toasts came before it.
        TestServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensWithMemberStateAndPlans() {
        // User 10002 is an existing member, so the screen shows renewal wording and an end date
        // instead of 暂未开通.
        TestServer.signIn("10002");
        open();
        TestServer.idleUntil(() -> text(R.id.tv_vip_tip).equals("会员期限：2027-06-30"));
        assertEquals("阿木", text(R.id.tv_user_name));
        assertEquals("立即续费", text(R.id.titleView));
        assertEquals("立即续费", text(R.id.tv_recharge));
        assertEquals("30", text(R.id.tv_plan_month_price));
        assertEquals("¥80", text(R.id.tv_plan_season_old_price));
        // 默认月卡：尊贵身份、折扣、语音、视频、文字五项
        RecyclerView privileges = mActivity.findViewById(R.id.rv_vip_privilege);
        // Five rows for the default month plan. Choosing another plan changes this list, as the
        // coin test shows.
        assertEquals(5, privileges.getAdapter().getItemCount());
    }

    @Test
    public void payNeedsAgreementPayTypeAndPlan() {
        // 登录失效：服务器不给套餐和支付方式
        SpUtil.getInstance().setStringValue("token", "expired");
        // Builds the screen without open, because nothing loads with the expired token.
        // idleUntil(() -> true) only drains the pending work.
        mActivity = Robolectric.buildActivity(VipOpenActivity.class).setup().get();
        TestServer.idleUntil(() -> true);
        // With the box unticked, tapping charge opens the agreement dialog instead of paying.
        mActivity.findViewById(R.id.tv_recharge).performClick();
        DialogFragment agreement = dialog("AgreementTipDialogFragment");
        // 确认即勾上协议再支付：没有可选的支付方式
        agreement.getDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(((CheckBox) mActivity.findViewById(R.id.ckb_protocol)).isChecked());
        toast("请选择支付方式");
        // Calls onCharge directly with a pay type, which gets past the pay type check and reaches
        // the plan check.
        mActivity.onCharge("coin");
        toast("请选择会员套餐");
    }

    @Test
    public void planClickAndCoinPurchaseMakeAMember() {
        open();
        assertEquals("暂未开通", text(R.id.tv_vip_tip));
        // Choosing the year plan rebuilds the privilege list; its third row then shows the year
        // plan's daily voice minutes.
        mActivity.findViewById(R.id.layout_vip_plan_year).performClick();
        TestServer.idleUntil(() -> true);
        RecyclerView privileges = mActivity.findViewById(R.id.rv_vip_privilege);
        assertEquals("赠送30分钟语音通话/天", ((TextView) privileges.getChildAt(2).findViewById(R.id.text)).getText().toString());
        // Position 0 is the coin channel. User 10001 starts with 500 coins, so paying the 298 year
        // price leaves the 202 checked below.
        pay(0);
        toast("开通成功");
        // The expected end date is computed from the local date as 365 days ahead, to match the
        // date the server sets.
        String end = LocalDate.now().plusDays(365).toString();
        TestServer.idleUntil(() -> text(R.id.tv_vip_tip).equals("会员期限：" + end));
        assertEquals("立即续费", text(R.id.tv_recharge));
        assertEquals("202", myVip("10001").getString("coin"));
        // 金币不够再买一年：不扣金币，期限不变
        pay(0);
        // 202 coins are less than 298, so the second purchase fails and neither the coins nor the
        // end date change.
        toast("金币不足，请先充值");
        assertEquals("202", myVip("10001").getString("coin"));
        assertEquals(end, myVip("10001").getString("endtime"));
    }

    @Test
    public void paidChannelsEndUnpaid() {
        open();
        // PayPal：服务器下单、发 token，Braintree 网关上 PayPal 未开通
        pay(9);
        toast("支付失败");
        // 微信支付：这里没有微信
        pay(2);
        toast("未安装微信，无法拉起支付");
        // 富友微信扫码：显示订单二维码，关闭后查单仍未支付
        pay(5);
        DialogFragment qr = dialog("FuiouWxPayDialogFragment");
        ImageView code = qr.getDialog().findViewById(R.id.qr_code);
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
        // The order label has a four-character prefix before the order number; substring(4) drops
        // it so the number can be used in the query.
        String orderNo = ((TextView) qr.getDialog().findViewById(R.id.order_no)).getText().toString().substring(4);
        qr.getDialog().findViewById(R.id.btn_close).performClick();
        JSONObject check = JSON.parseObject(TestServer.get("/api/public/?service=Vip.CheckOrder&uid=10001&token=token-10001&orderid=" + orderNo));
        // CheckOrder answers 1002 for the closed QR order. The record still shows isvip 0 and 500
        // coins, so none of the three channels charged anything.
        assertEquals(1002, check.getJSONObject("data").getIntValue("code"));
        assertEquals("0", myVip("10001").getString("isvip"));
        assertEquals("500", myVip("10001").getString("coin"));
        // pay ticks the box itself, so the agreement dialog is never added on this path.
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("AgreementTipDialogFragment"));
    }
}
