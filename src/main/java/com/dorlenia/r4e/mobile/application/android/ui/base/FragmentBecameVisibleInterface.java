package com.dorlenia.r4e.mobile.application.android.ui.base;

/**
 * A pager page told that it has become the page on screen.
 */
public interface FragmentBecameVisibleInterface {
    void onFragmentBecameVisible();
}
