/*
 * Covers the Snap Engage flow from the drawer: the camera capture, the consent screen some tenants
 * require, the composer with its location picker and source grid, and the schedule screen that
 * publishes or schedules the post. takePhoto signs in, answers the camera request by writing a
 * JPEG to the URI the app gave, and builds whichever screen the app starts next. giveConsent,
 * chooseLocations, chooseSource and next then move a post forward one screen at a time. Results
 * between screens are passed by hand with receiveResult, so each helper must run after the screen
 * it answers has started its request. The tests check the posts, uploads and request log the
 * backend keeps.
 */
package com.dorlenia.r4e.mobile.application.android;

import static com.dorlenia.r4e.mobile.application.android.SignInTest.signInWithPassword;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.freshBackend;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.latestDialogMessage;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.settle;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.ConsentActivity;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.ScheduleSocialPostActivity;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.SocialPostingActivity;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.location.MultiLocationSelectorActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SnapEngageTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = freshBackend();
        // The device has a camera and a camera app.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // A capture intent resolves only when the package manager reports a camera and an activity
        // for ACTION_IMAGE_CAPTURE, so both are registered before the app tries to launch one.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.CaptureActivity";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A device creates the app's content providers when the process starts; Robolectric on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(RuntimeEnvironment.getApplication().getString(R.string.camera_image_content_provider))
                .close();
    }

    /** Signs in, picks Snap Engage and answers the capture as the camera app would; returns the screen that opens. */
    private Activity takePhoto(String email, String password) throws Exception {
        MainTabActivity main = signInWithPassword(email, password);
        // The tenant, which says whether consent is needed, has loaded.
        settle(500);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_menu_snap_engage, 0);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app names the file to fill through EXTRA_OUTPUT. The test writes a blank 800 by 600
        // JPEG there, as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The data intent is null because the photo is already at the output URI.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent next = TestSupport.nextScreen(main);
        // The next screen's class comes from the started intent: ConsentActivity when the tenant
        // requires consent, SocialPostingActivity otherwise.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Enters the poster's name, signs and goes on; returns the intent of the composer. */
    private static Intent giveConsent(ConsentActivity consent) throws Exception {
        ((EditText) consent.findViewById(R.id.posters_name)).setText("Pat Poster");
        View pad = consent.findViewById(R.id.signature_view);
        // A down, move and up sequence that shares one down time draws a stroke on the pad, so a
        // signature exists when Next is tapped.
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 120, 20, 0));
        shadowOf(consent).clickMenuItem(R.id.menu_next);
        return TestSupport.nextScreen(consent);
    }

    /** Opens the location picker of the composer, taps the rows at the positions and goes back. */
    private static void chooseLocations(SocialPostingActivity composer, int... positions) throws Exception {
        composer.findViewById(R.id.location_selection_cell).performClick();
        ShadowActivity.IntentForResult request = shadowOf(composer).getNextStartedActivityForResult();
        MultiLocationSelectorActivity picker = Robolectric.buildActivity(MultiLocationSelectorActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.locationlist);
        // Each listed position is tapped once, which toggles its row. With no positions, the
        // picker just opens and closes, and it still returns a result.
        for (int position : positions) {
            waitUntil("the social locations", () -> list.findViewHolderForAdapterPosition(position) != null);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        // Back finishes the picker with its result set, and receiveResult then delivers that
        // result to the composer.
        picker.onBackPressed();
        shadowOf(composer).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Whether each of the four sources (Facebook, Twitter, Google Plus, Instagram) can be chosen. */
    private static String enabledSources(SocialPostingActivity composer) throws Exception {
        RecyclerView grid = composer.findViewById(R.id.sources_grid_recycler_view);
        StringBuilder enabled = new StringBuilder();
        // Waiting for position 3 means all four rows are bound. The result has one character per
        // row, 1 for enabled, so 1010 means the first and third sources can be chosen.
        waitUntil("the source grid", () -> grid.findViewHolderForAdapterPosition(3) != null);
        for (int i = 0; i < 4; i++) {
            enabled.append(grid.findViewHolderForAdapterPosition(i).itemView.isEnabled() ? "1" : "0");
        }
        return enabled.toString();
    }

    private static void chooseSource(SocialPostingActivity composer, int position) throws Exception {
        RecyclerView grid = composer.findViewById(R.id.sources_grid_recycler_view);
        waitUntil("the source grid", () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The schedule screen is started for a result and built from that intent, so it gets the
     * extras the composer put in.
     */
    private static ScheduleSocialPostActivity next(SocialPostingActivity composer) {
        shadowOf(composer).clickMenuItem(R.id.menu_next);
        Intent intent = shadowOf(composer).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ScheduleSocialPostActivity.class, intent).setup().get();
    }

    @Test
    public void photoGoesThroughConsentWhenTheTenantRequiresItAndStraightToTheComposerOtherwise() throws Exception {
        // The first tenant requires consent. The composer intent carries the poster's name, a
        // non-empty signature file and the captured image path.
        Intent composer = giveConsent((ConsentActivity) takePhoto("ann@example.com", "ann-secret"));
        assertEquals(SocialPostingActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("Pat Poster", composer.getStringExtra("posters_name_extra"));
        assertTrue(new File(composer.getStringExtra("signature_image_path_extra")).length() > 0);
        assertTrue(composer.getStringExtra(MainTabActivity.CAMERA_IMAGE_PATH_EXTRA).endsWith("r4eNewImage.jpg"));

        // After logout, a user whose tenant has no consent rule goes straight to the composer.
        UserSessionManager.UserSessionManagerInstance.logout("", null);
        assertTrue(takePhoto("cara@example.com", "cara-secret") instanceof SocialPostingActivity);
    }

    @Test
    public void composerLocationsComeFromTheServerAndEnableTheirSources() throws Exception {
        SocialPostingActivity composer = (SocialPostingActivity) takePhoto("cara@example.com", "cara-secret");
        // Opened first while the device is offline, the picker fetches when it is opened again.
        ConnectivityManager connectivity = composer.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored once the picker has opened and
        // closed with no network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MultiLocationSelectorActivity.class).setup().get().onBackPressed();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        chooseLocations(composer, 0);
        // Location 0 enables the first and third sources, and the locations were fetched from the
        // filter-by-access-2 endpoint of tenant 43.
        assertEquals("1010", enabledSources(composer));
        assertTrue(server.getRequestLog().contains("POST app.service.example/api/tenants/43/filter-by-access-2"));
    }

    @Test
    public void publishingNowUploadsThePhotoAndStoresThePost() throws Exception {
        SocialPostingActivity composer = Robolectric.buildActivity(SocialPostingActivity.class,
                giveConsent((ConsentActivity) takePhoto("ann@example.com", "ann-secret"))).setup().get();
        // With locations 0 and 1 chosen, the first, second and fourth sources are enabled.
        chooseLocations(composer, 0, 1);
        assertEquals("1101", enabledSources(composer));
        // Choosing the locations again unselects Instagram, with its counter.
        chooseSource(composer, 3);
        chooseLocations(composer);
        // With that source dropped, the character count is hidden.
        assertEquals(View.GONE, composer.findViewById(R.id.character_count_container).getVisibility());
        ((EditText) composer.findViewById(R.id.post_text_area)).setText("New arrivals this week");
        chooseSource(composer, 0);

        ScheduleSocialPostActivity schedule = next(composer);
        // The read defaults to true, so false shows that the composer passed the source as
        // unselected.
        assertFalse(schedule.getIntent().getBooleanExtra(SocialPostingActivity.INSTAGRAM_SOURCE_SELECTED_EXTRA, true));
        shadowOf(schedule).clickMenuItem(R.id.menu_post);
        waitUntil("the published dialog", () -> ShadowDialog.getLatestDialog() != null
                && schedule.getString(R.string.post_successful_approved).equals(latestDialogMessage()));

        List<JsonObject> posts = server.getPosts();
        assertEquals(1, posts.size());
        JsonObject request = posts.get(0).getAsJsonObject("request");
        // Location codes follow the picked positions, C1 then C2, and only the first source is
        // sent, as FACEBOOK.
        assertEquals("[\"C1\",\"C2\"]", request.get("locationCodes").toString());
        JsonObject scheduled = request.getAsJsonObject("scheduledPost");
        assertEquals("[\"FACEBOOK\"]", scheduled.get("sources").toString());
        assertEquals("New arrivals this week", scheduled.getAsJsonObject("post").get("text").getAsString());
        // The media path points at an uploaded file, and the backend holds two uploads after the
        // post.
        assertTrue(scheduled.getAsJsonObject("post").get("mediaPaths").toString().contains("upload"));
        assertEquals("Pat Poster", scheduled.getAsJsonObject("consentInfo").get("name").getAsString());
        assertEquals(2, server.getUploads().toFile().list().length);
        // A post published now carries no date string.
        assertNull(scheduled.get("sDString"));

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog finishes the schedule screen, and its result marks the
        // post as made.
        waitUntil("the schedule screen to close", schedule::isFinishing);
        assertTrue(shadowOf(schedule).getResultIntent().getBooleanExtra(SocialPostingActivity.POST_MADE_EXTRA, false));
    }

    @Test
    public void schedulingStoresTheDateAndAPostThatNeedsApprovalSaysSo() throws Exception {
        SocialPostingActivity composer = (SocialPostingActivity) takePhoto("cara@example.com", "cara-secret");
        chooseLocations(composer, 0);
        chooseSource(composer, 2);
        ScheduleSocialPostActivity schedule = next(composer);

        // A day next year whose daylight time in New York differs from today's.
        TimeZone newYork = TimeZone.getTimeZone("America/New_York");
        Calendar day = Calendar.getInstance();
        // Picks January 15 next year when New York is in daylight time today, and July 15
        // otherwise, so the scheduled day always has the other offset. For example, a run in July
        // picks January, whose offset is -05:00.
        day.set(day.get(Calendar.YEAR) + 1, newYork.inDaylightTime(new Date()) ? Calendar.JANUARY : Calendar.JULY, 15);
        schedule.findViewById(R.id.schedule).performClick();
        // Confirming the date opens the time dialog; idling the main looper lets it show before it
        // is fetched as the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        schedule.findViewById(R.id.scheduled_timezone).performClick();
        ListView zones = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 1 of the time zone popup is chosen; performItemClick passes 1 as both position and
        // id.
        zones.performItemClick(null, 1, 1);

        shadowOf(schedule).clickMenuItem(R.id.menu_post);
        // A scheduled post answers with the scheduled message, not the published one.
        waitUntil("the scheduled dialog", () -> schedule.getString(R.string.post_scheduled).equals(latestDialogMessage()));
        JsonObject scheduled = server.getPosts().get(0).getAsJsonObject("request").getAsJsonObject("scheduledPost");
        // scheduleDate is in epoch milliseconds; read back in the device zone, it gives the picked
        // day, hour 10 and minute 30.
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(scheduled.get("scheduleDate").getAsLong());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(Calendar.MINUTE));
        // The picked time with its milliseconds, and the New York offset of the scheduled day.
        String dateString = scheduled.get("sDString").getAsString();
        // The string keeps the picked wall time, the stored milliseconds as three digits and the
        // New York offset of that day. With 250 ms on a January date, it ends in .250-05:00.
        assertTrue(dateString, dateString.contains("T10:30:") && dateString.endsWith(String.format(Locale.US, ".%03d%s",
                stored.get(Calendar.MILLISECOND), newYork.inDaylightTime(stored.getTime()) ? "-04:00" : "-05:00")));

        // Published now, the same user's post waits for approval.
        composer = (SocialPostingActivity) Robolectric.buildActivity(SocialPostingActivity.class,
                new Intent().putExtra(MainTabActivity.CAMERA_IMAGE_PATH_EXTRA, new File(composer.getFilesDir(), "r4eNewImage.jpg").getPath()))
                .setup().get();
        // This composer was built straight from the saved image path, without the camera, so the
        // same user can publish at once.
        chooseLocations(composer, 0);
        chooseSource(composer, 0);
        ScheduleSocialPostActivity now = next(composer);
        shadowOf(now).clickMenuItem(R.id.menu_post);
        waitUntil("the pending dialog", () -> now.getString(R.string.post_successful_pending_approval).equals(latestDialogMessage()));
    }

    @Test
    public void postWithoutSourceOrInstagramWithoutPhotoIsRefused() throws Exception {
        SocialPostingActivity composer = Robolectric.buildActivity(SocialPostingActivity.class,
                giveConsent((ConsentActivity) takePhoto("ann@example.com", "ann-secret"))).setup().get();
        // With the second location chosen, the first row is chosen and dropped again; a search then
        // shows the second location in that row, whose check mark has faded out.
        chooseLocations(composer, 1);
        composer.findViewById(R.id.location_selection_cell).performClick();
        MultiLocationSelectorActivity picker = Robolectric.buildActivity(MultiLocationSelectorActivity.class,
                shadowOf(composer).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.locationlist);
        waitUntil("the rows", () -> list.findViewHolderForAdapterPosition(1) != null);
        // Two taps choose the first row and then drop it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View check = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkmark_icon);
        // The check mark's alpha is awaited down to 0, so the fade has ended before the search
        // rebinds that row.
        waitUntil("the fade-out", () -> check.getAlpha() == 0f);
        ((SearchView) ((Toolbar) picker.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView())
                .setQuery("upt", false);
        // The query leaves one row, the second location, bound at position 0.
        waitUntil("the search", () -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        View shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkmark_icon);
        // The rebound row must show its own location's selected state, fully visible, not the
        // faded state it had before.
        assertTrue(shown.getVisibility() == View.VISIBLE && shown.getAlpha() == 1f);
        picker.onBackPressed();
        ScheduleSocialPostActivity schedule = next(composer);
        shadowOf(schedule).clickMenuItem(R.id.menu_post);
        // No source was chosen, so posting shows the no-sources error.
        assertEquals(schedule.getString(R.string.error_social_post_no_sources_selected), latestDialogMessage());

        // With the photo deleted and the fourth source chosen, posting gives the no-photo error;
        // neither attempt stored a post.
        composer.findViewById(R.id.delete_photo_button).performClick();
        chooseSource(composer, 3);
        ScheduleSocialPostActivity withoutPhoto = next(composer);
        shadowOf(withoutPhoto).clickMenuItem(R.id.menu_post);
        assertEquals(schedule.getString(R.string.error_no_photo_instagram_post), latestDialogMessage());
        assertTrue(server.getPosts().isEmpty());
    }
}
