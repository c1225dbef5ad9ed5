/*
 * Sends a social post payload as JSON to the current tenant's scheduled-location-posts API and
 * reports success or failure to a listener. A caller sets the public publishSocialPostPayload
 * field, then calls executeConnection, which creates the background task and attaches the base
 * class's wrapper listener. The task builds the URL from the server scheme resource, the server
 * address and the session user's tenant ID, serialises the payload with Gson, and posts it through
 * ConnectionUtil. A 200 reply yields a new ConnectionResponse; other statuses and exceptions yield
 * a ConnectionTaskError.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls.socialPosting;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.PublishSocialPostPayload;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PublishSocialPostConnectionWrapper extends BaseConnectionWrapperImpl<ConnectionResponse>
{
    /**
     * Read by the task when it runs, so it must be set before executeConnection; Gson serialises a
     * null payload as the JSON literal null.
     */
    public PublishSocialPostPayload publishSocialPostPayload;
    private static final String TAG = PublishSocialPostConnectionWrapper.class.getSimpleName();

    /**
     * Task of the latest executeConnection call, returned by getTask; null until executeConnection
     * runs.
     */
    private ConnectionTask mConnectionTask;
    /**
     * Constructor gets a response client listener which gets the send result of the task later on.
     *
     * @param responseClientListener The response client listener.
     */
    public PublishSocialPostConnectionWrapper(final ResponseListener<ConnectionResponse> responseClientListener)
    {
        super(responseClientListener);
    }

    /*
     *  (non-Javadoc)
     * @see com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl#executeConnection(android.app.Activity)
     */
    @Override
    public void executeConnection(final Activity activityContext)
    {
        // A fresh task is made on each call; the field keeps only the latest one.
        mConnectionTask = new ConnectionTask(activityContext);
        final ResponseListener<ConnectionTaskResult<ConnectionResponse>> listener = buildWrapperListener(activityContext);
        mConnectionTask.setResponseListener(listener);
        // Parameters are null because the task takes its inputs from the payload field and the
        // user session.
        mConnectionTask.executeConnection(null);
    }

    /*
     *  (non-Javadoc)
     * @see com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl#getTask()
     */
    @Override
    public BaseConnectionTask getTask()
    {
        return mConnectionTask;
    }

    /**
     * Posts the social post payload to the tenant's scheduled-location-posts endpoint.
     */
    private class ConnectionTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<ConnectionResponse>>
    {
        /**
         * Constructor
         *
         * @param activityContext
         */
        public ConnectionTask(final Context activityContext)
        {
            super(activityContext);
        }

        @Override
        protected ConnectionTaskResult<ConnectionResponse> doInBackground(Void... params)
        {
            // Receives either a result or an error and is returned on every path.
            final ConnectionTaskResult<ConnectionResponse> returnResult = new ConnectionTaskResult<ConnectionResponse>();

            HttpURLConnection urlConnection = null;
            try
            {
                // The tenant ID used in the request path comes from the current session's user.
                User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();
                String publishSocialPostJson = new Gson().toJson(publishSocialPostPayload);
                Uri.Builder builder = new Uri.Builder();
                // URL shape is scheme, server address, then
                // /api/tenants/{tenantID}/scheduled-location-posts, e.g. tenant 42 gives
                // .../api/tenants/42/scheduled-location-posts; encodedAuthority takes the server
                // address as-is, while appendPath encodes each segment.
                builder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(ConnectionUtil.getServerURL())
                        .appendPath("api")
                        .appendPath("tenants")
                        .appendPath(String.valueOf(user.getTenantID()))
                        .appendPath("scheduled-location-posts")
                        .build();

                final URL url = new URL(builder.build().toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                // ConnectionUtil is given the POST method, the JSON body and the context to
                // prepare the request before connect.
                ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.POST, publishSocialPostJson,
                                                              mActivityContext);

                urlConnection.connect();
                final int httpStatus = urlConnection.getResponseCode();
                // Only 200 counts as success; any other status, 201 included, takes the error
                // branch.
                if (httpStatus == HttpURLConnection.HTTP_OK)
                {
                    final BufferedReader reader =
                        new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder jsonString = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        jsonString.append(line).append("\n");
                    }
                    reader.close();

                    ConnectionResponse publishResponse = new ConnectionResponse();

                    // Success is reported with a new ConnectionResponse.
                    returnResult.setResult(publishResponse);
                }
                else
                {
                    // read the error body and create an error object
                    final BufferedReader reader =
                        new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                    StringBuilder jsonString = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        jsonString.append(line).append("\n");
                    }
                    reader.close();

                    // The error carries the HTTP status and reason phrase.
                    ConnectionTaskError error = new ConnectionTaskError(httpStatus, urlConnection.getResponseMessage());
                    returnResult.setError(error);
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error in http connection" + e.toString());
                // IOExceptions, such as network failures, map to the generic error code with the
                // exception message.
                returnResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception occurred while calling " + "filter-by-access-2 " + e.getMessage(),
                      e);
                // Any other exception, such as a failure building the URL or serialising the
                // payload, also maps to the generic error code.
                returnResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            }
            finally
            {
                // Disconnect runs only if a connection was opened; a failure here also records a
                // generic error.
                if (urlConnection != null)
                {
                    try
                    {
                        urlConnection.disconnect();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Error in http connection" + e.toString());
                        returnResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
                    }
                }
            }
            return returnResult;
        }
    }
}
