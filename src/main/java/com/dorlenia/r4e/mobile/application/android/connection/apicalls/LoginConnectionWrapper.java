/*
 * Sends a login request to the server whose authority the caller supplies. On HTTP 200 it turns
 * the JSON reply into a UserWrapper and hands it to UserSessionManager, along with the cookies
 * from the Set-Cookie headers. The caller sets the authority with setLoginURL and the payload with
 * setLoginUser before executeConnection, because the task reads both fields only when it runs in
 * the background. executeConnection creates a fresh LoginConnectionTask, attaches the listener
 * from buildWrapperListener and starts it. doInBackground returns a ConnectionTaskResult holding
 * either an empty ConnectionResponse or a ConnectionTaskError, and UserWrapperDeserializer is
 * plugged into the task's Gson so the reply also fills a UserConfig.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.dorlenia.r4e.mobile.application.android.model.user.DefaultCountry;
import com.dorlenia.r4e.mobile.application.android.model.user.LoginConnectionUserPayload;
import com.dorlenia.r4e.mobile.application.android.model.user.UserConfig;
import com.dorlenia.r4e.mobile.application.android.model.user.UserWrapper;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginConnectionWrapper extends BaseConnectionWrapperImpl<ConnectionResponse> {
    private static final String TAG = LoginConnectionWrapper.class.getSimpleName();

    /**
     * Used as the encoded authority (host and optional port), not as a full URL, so it is placed
     * into the login URL as given without further encoding.
     */
    private String mURL;
    /**
     * Replaced on each executeConnection call and returned by getTask; it is null until the first
     * call.
     */
    private LoginConnectionTask mLoginConnectionTask;
    /**
     * Serialized with Gson as the JSON body of the POST.
     */
    private LoginConnectionUserPayload mLoginUser;

    public LoginConnectionWrapper(final ResponseListener<ConnectionResponse> aListener) {
        super(aListener);
    }

    public void setLoginURL(String url){
        mURL = url;
    }

    @Override
    public void executeConnection(Activity aActivityContext) {
        // Each call builds a new task, so an earlier task is no longer reachable through getTask.
        mLoginConnectionTask = new LoginConnectionTask(aActivityContext);
        ResponseListener<ConnectionTaskResult<ConnectionResponse>> wrapperListener = buildWrapperListener(aActivityContext);
        mLoginConnectionTask.setResponseListener(wrapperListener);
        // The task's parameter type is Void, so nothing is passed.
        mLoginConnectionTask.executeConnection(null);
    }

    public void setLoginUser(LoginConnectionUserPayload loginUser){
        mLoginUser = loginUser;
    }


    @Override
    public BaseConnectionTask getTask() {
        return mLoginConnectionTask;
    }

    /**
     * Declared as an inner class so its background work can read mURL and mLoginUser from the
     * enclosing wrapper.
     */
    private class LoginConnectionTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<ConnectionResponse>> {
        private LoginConnectionTask(Context activityContext) {
            super(activityContext);
        }

        @Override
        protected ConnectionTaskResult<ConnectionResponse> doInBackground(final Void... aParams) {
            // Every path below sets either a result or an error on this object before it is
            // returned.
            ConnectionTaskResult<ConnectionResponse> connectionTaskResult = new ConnectionTaskResult<ConnectionResponse>();
            HttpURLConnection connection = null;

            try {

                // A JsonDeserializer only affects fromJson, so serializing the payload below uses
                // plain Gson behavior. Only the response parsing goes through
                // UserWrapperDeserializer.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(UserWrapper.class, new UserWrapperDeserializer())
                        .create();

                String postData = gson.toJson(mLoginUser);

                Uri.Builder uriBuilder =   new Uri.Builder();
                uriBuilder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(mURL)
                        .appendPath("api")
                        .appendPath("auth")
                        .appendPath("login")
                        .build();
                // For an authority of host:8080 this yields <scheme>://host:8080/api/auth/login,
                // with the scheme taken from the server_scheme string resource.
                String loginURL = uriBuilder.build().toString();

                URL url = new URL(loginURL);
                connection = (HttpURLConnection)url.openConnection();
                ConnectionUtil.setURLConnectionHeaderProperty(connection, ConnectionUtil.POST, postData, mActivityContext);

                //open the connection
                connection.connect();

                // Only 200 counts as success; any other status, including other 2xx codes, becomes
                // an error carrying that status.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader bfr = new BufferedReader(isr);

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line endings, so each line gets a newline added back; the
                    // extra whitespace does not affect JSON parsing.
                    while ((line = bfr.readLine()) != null) {
                        sb.append(line).append("\n");
                    }

                    String response = sb.toString();
                    // Parsed through UserWrapperDeserializer because of the type adapter
                    // registered above.
                    UserWrapper userWrapper =  gson.fromJson(response, UserWrapper.class);
                    // The session is updated before cookies are parsed, so an exception while
                    // parsing cookies leaves the user logged in while the result reports a generic
                    // error.
                    UserSessionManager.UserSessionManagerInstance.login(userWrapper);

                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    List<HttpCookie> cookies = new ArrayList<>();
                    List<String> setCookieHeaders = headerFields.get("Set-Cookie");
                    if(setCookieHeaders != null) {
                        for (String setCookieHeader : setCookieHeaders) {
                            List<HttpCookie> parsedCookies = HttpCookie.parse(setCookieHeader);
                            // HttpCookie.parse can return several cookies for one header, but only
                            // the first is kept, so each Set-Cookie header contributes one cookie.
                            // With no such headers an empty list is saved, and a header it cannot
                            // parse throws into the generic catch.
                            cookies.add(parsedCookies.get(0));
                        }
                    }
                    UserSessionManager.UserSessionManagerInstance.saveSessionCookies(cookies);

                    bfr.close();
                    // Success carries an empty ConnectionResponse; the user data reaches callers
                    // through UserSessionManager instead.
                    connectionTaskResult.setResult(new ConnectionResponse());
                } else{
                    // The error body is not read, so the error holds only the status code and the
                    // reason phrase.
                    String error = connection.getResponseMessage();
                    connectionTaskResult.setError(new ConnectionTaskError(responseCode, error));
                }
            } catch(MalformedURLException e) {
                // Thrown by new URL when the built string is not a valid URL. Like any other
                // exception, it is recorded with GENERIC_ERROR_CODE and the exception message.
                Log.e(TAG, "Error in http connection" + e.toString());
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } catch(Exception e) {
                Log.e(TAG,"Exception occurred while calling login() " + e.getMessage(), e);
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            } finally {
                // A failure while disconnecting also records a generic error, even when a result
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

    /**
     * Builds a UserWrapper from Gson's default reflective mapping, then attaches a UserConfig
     * filled from the top-level defaultCountry and location members of the same JSON object.
     */
    private class UserWrapperDeserializer implements JsonDeserializer<UserWrapper> {
        @Override
        public UserWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A plain Gson without the adapter, so the fromJson call below does not re-enter this
            // deserializer.
            Gson gson = new Gson();
            UserWrapper userWrapper =   gson.fromJson(json.getAsJsonObject(), UserWrapper.class);

            try{
                UserConfig userConfig = new UserConfig();
                // A missing member gives null here, and Gson then returns null, leaving that
                // UserConfig field null.
                JsonElement defaultCountryJObj = json.getAsJsonObject().get("defaultCountry");
                userConfig.setDefaultCountry(gson.fromJson(defaultCountryJObj, DefaultCountry.class));
                JsonElement locationJObj = json.getAsJsonObject().get("location");
                userConfig.setLocation(gson.fromJson(locationJObj, Location.class));

                userWrapper.setUserConfig(userConfig);
                return userWrapper;
            } catch (IllegalArgumentException ex) {
                // Rewrapped as a JsonParseException, which the generic catch in doInBackground
                // turns into an error result.
                Log.e(TAG, "Error in Login parsing connection" + ex.toString());
                throw new JsonParseException(ex);
            }
        }
    }
}
