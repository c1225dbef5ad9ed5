/*
 * Exercises the signed-in main screen under Robolectric, against a backend set up anew for each
 * test. It covers drawer navigation and which drawer items each user sees, recovery when the
 * tenant and location loads fail, and the refresh that runs when the app returns from the
 * background. Each test signs in through the password helpers of SignInTest. It then waits on view
 * state or on request counts in the backend's log, because the loads finish after the calls that
 * start them. The count helper turns the log into numbers that can be compared before and after an
 * action.
 */
package com.dorlenia.r4e.mobile.application.android;

import static com.dorlenia.r4e.mobile.application.android.SignInTest.passwordSignIn;
import static com.dorlenia.r4e.mobile.application.android.SignInTest.signInWithPassword;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.freshBackend;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.latestDialogMessage;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LocationsDataController;
import com.dorlenia.r4e.mobile.application.android.ui.leaderboard.LeaderboardFragment;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set anew before every test; the tests read its request log and wait on it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = freshBackend();
    }

    @Test
    public void drawerSwitchesScreensAndShowsSnapEngageOnlyWhenAllowed() throws Exception {
        // The first account's tenant allows Snap Engage, so that drawer item is visible, and the
        // SMS screen is the starting one, as the title shows.
        MainTabActivity main = signInWithPassword("ann@example.com", "ann-secret");
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        assertEquals("Ann Lee", ((TextView) navigation.getHeaderView(0).findViewById(R.id.userFullName)).getText().toString());
        assertTrue(navigation.getMenu().findItem(R.id.drawer_menu_snap_engage).isVisible());
        assertEquals(main.getString(R.string.sms_title), main.getTitle().toString());

        // The leaderboard fragment is awaited by its tag before the title and the tab strip are
        // checked; the tabs are visible only on this screen.
        navigation.getMenu().performIdentifierAction(R.id.drawer_menu_leaderboard, 0);
        waitUntil("the leaderboard", () -> main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.fragment_leaderboard_tag)) instanceof LeaderboardFragment);
        assertEquals(main.getString(R.string.leaderboard_title), main.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());

        // Going back to the SMS screen shows its fragment again and hides the tab strip.
        navigation.getMenu().performIdentifierAction(R.id.drawer_menu_send_sms, 0);
        waitUntil("the SMS screen", () -> !main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.fragment_sms_tag)).isHidden());
        assertEquals(main.getString(R.string.sms_title), main.getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());

        // Logs out so the second user signs in on a clean session; that user's drawer hides the
        // Snap Engage item.
        UserSessionManager.UserSessionManagerInstance.logout("", null);
        MainTabActivity dans = signInWithPassword("dan@example.com", "dan-secret");
        assertFalse(((NavigationView) dans.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.drawer_menu_snap_engage).isVisible());
    }

    @Test
    public void failedTenantLoadOffersRetryAndFailedLocationsLoadOnReturn() throws Exception {
        Intent mainScreen = passwordSignIn("ann@example.com", "ann-secret");
        String host = ConnectionUtil.getServerURL();
        // Points the client at an address where the tenant load fails, so the main screen shows
        // the retry dialog once it is set up.
        ConnectionUtil.setServerURL("127.0.0.1:9");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, mainScreen).setup();
        waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog() != null
                && latestDialogMessage().equals(RuntimeEnvironment.getApplication().getString(R.string.retry_again_error_message)));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The real host is restored before the retry is tapped, and the tenant count is taken
        // first, so the retry shows up as exactly one more request in the log.
        ConnectionUtil.setServerURL(host);
        int tenantCalls = count(server.getRequestLog(), "GET app.service.example/api/tenants/42");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the dialog closed", () -> !dialog.isShowing());
        waitUntil("the tenant retried", () -> count(server.getRequestLog(), "GET app.service.example/api/tenants/42") == tenantCalls + 1);

        // The locations, which failed too, load when the app comes back, well within four hours.
        controller.pause();
        // Paused for more than a second, so this resume counts as a return from the background and
        // the failed locations are requested again; three is the number the backend serves.
        Thread.sleep(1300);
        controller.resume();
        waitUntil("the locations", () -> LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance()).getLocations().size() == 3);
    }

    @Test
    public void returnAfterMoreThanASecondAwayRefreshesTheTenant() throws Exception {
        signInWithPassword("ann@example.com", "ann-secret");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Two main screens are set up, one inside signInWithPassword and one here, so at least two
        // location requests show that both first loads were sent. The 300 ms sleep lets late
        // requests land before the baseline is taken.
        waitUntil("the first loads", () -> count(server.getRequestLog(), "GET app.service.example/api/tenants/42/r4e-locations") >= 2);
        Thread.sleep(300);
        List<String> before = server.getRequestLog();

        // Away for less than a second: nothing is fetched again.
        controller.pause();
        controller.resume();
        Thread.sleep(300);
        // Runs whatever the resume posted to the main looper, so any refresh it queued would
        // already be in the log when the sizes are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before.size(), server.getRequestLog().size());

        // 1300 ms away is over the one-second limit: this resume fetches the tenant again and
        // leaves the application's background flag cleared.
        controller.pause();
        Thread.sleep(1300);
        controller.resume();
        waitUntil("the tenant refreshed", () -> count(server.getRequestLog(), "GET app.service.example/api/tenants/42")
                > count(before, "GET app.service.example/api/tenants/42"));
        assertFalse(R4ESMBAndroidApplication.getInstance().mWasInBackground);
    }

    /**
     * Counts the log entries that equal the request string exactly; an empty log gives 0, and
     * entries for another host or path are not counted.
     */
    private static int count(List<String> log, String request) {
        int count = 0;
        for (String entry : log) {
            if (entry.equals(request)) {
                count++;
            }
        }
        return count;
    }
}
