package com.dorlenia.r4e.mobile.application.android.ui.base;

import androidx.fragment.app.Fragment;

/**
 * Told when a page fragment attaches to or detaches from its host.
 */
public interface FragmentManagerListener {
    void fragmentAttached(Fragment fragment);

    void fragmentDetached(Fragment fragment);
}
