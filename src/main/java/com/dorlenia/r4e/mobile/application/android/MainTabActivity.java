/*
 * Hosts the signed-in user's main screen: a toolbar, a collapsible app bar with tabs, a navigation
 * drawer and two swappable content fragments (SMS requests and leaderboard). onCreate first checks
 * for a logged-in user, then starts the locations, tenant and leaderboard preloads and wires the
 * drawer, the floating button and the fragments. The visible fragment is tracked by its tag in
 * mCurrentlyVisibleFragmentTag; switchFragment and setUpFragmentsInTheDrawer both read and update
 * it, and it is saved across recreation. A camera capture started from the drawer returns through
 * onActivityResult and leads to either a consent screen or the social posting screen, depending on
 * a flag that the tenant fetch sets.
 */
package com.dorlenia.r4e.mobile.application.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.GetTenantConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LeaderboardDataController;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LocationsDataController;
import com.dorlenia.r4e.mobile.application.android.model.user.Actions;
import com.dorlenia.r4e.mobile.application.android.model.user.Tenant;
import com.dorlenia.r4e.mobile.application.android.model.user.TenantParameter;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionRest;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationFragment;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentSwitchedInterface;
import com.dorlenia.r4e.mobile.application.android.ui.base.MainAppBarListener;
import com.dorlenia.r4e.mobile.application.android.ui.base.TabbedFragmentInterface;
import com.dorlenia.r4e.mobile.application.android.ui.leaderboard.LeaderboardFragment;
import com.dorlenia.r4e.mobile.application.android.ui.login.EmailLoginActivity;
import com.dorlenia.r4e.mobile.application.android.ui.sms.SMSRequestsFragment;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.ConsentActivity;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.contentproviders.CameraImageContentProvider;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.SocialPostingActivity;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;
import com.dorlenia.r4e.mobile.application.android.util.CustomTypefaceSpan;
import com.dorlenia.r4e.mobile.application.android.util.DialogUtil;
import com.dorlenia.r4e.mobile.application.android.util.FontCache;
import com.dorlenia.r4e.mobile.application.android.util.RevealAnimationSetting;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;
import com.dorlenia.r4e.mobile.application.android.util.Util;
import com.dorlenia.r4e.mobile.application.android.model.common.RestConstants;

import java.io.File;
import java.util.List;

/**
 * The application's Main Activity , Contain App bar , Tab Layout , navigation drawer and Fragments
 */

