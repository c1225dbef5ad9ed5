/*
 * Sends an SMS request as JSON in a PUT to /api/tenants/<tenantID>/requests/send on the configured
 * server. The tenant ID comes from the user in the current UserSessionManager session. The caller
 * assigns the public request field before executeConnection, which starts a new SendSMSTask with
 * the listener from buildWrapperListener. HTTP 200 gives an empty ConnectionResponse; any other
 * status reads the error body and reports the first nested error's code and message, falling back
 * to the HTTP status and reason phrase when the body has no such error.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls;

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
import com.dorlenia.r4e.mobile.application.android.model.error.Detail;
import com.dorlenia.r4e.mobile.application.android.model.error.Error_;
import com.dorlenia.r4e.mobile.application.android.model.error.ResponseError;
import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRequest;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SendSMSConnectionWrapper extends BaseConnectionWrapperImpl<ConnectionResponse>{

    private static final String TAG = SendSMSConnectionWrapper.class.getSimpleName();

    private SendSMSTask mSendSMSTask;
    /**
     * Read and serialized only when the task runs on its background thread, so it must be assigned
     * before executeConnection.
     */
    public SMSRequest request;

    public SendSMSConnectionWrapper(final ResponseListener<ConnectionResponse> aListener) {
        super(aListener);
    }

    @Override
    public void executeConnection(Activity aActivityContext) {
        // Each call replaces the task returned by getTask.
        mSendSMSTask = new SendSMSTask(aActivityContext);
        ResponseListener<ConnectionTaskResult<ConnectionResponse>> wrapperListener = buildWrapperListener(aActivityContext);
        mSendSMSTask.setResponseListener(wrapperListener);
        mSendSMSTask.executeConnection(null);
    }

    @Override
    public BaseConnectionTask getTask() {
        return mSendSMSTask;
    }

    private class SendSMSTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<ConnectionResponse>> {

        private SendSMSTask(Context activityContext) {
            super(activityContext);
        }

        @Override
        protected ConnectionTaskResult<ConnectionResponse> doInBackground(final Void... aParams) {
            ConnectionTaskResult<ConnectionResponse> connectionTaskResult = new ConnectionTaskResult<ConnectionResponse>();
            HttpURLConnection connection = null;

            try {

                // If no session or user exists, the resulting NullPointerException ends in the
                // generic catch as a GENERIC_ERROR_CODE error.
                User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();

                Gson gson = new Gson();

                String postData = gson.toJson(request);

                Uri.Builder uriBuilder =   new Uri.Builder();
                uriBuilder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(ConnectionUtil.getServerURL())
                        .appendPath("api")
                        .appendPath("tenants")
                        .appendPath(String.valueOf(user.getTenantID()))
                        .appendPath("requests")
                        .appendPath("send")
                        .build();
                // For tenant ID 42 this builds <scheme>://<server>/api/tenants/42/requests/send,
                // with the authority taken from ConnectionUtil.getServerURL.
                String sendSMSUrl = uriBuilder.build().toString();

                URL url = new URL(sendSMSUrl);
                connection = (HttpURLConnection)url.openConnection();
                // Unlike the login call, the body goes out with the PUT method.
                ConnectionUtil.setURLConnectionHeaderProperty(connection, ConnectionUtil.PUT, postData, mActivityContext);


                //open the connection
                connection.connect();

                int responseCode = connection.getResponseCode();

                // Only 200 is success; other 2xx statuses take the error branch.
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    connectionTaskResult.setResult(new ConnectionResponse());
                } else{
                    // For non-200 responses the body is read from the error stream, because
                    // getInputStream throws for status codes of 400 and above. With no body there
                    // is no error stream, and an empty one is read instead.
                    InputStream errorStream = connection.getErrorStream();
                    BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(
                            errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = responseBuffer.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    responseBuffer.close();

                    String error = sb.toString();

                    // Gson returns null for an empty body, which falls through to the HTTP status
                    // fallback. A body that is not valid JSON throws and ends in the generic
                    // catch.
                    ResponseError responseError = gson.fromJson(error, ResponseError.class);
                    if(responseError != null) {
                        Error_ clientError = null;
                        // Fully qualified because the simple name Error would resolve to
                        // java.lang.Error.
                        com.dorlenia.r4e.mobile.application.android.model.error.Error serverError = responseError.getError();
                        if (serverError != null) {
                            Detail detail = serverError.getDetail();
                            if (detail != null){
                                List<Error_> errors = detail.getErrors();
                                // A null errors list throws here and also ends as a generic error.
                                if(!errors.isEmpty()) {
                                    clientError = errors.get(0);
                                    // Only the first error is reported. A code of "1002" becomes
                                    // error code 1002, while a non-numeric code throws
                                    // NumberFormatException and ends as a generic error instead.
                                    connectionTaskResult.setError(new ConnectionTaskError(Integer.parseInt(clientError.getCode()), clientError.getMessage()));
                                } else{
                                    // Each missing level of the nested error falls back to the
                                    // HTTP status and reason phrase, here and in the branches
                                    // below.
                                    connectionTaskResult.setError(new ConnectionTaskError(responseCode,connection.getResponseMessage()));
                                }
                            } else{
                                connectionTaskResult.setError(new ConnectionTaskError(responseCode,connection.getResponseMessage()));
                            }
                        } else{
                            connectionTaskResult.setError(new ConnectionTaskError(responseCode,connection.getResponseMessage()));
                        }
                    } else{
                        connectionTaskResult.setError(new ConnectionTaskError(responseCode,connection.getResponseMessage()));
                    }

                }
            } catch(MalformedURLException e) {
                // Both catch blocks record GENERIC_ERROR_CODE with the exception message; they
                // differ only in what is logged.
                Log.e(TAG, "Error in http connection" + e.toString());
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } catch(Exception e) {
                Log.e(TAG,"Exception occurred while calling login() " + e.getMessage(), e);
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } finally {
                // A failure while disconnecting records a generic error, even if a result or error
                // was already set.
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in http connection" + e.toString());
                    connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
                }

            }

            return connectionTaskResult;
        }
    }
}
