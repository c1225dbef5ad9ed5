/*
 * Checks two ways a session ends: logout from the drawer, and a 401 from the tenant call after the
 * server drops every session. Both must lead to the email login screen. The session, its cookies
 * and the stored tenant must be cleared, and the signed-in email must be passed along. Each test
 * starts from a fresh backend.
 */
package com.dorlenia.r4e.mobile.application.android;

import static com.dorlenia.r4e.mobile.application.android.SignInTest.signInWithPassword;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.follow;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.freshBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.login.EmailLoginActivity;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Kept so a test can reset the server partway through.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = freshBackend();
    }

    /**
     * The end state both paths share: session, cookies and tenant gone, and the login intent
     * carrying the signed-in email.
     */
    private static void assertSignedOut(EmailLoginActivity login) {
        assertNull(UserSessionManager.UserSessionManagerInstance.getSession());
        assertNull(UserSessionManager.UserSessionManagerInstance.getSessionCookies());
        // getTenant reads the saved config when none is held, so null here also means the saved
        // copy was removed.
        assertNull(UserConfigManager.UserConfigManagerInstance.getTenant());
        assertEquals("ann@example.com", login.getIntent().getStringExtra(EmailLoginActivity.EMAIL));
    }

    @Test
    public void drawerLogoutSignsOutToTheEmailScreen() throws Exception {
        MainTabActivity main = signInWithPassword("ann@example.com", "ann-secret");
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(R.id.drawer_menu_logout, 0);
        assertSignedOut(follow(main, EmailLoginActivity.class));
        // The main activity must close itself, not only start the login screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void unauthorizedTenantCallSignsOutToTheEmailScreen() throws Exception {
        MainTabActivity main = signInWithPassword("ann@example.com", "ann-secret");
        // The server forgets every session; the next tenant call answers 401.
        server.reset();
        // Set before onResume is called directly, so the resume counts as a return from the
        // background, which makes the tenant call.
        R4ESMBAndroidApplication.getInstance().mWasInBackground = true;
        main.onResume();
        assertSignedOut(follow(main, EmailLoginActivity.class));
    }
}
