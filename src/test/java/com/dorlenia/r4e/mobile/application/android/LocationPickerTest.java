/*
 * Signs in, opens the single-location picker and checks three things. It lists the backend's three
 * locations. Typing in the toolbar search narrows the list to one. Tapping that row finishes the
 * picker with RESULT_OK and the picked location in the result intent.
 */
package com.dorlenia.r4e.mobile.application.android;

import static com.dorlenia.r4e.mobile.application.android.SignInTest.signInWithPassword;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.freshBackend;
import static com.dorlenia.r4e.mobile.application.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.dorlenia.r4e.mobile.application.android.ui.location.SingleLocationSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

    @Test
    public void listsTheServersLocationsFiltersBySearchAndReturnsTheTappedOne() throws Exception {
        freshBackend();
        signInWithPassword("ann@example.com", "ann-secret");
        SingleLocationSelectorActivity picker = Robolectric.buildActivity(SingleLocationSelectorActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.locationlist);
        // The adapter count changes once the locations arrive, but holders exist only after a
        // layout pass, hence the second wait.
        waitUntil("the three locations", () -> list.getAdapter().getItemCount() == 3);
        waitUntil("the rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Only the start of the label is checked, since it may carry more after the name.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.location_selection_label))
                .getText().toString().startsWith("Airport Outlet"));

        SearchView search = (SearchView) ((Toolbar) picker.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing false submits nothing; the test expects the list to filter while the query text
        // changes.
        search.setQuery("upt", false);
        // Waited for again, because filtering changes the count only after the query is handled,
        // and the row needs a new layout.
        waitUntil("the filtered list", () -> list.getAdapter().getItemCount() == 1);
        waitUntil("the filtered row", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the filtered row is what ends the picker and sets its result.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Location picked = (Location) shadowOf(picker).getResultIntent()
                .getSerializableExtra(SingleLocationSelectorActivity.SELECTED_LOCATION);
        assertEquals("C2", picked.getCode());
    }
}
