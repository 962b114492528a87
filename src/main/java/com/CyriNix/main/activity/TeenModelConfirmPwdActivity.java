/*
 * Handles the confirmation step of a teen-mode password. The first entry arrives as the "pwd"
 * extra, and the user types it again into a CustomOtpView. When the two match, the mode flag and
 * the password are stored in shared preferences and the activity stack is closed; a mismatch only
 * shows a toast. The "type" extra selects the prompt text.
 */
package com.CyriNix.main.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.common.utils.WordUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.utils.CustomOtpView;

/**
 * Confirms the teen mode password.
 */
public class TeenModelConfirmPwdActivity extends AbsActivity implements CustomOtpView.OnOtpCompletionListener {

    private TextView mTeenModel;
    private CustomOtpView mEditText;
    private TextView titleView;
    private ImageView btnBack;
    private String pwd;
    /**
     * Read from the "type" extra. Values other than 0 and 2 keep the default prompt set in main.
     */
    private int type = 0; // 0 set password, 2 reset password

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teen_model_confirm_pwd;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(WordUtil.getString(R.string.teen_mode));
        Intent intent = getIntent();
        if (intent != null) {
            pwd = intent.getStringExtra("pwd");
            type = intent.getIntExtra("type", 0);
        }

        btnBack = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.titleView);
        mEditText = findViewById(R.id.edit_teen_model_pwd);
        mTeenModel = findViewById(R.id.teen_model);
        // This default prompt is replaced by the switch below when type is 0 or 2.
        mTeenModel.setText("\u8bf7\u518d\u6b21\u8f93\u5165\u76d1\u62a4\u5bc6\u7801");

        titleView.setTextColor(getResources().getColor(R.color.font_333));
        btnBack.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.font_333)));

        mEditText.setOnOtpCompletionListener(this);

        switch (type) {
            case 0:
                mTeenModel.setText("\u8bbe\u7f6e\u5bc6\u7801");
                break;
            case 2:
                mTeenModel.setText("\u91cd\u7f6e\u5bc6\u7801");
                break;
        }
    }


    @Override
    public void onOtpComplete(String otp) {
        // The entered text is read again from the view and trimmed rather than taken from the otp
        // argument, then compared with the password passed in from the first step.
        if (this.pwd.equals(mEditText.getOtp().trim())) {
            // The flag and the confirmed text are both written here; TeenModelActivity reads the
            // flag when it next starts.
            SpUtil.getInstance().setBooleanValue("app_teen_mode", true);
            SpUtil.getInstance().setStringValue("teen_model_pwd", mEditText.getOtp().trim());
            ActivityUtil.getInstance().finishAllActivity();
            finish();
        } else {
            ToastUtil.show("\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4");
        }
    }
}
