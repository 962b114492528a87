/*
 * Shows the user's invite screen: it fetches the user's invite code, registration link and totals
 * from the server, shows them with a QR code of the link, and lists invited users in a paged
 * refresh view. On start it builds the views, wires the list's data helper, requests the invite
 * info and opens a rule dialog whose decline button closes the screen. mInviteCode and mRegUrl are
 * set only by getInvite's callback. Until they arrive, the QR dialog and copy actions show a
 * toast, and the QR button also asks again. A separate button asks the server whether a code may
 * still be entered before showing AgentDialogFragment. Share and save act on a bitmap captured
 * from the QR dialog's laid-out root view.
 */
package com.CyriNix.main.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.HtmlConfig;
import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.activity.WebViewActivity;
import com.CyriNix.common.adapter.RefreshAdapter;
import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.custom.CommonRefreshView;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.common.mob.MobCallback;
import com.CyriNix.common.mob.MobShareUtil;
import com.CyriNix.common.utils.BitmapUtil;
import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.PermissionUtil;
import com.CyriNix.common.utils.QRCodeUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.adapter.InviteNewAdapter;
import com.CyriNix.main.bean.InviteOneBean;
import com.CyriNix.main.dialog.AgentDialogFragment;
import com.CyriNix.main.http.MainHttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class InviteNewActivity extends AbsActivity implements View.OnClickListener {
    private ImageView mQrCode;                   // 二维码
    private TextView mTvInviteCode;             // 邀请码
    private ImageView mBtnCopy;                 // 复制邀请码
    private TextView mTvRechargeNumber;         // 我邀请的充值数量
    private TextView mTvSocialNumber;           // 我的邀请的社交数量
    private TextView mTvInvitePersonNum;        // 用来显示多少人邀请
    private CommonRefreshView mRecyclerInviteList;    // 我的邀请列表
    private TextView mBtnInviteRule;            // 邀请规则
    private TextView mBtnInvite;                // 邀请
    /**
     * Created in initView and released in onDestroy; used by shareInvitation for every share.
     */
    private MobShareUtil mMobShareUtil;
    /**
     * Null until getInvite succeeds, then the server's "code" value, which may itself be null if
     * the key is absent.
     */
    private String mInviteCode;
    /**
     * The server's "regUrl" value; it is encoded in both QR codes and copied by the dialog's agree
     * button, and must pass isInviteUrlReady before the dialog opens.
     */
    private String mRegUrl;
    /**
     * True only while the background save thread runs; it is set and cleared on the UI thread so a
     * second tap cannot start a parallel save.
     */
    private boolean mSavingImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_new;
    }

    /**
     * Assigns every view field that main and the callbacks use, so it must run before any listener
     * or request is set up.
     */
    private void initView() {
        setTitle("邀请好友");
        TextView btnRight = findViewById(R.id.btn_right);
        // The right title button opens LeakedBindingActivity through onClick.
        btnRight.setText("漏绑绑定");
        btnRight.setOnClickListener(this);
        findViewById(R.id.btn_enter_invite_code).setOnClickListener(this);

        // 二维码
        mQrCode = findViewById(R.id.qr_code);
        // 邀请码
        mTvInviteCode = findViewById(R.id.tv_invite_code);
        mBtnCopy = findViewById(R.id.btn_copy);
        mBtnCopy.setOnClickListener(this);
        // 我邀请的充值量
        mTvRechargeNumber = findViewById(R.id.tv_recharge_number);
        // 我邀请的社交次数
        mTvSocialNumber = findViewById(R.id.tv_social_number);
        // 我邀请的总人数
        mTvInvitePersonNum = findViewById(R.id.tv_invite_person_num);
        // 我的邀请列表
        mRecyclerInviteList = findViewById(R.id.recycler_invite_list);
        // 邀请规则
        mBtnInviteRule = findViewById(R.id.btn_invite_rule);
        // 邀请
        mBtnInvite = findViewById(R.id.btn_invite);
        mMobShareUtil = new MobShareUtil();
    }

    @Override
    protected void main() {
        super.main();
        // initView runs first because the lines below dereference mBtnInviteRule, mBtnInvite and
        // mRecyclerInviteList, which it assigns.
        initView();
        mBtnInviteRule.setOnClickListener(this);
        mBtnInvite.setOnClickListener(this);

        // 邀请列表数据
        mRecyclerInviteList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerInviteList.setEmptyLayoutId(R.layout.view_no_data_jubu);
        // CommonRefreshView drives this helper: it calls loadData with a page number, hands the
        // server's info array to processData and shows the result through getAdapter.
        mRecyclerInviteList.setDataHelper(new CommonRefreshView.DataHelper<InviteOneBean>() {
            private InviteNewAdapter mInviteNewAdapter;

            @Override
            public RefreshAdapter<InviteOneBean> getAdapter() {
                // Created lazily once so every refresh and load-more reuses the same adapter.
                if (mInviteNewAdapter == null) {
                    mInviteNewAdapter = new InviteNewAdapter(InviteNewActivity.this);
                }
                return mInviteNewAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getInviteList(p, callback);
            }

            @Override
            public List<InviteOneBean> processData(String[] info) {
                // Arrays.toString joins the element strings as "[a, b]", which is JSON array text
                // when each element is a JSON object, e.g. {"{\"id\":1}", "{\"id\":2}"} becomes
                // [{"id":1}, {"id":2}]; an empty array gives "[]" and an empty list.
                return JSON.parseArray(Arrays.toString(info), InviteOneBean.class);
            }

            @Override
            public void onRefreshSuccess(List<InviteOneBean> list, int listCount) {
            }

            @Override
            public void onRefreshFailure() {
            }

            @Override
            public void onLoadMoreSuccess(List<InviteOneBean> list, int listCount) {
            }

            @Override
            public void onLoadMoreFailure() {
            }
        });
        // Starts loading the first page of the invite list.
        mRecyclerInviteList.initData();

        // 获取邀请信息
        getInvite();
        // 打开规则弹窗
        openRuleFragment();
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one branch runs even though they are not chained with
        // else.
        int id = v.getId();
        if (id == R.id.btn_right) {
            LeakedBindingActivity.forward(this);
        }
        if (id == R.id.btn_invite_rule) {
            WebViewActivity.forward(this, HtmlConfig.INVITE_RULE);
        }
        if (id == R.id.btn_copy) {
            // Copies whatever the code TextView shows; copy rejects an empty string.
            copy(mTvInviteCode.getText().toString());
        }
        if (id == R.id.btn_invite) {
            openQRCodeFragment();
        }
        if (id == R.id.btn_enter_invite_code) {
            openManualInviteCode();
        }
    }

    /**
     * Used both to show the dialog and to detect that one is already attached.
     */
    private static final String INVITE_CODE_DIALOG_TAG = "manualInviteCode";

    /**
     * True from the start of a binding check until its onFinish, so repeated taps cannot start
     * overlapping checks.
     */
    private boolean mCheckingInviteBinding;

    private void openManualInviteCode() {
        // Also returns when state is saved, because showing a DialogFragment after that point
        // would throw, and when the dialog is already present so it is never stacked twice.
        if (mCheckingInviteBinding || getSupportFragmentManager().isStateSaved() || getSupportFragmentManager().findFragmentByTag(INVITE_CODE_DIALOG_TAG) != null) {
            return;
        }
        mCheckingInviteBinding = true;
        MainHttpUtil.checkAgent(new HttpCallback() {
            // Set by onSuccess or onError so onFinish can tell a call that ended with neither and
            // show a fallback toast.
            private boolean mResponseHandled;

            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Marked before the lifecycle check so that a response ignored here is not
                // reported again by onFinish.
                mResponseHandled = true;
                if (isFinishing() || isDestroyed() || getSupportFragmentManager().isStateSaved()) {
                    return;
                }
                if (code != 0) {
                    ToastUtil.show(TextUtils.isEmpty(msg) ? "无法检查绑定状态，请重试" : msg);
                    return;
                }
                // A parse failure is swallowed and leaves obj null, which is then treated the same
                // as a missing "isfill" key.
                JSONObject obj = null;
                try {
                    if (info != null && info.length > 0) {
                        obj = JSON.parseObject(info[0]);
                    }
                } catch (Exception ignored) {
                }
                if (obj == null || !obj.containsKey("isfill")) {
                    ToastUtil.show("无法检查绑定状态，请重试");
                    return;
                }
                String isfill = obj.getString("isfill");
                // Only "0" opens the dialog; "1" gets the already-bound message, and any other
                // value, including null, gets the generic retry message.
                if (!"0".equals(isfill)) {
                    ToastUtil.show("1".equals(isfill) ? "当前账号已绑定或不支持填写邀请码" : "无法检查绑定状态，请重试");
                    return;
                }
                AgentDialogFragment dialogFragment = new AgentDialogFragment();
                Bundle bundle = new Bundle();
                // Passes the user's own code, which is still null if getInvite has not finished.
                bundle.putString("selfInviteCode", mInviteCode);
                dialogFragment.setArguments(bundle);
                dialogFragment.setCancelable(true);
                dialogFragment.show(getSupportFragmentManager(), INVITE_CODE_DIALOG_TAG);
            }

            @Override
            public void onError() {
                mResponseHandled = true;
                if (!isFinishing() && !isDestroyed()) {
                    ToastUtil.show("检查绑定失败，请检查网络后重试");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared here so the guard resets after success, error or neither.
                mCheckingInviteBinding = false;
                if (!mResponseHandled && !isFinishing() && !isDestroyed()) {
                    ToastUtil.show("无法检查绑定状态，请重试");
                }
            }
        });
    }

    // 二维码
    private void openQRCodeFragment() {
        // Both the code and a usable http(s) link are needed; the request is repeated so a later
        // tap can succeed.
        if (TextUtils.isEmpty(mInviteCode) || !isInviteUrlReady()) {
            ToastUtil.show("邀请信息尚未加载，请稍后重试");
            getInvite();
            return;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_qr_code_layout, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        TextView tvInviteTitle = inflate.findViewById(R.id.tv_invite_title);
        TextView tvInviteCode = inflate.findViewById(R.id.tv_invite_code);
        UserBean userBean = CommonAppConfig.getInstance().getUserBean();
        // The nickname falls back to the pet name; when both are empty the title row is hidden.
        String inviteName = userBean == null ? "" : userBean.getUserNiceName();
        if (TextUtils.isEmpty(inviteName) && userBean != null) {
            inviteName = userBean.getPet_name();
        }
        String inviteCode = TextUtils.isEmpty(mInviteCode) ? "" : mInviteCode;
        if (tvInviteTitle != null) {
            if (TextUtils.isEmpty(inviteName)) {
                tvInviteTitle.setVisibility(View.GONE);
            } else {
                tvInviteTitle.setVisibility(View.VISIBLE);
                tvInviteTitle.setText("邀请人：" + inviteName);
            }
        }
        if (tvInviteCode != null) {
            tvInviteCode.setText(inviteCode);
        }
        // The lambda reads mInviteCode at click time, not when the dialog is built.
        inflate.findViewById(R.id.btn_copy).setOnClickListener(v -> copy(mInviteCode));
        ImageView imageView = inflate.findViewById(R.id.iv_qr_code);
        View llRoot = inflate.findViewById(R.id.ll_root);
        View btnWechat = inflate.findViewById(R.id.btn_wechat);
        View btnMoment = inflate.findViewById(R.id.btn_moment);
        // Square 110dp QR of the registration link, error-correction level "H", margin "0", black
        // modules on a transparent background.
        Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(mRegUrl, DpUtil.dp2px(110), DpUtil.dp2px(110), "UTF-8", "H", "0", Color.BLACK, Color.TRANSPARENT);
        imageView.setImageBitmap(qrCodeBitmap);
        View btnDisagree = inflate.findViewById(R.id.btn_disagree);
        View btnAgree = inflate.findViewById(R.id.btn_agree);
        btnWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons capture the same llRoot view and differ only in the platform
                // key passed to MobShareUtil.
                shareInvitation("wx", llRoot);
            }
        });
        btnMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInvitation("wchat", llRoot);
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button saves the captured card to the album; the dialog stays open until
                // the save succeeds.
                saveInvitation(llRoot, dialog);
            }
        });
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the registration link, not the code, then closes the dialog.
                copy(mRegUrl);
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);
        // The mask is optional in the layout; when present, tapping it dismisses the dialog.
        View vDialogMask = inflate.findViewById(R.id.v_dialog_mask);
        if (vDialogMask != null) {
            vDialogMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // The window fills the screen, is anchored to the bottom and slides in with
        // bottomToTopAnim.
        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.bottomToTopAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private boolean isInviteUrlReady() {
        if (TextUtils.isEmpty(mRegUrl)) {
            return false;
        }
        Uri inviteUri = Uri.parse(mRegUrl);
        return ("https".equalsIgnoreCase(inviteUri.getScheme()) || "http".equalsIgnoreCase(inviteUri.getScheme()))
                && !TextUtils.isEmpty(inviteUri.getHost());
    }

    private Bitmap captureInvitation(View rootView) {
        // A view that has not been laid out reports zero size, and a capture of it would be
        // useless, so the method refuses with a toast and returns null.
        if (rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
            ToastUtil.show("邀请图片尚未准备好，请稍后重试");
            return null;
        }
        return BitmapUtil.getInstance().getBitmap(rootView);
    }

    /**
     * Returns quietly when capture fails, since captureInvitation has already shown a toast.
     */
    private void shareInvitation(String platform, View rootView) {
        Bitmap bitmap = captureInvitation(rootView);
        if (bitmap == null) {
            return;
        }
        mMobShareUtil.executeImg(platform, bitmap, new MobCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Object data) {
            }

            // Error and cancel toasts are posted to the UI thread and skipped once the activity is
            // finishing or destroyed.
            @Override
            public void onError() {
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        ToastUtil.show("分享失败，请检查微信是否安装或重试");
                    }
                });
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        ToastUtil.show("已取消分享");
                    }
                });
            }
        });
    }

    private void saveInvitation(View rootView, Dialog dialog) {
        // Ignored while a save runs, and after the dialog closes, which covers a permission result
        // that arrives after dismissal.
        if (mSavingImage || !dialog.isShowing()) {
            return;
        }
        // Below Android 10 writing to the album needs WRITE_EXTERNAL_STORAGE; on grant the method
        // calls itself again, so all guards are checked afresh.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionUtil.checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionUtil.request(this, new CommonCallback<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    if (Boolean.TRUE.equals(result)) {
                        saveInvitation(rootView, dialog);
                    } else {
                        ToastUtil.show("未获得存储权限，无法保存图片");
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        Bitmap bitmap = captureInvitation(rootView);
        if (bitmap == null) {
            return;
        }
        // Set only after a capture succeeds, so a failed capture never leaves the flag stuck.
        mSavingImage = true;
        new Thread(() -> {
            // Runs off the UI thread; the bitmap is recycled after the save, which is safe because
            // each call captures a new one.
            boolean saved = BitmapUtil.saveBitmapToAlbum(getApplicationContext(), bitmap);
            bitmap.recycle();
            runOnUiThread(() -> {
                // Cleared before the lifecycle check so the flag resets even when the result is
                // otherwise ignored.
                mSavingImage = false;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ToastUtil.show(saved ? "已保存到相册" : "保存失败，请检查存储空间后重试");
                if (saved) {
                    dialog.dismiss();
                }
            });
        }, "save-invitation").start();
    }

    // 打开邀请规则弹窗
    private void openRuleFragment() {
        // The rule dialog forces a choice: outside taps and Back are disabled, agree only closes
        // it, and disagree also finishes the activity.
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_rule_layout, null);
        final Dialog dialog = new Dialog(this);
        WebView wbRuleContent = inflate.findViewById(R.id.wb_rule_content);
        wbRuleContent.loadUrl(HtmlConfig.INVITE_RULE);
        dialog.setCanceledOnTouchOutside(false);
        TextView mBtnDisagree = inflate.findViewById(R.id.btn_disagree);
        TextView mBtnAgree = inflate.findViewById(R.id.btn_agree);
        mBtnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(inflate);

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 将 dp 转换为像素
        int dialogWidth = screenWidth - (int) (40 * getResources().getDisplayMetrics().density) * 2;

        // 设置对话框的宽度
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = dialogWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度为自适应
            window.setAttributes(params);
        }

        // 禁用返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 禁用返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true; // 返回 true 表示事件已被消费，不再传递给其他组件
                }
                return false; // 返回 false 表示事件未被消费，可以继续传递给其他组件
            }
        });
        dialog.show();
    }

    /**
     * 获取邀请数据
     */
    private void getInvite() {
        // Called from main and again from openQRCodeFragment whenever the invite data is not
        // ready; each success overwrites the code, link, totals and QR image.
        MainHttpUtil.invite(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code or empty info shows the server's message instead of updating
                // anything.
                if (code == 0 && info != null && info.length > 0) {
                    JSONObject obj = JSONObject.parseObject(info[0]);
                    if (obj == null) {
                        ToastUtil.show("邀请信息加载失败，请重试");
                        return;
                    }
                    // 邀请码
                    mInviteCode = obj.getString("code");
                    mTvInviteCode.setText(mInviteCode);
                    // 注册连接Url
                    mRegUrl = obj.getString("regUrl");
                    // 我邀请的充值额
                    mTvRechargeNumber.setText(obj.getString("chargeTotal"));
                    // 我的邀请社交数量
                    mTvSocialNumber.setText(obj.getString("profit"));
                    // 我的邀请总人数
                    mTvInvitePersonNum.setText("我的邀请：" + obj.getString("nums") + "人");

                    // 生成二维码图片
                    Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(mRegUrl,
                            DpUtil.dp2px(150),
                            DpUtil.dp2px(150),
                            "UTF-8",
                            "H",  // L (7%) M (15%) Q (25%) H (30%)二维码容错率等级
                            "0",
                            Color.BLACK,
                            Color.TRANSPARENT);
                    mQrCode.setImageBitmap(qrCodeBitmap);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 复制邀请码
     */
    private void copy(String code) {
        // Shared by the page's copy button and the dialog's code and link buttons; null or empty
        // input shows the not-loaded toast.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("邀请信息尚未加载，请稍后重试");
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            ToastUtil.show("复制失败，请重试");
            return;
        }
        ClipData clipData = ClipData.newPlainText("text", code);
        cm.setPrimaryClip(clipData);
        ToastUtil.show(getString(com.CyriNix.common.R.string.copy_success));
    }

    @Override
    protected void onDestroy() {
        // Null check guards against onDestroy running before initView assigned the util.
        if (mMobShareUtil != null) {
            mMobShareUtil.release();
        }
        super.onDestroy();
    }
}
