package com.dorlenia.r4e.mobile.application.android.connection.base;

/**
 * The ConnectionResponse is base object model that captures the response code.
 */
public class ConnectionResponse {

    /** The response code returned from server. */
    int responseCode;
}
