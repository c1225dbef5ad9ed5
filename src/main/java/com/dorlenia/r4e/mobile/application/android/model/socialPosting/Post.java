/*
 * A caller fills this body part before sending, and Gson writes text, tContent and mediaPaths
 * under keys of the same names. The media list is stored as the caller passes it, so later changes
 * to that list show up in the post.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * The content of a social post. tContent is the text for Twitter.
 */
public class Post implements Serializable {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("tContent")
    @Expose
    private String tContent;
    @SerializedName("mediaPaths")
    @Expose
    private List<String> mediaPaths;

    public void setText(String text) {
        this.text = text;
    }

    public void setTContent(String tContent) {
        this.tContent = tContent;
    }

    public void setMediaPaths(List<String> mediaPaths) {
        this.mediaPaths = mediaPaths;
    }
}
