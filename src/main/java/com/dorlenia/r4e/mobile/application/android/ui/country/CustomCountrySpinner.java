/*
 * A spinner that tells a listener when its drop-down opens and when it closes. performClick raises
 * a flag and reports the open. The popup then takes window focus from the spinner's window. When
 * focus comes back while the flag is still up, onWindowFocusChanged treats that as the close and
 * calls performClosedEvent, which clears the flag and reports it. performClosedEvent is public, so
 * callers can also end an open cycle themselves.
 */
package com.dorlenia.r4e.mobile.application.android.ui.country;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomCountrySpinner extends AppCompatSpinner {

    /**
     * True from a click until the matching close event, and read back through hasBeenOpened.
     */
    private boolean mOpenInitiated = false;
    private OnSpinnerEventsListener mListener;
    public CustomCountrySpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomCountrySpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public CustomCountrySpinner(Context context) {
        super(context);
    }

    public CustomCountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCountrySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // The flag is set before the listener is told and before the popup opens, so the listener
        // already sees hasBeenOpened() as true.
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(CustomCountrySpinner.OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    public void performClosedEvent() {
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasBeenOpened) {
        super.onWindowFocusChanged(hasBeenOpened);
        // The parameter shadows the method name. The method reads the open flag, and the parameter
        // says whether focus was gained. Losing focus as the popup opens does nothing, and only
        // regaining it after a click counts as a close.
        if (hasBeenOpened() && hasBeenOpened) {
            performClosedEvent();
        }
    }

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);
    }
}
