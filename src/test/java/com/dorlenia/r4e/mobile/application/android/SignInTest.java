/*
 * Drives the sign-in screens under Robolectric against a backend set up anew for each test. It
 * covers the splash choice between the email screen and the main screen, the emailed-link flow
 * across two regions, password sign-in and the server picked in the debug popup. Screens are
 * chained by reading the intent each one starts and building the next activity from it, through
 * TestSupport's nextScreen and follow, so each step checks which screen comes next. The other test
 * classes call the static helpers here, signInWithPassword, passwordSignIn, requestLink and
 * signInByLink, to reach a signed-in main screen.
 */
package com.dorlenia.r4e.mobile.application.android;

import static com.dorlenia.r4e.mobile.application.android.TestSupport.follow;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.freshBackend;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.lastLink;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.login.EmailLoginActivity;
import com.dorlenia.r4e.mobile.application.android.ui.login.EmailLoginSentActivity;
import com.dorlenia.r4e.mobile.application.android.ui.login.LoginFromLogoutActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = freshBackend();
    }

    /** Signs in through the password screen and returns the main screen it opens. */
    static MainTabActivity signInWithPassword(String email, String password) throws Exception {
        // setup() takes the activity through create, start and resume, so the returned main screen
        // has already started its loads.
        return Robolectric.buildActivity(MainTabActivity.class, passwordSignIn(email, password)).setup().get();
    }

    /** Signs in on the password screen; returns the intent of the main screen, not yet opened. */
    static Intent passwordSignIn(String email, String password) throws Exception {
        // Fills both fields and taps sign in. The assertion on the next intent makes callers fail
        // here, not later, when the credentials are refused and no main screen starts.
        LoginFromLogoutActivity login = Robolectric.buildActivity(LoginFromLogoutActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent main = TestSupport.nextScreen(login);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void startOpensEmailSignInWithoutSessionAndMainScreenWithASavedOne() throws Exception {
        MainReputationSplashActivity splash = Robolectric.buildActivity(MainReputationSplashActivity.class).setup().get();
        // With no saved session, the splash goes straight to the email sign-in screen.
        assertEquals(EmailLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A host picked earlier in the debug popup is saved; the password sign-in is on the default one.
        ConnectionUtil.saveServerURLInPreferences(RuntimeEnvironment.getApplication(), ConnectionUtil.PROD_URL);
        signInWithPassword("ann@example.com", "ann-secret");
        // A restart keeps only what was saved: copy it, forget everything, put it back.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("r4e_json_storage", Context.MODE_PRIVATE);
        // Takes a copy of every stored value after sign-in, before logout clears the storage; the
        // next lines check that logout also dropped the saved host.
        Map<String, ?> saved = prefs.getAll();
        UserSessionManager.UserSessionManagerInstance.logout("", null);
        assertNull(ConnectionUtil.getSavedServerURLFromPreferences(RuntimeEnvironment.getApplication()));
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : saved.entrySet()) {
            // Every value is put back as a string, so a stored value of any other type would fail
            // the cast here.
            editor.putString(entry.getKey(), (String) entry.getValue());
        }
        // commit writes synchronously, so the restart below reads the restored values.
        editor.commit();
        // Clearing the in-memory host and calling onCreate again acts as a process restart. The
        // host comes back as the built-in default, not the PROD_URL saved before sign-in.
        ConnectionUtil.setServerURL(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(splash.getString(R.string.server_url), ConnectionUtil.getServerURL());

        // A new splash now finds the restored session and opens the main screen, whose drawer
        // header shows the signed-in user's name.
        splash = Robolectric.buildActivity(MainReputationSplashActivity.class).setup().get();
        MainTabActivity main = follow(splash, MainTabActivity.class);
        assertEquals("Ann Lee", ((TextView) ((com.google.android.material.navigation.NavigationView)
                main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.userFullName)).getText().toString());
    }

    @Test
    public void emailLinkRequestReachesBothRegionsAndShowsTheAddress() throws Exception {
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email);
        TextInputLayout emailInput = login.findViewById(R.id.email_textInput);

        // An empty field gives the required-field error and text without an address shape gives
        // the invalid-email error; neither leaves the screen.
        login.findViewById(R.id.email_generate_token_button).performClick();
        assertEquals(login.getString(R.string.error_field_required), emailInput.getError().toString());
        email.setText("not-an-email");
        login.findViewById(R.id.email_generate_token_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), emailInput.getError().toString());

        // Ann is known to the app region, Bob to the app-eu one; the other region answers 401.
        for (String address : new String[]{"ann@example.com", "bob@example.com"}) {
            // Each address opens the sent screen, which shows the address back.
            email.setText(address);
            login.findViewById(R.id.email_generate_token_button).performClick();
            EmailLoginSentActivity sent = follow(login, EmailLoginSentActivity.class);
            assertTrue(((TextView) sent.findViewById(R.id.sent_email_value)).getText().toString().contains(address));
        }
        // The link's host shows which region served the request: the first user's link points at
        // the app host, the second user's at the app-eu host.
        assertTrue(lastLink(server, "ann@example.com").startsWith("https://app.service.example/"));
        assertTrue(lastLink(server, "bob@example.com").startsWith("https://app-eu.service.example/"));
    }

    private static Intent linkIntent(String link) {
        // Wraps the link the way a mail or browser app would hand it to IntentForwardingActivity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void emailedLinkSignsInAndAUserWithTwoTenantsPicksOne() throws Exception {
        // The link from this first request is kept; signInByLink then requests another one and
        // signs in with that.
        requestLink("bob@example.com");
        String earlierLink = lastLink(server, "bob@example.com");
        // Index 1 picks the second tenant in the dialog, and the tenant configuration then reports
        // id 43.
        signInByLink("bob@example.com", 1);
        assertEquals(43, com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager
                .UserConfigManagerInstance.getTenant().getId());
        assertEquals("Bob Roe", UserSessionManager.UserSessionManagerInstance.getSession().getUser().getName());

        // A link for another tenant (links name Bob's first one) signs the current session out first.
        assertTrue(earlierLink.endsWith("tenantId=42"));
        // The kept link names tenant 42 while the session is on 43. Opening it ends the session at
        // once and forwards to the token screen.
        IntentForwardingActivity forwarding = Robolectric.buildActivity(IntentForwardingActivity.class,
                linkIntent(earlierLink)).setup().get();
        assertNull(UserSessionManager.UserSessionManagerInstance.getSession());
        follow(forwarding, TokenAuthenticationActivity.class);
    }

    /** Asks for a sign-in link on the email screen. */
    static void requestLink(String address) throws Exception {
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(address);
        login.findViewById(R.id.email_generate_token_button).performClick();
        follow(login, EmailLoginSentActivity.class);
    }

    /** Asks for a link, opens it, picks the tenant at the given index when asked, and returns the main screen. */
    static MainTabActivity signInByLink(String address, int tenantChoice) throws Exception {
        requestLink(address);

        // The link is taken from the backend's mail for the address. This static helper has no
        // test's server field, so it reads the server through BackendServer.start().
        IntentForwardingActivity forwarding = Robolectric.buildActivity(IntentForwardingActivity.class,
                linkIntent(lastLink(BackendServer.start(), address))).setup().get();
        TokenAuthenticationActivity tokenScreen = follow(forwarding, TokenAuthenticationActivity.class);
        // A negative index skips the dialog, for a caller that expects no tenant choice.
        if (tenantChoice >= 0) {
            waitUntil("the tenant choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Selects the row, then confirms with the positive button; the token screen then
            // starts the main screen.
            shadowOf(dialog).clickOnItem(tenantChoice);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return follow(tokenScreen, MainTabActivity.class);
    }

    @Test
    public void badLinkEndsOnTheEmailScreenWithTheExpiredMessage() throws Exception {
        // A token the backend refuses sends the flow through the token screen back to the email
        // screen. That screen shows the expired-link message, and no session is left.
        IntentForwardingActivity forwarding = Robolectric.buildActivity(IntentForwardingActivity.class,
                linkIntent("https://app.service.example/login?token=used-or-made-up&tenantId=42")).setup().get();
        TokenAuthenticationActivity tokenScreen = follow(forwarding, TokenAuthenticationActivity.class);
        EmailLoginActivity login = follow(tokenScreen, EmailLoginActivity.class);
        waitUntil("the expired-link message", () -> TestSupport.showsText(login.getWindow().getDecorView(),
                login.getString(R.string.magic_link_expired)));
        assertNull(UserSessionManager.UserSessionManagerInstance.getSession());

        // A link from a host that is not one of the app's servers neither switches nor saves it.
        forwarding = Robolectric.buildActivity(IntentForwardingActivity.class,
                linkIntent("https://other.example/login?token=used-or-made-up&tenantId=42")).setup().get();
        // From a host outside the app's servers, the token screen goes back to the splash, and the
        // host is neither set in memory nor saved.
        follow(follow(forwarding, TokenAuthenticationActivity.class), MainReputationSplashActivity.class);
        assertNotEquals("other.example", ConnectionUtil.getServerURL());
        assertNotEquals("other.example", ConnectionUtil.getSavedServerURLFromPreferences(login));
    }

    @Test
    public void passwordSignInOpensTheMainScreenAndAWrongPasswordStays() throws Exception {
        LoginFromLogoutActivity login = Robolectric.buildActivity(LoginFromLogoutActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        TextInputLayout passwordInput = login.findViewById(R.id.password_textInput);
        // The wrong password shows up as an error on the password field, which is awaited, and no
        // screen is started.
        waitUntil("the password error", () -> passwordInput.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), passwordInput.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        signInWithPassword("ann@example.com", "ann-secret");
        // The correct password signs in the user whose id the backend gives as 7.
        assertEquals(7, UserSessionManager.UserSessionManagerInstance.getSession().getUser().getId());
    }

    @Test
    public void serverPickedInTheDebugPopupReceivesTheSignIn() throws Exception {
        LoginFromLogoutActivity login = Robolectric.buildActivity(LoginFromLogoutActivity.class).setup().get();
        // A long press on the debug control opens a popup list of servers. Row 4 is prod-eu, and
        // performItemClick passes 4 as both position and id.
        login.findViewById(R.id.debug_server_ip_change).performLongClick();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("prod-eu", rows.getAdapter().getItem(4).toString());
        rows.performItemClick(null, 4, 4);

        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("ann-secret");
        login.findViewById(R.id.sign_in_button).performClick();
        follow(login, MainTabActivity.class);
        List<String> log = server.getRequestLog();
        // Both the login call and the authenticate call reach the picked host. The tenant load is
        // awaited because it can still be pending when the main screen opens.
        assertTrue(log.contains("POST prod-eu.service.example/api/auth/login2"));
        assertTrue(log.contains("POST prod-eu.service.example/api/auth/authenticate"));
        waitUntil("the tenant loaded", () -> server.getRequestLog().contains("GET prod-eu.service.example/api/tenants/42"));
    }
}
