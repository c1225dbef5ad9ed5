/*
 * Gson fills a location's name, code and list of social sources from the server. The selection
 * flag is transient, so Java serialization and Gson both skip it, and it is false after any load.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A location the user may post to, with its social sources. selected is client state.
 */
public class SocialLocationMetaDatum implements Serializable {

    @SerializedName("locationName")
    @Expose
    private String locationName;
    @SerializedName("locationCode")
    @Expose
    private String locationCode;
    @SerializedName("sourceAndUrlMetaData")
    @Expose
    private List<SourceAndUrlMetaDatum> sourceAndUrlMetaData;
    /**
     * Reads false after deserialization, so a picker must set it again for each location it shows
     * as chosen.
     */
    private transient boolean selected;

    public String getLocationName() {
        return locationName;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public List<SourceAndUrlMetaDatum> getSourceAndUrlMetaData() {
        return sourceAndUrlMetaData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
