/*
 * Fetches the session user's tenant request templates, restricted by two filters to the SMS type
 * and to system templates only, and reports the first template returned. The filters are put into
 * an SMSRequestSearchFilter and sent as JSON in the search query parameter, next to a default
 * SMSRequestTemplatesArguments sent as JSON in the args parameter. The URL uses a fixed https
 * scheme and a fixed host literal. executeConnection creates a background task, attaches a
 * listener built from the activity, and starts it. An empty list gives a null template with no
 * error, and failures become a ConnectionTaskError in the result.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.common.Filter;
import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRequestSearchFilter;
import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRequestTemplate;
import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRequestTemplatesArguments;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.model.common.RestConstants;
import com.dorlenia.r4e.mobile.application.android.model.common.ThriftConstants;
import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRestConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets the first system SMS request template of the session user's tenant.
 */
public class GetSMSRequestTemplatesConnectionWrapper extends BaseConnectionWrapperImpl<SMSRequestTemplate> {

    private static final String TAG = GetSMSRequestTemplatesConnectionWrapper.class.getSimpleName();

    /**
     * Replaced on every executeConnection call, so getTask returns the latest task, or null before
     * the first call.
     */
    private SMSRequestTemplates mSMSRequestTemplates;


    /**
     * {@code GetSMSRequestTemplatesConnectionWrapper} responsible for building up the url and get the SMSRequestTemplates from
     * System from appropriate remote end point.
     *
     * @param responseListener Listener of type {@link SMSRequestTemplate}
     */
    public GetSMSRequestTemplatesConnectionWrapper(ResponseListener<SMSRequestTemplate> responseListener) {
        super(responseListener);
    }

    @Override public void executeConnection(Activity activity) {
        mSMSRequestTemplates = new SMSRequestTemplates(activity);
        ResponseListener<ConnectionTaskResult<SMSRequestTemplate>> responseListener = buildWrapperListener(activity);
        mSMSRequestTemplates.setResponseListener(responseListener);
        // The null argument is unused, because the task builds its whole request itself.
        mSMSRequestTemplates.executeConnection(null);
    }


    @Override public BaseConnectionTask getTask() {
        return mSMSRequestTemplates;
    }


    private class SMSRequestTemplates extends BaseConnectionTask<Void, Void, ConnectionTaskResult<SMSRequestTemplate>> {

        public SMSRequestTemplates(Context context) {
            super(context);
        }

        @Override protected ConnectionTaskResult<SMSRequestTemplate> doInBackground(Void... params) {


            // All paths return this object, set either to a template (which may be null) or to an
            // error.
            ConnectionTaskResult<SMSRequestTemplate> result = new ConnectionTaskResult<>();

            HttpURLConnection httpURLConnection = null;
            try {
                //Session User
                User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();

                Gson gson = new Gson();
                // The first filter limits the template type to SMS and holds a single value.
                List<Object> values = new ArrayList<>();
                values.add(ThriftConstants.REST_FILTER_REQUEST_REVIEW_TYPE_VALUE_SMS);
                Filter filter = new Filter(ThriftConstants.FILTER_RRFACT_TYPE, values);

                // The second filter passes the REST true string, so that only system templates are
                // returned.
                List<Object> values2 = new ArrayList<>();
                values2.add(RestConstants.REST_TRUE_STRING);
                Filter filter2 = new Filter(SMSRestConstants.REST_FILTER_REQUEST_REVIEW_SYSTEM_TEMPLATES_ONLY, values2);

                // Both filters go into one list, so the server receives them together in a single
                // search object.
                List<Filter> filters = new ArrayList<>();
                filters.add(filter);
                filters.add(filter2);

                SMSRequestSearchFilter sr = new SMSRequestSearchFilter();
                sr.setFilters(filters);


                Uri.Builder builder = new Uri.Builder();
                // appendQueryParameter percent-encodes both JSON values. The args value is a
                // freshly constructed SMSRequestTemplatesArguments with its default field values.
                builder = builder.scheme("https").encodedAuthority("dev-app.example").appendPath("api")
                        .appendPath("tenants").appendPath(String.valueOf(user.getTenantID()))
                        .appendPath("request-templates")
                        .appendQueryParameter("args", gson.toJson(new SMSRequestTemplatesArguments()))
                        .appendQueryParameter("search", gson.toJson(sr));
                Uri uri = builder.build();
                httpURLConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                ConnectionUtil.setURLConnectionHeaderProperty(httpURLConnection,
                        ConnectionUtil.GET, null, mActivityContext);
                httpURLConnection.connect();

                int httpResponseCode = httpURLConnection.getResponseCode();
                // Any status other than 200 becomes an error carrying the server's code and
                // message. No template is set in that case.
                if (httpResponseCode != HttpURLConnection.HTTP_OK) {
                    result.setError(
                            new ConnectionTaskError(httpResponseCode, httpURLConnection.getResponseMessage()));
                } else {
                    // Reads the whole body into memory using the platform default charset before
                    // it is parsed.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder jsonText = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonText.append(line);
                        // Adds back the line breaks that readLine removed; JSON parsing ignores
                        // them.
                        jsonText.append("\n");
                    }
                    reader.close();

                    // The TypeToken keeps the generic element type, so Gson builds
                    // SMSRequestTemplate objects instead of generic maps.
                    List<SMSRequestTemplate> SMSRequestTemplates = gson
                            .fromJson(jsonText.toString(), new TypeToken<List<SMSRequestTemplate>>() {
                            }.getType());
                    // Gson returns null for an empty body. For example, [] or an empty body gives
                    // a null result, and [a, b] gives a.
                    if (SMSRequestTemplates != null && !SMSRequestTemplates.isEmpty()) {
                        result.setResult(SMSRequestTemplates.get(0));
                    } else {
                        // Records success with no template, so the listener sees no error and must
                        // handle a null template.
                        result.setResult(null);
                    }


                }
            } catch (IOException e) {
                Log.e(TAG, "IOException http connection" + e.toString());
                // Connection, read and malformed-JSON failures all end up as GENERIC_ERROR_CODE
                // with the exception message.
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } catch (Exception ex) {
                Log.e(TAG, "Exception occurred while calling" + ex.getMessage(), ex);
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

            } finally {
                // A failure to disconnect records an error even if a template has already been
                // set.
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception ex) {
                        Log.e(TAG, "Error in http connection" + ex.toString());
                        result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

                    }
                }
            }
            return result;
        }
    }
}
