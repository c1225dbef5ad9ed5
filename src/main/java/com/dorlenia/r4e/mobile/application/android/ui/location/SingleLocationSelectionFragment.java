package com.dorlenia.r4e.mobile.application.android.ui.location;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.GetLocationsConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationFragment;

/**
 * Hosts the location list with pull-to-refresh and scroll-triggered paging. It sets no selection
 * listener, so tapping a row only highlights it.
 */
public class SingleLocationSelectionFragment extends AbstractReputationFragment {

    private static final String TAG = SingleLocationSelectionFragment.class.getSimpleName();
    private SwipeRefreshLayout mSwipeRefresh;
    private SingleLocationSelectorAdapter mAdapter;
    private SearchView mSearchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_location_selection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // This would indicate that something is wrong, no view can be found. Return early.
        if (view == null)
            return;
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh and load-more each get their own RecyclerEndlessScroll instance. The
        // class holds no state, so the two instances act the same.
        mSwipeRefresh.setOnRefreshListener(new RecyclerEndlessScroll());
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        mAdapter = new SingleLocationSelectorAdapter(new RecyclerEndlessScroll());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.locationlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Let the adapter know that this reference has been set, and can be used elsewhere.
        mAdapter.setLinearLayoutManager(linearLayoutManager);
        // The adapter's scroll listener reads the layout manager, so the manager is handed to the
        // adapter before this call.
        mAdapter.setRecyclerView(recyclerView);
        // Attach the adapter to the recycler view.
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * loadMore is false for pull-to-refresh and true for load-more. When false, the list is
     * replaced and the spinner stops. When true, the trailing progress row is removed, the page is
     * appended and paging is re-armed.
     */
    private void getLocations(boolean loadMore){

        ResponseListener<FeedConnectionResponse<Location>> listener = new ResponseListener<FeedConnectionResponse<Location>>() {
            @Override
            public void onRequestComplete(FeedConnectionResponse<Location> response) {
                if(null != response && null != response.getItems()) {
                    if(!loadMore) {
                        mAdapter.addAll(response.getItems());
                        mSwipeRefresh.setRefreshing(false);
                    } else {
                        // This removes the null progress row queued by onLoadMore, so it runs
                        // before the new items are appended.
                        mAdapter.setProgressMore(false);
                        mAdapter.addItemMore(response.getItems());
                        // Clears the flag the scroll listener set, so the next scroll to the end
                        // can request another page.
                        mAdapter.setMoreLoading(false);
                    }
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // Stops the spinner, or takes the progress row away and re-arms paging.
                if(!loadMore) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    mAdapter.setProgressMore(false);
                    mAdapter.setMoreLoading(false);
                }
            }
        };

        GetLocationsConnectionWrapper locationsWrapper = new GetLocationsConnectionWrapper(listener);
        locationsWrapper.executeConnection(getActivity());
    }

    private class RecyclerEndlessScroll implements SingleLocationSelectorAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getLocations(false);
        }

        @Override
        public void onLoadMore() {
            //add null , so the adapter will check view_type and show progress bar at bottom
            mAdapter.setProgressMore(true);
            getLocations(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        // MAX_VALUE lets the expanded search view fill the toolbar instead of stopping at its
        // default width cap.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        LinearLayout searchBar = (LinearLayout) mSearchView.findViewById(R.id.search_bar);
        // Animates the search bar's children as they appear and disappear when the view expands
        // and collapses.
        searchBar.setLayoutTransition(new LayoutTransition());
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to SearchView, since the list is already
                // filtered on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Apply the filtering to the adapter with the given search term.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }
}
