/*
 * Shows pager pages as fragments and gathers each pager update's adds, reattaches and detaches
 * into one transaction. The first instantiateItem or destroyItem of an update opens that
 * transaction, and finishUpdate commits it, so the pager must call finishUpdate after each batch.
 * setPrimaryItem gives the menu and the user-visible hint to the page on screen. saveState keeps
 * nothing, so pages are found again only by their tags.
 */
package com.dorlenia.r4e.mobile.application.android.ui.common;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager of fragments, each added to the fragment manager under getTag(position), so it can be
 * found again by that tag. Pages that leave the pager are detached, not removed; only the page
 * shown has its menu and the user-visible hint.
 */
public abstract class CustomFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Shared by instantiateItem and destroyItem until finishUpdate commits it and sets it back to
     * null.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public CustomFragmentPagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract String getTag(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // Pages are added into the container by its id, so a container without one could not hold
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // A tag already in the manager means the page was detached before; attaching it again
        // reuses that fragment instead of building a new one with getItem.
        Fragment fragment = mFragmentManager.findFragmentByTag(getTag(position));
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, getTag(position));
        }
        // A page built or reattached off screen stays out of the menu until setPrimaryItem picks
        // it.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committed synchronously so the queued pages are in place when the update ends;
            // allowing state loss keeps this from throwing after the host has saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
