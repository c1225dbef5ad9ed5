/*
 * Model of an SMS request template that Gson reads and writes; it is also Serializable with a
 * fixed serialVersionUID. Only some fields have accessors. The rest, such as html, hierarchy,
 * parentID and subject, are filled only by deserialization.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMSRequestTemplate implements Serializable {

    private static final long serialVersionUID = -5386557062439058019L;

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private int type;
    /**
     * Declared long, like the source-selection constants in SMSRestConstants, so those constants
     * assign without a cast.
     */
    @SerializedName("sourceSelection")
    @Expose
    private long sourceSelection;
    /**
     * A boxed Boolean, like the Integer hierarchy below, so a missing or null JSON value stays
     * null instead of becoming false or 0.
     */
    @SerializedName("html")
    @Expose
    private Boolean html;
    /**
     * Typed Object, so Gson keeps whatever JSON shape arrives, such as a list or a map; readers
     * must check the runtime type.
     */
    @SerializedName("excludedSources")
    @Expose
    private Object excludedSources;
    @SerializedName("sources")
    @Expose
    private Object sources;
    @SerializedName("hierarchy")
    @Expose
    private Integer hierarchy;
    @SerializedName("locationID")
    @Expose
    private String locationID;
    @SerializedName("from")
    @Expose
    private From from;
    @SerializedName("parentID")
    @Expose
    private Object parentID;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("subject")
    @Expose
    private String subject;

    public String getId() {
        return id;
    }

    /**
     * Writes the id field even though its name does not match getId. Gson binds through fields, so
     * the JSON key is still id.
     */
    public void setTemplateId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSourceSelection() {
        return sourceSelection;
    }

    public void setSourceSelection(long sourceSelection) {
        this.sourceSelection = sourceSelection;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }
}
