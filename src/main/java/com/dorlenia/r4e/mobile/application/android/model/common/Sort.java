/*
 * Gson-serializable sort criterion made of a field name and an order code.
 */
package com.dorlenia.r4e.mobile.application.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sort
{
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("sortOrder")
    @Expose
    private Integer sortOrder;

    /**
     * The int order is boxed into the Integer field; ThriftConstants defines 1 for ascending and 2
     * for descending.
     */
    public Sort(String name, int sortOrder){
        this.name = name;
        this.sortOrder = sortOrder;
    }
}
