/*
 * Shared constants for SMS requests: a filter name, two source-selection values typed long to fit
 * the sourceSelection fields, and an int request origin.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

public class SMSRestConstants {

    public static final String REST_FILTER_REQUEST_REVIEW_SYSTEM_TEMPLATES_ONLY = "systemTemplatesOnly";

    public static final long REST_SOURCE_SELECTION_DEFAULT = 3;
    public static final long REST_SOURCE_SELECTION_MANUAL = 2;
    public static final int REST_REQUEST_REVIEW_ORIGIN_MOBILE = 4;

}
