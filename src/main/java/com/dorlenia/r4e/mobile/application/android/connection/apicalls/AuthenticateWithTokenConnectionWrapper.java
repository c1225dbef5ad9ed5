/*
 * Posts a token as JSON to the server's api/auth/authenticate-token endpoint on a background task
 * and, on a 200 reply, logs the returned user into UserSessionManager and stores the session
 * cookies from the reply. The caller sets the token with setAuthenticationToken and then calls
 * executeConnection, which makes a new AuthenticateWithTokenTask, attaches the base-class listener
 * and starts it. doInBackground parses the body into a UserWrapper through a Gson with
 * UserWrapperDeserializer registered, so the user's config comes from top-level fields of the same
 * object. The listener gets an empty ConnectionResponse on success and a ConnectionTaskError
 * otherwise; the user and cookies live in the session manager's instance.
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

import org.json.JSONObject;

public class AuthenticateWithTokenConnectionWrapper extends BaseConnectionWrapperImpl<ConnectionResponse> {

    // the TAG for this class
    private static final String TAG = AuthenticateWithTokenConnectionWrapper.class.getSimpleName();

    // the connection Task
    private AuthenticateWithTokenTask mConnectionTask;
    /**
     * Token sent as the "token" field of the request body; it is read on the background thread, so
     * set it before executeConnection. If it is still null, org.json's put drops the key and the
     * body is {}.
     */
    private String mToken;

    public AuthenticateWithTokenConnectionWrapper(ResponseListener<ConnectionResponse> pWrapperListener)
    {
        super(pWrapperListener);
    }

    public void executeConnection(Activity pActivity)
    {

        // A new task is made on every call and replaces the previous one, so getTask reports only
        // the latest; before the first call it returns null.
        mConnectionTask = new AuthenticateWithTokenTask(pActivity);

        ResponseListener<ConnectionTaskResult<ConnectionResponse>> taskListener = buildWrapperListener(pActivity);

        // The listener is attached before the task starts, so the finished result has a receiver.
        mConnectionTask.setResponseListener(taskListener);
        mConnectionTask.executeConnection(null);

    }


    /**
     * Method to set the token for wrapper
     * @param token for the request
     */
    public void setAuthenticationToken(String token)
    {
        mToken = token;
    }


    @Override
    public BaseConnectionTask getTask() {
        return mConnectionTask;
    }

    /**
     * Class to deserialize UserWrapper objects
     */
    private class UserWrapperDeserializer implements JsonDeserializer<UserWrapper> {

        @Override
        public UserWrapper deserialize(JsonElement json, Type type,
                                       JsonDeserializationContext context) throws JsonParseException {

            // Parsed first with a plain Gson that lacks this deserializer, which avoids recursing
            // back into this method; UserConfig is then filled by hand.
            UserWrapper wrapper = new Gson().fromJson(json.getAsJsonObject(), UserWrapper.class);

            try
            {
                UserConfig config = new UserConfig();
                // A missing key gives a null element, which Gson turns into a null DefaultCountry;
                // location behaves the same way.
                JsonElement element = json.getAsJsonObject().get("defaultCountry");
                Gson gson = new Gson();
                DefaultCountry defaultCountry = gson.fromJson(element, DefaultCountry.class);
                config.setDefaultCountry(defaultCountry);

                Location location = gson.fromJson(json.getAsJsonObject().get("location"),Location.class);
                config.setLocation(location);

                wrapper.setUserConfig(config);
                return wrapper;
            }
            catch(IllegalArgumentException e)
            {
                Log.e(TAG, "Error in Login parsing connection" + e.toString());
                // Thrown on, so the task reports an error instead of logging in no user.
                throw new JsonParseException(e);
            }

        }

    }

    /**
     * Class that implements the authenticate-token service call to the API and parses the response
     */
    private class AuthenticateWithTokenTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<ConnectionResponse>>
    {

        private AuthenticateWithTokenTask(Context pActivityContext) {
            super(pActivityContext);
        }

        @Override
        protected ConnectionTaskResult<ConnectionResponse> doInBackground(Void... params) {

            HttpURLConnection connection = null;
            // Starts empty; the branches below fill either the result or an error, and a failing
            // disconnect in the finally block adds an error on top.
            ConnectionTaskResult<ConnectionResponse> result = new ConnectionTaskResult<ConnectionResponse>();

            try {

                // build the parser with the custom UserWrapper deserializer
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(UserWrapper.class, new UserWrapperDeserializer())
                        .create();

                JSONObject credentials = new JSONObject();
                credentials.put("token", mToken);

                Uri.Builder targetURiBuilder = new Uri.Builder();

                targetURiBuilder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(ConnectionUtil.getServerURL())
                        .appendPath("api")
                        .appendPath("auth")
                        .appendPath("authenticate-token")
                        .build();
                String url = targetURiBuilder.build().toString();

                URL urlLogin = new URL(url);
                connection = (HttpURLConnection) urlLogin.openConnection();

                // The shared helper sets POST with the JSON credentials as the body, which has to
                // happen before connect opens the link.
                ConnectionUtil.setURLConnectionHeaderProperty(connection, ConnectionUtil.POST, credentials.toString(),mActivityContext);

                connection.connect();

                int statusCode = connection.getResponseCode();

                // Only 200 counts as success; any other code, 201 or 204 included, goes to the
                // error branch with the server's reason phrase.
                if(statusCode == HttpURLConnection.HTTP_OK)
                {
                    // read the InputStream
                    InputStream inputStream = connection.getInputStream();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String line;
                    // read all the lines from the convert input stream
                    StringBuilder stringBuilderResult = new StringBuilder();
                    // Each line gets a newline back, which Gson skips as whitespace.
                    while((line = bufferedReader.readLine()) != null)
                    {
                        stringBuilderResult.append(line).append("\n");
                    }

                   // The body is a single object, parsed through UserWrapperDeserializer so
                   // UserConfig is filled from the top-level "defaultCountry" and "location". An
                   // empty body yields null.
                   UserWrapper connectionResult = gson.fromJson(stringBuilderResult.toString(),UserWrapper.class);

                    // Login runs before the cookies are read, and it runs even when parsing gave
                    // null, since connectionResult is not checked here.
                    UserSessionManager.UserSessionManagerInstance.login(connectionResult);

                    // store the authentication cookies sent by the server in the UserSessionManager
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    // Only the key spelled exactly Set-Cookie is looked up; when it is absent the
                    // list below stays empty and an empty list is still passed to
                    // saveSessionCookies.
                    List<String> cookiesHeader = headerFields.get("Set-Cookie");

                    List<HttpCookie> storeCookies = new ArrayList<>();
                    if(cookiesHeader != null)
                    {
                        for(String cookie: cookiesHeader)
                        {
                            // HttpCookie.parse returns a list and only its first cookie is kept
                            // for each header value; a value it cannot parse throws
                            // IllegalArgumentException into the generic catch below, after login
                            // has already run.
                            storeCookies.add(HttpCookie.parse(cookie).get(0));
                        }
                    }

                    UserSessionManager.UserSessionManagerInstance.saveSessionCookies(storeCookies);
                    // close the reader
                    bufferedReader.close();
                    // Success carries no data of its own; the user and cookies are read from
                    // UserSessionManager.
                    result.setResult(new ConnectionResponse());
                }
                else // the status code is not OK
                {
                    // No login happens on this path, so the session manager is left as it was.
                    String errorMessage = connection.getResponseMessage();
                    result.setError(new ConnectionTaskError(statusCode, errorMessage));
                }



            } catch (MalformedURLException e) {
                // A malformed URL and every other exception, parse errors from the deserializer
                // included, map to the same generic error code with the exception message.
                Log.e(TAG, "Error in http connection" + e.toString());
                String errorMessage = e.getMessage();
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, errorMessage));
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while calling authenticate-token " + e.getMessage(), e);
                String errorMessage = e.getMessage();
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, errorMessage));
            } finally {
                // connection stays null if the failure came before openConnection, so there is
                // nothing to disconnect.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        // A failing disconnect adds an error to the result even after login and
                        // cookie storage have already run.
                        Log.e(TAG, "Error in http connection" + e.toString());
                        String errorMessage = e.getMessage();
                        result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, errorMessage));
                    }
                }
            }

            return result;
        }
    }
}
