/*
 * A sender that is only written: Gson writes name and email under keys of the same names, and a
 * field that is never set stays null.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The sender of a review request.
 */
public class From implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
