package com.dorlenia.r4e.mobile.application.android.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorlenia.r4e.mobile.application.android.R;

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
    protected void showProgress(final boolean show, View rootView) {
        if (rootView == null) {
            return;
        }
        final View progressView = rootView.findViewById(R.id.progress_view);
        if (progressView == null) {
            return;
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
