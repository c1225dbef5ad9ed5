/*
 * Fetches the session user's tenant locations with an HTTP GET, reads the JSON array one element
 * at a time into Location objects, sorts them, and returns them as a FeedConnectionResponse.
 * executeConnection creates a background task, attaches a listener built from the activity, and
 * starts the task. The task reads mSearchRequest only when its background work runs, so
 * setSearchRequest must be called before executeConnection. HTTP, I/O and other failures never
 * escape: each becomes a ConnectionTaskError stored in the returned result.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.location.GetLocationsSearchRequest;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetLocationsConnectionWrapper extends BaseConnectionWrapperImpl<FeedConnectionResponse<Location>> {

    private static final String TAG = GetLocationsConnectionWrapper.class.getSimpleName();

    /**
     * Replaced on every executeConnection call, so getTask returns the most recently started task,
     * or null before the first call.
     */
    private LocationConnectionTask mLocationConnectionTask;

    /**
     * Serialized by Gson into the search query parameter; if it was never set, Gson writes the
     * literal text null.
     */
    private GetLocationsSearchRequest mSearchRequest;

    public GetLocationsConnectionWrapper(ResponseListener<FeedConnectionResponse<Location>> responseListener) {
        super(responseListener);
    }

    @Override
    public void executeConnection(Activity activity) {
        mLocationConnectionTask = new LocationConnectionTask(activity);
        // The listener built from the activity receives the task's ConnectionTaskResult, which
        // holds either the sorted feed or an error.
        ResponseListener<ConnectionTaskResult<FeedConnectionResponse<Location>>> responseListener = buildWrapperListener(
                activity);
        mLocationConnectionTask.setResponseListener(responseListener);
        // The argument is null because doInBackground ignores its params and takes all its input
        // from the outer wrapper's fields.
        mLocationConnectionTask.executeConnection(null);
    }

    public void setSearchRequest(GetLocationsSearchRequest searchRequest) {
        mSearchRequest = searchRequest;
    }

    @Override
    public BaseConnectionTask getTask() {
        return mLocationConnectionTask;
    }

    private class LocationConnectionTask
            extends BaseConnectionTask<Void, Void, ConnectionTaskResult<FeedConnectionResponse<Location>>> {

        public LocationConnectionTask(Context context) {
            super(context);
        }

        @Override
        protected ConnectionTaskResult<FeedConnectionResponse<Location>> doInBackground(Void... params) {
            // Every path returns this one object, carrying either a response or an error, and
            // never throws.
            ConnectionTaskResult<FeedConnectionResponse<Location>> result = new ConnectionTaskResult<>();

            // Declared outside the try so that the finally block can disconnect it whether or not
            // an exception was raised.
            HttpURLConnection httpURLConnection = null;
            try {
                //Session User
                User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();

                Gson gson = new Gson();

                // api/tenants/{tenantId}/r4e-locations?search=...
                Uri.Builder builder = new Uri.Builder();
                // encodedAuthority uses the server URL as given, while appendPath and
                // appendQueryParameter percent-encode their values, so the JSON search arrives
                // escaped. For tenant 42 the path is api/tenants/42/r4e-locations?search=<encoded
                // JSON>.
                builder = builder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(ConnectionUtil.getServerURL()).appendPath("api")
                        .appendPath("tenants").appendPath(String.valueOf(user.getTenantID())).appendPath("r4e-locations")
                        .appendQueryParameter("search", gson.toJson(mSearchRequest));
                Uri uri = builder.build();
                httpURLConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                ConnectionUtil.setURLConnectionHeaderProperty(httpURLConnection,
                        ConnectionUtil.GET, null, mActivityContext);
                httpURLConnection.connect();

                int httpResponseCode = httpURLConnection.getResponseCode();
                // Any status other than 200 counts as an error, including other 2xx codes, and
                // keeps the server's code and message.
                if (httpResponseCode != HttpURLConnection.HTTP_OK) {
                    result.setError(
                            new ConnectionTaskError(httpResponseCode, httpURLConnection.getResponseMessage()));
                    Log.e(TAG, "Error in http connection getLocations" + httpURLConnection.getResponseMessage());


                } else {
                    // Decodes the body explicitly as UTF-8 and streams it, so the whole response
                    // is never held as a single string.
                    JsonReader reader = new JsonReader(
                            new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                    List<Location> itemsLocal = new ArrayList<>();
                    // If the body is not a JSON array, this throws, and the failure is reported
                    // through one of the catch blocks as GENERIC_ERROR_CODE.
                    reader.beginArray();
                    while (reader.hasNext()) {

                        // Gson consumes exactly one array element from the shared reader on each
                        // pass.
                        Location location = gson.fromJson(reader, Location.class);
                        itemsLocal.add(location);
                    }
                    reader.close();

                    FeedConnectionResponse<Location> response = new FeedConnectionResponse<>();
                    // Sorts by Location's natural ordering, so Location must implement Comparable
                    // or the generic catch reports an error.
                    Collections.sort(itemsLocal);
                    response.setItems(itemsLocal);

                    result.setResult(response);
                }
            } catch (IOException e) {

                // Covers failures to connect, failures to read and malformed JSON, because Gson's
                // syntax errors are IOExceptions.
                Log.e(TAG, "Error in http connection" + e.toString());
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));

            } catch (Exception ex) {
                Log.e(TAG, "Exception occurred while calling getLocations " + ex.getMessage(), ex);
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

            } finally {
                // A failure to disconnect records an error even when a result has already been
                // set.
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
