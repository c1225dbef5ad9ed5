/*
 * Screen for picking several locations from a searchable list. onCreate attaches a
 * MultiLocationSelectorAdapter to the list and then loads data: the locations are fetched through
 * SocialPostingDataController when it asks for a refresh, and otherwise its held list is reused;
 * both paths end in refreshUiOnDataLoad, which hands that list to the adapter. Typing in the
 * search view filters the adapter by name prefix. Back, Up and finish all go through the finish
 * override. It replaces the controller's location list with the adapter's current rows and returns
 * RESULT_OK with an intent carrying no extras, so the result reaches the caller through the
 * controller.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.location;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.SocialPostingDataController;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialLocationMetaDatum;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.ui.common.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MultiLocationSelectorActivity extends AbstractReputationActivity {

    private static final String TAG = MultiLocationSelectorActivity.class.getSimpleName();
    public static final String SELECTED_LOCATIONS = "selected_location";

    private MultiLocationSelectorAdapter mAdapter;

    private ArrayList<String> mEditPostSelectedLocations =  new ArrayList<>();

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_location_selection);

        setActionBarTitle(getString(R.string.social_post_selection_location));

        //get the adapter and set it to list
        mAdapter = new MultiLocationSelectorAdapter();

        final RecyclerView locationListview = (RecyclerView) findViewById(R.id.locationlist);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        locationListview.setLayoutManager(layoutManager);
        locationListview.addItemDecoration(new RecyclerViewItemDecoration(this));

        mAdapter.setLinearLayoutManager(layoutManager);
        locationListview.setAdapter(mAdapter);

        // Runs after the adapter is attached, so rows appear as soon as addAll notifies it.
        getFilterByAccess();

    }

    public void onBackPressed()
    {
        // Back goes through the finish override and returns RESULT_OK, so leaving this way still
        // writes the selection back.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void finishActivity() {

        // Reaches the framework's finish past this class's override; the override calls this last,
        // after writing back the result.
        super.finish();

    }

    @Override
    public String getAnalyticsClassName() {
        return null;
    }
    @Override
    public void finish() {

        // Hide the keyboard if it was showing.
        hideKeyboard();

        Intent result = new Intent();

        List<SocialLocationMetaDatum> selectedLocations = SocialPostingDataController.getInstance(getApplicationContext()).getLocations();

        // If the controller holds no list, nothing is written back, but RESULT_OK is still
        // returned.
        if(selectedLocations!= null) {

            selectedLocations.clear();
            // Copies the adapter's shown rows, so while a search query is active only the rows it
            // matches are written back.
            selectedLocations.addAll(mAdapter.getLocations());
        }
        setResult(RESULT_OK, result);

        finishActivity();
        // Applied right after finishing, which is when the framework picks up an exit transition.
        overridePendingTransition(R.anim.activity_enter, R.anim.right_to_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) menuItem.getActionView();

        // Lets the expanded search field span the full action bar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        final LinearLayout searchBar = (LinearLayout) searchView.findViewById(R.id.search_bar);
        LayoutTransition layoutTransition = new LayoutTransition();

        searchBar.setLayoutTransition(layoutTransition);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-filters; an empty query shows the full list again.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });

        return true;
    }

    private void getFilterByAccess() {
        SocialPostingDataController controller = SocialPostingDataController.getInstance(getApplicationContext());
        // The flag is cleared once the locations have arrived, so a failed fetch, or reopening the
        // screen while one is in flight, fetches again.
        if(controller.shouldRefreshData()){
            ResponseListener<FeedConnectionResponse<SocialLocationMetaDatum>> listener = new ResponseListener<FeedConnectionResponse<SocialLocationMetaDatum>>() {

                @Override
                public void onRequestComplete(FeedConnectionResponse<SocialLocationMetaDatum> data) {
                    // Cleared before the isFinishing check, so once a fetch succeeds the next
                    // opening reads the controller's list without fetching again.
                    controller.setShouldRefreshData(false);
                    if (isFinishing()) {
                        return;
                    }
                    if (data != null && data.getItems() != null) {
                        // An empty result shows the empty layout, yet refreshUiOnDataLoad still
                        // runs so the progress bar is hidden.
                        showEmptyLayout(data.getItems().isEmpty());
                        refreshUiOnDataLoad();
                    }
                    else {
                        // A missing response or item list is treated the same as an empty result.
                        showEmptyLayout(true);
                    }
                }

                @Override
                public void onError(int errorId, String error) {
                    // The refresh flag stays set here, so the next opening tries the fetch again.
                    if (isFinishing()) {
                        return;
                    }
                    //hide loading bar
                    showProgress(false);
                }
            };

            // Progress shows until refreshUiOnDataLoad or onError hides it.
            showProgress(true);

            controller.fetchFilterForAccess(this, listener);
        }
        else {
            // The controller's list is already filled, so the adapter is loaded from it straight
            // away.
            refreshUiOnDataLoad();
        }
    }

    private void refreshUiOnDataLoad(){

        showProgress(false);

        List<SocialLocationMetaDatum> elements = SocialPostingDataController.getInstance(getApplicationContext()).getLocations();

        // Appends to the adapter's master list; this runs once per onCreate, and each onCreate
        // creates a fresh adapter.
        mAdapter.addAll(elements);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showEmptyLayout(boolean value) {
        // Shown when no locations arrived, hidden otherwise.
        View emptyLayout = findViewById(R.id.empty_layout);
        if (value) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

}
