/*
 * Numeric password field drawn as four boxes: input is limited to four digits, the caret and
 * background are hidden, and onDraw paints one rounded box per position with a dot for each
 * entered digit, highlighting the box of the next digit. Every text change is checked, and when
 * the text reaches exactly four characters the listener receives it.
 */
package com.CyriNix.main.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.CyriNix.common.utils.DpUtil;

/**
 * 固定长度的数字密码输入框：每位一个方框，已输入的位显示圆点；输满时回调 onOtpComplete
 */
public class CustomOtpView extends AppCompatEditText {

    public interface OnOtpCompletionListener {
        void onOtpComplete(String otp);
    }

    private static final int COUNT = 4;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnOtpCompletionListener mListener;

    public CustomOtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter caps the text at COUNT characters, so the completion check fires when the
        // fourth digit lands.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        setCursorVisible(false);
        setBackground(null);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(DpUtil.dp2px(1));
        mDotPaint.setColor(0xff333333);
    }

    public void setOnOtpCompletionListener(OnOtpCompletionListener listener) {
        mListener = listener;
    }

    public String getOtp() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mListener != null && text.length() == COUNT) {
            mListener.onOtpComplete(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each position gets an equal slice of the width, inset by a 6dp gap; e.g. a 400px-wide
        // view gives 100px slices, so box 1 spans x from 100+gap to 200-gap.
        int w = getWidth() / COUNT;
        int h = getHeight();
        int gap = DpUtil.dp2px(6);
        int length = getOtp().length();
        for (int i = 0; i < COUNT; i++) {
            // 下一位要输入的方框高亮
            mBoxPaint.setColor(i == length ? 0xffff686f : 0xff999999);
            canvas.drawRoundRect(i * w + gap, gap, (i + 1) * w - gap, h - gap, gap, gap, mBoxPaint);
            if (i < length) {
                // super.onDraw is not called, so the digits themselves are not painted; a 5dp dot
                // centred in the slice stands for each.
                canvas.drawCircle(i * w + w / 2f, h / 2f, DpUtil.dp2px(5), mDotPaint);
            }
        }
    }
}
