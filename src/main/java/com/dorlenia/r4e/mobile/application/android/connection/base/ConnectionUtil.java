package com.dorlenia.r4e.mobile.application.android.connection.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.util.PrefsJsonStorage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The ConnectionUtil class is to provide those common methods for implementation of BaseConnectionTask.
 */
public class ConnectionUtil {
    /**
     * the app server url.
     */
    private static String s_serverURL;

    // for internal building flavor, defined those static constants
    public static final String BUILD_TYPE_DEV = "dev";
    public static final String BUILD_TYPE_QA = "qa";
    public static final String BUILD_TYPE_PROD = "prod";

    // for establish server URL, define the URL constants
    public static final String PROD_URL = "prod.service.example";
    /**
     * The hosts below are chosen in setServerURLForEnvironment. The EU variants are matched there
     * by the literals "qa-eu", "prod-eu" and "dev-eu".
     */
    public static final String PROD_EU_URL = "prod-eu.service.example";
    public static final String QA_URL = "qa.service.example";
    public static final String QA_EU_URL = "qa-eu.service.example";
    public static final String DEV_URL = "dev.service.example";
    public static final String DEV_EU_URL = "dev-eu.service.example";
    private static final String SERVER_URL_PREFERENCES = "server_url_preferences";
    public static final int COUNT_OF_CNAME = 2;

    // for establish REST request properties
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";

    // the internal constants
    private static final String CONTENT_LENGTH_ZERO = "0";

    /**
     * setURLConnectionHeaderProperty
     *
     * @param connection the HttpURLConnection
     * @param method the request method
     * @param params the request body, or null if there is none
     * @param context the passed in context
     * @return the HttpURLConnection
     */
    public static HttpURLConnection setURLConnectionHeaderProperty(HttpURLConnection connection, String method, String params, Context context) {

        // Set method as POST or GET
        try {
            // On ProtocolException the error is only logged, and the connection keeps
            // HttpURLConnection's default method, GET.
            connection.setRequestMethod(method);
        }
        catch(ProtocolException ex) {
            Log.e("setURLConnectionHeaderProperty", ex.getMessage());
        }

        // Set the http header and connection common properties
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.8,es;q=0.6,fr-FR;q=0.4,fr;q=0.2");
        connection.setRequestProperty("locale", Locale.getDefault().toString());
        connection.setRequestProperty("Accept", "application/json, text/plain, */*");
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Cache-Control","no-cache");
        // Identifies the client by a fixed prefix followed by the application package name.
        connection.setRequestProperty("client", "r4e-mobile-android-" + context.getApplicationContext().getPackageName());
        connection.setAllowUserInteraction(false);
        // Both timeouts come from integer resources and are taken as milliseconds by
        // HttpURLConnection.
        connection.setConnectTimeout(context.getResources().getInteger(R.integer.http_connection_timeout));
        connection.setReadTimeout(context.getResources().getInteger(R.integer.http_read_timeout));
        // Content-length counts bytes, not characters. With Android's default UTF-8, the body
        // "{\"a\":\"é\"}" is 9 characters but 10 bytes. This matches the UTF-8 bytes written
        // below.
        if (params == null)
        {
            connection.setRequestProperty("Content-length", CONTENT_LENGTH_ZERO);
        }
        else
        {
            // The query parameter length in byte, not in number
            // of ASCII character
            connection.setRequestProperty("Content-length", "" + params.getBytes().length);
        }
        connection.setUseCaches(false);

        List<HttpCookie> cookies = UserSessionManager.UserSessionManagerInstance.getSessionCookies();

        // Sends every session cookie in a single header, with each cookie's toString form joined
        // by ";".
        if(cookies != null && !cookies.isEmpty()) {
            connection.setRequestProperty("Cookie", TextUtils.join(";",  cookies));
        }

        // Add the necessary input and output stream settings as well as data
        // type if the method is POST or PUT
        if(method.equals(POST) || method.equals(PUT) )
        {
            // Only POST and PUT get the JSON content type and doOutput.
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setDoInput(true);
            connection.setDoOutput(true);
        }
        // Getting the output stream connects, so every request property must be set above this
        // point. After this, headers can no longer change.
        if (params != null) {
            try {
                OutputStream output = connection.getOutputStream();
                byte[] outputData = params.getBytes("UTF-8");
                output.write(outputData);
                output.close();
            } catch (IOException ie){
                Log.e("setURLConnectionHeaderProperty", ie.getMessage());
            }
        }
        return connection;
    }
    
    /**
     * An unrecognised build type leaves s_serverURL unchanged, and a null argument throws
     * NullPointerException.
     */
    public static void setServerURLForEnvironment(String strInternalBuild) {
    	if(strInternalBuild.equals(BUILD_TYPE_QA)) {
    		s_serverURL = QA_URL;
    	} else if (strInternalBuild.equals(BUILD_TYPE_PROD)) {
    		s_serverURL = PROD_URL;
    	} else if (strInternalBuild.equals(BUILD_TYPE_DEV)) {
    		s_serverURL = DEV_URL;
    	} else if (strInternalBuild.equals("qa-eu")) {
    		s_serverURL = QA_EU_URL;
    	} else if (strInternalBuild.equals("prod-eu")) {
    		s_serverURL = PROD_EU_URL;
    	} else if (strInternalBuild.equals("dev-eu")) {
    		s_serverURL = DEV_EU_URL;
    	}
    }

    /**
     * Replaces whatever setServerURLForEnvironment chose.
     */
    public static void setServerURL(String appServerURL) {
        s_serverURL = appServerURL;
    }

    /**
     * Null until one of the setters has run.
     */
    public static String getServerURL() {
        return s_serverURL;
    }

    /**
     * Whether the host is one of the app's own servers: the default one, the EU one that sign-in
     * emails are also sent from, or one of the environment hosts above.
     */
    public static boolean isAppServerURL(Context context, String host) {
        return Arrays.asList(context.getString(R.string.server_url), "app-eu.service.example", PROD_URL, PROD_EU_URL,
                QA_URL, QA_EU_URL, DEV_URL, DEV_EU_URL).contains(host);
    }

    /**
     * Save server url in preferences.
     *
     * @param context the context to use preferences
     * @param serverUrl the server url to save
     */
    public static void saveServerURLInPreferences(Context context, String serverUrl) {
        try {
            // Failures are only logged, so callers cannot tell whether the URL was saved.
            PrefsJsonStorage.commit(context, SERVER_URL_PREFERENCES, serverUrl);
        }
        catch(Exception e) {
            Log.v("ConnectionUtilsaveServerURLInPreferences", "Exception");
        }
    }

    /**
     * Gets the saved server url from preferences.
     *
     * @param context the context to use preferences
     * @return the saved server url from preferences
     */
    public static String getSavedServerURLFromPreferences(Context context) {

        // Stays "" only if the read throws; otherwise the stored value is returned as read.
        String url = "";

        try {
            url = PrefsJsonStorage.get(context, SERVER_URL_PREFERENCES, String.class);
        }
        catch(Exception e) {
            Log.v("ConnectionUtilgetSavedServerURLFromPreferences", "Exception");
        }

        return url;
    }

    /**
     * Removes the saved server url from preferences.
     *
     * @param context the context to use preferences
     */
    public static void removeSavedServerURLFromPreferences(Context context) {
        try {
            PrefsJsonStorage.remove(context, SERVER_URL_PREFERENCES);
        }
        catch(Exception e) {
            Log.v("ConnectionUtil", "removeSavedServerURLFromPreferences" +  (e.getMessage() == null ? "Failed to remove SERVER_URL_PREFERENCES" : e.getMessage()));
        }
    }
}
