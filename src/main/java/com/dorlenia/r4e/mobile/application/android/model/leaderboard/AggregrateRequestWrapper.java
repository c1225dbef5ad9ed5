/*
 * Wraps an AggregateRequest under the JSON key aggregateRequest for Gson serialization.
 */
package com.dorlenia.r4e.mobile.application.android.model.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AggregrateRequestWrapper implements Serializable
{
    private static final long serialVersionUID = -1129482460397154656L;

    @SerializedName("aggregateRequest")
    @Expose
    private AggregateRequest aggregateRequest;

    /**
     * Until this is called the field is null, and Gson leaves null fields out by default.
     */
    public void setAggregateRequest(AggregateRequest aggregateRequest){
        this.aggregateRequest = aggregateRequest;
    }

}
