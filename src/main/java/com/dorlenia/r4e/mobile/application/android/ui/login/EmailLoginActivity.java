/*
 * Runs the email sign-in screen: the user enters an address, it is checked locally, and the server
 * is asked to generate an authentication token for it. onCreate wires the views, can play an intro
 * that slides the logo in before showing the form, and adds a layout listener that hides the logo
 * while the soft keyboard is open. generateToken validates the input, disables the form behind a
 * progress view and starts one or two connection tasks, kept in a shared list so onDestroy can
 * cancel them. Each task reports to its own ResponseListenerImpl, which drops its task, restores
 * the form and opens the confirmation screen or shows an error.
 */
package com.dorlenia.r4e.mobile.application.android.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.GenerateAuthenticationTokenConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;

import java.util.ArrayList;

public class EmailLoginActivity extends AbstractReputationActivity
{
    /**
     * Intent extra keys read in onCreate; when absent, PLAY_FTUE_ANIMATION defaults to true and
     * AUTHENTICATION_TOKEN_ERROR to false.
     */
    public static final String      PLAY_FTUE_ANIMATION = "play_ftue_animation";
    public static final String      AUTHENTICATION_TOKEN_ERROR = "authentication_token_error";
    public static final String      EMAIL = "email";
    private static final String     TAG = EmailLoginActivity.class.getSimpleName();
    /**
     * Address passed in through the EMAIL extra; used only to prefill the input field.
     */
    protected String                mEmailText;
    protected TextInputLayout       mEmail_textInputView;
    protected Button            mEmailGenerateAuthenticationToken;
    protected BaseConnectionTask    mGenerateAuthenticationTask;
    /**
     * Requests still in flight: generateToken adds each task it starts and its listener removes it
     * on completion or error, so onDestroy cancels only what is outstanding.
     */
    private ArrayList<BaseConnectionTask> mListOfConnectionTasks = new ArrayList<>();
    private View                    mLoginFormView;
    private EditText                mEmailEditTextView;
    private View                    mTryPasswordLoginView;
    /**
     * One-shot flags for the keyboard layout listener: each becomes true once the logo has been
     * hidden for an open keyboard or re-shown for a closed one, so that work runs once per
     * transition rather than on every layout pass.
     */
    private boolean                 mHideLogoOnKeyboardOpen;
    private boolean                 mShowLogoOnKeyboardClosed;
    /**
     * Set when the intro reveal finishes; until then the keyboard-closed branch does not show the
     * try-password view.
     */
    private boolean                 mFtueAnimationPlayed;
    /* (non-Javadoc)
     * @see com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity#getAnalyticsClassName()
     */
    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);

        // Keeps the soft keyboard closed on entry, so the screen opens in its keyboard-closed
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        mEmailText = intent.getStringExtra(EmailLoginActivity.EMAIL);
        mEmailEditTextView = (EditText) findViewById(R.id.email);

        // Any edit clears a previous validation error and resets the hint style. The listener is
        // attached before mEmail_textInputView is looked up and before the prefill below, so that
        // setText call fires onTextChanged while the field is still null, which the null check
        // covers.
        mEmailEditTextView.addTextChangedListener(new TextWatcher()
                                                {
                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                                                    {

                                                    }

                                                    @Override
                                                    public void onTextChanged(CharSequence s, int start, int before, int count)
                                                    {
                                                        if (mEmail_textInputView != null)
                                                        {
                                                            mEmail_textInputView.setError(null);
                                                            mEmail_textInputView.setHintTextAppearance(R.style.HintTextAppearance_App_TextInputLayout);
                                                        }
                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable s)
                                                    {

                                                    }
                                                });
        // Prefill only for a non-empty extra; a missing or empty one leaves the field as laid out.
        if ( (mEmailText != null) && (!mEmailText.isEmpty()))
        {
            mEmailEditTextView.setText(mEmailText);
        }
        mEmailGenerateAuthenticationToken = (Button) findViewById(R.id.email_generate_token_button);
        mEmailGenerateAuthenticationToken.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                generateToken();
            }
        });
        mEmail_textInputView = (TextInputLayout) findViewById(R.id.email_textInput) ;

        // The terms text is HTML from resources and LinkMovementMethod makes its links tappable; a
        // layout without this view skips the step.
        TextView tcs= (TextView) findViewById(R.id.loginscreen_terms_condition);
        if(tcs!=null) {
            String myText = getString(R.string.login_terms_condition);
            Spanned sp = UiUtil.fromHtml(myText);
            tcs.setMovementMethod(LinkMovementMethod.getInstance());
            tcs.setText(sp);
        }
        mLoginFormView = findViewById(R.id.login_form);
        mTryPasswordLoginView = findViewById(R.id.try_password_login_container);

        // animate the logo on start up

        final View loginscreen_logo = findViewById(R.id.login_logo);

        // The intro plays by default; the extra can turn it off, and a token error always turns it
        // off.
        boolean _playFtueAnimation = true;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The logo slides vertically from a quarter of the screen height to its current Y; on a
        // display 1920 pixels high it starts 480 pixels down.
        int _fromHeight = displayMetrics.heightPixels / 4;
        float _toHeight = loginscreen_logo.getY();
        if (intent != null)
        {
            _playFtueAnimation = intent.getBooleanExtra(PLAY_FTUE_ANIMATION, true);
            //if request from magic link, show magic link expired message in case it exist
            boolean authenticationTokenError = intent.getBooleanExtra(AUTHENTICATION_TOKEN_ERROR, false);
            // Set when arriving from an expired magic link: an error snackbar is shown and the
            // intro is skipped so the form is usable at once.
            if(authenticationTokenError) {
                //show snackbar
                UiUtil.showErrorSnackBar(findViewById(R.id.login_main_container),
                        R.string.magic_link_expired,this);
                // Do not play FTUE if there is an error.
                _playFtueAnimation = false;
            }
        }

        if (_playFtueAnimation)
        {
            // The form and the try-password link stay hidden until the logo slide ends; then the
            // form fades in, both become visible and mFtueAnimationPlayed is set.
            mLoginFormView.setVisibility(View.GONE);
            mTryPasswordLoginView.setVisibility(View.GONE);
            TranslateAnimation anim = new TranslateAnimation(0, 0, _fromHeight, _toHeight);
            anim.setDuration(1000);
            loginscreen_logo.startAnimation(anim);
            anim.setStartOffset(1000);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mLoginFormView.animate().setDuration(200).
                            alpha(1).
                            setListener(new AnimatorListenerAdapter()
                            {

                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    mLoginFormView.setVisibility(View.VISIBLE);
                                    mTryPasswordLoginView.setVisibility(View.VISIBLE);
                                    mFtueAnimationPlayed = true;
                                }

                            });
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }

        final View root = findViewById(R.id.login_main_container);
        // Fires on every layout pass. A gap between the root view height and the container height
        // above a third of the root height counts as the keyboard being open: with an 1800-pixel
        // root and a 1000-pixel container, 800 exceeds 600, so the logo is hidden. Otherwise the
        // logo fades back in, and the try-password link returns only once the intro has finished.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                int _heightDiff = root.getRootView().getHeight() - root.getHeight();
                if (_heightDiff > (root.getRootView().getHeight() / 3))
                {
                    mShowLogoOnKeyboardClosed = false;
                    if (!mHideLogoOnKeyboardOpen)
                    {
                        loginscreen_logo.setVisibility(View.GONE);
                        mHideLogoOnKeyboardOpen = true;
                    }
                }
                else
                {
                    mHideLogoOnKeyboardOpen = false;
                    if (!mShowLogoOnKeyboardClosed)
                    {
                        loginscreen_logo.animate().setDuration(200).
                                alpha(1).
                                setListener(new AnimatorListenerAdapter()
                                {
                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        loginscreen_logo.setVisibility(View.VISIBLE);
                                    }
                                });
                        if (mFtueAnimationPlayed)
                        {
                            mTryPasswordLoginView.setVisibility(View.VISIBLE);
                        }
                        mShowLogoOnKeyboardClosed = true;
                    }
                }
            }
        });

        // Switches to the password login screen and finishes this one, so back does not return
        // here.
        mTryPasswordLoginView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(EmailLoginActivity.this, LoginFromLogoutActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Asks every outstanding request to cancel, since their listeners start activities and touch
     * this screen's views.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mGenerateAuthenticationTask != null)
        {
            mGenerateAuthenticationTask.cancelTask();
        }
        for (BaseConnectionTask task : mListOfConnectionTasks)
        {
            task.cancelTask();
        }
    }

    /**
     * Validates the address, empty first and then format, putting the error on the input layout
     * and focusing the field on failure. On success it shows the progress view and disables the
     * button and field so no second request starts. For build type prod it sends two parallel
     * requests with the same address to two fixed servers, each with its own listener; otherwise
     * one request goes to the server URL held by ConnectionUtil.
     */
    protected void generateToken()
    {
        mEmail_textInputView.setError(null);

        // Store values at the time of the login attempt.
        String _email = mEmailEditTextView.getText().toString();

        boolean _cancel = false;
        View _focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(_email))
        {
            mEmail_textInputView.setError(getString(R.string.error_field_required));
            _focusView = mEmailEditTextView;
            _cancel = true;
        }
        else if (!isEmailValid(_email))
        {
            mEmail_textInputView.setError(getString(R.string.error_invalid_email));
            _focusView = mEmailEditTextView;
            _cancel = true;
        }

        if (_cancel)
        {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            _focusView.requestFocus();
        }
        else
        {
            // Show a progress spinner
            showProgress(true);
            mEmailGenerateAuthenticationToken.setEnabled(false);
            mEmailEditTextView.setEnabled(false);
            if (getBuildType().equals("prod"))
            {
                // executing in production

                ResponseListenerImpl _rl1 = new ResponseListenerImpl();
                _rl1.email = _email;
                GenerateAuthenticationTokenConnectionWrapper _generateAuthenticationTokenWrapper1 =
                        new GenerateAuthenticationTokenConnectionWrapper(_rl1);
                _generateAuthenticationTokenWrapper1.setEmail(_email);
                _generateAuthenticationTokenWrapper1.setServerUrl("app.service.example");
                _generateAuthenticationTokenWrapper1.executeConnection(EmailLoginActivity.this);
                // The task is read after executeConnection has started it, and both tasks are then
                // tracked so onDestroy can cancel them.
                _rl1.connectionTask = _generateAuthenticationTokenWrapper1.getTask();


                ResponseListenerImpl _rl2 = new ResponseListenerImpl();
                _rl2.email = _email;
                GenerateAuthenticationTokenConnectionWrapper _generateAuthenticationTokenWrapper2 =
                        new GenerateAuthenticationTokenConnectionWrapper(_rl2);
                _generateAuthenticationTokenWrapper2.setEmail(_email);
                _generateAuthenticationTokenWrapper2.setServerUrl("app-eu.service.example");
                _generateAuthenticationTokenWrapper2.executeConnection(EmailLoginActivity.this);
                _rl2.connectionTask = _generateAuthenticationTokenWrapper2.getTask();

                mListOfConnectionTasks.add(_rl1.connectionTask);
                mListOfConnectionTasks.add(_rl2.connectionTask);
            }
            else
            {
                ResponseListenerImpl _rl1 = new ResponseListenerImpl();
                _rl1.email = _email;
                GenerateAuthenticationTokenConnectionWrapper _generateAuthenticationTokenWrapper1 =
                        new GenerateAuthenticationTokenConnectionWrapper(_rl1);
                _generateAuthenticationTokenWrapper1.setEmail(_email);
                _generateAuthenticationTokenWrapper1.setServerUrl(ConnectionUtil.getServerURL());
                _generateAuthenticationTokenWrapper1.executeConnection(EmailLoginActivity.this);
                _rl1.connectionTask = _generateAuthenticationTokenWrapper1.getTask();

                mListOfConnectionTasks.add(_rl1.connectionTask);
            }

        }
    }

    /**
     * matches() requires the whole string to fit the platform email pattern, so an address with a
     * trailing space fails.
     */
    private boolean isEmailValid(String email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * shows progress spinner
     *
     * @param show
     */
    @Override
    protected void showProgress(boolean show)
    {
        // The progress view is looked up on each call, and a layout without one returns with
        // nothing changed. For the form, the try-password link and the progress view, visibility
        // is set at once and re-applied when the alpha fade over the platform short animation time
        // ends; true hides the first two and shows the progress view, false does the reverse.
        mProgressView = findViewById(R.id.progress_view);
        if (mProgressView == null)
        {
            return;
        }
        int _shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(_shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mTryPasswordLoginView.setVisibility(show ? View.GONE : View.VISIBLE);
        mTryPasswordLoginView.animate().setDuration(_shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mTryPasswordLoginView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(_shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    // Return the build type
    public String getBuildType()
    {
        // Fixed to prod, which sends generateToken down its two-server branch.
        return "prod";
    }

    /**
     * Callback for one request; generateToken fills in email right after construction and
     * connectionTask once the request has started.
     */
    private class ResponseListenerImpl implements ResponseListener<ConnectionResponse>
    {
        private String email;
        private BaseConnectionTask connectionTask;

        @Override
        public void onRequestComplete(ConnectionResponse response)
        {
            // Removes only its own task; in the two-server case the other request may still be
            // running.
            if (mListOfConnectionTasks.contains(connectionTask))
            {
                mListOfConnectionTasks.remove(connectionTask);
            }
            // Opens the confirmation screen with the address. REORDER_TO_FRONT brings an existing
            // instance forward instead of stacking another, which matters when both parallel
            // requests succeed, and whichever answers first re-enables the form.
            Intent _intent = new Intent(EmailLoginActivity.this, EmailLoginSentActivity.class);
            _intent.putExtra(EmailLoginSentActivity.SENT_EMAIL_VALUE, email);
            _intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(_intent);
            mEmailGenerateAuthenticationToken.setEnabled(true);
            mEmailEditTextView.setEnabled(true);
            showProgress(false);
        }

        @Override
        public void onError(int errorCode, String errorMessage)
        {
            if (mListOfConnectionTasks.contains(connectionTask))
            {
                mListOfConnectionTasks.remove(connectionTask);
            }
            // if error different from 401, show a generic error
            int _errorIntId = 0;
            // Unauthenticated errors keep the id at 0; every other code maps through
            // errorcode_to_message_map, with the generic error string for codes it lacks.
            if (errorCode != ConnectionErrorHandler.UNAUTHENTICATED_ERROR_CODE)
            {
                _errorIntId = ConnectionErrorHandler.errorcode_to_message_map.get(errorCode, R.string.GENERIC_ERROR);
            }

            UiUtil.showErrorSnackBar(findViewById(R.id.login_main_container),
                    _errorIntId, EmailLoginActivity.this);
            mEmailGenerateAuthenticationToken.setEnabled(true);
            mEmailEditTextView.setEnabled(true);
            showProgress(false);
        }
    }
}
