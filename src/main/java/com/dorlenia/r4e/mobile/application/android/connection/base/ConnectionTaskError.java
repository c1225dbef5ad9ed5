package com.dorlenia.r4e.mobile.application.android.connection.base;

/**
 * The failure of a connection task: the HTTP status (or -1 for an exception, 900 when offline) and
 * the message that came with it.
 */
public class ConnectionTaskError {

    private final int mErrorCode;
    private final String mMessage;

    public ConnectionTaskError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
