/*
 * Logs a user in by posting a JSON payload to /api/auth/login2 on a configurable host and turning
 * the JSON array it returns into a FeedConnectionResponse of Login2Response2 items. Callers set
 * the host with setLoginURL and the payload with setLoginUser, then call executeConnection. That
 * creates a task wired to the base wrapper's listener, and the task reads both fields while it
 * runs. Any non-200 status or exception becomes a ConnectionTaskError instead of a result. A
 * nested Gson deserializer builds a UserWrapper and fills its UserConfig from the nested
 * defaultCountry and location members.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.dorlenia.r4e.mobile.application.android.model.login2Response.Login2Response2;
import com.dorlenia.r4e.mobile.application.android.model.user.DefaultCountry;
import com.dorlenia.r4e.mobile.application.android.model.user.LoginConnectionUserPayload;
import com.dorlenia.r4e.mobile.application.android.model.user.UserConfig;
import com.dorlenia.r4e.mobile.application.android.model.user.UserWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Login2ConnectionWrapper extends
        BaseConnectionWrapperImpl<FeedConnectionResponse<Login2Response2>> {

    private static final String TAG = Login2ConnectionWrapper.class.getSimpleName();

    /**
     * Replaced on every executeConnection call; getTask returns null before the first call.
     */
    private LoginConnectionTask mLoginConnectionTask;
    private String              mURL;
    /**
     * Serialized when the task body runs, not when it is set.
     */
    private LoginConnectionUserPayload mLoginUser;

    public Login2ConnectionWrapper(ResponseListener<FeedConnectionResponse<Login2Response2>> responseListener) {
        super(responseListener);
    }

    public void setLoginURL(String url) {
        this.mURL = url;
    }

    @Override
    public void executeConnection(Activity context) {
        // Each call builds a new task, so the URL and user set beforehand are the ones it reads.
        mLoginConnectionTask = new LoginConnectionTask(context);
        ResponseListener<ConnectionTaskResult<FeedConnectionResponse<Login2Response2>>> responseListener = buildWrapperListener(context);
        mLoginConnectionTask.setResponseListener(responseListener);
        mLoginConnectionTask.executeConnection(null);
    }
    
    public void setLoginUser(LoginConnectionUserPayload user){
        this.mLoginUser = user;
    }

    private class LoginConnectionTask extends
            BaseConnectionTask<Void, Void, ConnectionTaskResult<FeedConnectionResponse<Login2Response2>>> {

        private LoginConnectionTask(Context context) {
            super(context);
        }

        @Override
        protected ConnectionTaskResult<FeedConnectionResponse<Login2Response2>> doInBackground(Void... params) {
            ConnectionTaskResult<FeedConnectionResponse<Login2Response2>> feedConnectionTaskResult = new ConnectionTaskResult<FeedConnectionResponse<Login2Response2>>();
            HttpURLConnection urlConnection = null;

            try {
                Gson gson = new Gson();
                // The same Gson instance later parses the response. A null mLoginUser serializes
                // to the JSON text null.
                String json = gson.toJson(mLoginUser);
                
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(mURL)
                        .appendPath("api")
                        .appendPath("auth")
                        .appendPath("login2")
                        .build();

                URL url = new URL(builder.build().toString());

                urlConnection = (HttpURLConnection) url.openConnection();
                
                // The POST method and JSON body go to ConnectionUtil before connect, since request
                // properties cannot change after connecting.
                ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.POST, json, mActivityContext);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                // Only 200 is treated as success; other 2xx codes are reported as errors.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops terminators, so a newline is re-added per line; the JSON
                        // parse ignores it.
                        stringBuilder.append(line).append("\n");
                    }

                    reader.close();

                    // Parsing the Response
                    Type type = new TypeToken<List<Login2Response2>>(){}.getType(); 
                    // An empty body leaves the builder empty, and Gson returns null for an empty
                    // document, so the items list is null.
                    List<Login2Response2> login2Response = gson.fromJson(stringBuilder.toString(), type);
                    
                    FeedConnectionResponse<Login2Response2> login2ResponseItems = new FeedConnectionResponse<Login2Response2>();
                    login2ResponseItems.setItems(login2Response);

                    feedConnectionTaskResult.setResult(login2ResponseItems);

                } else {
                    // A non-200 response yields no result, only the HTTP status code and reason
                    // phrase.
                    feedConnectionTaskResult.setError(new ConnectionTaskError(responseCode, urlConnection
                            .getResponseMessage()));
                }

            } catch (MalformedURLException e) {
                // Only malformed URLs are caught here; other IOExceptions reach the next handler,
                // which uses the same generic code.
                Log.e(TAG, "Error in http connection" + e.toString());
                feedConnectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e
                        .getMessage()));

            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while calling login() " + e.getMessage(), e);
                feedConnectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e
                        .getMessage()));
            } finally {
                if (urlConnection != null) {
                    try {
                        // A failing disconnect sets an error even if a result was already stored.
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in http connection" + e.toString());
                        feedConnectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e
                                .getMessage()));
                    }
                }
            }

            return feedConnectionTaskResult;
        }

    }

    @Override
    public BaseConnectionTask getTask() {
        return mLoginConnectionTask;
    }

    
    /**
     * Builds a UserWrapper from a JSON object, then moves its defaultCountry and location members
     * into a fresh UserConfig attached to the wrapper.
     */
    private class UserWrapperDeserializer implements JsonDeserializer<UserWrapper> {
        @Override
        public UserWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // A plain Gson with no adapters fills the flat fields; using the context for
            // UserWrapper would call back into this deserializer wherever it is registered. This
            // call is outside the try, so a non-object element throws IllegalStateException to the
            // caller.
            UserWrapper userWrapper = new Gson().fromJson(json.getAsJsonObject(), UserWrapper.class);
            try {
                UserConfig userConfig = new UserConfig();
                Gson gson = new Gson();
                
                // A missing member makes get return null, and Gson turns a null element into a
                // null DefaultCountry.
                JsonElement defaultCountryElement = json.getAsJsonObject().get("defaultCountry");
                DefaultCountry defaultCountry = gson.fromJson(defaultCountryElement, DefaultCountry.class);
                userConfig.setDefaultCountry(defaultCountry);
                
                JsonElement location = json.getAsJsonObject().get("location");
                userConfig.setLocation(gson.fromJson(location, Location.class));
                
                userWrapper.setUserConfig(userConfig);
          } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error in Login parsing connection" + e.toString());
                return null;

            }
            return userWrapper;
        }
    }

    
}
