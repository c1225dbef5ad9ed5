/*
 * Pairs a tenant id with the request that Gson sends under "tenantId" and "request". The id is a
 * primitive int, so an id that is never set goes out as 0 rather than being left out.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body that publishes or schedules a social post.
 */
public class PublishSocialPostPayload {

    @SerializedName("tenantId")
    @Expose
    private int tenantId;
    @SerializedName("request")
    @Expose
    private Request request;

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
