/*
 * Gson fills code and message from the keys of the same names; either getter returns null when the
 * server leaves that key out.
 */
package com.dorlenia.r4e.mobile.application.android.model.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One error with its code and message.
 */
public class Error_ {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("message")
    @Expose
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
