package com.dorlenia.r4e.mobile.application.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.datacontroller.SocialPostingDataController;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared steps of the tests: a fresh backend and signed-out app, waiting on the main looper, and
 * following the screen an activity opens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The backend with its data as in its file, and nobody signed in.
     */
    public static BackendServer freshBackend() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        UserSessionManager.UserSessionManagerInstance.logout("", null);
        // A new process has chosen no host yet and fetches the social locations afresh.
        ConnectionUtil.setServerURL(null);
        SocialPostingDataController.getInstance(RuntimeEnvironment.getApplication()).setShouldRefreshData(true);
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper for a while, so replies already on their way arrive.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the activity starts another screen and returns that screen, created and resumed.
     * Intents without a screen of the app (a camera capture, say) are passed over.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent next = nextScreen(from);
        assertTrue("Started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Waits for the next intent the activity starts for a screen of this app.
     */
    public static Intent nextScreen(Activity from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitUntil("a screen to open", () -> {
            for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null;
                    intent = shadowOf(from).getNextStartedActivity()) {
                if (intent.getComponent() != null) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /**
     * Whether a TextView under root shows exactly this text.
     */
    public static boolean showsText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The message of the dialog shown last.
     */
    public static String latestDialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("No dialog shown", dialog);
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The link of the last sign-in email sent to the address.
     */
    public static String lastLink(BackendServer server, String email) throws Exception {
        String link = null;
        List<String> lines = Files.readAllLines(server.getOutbox());
        for (String line : lines) {
            if (line.startsWith(email + " ")) {
                link = line.substring(email.length() + 1);
            }
        }
        assertNotNull("No sign-in email to " + email, link);
        return link;
    }
}
