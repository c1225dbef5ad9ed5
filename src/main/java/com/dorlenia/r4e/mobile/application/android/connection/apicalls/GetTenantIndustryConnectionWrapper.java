/*
 * Fetches the signed-in user's tenant record over HTTP and extracts its industry category.
 * executeConnection builds a fresh task and hands it a listener from the base wrapper; the task's
 * background method does the GET, parses the JSON body and returns either the category or a
 * ConnectionTaskError. On success the category is also written to the static
 * IndustryCategoryIconManager.industryCategory, so other code can read the last fetched value
 * without going through the listener.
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
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.sms.IndustryCategoryIconManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetTenantIndustryConnectionWrapper extends BaseConnectionWrapperImpl<String> {
    private static final String TAG = GetTenantIndustryConnectionWrapper.class.getSimpleName();

    /**
     * Replaced on every executeConnection call, so getTask returns null before the first call and
     * otherwise the most recent task.
     */
    private GetTenantIndustryConnectionTask mGetTenantIndustryConnectionTask;

    public GetTenantIndustryConnectionWrapper(ResponseListener<String> responseListener) {
        super(responseListener);
    }

    @Override
    public void executeConnection(Activity context) {
        mGetTenantIndustryConnectionTask = new GetTenantIndustryConnectionTask(context);
        ResponseListener<ConnectionTaskResult<String>> responseListener = buildWrapperListener(context);
        mGetTenantIndustryConnectionTask.setResponseListener(responseListener);
        // The task's params type is Void, and doInBackground never reads its arguments, so null is
        // passed.
        mGetTenantIndustryConnectionTask.executeConnection(null);
    }

    @Override
    public BaseConnectionTask getTask() {
        return mGetTenantIndustryConnectionTask;
    }

    private class GetTenantIndustryConnectionTask extends
            BaseConnectionTask<Void, Void, ConnectionTaskResult<String>> {

        public GetTenantIndustryConnectionTask(Context context) {
            super(context);
        }

        @Override
        protected ConnectionTaskResult<String> doInBackground(Void... params) {
            ConnectionTaskResult<String> connectionTaskResult = new ConnectionTaskResult<String>();
            HttpURLConnection urlConnection = null;

            try {
                // If there is no session or no user, the NullPointerException lands in the generic
                // Exception handler and becomes a GENERIC_ERROR_CODE error.
                User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();

                Uri.Builder builder = new Uri.Builder();
                // encodedAuthority takes the server host[:port] as is, without escaping; for
                // tenant ID 42 the path becomes /api/tenants/42.
                builder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(ConnectionUtil.getServerURL())
                        .appendPath("api")
                        .appendPath("tenants")
                        .appendPath(String.valueOf(user.getTenantID()))
                        .build();

                URL url = new URL(builder.build().toString());
                urlConnection = (HttpURLConnection) url.openConnection();

                // Headers are set before connect because HttpURLConnection rejects request
                // property changes once connected.
                ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.GET, null, mActivityContext);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();

                // Only 200 counts as success; any other code, 204 included, goes to the error
                // branch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so one newline is added back per line;
                        // JSON parsing ignores it.
                        stringBuilder.append(line).append("\n");
                    }

                    reader.close();

                    JSONObject tenantInfoResult = new JSONObject(stringBuilder.toString());

                    String industry = null;

                    // A missing or JSON null industry leaves the category null.
                    if (!tenantInfoResult.isNull("industry")) {
                        // A non-object industry value fails this cast, and a missing category
                        // makes get throw JSONException. A JSON null category returns
                        // JSONObject.NULL, which fails the String cast. The generic handler
                        // catches all three.
                        JSONObject industryObject = (JSONObject)tenantInfoResult.get("industry");
                        industry = (String)industryObject.get("category");
                    }

                    // Written on every successful parse, including null; failed calls leave the
                    // previous value in place.
                    IndustryCategoryIconManager.industryCategory = industry;

                    connectionTaskResult.setResult(industry);
                } else {
                    // The error carries the real HTTP status and reason phrase, not the generic
                    // code.
                    connectionTaskResult.setError(new ConnectionTaskError(responseCode, urlConnection.getResponseMessage()));
                    Log.e(TAG, "Error in http connection getLocations" + urlConnection.getResponseMessage());
                }

            } catch (IOException e) {
                Log.e(TAG, "Error in http connection" + e.toString());
                // Connection, response-code and read failures end up here, with the generic code
                // and the exception message.
                connectionTaskResult
                        .setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while calling getLocations " + e.getMessage(), e);
                // JSON parsing and cast failures, and any other runtime error, are reported the
                // same way as I/O failures.
                connectionTaskResult
                        .setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } finally {
                if (urlConnection != null) {
                    try {
                        // If disconnect throws, an error is set after a result may already have
                        // been stored.
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in http connection getLocations" + e.toString());
                        connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE,
                                e.getMessage()));
                    }
                }
            }
            return connectionTaskResult;
        }
    }
}
