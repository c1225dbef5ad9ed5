/*
 * Posts a token as JSON to the server's api/auth/token-login endpoint on a background task and
 * hands back the parsed list of Login2Response2 items inside a FeedConnectionResponse. The caller
 * sets the token with setAuthenticationToken and then calls executeConnection, which creates a
 * fresh AuthenticateWithTokenTask, attaches the listener built by the base class and starts it.
 * doInBackground reads mToken, builds the URL, sends the request and fills a ConnectionTaskResult
 * with either the items or a ConnectionTaskError. Parsing uses a Gson with UserWrapperDeserializer
 * registered, so any UserWrapper inside the response is built by that deserializer.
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
import com.dorlenia.r4e.mobile.application.android.model.user.UserConfig;
import com.dorlenia.r4e.mobile.application.android.model.user.UserWrapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class AuthenticateWithToken2ConnectionWrapper extends BaseConnectionWrapperImpl<FeedConnectionResponse<Login2Response2>> {

    // the TAG for this class
    private static final String TAG = AuthenticateWithToken2ConnectionWrapper.class.getSimpleName();

    // the connection Task
    private AuthenticateWithTokenTask mConnectionTask;
    /**
     * Token sent as the "token" field of the request body; it is read on the task's background
     * thread, so it must be set before executeConnection. If it is still null, org.json's put
     * drops the key and the body is {}.
     */
    private String mToken;

    public AuthenticateWithToken2ConnectionWrapper(ResponseListener<FeedConnectionResponse<Login2Response2>> pWrapperListener)
    {
        super(pWrapperListener);
    }

    public void executeConnection(Activity pActivity)
    {

        // A new task is made on every call and replaces the previous one, so getTask reports only
        // the latest; before the first call it returns null.
        mConnectionTask = new AuthenticateWithTokenTask(pActivity);

        ResponseListener<ConnectionTaskResult<FeedConnectionResponse<Login2Response2>>> taskListener = buildWrapperListener(pActivity);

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

            // The whole object is first parsed with a plain Gson that lacks this deserializer,
            // which avoids recursing back into this method; UserConfig is then built by hand from
            // top-level fields.
            UserWrapper wrapper = new Gson().fromJson(json.getAsJsonObject(), UserWrapper.class);

            try
            {
                UserConfig config = new UserConfig();
                // A missing key gives a null element, which Gson turns into a null DefaultCountry;
                // the same holds for location below.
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
                // An IllegalArgumentException while building the config is logged and yields null
                // in place of the wrapper, so parsing carries on with that UserWrapper absent.
                Log.e(TAG, "Error in Login parsing connection" + e.toString());
                return null;
            }

        }

    }

    /**
     * Class that implements the token-login service call to the API and parses the response
     */
    private class AuthenticateWithTokenTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<FeedConnectionResponse<Login2Response2>>>
    {

        private AuthenticateWithTokenTask(Context pActivityContext) {
            super(pActivityContext);
        }

        @Override
        protected ConnectionTaskResult<FeedConnectionResponse<Login2Response2>> doInBackground(Void... params) {

            HttpURLConnection connection = null;
            // Starts empty; the branches below fill either the result or an error, and a failing
            // disconnect in the finally block adds an error on top.
            ConnectionTaskResult<FeedConnectionResponse<Login2Response2>> result = new ConnectionTaskResult<FeedConnectionResponse<Login2Response2>>();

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
                        .appendPath("token-login")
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
                    // Each line gets a newline back, which Gson skips as whitespace; an empty body
                    // leaves the builder empty and Gson then returns null items.
                    while((line = bufferedReader.readLine()) != null)
                    {
                        stringBuilderResult.append(line).append("\n");
                    }
                    bufferedReader.close();

                    // the response is a list
                    List<Login2Response2> items = gson.fromJson(stringBuilderResult.toString(),
                            new TypeToken<List<Login2Response2>>(){}.getType());

                    // The items, possibly null, are handed over as they are.
                    FeedConnectionResponse<Login2Response2> connectionResult = new FeedConnectionResponse<>();
                    connectionResult.setItems(items);

                    result.setResult(connectionResult);
                }
                else // the status code is not OK
                {
                    String errorMessage = connection.getResponseMessage();
                    result.setError(new ConnectionTaskError(statusCode, errorMessage));
                }



            } catch (MalformedURLException e) {
                // A malformed URL and every other exception map to the same generic error code
                // with the exception message; the two handlers differ only in what they log.
                Log.e(TAG, "Error in http connection" + e.toString());
                String errorMessage = e.getMessage();
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, errorMessage));
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while calling authenticate-token " + e.getMessage(), e);
                String errorMessage = e.getMessage();
                result.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, errorMessage));
            } finally {
                // connection stays null if the failure came before openConnection, such as a bad
                // URL, so there is nothing to disconnect.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        // A failing disconnect adds an error to the result, whatever the branches
                        // above set.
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
