/*
 * Dialog that shows a QR code drawn from the qrUrl argument, with the order number above or below
 * it, and reports its dismissal to an optional listener. Both values travel in the arguments
 * Bundle that newInstance fills and are read back when the dialog is built. The close button, like
 * any other dismissal of the fragment, goes through onDismiss.
 */
package com.CyriNix.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyriNix.common.dialog.AbsDialogFragment;
import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.QRCodeUtil;
import com.CyriNix.main.R;

/**
 * 富友微信扫码支付：显示 qrUrl 的二维码和订单号，关闭时回调 OnDismissListener（去查订单）
 */
public class FuiouWxPayDialogFragment extends AbsDialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Stores the QR payload and order number as fragment arguments rather than fields.
     */
    public static FuiouWxPayDialogFragment newInstance(String qrUrl, String orderNo) {
        FuiouWxPayDialogFragment fragment = new FuiouWxPayDialogFragment();
        Bundle args = new Bundle();
        args.putString("qrUrl", qrUrl);
        args.putString("orderNo", orderNo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fuiou_wx_pay;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order number and a 200dp by 200dp black-on-white QR bitmap of qrUrl are set as soon
        // as the dialog and its layout exist.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ((TextView) findViewById(R.id.order_no)).setText("订单号：" + getArguments().getString("orderNo"));
        ((ImageView) findViewById(R.id.qr_code)).setImageBitmap(QRCodeUtil.createQRCodeBitmap(getArguments().getString("qrUrl"),
                DpUtil.dp2px(200), DpUtil.dp2px(200), "UTF-8", "M", "1", Color.BLACK, Color.WHITE));
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal finishes before the listener reacts; a null listener means
        // nobody is told.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
