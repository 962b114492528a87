/*
 * Shows a small fixed-size dialog where the user types an invitation code and binds it through
 * MainHttpUtil.setAgent. Whether the dialog can be dismissed lives in mCancelable: setCancelable
 * writes it, onSaveInstanceState and onCreate carry it across recreation, and canCancel and
 * onActivityCreated read it. onActivityCreated either wires the close button or hides it and
 * swallows the back key. confirm checks the input and blocks repeat submits with mSubmitting. Its
 * callback's onFinish re-enables the button and shows a fallback message when neither onSuccess
 * nor onError ran.
 */
package com.CyriNix.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.CyriNix.common.dialog.AbsDialogFragment;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.http.MainHttpUtil;

/**
 * 代理弹窗
 */
public class AgentDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Argument key for the caller's own code; confirm rejects input equal to it, but only when
     * arguments were supplied.
     */
    public static final String ARG_SELF_INVITE_CODE = "selfInviteCode";

    private static final String STATE_CANCELABLE = "inviteDialogCancelable";

    private EditText mInput;
    private View mConfirmButton;
    private boolean mSubmitting;
    private boolean mCancelable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored through the overridden setCancelable so mCancelable and the base dialog
            // stay in step; a missing key counts as cancelable.
            setCancelable(savedInstanceState.getBoolean(STATE_CANCELABLE, true));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated dialog keeps its non-cancelable mode instead of reverting to
        // whatever the field default gives.
        outState.putBoolean(STATE_CANCELABLE, mCancelable);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.dialog_agent;
    }

    @Override
    protected int getDialogStyle(){
        return R.style.dialog;
    }

    @Override
    protected boolean canCancel() {
        return mCancelable;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed 220 by 140 dp box, centered, independent of screen size.
        params.width = DpUtil.dp2px(220);
        params.height = DpUtil.dp2px(140);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInput = (EditText) findViewById(R.id.input);
        // Reads the flag at view creation, so setCancelable must be called before this point; a
        // later change does not rewire the close button.
        if (mCancelable) {
            findViewById(R.id.btn_close).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_close).setVisibility(View.INVISIBLE);
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes only the back key, so a non-cancelable dialog cannot be backed
                        // out of while other keys still reach the dialog.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
        }
        mConfirmButton = findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            confirm();
        }
    }

    private void confirm() {
        // mInput is null after onDestroyView; mSubmitting stops a second tap from sending another
        // request while one is in flight.
        if (mInput == null || mSubmitting) {
            return;
        }
        String inputStr = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputStr)) {
            ToastUtil.show(R.string.main_input_invatation_code);
            return;
        }
        Bundle args = getArguments();
        if (args != null) {
            String selfInviteCode = args.getString(ARG_SELF_INVITE_CODE);
            // Compared after trimming and case-sensitively, so a code differing only in case is
            // sent to the server.
            if (inputStr.equals(selfInviteCode)) {
                ToastUtil.show("不能填写自己的邀请码");
                return;
            }
        }
        mSubmitting = true;
        mConfirmButton.setEnabled(false);
        MainHttpUtil.setAgent(inputStr, new HttpCallback() {
            // Set by onSuccess or onError so onFinish can tell a request that ended without either
            // callback.
            private boolean mResponseHandled;

            @Override
            public void onSuccess(int code, String msg, String[] info) {
                mResponseHandled = true;
                // The response can arrive after the fragment is detached; the flag is already set,
                // so onFinish will not add its own message either.
                if (!isAdded()) {
                    return;
                }
                // Only code 0 closes the dialog; any other code keeps it open for correction, and
                // the server message, or a default when empty, is shown in both cases.
                if (code == 0) {
                    dismiss();
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = code == 0 ? "邀请码绑定成功" : "绑定失败，请检查邀请码后重试";
                }
                ToastUtil.show(msg);
            }

            @Override
            public void onError() {
                mResponseHandled = true;
                if (isAdded()) {
                    ToastUtil.show("绑定失败，请检查网络后重试");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs even when detached so the submit guard is always released; the button is
                // null-checked because onDestroyView clears it.
                mSubmitting = false;
                if (mConfirmButton != null) {
                    mConfirmButton.setEnabled(true);
                }
                if (!mResponseHandled && isAdded()) {
                    ToastUtil.show("绑定失败，请稍后重试");
                }
            }
        });
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Kept locally because canCancel and onActivityCreated read this field rather than asking
        // the base class.
        mCancelable = cancelable;
        super.setCancelable(cancelable);
    }

    @Override
    public void onDestroyView() {
        // Dropping view references lets late HTTP callbacks see null instead of touching a
        // destroyed view.
        mInput = null;
        mConfirmButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mContext = null;
        super.onDestroy();
    }
}
