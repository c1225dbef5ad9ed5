/*
 * Full-screen picker that lists the locations held by the shared data controller, lets the user
 * filter them by name prefix or pull to refresh, and returns the tapped location to the caller. On
 * create it fills the adapter from the controller's cached list, or waits on a fetch already in
 * progress, while a pull forces a new fetch. A tap in the adapter reaches the selection listener,
 * which stores the location and calls the overridden finish, which puts it in the result intent
 * under SELECTED_LOCATION. Back and Up take the same finish path. Each resume schedules a
 * pull-to-refresh hint that is shown once.
 */
package com.dorlenia.r4e.mobile.application.android.ui.location;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LocationsDataController;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.ui.common.RecyclerViewItemDecoration;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;

import java.util.List;

/**
 * This activity represents the page in which locations are fetched.
 */
public class SingleLocationSelectorActivity extends AbstractReputationActivity {

    private static final String TAG = SingleLocationSelectorActivity.class.getSimpleName();
    private SwipeRefreshLayout mSwipeRefresh;
    private SingleLocationSelectorAdapter mAdapter;
    private SearchView mSearchView;
    /**
     * Null until the user taps a row, and set by the selection listener just before finish() reads
     * it.
     */
    private Location mSelectedLocation;
    private SingleLocationSelectionListener mSingleLocationSelectorListener;
    private RecyclerView mRecyclerView;
    /**
     * The same string names both the preferences file and the int key inside it; 0 or absent means
     * the hint has not been shown.
     */
    private static final String PREFERENCE_SINGLE_LOCATION_TUTORIAL_SEEN_KEY = "single_location_tutorial_seen_key";
    /**
     * Intent extra key under which finish() puts the chosen location for the caller.
     */
    public static final String SELECTED_LOCATION = "selected_location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);
        setActionBarTitle(getString(R.string.location_selector_activity_title));
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefresh.setOnRefreshListener(new RecyclerEndlessScroll());
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        // Built without a load-more listener, so reaching the end of the list never requests
        // another page or shows a progress row here.
        mAdapter = new SingleLocationSelectorAdapter();
        // Fetch locations from the data controller.
        getLocations(false);
        // getLocations has already filled the adapter, which is attached only at the end, so the
        // recycler view reads the current list when it is attached.
        mRecyclerView = (RecyclerView) findViewById(R.id.locationlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(this));
        // Let the adapter know that this reference has been set, and can be used elsewhere.
        mAdapter.setLinearLayoutManager(linearLayoutManager);
        // The scroll listener installed here reads the layout manager on every scroll, so
        // setLinearLayoutManager must be called first.
        mAdapter.setRecyclerView(mRecyclerView);
        // Attach the listener to the adapter
        mAdapter.setLocationSelectorListener(new SingleLocationSelectorListenerImpl());
        // Attach the adapter to the recycler view.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Called by the adapter when a row is tapped, after it has moved the highlight; it is
     * package-private so the adapter can hold a reference of this type.
     */
    interface SingleLocationSelectionListener {
        void onLocationSelected(Location selectedLocation);
    }

    private class RecyclerEndlessScroll implements SwipeRefreshLayout.OnRefreshListener {

        RecyclerEndlessScroll() {

        }

        // Pull-To-Refresh.
        @Override
        public void onRefresh() {
            // A pull always bypasses the cache and forces a network fetch.
            getLocations(true);
        }
    }

    @Override
    public void onBackPressed() {
        // On key back pressed.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar Up button leaves the same way as back, through finish(), and
            // returning true consumes the event.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class SingleLocationSelectorListenerImpl implements SingleLocationSelectionListener {
        @Override
        public void onLocationSelected(Location selectedLocation) {
            // finish() reads this field, so it must be set before that call.
            mSelectedLocation = selectedLocation;
            // finish the activity.
            finish();
        }

    }

    // End calling activity after finishing.
    private void finishActivity() {
        // Calls the platform finish directly; calling finish() here would re-enter the override
        // below and loop.
        super.finish();
    }

