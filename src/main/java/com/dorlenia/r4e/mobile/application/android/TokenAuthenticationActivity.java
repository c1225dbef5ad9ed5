/*
 * Handles a deep link that carries a login token: on create or on a new intent it checks the link,
 * points the app at the link's server and starts a token login, or else sends the user to the
 * splash screen. The login result comes back through a listener that either passes it to
 * handleLogin2Response or calls onTokenAuthenticationFailed. The success and failure overrides
 * each open the next screen after a short delay and clear the task, so this screen is not left
 * behind.
 */
package com.dorlenia.r4e.mobile.application.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.dorlenia.r4e.mobile.application.android.connection.apicalls.AuthenticateWithToken2ConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.login2Response.Login2Response2;
import com.dorlenia.r4e.mobile.application.android.ui.login.EmailLoginActivity;

public class TokenAuthenticationActivity extends BaseLoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waveAnimation();

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity that is already open gets later links here rather than in onCreate, so each
        // link goes through the same checks.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String authenticationToken = null;
        boolean hasToken = false;
        
        if (intent != null) {
            String action = intent.getAction();
            final Uri data = intent.getData();
            
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                // For a link whose query is ?token=abc this returns "abc"; without the parameter
                // it returns null and with an empty value it returns "", and both fail the check
                // below.
                authenticationToken = data.getQueryParameter("token");
                
                // A link from a host that is not one of the app's servers is treated as no link.
                if (authenticationToken != null && !authenticationToken.isEmpty()
                        && ConnectionUtil.isAppServerURL(this, data.getAuthority())) {
                    // The server is switched before any request is made and is also saved to
                    // preferences; getAuthority keeps any port, as in host:8080.
                    ConnectionUtil.setServerURL(data.getAuthority());
                    ConnectionUtil.saveServerURLInPreferences(getApplicationContext(), data.getAuthority());
                    
                    hasToken = true;
                }
            }
        }
        
        if (hasToken) {
            authenticateWithToken2(authenticationToken);
        } else {
            Intent start = new Intent(TokenAuthenticationActivity.this, MainReputationSplashActivity.class);
            // Clearing the task drops this screen and anything under it, so Back does not return
            // to the link handler.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(start);
            finish();
        }
    }

    protected void authenticateWithToken2(String authenticationToken) {
        ResponseListener<FeedConnectionResponse<Login2Response2>> responseListener =
                new ResponseListener<FeedConnectionResponse<Login2Response2>>() {
            @Override
            public void onRequestComplete(FeedConnectionResponse<Login2Response2> result) {
                handleLogin2Response(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                onTokenAuthenticationFailed();
            }
        };
        AuthenticateWithToken2ConnectionWrapper authenticateWithToken2ConnectionWrapper =
                new AuthenticateWithToken2ConnectionWrapper(responseListener);
        authenticateWithToken2ConnectionWrapper.setAuthenticationToken(authenticationToken);
        authenticateWithToken2ConnectionWrapper.executeConnection(this);
        // The running task is kept in the inherited field mAuthenticateWithTokenTask.
        mAuthenticateWithTokenTask = authenticateWithToken2ConnectionWrapper.getTask();
    } 
    
    @Override
    protected void onTokenAuthenticationPassed() {
        // The main screen opens 1500 ms later, on the looper of the thread that calls this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent start = new Intent(TokenAuthenticationActivity.this, MainTabActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(start);

                finish();
            }
        }, 1500);
    }
    
    @Override
    protected void onTokenAuthenticationFailed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent start = new Intent(TokenAuthenticationActivity.this, EmailLoginActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The login screen is opened with this flag set to true, marking that it was
                // reached after a token login failed.
                start.putExtra("authentication_token_error", true);
                startActivity(start);
                finish();
            }
        }, 800);
    }

    @Override
    public String getAnalyticsClassName() {
        return null;
    }
}
