/*
 * Gson model of a scheduled post: creation and schedule times as longs, a Post, the target source
 * list, a schedule date string and consent details. Every field is exposed under its JSON key. The
 * date string and consent info have setters only, so callers write them and only serialization
 * reads them.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduledPost {

    /**
     * A primitive long, so it is 0 when unset or absent from parsed JSON.
     */
    @SerializedName("createdDate")

    @Expose
    private long createdDate;

    @SerializedName("post")

    @Expose
    private Post post;
    /**
     * Serialized under the short key sDString rather than the field name, so renaming the field
     * leaves the JSON unchanged.
     */
    @SerializedName("sDString")

    @Expose
    private String scheduleDateString;
    @SerializedName("scheduleDate")

    @Expose
    private long scheduleDate;
    @SerializedName("sources")

    @Expose
    private List<String> sources = null;


    @SerializedName("consentInfo")
    @Expose
    private ConsentInfo consentInfo;


    public List<String> getSources() {
        return sources;
    }

    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(long scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setScheduleDateString(String scheduleDateString) {
        this.scheduleDateString = scheduleDateString;
    }

    public void setConsentInfo(ConsentInfo consentInfo) {
        this.consentInfo = consentInfo;
    }
}