public class MainTabActivity extends AbstractReputationActivity implements MainAppBarListener {
    /**
     * Used as the log tag and also returned as the analytics class name.
     */
    private static final String TAG = MainTabActivity.class.getSimpleName();
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private NavigationView mNavigationView;
    private AppBarLayout mAppBar;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mAppBarContentContainer;
    private View mAppBarBorderView;
    private TabLayout mTabLayout;
    private SMSRequestsFragment mSMSFragment;
    private LeaderboardFragment mLeaderboardFragment;
    private Toolbar mToolBar;
    /**
     * Tag of the fragment currently shown in content_layout. It is null until
     * setUpFragmentsInTheDrawer runs on a fresh start, and it is restored from the saved bundle on
     * recreation.
     */
    private String mCurrentlyVisibleFragmentTag;
    private MenuItem mSMSMenu , mLeaderboardMenu;
    /**
     * Set to true only by the tenant response, when the SOCIAL_REQUIRES_CONSENT parameter holds
     * the REST true string. Nothing in this class resets it to false.
     */
    private boolean mShowSocialPublishConsentUI;
    /**
     * Request code that onActivityResult matches to recognise a finished camera capture.
     */
    public static final int TAKE_PICTURE_FROM_CAMERA_REQUEST_CODE = 2;
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentlyVisibleFragmentTag and onCreate
     * reads it back.
     */
    private static final String BUNDLE_CURRENT_FRAGMENT_TAG = "BUNDLE_CURRENT_FRAGMENT_TAG";
    /**
     * Intent extra key that carries the absolute path of the captured image to the consent or
     * posting activity.
     */
    public static final String CAMERA_IMAGE_PATH_EXTRA = "camera_image_path_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below needs a user on the session. Without one, the else branch sends the
        // user to email login instead of building the screen.
        UserSessionRest userSession = UserSessionManager.UserSessionManagerInstance.getSession();
        if ((userSession != null) && (userSession.getUser() != null)) {

            // Preloads start before the layout is inflated. They also trigger fetchTenant, which
            // decides whether the consent UI is shown after a photo is taken.
            preLoadLocationsFromServer(true);
            preLoadLeaderboardData();
            setContentView(R.layout.activity_main_tab);

            mToolBar = (Toolbar) findViewById(R.id.toolbar_main);
            setSupportActionBar(mToolBar);

            mAppBar = (AppBarLayout) findViewById(R.id.app_bar);
            mAppBarContentContainer = (RelativeLayout) findViewById(R.id.app_bar_content_container);
            mAppBarBorderView = findViewById(R.id.app_bar_boarder);

            // TabLayout
            mTabLayout = (TabLayout) findViewById(R.id.tabs);

            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
            final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

            // Fab opens the SMS fragment
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mSMSFragment is only assigned later in onCreate by
                    // setUpFragmentsInTheDrawer. That is fine because a click can only arrive
                    // after onCreate has finished.
                    mSMSFragment.showCircularReveal(true);
                    switchFragment(mSMSFragment, getString(R.string.fragment_sms_tag));
                    // Keeps the drawer's checked item in step with the fragment that is now shown.
                    // Both items are null-checked here, unlike the direct calls in
                    // setUpFragmentsInTheDrawer.
                    if (mLeaderboardMenu != null)
                        mLeaderboardMenu.setChecked(false);
                    if (mSMSMenu != null)
                        mSMSMenu.setChecked(true);
                }
            });

            mSMSMenu = mNavigationView.getMenu().findItem(R.id.drawer_menu_send_sms);
            mLeaderboardMenu = mNavigationView.getMenu().findItem(R.id.drawer_menu_leaderboard);
            MenuItem snapEngage = mNavigationView.getMenu().findItem(R.id.drawer_menu_snap_engage);
            // Snap Engage starts the camera instead of switching fragments, so it is never left
            // shown as the selected drawer item.
            snapEngage.setCheckable(false);

            Actions userActions = UserConfigManager.UserConfigManagerInstance.getActions();
            // The entry is shown only when both the social metrics view permission and the social
            // post add permission are present and true. A null Actions object or null flag hides
            // it.
            if ((userActions != null) &&
                    (userActions.getSocialMetricsView() != null) && (userActions.getSocialMetricsView()) &&
                    (userActions.getSocialPublishPostsAdd() != null) && (userActions.getSocialPublishPostsAdd())) {
                snapEngage.setVisible(true);
            } else {
                snapEngage.setVisible(false);

            }

            mNavigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // mDrawerLayout is assigned further down in onCreate. By the time an
                            // item can be selected, it is set.
                            mDrawerLayout.closeDrawers();
                            switch (menuItem.getItemId()) {
                                // Handle navigation view item clicks here.
                                case R.id.drawer_menu_send_sms: {
                                    switchFragment(mSMSFragment, getString(R.string.fragment_sms_tag));
                                    // The SMS fragment hides the floating button and the
                                    // leaderboard shows it again. The button itself is the
                                    // shortcut back to SMS.
                                    fab.hide();

                                    return true;
                                }
                                case R.id.drawer_menu_leaderboard: {
                                    switchFragment(mLeaderboardFragment, getString(R.string.fragment_leaderboard_tag));
                                    fab.show();
                                    return true;
                                }
                                case R.id.drawer_menu_logout:
                                    doLogout();
                                    return true;
                                case R.id.drawer_menu_snap_engage: {
                                    openSnapEngageActivity();

                                    return true;
                                }
                            }
                            // Unknown item ids return false, so the navigation view does not mark
                            // them as selected.
                            return false;
                        }
                    });
            // Customize the logout menu title color
            MenuItem item = mNavigationView.getMenu().findItem(R.id.drawer_menu_logout);
            SpannableString s = new SpannableString(item.getTitle());
            // The colour span covers the whole title, from 0 to its length, so the entire logout
            // label is recoloured.
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.navigation_item_group_settings_text_color)), 0, s.length(), 0);
            // Logout is an action, not a destination, so it is made non-checkable like the Snap
            // Engage entry.
            item.setCheckable(false);
            item.setTitle(s);

            //view header information
            View header = mNavigationView.getHeaderView(0);
            TextView userFullName = (TextView) header.findViewById(R.id.userFullName);
            // The session was already checked for a non-null user at the top of onCreate, so this
            // chain can be dereferenced here.
            userFullName.setText(UserSessionManager.UserSessionManagerInstance.getSession().getUser().getName());
            final ImageView rank_icon = (ImageView) header.findViewById(R.id.rank_icon);
            final TextView rank_position = (TextView) header.findViewById(R.id.rank_position);

            // Initializing Drawer Layout and ActionBarToggle
            mDrawerLayout = (DrawerLayout) findViewById(R.id.main_navigation_drawer);
            mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, this.mToolBar, R.string.openDrawer, R.string.closeDrawer) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    // Code here will be triggered once the drawer toggle button close
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    hideKeyboard();
                    // The rank views in the drawer header are refreshed each time the drawer
                    // opens, so they show current leaderboard data rather than the values from
                    // creation time.
                    LeaderboardFragment.updateCurrentUserRankIcon(rank_position,rank_icon,0,MainTabActivity.this);
                    super.onDrawerOpened(drawerView);
                }
            };

            mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
            // Syncs the hamburger icon with the drawer's current open or closed state. This
            // matters after a recreation with the drawer open.
            mActionBarDrawerToggle.syncState();

            // After a recreation, the fragment manager has already restored the fragments it held.
            // Looking them up by tag reuses those instances rather than adding duplicates.
            FragmentManager fm = getSupportFragmentManager();
            // SMS Fragment
            Fragment smsfragment = fm.findFragmentByTag(getString(R.string.fragment_sms_tag));
            if (smsfragment != null) //fragment already exist
                mSMSFragment = (SMSRequestsFragment) smsfragment;


            // LeaderBoard Fragment
            Fragment leaderboardFragment = fm.findFragmentByTag(getString(R.string.fragment_leaderboard_tag));
            if (leaderboardFragment != null) //fragment already exist
                mLeaderboardFragment = (LeaderboardFragment)leaderboardFragment;


            // The tag must be restored before setUpFragmentsInTheDrawer. That method chooses
            // between restoring the previous fragment and the fresh-start path based on whether
            // the tag is null.
            if(savedInstanceState != null){
                mCurrentlyVisibleFragmentTag = savedInstanceState.getString(BUNDLE_CURRENT_FRAGMENT_TAG);
            }

            setUpFragmentsInTheDrawer();

            TextView loginscreenTermsCondition = (TextView) findViewById(R.id.loginscreen_terms_condition);
            String termsCondition = getString(R.string.login_terms_condition);
            // LinkMovementMethod makes the links in the HTML-converted terms text respond to taps.
            loginscreenTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
            loginscreenTermsCondition.setText(UiUtil.fromHtml(termsCondition));


        } else {
            //User Session is not available or User Object is null
            startActivity(new Intent(MainTabActivity.this, EmailLoginActivity.class));
            // The session is cleared after the login screen is started, and finish() removes this
            // activity so back does not return to it.
            UserSessionManager.UserSessionManagerInstance.logout("", null);
            finish();
        }

    }


    private void openSnapEngageActivity() {
        startCameraActivity();

    }


    /**
     * Asks an external camera app to write the full-size photo straight to
     * CameraImageContentProvider's URI. The result comes back to onActivityResult under
     * TAKE_PICTURE_FROM_CAMERA_REQUEST_CODE.
     */
    protected void startCameraActivity() {
        if (Util.isThereAnAppAndCameraToTakePictures(this)) {
            Intent photoTakingIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            photoTakingIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraImageContentProvider.CONTENT_URI);

            // On Lollipop and above, the write permission flag lets the camera app write to the
            // provider URI passed in EXTRA_OUTPUT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // let the camera app write to the content provider Uri
                photoTakingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            startActivityForResult(photoTakingIntent, TAKE_PICTURE_FROM_CAMERA_REQUEST_CODE);
        } else {

            // Without a camera or a capturing app, the intent is never started, and the user only
            // sees this toast.
            Toast.makeText(getBaseContext(), getString(R.string.no_camera_installed_error), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Shows fragmentToShow under fragmentShownTag and hides the one currently visible, all in one
     * transaction. It adds the fragment to content_layout only if the manager does not yet hold
     * that tag, so each fragment is added once and then only shown or hidden.
     */
    private void switchFragment(Fragment fragmentToShow, String fragmentShownTag) {
        // Reselecting the visible fragment does nothing. This also skips the app bar expansion and
        // the onFragmentSwitched callback.
        if (fragmentShownTag.equals(mCurrentlyVisibleFragmentTag)) { // nothing to do
            return;
        }
        hideKeyboard();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment alreadyAddedFragment = fragmentManager.findFragmentByTag(fragmentShownTag);
        if (alreadyAddedFragment == null) {
            ft.add(R.id.content_layout, fragmentToShow, fragmentShownTag);
        }
        // show the requested fragment
        ft.show(fragmentToShow);
        // hide fragment previously visible
        Fragment previouslyVisibleFragment = fragmentManager.findFragmentByTag(mCurrentlyVisibleFragmentTag);
        if (previouslyVisibleFragment != null) {
            ft.hide(previouslyVisibleFragment);
        }
        mCurrentlyVisibleFragmentTag = fragmentShownTag;
        // Expands the app bar on every switch, so a fragment never appears under an app bar left
        // collapsed by the previous fragment's scrolling.
        expandAppBarLayout(true, true);
        ft.commit();

        // The callback runs right after commit(), which only schedules the transaction. The
        // fragment may not yet be shown when it is notified.
        if(fragmentToShow instanceof FragmentSwitchedInterface){
            ((FragmentSwitchedInterface)fragmentToShow).onFragmentSwitched();
        }

    }


    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // Persists only the visible fragment's tag. The fragments themselves are restored by the
        // fragment manager, and onCreate finds them by tag.
        outState.putString(BUNDLE_CURRENT_FRAGMENT_TAG, mCurrentlyVisibleFragmentTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Creates any fragment not recovered from the fragment manager, then builds one transaction.
     * With a restored tag, it shows that fragment, hides the other one if it was added, and syncs
     * the drawer checks. On a fresh start (null tag), it adds and shows only the SMS fragment. The
     * leaderboard is added later by switchFragment.
     */
    private void setUpFragmentsInTheDrawer() {
        if (mSMSFragment == null) {
            mSMSFragment = SMSRequestsFragment.init();
        }
        if (mLeaderboardFragment == null) {
            mLeaderboardFragment = LeaderboardFragment.init();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // A restored tag that matches neither fragment tag falls through both branches. In that
        // case only an empty transaction is committed.
        if(mCurrentlyVisibleFragmentTag != null) {
            // Restore the previously visible fragment
            if (mCurrentlyVisibleFragmentTag.equals(getString(R.string.fragment_sms_tag))) {
                //fragment already alive, show it
                ft.show(mSMSFragment);
                mSMSMenu.setChecked(true);
                mLeaderboardMenu.setChecked(false);
                // hide the leaderboard fragment if it was already added
                Fragment alreadyAddedFragment = fragmentManager.findFragmentByTag(getString(R.string.fragment_leaderboard_tag));
                if (alreadyAddedFragment != null)
                    ft.hide(mLeaderboardFragment);

            } else if (mCurrentlyVisibleFragmentTag.equals(getString(R.string.fragment_leaderboard_tag))) {
                ft.show(mLeaderboardFragment);
                mSMSMenu.setChecked(false);
                mLeaderboardMenu.setChecked(true);
                // hide the sms fragment if it was already added
                Fragment alreadyAddedFragment = fragmentManager.findFragmentByTag(getString(R.string.fragment_sms_tag));
                if (alreadyAddedFragment != null)
                    ft.hide(mSMSFragment);
            }
        }
        else{
            // The SMS fragment may already be in the manager even without a saved tag. It is added
            // only when missing, so it is never added twice.
            Fragment alreadyAddedFragment = fragmentManager.findFragmentByTag(getString(R.string.fragment_sms_tag));
            if (alreadyAddedFragment == null)
                ft.add(R.id.content_layout,mSMSFragment, getString(R.string.fragment_sms_tag));
            ft.show(mSMSFragment);
            mCurrentlyVisibleFragmentTag = getString(R.string.fragment_sms_tag);
            mSMSMenu.setChecked(true);

        }

        ft.commit();
    }

    /**
     * Refreshes the tenant settings together with the locations. onCreate passes true and onResume
     * after a return from background passes false, which is handed straight to fetchLocations.
     */
    private void preLoadLocationsFromServer(boolean expandToNextLevel) {

        fetchTenant();

        LocationsDataController dataController = LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance());
        // Fetch Locations
        dataController.fetchLocations(this, null, expandToNextLevel);
    }

    /**
     * function to fetch the tenant to check whether social posting requires consent
     */
    private void fetchTenant() {

        // The response arrives asynchronously, possibly after the activity started finishing. That
        // is why both callbacks check isFinishing() before touching the activity.
        ResponseListener<Tenant> listener = new ResponseListener<Tenant>() {
            @Override
            public void onRequestComplete(Tenant tenant) {

                if (isFinishing()) {
                    // Activity is being destroyed , do nothing
                    return;
                } else if (tenant != null) {
                    List<TenantParameter> tenantParams = tenant.getTenantParameters();
                    if (tenantParams != null) {
                        for (TenantParameter param : tenantParams) {
                            // Matches the exact parameter name and compares the value with the
                            // REST true string. For example, a value equal to REST_TRUE_STRING
                            // turns the flag on, and any other value leaves it unchanged.
                            if (param.getName().equals("SOCIAL_REQUIRES_CONSENT") &&
                                    param.getValue().equals(RestConstants.REST_TRUE_STRING)) {
                                mShowSocialPublishConsentUI = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int errorStatusCode, final String description) {
                // onError also checks isDestroyed(), because showing a dialog on a destroyed
                // activity would fail.
                if (isFinishing() || isDestroyed()) {
                    // Activity is being destroyed , do nothing
                    return;
                }

                final DialogUtil.CustomDialogClickListener retryClickListener = new DialogUtil.CustomDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        // Retry re-runs the whole fetch with a new listener. Each further failure
                        // shows a new dialog, with no limit on how many times the user may retry.
                        fetchTenant();

                    }
                };
                final DialogUtil.CustomDialogClickListener cancelClickListener = new DialogUtil.CustomDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                };
                String message = getString(R.string.retry_again_error_message);
                String positiveButtonText = getString(R.string.retry);
                // Only the cancel label is uppercased here. The retry label is used as stored in
                // the resources.
                String negativeButtonText = getString(R.string.cancel).toUpperCase();
                DialogUtil.createRegularCustomAlertDialog(MainTabActivity.this,
                        message,
                        positiveButtonText,
                        negativeButtonText,
                        retryClickListener,
                        cancelClickListener);
            }
        };
        new GetTenantConnectionWrapper(listener).executeConnection(this);
    }
    /**
     * preLoad Leaderboard Lists and First Page for each list
     */
    private void preLoadLeaderboardData() {
        // Fires three independent requests, one per filter (this month, last month, all time),
        // with the same arguments. The leaderboard can then show the first page of any of the
        // three lists without waiting.
        final LeaderboardDataController leaderboardDataController =
                LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance());

        // One call for each leaderboard list, preloading the first page of each.
        leaderboardDataController.fetchLeaderBoardData(this, null, true, LeaderboardDataController.FILTER_TYPE_THIS_MONTH, false);
        leaderboardDataController.fetchLeaderBoardData(this, null, true, LeaderboardDataController.FILTER_TYPE_LAST_MONTH, false);
        leaderboardDataController.fetchLeaderBoardData(this, null, true, LeaderboardDataController.FILTER_TYPE_ALL_TIME, false);
    }

    @Override
    public void onResume() {
        hideKeyboard();
        // The flag is set by the application's transition timer when an activity switch takes
        // longer than its timeout. It is cleared only by stopActivityTransitionTimer, not here.
        if (R4ESMBAndroidApplication.getInstance().mWasInBackground) {
            //The app returned from background: refresh the app bar, tabs and data
            expandAppBarLayout(true, true);

            // Show the tabs only when the visible fragment is tabbed
            Fragment tabbedFragment = getSupportFragmentManager().findFragmentByTag(mCurrentlyVisibleFragmentTag);
            // Tabs are shown only if the visible fragment implements TabbedFragmentInterface. A
            // null tag or a missing fragment fails the instanceof test and hides them.
            if (tabbedFragment instanceof TabbedFragmentInterface) {
                showMainTabLayout();
            } else {
                hideTabLayout();
            }

            // Uses false for the locations refresh on resume, unlike the true used by the first
            // load in onCreate.
            preLoadLocationsFromServer(false);

            //inform the fragments that app was in background
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // Each fragment held by the manager is cast to AbstractReputationFragment and
                    // told the app was in background, so it can refresh its own data.
                    AbstractReputationFragment abstractReputationFragment = (AbstractReputationFragment) fragment;
                    if (abstractReputationFragment != null)
                        abstractReputationFragment.setAppWasInBackground(true);
                }
            }

        }
        // super.onResume() runs after the refresh, so the refresh requests start before the base
        // class resume logic.
        super.onResume();
    }

    /**
     * Set Activity title in the AppBar Layout
     * Apply the Roboto-Regular font to the Title
     */
    @Override
    public void setAppBarTitle(String productTitle) {
        // The typeface span covers the whole title, from 0 to productTitle.length(). An empty
        // title gives an empty span and a blank title.
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(productTitle);
        titleBuilder.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Regular.ttf", this)),
                0, productTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(titleBuilder);
    }

    /**
     * Hide the main Tab Layout under the Toolbar
     */
    @Override
    public void hideTabLayout() {
        mTabLayout.setVisibility(View.GONE);
    }

    /**
     * Show the main Tab Layout under the Toolbar
     */
    @Override
    public void showMainTabLayout() {
        mTabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public RelativeLayout getAppBarMainContainer() {
        return mAppBarContentContainer;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Binds the main tab strip to whichever ViewPager the current tabbed fragment supplies,
        // replacing any earlier binding.
        mTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View getAppBarBottomBorderView() {
        return mAppBarBorderView;
    }

    @Override
    public void expandAppBarLayout(final boolean expand, final boolean animate) {
        // Only the expand flag is passed to setExpanded. The call expands or collapses the app
        // bar, and the log line records which one was requested.
        mAppBar.setExpanded(expand);
        Log.i(TAG, "expandAppBarLayout ****** " + expand);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture from this activity's own camera request continues. Cancelled
        // captures and other request codes still reach super below.
        if ((requestCode == TAKE_PICTURE_FROM_CAMERA_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            onPhotoTaken();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onPhotoTaken() {
        // The photo is read back from the app's internal files directory under the provider's
        // IMAGE_NAME. If the camera app did not produce that file, the user gets the error toast.
        File file = new File(getFilesDir(), CameraImageContentProvider.IMAGE_NAME);

        if (!file.exists()) {
            Toast.makeText(getBaseContext(), "Error while capturing image", Toast.LENGTH_LONG).show();

        } else {
            // The choice depends on mShowSocialPublishConsentUI. If the tenant fetch has not yet
            // completed or failed, the flag is still false and the consent screen is skipped.
            if (mShowSocialPublishConsentUI) {
                Intent consentActivityIntent = new Intent(MainTabActivity.this, ConsentActivity.class);
                consentActivityIntent.putExtra(CAMERA_IMAGE_PATH_EXTRA, file.getAbsolutePath());
                startActivity(consentActivityIntent);
            } else {
                Intent socialPostingIntent = new Intent(MainTabActivity.this, SocialPostingActivity.class);
                socialPostingIntent.putExtra(CAMERA_IMAGE_PATH_EXTRA, file.getAbsolutePath());
                startActivity(socialPostingIntent);
            }

        }
    }

    /**
     * This will create the revealAnimation Settings Needed to Trigger the Circular Effect
     */

    public RevealAnimationSetting constructRevealSettings(int startRadius, int endRadius) {
        // Uses the floating button's centre as the reveal origin, so the circular reveal appears
        // to grow out of the button.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The centre is the view position plus half the size, and the half size uses integer
        // division first. For example, X = 900.5 and width = 169 give 900.5 + 84 = 984.5, which
        // the int cast truncates to 984.
        return new RevealAnimationSetting(
                (int) (fab.getX() + fab.getWidth() / 2),
                (int) (fab.getY() + fab.getHeight() / 2),
                startRadius,
                endRadius);

    }

    public void hideFabView() {
        // GONE removes the button from layout entirely. Only the leaderboard drawer entry's show()
        // call brings it back.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
    }


}
