/*
 * A base DialogFragment that builds its own Dialog. onCreateDialog inflates getLayoutId() into
 * mRootView, applies getDialogStyle(), takes cancel behaviour from canCancel(), then lets
 * setWindowAttributes size and place the window. Subclasses override these hooks. findViewById
 * searches the inflated root and returns null before onCreateDialog has run.
 */
package com.CyriNix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.CyriNix.common.R;

/**
 * 弹窗基类：布局 getLayoutId()，样式 getDialogStyle()，canCancel() 决定能否点外部或返回关闭，
 * setWindowAttributes 设置窗口大小与位置（默认 dialog 样式、可关闭、居中随内容）
 */
public abstract class AbsDialogFragment extends DialogFragment {

    protected Context mContext;
    protected View mRootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        // With no parent, the root's own layout_width and layout_height are ignored; the window
        // size comes from setWindowAttributes instead.
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        Dialog dialog = new Dialog(mContext, getDialogStyle());
        dialog.setContentView(mRootView);
        // The back key and a touch outside both follow the same canCancel() answer.
        dialog.setCancelable(canCancel());
        dialog.setCanceledOnTouchOutside(canCancel());
        // Called after setContentView, so the window exists. An override can, for example, use
        // MATCH_PARENT width with bottom gravity.
        setWindowAttributes(dialog.getWindow());
        return dialog;
    }

    protected abstract int getLayoutId();

    protected int getDialogStyle() {
        return R.style.dialog;
    }

    protected boolean canCancel() {
        return true;
    }

    /**
     * 默认居中、大小随内容
     */
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    protected View findViewById(int id) {
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }
}
