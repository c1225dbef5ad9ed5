/*
 * Gson fills the errors list from the detail's "errors" key; it stays null when that key is
 * missing.
 */
package com.dorlenia.r4e.mobile.application.android.model.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The detail of an error body.
 */
public class Detail {

    @SerializedName("errors")
    @Expose
    private List<Error_> errors;

    public List<Error_> getErrors() {
        return errors;
    }
}
