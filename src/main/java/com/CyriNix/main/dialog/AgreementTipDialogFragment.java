/*
 * Shows a confirm/cancel dialog whose body text can contain one tappable phrase that opens a web
 * page. Callers must set the content, link phrase, URL, optional button text and listener before
 * the dialog is created, because onCreateDialog reads those fields once while building the views.
 * Confirm dismisses and then forwards the click to the listener; cancel only dismisses.
 */
package com.CyriNix.main.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.CyriNix.common.activity.WebViewActivity;
import com.CyriNix.common.dialog.AbsDialogFragment;
import com.CyriNix.main.R;

/**
 * 协议提示：正文里的 linkText 点开 url，确定按钮交给 OnConfirmClickListener
 */
public class AgreementTipDialogFragment extends AbsDialogFragment {

    private String mContent;
    private String mLinkText;
    private String mUrl;
    private String mConfirmText;
    private View.OnClickListener mOnConfirmClickListener;

    public void setContent(String content, String linkText, String url) {
        mContent = content;
        mLinkText = linkText;
        mUrl = url;
    }

    public void setConfirmText(String confirmText) {
        mConfirmText = confirmText;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        mOnConfirmClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_simple;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        TextView content = (TextView) findViewById(R.id.content);
        SpannableString text = new SpannableString(mContent == null ? "" : mContent);
        // Only the first occurrence of the phrase becomes clickable, and a null or missing phrase
        // (indexOf gives -1) leaves the text plain; e.g. content "Read the terms here" with phrase
        // "terms" spans characters 5 to 10.
        int start = mLinkText == null ? -1 : text.toString().indexOf(mLinkText);
        if (start >= 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.forward(mContext, mUrl);
                }
            }, start, start + mLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        content.setText(text);
        // LinkMovementMethod is what delivers taps on the text to the ClickableSpan.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView confirm = (TextView) findViewById(R.id.btn_confirm);
        if (mConfirmText != null) {
            confirm.setText(mConfirmText);
        }
        // Dismiss runs before the listener, so the listener sees a dialog that is already closing.
        confirm.setOnClickListener(v -> {
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick(v);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
