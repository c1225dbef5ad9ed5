/*
 * Gson model holding a signer's name and signature URL under the JSON keys name and signatureURL;
 * it has setters only, so callers fill it and serialization reads it.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsentInfo {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("signatureURL")
    @Expose
    private String signatureURL;

    public void setName(String name) {
        this.name = name;
    }

    public void setSignatureURL(String signatureURL) {
        this.signatureURL = signatureURL;
    }
}
