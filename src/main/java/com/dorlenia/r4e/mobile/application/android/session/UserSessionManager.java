package com.dorlenia.r4e.mobile.application.android.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskManager;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.datacontroller.base.DataControllerManager;
import com.dorlenia.r4e.mobile.application.android.model.user.UserWrapper;
import com.dorlenia.r4e.mobile.application.android.ui.login.EmailLoginActivity;
import com.dorlenia.r4e.mobile.application.android.ui.sms.IndustryCategoryIconManager;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;
import com.dorlenia.r4e.mobile.application.android.util.PrefsJsonStorage;

import java.net.HttpCookie;
import java.util.List;

/**
 * Enum singleton holding the signed-in session. It is kept across restarts, so a cold start finds
 * the user still signed in. Every access is synchronized on the instance.
 */
public enum UserSessionManager {

    UserSessionManagerInstance;

    private static final String USER_SESSION_PREFERENCES = "user_session_preferences";

    private UserSessionRest mSession;

    /**
     * @return the session, or null when nobody is signed in. Until one is held, the saved one is
     * read.
     */
    public synchronized UserSessionRest getSession() {
        Context context = R4ESMBAndroidApplication.getInstance();
        if (mSession == null && context != null) {
            mSession = PrefsJsonStorage.get(context, USER_SESSION_PREFERENCES, UserSessionRest.class);
        }
        return mSession;
    }

    /**
     * Opens a session for the wrapper's user, without cookies until saveSessionCookies. A null
     * wrapper or user opens none.
     */
    public synchronized void login(UserWrapper userWrapper) {
        if (userWrapper == null || userWrapper.getUser() == null) {
            return;
        }
        mSession = new UserSessionRest(userWrapper.getUser());
        UserConfigManager.UserConfigManagerInstance.login(userWrapper);
        save();
    }

    public synchronized void saveSessionCookies(List<HttpCookie> cookies) {
        if (getSession() != null) {
            mSession.setCookies(cookies);
            save();
        }
    }

    public synchronized List<HttpCookie> getSessionCookies() {
        return getSession() == null ? null : mSession.getCookies();
    }

    /**
     * Ends the session and drops everything kept for the user, the saved host included. Handed an
     * activity, it closes it and opens the email sign-in screen with the email filled in.
     */
    public void logout(String email, Activity activity) {
        synchronized (this) {
            mSession = null;
            Context context = R4ESMBAndroidApplication.getInstance();
            if (context != null) {
                PrefsJsonStorage.remove(context, USER_SESSION_PREFERENCES);
                ConnectionUtil.removeSavedServerURLFromPreferences(context);
            }
        }
        UserConfigManager.UserConfigManagerInstance.clear();
        IndustryCategoryIconManager.industryCategory = null;
        DataControllerManager.clearDataControllers();
        ConnectionTaskManager.ConnectionTaskManagerInstance.cancelAllTasks();

        if (activity != null) {
            Intent intent = new Intent(activity, EmailLoginActivity.class);
            intent.putExtra(EmailLoginActivity.EMAIL, email);
            intent.putExtra(EmailLoginActivity.PLAY_FTUE_ANIMATION, false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    private void save() {
        Context context = R4ESMBAndroidApplication.getInstance();
        if (context != null) {
            PrefsJsonStorage.commit(context, USER_SESSION_PREFERENCES, mSession);
        }
    }
}
