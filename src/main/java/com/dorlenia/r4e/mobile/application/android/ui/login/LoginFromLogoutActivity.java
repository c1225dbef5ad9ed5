/*
 * Login screen reached after logout, built on BaseLoginActivity with its own layout. It adds the
 * same keyboard handling as the email login screen, hiding the logo while the keyboard is open and
 * fading it back, with the inherited try-email view, when it closes. A long press on a debug view
 * opens a menu whose choice switches the server URL in ConnectionUtil and saves it to preferences.
 */
package com.dorlenia.r4e.mobile.application.android.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.PopupMenu;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;

public class LoginFromLogoutActivity extends BaseLoginActivity
{
    private static final String     TAG = LoginFromLogoutActivity.class.getSimpleName();
    /**
     * One-shot flags so the layout listener hides the logo once per keyboard opening and re-shows
     * it once per closing, though it fires on every layout pass.
     */
    private boolean                 mHideLogoOnKeyboardOpen;
    private boolean                 mShowLogoOnKeyboardClosed;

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
        // The layout is set before super.onCreate, so its views exist when the base class sets up.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        final View _loginscreen_logo = findViewById(R.id.login_logo);

        final View _root = findViewById(R.id.login_main_container);
        _root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                // The keyboard counts as open when the root view is taller than the container by
                // more than a third of the root height; 1800 against 1000 gives a gap of 800,
                // above 600.
                int _heightDiff = _root.getRootView().getHeight() - _root.getHeight();
                if (_heightDiff > (_root.getRootView().getHeight() / 3))
                {
                    mShowLogoOnKeyboardClosed = false;
                    if (!mHideLogoOnKeyboardOpen)
                    {
                        _loginscreen_logo.setVisibility(View.GONE);
                        mHideLogoOnKeyboardOpen = true;
                    }
                }
                else
                {
                    mHideLogoOnKeyboardOpen = false;
                    if (!mShowLogoOnKeyboardClosed)
                    {
                        _loginscreen_logo.animate().setDuration(200).
                                alpha(1).
                                setListener(new AnimatorListenerAdapter()
                                {
                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        _loginscreen_logo.setVisibility(View.VISIBLE);
                                    }
                                });

                        // Unlike the email screen, the try-email view is shown on every keyboard
                        // close, with no intro to wait for.
                        mTryEmailLoginView.setVisibility(View.VISIBLE);
                        mShowLogoOnKeyboardClosed = true;
                    }
                }

            }
        });
        // For verification or debugging show popup menu to change server url

        final View _server_ip = findViewById(R.id.debug_server_ip_change);
        _server_ip.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The popup is anchored to the debug view, its items come from the server URL menu
                // resource, and the chosen item's title serves as the environment key.
                PopupMenu popup = new PopupMenu(LoginFromLogoutActivity.this, _server_ip);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_serverurl_popup, popup.getMenu());
                PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // The chosen title switches the active server at once, and the host it maps
                        // to is then saved to preferences.
                        ConnectionUtil.setServerURLForEnvironment(item.getTitle().toString());
                        ConnectionUtil.saveServerURLInPreferences(getApplicationContext(), ConnectionUtil.getServerURL());
                        return true;
                    }
                };
                popup.setOnMenuItemClickListener(menuItemClickListener);
                popup.show();
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

    }

}
