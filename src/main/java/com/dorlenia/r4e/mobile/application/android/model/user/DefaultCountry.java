package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user's default country for phone numbers, by its ISO 3166 code.
 */
public class DefaultCountry implements Serializable {

    @SerializedName("isoCode")
    @Expose
    private String isoCode;

    public String getIsoCode() {
        return isoCode;
    }
}
