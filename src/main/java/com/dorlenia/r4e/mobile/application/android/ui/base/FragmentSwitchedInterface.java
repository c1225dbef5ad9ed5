package com.dorlenia.r4e.mobile.application.android.ui.base;

/**
 * A drawer screen told that it has just become the one shown.
 */
public interface FragmentSwitchedInterface {
    void onFragmentSwitched();
}
