/*
 * Top of an error body; the individual errors are reached through getError, getDetail and
 * getErrors in turn, and any of them may be null.
 */
package com.dorlenia.r4e.mobile.application.android.model.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An error body: {"error":{"detail":{"errors":[{"code","message"}]}}}.
 */
public class ResponseError {

    @SerializedName("error")
    @Expose
    private Error error;

    public Error getError() {
        return error;
    }
}
