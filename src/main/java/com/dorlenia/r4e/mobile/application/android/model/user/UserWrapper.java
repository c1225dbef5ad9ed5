package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The authenticate response: the user, what the user may do and the tenant. The user config is filled from the same response's top-level defaultCountry and location.
 */
public class UserWrapper {

    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("actions")
    @Expose
    private Actions actions;
    @SerializedName("tenant")
    @Expose
    private Tenant tenant;
    @SerializedName("userConfig")
    @Expose
    private UserConfig userConfig;

    public User getUser() {
        return user;
    }

    public Actions getActions() {
        return actions;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }
}
