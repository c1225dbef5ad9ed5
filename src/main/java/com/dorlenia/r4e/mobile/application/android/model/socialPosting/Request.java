/*
 * Gson model wrapping one ScheduledPost with two lists of location codes, a current one and one
 * under the key locationCodesOld. All three fields carry @Expose, so they are kept even when Gson
 * is built to exclude fields without that annotation.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Request {

    @SerializedName("locationCodes")

    @Expose
    private List<String> locationCodes = null;

    @SerializedName("locationCodesOld")

    @Expose
    private List<String> locationCodesOld = null;
    @SerializedName("scheduledPost")
    @Expose
    private ScheduledPost scheduledPost;

    public ScheduledPost getScheduledPost() {
        return scheduledPost;
    }

    public void setScheduledPost(ScheduledPost scheduledPost) {
        this.scheduledPost = scheduledPost;
    }

    public List<String> getLocationCodes() {
        return locationCodes;
    }

    public void setLocationCodes(List<String> locationCodes) {
        this.locationCodes = locationCodes;
    }

    public List<String> getLocationCodesOld() {
        return locationCodesOld;
    }

    public void setLocationCodesOld(List<String> locationCodesOld) {
        this.locationCodesOld = locationCodesOld;
    }

}
