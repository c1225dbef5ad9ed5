/*
 * Reformats the field's text in afterTextChanged and guards that rewrite with mSelfChange, because
 * replacing the Editable fires this watcher again. The listener receives the inserted count of
 * each typed change and the final text, but it is not told about the rewrites the watcher makes
 * itself.
 */
package com.dorlenia.r4e.mobile.application.android.ui.base;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats an international number ("+44...") as it is typed, and tells its listener of each change.
 */
public class CustomPhoneNumberFormattingTextWatcher implements TextWatcher {

    public interface CustomPhoneNumberFormattingTextWatcherListener {
        void onTextChanged(int after);

        void afterTextChanged(String s);
    }

    private CustomPhoneNumberFormattingTextWatcherListener mListener;
    /**
     * True only while the watcher replaces the text itself, so the nested callbacks that fire
     * during the replace return early.
     */
    private boolean mSelfChange;

    public void setCustomPhoneNumberFormattingTextWatcherListener(CustomPhoneNumberFormattingTextWatcherListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!mSelfChange && mListener != null) {
            mListener.onTextChanged(count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mSelfChange) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            mSelfChange = true;
            // Swapping the whole text in one replace call fires the nested callbacks once, and the
            // guard turns them into no-ops.
            s.replace(0, s.length(), formatted);
            mSelfChange = false;
        }
        if (mListener != null) {
            mListener.afterTextChanged(s.toString());
        }
    }

    /**
     * Only a number that starts with "+" is formatted; other text is left as typed.
     */
    private static String format(String text) {
        if (!text.startsWith("+")) {
            return text;
        }
        // Region "ZZ" means unknown, so a number is formatted only from the country code that
        // follows the plus sign.
        AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("ZZ");
        String formatted = text;
        // A new formatter is given the whole text from the start on every change. Spaces, dashes
        // and other characters are skipped, and the result of the last digit fed in is the
        // formatted number.
        for (char c : text.toCharArray()) {
            if (c == '+' || Character.isDigit(c)) {
                formatted = formatter.inputDigit(c);
            }
        }
        return formatted;
    }
}
