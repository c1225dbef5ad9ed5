package com.dorlenia.r4e.mobile.application.android.model.login2Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account chosen after token or password login, sent to open the session.
 */
public class AuthenticatePayload {

    @SerializedName("user")
    @Expose
    private Login2Response2 user;
    @SerializedName("persist")
    @Expose
    private boolean persist;

    public void setUser(Login2Response2 user) {
        this.user = user;
    }

    public void setPersist(boolean persist) {
        this.persist = persist;
    }
}
