/*
 * Robolectric tests that sign in against a fresh backend, open the leaderboard from the navigation
 * drawer and check what its tabs and the app bar show. setUp waits until the leaderboard fragment
 * has a view. rowsOfTab then moves the ViewPager to one tab and polls until the wanted number of
 * rows is bound, reading each row as text. The expected rows and figures come from the data the
 * fresh backend starts with, so the tests depend on it.
 */
package com.dorlenia.r4e.mobile.application.android;

import static com.dorlenia.r4e.mobile.application.android.SignInTest.signInWithPassword;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.freshBackend;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.waitUntil;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlenia.r4e.mobile.application.android.datacontroller.LeaderboardDataController;
import com.dorlenia.r4e.mobile.application.android.ui.leaderboard.LeaderboardFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /**
     * Set by setUp: main is the signed-in activity, and leaderboard is the fragment found by its
     * tag.
     */
    private MainTabActivity main;
    private LeaderboardFragment leaderboard;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        main = signInWithPassword("ann@example.com", "ann-secret");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.drawer_menu_leaderboard, 0);
        // The lambda assigns the field as it checks, so leaderboard is set once the wait ends.
        // Requiring a view keeps the tests from reading a fragment that is not yet attached.
        waitUntil("the leaderboard", () -> (leaderboard = (LeaderboardFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.fragment_leaderboard_tag))) != null && leaderboard.getView() != null);
    }

    /** Shows the tab and returns its rows as "rank name sent-line", the user's own marked, once laid out. */
    private List<String> rowsOfTab(int position, int tagRes, int expectedRows) throws Exception {
        ((ViewPager) leaderboard.getView().findViewById(R.id.viewpager)).setCurrentItem(position, false);
        List<String> rows = new ArrayList<>();
        // Polled, because the tab's page fragment and its rows appear later. Each try starts over
        // and returns false until every expected row is bound.
        waitUntil("the rows of tab " + position, () -> {
            Fragment page = leaderboard.getChildFragmentManager().findFragmentByTag(main.getString(tagRes));
            if (page == null || page.getView() == null) {
                return false;
            }
            RecyclerView list = page.getView().findViewById(R.id.leaderboard_list);
            // Cleared on each try, so a failed try leaves no partial rows behind.
            rows.clear();
            for (int i = 0; i < expectedRows; i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                // A holder without the name view is not a finished leaderboard row yet, so the try
                // fails and polling goes on.
                if (row == null || row.itemView.findViewById(R.id.leaderboard_name) == null) {
                    return false;
                }
                // For example, rank " 2" is trimmed to "2", then the name and the sent line
                // follow, and " (me)" is added only when the position indicator is visible.
                rows.add(text(row.itemView, R.id.rank_position).trim() + " " + text(row.itemView, R.id.leaderboard_name)
                        + " " + text(row.itemView, R.id.leaderboard_no_of_invites_reviews)
                        + (row.itemView.findViewById(R.id.leaderboar_position_indicator).getVisibility() == View.VISIBLE ? " (me)" : ""));
            }
            return true;
        });
        return rows;
    }

    /**
     * The id must name a TextView inside the view, or the cast or the lookup throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabShowsTheServersRowsInOrderAndTheAppBarTheUsersFigures() throws Exception {
        // Tab 0 is this month, and the row marked as the user's shows the same figures the app bar
        // checks below.
        assertEquals(List.of("1 Dan Wu 3 invites | 2 reviews", "2 Ann Lee 2 invites | 1 review (me)", "3 Eve Moss 1 invite | 0 reviews"),
                rowsOfTab(0, R.string.fragment_leaderboard_list_this_month_tag, 3));
        View appBar = main.findViewById(R.id.app_bar_content_container);
        assertEquals("Ann Lee", text(appBar, R.id.leaderboard_app_bar_name));
        assertEquals("2 invites | 1 review", text(appBar, R.id.leaderboard_no_of_invites_reviews));
        assertEquals("4.0/5", text(appBar, R.id.leaderboard_rating));
        // Only the leading rank number is checked here.
        assertTrue(text(appBar, R.id.rank_position).startsWith("2"));

        // All time: requests of every month, the type 1 request left out.
        assertEquals(List.of("1 Eve Moss 5 invites | 2 reviews", "2 Dan Wu 4 invites | 2 reviews", "3 Ann Lee 2 invites | 1 review (me)"),
                rowsOfTab(2, R.string.fragment_leaderboard_list_all_time_tag, 3));
    }

    @Test
    public void aPeriodWithoutRequestsOfTheUserStillShowsTheTab() throws Exception {
        // Last month Ann sent nothing: her own row comes back with sent 0, and Dan and Eve tie.
        assertEquals(List.of("1 Dan Wu 1 invite | 0 reviews", "1 Eve Moss 1 invite | 1 review"),
                rowsOfTab(1, R.string.fragment_leaderboard_list_last_month_tag, 2));
        View appBar = main.findViewById(R.id.app_bar_content_container);
        // Polled until the app bar shows the no-requests text instead of figures.
        waitUntil("the user's figures", () -> main.getString(R.string.no_request_sent)
                .equals(text(appBar, R.id.leaderboard_no_of_invites_reviews)));
        // Without sent requests, the rating is hidden.
        assertEquals(View.GONE, appBar.findViewById(R.id.leaderboard_rating).getVisibility());
        // Her row was read, not lost to a failed call, and no error is shown.
        assertEquals(Integer.valueOf(0), LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance())
                .getDataForUser(1).getSent());
        assertFalse(showsText(main.getWindow().getDecorView(), main.getString(R.string.GENERIC_ERROR)));
    }
}
