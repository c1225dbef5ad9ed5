/*
 * Logs a user in by sending the stored AuthenticatePayload as a JSON POST to the server's
 * api/auth/authenticate path on a background task. On HTTP 200 the body is parsed into a
 * UserWrapper, with defaultCountry and location moved into a UserConfig by the nested
 * deserializer, and the user and the response's cookies are handed to UserSessionManager. Every
 * other status and every caught exception becomes a ConnectionTaskError on the task result
 * instead. Callers must call setLoginUser before executeConnection, because the payload is read
 * only when the task runs.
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
import com.dorlenia.r4e.mobile.application.android.model.login2Response.AuthenticatePayload;
import com.dorlenia.r4e.mobile.application.android.model.user.DefaultCountry;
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

public class AuthenticateConnectionWrapper extends BaseConnectionWrapperImpl<ConnectionResponse> {

    private static final String TAG = AuthenticateConnectionWrapper.class.getSimpleName();
    /**
     * Replaced on each executeConnection call; getTask returns the most recent one.
     */
    private LoginConnectionTask mLoginConnectionTask;
    /**
     * Set by setLoginUser and read on the background thread when the request body is built.
     */
    private AuthenticatePayload mLoginUser;

    public AuthenticateConnectionWrapper(ResponseListener<ConnectionResponse> resultListener) {
        super(resultListener);
    }

    @Override
    public void executeConnection(Activity activity) {
        mLoginConnectionTask = new LoginConnectionTask(activity);
        // The task reports to a listener built by the inherited buildWrapperListener, not to the
        // constructor's listener directly.
        ResponseListener<ConnectionTaskResult<ConnectionResponse>> listener = buildWrapperListener(activity);
        mLoginConnectionTask.setResponseListener(listener);
        // The task takes no parameters, so null is passed; doInBackground never reads them.
        mLoginConnectionTask.executeConnection(null);
    }

    public void setLoginUser(AuthenticatePayload loginUser) {
        mLoginUser = loginUser;
    }

    /**
     * Being a non-static inner class, the task reads mLoginUser from the wrapper that created it.
     */
    private class LoginConnectionTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<ConnectionResponse>> {

        private LoginConnectionTask(Context c) {
            super(c);
        }

        @Override
        protected ConnectionTaskResult<ConnectionResponse> doInBackground(Void... params) {
            HttpURLConnection connection = null;
            ConnectionTaskResult<ConnectionResponse> taskResult = new ConnectionTaskResult<>();
            try {
                // One Gson serves both ways: it writes the payload and reads the response, and the
                // adapter only changes how UserWrapper is read.
                Gson client = new GsonBuilder().registerTypeAdapter(UserWrapper.class, new UserWrapperDeserializer())
                        .create();
                String requestJson = client.toJson(mLoginUser);

                Uri.Builder builder = new Uri.Builder();
                String scheme = mActivityContext.getString(R.string.server_scheme);
                String authority = ConnectionUtil.getServerURL();
                builder.scheme(scheme)
                        .encodedAuthority(authority)
                        .appendPath("api")
                        .appendPath("auth")
                        .appendPath("authenticate")
                        .build();
                String url = builder.build().toString();
                connection = (HttpURLConnection) new URL(url).openConnection();
                ConnectionUtil.setURLConnectionHeaderProperty(connection, ConnectionUtil.POST, requestJson, mActivityContext);
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Only 200 counts as success; any other code, 201 included, goes to the error
                // branch with the server's status message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream ins = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(ins);
                    BufferedReader in = new BufferedReader(isr);
                    StringBuilder out = new StringBuilder();
                    String responseJson;
                    // Lines are joined with "\n" restored after each, which JSON parsing skips as
                    // whitespace.
                    while ((responseJson = in.readLine()) != null) {
                        out.append(responseJson);
                        out.append("\n");
                    }

                    UserWrapper userWrapper = client.fromJson(out.toString(), UserWrapper.class);
                    // The user is logged in before the cookies are handled, so a throw from cookie
                    // parsing below ends the task with an error after this call has already run.
                    UserSessionManager.UserSessionManagerInstance.login(userWrapper);
                    Map<String, List<String>> resHeaders = connection.getHeaderFields();
                    // Without any Set-Cookie header this is null and an empty list is saved.
                    List<String> cookies = resHeaders.get("Set-Cookie");
                    List<HttpCookie> sessionCookies = new ArrayList<>();
                    if (cookies != null) {
                        for (String cookie : cookies) {
                            List<HttpCookie> cookieList = HttpCookie.parse(cookie);
                            // Only the first cookie from each header value is kept;
                            // HttpCookie.parse throws IllegalArgumentException on a malformed
                            // value, which the generic catch turns into an error.
                            sessionCookies.add(cookieList.get(0));
                        }
                    }
                    UserSessionManager.UserSessionManagerInstance.saveSessionCookies(sessionCookies);
                    in.close();
                    ConnectionResponse response = new ConnectionResponse();
                    // The result itself is an empty ConnectionResponse; the user data is held by
                    // UserSessionManager.
                    taskResult.setResult(response);
                } else {
                    String responseMessage = connection.getResponseMessage();
                    ConnectionTaskError error = new ConnectionTaskError(responseCode, responseMessage);
                    taskResult.setError(error);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "Error in http connection" + e.toString());
                String msg = e.getMessage();
                ConnectionTaskError error = new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, msg);
                taskResult.setError(error);
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while calling login() " + e.getMessage(), e);
                String msg = e.getMessage();
                ConnectionTaskError error = new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, msg);
                taskResult.setError(error);
            } finally {
                if (connection != null) {
                    try {
                        // Disconnecting runs on both the success and error paths; a failure here
                        // also records an error on the same result object.
                        connection.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in http connection" + e.toString());
                        String msg = e.getMessage();
                        ConnectionTaskError error = new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, msg);
                        taskResult.setError(error);
                    }
                }
            }
            return taskResult;
        }
    }

    @Override
    public BaseConnectionTask getTask() {
        return mLoginConnectionTask;
    }

    private class UserWrapperDeserializer implements JsonDeserializer<UserWrapper> {
        @Override
        public UserWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // A plain Gson without the adapter is used so that parsing UserWrapper here does not
            // call this deserializer again.
            Gson gson = new Gson();
            UserWrapper userWrapper = gson.fromJson(json.getAsJsonObject(), UserWrapper.class);
            try {
                UserConfig userConfig = new UserConfig();
                // A missing key gives null from get, and Gson.fromJson returns null for a null
                // element, so the matching config field is then null.
                JsonElement defaultCountry = json.getAsJsonObject().get("defaultCountry");
                userConfig.setDefaultCountry(gson.fromJson(defaultCountry, DefaultCountry.class));
                JsonElement location = json.getAsJsonObject().get("location");
                userConfig.setLocation(gson.fromJson(location, Location.class));
                userWrapper.setUserConfig(userConfig);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "Error in Login parsing connection" + exception.toString());
                // Rethrowing as JsonParseException lets the failure reach the task's generic catch
                // as an error result.
                throw new JsonParseException(exception);
            }
            return userWrapper;
        }
    }
}