    /**
     * Have a one second delay to show the tutorial if one hasn't already been seen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The hint is posted one second (1000 ms) after every resume, and the preference check
        // inside keeps it to a single showing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                showTutorialToastOneTime();
            }
        }, 1000);
    }

    @Override
    public void finish() {
        // Runs on every exit, whether from a tap, back or Up, so the caller always gets RESULT_OK
        // and must handle a null location extra when nothing was chosen.
        final Intent data = new Intent();
        data.putExtra(SELECTED_LOCATION, mSelectedLocation);
        hideKeyboard();
        setResult(Activity.RESULT_OK, data);
        finishActivity();
        // Placed after the finish call so that it replaces the closing animation.
        overridePendingTransition(R.anim.activity_enter, R.anim.right_to_left);
    }

    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        // Lets the expanded search field use the full toolbar width instead of the default cap.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        LinearLayout searchBar = (LinearLayout) mSearchView.findViewById(R.id.search_bar);
        // Animates the search bar's children as the field expands and collapses.
        searchBar.setLayoutTransition(new LayoutTransition());
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Apply the filtering to the adapter with the given search term.
                mAdapter.getFilter().filter(newText);
                // Each keystroke runs the adapter's filter, which matches a case-insensitive name
                // prefix and then replaces the shown list; empty text restores the full list.
                return true;
            }
        });
        return true;
    }

    private void getLocations(final boolean onForceRefresh) {

        LocationsDataController locationsDataController = LocationsDataController
                .getInstance(R4ESMBAndroidApplication.getInstance());

        final ResponseListener<FeedConnectionResponse<Location>> locationResponseListener = new ResponseListener<FeedConnectionResponse<Location>>() {

            @Override
            public void onRequestComplete(FeedConnectionResponse<Location> response) {

                // The fetch may complete after the user has left, and returning early avoids
                // touching views or showing a snackbar on a closing activity.
                if (isFinishing()) {
                    return;
                }

                if (null != response && null != response.getItems()) {
                    refreshUiOnDataLoad(response.getItems());
                }

                // Only a forced fetch turned the spinner on, so only then is it turned off.
                if (onForceRefresh) {
                    mSwipeRefresh.setRefreshing(false);
                }

                // Re-enables pulling, which is disabled while this screen waits on a fetch that
                // was already running.
                mSwipeRefresh.setEnabled(true);

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

                if (isFinishing()) {
                    return;
                }

                // Fetching locations errored out, so hide the progress.
                showProgress(false);

                if (onForceRefresh) {
                    mSwipeRefresh.setRefreshing(false);
                }

                mSwipeRefresh.setEnabled(true);
                UiUtil.showErrorSnackBar(
                        findViewById(R.id.main_single_location_ui_container),
                        errorMessage,
                        SingleLocationSelectorActivity.this);

            }
        };


        if (onForceRefresh) {
            // Since this is forcing the refresh, show the pull to refresh progress then get the locations.
            mSwipeRefresh.setRefreshing(true);
            locationsDataController.fetchLocations(this, locationResponseListener, true);
        } else {
            // When a fetch is already running, the listener joins it instead of starting a second
            // one, and pulling stays disabled until it reports back; otherwise the controller's
            // cached list is shown at once.
            if (locationsDataController.isConnectionInProgress()) {
                showProgress(true);
                locationsDataController.addGetLocationsResponseListener(locationResponseListener);
                mSwipeRefresh.setEnabled(false);
            } else {
                refreshUiOnDataLoad(locationsDataController.getLocations());
            }
        }

    }

    private void refreshUiOnDataLoad(List<Location> locationList) {

        showProgress(false);
        // The adapter ignores the passed list and copies the data controller's own list, so a
        // fresh response only shows up through the controller.
        mAdapter.addAll(locationList);
        // Clears the paging flag that the adapter's scroll listener sets when the end of the list
        // is reached.
        mAdapter.setMoreLoading(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Function to show the pull-to-refresh tutorial toast once on the location selection screen.
     */
    private void showTutorialToastOneTime() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCE_SINGLE_LOCATION_TUTORIAL_SEEN_KEY, Context.MODE_PRIVATE);
        // Get whether the tutorial has been seen, defaulting to not seen.
        int showTutorial = preferences.getInt(PREFERENCE_SINGLE_LOCATION_TUTORIAL_SEEN_KEY, 0);
        // A stored value of 0 or a missing key shows the toast, and writing 1 makes later resumes
        // skip it; apply saves in the background.
        if ((showTutorial <= 0)) {
            // Create and show Toast for tutorial
            Toast toast = Toast.makeText(this, R.string.pull_down_to_refresh, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PREFERENCE_SINGLE_LOCATION_TUTORIAL_SEEN_KEY, 1);
            editor.apply();
        }
    }

}
