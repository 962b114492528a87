/*
 * Connects Braintree's PayPal flow to the app. init builds a BraintreeFragment from a server token
 * and attaches one shared listener. That listener forwards nonce creation, cancellation and errors
 * to whichever IPayResultListener is currently set. The result listener is a static field, so only
 * the most recently set one receives results, and it should be set before the flow starts.
 */
package com.CyriNix.common.pay.paypal;

import androidx.appcompat.app.AppCompatActivity;

import com.CyriNix.common.utils.L;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * PayPal（Braintree SDK）：用服务器给的 token 建 BraintreeFragment，支付结果交给 IPayResultListener
 */
public class BraintreeUtils {

    public interface IPayResultListener {
        void paySuccess(String nonce);

        void payCancel();

        void payFail();
    }

    /**
     * Static and replaced by each setPayResultListener call; while it is null, results are
     * dropped.
     */
    private static IPayResultListener sListener;

    /**
     * One listener instance serves every fragment that init creates.
     */
    private static final Listener LISTENER = new Listener();

    public static void setPayResultListener(IPayResultListener listener) {
        sListener = listener;
    }

    /**
     * @return token 无效时返回 null
     */
    public static BraintreeFragment init(AppCompatActivity activity, String token) {
        // An invalid token makes newInstance throw InvalidArgumentException. The error is logged
        // and null is returned, so callers must check the result before starting a payment.
        try {
            BraintreeFragment fragment = BraintreeFragment.newInstance(activity, token);
            fragment.addListener(LISTENER);
            return fragment;
        } catch (InvalidArgumentException e) {
            L.e("Braintree--->" + e.getMessage());
            return null;
        }
    }

    private static class Listener implements PaymentMethodNonceCreatedListener, BraintreeCancelListener, BraintreeErrorListener {

        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce nonce) {
            if (sListener != null) {
                // Only the nonce string is passed on, not the whole PaymentMethodNonce.
                sListener.paySuccess(nonce.getNonce());
            }
        }

        @Override
        public void onCancel(int requestCode) {
            if (sListener != null) {
                sListener.payCancel();
            }
        }

        @Override
        public void onError(Exception error) {
            // The error is logged before the listener is told, so it still reaches the log when no
            // listener is set.
            L.e("Braintree--->" + error.getMessage());
            if (sListener != null) {
                sListener.payFail();
            }
        }
    }
}
