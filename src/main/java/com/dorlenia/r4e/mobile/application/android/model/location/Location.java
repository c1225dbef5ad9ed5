package com.dorlenia.r4e.mobile.application.android.model.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A location of the tenant. Ordered by name, ignoring case.
 */
public class Location implements Serializable, Comparable<Location> {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private Address address;
    /**
     * Whether the location picker shows this location as chosen; not sent to or read from the
     * server.
     */
    private transient boolean isSelected;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int compareTo(Location another) {
        return getName().toLowerCase().compareTo(another.getName().toLowerCase());
    }
}
