package com.dorlenia.r4e.mobile.application.android.connection.base;

/**
 * The Interface ResponseListener.
 *
 * @param <ResponseType> the generic type
 */
public interface ResponseListener<ResponseType> {

    /**
     * On request complete.
     *
     * @param result the result of the type argued
     */
    public void onRequestComplete(ResponseType result);
    /**
     * On error that occurred on request .
     *
     * @param errorCode the error code
     * @param errorMessage the error message
     */
    public void onError(int errorCode, String errorMessage);
}
