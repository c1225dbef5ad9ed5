/*
 * Fetches the record for the session user's tenant with an HTTP GET to api/tenants/{tenantId} and
 * parses the body into a Tenant. Before returning, the background task stores the tenant in
 * UserConfigManager and copies the tenant's industry category into IndustryCategoryIconManager's
 * static field. Both side effects therefore happen on the task's thread before the listener
 * receives the result. executeConnection creates the task, attaches the listener built from the
 * activity, and starts it.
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
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.user.Tenant;
import com.dorlenia.r4e.mobile.application.android.model.user.TenantIndustry;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.sms.IndustryCategoryIconManager;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wrapper class that retrieves the tenant details of the session user's tenant
 */
public class GetTenantConnectionWrapper extends BaseConnectionWrapperImpl<Tenant> {
    private static final String TAG = GetTenantConnectionWrapper.class.getSimpleName();

    /**
     * Replaced on every executeConnection call; getTask returns it, or null before the first call.
     */
    private GetTenantConnectionTask mGetTenantConnectionTask;

    public GetTenantConnectionWrapper(ResponseListener<Tenant> responseListener) {
        super(responseListener);
    }

    @Override
    public void executeConnection(Activity activity) {
        mGetTenantConnectionTask = new GetTenantConnectionTask(activity);
        ResponseListener<ConnectionTaskResult<Tenant>> responseListener = buildWrapperListener(activity);
        mGetTenantConnectionTask.setResponseListener(responseListener);
        // The null argument is unused, because the request is built entirely from the session
        // user.
        mGetTenantConnectionTask.executeConnection(null);
    }

    @Override
    public BaseConnectionTask getTask() {
        return mGetTenantConnectionTask;
    }

    private class GetTenantConnectionTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<Tenant>> {

        public GetTenantConnectionTask(Context context) {
            super(context);
        }

        @Override
        protected ConnectionTaskResult<Tenant> doInBackground(Void... params) {
            // Every exit path returns this object, carrying either the tenant or an error.
            ConnectionTaskResult<Tenant> result = new ConnectionTaskResult<>();

            // Held outside the try so that the finally block can disconnect it.
            HttpURLConnection httpURLConnection = null;
            try {
                //Session User
                User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();
                Uri.Builder builder = new Uri.Builder();
                // api/tenants/{tenantId}
                builder = builder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(ConnectionUtil.getServerURL()).appendPath("api").appendPath("tenants")
                        .appendPath(String.valueOf(user.getTenantID()));
                Uri uri = builder.build();
                httpURLConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                ConnectionUtil.setURLConnectionHeaderProperty(httpURLConnection,
                        ConnectionUtil.GET, null, mActivityContext);
                httpURLConnection.connect();

                int httpResponseCode = httpURLConnection.getResponseCode();
                // Any status other than 200 becomes an error, and none of the caching below runs.
                if (httpResponseCode != HttpURLConnection.HTTP_OK) {
                    result.setError(
                            new ConnectionTaskError(httpResponseCode, httpURLConnection.getResponseMessage()));
                    Log.e(TAG, "Error in http connection getLocations" + httpURLConnection.getResponseMessage());
                } else {
                    // The body is read in full with the platform default charset before parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder jsonText = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonText.append(line);
                        jsonText.append("\n");
                    }
                    reader.close();
                    Gson gson = new Gson();
                    // An empty body makes Gson return null; the calls that follow then throw, and
                    // the generic catch reports GENERIC_ERROR_CODE.
                    Tenant tenant = gson.fromJson(jsonText.toString(), Tenant.class);

                    // The tenant is cached before the result is set, so the configuration already
                    // holds it by the time the listener fires.
                    UserConfigManager.UserConfigManagerInstance.addTenant(tenant);
                    TenantIndustry industry = tenant.getIndustry();
                    // When the tenant has no industry, the static category is left unchanged and
                    // keeps whatever value it held before.
                    if (industry != null) {
                        IndustryCategoryIconManager.industryCategory = industry.getCategory();
                    }
                    result.setResult(tenant);

                }
            } catch (IOException e) {
                Log.e(TAG, "Error in http connection" + e.toString());
                // Connection, read and malformed-JSON failures are reported as GENERIC_ERROR_CODE
                // with the exception message.
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } catch (Exception ex) {
                Log.e(TAG, "Exception occurred while calling getLocations " + ex.getMessage(), ex);
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

            } finally {
                // A failure to disconnect records an error even after the tenant has been cached
                // and set as the result.
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception ex) {
                        Log.e(TAG, "Error in http connection getLocations" + ex.toString());
                        result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

                    }

                }

            }
            return result;
        }
    }
}
