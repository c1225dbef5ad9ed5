/*
 * Serializable holder for a list of SocialLocationMetaDatum under the JSON key
 * socialLocationMetaData; the list stays null until it is set or parsed.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FilterByAccess implements Serializable {

    @SerializedName("socialLocationMetaData")
    @Expose
    private List<SocialLocationMetaDatum> socialLocationMetaData = null;

    public List<SocialLocationMetaDatum> getSocialLocationMetaData() {
        return socialLocationMetaData;
    }

    public void setSocialLocationMetaData(List<SocialLocationMetaDatum> socialLocationMetaData) {
        this.socialLocationMetaData = socialLocationMetaData;
    }

}
