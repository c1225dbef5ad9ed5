package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A social source of a location, with the page it posts to.
 */
public class SourceAndUrlMetaDatum implements Serializable {

    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("url")
    @Expose
    private String url;

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }
}
