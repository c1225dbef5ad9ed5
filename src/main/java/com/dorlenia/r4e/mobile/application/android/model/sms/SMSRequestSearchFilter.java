/*
 * Wraps a list of Filter objects under the JSON key filters for an SMS request search.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorlenia.r4e.mobile.application.android.model.common.Filter;

import java.util.List;

public class SMSRequestSearchFilter {

    @SerializedName("filters")
    @Expose
    private List<Filter> filters = null;

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }
}
