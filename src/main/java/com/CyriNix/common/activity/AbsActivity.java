/*
 * A base activity with a fixed startup order: onCreate colours the status bar, inflates the
 * subclass's layout id, then calls main(), so views are looked up in main() only after
 * setContentView. Subclasses that override main() call super.main() to keep the back button wired.
 * The back button and setTitle act only when the layout contains views with those ids; otherwise
 * they do nothing.
 */
package com.CyriNix.common.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CyriNix.common.R;

/**
 * Activity 基类：setContentView(getLayoutId()) 后调用 main()；
 * 布局里的 titleView 显示标题，btn_back 关闭页面
 */
public abstract class AbsActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before setContentView and main(), so an isStatusBarWhite override must not depend
        // on anything set up in main().
        setStatusBar();
        setContentView(getLayoutId());
        main();
    }

    protected abstract int getLayoutId();

    protected void main() {
        View btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the back button through onBackPressed, so it behaves like the system
                    // back key, including any subclass override.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * An overload separate from Activity.setTitle(CharSequence). A String argument resolves here,
     * and only the titleView text changes.
     */
    protected void setTitle(String title) {
        TextView titleView = findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 状态栏是否白底黑字
     */
    protected boolean isStatusBarWhite() {
        return false;
    }

    private void setStatusBar() {
        Window window = getWindow();
        // setStatusBarColor has an effect only with the translucent flag cleared and system bar
        // background drawing enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Dark status bar icons exist only from API 23 (M). Below that a white bar would hide the
        // light icons, so black is used instead.
        if (isStatusBarWhite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        } else {
            window.setStatusBarColor(Color.BLACK);
        }
    }
}
