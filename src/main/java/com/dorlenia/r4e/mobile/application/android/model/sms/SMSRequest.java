/*
 * Body of an SMS review request: callers fill it through setters and Gson turns it into JSON under
 * each field's @SerializedName key. It nests a KeyValues holder and the To and From types. Its
 * numeric selection and origin fields take values from SMSRestConstants in this package. The two
 * source lists have setters only, so once set they leave the object only through serialization.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SMSRequest implements Serializable {

    @SerializedName("template")
    @Expose
    private String template;
    @SerializedName("to")
    @Expose
    private To to;
    @SerializedName("keyValues")
    @Expose
    private KeyValues keyValues;
    @SerializedName("locationID")
    @Expose
    private String locationID;
    @SerializedName("locationCode")
    @Expose
    private String locationCode;
    /**
     * Stays null unless set. By default Gson leaves null fields out, so an unset list is missing
     * from the JSON rather than sent empty.
     */
    @SerializedName("excludedSources")
    @Expose
    private ArrayList<String> excludedSources;
    @SerializedName("sources")
    @Expose
    private ArrayList<String> sources;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("from")
    @Expose
    private From from;
    /**
     * Declared long to match REST_SOURCE_SELECTION_DEFAULT and REST_SOURCE_SELECTION_MANUAL, which
     * are long; an int field would need a cast to take them.
     */
    @SerializedName("sourceSelection")
    @Expose
    private long sourceSelection;
    /**
     * Matches the int constant REST_REQUEST_REVIEW_ORIGIN_MOBILE. If never set it stays 0 and is
     * still sent as 0, because Gson writes primitives even at their default value.
     */
    @SerializedName("requestReviewOrigin")
    @Expose
    private int requestReviewOrigin;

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

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public To getTo() {
        return to;
    }

    public void setTo(To to) {
        this.to = to;
    }

    public int getRequestReviewOrigin() {
        return requestReviewOrigin;
    }

    public void setRequestReviewOrigin(int requestReviewOrigin) {
        this.requestReviewOrigin = requestReviewOrigin;
    }

    public KeyValues getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(KeyValues keyValues) {
        this.keyValues = keyValues;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in the
     * request.
     */
    public void setExcludedSources(ArrayList<String> excludedSources) {
        this.excludedSources = excludedSources;
    }

    public void setSources(ArrayList<String> sources) {
        this.sources = sources;
    }
}
