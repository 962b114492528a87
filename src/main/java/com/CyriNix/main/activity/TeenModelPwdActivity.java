/*
 * Collects a guardian PIN through CustomOtpView and acts on the "type" extra, which defaults to 0.
 * With type 1 the entry is compared with the PIN saved in SpUtil under "teen_model_pwd"; a match
 * turns "app_teen_mode" off and finishes the screen. Any other type forwards the PIN to
 * TeenModelConfirmPwdActivity with type 0. Each instance stays registered in ActivityConList while
 * it is alive, so ActivityUtil can close the whole chain.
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
 * 青少年模式密码：type 0 模式未开启，设置新密码后去确认；type 1 模式已开启，输入监护密码关闭
 */
public class TeenModelPwdActivity extends AbsActivity implements CustomOtpView.OnOtpCompletionListener {

    private CustomOtpView mEditText;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teen_model_confirm_pwd;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(WordUtil.getString(R.string.teen_mode));
        type = getIntent().getIntExtra("type", 0);
        TextView titleView = findViewById(R.id.titleView);
        ImageView btnBack = findViewById(R.id.btn_back);
        titleView.setTextColor(getColor(R.color.font_333));
        btnBack.setImageTintList(ColorStateList.valueOf(getColor(R.color.font_333)));
        TextView teenModel = findViewById(R.id.teen_model);
        teenModel.setText(type == 1 ? "请输入监护密码" : "请设置监护密码");
        mEditText = findViewById(R.id.edit_teen_model_pwd);
        mEditText.setOnOtpCompletionListener(this);
        ActivityConList.addActivity(this);
    }

    @Override
    public void onOtpComplete(String otp) {
        // Reads the view's own current value and trims it, instead of using the otp argument.
        String pwd = mEditText.getOtp().trim();
        if (type == 1) {
            if (pwd.equals(SpUtil.getInstance().getStringValue("teen_model_pwd"))) {
                SpUtil.getInstance().setBooleanValue("app_teen_mode", false);
                ToastUtil.show("青少年模式已关闭");
                finish();
            } else {
                // A wrong PIN keeps the screen open so the user can enter it again.
                ToastUtil.show("监护密码错误");
            }
        } else {
            // This screen is not finished here, so it stays in ActivityConList for a later
            // finishAllActivity.
            Intent intent = new Intent(this, TeenModelConfirmPwdActivity.class);
            intent.putExtra("pwd", pwd);
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters itself so that ActivityConList does not hold on to a destroyed activity.
        ActivityConList.removeActivity(this);
        super.onDestroy();
    }
}
