/*
 * Login screen reached from the landing flow; it gives BaseLoginActivity its own layout and title
 * and reports its class name for analytics.
 */
package com.dorlenia.r4e.mobile.application.android.ui.login;

import android.os.Bundle;

import com.dorlenia.r4e.mobile.application.android.R;

public class LoginFromLandingActivity extends BaseLoginActivity
{
    private static final String     TAG = LoginFromLandingActivity.class.getSimpleName();

    /**
     * get analytics class name.
     * @return TAG
     */
    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist while the base class
        // sets up.
        setContentView(R.layout.activity_landing_login);
        super.onCreate(savedInstanceState);
        setActionBarTitle(this.getString(R.string.login_title));
    }
}
