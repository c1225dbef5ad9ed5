package com.dorlenia.r4e.mobile.application.android.ui.base;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The attached page fragments of a pager, in the order they were added, held weakly.
 */
public class FragmentManager {

    private final List<WeakReference<Fragment>> mFragments = new ArrayList<>();

    /**
     * Adds the fragment once; a fragment already held is not added again.
     */
    public void addFragment(Fragment fragment) {
        prune();
        for (WeakReference<Fragment> reference : mFragments) {
            if (reference.get() == fragment) {
                return;
            }
        }
        mFragments.add(new WeakReference<>(fragment));
    }

    public void removeFragment(Fragment fragment) {
        Iterator<WeakReference<Fragment>> iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            Fragment held = iterator.next().get();
            if (held == null || held == fragment) {
                iterator.remove();
            }
        }
    }

    /**
     * @return the fragments still alive
     */
    public List<WeakReference<Fragment>> getFragments() {
        prune();
        return mFragments;
    }

    private void prune() {
        Iterator<WeakReference<Fragment>> iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
    }
}
