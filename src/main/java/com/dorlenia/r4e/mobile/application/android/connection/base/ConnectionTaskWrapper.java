package com.dorlenia.r4e.mobile.application.android.connection.base;

import android.app.Activity;

/**
 * The Interface ConnectionTaskWrapper is responsible for informing clients of the expected response
 * they would receive as well as returning the caller a result as a ConnectionTaskResult.
 *
 * @param <T> the generic type
 */
interface ConnectionTaskWrapper<T> {
    void executeConnection(Activity activity);
    BaseConnectionTask getTask();
    /**
     * The activity given here supplies the message strings. It is also the one a 401 may log the
     * user out from.
     */
    ResponseListener<ConnectionTaskResult<T>>  buildWrapperListener(Activity activity);
}
