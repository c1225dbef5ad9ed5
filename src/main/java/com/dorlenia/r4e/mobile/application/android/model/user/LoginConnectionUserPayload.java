/*
 * A body that is only written: Gson writes email and password under those keys. A field that is
 * never set stays null, and nothing here trims or checks the values.
 */
package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The credentials sent to the password login.
 */
public class LoginConnectionUserPayload {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
