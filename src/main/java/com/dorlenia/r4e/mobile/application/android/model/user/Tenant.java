/*
 * Tenant data that Gson reads from the authenticate response. The id is a primitive int, so a
 * missing id reads as 0, while name, industry, parameters and request config read as null when
 * absent. Parameters arrive as a list of name and value pairs, so a caller searches the list by
 * name for the setting it needs.
 */
package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A tenant: the business account the user signs in to.
 */
public class Tenant implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("industry")
    @Expose
    private TenantIndustry industry;
    @SerializedName("tenantParameters")
    @Expose
    private List<TenantParameter> tenantParameters;
    @SerializedName("tenantRequestConfig")
    @Expose
    private TenantRequestConfig tenantRequestConfig;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TenantIndustry getIndustry() {
        return industry;
    }

    public List<TenantParameter> getTenantParameters() {
        return tenantParameters;
    }

    public TenantRequestConfig getTenantRequestConfig() {
        return tenantRequestConfig;
    }
}
