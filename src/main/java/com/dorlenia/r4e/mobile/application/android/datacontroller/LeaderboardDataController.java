package com.dorlenia.r4e.mobile.application.android.datacontroller;

import android.app.Activity;
import android.content.Context;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.GetLeaderboardDataConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.base.BaseDataController;
import com.dorlenia.r4e.mobile.application.android.datacontroller.base.DataControllerResponseStatus;
import com.dorlenia.r4e.mobile.application.android.model.common.Filter;
import com.dorlenia.r4e.mobile.application.android.model.common.Sort;
import com.dorlenia.r4e.mobile.application.android.model.common.ThriftConstants;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.AggregateRequest;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.GroupBy;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.LeaderboardData;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.Metric;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Leaderboard Data Controller
 * This controller stores the data for the leaderboard screen and acts as a single instance stored until killed
 * Each request data item (Leaderboard data, user data, request completed listener) is separated and kept for each 
 * tab and so is the connection in progress variable
 *
 */
public class LeaderboardDataController extends BaseDataController {
	private static volatile LeaderboardDataController mLeaderboardDataController;
	public static final int FILTER_TYPE_THIS_MONTH = 0;
	public static final int FILTER_TYPE_LAST_MONTH = 1;
	public static final int FILTER_TYPE_ALL_TIME = 2;
	public static final int LEADERBOARD_DATA_LIMIT = 20;
	/**
	 * Each filter type has its own list, user entry, status, flag and listener set. The lists are
	 * synchronized wrappers, so code iterating one must hold that list's lock, as
	 * getCurrentUserRank does.
	 */
	private final List<LeaderboardData> mThisMonthLeaderboardData = Collections.synchronizedList(new ArrayList<LeaderboardData>());
	private final List<LeaderboardData> mLastMonthLeaderboardData = Collections.synchronizedList(new ArrayList<LeaderboardData>());
	private final List<LeaderboardData> mAllTimeLeaderboardData = Collections.synchronizedList(new ArrayList<LeaderboardData>());
	private final AtomicReference<LeaderboardData> mThisMonthLeaderboardDataUser = new AtomicReference<LeaderboardData>();
	private final AtomicReference<LeaderboardData> mLastMonthLeaderboardDataUser = new AtomicReference<LeaderboardData>();
	private final AtomicReference<LeaderboardData> mAllTimeLeaderboardDataUser = new AtomicReference<LeaderboardData>();
	private final AtomicReference<DataControllerResponseStatus> mThisMonthResponseStatus = new AtomicReference<DataControllerResponseStatus>();
	private final AtomicReference<DataControllerResponseStatus> mLastMonthResponseStatus = new AtomicReference<DataControllerResponseStatus>();
	private final AtomicReference<DataControllerResponseStatus> mAllTimeResponseStatus = new AtomicReference<DataControllerResponseStatus>();
	private final AtomicBoolean mThisMonthConnectionInProgress = new AtomicBoolean(false);
	private final AtomicBoolean mLastMonthConnectionInProgress = new AtomicBoolean(false);
	private final AtomicBoolean mAllTimeConnectionInProgress = new AtomicBoolean(false);
	/**
	 * Start time of the last request per filter, in epoch milliseconds.
	 */
	private static long mLast_thisMonthDataFetchTime;
	private static long mLast_allTimeDataFetchTime;
	private static long mLast_lastMonthDataFetchTime;
	/**
	 * 4 * 60 * 60 * 1000 = 14,400,000 ms, well within int range.
	 */
	private static final int REFRESH_INTERVAL_LONG = 4 * 60 * 60* 1000; //4Hrs in milliseconds
	//Set of response listeners that passes request completed information from the time leaderboard data fetch is first
	// requested until data is complete
	private final Set<ResponseListener<FeedConnectionResponse<LeaderboardData>>> mThisMonthDataResponseListeners = Collections.synchronizedSet(new LinkedHashSet<ResponseListener<FeedConnectionResponse<LeaderboardData>>>());
	private final Set<ResponseListener<FeedConnectionResponse<LeaderboardData>>> mLastMonthDataResponseListeners = Collections.synchronizedSet(new LinkedHashSet<ResponseListener<FeedConnectionResponse<LeaderboardData>>>());
	private final Set<ResponseListener<FeedConnectionResponse<LeaderboardData>>> mAllTimeDataResponseListeners = Collections.synchronizedSet(new LinkedHashSet<ResponseListener<FeedConnectionResponse<LeaderboardData>>>());
	
