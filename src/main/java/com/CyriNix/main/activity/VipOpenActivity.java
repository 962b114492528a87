/*
 * Runs the membership purchase screen. getMyVipFromApi loads the user's membership status, the
 * payment methods and the gateway settings, and listVip loads the month, quarter and year offers;
 * the offer matching the selected card is kept in mCheckedBuyBean. A tap on the recharge button
 * requires the agreement box and a selected pay type, then onCharge routes by pay type code to a
 * coin purchase, a PayPal flow through Braintree, a browser checkout, a mini-program or QR
 * payment, or PayPresenter for the other codes. Several of these flows leave the app, so the order
 * id is saved in mOrderId and flags set at order time make onResume, onRestart or a dialog
 * dismissal re-check the order and reload the status.
 */
package com.CyriNix.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.HtmlConfig;
import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.activity.WebViewActivity;
import com.CyriNix.common.bean.CoinPayBean;
import com.CyriNix.common.custom.ItemDecoration;
import com.CyriNix.common.glide.ImgLoader;
import com.CyriNix.common.http.CommonHttpUtil;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.pay.FuiouPayUtil;
import com.CyriNix.common.pay.PayCallback;
import com.CyriNix.common.pay.PayPresenter;
import com.CyriNix.common.pay.paypal.BraintreeUtils;
import com.CyriNix.common.utils.StringUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.common.utils.WordUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.adapter.CoinPayAdapter;
import com.CyriNix.main.adapter.VipPrivilegeAdapter;
import com.CyriNix.main.bean.VipBuyBean;
import com.CyriNix.main.bean.VipItemBean;
import com.CyriNix.main.dialog.AgreementTipDialogFragment;
import com.CyriNix.main.dialog.FuiouWxPayDialogFragment;
import com.CyriNix.main.http.MainHttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.models.PayPalRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the recharge and agreement-link buttons, and as the Braintree
 * result listener registered in main().
 */
public class VipOpenActivity extends AbsActivity implements View.OnClickListener, BraintreeUtils.IPayResultListener {

    /**
     * Log tag used only by the QR and mini-program payment path that starts in
     * requestFuiouWxOrder.
     */
    private static final String TAG_FUIOU_WX = "FuiouWxPay";

    private TextView tvUserName;
    private ImageView ivAvatar;
    private TextView tvVipTip;
    private ImageView ivVip;
    private RecyclerView rvVipPrivilege;
    private RecyclerView rvPayType;
    private CheckBox ckbProtocol;
    private TextView tvRecharge;
    private LinearLayout mPlanMonth;
    private LinearLayout mPlanSeason;
    private LinearLayout mPlanYear;
    private TextView mPlanMonthName;
    private TextView mPlanMonthPrice;
    private TextView mPlanMonthOldPrice;
    private TextView mPlanSeasonName;
    private TextView mPlanSeasonPrice;
    private TextView mPlanSeasonOldPrice;
    private TextView mPlanYearName;
    private TextView mPlanYearPrice;
    private TextView mPlanYearOldPrice;

    /**
     * Filled from the "paylist" field of each status response and handed to coinPayAdapter, whose
     * selection becomes the pay type code used by onCharge.
     */
    private List<CoinPayBean> mPayList;//支付方式
    /**
     * Offers from the status response's "list" field; each reload clears every checked flag and
     * marks only the entry that matches the current card.
     */
    private List<VipBuyBean> mBuyList;
    /** 月/季/年卡对应接口 /Vip/listVip 返回的 {@link VipBuyBean} 列表 */
    private List<VipBuyBean> mVipOfferList;
    /** 0：月卡 1：季卡 2：年卡 */
    private int mCurrentType = 0;

    private CoinPayAdapter coinPayAdapter;
    private VipPrivilegeAdapter mVipPrivilegeAdapter;
    private PayPresenter mPayPresenter;
    private String mWxAppId;

    /**
     * First non-empty value among three alternative response keys, or null when none is set;
     * passed with mFuiouMiniPath to FuiouPayUtil.handleWxOrder.
     */
    private String mFuiouMiniGh;
    private String mFuiouMiniPath;
    /**
     * Set when a mini-program payment is launched and consumed once in onRestart, so the order is
     * checked when the user comes back to this screen.
     */
    private boolean mPendingFuiouWxPayCheck;
    /** main() 中已加载数据，跳过首次 onResume 的刷新 */
    private boolean mIgnoreNextResumeRefresh;
    /** 下单后在 onResume 里刷新会员信息和套餐列表 */
    private boolean mReloadVipAfterOrder;

