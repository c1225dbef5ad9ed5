/*
 * Turns a listener for a wrapped task result into calls on the caller's listener for the plain
 * response. The listener built by buildWrapperListener reports a set task error as an error, and
 * otherwise passes the result through. Errors reported directly by the task are forwarded
 * unchanged. Subclasses decide how executeConnection starts the request.
 */
package com.dorlenia.r4e.mobile.application.android.connection.base;

import android.app.Activity;

import com.dorlenia.r4e.mobile.application.android.R;

public abstract class BaseConnectionWrapperImpl<WrapperResponse> implements ConnectionTaskWrapper<WrapperResponse> {

    private ResponseListener<WrapperResponse> mListener;

    public BaseConnectionWrapperImpl(ResponseListener<WrapperResponse> listener) {
        mListener = listener;
    }

    @Override
    public final ResponseListener<ConnectionTaskResult<WrapperResponse>>  buildWrapperListener(final Activity activity) {

        ResponseListener<ConnectionTaskResult<WrapperResponse>> listener = new ResponseListener<ConnectionTaskResult<WrapperResponse>>() {

            @Override
            public void onRequestComplete(ConnectionTaskResult<WrapperResponse> connectionResult) {

                ConnectionTaskError error = connectionResult.getTaskError();

                // An error takes precedence over any result, and the error handler runs even when
                // no caller listener is set, so a 401 can still log out.
                if(error != null) {
                    ConnectionErrorHandler.handleConnectionError(activity, error);

                    if(mListener != null) {
                        int errorCode = error.getErrorCode();
                        // Codes missing from the map use the generic message, so a 418 is reported
                        // as 418 with R.string.GENERIC_ERROR.
                        mListener.onError(errorCode,
                                activity.getString(
                                      ConnectionErrorHandler.errorcode_to_message_map.get(errorCode, R.string.GENERIC_ERROR)));
                    }
                } else if(mListener != null) {
                    // The result is forwarded even if it is null.
                    mListener.onRequestComplete(connectionResult.getResult());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if(mListener != null) {
                    mListener.onError(errorCode, errorMessage);
                }
            }
        };

        return listener;
    }

    @Override
    public abstract void executeConnection(Activity activity);
}