	private LeaderboardDataController() {
		//this prevents the instantiation
	}


	/**
	 * this method will create and return the instance of the LeaderboardDataController 
	 * if present already then this instance will be returned and if not mLeaderboardDataController object will be created 
	 * @param p_r4EApplication app context
	 * @return this class instance
	 */
	public synchronized static LeaderboardDataController getInstance(R4ESMBAndroidApplication p_r4EApplication) {
		// Creation happens inside the synchronized method. The field is volatile so that all
		// threads see the assigned instance.
		if (mLeaderboardDataController == null) {
			
			mLeaderboardDataController = new LeaderboardDataController();
			// Fetch times start at creation rather than at zero, so a call without p_loadMore
			// starts no request until 4 hours after the instance is made.
			mLast_lastMonthDataFetchTime = System.currentTimeMillis();
			mLast_thisMonthDataFetchTime = System.currentTimeMillis();
			mLast_allTimeDataFetchTime = System.currentTimeMillis();
			
		}
		return mLeaderboardDataController;
	}
	
	/**
	 * Clear all the data stored in this data controller
	 */
	@Override
	public void clearContent() {
		// Only the lists, user entries and statuses are reset. In-progress flags, pending
		// listeners and fetch times are kept, so a clear does not let a fetch without p_loadMore
		// start before the interval passes.
		mThisMonthLeaderboardData.clear();
		mLastMonthLeaderboardData.clear();
		mAllTimeLeaderboardData.clear();
		mThisMonthLeaderboardDataUser.set(null);
		mLastMonthLeaderboardDataUser.set(null);
		mAllTimeLeaderboardDataUser.set(null);
		mThisMonthResponseStatus.set(null);
		mLastMonthResponseStatus.set(null);
		mAllTimeResponseStatus.set(null);
	}
	
	private void addThisMonthDataUser(final List<LeaderboardData> p_leaderboardData) {
		if(p_leaderboardData != null && !p_leaderboardData.isEmpty()){
			// Only the first item of the user response is kept. A null or empty list leaves the
			// previous entry in place.
			mThisMonthLeaderboardDataUser.getAndSet(p_leaderboardData.get(0));
		}
	}
	
	
	private void addLastMonthDataUser(final List<LeaderboardData> p_leaderboardData) {
		if(p_leaderboardData != null && !p_leaderboardData.isEmpty()){
			mLastMonthLeaderboardDataUser.getAndSet(p_leaderboardData.get(0));
		}
	}
	
	private void addAllTimeDataUser(final List<LeaderboardData> p_leaderboardData) {
		if(p_leaderboardData != null && !p_leaderboardData.isEmpty()){
			mAllTimeLeaderboardDataUser.getAndSet(p_leaderboardData.get(0));
		}
	}
	
	
	private void addDataUser(final int p_filterType, final List<LeaderboardData> p_leaderboardData) {
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				addThisMonthDataUser(p_leaderboardData);
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				addLastMonthDataUser(p_leaderboardData);
				break;
				
			case FILTER_TYPE_ALL_TIME:
				addAllTimeDataUser(p_leaderboardData);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Get the user data to be displayed in the status bar for given leaderboard data filter type
	 * @param p_filterType one of FILTER_TYPE_THIS_MONTH, FILTER_TYPE_LAST_MONTH or FILTER_TYPE_ALL_TIME
	 * @return Leaderboard data object with user information
	 */
	public LeaderboardData getDataForUser(final int p_filterType) {
		LeaderboardData leaderboardData = null;
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				leaderboardData = mThisMonthLeaderboardDataUser.get();
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				leaderboardData = mLastMonthLeaderboardDataUser.get();
				break;
				
			case FILTER_TYPE_ALL_TIME:
				leaderboardData = mAllTimeLeaderboardDataUser.get();
				break;
				
			default:
				break;
		}
		return leaderboardData;
	}
	
	
	private void addThisMonthData(final List<LeaderboardData> p_thisMonthLeaderboardData) {
		mThisMonthLeaderboardData.clear();
		mThisMonthLeaderboardData.addAll(p_thisMonthLeaderboardData);
		// The placeholder is appended only to a non-empty result and is always the last entry. 20
		// items from the server become 21 entries, and an empty result leaves the list empty.
		if (mThisMonthLeaderboardData.size() > 0){
			//Add a place holder leaderboard data item as last item in data keeper
			mThisMonthLeaderboardData.add(getPlaceHolderLeaderboardData());
		}
	}
	
