/*
 * Lets the main screen's fragments drive its app bar without knowing the host: they set its title,
 * show or hide the main tabs, hand over a pager and expand or collapse the bar.
 */
package com.dorlenia.r4e.mobile.application.android.ui.base;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's app bar, as its fragments drive it.
 */
public interface MainAppBarListener {

    void setAppBarTitle(String title);

    void hideTabLayout();

    void showMainTabLayout();

    RelativeLayout getAppBarMainContainer();

    void setViewPager(ViewPager viewPager);

    View getAppBarBottomBorderView();

    void expandAppBarLayout(boolean expand, boolean animate);
}
