package com.dorlenia.r4e.mobile.application.android.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;

/**
 * Base of every fragment the main screen hosts. The host sets mAppWasInBackground when the app comes
 * back from background, before the fragment resumes.
 */
public abstract class AbstractReputationFragment extends Fragment {

    protected boolean mAppWasInBackground;

    public abstract String getAnalyticsClassName();

    public void setAppWasInBackground(boolean appWasInBackground) {
        mAppWasInBackground = appWasInBackground;
    }

    /**
     * Fades the progress_view inside rootView in or out. Nothing happens without a root or a
     * progress view.
     */
    protected void showProgress(boolean show, View rootView) {
        View progressView = rootView == null ? null : rootView.findViewById(R.id.progress_view);
        if (progressView != null) {
            UiUtil.fadeProgress(progressView, show);
        }
    }
}