	private void addLastMonthData(final List<LeaderboardData> p_lastMonthLeaderboardData) {
		mLastMonthLeaderboardData.clear();
		mLastMonthLeaderboardData.addAll(p_lastMonthLeaderboardData);
		if (mLastMonthLeaderboardData.size() > 0){
			//Add a place holder leaderboard data item as last item in data keeper
			mLastMonthLeaderboardData.add(getPlaceHolderLeaderboardData());
		}
	}
	

	private void addAllTimeData(final List<LeaderboardData> p_allTimeLeaderboardData) {
		mAllTimeLeaderboardData.clear();
		mAllTimeLeaderboardData.addAll(p_allTimeLeaderboardData);
		if (mAllTimeLeaderboardData.size() > 0){
			//Add a place holder leaderboard data item as last item in data keeper
			mAllTimeLeaderboardData.add(getPlaceHolderLeaderboardData());
		}
	}
	
	/**
	 * A new object is made on each call, with only the placeholder flag set.
	 */
	private LeaderboardData getPlaceHolderLeaderboardData() {
		LeaderboardData placeHolderLeaderboardData = new LeaderboardData();
		placeHolderLeaderboardData.setIsPlaceholder(true);
		
		return placeHolderLeaderboardData;
	}
	
	private List<LeaderboardData> getThisMonthData() {
		return mThisMonthLeaderboardData;
	}
	
	private List<LeaderboardData> getLastMonthData() {
		return mLastMonthLeaderboardData;
	}

	private List<LeaderboardData> getAllTimeData() {
		return mAllTimeLeaderboardData;
	}
	
	private void addLastMonthDataResponseListener(final ResponseListener<FeedConnectionResponse<LeaderboardData>> p_dataResponseListener) {
		// The set ignores a listener already registered, so adding the same one twice still calls
		// it only once.
		mLastMonthDataResponseListeners.add(p_dataResponseListener);
	}
	
	private void addThisMonthDataResponseListener(final ResponseListener<FeedConnectionResponse<LeaderboardData>> p_dataResponseListener) {
		mThisMonthDataResponseListeners.add(p_dataResponseListener);
	}
	
	private void addAllTimeDataResponseListener(final ResponseListener<FeedConnectionResponse<LeaderboardData>> p_dataResponseListener) {
		mAllTimeDataResponseListeners.add(p_dataResponseListener);
	}
	
	private boolean isThisMonthConnectionInProgress() {
		return mThisMonthConnectionInProgress.get();
	}
	
	private boolean isLastMonthConnectionInProgress() {
		return mLastMonthConnectionInProgress.get();
	}
	
	private boolean isAllTimeConnectionInProgress() {
		return mAllTimeConnectionInProgress.get();
	}
	
