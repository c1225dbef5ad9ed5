package com.dorlenia.r4e.mobile.application.android.connection.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.util.Util;

/**
 * The Class BaseConnectionTask is the base class required to run any network
 * request asynchronously via a thread. Running tasks are registered with the
 * ConnectionTaskManager so they can be cancelled together.
 *
 * @param <Params> the generic type
 * @param <Progress> the generic type
 * @param <Result> the type of the result
 */
public abstract class BaseConnectionTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ResponseListener<Result> mListener;
    protected Context mActivityContext;

    /**
     * Instantiates a new base connection task.
     * @param context the activity context
     */
    public BaseConnectionTask(Context context) {
        mActivityContext = context;
    }

    /**
     * Sets the listener to receives results when or if request is complete
     * or if there was an error.
     * @param responseListener listener
     */
    public void setResponseListener(ResponseListener<Result> responseListener) {
        mListener = responseListener;
    }

    @Override
    protected void onPostExecute(Result result) {

        // Runs on the UI thread once the background work has finished. The task is deregistered
        // first, so a later cancelAllTasks no longer reaches a task that has already delivered its
        // result.
        ConnectionTaskManager.ConnectionTaskManagerInstance.removeTaskOnComplete(this);

        if(mListener != null) {

            // if something has gone wrong and we don't have a response for some
            // unknown reason then go ahead and notify the listener an error occurred.
            if(result != null) {
                mListener.onRequestComplete(result);
            }
            else {
                // A null result is reported as an error with GENERIC_ERROR_CODE (-1), so
                // onRequestComplete never receives null.
                mListener.onError(ConnectionErrorHandler.GENERIC_ERROR_CODE,
                        mActivityContext.getString(R.string.empty_response));
            }
        }
    }

    @Override
    protected void onPreExecute() {

        // pre check, avoid executing the task if the user was not connected to network
        if(!Util.isOnline(mActivityContext)) {
            // When the device is offline, the listener is told here and the task is cancelled
            // before it is ever registered with the manager.
            if(mListener != null) {
                mListener.onError(ConnectionErrorHandler.NOT_CONNECTED_TO_NETWORK_ERROR_CODE,
                        				mActivityContext.getString(ConnectionErrorHandler.errorcode_to_message_map.get(ConnectionErrorHandler.NOT_CONNECTED_TO_NETWORK_ERROR_CODE, R.string.GENERIC_ERROR)));
            }
            // Once cancelled, onPostExecute is not delivered. The removal in onCancelled then
            // finds nothing, because this task was never added.
            cancelTask();
        }
        else {
            ConnectionTaskManager.ConnectionTaskManagerInstance.registerConnectionTask(this);
        }
    }

    @Override
    protected void onCancelled() {
        // Called instead of onPostExecute for a cancelled task, so the listener gets no completion
        // callback from it.
        ConnectionTaskManager.ConnectionTaskManagerInstance.removeTaskOnCancel(this);
    }

    /**
     * Execute connection task.
     * @param params the params
     */
    public void executeConnection(Params[] params) {

        // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than on the serial default.
        // Executing an instance a second time throws IllegalStateException. Here that is only
        // logged, so the repeated call does nothing.
        try {
            // ensure we are using a thread pool execute but catch any illegal
            // state exceptions in case of reuse.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        catch(IllegalStateException ex) {
            Log.e("BaseConnectionTask", "Task already running");
        }

    }

    /**
     * Cancel task. Don't allow it to cancel again if it has already been cancelled.
     */
    public void cancelTask() {
        // cancel(true) may interrupt the background thread while it is running.
        if(!isCancelled()) {
            cancel(true);
        }
    }
}
