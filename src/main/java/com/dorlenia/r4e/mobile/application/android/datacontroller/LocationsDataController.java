/*
 * Loads the full set of locations from the server page by page and keeps them in one shared list,
 * with a single instance per process. fetchLocations decides whether a fetch is due. Each page
 * request then gets a listener that either asks for the next page or, on a short page, replaces
 * the shared list and notifies the caller's listener, every registered listener and the stored
 * status. The in-progress flag, the static last-fetch time and the registered listener set are
 * shared between the fetch calls and the completion callbacks.
 */
package com.dorlenia.r4e.mobile.application.android.datacontroller;

import android.app.Activity;

import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.GetLocationsConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.base.BaseDataController;
import com.dorlenia.r4e.mobile.application.android.datacontroller.base.DataControllerResponseStatus;
import com.dorlenia.r4e.mobile.application.android.model.location.GetLocationsSearchRequest;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LocationsDataController extends BaseDataController {

    private static final int REFRESH_INTERVAL_LONG = 14400000;   // 4 hours in millis
    // Number of locations per page; a full page means more pages may follow
    private static final int LOCATIONS_PAGE_SIZE = 5000;
    private static volatile LocationsDataController mLocationsDataController;
    private R4ESMBAndroidApplication mApplicationContext;

    /**
     * Static, so the start time of the last fetch is shared by all callers of the class;
     * fetchLocations compares it against REFRESH_INTERVAL_LONG.
     */
    private static long mLastFetchTime;
    /**
     * Synchronized wrapper: each single call is locked, but code that iterates the list returned
     * by getLocations must synchronize on it itself.
     */
    private final List<Location> mLocations = Collections.synchronizedList(new ArrayList<Location>());
    private final AtomicBoolean           mConnectionInProgress          = new AtomicBoolean(false);
    /**
     * Listeners waiting for the next fetch to end. Insertion order is kept and a listener added
     * twice is stored once. The set is emptied after every completion or error, so each
     * registration fires at most once.
     */
    private final Set<ResponseListener<FeedConnectionResponse<Location>>> mGetLocationsResponseListeners = Collections.synchronizedSet(new LinkedHashSet<ResponseListener<FeedConnectionResponse<Location>>>());
    /**
     * Stays null until the first fetch completes or fails.
     */
    private final AtomicReference<DataControllerResponseStatus> mGetLocationsResponseStatus  = new AtomicReference<>();

    public static synchronized LocationsDataController getInstance(R4ESMBAndroidApplication applicationContext) {
        if (mLocationsDataController == null) {
            mLocationsDataController = new LocationsDataController(applicationContext);
            // Creating the instance counts as a fetch. Within four hours of it a non-forced fetch
            // still runs while no locations are loaded.
            mLastFetchTime = System.currentTimeMillis();
        }
        return mLocationsDataController;
    }

    private LocationsDataController(R4ESMBAndroidApplication applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Override
    public void clearContent() {
        mLocations.clear();
    }

    private void addLocations(List<Location> locations) {
        mLocations.clear();
        mLocations.addAll(locations);
    }

    /**
     * Returns the live shared list, not a copy; its contents are swapped when a fetch finishes.
     */
    public List<Location> getLocations() {
        return mLocations;
    }

    /**
     * A listener registered here is called when the current or next fetch finishes. This is how a
     * caller hears about a fetch that fetchLocations declined to start, because the listener
     * passed there is then never called.
     */
    public void addGetLocationsResponseListener(ResponseListener<FeedConnectionResponse<Location>> successFailureListener) {
        mGetLocationsResponseListeners.add(successFailureListener);
    }

    public void fetchLocations(final Activity activity, final ResponseListener<FeedConnectionResponse<Location>> responseListener, boolean forceFetch) {
        long currentTime = System.currentTimeMillis();
        // A fetch starts only when none is in progress and either the last one began more than four
        // hours ago or no locations are loaded. forceFetch skips these checks. The time is recorded
        // when the fetch starts, not when it completes.
        if ((!mConnectionInProgress.get() && ((currentTime - mLastFetchTime) > REFRESH_INTERVAL_LONG || mLocations.isEmpty()))
            || forceFetch) {
            // Fresh accumulator for this fetch. Pages are appended to it, and it replaces
            // mLocations only once the last page arrives, so readers see the old list meanwhile.
            final List<Location> locations = new ArrayList<>();
            mConnectionInProgress.set(true);
            mLastFetchTime = System.currentTimeMillis();
            fetchLocationsWithSearchRequest(activity, createResponseListener(activity, locations, responseListener, 0), 0);
        }
    }

    /**
     * Builds the listener for the page beginning at start. Example with 12,000 locations: the
     * pages at 0 and 5000 each return 5000 items and chain a new request. The page at 10000
     * returns 2000, fewer than LOCATIONS_PAGE_SIZE, so all 12,000 items are stored. With exactly
     * 10,000, a third request at 10000 returns an empty page that ends the chain.
     */
    private ResponseListener<FeedConnectionResponse<Location>> createResponseListener(final Activity activity, final List<Location> responseLocations, final ResponseListener<FeedConnectionResponse<Location>> activityResponseListener, final int start) {
        return new ResponseListener<FeedConnectionResponse<Location>>() {

            @Override
            public void onRequestComplete(FeedConnectionResponse<Location> result) {
                // A null result is ignored: nobody is notified and the in-progress flag stays set.
                if (result != null) {
                    List<Location> items = result.getItems();
                    if (items.size() < LOCATIONS_PAGE_SIZE) {
                        // Cleared before any listener runs, so a listener that calls
                        // fetchLocations again is not blocked by this fetch.
                        mConnectionInProgress.set(false);
                        responseLocations.addAll(items);
                        addLocations(responseLocations);

                        if (activityResponseListener != null) {
                            // Listeners receive only the last page's response; the complete list
                            // is read through getLocations.
                            activityResponseListener.onRequestComplete(result);
                        }

                        synchronized (mGetLocationsResponseListeners) {
                            for (ResponseListener<FeedConnectionResponse<Location>> listener: mGetLocationsResponseListeners) {
                                listener.onRequestComplete(result);
                            }
                            mGetLocationsResponseListeners.clear();
                        }
                        // The status is recorded after the listeners run, so getResponseStatus
                        // called inside a callback still returns the previous outcome.
                        setResponseStatus(true, 0, "");
                    } else {
                        responseLocations.addAll(items);
                        fetchLocationsWithSearchRequest(activity, createResponseListener(activity, responseLocations, activityResponseListener, start + LOCATIONS_PAGE_SIZE), start + LOCATIONS_PAGE_SIZE);
                    }
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                // An error on any page drops the pages gathered so far and leaves mLocations as it
                // was.
                mConnectionInProgress.set(false);
                if (activityResponseListener != null) {
                    activityResponseListener.onError(error, errorMessage);
                }
                synchronized (mGetLocationsResponseListeners) {
                    for (ResponseListener<FeedConnectionResponse<Location>> listener: mGetLocationsResponseListeners) {
                        listener.onError(error, errorMessage);
                    }
                    mGetLocationsResponseListeners.clear();
                }
                setResponseStatus(false, error, errorMessage);
            }
        };
    }

    private void  setResponseStatus(boolean success, int errorCode, String errorMessage) {
        mGetLocationsResponseStatus.set(new DataControllerResponseStatus(success, errorCode, errorMessage));
    }

    public DataControllerResponseStatus getResponseStatus() {
        return mGetLocationsResponseStatus.get();
    }

    /**
     * The adapter forwards to responseListener only when it is non-null. The request sets only the
     * page start; its other fields keep what GetLocationsSearchRequest sets on construction.
     */
    private void fetchLocationsWithSearchRequest(Activity activity, final ResponseListener<FeedConnectionResponse<Location>> responseListener, int start) {
        ResponseListener<FeedConnectionResponse<Location>> connectionResponseListener = new ResponseListener<FeedConnectionResponse<Location>>() {
            @Override
            public void onRequestComplete(FeedConnectionResponse<Location> result) {
                if (responseListener != null) {
                    responseListener.onRequestComplete(result);
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                if (responseListener != null) {
                    responseListener.onError(error, errorMessage);
                }
            }
        };

        GetLocationsConnectionWrapper getLocationsConnectionWrapper = new GetLocationsConnectionWrapper(connectionResponseListener);
        GetLocationsSearchRequest searchRequest = new GetLocationsSearchRequest();
        searchRequest.getPage().setStart(start);
        getLocationsConnectionWrapper.setSearchRequest(searchRequest);
        getLocationsConnectionWrapper.executeConnection(activity);
    }


    public boolean isConnectionInProgress() {
        return mConnectionInProgress.get();
    }
}
