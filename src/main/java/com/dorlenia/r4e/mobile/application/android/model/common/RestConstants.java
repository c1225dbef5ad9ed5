/*
 * Holds one string constant for a true value.
 */
package com.dorlenia.r4e.mobile.application.android.model.common;

/**
 * REST API constants
 */
public class RestConstants {
    public  static final String REST_TRUE_STRING = "true";
}