	/**
	 * Get the connection in progress status for given leaderboard data filter type
	 * @param p_filterType one of FILTER_TYPE_THIS_MONTH, FILTER_TYPE_LAST_MONTH or FILTER_TYPE_ALL_TIME
	 * @return true if connection request is in progress for the corresponding filter type, false otherwise
	 */
	public boolean isConnectionInProgress(final int p_filterType) {
		boolean isConnectionInProgress = false;
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				isConnectionInProgress = isThisMonthConnectionInProgress();
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				isConnectionInProgress = isLastMonthConnectionInProgress();
				break;
				
			case FILTER_TYPE_ALL_TIME:
				isConnectionInProgress = isAllTimeConnectionInProgress();
				break;
				
			default:
				// An unknown filter type reports the this-month flag, unlike the other lookups,
				// which return null or 0 or do nothing.
				isConnectionInProgress = isThisMonthConnectionInProgress();
				break;
		}
		return isConnectionInProgress;
	}
	
	private void setConnectionInProgress(final int p_filterType, final boolean p_isConnectionInProgress) {
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				mThisMonthConnectionInProgress.set(p_isConnectionInProgress);
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				mLastMonthConnectionInProgress.set(p_isConnectionInProgress);
				break;
				
			case FILTER_TYPE_ALL_TIME:
				mAllTimeConnectionInProgress.set(p_isConnectionInProgress);
				break;
				
			default:
				break;
		}
	}

	/**
	 * Adds a Data response listener to which response of the requested leaderboard data gets forwarded
	 * @param p_dataResponseListener listener to be informed once the request completes or fails
	 * @param p_filterType one of FILTER_TYPE_THIS_MONTH, FILTER_TYPE_LAST_MONTH or FILTER_TYPE_ALL_TIME
	 */
	public void addLeaderboardDataResponseListener(final ResponseListener<FeedConnectionResponse<LeaderboardData>> p_dataResponseListener, final int p_filterType) {
		// An unknown filter type drops the listener. A listener added while no fetch is running
		// waits for the next fetch of that filter to end.
		switch (p_filterType) {
		case FILTER_TYPE_THIS_MONTH:
			addThisMonthDataResponseListener(p_dataResponseListener);
			break;
		
		case FILTER_TYPE_LAST_MONTH:
			addLastMonthDataResponseListener(p_dataResponseListener);
			break;
			
		case FILTER_TYPE_ALL_TIME:
			addAllTimeDataResponseListener(p_dataResponseListener);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Gets the stored leaderboard items for the corresponding filter type
	 * @param p_filterType one of FILTER_TYPE_THIS_MONTH, FILTER_TYPE_LAST_MONTH or FILTER_TYPE_ALL_TIME
	 * @return list of leaderboard data items for the given filter
	 */
	public List<LeaderboardData> getLeaderBoardDataList(final int p_filterType) {
		// Returns the live stored list, not a copy, or null for an unknown filter type. Its
		// contents are replaced when a fetch completes.
		List<LeaderboardData> leaderboardDataList = null;
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				leaderboardDataList = getThisMonthData();
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				leaderboardDataList = getLastMonthData();
				break;
				
			case FILTER_TYPE_ALL_TIME:
				leaderboardDataList = getAllTimeData();
				break;
				
			default:
				break;
		}
		return leaderboardDataList;
	}

	/**
	 * Fetches the leaderboard data by a web service request if not already in progress and
	 * if long refresh time has elapsed 
	 * @param p_activity activity used to execute the connection
	 * @param uiListener listener informed of the result, may be null
	 * @param p_loadMore true to fetch regardless of progress state and refresh interval
	 * @param p_filterType one of FILTER_TYPE_THIS_MONTH, FILTER_TYPE_LAST_MONTH or FILTER_TYPE_ALL_TIME
	 * @param specificUser true if its for fetching user information, false otherwise
	 * @return boolean value for whether data fetch request was generated for selected tab filter type
	 */
	public boolean fetchLeaderBoardData(final Activity p_activity, final ResponseListener<FeedConnectionResponse<LeaderboardData>> uiListener, final boolean p_loadMore, final int p_filterType,  final boolean specificUser) {
		boolean isDataFetchStarted = false;
		long currentTime = System.currentTimeMillis();
		long lastFetchTime = getLastFetchTime(p_filterType);
		// p_loadMore skips both guards. Otherwise a fetch starts only when no request for this
		// filter is running and more than REFRESH_INTERVAL_LONG has passed since the last request
		// started.
		if(p_loadMore || (!isConnectionInProgress(p_filterType) && (currentTime - lastFetchTime) > REFRESH_INTERVAL_LONG)) {
			isDataFetchStarted = true;
			final ResponseListener<FeedConnectionResponse<LeaderboardData>> responseListener = new ResponseListener<FeedConnectionResponse<LeaderboardData>>() {
				@Override
				public void onRequestComplete(final FeedConnectionResponse<LeaderboardData> p_connectionResponse) {
					if (p_connectionResponse != null) {
						// The list request is chained to a second request for the current user
						// with p_loadMore true, which gets past the in-progress flag still set by
						// this first request. The flag stays true, and no listener is told
						// anything, until the user request completes or fails.
						if(!specificUser) { // Store the leaderboard list, then fetch the current user's data
							if (p_connectionResponse.getItems() != null) {
								addData(p_filterType, p_connectionResponse.getItems());
							}
							fetchLeaderBoardData(p_activity, uiListener, true, p_filterType, true);
						} else {
							// Only the user request ends the fetch. It calls uiListener, clears
							// the flag, notifies pending listeners, and then records success with
							// code 0 and an empty message.
							if (p_connectionResponse.getItems() != null) {
								addDataUser(p_filterType, p_connectionResponse.getItems());
							}
							if(uiListener != null) {
								uiListener.onRequestComplete(p_connectionResponse);
							}
							LeaderboardDataController.this.setConnectionInProgress(p_filterType, false);
							informRequestCompleteToResponseListeners(p_filterType, p_connectionResponse);
							setResponseStatus(p_filterType, true, 0, "");
						}
						
					}
				}
				
				@Override
				public void onError(final int p_errorCode, final String p_errorMsg) {
					// A failure of either request ends the whole fetch. A list stored by an
					// already completed first request stays in place.
					LeaderboardDataController.this.setConnectionInProgress(p_filterType, false);
					if(uiListener != null) {
						uiListener.onError(p_errorCode, p_errorMsg);
					}
					informErrorToResponseListeners(p_filterType, p_errorCode, p_errorMsg);
					setResponseStatus(p_filterType, false, p_errorCode, p_errorMsg);
				}
			};
			
			// The flag and the fetch time are set before the connection runs. A second call while
			// this one is pending is refused, and the 4 hour interval counts from the start of the
			// request, not its end.
			setConnectionInProgress(p_filterType, true);
			setLastFetchTime(p_filterType, System.currentTimeMillis());
			GetLeaderboardDataConnectionWrapper leaderboardDataConnectionWrapper = new GetLeaderboardDataConnectionWrapper(responseListener);
			AggregateRequest aggregateRequest =  buildAggregateRequest(p_filterType, specificUser);
			leaderboardDataConnectionWrapper.setAggregateRequest(aggregateRequest);
			leaderboardDataConnectionWrapper.executeConnection(p_activity);
		}
		return isDataFetchStarted;
	}
	
	private long getLastFetchTime(final int p_filterType) {
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				return mLast_thisMonthDataFetchTime;
			
			case FILTER_TYPE_LAST_MONTH:
				return mLast_lastMonthDataFetchTime;
				
			case FILTER_TYPE_ALL_TIME:
				return mLast_allTimeDataFetchTime;
				
			default:
				break;
		}
		// An unknown filter type yields 0, so the interval check always passes for it. Its request
		// then carries no date filter, and its flag is never set.
		return 0;
	}

	private void setLastFetchTime(final int p_filterType, final long p_fetchTime) {
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				mLast_thisMonthDataFetchTime = p_fetchTime;
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				mLast_lastMonthDataFetchTime = p_fetchTime;
				break;
				
			case FILTER_TYPE_ALL_TIME:
				mLast_allTimeDataFetchTime = p_fetchTime;
				break;
				
			default:
				break;
		}
	}

	private void addData(final int p_filterType, final List<LeaderboardData> p_leaderboardDataList) {
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				addThisMonthData(p_leaderboardDataList);
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				addLastMonthData(p_leaderboardDataList);
				break;
				
			case FILTER_TYPE_ALL_TIME:
				addAllTimeData(p_leaderboardDataList);
				break;
				
			default:
				break;
		}
	}
	
	
	private void informRequestCompleteToResponseListeners(final int p_filterType, final FeedConnectionResponse<LeaderboardData> p_connectionResponse) {
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				// Iterating a synchronized set needs its lock held. Listeners are one-shot: each
				// is called once, in registration order, and then the set is cleared. Callbacks
				// run during the iteration, so they must not add listeners for the same filter.
				synchronized (mThisMonthDataResponseListeners) {
					for (final ResponseListener<FeedConnectionResponse<LeaderboardData>> aResponseListener : mThisMonthDataResponseListeners) {
						aResponseListener.onRequestComplete(p_connectionResponse);
					}
					mThisMonthDataResponseListeners.clear();
				}
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				synchronized (mLastMonthDataResponseListeners) {
					for (final ResponseListener<FeedConnectionResponse<LeaderboardData>> aResponseListener : mLastMonthDataResponseListeners) {
						aResponseListener.onRequestComplete(p_connectionResponse);
					}
					mLastMonthDataResponseListeners.clear();
				}
				break;
				
			case FILTER_TYPE_ALL_TIME:
				synchronized (mAllTimeDataResponseListeners) {
					for (final ResponseListener<FeedConnectionResponse<LeaderboardData>> aResponseListener : mAllTimeDataResponseListeners) {
						aResponseListener.onRequestComplete(p_connectionResponse);
					}
					mAllTimeDataResponseListeners.clear();
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Same one-shot rule as for completion. Every pending listener gets the error once and is then
	 * removed.
	 */
	private void informErrorToResponseListeners(final int p_filterType, final int p_errorCode, final String p_errorMsg) {
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				synchronized (mThisMonthDataResponseListeners) {
					for (final ResponseListener<FeedConnectionResponse<LeaderboardData>> aResponseListener : mThisMonthDataResponseListeners) {
						aResponseListener.onError(p_errorCode, p_errorMsg);
					}
					mThisMonthDataResponseListeners.clear();
				}
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				synchronized (mLastMonthDataResponseListeners) {
					for (final ResponseListener<FeedConnectionResponse<LeaderboardData>> aResponseListener : mLastMonthDataResponseListeners) {
						aResponseListener.onError(p_errorCode, p_errorMsg);
					}
					mLastMonthDataResponseListeners.clear();
				}
				break;
				
			case FILTER_TYPE_ALL_TIME:
				synchronized (mAllTimeDataResponseListeners) {
					for (final ResponseListener<FeedConnectionResponse<LeaderboardData>> aResponseListener : mAllTimeDataResponseListeners) {
						aResponseListener.onError(p_errorCode, p_errorMsg);
					}
					mAllTimeDataResponseListeners.clear();
				}
				break;
				
			default:
				break;
		}
	}

	private AggregateRequest buildAggregateRequest(final int p_filterType, final boolean specificUser) {
		AggregateRequest aggregateRequest = new AggregateRequest();
		ArrayList<Metric> aggregateAttributes = new ArrayList<Metric>();
		Metric metricSent = new Metric(ThriftConstants.METRIC_TYPE_SUM, ThriftConstants.AGG_RREVIEW_SENT);
		Metric metricReviewCount = new Metric(ThriftConstants.METRIC_TYPE_SUM, ThriftConstants.AGG_RREVIEW_REVIEW_COUNT);
		Metric metricRating = new Metric(ThriftConstants.METRIC_TYPE_AVERAGE, ThriftConstants.AGG_RREVIEW_RAVG);
		aggregateAttributes.add(metricSent);
		aggregateAttributes.add(metricReviewCount);
		aggregateAttributes.add(metricRating);
		ArrayList<GroupBy> groupByList = new ArrayList<GroupBy>();
		groupByList.add(new GroupBy(ThriftConstants.AGG_RREVIEW_USER_ID));
		// Filters are added in order: the type filter, then the date filter for the month tabs,
		// then the user filter for user requests.
		ArrayList<Filter> filtersList =  new ArrayList<Filter>();
		ArrayList<Object> typeFilterList = new ArrayList<Object>();
		typeFilterList.add(Integer.valueOf(ThriftConstants.REST_FILTER_REQUEST_REVIEW_TYPE_VALUE_SMS));
		Filter typeFilter = new Filter(ThriftConstants.FILTER_RRFACT_TYPE, typeFilterList); //fixed filter for type OF sent message.
		filtersList.add(typeFilter);
		ArrayList<Object> dateFilterList =  new ArrayList<Object>();
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				dateFilterList.add(ThriftConstants.REST_DATE_FILTER_THIS_MONTH_VALUE);
				Filter dateFilterForCurrentMonth = new Filter(ThriftConstants.FILTER_RRFACT_DATE, dateFilterList); //Date filter for current month
				filtersList.add(dateFilterForCurrentMonth);
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				dateFilterList.add(ThriftConstants.REST_DATE_FILTER_PREVIOUS_MONTH_VALUE);
				Filter dateFilterForPreviousMonth = new Filter(ThriftConstants.FILTER_RRFACT_DATE, dateFilterList); //Date filter for previous month
				filtersList.add(dateFilterForPreviousMonth);
				break;
				
			case FILTER_TYPE_ALL_TIME:
				//No date filter for all time.
				break;
				
			default:
				break;
		}
		aggregateRequest.groupBys = groupByList;
		aggregateRequest.metrics = aggregateAttributes;
		
		// The list request asks for the top LEADERBOARD_DATA_LIMIT (20) rows sorted by "sent". The
		// user request has no sort or limit and is narrowed to the signed-in user's id instead.
		if(!specificUser) {
			ArrayList<Sort> sortList =  new ArrayList<Sort>();
			Sort sentSort = new Sort(ThriftConstants.AGG_RREVIEW_SENT, ThriftConstants.SORT_DESC);
			sortList.add(sentSort);
			
			aggregateRequest.sorts = sortList;
			aggregateRequest.limit = LEADERBOARD_DATA_LIMIT;
		}else{
			ArrayList<Object> userFilterList = new ArrayList<Object>();
			// Needs a session with a user. The id is read when the request is built.
			userFilterList.add(UserSessionManager.UserSessionManagerInstance.getSession().getUser().getId());
			Filter userFilter = new Filter(ThriftConstants.FILTER_RRFACT_USERID, userFilterList); //filter for specific user.
			filtersList.add(userFilter);
		}
		
		aggregateRequest.filters = filtersList;
		return aggregateRequest;
	}

	/**
	 * Returns the current user's rank for given filter type, if the data returned for the
	 * filter is set there
	 * @param p_filterType one of FILTER_TYPE_THIS_MONTH, FILTER_TYPE_LAST_MONTH or FILTER_TYPE_ALL_TIME
	 * @return user's rank for the given filter type if available, 0 otherwise
	 */
	public int getCurrentUserRank(final int p_filterType) {
		// Needs a session with a user. A null UID never matches, and 0 is returned when the user
		// is not in the stored list for that filter.
		final int currentUserID = UserSessionManager.UserSessionManagerInstance.getSession().getUser().getId();
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				synchronized (mThisMonthLeaderboardData) {						

					for (final LeaderboardData leaderboardData : mThisMonthLeaderboardData) {
						final Integer userID = leaderboardData.getUID();
						if (userID != null && userID.intValue() == currentUserID) {
							return leaderboardData.getRank();
						}
					}

				}
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				synchronized (mLastMonthLeaderboardData) {						

					for (final LeaderboardData leaderboardData : mLastMonthLeaderboardData) {
						final Integer userID = leaderboardData.getUID();
						if (userID != null && userID.intValue() == currentUserID) {
							return leaderboardData.getRank();
						}
					}

				}
				break;
				
			case FILTER_TYPE_ALL_TIME:
				synchronized (mAllTimeLeaderboardData) {						

					for (final LeaderboardData leaderboardData : mAllTimeLeaderboardData) {
						final Integer userID = leaderboardData.getUID();
						if (userID != null && userID.intValue() == currentUserID) {
							return leaderboardData.getRank();
						}
					}

				}
				break;
				
			default:
				break;
		}
		return 0;
	}
	
	/**
	 * Get the previous response status for a particular leaderboard data filter type
	 * @param p_filterType one of FILTER_TYPE_THIS_MONTH, FILTER_TYPE_LAST_MONTH or FILTER_TYPE_ALL_TIME
	 * @param p_context context used for the connectivity check and the error message
	 * @return The previous response status of fetch for the given filter type
	 */
	public DataControllerResponseStatus getResponseStatus(final int p_filterType, final Context p_context) {
		// Null until a fetch for this filter ends, and again after clearContent.
		DataControllerResponseStatus responseStatus = null;
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				responseStatus = mThisMonthResponseStatus.get();
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				responseStatus = mLastMonthResponseStatus.get();
				break;
				
			case FILTER_TYPE_ALL_TIME:
				responseStatus = mAllTimeResponseStatus.get();
				break;
				
			default:
				break;
		}
		
		//If the last fetch failed with error 900 but the device is online again, ask the user to pull down to refresh
		if(responseStatus != null && responseStatus.errorCode == ConnectionErrorHandler.NOT_CONNECTED_TO_NETWORK_ERROR_CODE && Util.isOnline(p_context)) {
			responseStatus.errorCode = ConnectionErrorHandler.PULL_DOWN_REFRESH_YOUR_DATA_ERROR_CODE;
			responseStatus.errorMessage = p_context.getString(R.string.PULL_DOWN_REFRESH_YOUR_DATA_ERROR_CODE);
		}
		
		return responseStatus;
	}
	
	private void setResponseStatus(final int p_filterType, final boolean isSuccessful , final int p_errorCode, final String p_errorMessage) {
		final DataControllerResponseStatus responseStatus = new DataControllerResponseStatus(isSuccessful, p_errorCode, p_errorMessage);
		switch (p_filterType) {
			case FILTER_TYPE_THIS_MONTH:
				mThisMonthResponseStatus.set(responseStatus);
				break;
			
			case FILTER_TYPE_LAST_MONTH:
				mLastMonthResponseStatus.set(responseStatus);
				break;
				
			case FILTER_TYPE_ALL_TIME:
				mAllTimeResponseStatus.set(responseStatus);
				break;
				
			default:
				break;
		}
	}
}
