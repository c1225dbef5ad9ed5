/*
 * Gson-serializable filter made of a field name and a list of values; AggregateRequest carries a
 * list of these.
 */
package com.dorlenia.r4e.mobile.application.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Filter
{
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("values")
    @Expose
    private List<Object> values = null;

    /**
     * Both arguments are stored as given, so a null list stays null.
     */
    public Filter(String name, List<Object> values){
        this.name = name;
        this.values = values;
    }
}
