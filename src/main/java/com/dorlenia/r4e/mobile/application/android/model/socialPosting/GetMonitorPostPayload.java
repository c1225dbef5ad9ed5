/*
 * Groups an action, source, tenant ID and Search as mutable public fields.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

public class GetMonitorPostPayload {

    public String action;
    public String source;
    public int tenantId;
    public Search search;

}
