package com.dorlenia.r4e.mobile.application.android.userconfig;

import android.content.Context;

import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.model.user.Actions;
import com.dorlenia.r4e.mobile.application.android.model.user.Tenant;
import com.dorlenia.r4e.mobile.application.android.model.user.UserConfig;
import com.dorlenia.r4e.mobile.application.android.model.user.UserWrapper;
import com.dorlenia.r4e.mobile.application.android.util.PrefsJsonStorage;

/**
 * Enum singleton holding what the signed-in user may do, the user's tenant and defaults. Filled at
 * login, kept across restarts and cleared at logout. Every access is synchronized on the instance.
 */
public enum UserConfigManager {

    UserConfigManagerInstance;

    private static final String USER_CONFIG_PREFERENCES = "user_config_preferences";

    private Config mConfig;

    /**
     * What is stored: each part stays null until it is known.
     */
    private static class Config {
        private Actions actions;
        private Tenant tenant;
        private UserConfig userConfig;
    }

    public synchronized Actions getActions() {
        return getConfig().actions;
    }

    public synchronized Tenant getTenant() {
        return getConfig().tenant;
    }

    public synchronized UserConfig getUserConfig() {
        return getConfig().userConfig;
    }

    /**
     * Sets the current tenant.
     */
    public synchronized void addTenant(Tenant tenant) {
        mConfig = getConfig();
        mConfig.tenant = tenant;
        save();
    }

    public synchronized void login(UserWrapper userWrapper) {
        mConfig = new Config();
        mConfig.actions = userWrapper.getActions();
        mConfig.tenant = userWrapper.getTenant();
        mConfig.userConfig = userWrapper.getUserConfig();
        save();
    }

    public synchronized void clear() {
        mConfig = null;
        Context context = R4ESMBAndroidApplication.getInstance();
        if (context != null) {
            PrefsJsonStorage.remove(context, USER_CONFIG_PREFERENCES);
        }
    }

    /**
     * Until a config is held, the saved one is read; without one, every part is null.
     */
    private Config getConfig() {
        Context context = R4ESMBAndroidApplication.getInstance();
        if (mConfig == null && context != null) {
            mConfig = PrefsJsonStorage.get(context, USER_CONFIG_PREFERENCES, Config.class);
        }
        return mConfig != null ? mConfig : new Config();
    }

    private void save() {
        Context context = R4ESMBAndroidApplication.getInstance();
        if (context != null) {
            PrefsJsonStorage.commit(context, USER_CONFIG_PREFERENCES, mConfig);
        }
    }
}
