/*
 * Holds the detail object that Gson reads from the "detail" key; getDetail returns null when the
 * body has none.
 */
package com.dorlenia.r4e.mobile.application.android.model.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The error of an error body.
 */
public class Error {

    @SerializedName("detail")
    @Expose
    private Detail detail;

    public Detail getDetail() {
        return detail;
    }
}
