/*
 * Three permission flags read by Gson. Boxed Booleans keep a missing flag apart from false, so a
 * caller must check a getter's result for null before using it as a condition, or unboxing throws
 * NullPointerException.
 */
package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * What the signed-in user may do. Each flag is null when the server leaves it out.
 */
public class Actions implements Serializable {

    @SerializedName("socialMetricsView")
    @Expose
    private Boolean socialMetricsView;
    @SerializedName("socialPublishPostsAdd")
    @Expose
    private Boolean socialPublishPostsAdd;
    @SerializedName("socialPublishingPostsAutoApprove")
    @Expose
    private Boolean socialPublishingPostsAutoApprove;

    public Boolean getSocialMetricsView() {
        return socialMetricsView;
    }

    public Boolean getSocialPublishPostsAdd() {
        return socialPublishPostsAdd;
    }

    public Boolean getSocialPublishingPostsAutoApprove() {
        return socialPublishingPostsAutoApprove;
    }
}
