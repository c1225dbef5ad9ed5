package com.dorlenia.r4e.mobile.application.android.ui.base;

/**
 * Marks a drawer screen that shows the main tab strip.
 */
public interface TabbedFragmentInterface {
}
