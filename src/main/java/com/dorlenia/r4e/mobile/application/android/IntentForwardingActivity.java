/*
 * Handles every incoming intent, both at launch and when it is redelivered to a running instance,
 * and routes it to the main tabs or to token authentication. A logged-in user is sent on only when
 * the link's tenantId query parameter parses to the id of the currently configured tenant.
 * Otherwise the session is logged out and the same intent, with its data kept, goes to token
 * authentication. This activity finishes itself on every path that has a non-null intent.
 */
package com.dorlenia.r4e.mobile.application.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionRest;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;

public class IntentForwardingActivity extends AbstractReputationActivity {

    @Override
    public String getAnalyticsClassName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // A session counts as logged in only when both the session and its user exist.
            UserSessionRest sessionRest = UserSessionManager.UserSessionManagerInstance.getSession();
            if (sessionRest != null && sessionRest.getUser() != null) {
                Uri uri = intent.getData();

                // A link with no tenantId, or one for another tenant or no valid one, logs the
                // current session out before re-authenticating.
                if (uri == null || uri.getQueryParameter("tenantId") == null) {
                    UserSessionManager.UserSessionManagerInstance.logout("", null);
                    openTokenAuthenticationActivity(intent);
                    return;
                } else {
                    int tenantId = -1;
                    try {
                        tenantId = Integer.parseInt(uri.getQueryParameter("tenantId"));
                    } catch (NumberFormatException e) {
                        // A tenantId that is no whole number stays -1, which no tenant has.
                    }
                    // For example, tenantId=7 with current tenant 7 continues on, while
                    // tenantId=abc becomes -1 and forces logout.
                    int currentTenantId = UserConfigManager.UserConfigManagerInstance.getTenant().getId();
                    if (tenantId != currentTenantId) {
                        UserSessionManager.UserSessionManagerInstance.logout("", null);
                        openTokenAuthenticationActivity(intent);
                        return;
                    }
                }

                // As task root, nothing lies beneath this activity, so the intent, with its data
                // and extras, is retargeted to the main tabs. Otherwise the user's existing
                // screens are already underneath, and finishing simply reveals them.
                if (this.isTaskRoot()) {
                    intent.setClass(this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            } else {
                // With no logged-in user there is no session to log out, so the link goes straight
                // to authentication.
                openTokenAuthenticationActivity(intent);
            }
        }
    }

    private void openTokenAuthenticationActivity(Intent intent) {
        // The original intent is reused so its data reaches the authentication screen, and the
        // flags clear any matching activity above it in a new or existing task.
        intent.setClass(this, TokenAuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