    /**
     * mBraintreeMoney and mBraintreeOrderId are captured when a PayPal purchase starts and read
     * back in payResult, so starting a second PayPal purchase replaces the values of the first.
     */
    private String mBraintreeMoney;
    private String mBraintreeOrderId;//PayPal先从服务器获取一个orderId
    /**
     * Latest order id from any flow. checkVipOrder and onNewIntent read it, and while it is empty
     * they skip the server check.
     */
    private String mOrderId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_open;
    }

    @Override
    protected boolean isStatusBarWhite() {
        return true;
    }

    /**
     * Setup runs in a fixed order: views are bound, the adapters are attached, the presenter gets
     * its service names and callback, and the listeners are wired. Only then are the first two
     * requests sent, because their callbacks write into these views and adapters.
     */
    @Override
    protected void main() {
        super.main();
        tvUserName = findViewById(R.id.tv_user_name);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvVipTip = findViewById(R.id.tv_vip_tip);
        ivVip = findViewById(R.id.ivvip);
        rvVipPrivilege = findViewById(R.id.rv_vip_privilege);
        rvPayType = findViewById(R.id.rv_pay_type);
        ckbProtocol = findViewById(R.id.ckb_protocol);
        tvRecharge = findViewById(R.id.tv_recharge);
        mPlanMonth = findViewById(R.id.layout_vip_plan_month);
        mPlanSeason = findViewById(R.id.layout_vip_plan_season);
        mPlanYear = findViewById(R.id.layout_vip_plan_year);
        mPlanMonthName = findViewById(R.id.tv_plan_month_name);
        mPlanMonthPrice = findViewById(R.id.tv_plan_month_price);
        mPlanMonthOldPrice = findViewById(R.id.tv_plan_month_old_price);
        mPlanSeasonName = findViewById(R.id.tv_plan_season_name);
        mPlanSeasonPrice = findViewById(R.id.tv_plan_season_price);
        mPlanSeasonOldPrice = findViewById(R.id.tv_plan_season_old_price);
        mPlanYearName = findViewById(R.id.tv_plan_year_name);
        mPlanYearPrice = findViewById(R.id.tv_plan_year_price);
        mPlanYearOldPrice = findViewById(R.id.tv_plan_year_old_price);

        rvVipPrivilege.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvVipPrivilege.addItemDecoration(new ItemDecoration(mContext, 0, 8, 14));
        mVipPrivilegeAdapter = new VipPrivilegeAdapter();
        rvVipPrivilege.setAdapter(mVipPrivilegeAdapter);

        rvPayType.setLayoutManager(new LinearLayoutManager(mContext));
        coinPayAdapter = new CoinPayAdapter(mContext);
        rvPayType.setAdapter(coinPayAdapter);
        coinPayAdapter.setOnItemClickListener((bean, position) -> {

        });
        // The presenter builds orders against these membership-specific service names for the pay
        // type codes that onCharge does not handle itself.
        mPayPresenter = new PayPresenter(this);
        mPayPresenter.setServiceNameAli("Vip.GetAliOrder");
        mPayPresenter.setServiceNameWx("Vip.GetWxOrder");
        mPayPresenter.setServiceNameNd("Vip.GetNiudunOrder");
        mPayPresenter.setServiceNameLakala("Vip.getLakalaOrder");
        mPayPresenter.setServiceNameSand("Vip.GetSandeOrder");
        mPayPresenter.setAliCallbackUrl(HtmlConfig.ALI_PAY_VIP_URL);
        // setOrderId stores the presenter's order and arms the reload in onResume. onSuccess
        // refreshes only the status, without the offer list.
        mPayPresenter.setPayCallback(new PayCallback() {
            @Override
            public void onSuccess() {
                getMyVipFromApi();
            }


            @Override
            public void setOrderId(String orderId) {
                mOrderId = orderId;
                mReloadVipAfterOrder = true;
            }

            @Override
            public void onFailed() {

            }
        });
        // Routes Braintree results to paySuccess, payCancel and payFail below.
        BraintreeUtils.setPayResultListener(this);
        tvRecharge.setOnClickListener(this);
        findViewById(R.id.btn_tip).setOnClickListener(this);
        // Each card passes its fixed index: 0 for month, 1 for quarter, 2 for year, matching
        // planIdFromType.
        mPlanMonth.setOnClickListener(v -> selectPlan(0));
        mPlanSeason.setOnClickListener(v -> selectPlan(1));
        mPlanYear.setOnClickListener(v -> selectPlan(2));
        // Styles the month card as selected before any data arrives, since mCurrentType starts at
        // 0.
        updatePlanUi();
        tvUserName.setText(CommonAppConfig.getInstance().getUserBean().getUserNiceName());
        ImgLoader.display(mContext, CommonAppConfig.getInstance().getUserBean().getAvatar(), ivAvatar);
        mIgnoreNextResumeRefresh = true;
        // Both requests run at the same time and may finish in either order. Each one re-picks
        // mCheckedBuyBean from its own list, so the list that arrives last decides which bean
        // object is charged.
        listVip();
        getMyVipFromApi();
    }

    /**
     * A tap on the card that is already selected returns early, so the privilege list is not
     * rebuilt for nothing. Otherwise the cards are restyled before the offer is re-picked.
     */
    private void selectPlan(int type) {
        if (mCurrentType == type) {
            return;
        }
        mCurrentType = type;
        updatePlanUi();
        applySelectedPlanFromType();
    }

    /**
     * @param type 0：月卡 1：季卡 2：年卡；其它值按月卡处理
     */
    public void setPlanType(int type) {
        // Out-of-range values fall back to the month plan; for example, 5 or -1 becomes 0. Only
        // the selection and the privilege list change here; bindVipPlans calls updatePlanUi itself
        // before calling this.
        if (type < 0 || type > 2) {
            type = 0;
        }
        mCurrentType = type;
        applySelectedPlanFromType();
    }

    /**
     * Linear search that returns the first bean whose id equals the given id, so with duplicate
     * ids the earliest wins. A null list or a null id gives null.
     */
    private static VipBuyBean findVipByPlanId(List<VipBuyBean> list, String id) {
        if (list == null || id == null) {
            return null;
        }
        for (VipBuyBean b : list) {
            if (b != null && id.equals(b.getId())) {
                return b;
            }
        }
        return null;
    }

    /**
     * Does nothing until listVip has stored a non-empty offer list. If the mapped id is missing
     * from that list, mCheckedBuyBean becomes null and the privilege grid keeps its previous
     * items.
     */
    private void applySelectedPlanFromType() {
        if (mVipOfferList == null || mVipOfferList.isEmpty()) {
            return;
        }
        String planId = planIdFromType(mCurrentType);
        mCheckedBuyBean = findVipByPlanId(mVipOfferList, planId);
        if (mCheckedBuyBean != null) {
            setPrivilegeData(mCheckedBuyBean);
        }
    }

    private void setPrivilegeData(VipBuyBean vipBuyBean) {
        if (vipBuyBean == null) {
            return;
        }
        // The crown item always comes first. The others are added only when their field is
        // non-empty and, for voice and video, only when that call type is enabled in the app
        // config.
        List<VipItemBean> vipItemBeans = new ArrayList<>();
        vipItemBeans.add(new VipItemBean(WordUtil.getString(R.string.vip_tip), WordUtil.getString(R.string.vip_tips_sub), R.drawable.ic_vip_privilege_crown));
        if (!TextUtils.isEmpty(vipBuyBean.getRate())) {
            // For example, rate "8" with voice and video both enabled builds "文字,语音,视频聊天8折"; with
            // neither enabled it builds "文字聊天8折".
            StringBuilder sb = new StringBuilder("文字");
            if (CommonAppConfig.getInstance().isVoiceCallEnabled()) {
                sb.append(",语音");
            }
            if (CommonAppConfig.getInstance().isVideoCallEnabled()) {
                sb.append(",视频");
            }
            sb.append("聊天").append(vipBuyBean.getRate()).append("折");
            vipItemBeans.add(new VipItemBean(WordUtil.getString(R.string.vip_tip4), sb.toString(), R.drawable.ic_vip_privilege_discount));
        }
        if (CommonAppConfig.getInstance().isVoiceCallEnabled() && !TextUtils.isEmpty(vipBuyBean.getVoiceCount())) {
            vipItemBeans.add(new VipItemBean(WordUtil.getString(R.string.vip_tip2), "赠送" + vipBuyBean.getVoiceCount() + "分钟语音通话/天", R.drawable.ic_vip_privilege_voice));
        }
        if (CommonAppConfig.getInstance().isVideoCallEnabled() && !TextUtils.isEmpty(vipBuyBean.getVideoCount())) {
            vipItemBeans.add(new VipItemBean(WordUtil.getString(R.string.vip_tip3), "赠送" + vipBuyBean.getVideoCount() + "分钟视频通话/天", R.drawable.ic_vip_privilege_video));
        }
        if (!TextUtils.isEmpty(vipBuyBean.getTextFreeCount())) {
            vipItemBeans.add(new VipItemBean(WordUtil.getString(R.string.vip_tip1), "赠送文字聊天" + vipBuyBean.getTextFreeCount() + "条/天", R.drawable.ic_vip_privilege_chat));
        }
        // Replaces the adapter's whole data set rather than appending to it.
        mVipPrivilegeAdapter.setNewData(vipItemBeans);
    }

    /**
     * mCurrentType only ever holds 0, 1 or 2, so exactly one card is styled as selected on each
     * call.
     */
    private void updatePlanUi() {
        applyPlanSelectedStyle(mPlanMonth, mCurrentType == 0, mPlanMonthName, mPlanMonthPrice, mPlanMonthOldPrice);
        applyPlanSelectedStyle(mPlanSeason, mCurrentType == 1, mPlanSeasonName, mPlanSeasonPrice, mPlanSeasonOldPrice);
        applyPlanSelectedStyle(mPlanYear, mCurrentType == 2, mPlanYearName, mPlanYearPrice, mPlanYearOldPrice);
    }

    /**
     * A selected card uses one highlight color for all three texts, while an unselected card gives
     * the old price its own muted color.
     */
    private void applyPlanSelectedStyle(LinearLayout card, boolean selected,
                                        TextView name, TextView price, TextView oldPrice) {
        card.setBackgroundResource(selected ? R.drawable.bg_vip_plan_selected : R.drawable.bg_vip_plan_unselected);
        name.setTextColor(Color.parseColor(selected ? "#FF47AB" : "#1D1A16"));
        price.setTextColor(Color.parseColor(selected ? "#FF47AB" : "#1D1A16"));
        oldPrice.setTextColor(Color.parseColor(selected ? "#FF47AB" : "#77726B"));
    }

    /**
     * 使用 {@code /Vip/listVip} 返回的 {@link VipBuyBean} 绑定月/季/年卡 UI，
     * 并通过 {@link #setPlanType(int)} 联动 {@link #mCheckedBuyBean}。
     */
    private void bindVipPlans(List<VipBuyBean> vipList) {
        // An empty or null list leaves the cards and the current selection as they were.
        if (vipList == null || vipList.isEmpty()) {
            return;
        }
        // The ids "2", "3" and "6" are the same ones planIdFromType returns for types 0, 1 and 2,
        // so the cards and the charged offer stay in step.
        VipBuyBean monthBean = getVipById(vipList, "2");
        VipBuyBean quarterBean = getVipById(vipList, "3");
        VipBuyBean yearBean = getVipById(vipList, "6");

        bindPlan(mPlanMonthName, mPlanMonthPrice, mPlanMonthOldPrice, "月卡", monthBean);
        bindPlan(mPlanSeasonName, mPlanSeasonPrice, mPlanSeasonOldPrice, "季卡", quarterBean);
        bindPlan(mPlanYearName, mPlanYearPrice, mPlanYearOldPrice, "年卡", yearBean);

        updatePlanUi();
        // Re-applies the current card type against the new list, so the user's choice survives a
        // reload of the offers.
        setPlanType(mCurrentType);
    }

    private void bindPlan(TextView nameTv, TextView priceTv, TextView oldTv, String fallbackName, VipBuyBean bean) {
        // The card always shows the fixed label, whatever name the bean carries.
        nameTv.setText(fallbackName);
        // The card shows this value when no offer with the card's id came back.
        String discountPrice = "30";
        if (bean != null) {
            discountPrice = bean.getCoinMoney();
        }
        priceTv.setText(discountPrice);
        // Example: coinMoney "68" shows "68" as the price and "¥68" struck through on the
        // old-price line.
        oldTv.setText("¥" + discountPrice);
        oldTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Same search as findVipByPlanId but compares with TextUtils.equals, so a null id matches a
     * bean whose id is also null.
     */
    private VipBuyBean getVipById(List<VipBuyBean> vipList, String id) {
        if (vipList == null) {
            return null;
        }
        for (VipBuyBean b : vipList) {
            if (b != null && TextUtils.equals(id, b.getId())) {
                return b;
            }
        }
        return null;
    }

    public void setInfo(String isVip, String isSvip, String endTime) {
        // isVip is tested before isSvip, so a user with both flags set sees the regular membership
        // line. The badge is shown for either flag.
        if (TextUtils.equals("1", isVip)) {
            tvVipTip.setText("会员期限：" + endTime);
            setTitle("立即续费");
            ivVip.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("1", isSvip)) {
            tvVipTip.setText("超级会员期限：" + endTime);
            setTitle("立即续费");
            ivVip.setVisibility(View.VISIBLE);
        } else {
            tvVipTip.setText("暂未开通");
            setTitle("开通会员");
            ivVip.setVisibility(View.GONE);
        }
    }

    /**
     * A pending reload after an order wins and fetches both the status and the offers. Otherwise
     * the one-time skip flag is consumed, and any later resume refreshes only the status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mReloadVipAfterOrder) {
            mReloadVipAfterOrder = false;
            getMyVipFromApi();
            listVip();
            return;
        }
        if (mIgnoreNextResumeRefresh) {
            mIgnoreNextResumeRefresh = false;
            return;
        }
        getMyVipFromApi();
    }

    /**
     * After parsing info[0], it updates the header and the button text, re-marks the selected
     * offer, and pushes the payment methods and gateway keys into the adapter and the presenter.
     * It does this on every success, so later payments use the latest settings.
     */
    private void getMyVipFromApi() {
        MainHttpUtil.getMyVip(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // mPayPresenter is set to null in onDestroy, so a response that arrives after
                // destruction returns here instead of touching released state.
                if (isFinishing() || mPayPresenter == null) {
                    return;
                }

                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    String isVip = obj.getString("isvip");
                    String isSvip = obj.getString("is_svip");
                    String endTime = obj.getString("endtime");
                    setInfo(isVip, isSvip, endTime);
                    // The button text follows only isVip; an isSvip user without isVip still sees
                    // the label for opening a membership.
                    if (TextUtils.equals("1", isVip)) {
                        tvRecharge.setText("立即续费");
                    } else {
                        tvRecharge.setText("开通会员");
                    }
                    // Checked flags are cleared first, so only the offer matching the current card
                    // stays marked after a reload.
                    mBuyList = JSON.parseArray(obj.getString("list"), VipBuyBean.class);
                    if (mBuyList != null) {
                        for (VipBuyBean bean : mBuyList) {
                            if (bean != null) {
                                bean.setChecked(false);
                            }
                        }
                        mCheckedBuyBean = findVipByPlanId(mBuyList, planIdFromType(mCurrentType));
                        if (mCheckedBuyBean != null) {
                            mCheckedBuyBean.setChecked(true);
                        }
                    }
                    //支付列表
                    mPayList = JSON.parseArray(obj.getString("paylist"), CoinPayBean.class);
                    mPayPresenter.setAliPartner(obj.getString("aliapp_partner"));
                    mPayPresenter.setAliSellerId(obj.getString("aliapp_seller_id"));
                    mPayPresenter.setAliPrivateKey(obj.getString("aliapp_key"));
                    mWxAppId = obj.getString("wx_appid");
                    mFuiouMiniGh = firstNonEmpty(obj.getString("fuiou_wx_mini_gh"),
                            obj.getString("fuiou_mini_gh"),
                            obj.getString("fuiou_mini_user_name"));
                    mFuiouMiniPath = firstNonEmpty(obj.getString("fuiou_wx_mini_path"),
                            obj.getString("fuiou_mini_path"));
                    mPayPresenter.setWxAppID(mWxAppId);
                    if (coinPayAdapter != null) {
                        coinPayAdapter.setList(mPayList);
                    }
                }
            }
        });
    }

    /**
     * The offer list is replaced only by a non-empty response, so an empty or failed load keeps
     * the earlier offers and card prices.
     */
    private void listVip() {
        MainHttpUtil.listVip(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSONObject.parseObject(info[0]);
                    List<VipBuyBean> vipList = JSONArray.parseArray(obj.getString("vip"), VipBuyBean.class);
                    if (vipList != null && !vipList.isEmpty()) {
                        mVipOfferList = vipList;
                        bindVipPlans(vipList);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_recharge) {
            pay();
        } else if (id == R.id.btn_tip) {
            WebViewActivity.forward(mContext, HtmlConfig.VIP_PROTOCOL);
        }
    }

    /**
     * 点击立即充值或者开通会员
     */
    private void pay() {
        // The agreement check comes first: if it fails, the dialog opens, and its confirm button
        // ticks the box and calls pay() again, which then passes this check. With no pay type
        // selected the user only gets a toast.
        if (!ckbProtocol.isChecked()) {
            showAgreement();
            return;
        }
        if (coinPayAdapter.getPayType() == null) {
            ToastUtil.show(R.string.wallet_tip_5);
            return;
        }
        onCharge(coinPayAdapter.getPayType());
    }

    private void showAgreement() {
        AgreementTipDialogFragment fragment = new AgreementTipDialogFragment();
        fragment.setContent("为了更好地保护您的权益，请您阅读并同意《会员服务协议》", "《会员服务协议》", HtmlConfig.VIP_PROTOCOL);
        fragment.setConfirmText("确认并开通");
        fragment.setOnConfirmClickListener(v -> {
            ckbProtocol.setChecked(true);
            pay();
        });
        fragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "AgreementTipDialogFragment");
    }

    /**
     * The offer that gets charged. It is null until a loaded list contains the id for the current
     * card, and onCharge refuses to start any payment while it is null.
     */
    private VipBuyBean mCheckedBuyBean;

    /**
     * Pay type codes are compared one by one, and any code not listed here goes to PayPresenter,
     * as long as it has not been released.
     */
    public void onCharge(String payType) {
        if (mCheckedBuyBean == null) {
            ToastUtil.show(R.string.wallet_tip_7);
            return;
        }
        if ("coin".equals(payType)) {
            buyVipWithCoin(mCheckedBuyBean.getId());
        } else if ("paypal".equals(payType)) {
            buyVipWithPaypal(mCheckedBuyBean.getId(), mCheckedBuyBean.getCoinMoney());
        } else if ("alih5".equals(payType)) {
            openAliH5Pay("Vip.getAliOrderh5", false);
        } else if ("alify".equals(payType)) {
            openAliH5Pay("Vip.GetFuiouOrder", true);
        } else if ("wxfy".equals(payType)) {
            // Fuiou 微信支付
            requestFuiouWxOrder();
        } else if ("wxnd".equals(payType)) {
            // Builds the order query from the service name, the user's credentials, the amount, a
            // fixed type "5" and the offer id, then opens a mini-program page for the returned
            // order.
            String body = mCheckedBuyBean.getCoinMoney();
            CommonHttpUtil.getWxOrder(StringUtil.contact("Vip.GetNiudunOrder",
                    StringUtil.contact("&uid=", CommonAppConfig.getInstance().getUid(),
                    "&token=", CommonAppConfig.getInstance().getToken(),
                    "&money=", body,
                    "&type=", "5",
                    "&vipid=", mCheckedBuyBean.getId())), new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        JSONObject order = JSON.parseObject(info[0]);
                        String orderId = order.getString("orderid");
                        try {
                            // For example, orderid "A1" gives the path
                            // "pages/index/index?orderid=A1&type=2".
                            String path = "pages/index/index?orderid=" + orderId + "&type=2";
                            jumpToMiniProgram(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (mPayPresenter != null) {
            // The presenter receives the same coin money both as its amount argument and inside
            // the service query.
            String coinNum = mCheckedBuyBean.getCoinMoney();
            String money = coinNum;
            // The subject joins the offer's name with the localized membership word.
            String subject = StringUtil.contact(mCheckedBuyBean.getName(), WordUtil.getString(R.string.vip));
            String service = StringUtil.contact("&uid=", CommonAppConfig.getInstance().getUid(),
                    "&token=", CommonAppConfig.getInstance().getToken(),
                    "&money=", money,
                    "&vipid=", mCheckedBuyBean.getId());
            mPayPresenter.pay(payType, coinNum, subject, service);
        }
    }

    /** 构造下单参数（与支付宝 H5、Fuiou 支付共用，不含入口 service） */
    private String buildVipOrderParams() {
        // Callers must have checked that mCheckedBuyBean is non-null. The result starts with
        // "&uid=" because it is appended right after a service name, as in
        // "Vip.GetFuiouOrder&uid=…&token=…&money=…&vipid=…".
        return StringUtil.contact("&uid=", CommonAppConfig.getInstance().getUid(),
                "&token=", CommonAppConfig.getInstance().getToken(),
                "&money=", mCheckedBuyBean.getCoinMoney(),
                "&vipid=", mCheckedBuyBean.getId());
    }

    /**
     * 会员购买：支付宝 H5 直接跳转收银台，Fuiou 支付从 {@code raw_resp.order_info} 取 H5 地址跳转。
     * 标记需在 {@link #onResume()} 中回调 {@link #getMyVipFromApi()}。
     */
    private void openAliH5Pay(String aliOrderService, boolean fuiouPay) {
        // One callback serves both endpoints; only the service name, the request method and the
        // field that holds the URL differ.
        if (mCheckedBuyBean == null) {
            return;
        }
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // On failure, the server message is shown only when it is non-empty, so a failure
                // without a message stays silent.
                if (code != 0 || info.length == 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(msg);
                    }
                    return;
                }
                JSONObject data = JSON.parseObject(info[0]);
                String redirect = parsePayUrlFromOrderResponse(data, fuiouPay);
                if (TextUtils.isEmpty(redirect)) {
                    ToastUtil.show(TextUtils.isEmpty(msg) ? "获取支付链接失败" : msg);
                    return;
                }
                // The reload in onResume is armed only when the server returns an order id; the
                // external page opens either way.
                String orderId = data.getString("orderid");
                if (!TextUtils.isEmpty(orderId)) {
                    mOrderId = orderId;
                    mReloadVipAfterOrder = true;
                }
                try {
                    // ACTION_VIEW gives the payment URL to whatever app handles it, usually a
                    // browser. If no handler exists, startActivity throws, and the catch turns
                    // that into a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("打开支付页面失败");
                }
            }
        };
        String extra = buildVipOrderParams();
        if (fuiouPay) {
            CommonHttpUtil.getFuiouOrder(StringUtil.contact(aliOrderService, extra), callback);
        } else {
            CommonHttpUtil.getAliOrderH5(StringUtil.contact(aliOrderService, extra), callback);
        }
    }

    /**
     * A browser order reads "href" at the top level, while the other order type reads "order_info"
     * inside "raw_resp". Any missing object or field gives null, which the caller reports as a
     * failed link.
     */
    private String parsePayUrlFromOrderResponse(JSONObject data, boolean fuiouPay) {
        if (data == null) {
            return null;
        }
        if (fuiouPay) {
            JSONObject rawResp = data.getJSONObject("raw_resp");
            if (rawResp != null) {
                return rawResp.getString("order_info");
            }
            return null;
        }
        return data.getString("href");
    }

    /**
     * Sends the order request and logs each step. A successful, non-empty response is parsed and
     * handed to onFuiouWxOrderReady, which decides how to present the payment.
     */
    private void requestFuiouWxOrder() {
        if (mCheckedBuyBean == null) {
            Log.w(TAG_FUIOU_WX, "requestFuiouWxOrder: mCheckedBuyBean is null");
            return;
        }
        String extra = buildVipOrderParams();
        String fullService = StringUtil.contact("Vip.GetFuiouWxOrder", extra);
        Log.d(TAG_FUIOU_WX, "requestFuiouWxOrder service=Vip.GetFuiouWxOrder");
        CommonHttpUtil.getFuiouWxOrder(fullService, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                Log.d(TAG_FUIOU_WX, "requestFuiouWxOrder onSuccess code=" + code + " msg=" + msg
                        + " info=" + (info != null && info.length > 0 ? info[0] : ""));
                // A non-zero code or an empty info array stops here, with a toast only when the
                // server sent a message.
                if (code != 0 || info.length == 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(msg);
                    }
                    return;
                }
                onFuiouWxOrderReady(JSON.parseObject(info[0]));
            }

            @Override
            public void onError() {
                Log.e(TAG_FUIOU_WX, "requestFuiouWxOrder onError");
            }
        });
    }

    /**
     * mOrderId is stored before the hand-off, so either the dialog dismissal or onRestart can
     * check this order. FuiouPayUtil reports the outcome through one of three callbacks: show a QR
     * code, mini-program launched, or launch failed.
     */
    private void onFuiouWxOrderReady(JSONObject orderInfo) {
        if (orderInfo == null) {
            Log.w(TAG_FUIOU_WX, "onFuiouWxOrderReady: orderInfo is null");
            return;
        }
        Log.d(TAG_FUIOU_WX, "onFuiouWxOrderReady orderInfo=" + orderInfo.toJSONString());
        mOrderId = orderInfo.getString("orderid");
        FuiouPayUtil.handleWxOrder(mContext, orderInfo, mWxAppId, mFuiouMiniGh, mFuiouMiniPath,
                new FuiouPayUtil.PayActionCallback() {
                    @Override
                    public void onShowQrCode(String url, String orderNo) {
                        showFuiouWxPayQrDialog(url, orderNo);
                    }

                    @Override
                    public void onMiniProgramLaunched(String path) {
                        mPendingFuiouWxPayCheck = true;
                    }

                    @Override
                    public void onPayLaunchFailed(String errorMsg) {
                        ToastUtil.show(errorMsg);
                    }
                });
    }

    /**
     * The order is checked whenever the dialog is dismissed, whether or not the user finished
     * paying.
     */
    private void showFuiouWxPayQrDialog(String qrUrl, String orderNo) {
        FuiouWxPayDialogFragment fragment = FuiouWxPayDialogFragment.newInstance(qrUrl, orderNo);
        fragment.setOnDismissListener(dialog -> checkVipOrder());
        fragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "FuiouWxPayDialogFragment");
    }

    /**
     * Without an order id there is nothing to check. A successful check reloads both the status
     * and the offers, and mOrderId is kept, so later checks query the same order again.
     */
    private void checkVipOrder() {
        if (TextUtils.isEmpty(mOrderId)) {
            return;
        }
        CommonHttpUtil.checkVipOrder(mOrderId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    getMyVipFromApi();
                    listVip();
                }
            }
        });
    }

    /**
     * Returns the first argument that is neither null nor empty; for example, ("", null, "gh")
     * returns "gh", and all-empty input returns null.
     */
    private static String firstNonEmpty(String... candidates) {
        if (candidates == null) {
            return null;
        }
        for (String s : candidates) {
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Opens the release build of a mini-program at the given path through the WeChat SDK; path
     * carries the order id built in onCharge.
     */
    private void jumpToMiniProgram(String path) {
        String appId = "YOUR_WX_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * Pays with account balance in one request. The server message is shown on success and on
     * failure, and only a successful, non-empty response refreshes the status.
     */
    public void buyVipWithCoin(String vipId) {
        MainHttpUtil.buyVipWithCoin(vipId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSON.parseObject(info[0]);
                    getMyVipFromApi();
                }
                ToastUtil.show(msg);
            }
        });
    }


    /**
     * 第三方支付回调后检查订单状态
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when this activity gets a new intent, for example when a payment app returns to it.
        // A successful charge check only arms mReloadVipAfterOrder; the actual reload happens on a
        // later onResume.
        super.onNewIntent(intent);
        if (!TextUtils.isEmpty(mOrderId)) {
            CommonHttpUtil.checkChargeOrder(mOrderId, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0) {
                        mReloadVipAfterOrder = true;
                    }
                }
            });
        }
    }

    /**
     * PayPal runs in four steps: a server order id here, a client token in getBraintreeToken, the
     * PayPal sheet in setupBraintree, and finally paySuccess posting the nonce through payResult.
     * The amount is saved first, so payResult sends the same value.
     */
    public void buyVipWithPaypal(String vipId, String money) {
        mBraintreeMoney = money;
        CommonHttpUtil.getVipPaypalOrder(vipId, money, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0 || info == null || info.length == 0) {
                    ToastUtil.show(msg);
                    return;
                }
                JSONObject obj = JSON.parseObject(info[0]);
                mBraintreeOrderId = obj.getString("orderid");
                getBraintreeToken(money);
            }
        });
    }

    /**
     * An empty token stops the flow with a toast before Braintree is started.
     */
    private void getBraintreeToken(String money) {
        CommonHttpUtil.getPayToken(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    String token = obj.getString("braintreeToken");
                    if (TextUtils.isEmpty(token)) {
                        ToastUtil.show(WordUtil.getString(R.string.pay_pay_not));
                        return;
                    }
                    setupBraintree(money, token);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 启动Paypal支付流程。
     */
    public void setupBraintree(String money, String token) {
        // The amount string is passed as it is, with currency fixed to USD and a sale intent.
        PayPalRequest request = new PayPalRequest(money)
                .currencyCode("USD")
                .intent("sale");
        // A null fragment means Braintree could not be set up, and the user sees a toast instead
        // of the PayPal sheet.
        BraintreeFragment braintreeFragment = BraintreeUtils.init(this, token);
        if (braintreeFragment != null) {
            PayPal.requestOneTimePayment(braintreeFragment, request);
        } else {
            ToastUtil.show(WordUtil.getString(R.string.pay_pay_isure));
        }
    }

    /**
     * 提交payment nonce到服务器
     */
    private void payResult(String nonce) {
        // Sends the saved order id and amount together with the nonce. Only a zero code refreshes
        // the status and shows the success toast.
        CommonHttpUtil.updateVipPaymentStatus(mBraintreeOrderId, mBraintreeMoney, nonce, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    getMyVipFromApi();
                    ToastUtil.show(WordUtil.getString(R.string.pay_pal_success));
                }
            }
        });
    }

    @Override
    public void paySuccess(String nonce) {
        payResult(nonce);
    }

    @Override
    public void payCancel() {
        ToastUtil
                .show(WordUtil.getString(R.string.pay_pal_cancel));
    }

    @Override
    public void payFail() {
        ToastUtil.show(WordUtil.getString(R.string.pay_pal_fail));
    }

    /**
     * After a mini-program payment, the user comes back here from another app. The flag is cleared
     * before the check so each launch leads to at most one check.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPendingFuiouWxPayCheck) {
            mPendingFuiouWxPayCheck = false;
            checkVipOrder();
        }
    }

    /**
     * Cancels the pending requests by tag before release. Setting the presenter to null makes late
     * status responses return early, as getMyVipFromApi checks for it.
     */
    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel("getMyVip");
        MainHttpUtil.cancel("listVip");
        CommonHttpUtil.cancel("getFuiouOrder");
        CommonHttpUtil.cancel("getFuiouWxOrder");
        if (mPayPresenter != null) {
            mPayPresenter.release();
        }
        mPayPresenter = null;
        super.onDestroy();
    }

    /** 与 {@link #findVipByPlanId(List, String)} 使用的接口 VIP id 一致 */
    private static String planIdFromType(int type) {
        // Maps a card index to the server offer id: 0 gives "2", 1 gives "3", 2 gives "6", and any
        // other value falls back to "2".
        switch (type) {
            case 1:
                return "3";
            case 2:
                return "6";
            case 0:
            default:
                return "2";
        }
    }
}
