package com.dorlenia.r4e.mobile.application.android;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionRest;
import com.dorlenia.r4e.mobile.application.android.util.FontsOverride;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes the application service. This singleton class is used as an init for the whole application object.
 */

public class R4ESMBAndroidApplication extends Application {
    /**
     * The longest gap allowed between leaving one activity and resuming the next before the app
     * counts as backgrounded.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 1000; // 1 second
    private static R4ESMBAndroidApplication instance;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    // flag set when an activity transition did not finish within the timeout,
    // i.e. the app went to background

    public volatile boolean mWasInBackground;

    /**
     * @return return the instance of the app to be used in the activities or fragments to get information of Application
     * Class Level
     */
    public static R4ESMBAndroidApplication getInstance() {
        return instance;
    }

    /**
     * This method is called when the application is created, you should declare common data
     * and initialize application info here.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        FontsOverride.setDefaultFont(this, "MONOSPACE", "Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "Roboto-Medium.ttf");

        // getInstance returns null until this assignment has run.
        instance = this;

        Fabric.with(this, new Crashlytics());
        // Initialize user information in Crashlytics
        UserSessionRest session = UserSessionManager.UserSessionManagerInstance.getSession();
        // The server URL is restored only for a logged-in user. It falls back to the default
        // resource when no URL was saved or the saved one is empty.
        if (session != null) {
            User user = session.getUser();
            if (user != null) {
                //personalize user
                Crashlytics.setUserEmail(user.getEmail());
                Crashlytics.setUserIdentifier(Integer.toString(user.getId()));

                String serverURL = ConnectionUtil.getSavedServerURLFromPreferences(R4ESMBAndroidApplication.this);
                if ((serverURL != null) && (!serverURL.isEmpty())) {
                    ConnectionUtil.setServerURL(serverURL);
                } else {
                    //no server URL in the preference , return back to default server URL
                    ConnectionUtil.setServerURL(getString(R.string.server_url));
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed here so classes from secondary dex files can load before onCreate.
        MultiDex.install(this);
    }

    /**
     * If stopActivityTransitionTimer is not called within 1000 ms, the task marks the app as
     * backgrounded.
     */
    public void startActivityTransitionTimer() {
        // A cancelled Timer cannot be rescheduled, so each start creates a new Timer and task.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                R4ESMBAndroidApplication.this.mWasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // Clearing the flag here means the next backgrounding must again outlast the timeout.
        this.mWasInBackground = false;
    }
}
