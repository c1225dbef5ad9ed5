package com.dorlenia.r4e.mobile.application.android.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A phone number field that starts with the dial prefix of the chosen country, e.g. "+44". The
 * cursor is kept after the prefix.
 */
public class PhoneNumberEditText extends TextInputEditText {

    public String mPrefix;

    public PhoneNumberEditText(Context context) {
        super(context);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        CharSequence text = getText();
        if (mPrefix != null && text != null && text.toString().startsWith(mPrefix) && selStart < mPrefix.length()) {
            setSelection(mPrefix.length(), Math.max(selEnd, mPrefix.length()));
        }
    }
}
