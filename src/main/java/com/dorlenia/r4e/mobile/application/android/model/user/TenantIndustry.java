package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The tenant's industry; its category picks the location icon.
 */
public class TenantIndustry implements Serializable {

    @SerializedName("category")
    @Expose
    private String category;

    public String getCategory() {
        return category;
    }
}
