/*
 * Launch screen that immediately sends the user to the main tabs or to email login, based on the
 * stored session, and then closes itself.
 */
package com.dorlenia.r4e.mobile.application.android;

import android.content.Intent;
import android.os.Bundle;

import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionRest;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.ui.login.EmailLoginActivity;

public class MainReputationSplashActivity extends AbstractReputationActivity {

    /**
     * The class's simple name doubles as the analytics name reported by this screen.
     */
    private static final String TAG = MainReputationSplashActivity.class.getSimpleName();

    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLogin();
    }

    private void checkLogin() {
        // Go to the main tabs when a logged-in session exists, otherwise to the login screen
        UserSessionRest userSession = UserSessionManager.UserSessionManagerInstance.getSession();
        Intent nextIntent = null;
        if(userSession!=null && userSession.getUser()!=null) {
            nextIntent = new Intent(MainReputationSplashActivity.this, MainTabActivity.class);
        } else {
            nextIntent = new Intent(MainReputationSplashActivity.this, EmailLoginActivity.class);
        }
        startActivity(nextIntent);
        // Finishing keeps the splash screen out of the back stack, so pressing Back does not
        // return to it.
        finish();
    }
}
