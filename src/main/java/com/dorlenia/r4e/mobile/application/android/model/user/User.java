/*
 * User data that is only read, filled by Gson. The id and tenantID are primitive ints that read 0
 * when absent, while email and name read null. The tenant key is spelled "tenantID" exactly, and
 * Gson matches keys case-sensitively.
 */
package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The signed-in user as the authenticate response gives it.
 */
public class User implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("tenantID")
    @Expose
    private int tenantID;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public int getTenantID() {
        return tenantID;
    }
}
