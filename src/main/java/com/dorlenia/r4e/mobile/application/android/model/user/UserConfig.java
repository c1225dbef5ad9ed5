/*
 * Default country and location for the SMS form. Gson can read both from "defaultCountry" and
 * "location", and the setters let a caller fill them from another part of a response. The location
 * is stored by reference, and only the country has a getter.
 */
package com.dorlenia.r4e.mobile.application.android.model.user;

import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user's defaults for the SMS form.
 */
public class UserConfig implements Serializable {

    @SerializedName("defaultCountry")
    @Expose
    private DefaultCountry defaultCountry;
    @SerializedName("location")
    @Expose
    private Location location;

    public DefaultCountry getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(DefaultCountry defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
