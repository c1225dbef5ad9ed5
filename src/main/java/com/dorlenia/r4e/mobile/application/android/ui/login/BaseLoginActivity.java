/*
 * Checks the email and password form, then signs in with a login2 request to the chosen host, or
 * the default one when none is set. While the request runs the form is hidden behind the progress
 * view. Empty fields, a malformed email and a refused password are shown on the fields; other
 * errors appear in a snack bar. When the superclass reports that token authentication passed, the
 * host is saved and the main screen opens in a fresh task; if it failed, the form comes back.
 * Another control hands the typed email to EmailLoginActivity.
 */
package com.dorlenia.r4e.mobile.application.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.dorlenia.r4e.mobile.application.android.MainTabActivity;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.Login2ConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.login2Response.Login2Response2;
import com.dorlenia.r4e.mobile.application.android.model.user.LoginConnectionUserPayload;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;

/**
 * Email and password sign-in. The subclass sets its layout before super.onCreate; the layout holds
 * the form. The user's accounts come from login2; with several, the user picks one, and its session
 * is opened as after a sign-in link.
 */
public abstract class BaseLoginActivity extends AbstractReputationActivity {

    protected View mTryEmailLoginView;
    private View mLoginFormView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private TextInputLayout mEmailTextInput;
    private TextInputLayout mPasswordTextInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below need the layout that the subclass set before calling this.
        super.onCreate(savedInstanceState);
        mLoginFormView = findViewById(R.id.login_form);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mEmailTextInput = (TextInputLayout) findViewById(R.id.email_textInput);
        mPasswordTextInput = (TextInputLayout) findViewById(R.id.password_textInput);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        mTryEmailLoginView = findViewById(R.id.try_email_login_container);
        // Carries the typed email over so it need not be typed again, skips that screen's
        // first-run animation and closes this one.
        mTryEmailLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseLoginActivity.this, EmailLoginActivity.class)
                        .putExtra(EmailLoginActivity.EMAIL, mEmailView.getText().toString())
                        .putExtra(EmailLoginActivity.PLAY_FTUE_ANIMATION, false));
                finish();
            }
        });
    }

    /**
     * Only the first failing check is shown: an empty email, then a malformed one, then an empty
     * password; each focuses its field and sends nothing. Errors left from the previous attempt
     * are cleared first.
     */
    private void attemptLogin() {
        mEmailTextInput.setError(null);
        mPasswordTextInput.setError(null);
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        if (TextUtils.isEmpty(email)) {
            mEmailTextInput.setError(getString(R.string.error_field_required));
            mEmailView.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailTextInput.setError(getString(R.string.error_invalid_email));
            mEmailView.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordTextInput.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            hideKeyboard();
            // The form stays hidden until an error or a failed token authentication restores it.
            showProgress(true);
            // The host is the one chosen on this screen, else the default one.
            if (ConnectionUtil.getServerURL() == null) {
                ConnectionUtil.setServerURL(getString(R.string.server_url));
            }
            LoginConnectionUserPayload loginUser = new LoginConnectionUserPayload();
            loginUser.setEmail(email);
            loginUser.setPassword(password);
            Login2ConnectionWrapper login2ConnectionWrapper = new Login2ConnectionWrapper(
                    new ResponseListener<FeedConnectionResponse<Login2Response2>>() {
                        @Override
                        public void onRequestComplete(FeedConnectionResponse<Login2Response2> result) {
                            // Progress stays on here; only the error path below restores the form.
                            handleLogin2Response(result);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            showProgress(false);
                            // An unauthenticated reply means the credentials were refused, so it
                            // is shown on the password field; any other error shows the server's
                            // message instead.
                            if (errorCode == ConnectionErrorHandler.UNAUTHENTICATED_ERROR_CODE) {
                                mPasswordTextInput.setError(getString(R.string.error_incorrect_password));
                                mPasswordView.requestFocus();
                            } else {
                                UiUtil.showErrorSnackBar(findViewById(R.id.login_main_container), message, BaseLoginActivity.this);
                            }
                        }
                    });
            login2ConnectionWrapper.setLoginURL(ConnectionUtil.getServerURL());
            login2ConnectionWrapper.setLoginUser(loginUser);
            login2ConnectionWrapper.executeConnection(this);
            mAuthenticateWithTokenTask = login2ConnectionWrapper.getTask();
        }
    }

    @Override
    protected void showProgress(boolean show) {
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        super.showProgress(show);
    }

    @Override
    protected void onTokenAuthenticationPassed() {
        // As after a sign-in link, the host signed in on is the one a restart restores.
        ConnectionUtil.saveServerURLInPreferences(getApplicationContext(), ConnectionUtil.getServerURL());
        Intent start = new Intent(this, MainTabActivity.class);
        // Clearing the task leaves no sign-in screen behind to return to with Back.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(start);
        finish();
    }

    @Override
    protected void onTokenAuthenticationFailed() {
        // The form comes back so the user can try again.
        showProgress(false);
        UiUtil.showErrorSnackBar(findViewById(R.id.login_main_container), R.string.GENERIC_ERROR, this);
    }
}
