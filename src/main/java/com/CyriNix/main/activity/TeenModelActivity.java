/*
 * Shows a teen-mode switch whose state comes from the shared-preferences flag "app_teen_mode".
 * Tapping the switch opens TeenModelPwdActivity, passing type 1 when the mode is on and 0 when it
 * is off. The flag is read again in onStart, so coming back from that flow updates the switch.
 * While the mode is on, both the toolbar back button and system back are blocked.
 */
package com.CyriNix.main.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.common.utils.WordUtil;
import com.CyriNix.main.R;

/**
 * Teen mode switch.
 */
public class TeenModelActivity extends AbsActivity {

    private ImageView btnBack;
    private ImageView btnRadio;
    private TextView titleView;
    private boolean isOpen;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teen_model;
    }

    @Override
    protected void main() {
        super.main();

        setTitle(WordUtil.getString(R.string.teen_mode));

        btnBack = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.titleView);
        btnRadio = findViewById(R.id.btn_radio);

        titleView.setTextColor(getColor(R.color.font_333));
        btnBack.setImageTintList(ColorStateList.valueOf(getColor(R.color.font_333)));
        // isOpen is the single value that drives the switch, the back button and the type extra
        // sent on tap.
        isOpen = SpUtil.getInstance().getBooleanValue("app_teen_mode");
        btnBack.setEnabled(!isOpen);
        btnRadio.setSelected(isOpen);

        btnRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeenModelActivity.this, TeenModelPwdActivity.class);
                intent.putExtra("type", isOpen ? 1 : 0);
                TeenModelActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after main and on every return to this screen, so a change made in the
        // password flow is picked up here.
        isOpen = SpUtil.getInstance().getBooleanValue("app_teen_mode");
        btnBack.setEnabled(!isOpen);
        btnRadio.setSelected(isOpen);
    }

    @Override
    public void onBackPressed() {
        // While teen mode is on, back presses are swallowed; super is called only when the mode is
        // off.
        if (!isOpen)
            super.onBackPressed();
    }

    @Override
    protected boolean isStatusBarWhite() {
        return false;
    }

    @Override
    protected void onDestroy() {
        ActivityConList.removeActivity(this);
        super.onDestroy();
    }

}
