/*
 * Name and value both arrive as strings, so a caller parses a value such as a boolean flag itself;
 * either one may be null when absent.
 */
package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One named setting of a tenant, e.g. SOCIAL_REQUIRES_CONSENT.
 */
public class TenantParameter implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("value")
    @Expose
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
