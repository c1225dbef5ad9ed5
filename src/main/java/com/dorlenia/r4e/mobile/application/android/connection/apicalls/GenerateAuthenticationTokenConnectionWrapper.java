/*
 * Asks the server to send an authentication email by issuing a PUT to
 * {scheme}://{serverUrl}/api/auth/send-auth-email with a JSON body holding the email. Callers set
 * the email and server URL, then call executeConnection. That method builds a task bound to the
 * activity, attaches the listener from buildWrapperListener, and starts it. The task reads both
 * fields from the outer wrapper while it runs. Non-200 statuses and thrown exceptions are turned
 * into a ConnectionTaskError on the returned result.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class GenerateAuthenticationTokenConnectionWrapper extends BaseConnectionWrapperImpl<ConnectionResponse> {

    private static final String TAG = GenerateAuthenticationTokenConnectionWrapper.class.getSimpleName();

    /**
     * Null until executeConnection runs, so getTask returns null before the first call; each call
     * replaces it with a new task.
     */
    private GenerateAuthenticationTokenTask mConnectionTask;

    /**
     * Read by the running task, so it must be set before executeConnection. A null value makes
     * JSONObject.put drop the key, sending "{}" as the body.
     */
    private String mEmail;
    /**
     * Inserted with encodedAuthority, so it is used as-is and may carry host:port; it is not
     * escaped.
     */
    private String mServerUrl;

    public GenerateAuthenticationTokenConnectionWrapper(ResponseListener<ConnectionResponse> wrapperListener) {
        super(wrapperListener);
    }

    @Override
    public void executeConnection(Activity context) {

        //Init the task
        mConnectionTask = new GenerateAuthenticationTokenTask(context);

        //Pass response listeners to task
        ResponseListener<ConnectionTaskResult<ConnectionResponse>> taskListener = buildWrapperListener(context);
        // The listener is set before the task starts so the result produced in doInBackground has
        // somewhere to go.
        mConnectionTask.setResponseListener(taskListener);

        //Execute
        mConnectionTask.executeConnection(null);
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    @Override
    public BaseConnectionTask getTask() {
        return mConnectionTask;
    }

    private class GenerateAuthenticationTokenTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<ConnectionResponse>>{

        private GenerateAuthenticationTokenTask(Context context) {
            super(context);
        }

        @Override
        protected ConnectionTaskResult<ConnectionResponse> doInBackground(Void... params) {

            ConnectionTaskResult<ConnectionResponse> connectionTaskResult = new ConnectionTaskResult<ConnectionResponse>();
            HttpURLConnection urlConnection = null;

            // URL is {scheme}://{serverurl}/api/auth/send-auth-email

            try {
                // Create URI
                final Uri.Builder builder = new Uri.Builder();

                // Add Scheme
                builder.scheme(mActivityContext.getString(R.string.server_scheme)).encodedAuthority(mServerUrl)
                        .appendPath("api").appendPath("auth")
                        .appendPath("send-auth-email").build();

                // Scheme comes from the string resource, authority from mServerUrl, then three
                // fixed path segments; a bad scheme or authority surfaces here as
                // MalformedURLException.
                URL url = new URL(builder.build().toString());

                // Create connection
                urlConnection = (HttpURLConnection) url.openConnection();

                JSONObject requestParams = new JSONObject();
                requestParams.put("email", mEmail);

                // Set connection headers
                ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.PUT, requestParams.toString(), mActivityContext);

                // Connect
                urlConnection.connect();

                // Get the connection response status code
                int statusCode = urlConnection.getResponseCode();

                // Only exactly 200 counts as success; 201 or 204 take the error branch. On success
                // the response body is never read and an empty ConnectionResponse is returned.
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    connectionTaskResult.setResult(new ConnectionResponse());

                } else {
                    //Connection returned an error. Pass along the error code
                    connectionTaskResult.setError(new ConnectionTaskError(statusCode, urlConnection
                            .getResponseMessage()));
                }

            } catch (MalformedURLException e) {

                // Caught before the general handler because MalformedURLException is itself an
                // Exception; both branches record GENERIC_ERROR_CODE with the exception message.
                Log.e(TAG, "Error in http connection" + e.toString());
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));

            } catch (Exception ex) {

                Log.e(TAG, "Exception occurred while calling send-auth-email " + ex.getMessage(), ex);
                // Covers JSON building failures, I/O errors from connect or getResponseCode, and
                // any runtime exception, so doInBackground does not throw.
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

            } finally {

                if (urlConnection != null) {

                    try {
                        // Runs whether or not the request succeeded; a failure here records an
                        // error on the same result after any value set above.
                        urlConnection.disconnect();
                    } catch (Exception ex) {
                        Log.e(TAG, "Error in http connection" + ex.toString());
                        connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));
                    }

                }
            }

            // Never null; it carries whichever result or error was set last.
            return connectionTaskResult;
        }
    }
}
