/*
 * Builds the app's common dialogs from layouts. create puts the layout into a styled, cancelable
 * dialog, fills in the title and content, and wires any cancel or ok button to dismiss.
 * showSimpleDialog adds a confirm button that calls back and then dismisses. showBindingDialog
 * builds on it to open the binding page by class name.
 */
package com.CyriNix.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.CyriNix.common.R;

/**
 * 通用弹窗
 */
public class DialogUitl {

    /**
     * 确定 / 取消 弹窗
     */
    public static void showSimpleDialog(Context context, String content, final SimpleCallback callback) {
        // No title is passed, so the layout's own title text stays. The layout must contain
        // btn_confirm, since its listener is set without a null check.
        final Dialog dialog = create(context, R.layout.dialog_simple, null, content);
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // For this dialog the content argument is always an empty string.
                    callback.onConfirmClick(dialog, "");
                }
                // The dialog is dismissed after the callback runs, so the callback can still use
                // it.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 深色提示弹窗，只有一个“知道了”
     */
    public static void showSimpleTipDialogDark(Context context, String title, String content) {
        Dialog dialog = create(context, R.layout.dialog_simple_tip_dark, title, content);
        dialog.show();
    }

    /**
     * 提示绑定手机号，确定后去绑定页
     */
    public static void showBindingDialog(final Context context) {
        showSimpleDialog(context, WordUtil.getString(R.string.bind_mobile_tip), new SimpleCallback() {
            @Override
            public void onConfirmClick(Dialog dialog, String content) {
                Intent intent = new Intent();
                // The target is given only as a class name, so it is resolved when the intent is
                // started, not at compile time.
                intent.setClassName(context, "com.CyriNix.main.activity.LeakedBindingActivity");
                context.startActivity(intent);
            }
        });
    }

    private static Dialog create(Context context, int layoutId, String title, String content) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layoutId);
        dialog.setCancelable(true);
        // The title view is optional and an empty title keeps the layout's text. The content view,
        // by contrast, is required in every layout passed here.
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // Cancel and ok buttons are optional. When present they only dismiss; callers attach any
        // extra action after create returns.
        View btnCancel = dialog.findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(dismiss);
        }
        View btnOk = dialog.findViewById(R.id.btn_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener(dismiss);
        }
        return dialog;
    }

    public interface SimpleCallback {
        void onConfirmClick(Dialog dialog, String content);
    }
}
