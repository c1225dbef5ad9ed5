/*
 * Write-only holder for the named values sent with an SMS request; Gson serializes it and it also
 * implements Serializable.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KeyValues implements Serializable {

    /**
     * Fixed, so serialized instances still read back after changes that would otherwise alter the
     * UID the JVM computes.
     */
    private static final long serialVersionUID = -5364356961208615796L;

    @SerializedName("recipient-name")
    @Expose
    private String recipientName;
    @SerializedName("location-name")
    @Expose
    private String locationName;
    @SerializedName("custom-message")
    @Expose
    private String customMessage;

    /**
     * Only setters exist, so these values leave the object only through serialization, under the
     * hyphenated keys above.
     */
    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }
}
