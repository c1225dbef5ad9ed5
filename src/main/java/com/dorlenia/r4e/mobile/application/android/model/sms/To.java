/*
 * A recipient that is only written: Gson writes name and phone under keys of the same names, and a
 * field that is never set stays null.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The recipient of a review request.
 */
public class To implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
