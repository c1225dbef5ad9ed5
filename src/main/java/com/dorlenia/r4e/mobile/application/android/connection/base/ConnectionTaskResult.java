package com.dorlenia.r4e.mobile.application.android.connection.base;

/**
 * The Class ConnectionTaskResult is the base result expected from a ConnectionTaskWrapper.
 *
 * @param <T> the generic type
 */
public class ConnectionTaskResult<T> {

    /**
     * Set on success. Consumers check the error first, so a non-null error hides any result.
     */
    private T mResult;
    /**
     * Null means the request succeeded.
     */
    private ConnectionTaskError mConnectionError;

    /**
     * Gets the result when connection was successful.
     *
     * @return the result
     */
    public T getResult() {
        return mResult;
    }

    /**
     * Sets the result.
     *
     * @param result the new result
     */
    public void setResult(T result) {
        mResult = result;
    }

    /**
     * Sets the connection error.
     *
     * @param error the new error
     */
    public void setError(ConnectionTaskError error) {
        mConnectionError = error;
    }

    /**
     * Gets the connection error.
     *
     * @return the task error
     */
    public ConnectionTaskError getTaskError() {
        return mConnectionError;
    }
}
