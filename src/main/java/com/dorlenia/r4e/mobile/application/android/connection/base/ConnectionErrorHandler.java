package com.dorlenia.r4e.mobile.application.android.connection.base;

import android.app.Activity;
import android.util.SparseIntArray;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionRest;
import com.dorlenia.r4e.mobile.application.android.ui.login.BaseLoginActivity;

/**
 * Maps error codes to message resources and performs the side effects some codes require.
 */
public final class ConnectionErrorHandler {

    /* ******************** PRIVATE DECLARATIONS ******************** */
    /** HTTP 404 - Invalid endpoint. */
    private static final int INVALID_END_POINT_NOT_FOUND_ERROR_CODE = 404;

    /** HTTP 403 - Forbidden access -- ie may be wrong resource or user is not available. */
    private static final int FORBIDDEN_ERROR_CODE = 403;

    /** HTTP 400 - Error while calling the API -- ie wrong params supplied */
    private static final int API_FAILED_ERROR_CODE = 400;

    /** HTTP 500 - Server Internal Error.*/
    private static final int INTERNAL_ERROR_CODE = 500;

    /** HTTP 401 - Unauthorized.*/
    public static final int UNAUTHENTICATED_ERROR_CODE = 401;

    /**  Not Connected to Network*/
    public static final int NOT_CONNECTED_TO_NETWORK_ERROR_CODE = 900;

    /** GENERIC_ERROR_CODE -1 indicates a general error.*/
    public static final int GENERIC_ERROR_CODE = -1;

    /** PULL_DOWN_REFRESH_YOUR_DATA_ERROR_CODE -2.*/
    public static final int PULL_DOWN_REFRESH_YOUR_DATA_ERROR_CODE = -2;

    /**
     * Values are string resource ids, filled once in the static block below. Lookups pass
     * R.string.GENERIC_ERROR as the default. That covers GENERIC_ERROR_CODE (-1),
     * PULL_DOWN_REFRESH_YOUR_DATA_ERROR_CODE (-2) and any HTTP code not listed here. 900 is an
     * app-defined code outside the HTTP range.
     */
    public static SparseIntArray errorcode_to_message_map= new SparseIntArray();

    static {
    	errorcode_to_message_map.put(API_FAILED_ERROR_CODE, R.string.API_FAILED_ERROR_CODE);
    	errorcode_to_message_map.put(UNAUTHENTICATED_ERROR_CODE, R.string.UNAUTHENTICATED_ERROR_CODE);
    	errorcode_to_message_map.put(FORBIDDEN_ERROR_CODE, R.string.FORBIDDEN_ERROR_CODE);
    	errorcode_to_message_map.put(INVALID_END_POINT_NOT_FOUND_ERROR_CODE, R.string.INVALID_END_POINT_NOT_FOUND_ERROR_CODE);
    	errorcode_to_message_map.put(INTERNAL_ERROR_CODE, R.string.INTERNAL_ERROR_CODE);
    	errorcode_to_message_map.put(NOT_CONNECTED_TO_NETWORK_ERROR_CODE, R.string.NOT_CONNECTED_TO_NETWORK_ERROR_CODE);
    }
    /* *************** PUBLIC DEFINITIONS ******************** */
    /**
     * Handle connection error.
     *
     * @param activity the activity passed in case there would be a need to log out a user on specific error codes.
     * @param error the error
     */
    public static void handleConnectionError(Activity activity, ConnectionTaskError error) {

        int errorCode = error.getErrorCode();

        switch(errorCode) {
            // Only 401 triggers an action; every other code is left to the listener's message.
            case UNAUTHENTICATED_ERROR_CODE:

                // A 401 raised while a login screen is showing does not log anyone out.
                if(!(activity instanceof BaseLoginActivity)) {
                    // User is not authorized to access this resource
                    doLogout(activity, error);
                }
                break;
            default:
                break;
        }
    }

    // Log out the user of the current session
    private static void doLogout(final Activity activity, final ConnectionTaskError error) {

        // With no session or no user there is nobody to log out, and the method returns without
        // doing anything.
        UserSessionRest session = UserSessionManager.UserSessionManagerInstance.getSession();

        if(session != null) {

            User user = session.getUser();

            if(user != null) {
                String email = user.getEmail();

                // Logout is keyed by the session user's email.
                UserSessionManager.UserSessionManagerInstance.logout(email, activity);
            }
        }
    }
}
