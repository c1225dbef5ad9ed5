/*
 * Holds one flag from the server; as a primitive boolean it reads false when the server leaves
 * smsOptInEnabled out.
 */
package com.dorlenia.r4e.mobile.application.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * How the tenant's review requests are sent.
 */
public class TenantRequestConfig implements Serializable {

    @SerializedName("smsOptInEnabled")
    @Expose
    private boolean smsOptInEnabled;

    public boolean getSmsOptInEnabled() {
        return smsOptInEnabled;
    }
}
