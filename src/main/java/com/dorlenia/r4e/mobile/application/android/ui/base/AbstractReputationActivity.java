/*
 * Base activity that links each screen's pause and resume to the application's transition timer
 * and gives subclasses helpers for progress, the keyboard, the title and logout. After a token or
 * password sign-in returns the matching accounts, handleLogin2Response asks the user to pick a
 * tenant when there is more than one. doAuthenticate then sends the chosen account with persist
 * set. The running authenticate task is kept in mAuthenticateWithTokenTask so onDestroy can cancel
 * it, and it is cleared when the call ends. Subclasses learn the outcome by overriding
 * onTokenAuthenticationPassed and onTokenAuthenticationFailed.
 */
package com.dorlenia.r4e.mobile.application.android.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.AuthenticateConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.login2Response.AuthenticatePayload;
import com.dorlenia.r4e.mobile.application.android.model.login2Response.Login2Response2;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionRest;
import com.dorlenia.r4e.mobile.application.android.util.CustomTypefaceSpan;
import com.dorlenia.r4e.mobile.application.android.util.FontCache;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;

import java.util.List;

/**
 * Base of every screen. Leaving one screen starts the application's background timer and showing
 * the next stops it, so a pause of more than a second counts as the app having been in background.
 * It also holds the account choice and session opening that both token and password sign-in end
 * with.
 */
public abstract class AbstractReputationActivity extends AppCompatActivity {

    /**
     * Set again on each showProgress call from the current layout; null when that layout has no
     * progress_view.
     */
    protected View mProgressView;
    /**
     * The authenticate task in flight, which onDestroy cancels. It is set to null whenever a call
     * finishes, so a finished task is never cancelled.
     */
    protected BaseConnectionTask mAuthenticateWithTokenTask;
    /**
     * The row last tapped in the tenant dialog; the Done button reads it to pick which account to
     * authenticate.
     */
    private int mCheckedItem;

    public abstract String getAnalyticsClassName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAuthenticateWithTokenTask != null) {
            mAuthenticateWithTokenTask.cancelTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Started here and stopped in the next screen's onResume, so moving between two screens of
        // the app stops it again almost at once. If no screen of the app resumes, the timer keeps
        // running.
        R4ESMBAndroidApplication.getInstance().startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        R4ESMBAndroidApplication.getInstance().stopActivityTransitionTimer();
    }

    /**
     * Up in the action bar goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fades the layout's progress_view in or out; a layout without one shows nothing.
     */
    protected void showProgress(boolean show) {
        // Looked up on every call, so the field follows whichever layout is current rather than a
        // view cached earlier.
        mProgressView = findViewById(R.id.progress_view);
        if (mProgressView != null) {
            UiUtil.fadeProgress(mProgressView, show);
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused, the decor view's window token still lets the soft keyboard be
        // hidden.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the title in the action bar in the app font, with Up.
     */
    protected void setActionBarTitle(String title) {
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(title);
        // The span runs from 0 to title.length(), so the whole title uses the app font.
        titleBuilder.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Regular.ttf", this)),
                0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(titleBuilder);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Signs the user out and opens the email sign-in screen.
     */
    protected void doLogout() {
        UserSessionRest session = UserSessionManager.UserSessionManagerInstance.getSession();
        // The email falls back to an empty string when no session or user is held, so logout
        // always gets a non-null email.
        String email = (session != null && session.getUser() != null) ? session.getUser().getEmail() : "";
        UserSessionManager.UserSessionManagerInstance.logout(email, this);
    }

    /**
     * Entry point once sign-in returns the accounts the credentials match. A null or empty list
     * does nothing. A single account is authenticated at once, and several accounts open a tenant
     * dialog. For example, with tenants A, B and C, if the user taps C and presses Done, which is
     * 2 and items.get(2) is sent.
     */
    protected void handleLogin2Response(FeedConnectionResponse<Login2Response2> results) {
        final List<Login2Response2> items = results.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        
        // Drops the reference to the task that produced these results; doAuthenticate later stores
        // its own task here.
        mAuthenticateWithTokenTask = null;
        
        int nChoices = items.size();
        if (nChoices > 1) {
            // Several tenants: let the user pick one.
            String[] tenantNames = new String[items.size()];
            for (int i = 0; i < nChoices; i++) {
                // Each item must carry a tenant, because its name is read here with no null check.
                tenantNames[i] = items.get(i).getTenant().getName();
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.select_tenant));
            // Row 0 starts checked. Tapping a row only records its index, and nothing is sent
            // until Done is pressed.
            builder.setSingleChoiceItems(tenantNames, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    mCheckedItem = which;
                }
            });

            // The dialog cannot be cancelled, so Back or a tap outside cannot close it without a
            // choice.
            builder.setCancelable(false)
                    .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            doAuthenticate(items.get(mCheckedItem));
                        }
                    });

            // Create AlertDialog.
            AlertDialog multiChoiceDialog = builder.create();
            // The positive button exists only once the dialog is shown, so its color is set in the
            // show listener.
            multiChoiceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                
                @Override
                public void onShow(DialogInterface d) {
                    Button pButton = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                    pButton.setTextColor(ContextCompat.getColor(AbstractReputationActivity.this, R.color.done_button_color));
                }
            });
            multiChoiceDialog.show();
        } else {
            doAuthenticate(items.get(0));
        }
    }

    /**
     * Sends the chosen account with persist set to true through AuthenticateConnectionWrapper.
     * Either outcome clears the task field and then calls the matching hook.
     */
    private void doAuthenticate(Login2Response2 loginResp) {
        ResponseListener<ConnectionResponse> responseListener = new ResponseListener<ConnectionResponse>() {
            @Override
            public void onRequestComplete(ConnectionResponse result) {
                // Clearing the field before the hook runs means a later onDestroy finds no
                // finished task to cancel.
                mAuthenticateWithTokenTask = null;
                onTokenAuthenticationPassed();
            }

            @Override
            public void onError(int errorCode, String message) {
                mAuthenticateWithTokenTask = null;
                onTokenAuthenticationFailed();
            }
        };

        AuthenticatePayload loginUser = new AuthenticatePayload();
        loginUser.setUser(loginResp);
        loginUser.setPersist(true);

        AuthenticateConnectionWrapper authenticateConnectionWrapper = new AuthenticateConnectionWrapper(responseListener);
        authenticateConnectionWrapper.setLoginUser(loginUser);
        authenticateConnectionWrapper.executeConnection(this);
        // The task is taken after executeConnection, so the field holds the running call for
        // onDestroy to cancel.
        mAuthenticateWithTokenTask = authenticateConnectionWrapper.getTask();
    }
    
    /**
     * Called when the chosen account's session is open.
     */
    protected void onTokenAuthenticationPassed() {
    }

    /**
     * Called when the session could not be opened.
     */
    protected void onTokenAuthenticationFailed() {
    }
}
