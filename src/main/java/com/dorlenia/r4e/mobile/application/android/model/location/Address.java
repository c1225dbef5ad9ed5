/*
 * Postal address that Gson fills from JSON keys such as streetAddress and postalCode, exposed
 * through read-only getters.
 */
package com.dorlenia.r4e.mobile.application.android.model.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {

    private static final long serialVersionUID = -6132313648593993843L;

    @SerializedName("streetAddress")
    @Expose
    private String streetAddress;
    @SerializedName("locality")
    @Expose
    private String locality;
    @SerializedName("region")
    @Expose
    private String region;
    @SerializedName("postalCode")
    @Expose
    private String postalCode;
    /**
     * country is read from JSON but has no getter in this class.
     */
    @SerializedName("country")
    @Expose
    private String country;
    /**
     * Typed as Object, so Gson stores whatever JSON value appears, for example a String for a JSON
     * string, or null when the key is absent.
     */
    @SerializedName("streetAddress2")
    @Expose
    private Object streetAddress2;

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getLocality() {
        return locality;
    }

    public String getRegion() {
        return region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Object getStreetAddress2() {
        return streetAddress2;
    }
}
