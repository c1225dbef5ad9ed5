/*
 * Gson holder for the preferences object in the login response, with two string values read from
 * hyphenated JSON keys.
 */
package com.dorlenia.r4e.mobile.application.android.model.login2Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Preferences {

    @SerializedName("twitter-rules-acceptance")
    @Expose
    private String twitterRulesAcceptance;
    @SerializedName("social-platform-tos")
    @Expose
    private String socialPlatformTos;

    public String getTwitterRulesAcceptance() {
        return twitterRulesAcceptance;
    }

    public void setTwitterRulesAcceptance(String twitterRulesAcceptance) {
        this.twitterRulesAcceptance = twitterRulesAcceptance;
    }

    public String getSocialPlatformTos() {
        return socialPlatformTos;
    }

    public void setSocialPlatformTos(String socialPlatformTos) {
        this.socialPlatformTos = socialPlatformTos;
    }

}
