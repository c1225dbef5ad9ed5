/*
 * Shows one leaderboard, chosen by an integer filter type, as a swipe-to-refresh list backed by
 * the shared LeaderboardDataController. init stores the filter in the arguments. onCreate reads it
 * back and builds a fade-in animation, and onActivityCreated binds the list to an adapter that
 * wraps the controller's list for that filter. Each onResume and each swipe calls
 * getLeaderboardData, which joins a request already running, starts a new one, or redraws from the
 * data the list already holds. Its callback notifies the adapter, which makes a data observer
 * toggle the empty-list text, and it tells an optional app-bar observer; progress and swipe state
 * are reset when the page becomes visible or pauses.
 */
package com.dorlenia.r4e.mobile.application.android.ui.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LeaderboardDataController;
import com.dorlenia.r4e.mobile.application.android.datacontroller.base.DataControllerResponseStatus;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.LeaderboardData;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationFragment;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentBecameVisibleInterface;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentManagerListener;
import com.dorlenia.r4e.mobile.application.android.ui.common.CustomLinearLayoutManager;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;

import java.util.List;

public class LeaderboardListFragment extends AbstractReputationFragment implements FragmentBecameVisibleInterface {
    private static final String TAG = LeaderboardListFragment.class.getSimpleName();
    /**
     * Argument key under which init stores the filter type; onCreate reads it back, so the filter
     * survives the framework recreating the fragment from its arguments.
     */
    private static final String ARG_FILTER_TYPE = "filter_type";
    private RecyclerView mRecyclerView;
    private LeaderboardRecyclerViewAdapter mRecyclerViewAdapter;
    private LeaderboardAppBarDataObserver mLeaderboardAppBarDataObserver;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Filter type passed to every data-controller call; it stays 0 if the arguments lack the key.
     */
    private int mFilterType;
    private LayoutAnimationController mLayoutAnimationController;
    private TextView mNo_data_permission_view;
    /**
     * Gates loading and list setup: when false, initUI shows the no-permission text instead of the
     * list and getLeaderboardData returns at once.
     */
    private boolean mHasPermission;
    private FragmentManagerListener mFragmentManagerListener;

    public LeaderboardListFragment() {
    }

    /**
     * Puts filterType in the arguments bundle rather than a field, because the framework restores
     * arguments, not fields, when it rebuilds the fragment.
     */
    public static LeaderboardListFragment init(int filterType) {
        Log.i(TAG, "Fragment was init *********");
        LeaderboardListFragment fragment = new LeaderboardListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FILTER_TYPE, filterType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFragmentManagerListener(FragmentManagerListener fragmentManagerListener) {
        this.mFragmentManagerListener = fragmentManagerListener;
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mHasPermission = true;
        Bundle args = getArguments();
        // getArguments must not be null here, so the fragment has to be created through init.
        if (args.containsKey(ARG_FILTER_TYPE)) {
            mFilterType = args.getInt(ARG_FILTER_TYPE);
        }
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);
        // Each row fades in over 400 ms, and each next row starts 0.2 × 400 = 80 ms after the
        // previous one.
        mLayoutAnimationController = new LayoutAnimationController(animationSet, .2f);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard_list, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    /**
     * Runs on every onActivityCreated, so it may bind a fresh view to an adapter kept from an
     * earlier view.
     */
    private void initUI() {
        View view = getView();
        if (view != null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            mNo_data_permission_view = (TextView) view.findViewById(R.id.no_data_permission_view);
            if (!mHasPermission) {
                mSwipeRefreshLayout.setEnabled(false);
                mNo_data_permission_view.setVisibility(View.VISIBLE);
                mNo_data_permission_view.setText(R.string.no_leaderboard_permission);
            } else {
                final RecyclerView recyclerView = getRecyclerView(view);
                // Read before getAdapter, because getAdapter creates the adapter and would make
                // this always false.
                boolean newAdapter = mRecyclerViewAdapter == null;
                RecyclerView.Adapter adapter = getAdapter();
                // Registered once on the adapter, which outlives the view, so every
                // notifyDataSetChanged from the data callbacks also updates the empty-list text.
                if (newAdapter) {
                    adapter.registerAdapterDataObserver(new LeaderBoardDataObserver());
                }
                recyclerView.setAdapter(adapter);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener());
                mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
                mNo_data_permission_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lazily wraps the list the controller returns for mFilterType; no copy is made here, so the
     * adapter shows whatever that list object holds at each notifyDataSetChanged.
     */
    private LeaderboardRecyclerViewAdapter getAdapter() {
        if (mRecyclerViewAdapter == null) {
            LeaderboardDataController dataController = LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance());
            List<LeaderboardData> items = dataController.getLeaderBoardDataList(mFilterType);
            mRecyclerViewAdapter = new LeaderboardRecyclerViewAdapter(items);
        }
        return mRecyclerViewAdapter;
    }

    /**
     * Also stores the view in mRecyclerView, which onResume uses for the layout animation, so
     * initUI must have run first.
     */
    private RecyclerView getRecyclerView(final View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.leaderboard_list);
        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new LeaderboardRecyclerViewItemDecoration(getContext()));
        return mRecyclerView;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Null until initUI has run.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Loads data for mFilterType. With forceRefresh, which comes from a swipe, it always starts a
     * request with the spinner on. Otherwise it joins a request already in flight, or starts one
     * if fetchLeaderBoardData returns true. When that returns false, it redraws at once from the
     * data the list already holds. Swipe is disabled while the full progress shows and is
     * re-enabled by the callback that ends it.
     */
    private void getLeaderboardData(boolean forceRefresh) {
        if (!mHasPermission) {// disable this call back, since there is no permission
            return;
        }
        final LeaderboardDataController dataController = LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance());
        // Shared by all three paths; it can run after the fragment is detached, hence the isAdded
        // checks before touching views.
        final ResponseListener<FeedConnectionResponse<LeaderboardData>> responseListener = new ResponseListener<FeedConnectionResponse<LeaderboardData>>() {
            @Override
            public void onRequestComplete(FeedConnectionResponse<LeaderboardData> response) {
                if (response != null) {
                    // Views are touched only while the fragment is added and its menu is marked
                    // visible; the adapter is notified either way so its observer sees the new
                    // data.
                    if (LeaderboardListFragment.this.isAdded() && isMenuVisible()) {
                        showProgress(false, getView());
                        mSwipeRefreshLayout.setEnabled(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // Triggers LeaderBoardDataObserver, which shows or hides the empty-list text.
                    getAdapter().notifyDataSetChanged();
                    if (mLeaderboardAppBarDataObserver != null) {
                        mLeaderboardAppBarDataObserver.updateLeaderboardAppBarView(mFilterType);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (LeaderboardListFragment.this.isAdded() && isMenuVisible()) {
                    View view = getView();
                    if (view != null) {
                        UiUtil.showErrorSnackBar(view, errorMessage, getContext());
                        showProgress(false, view);
                    }
                    mSwipeRefreshLayout.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        // Checked before any view or activity access, since mSwipeRefreshLayout and getActivity
        // need an attached fragment.
        if (!this.isAdded()) {
            return;
        }
        if (forceRefresh) {
            mSwipeRefreshLayout.setRefreshing(true);
            dataController.fetchLeaderBoardData(this.getActivity(), responseListener, true, mFilterType, false);
        } else {
            // Joining the running request: the listener is queued for its result instead of
            // sending another request.
            if (dataController.isConnectionInProgress(mFilterType)) {
                mSwipeRefreshLayout.setEnabled(false);
                showProgress(true, getView());
                dataController.addLeaderboardDataResponseListener(responseListener, mFilterType);
            } else {
                // True means a request was started; false means none was, so the list is redrawn
                // now from the data it already holds and the progress is cleared.
                if (dataController.fetchLeaderBoardData(this.getActivity(), responseListener, false, mFilterType, false)) {
                    showProgress(true, getView());
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    getAdapter().notifyDataSetChanged();
                    mSwipeRefreshLayout.setEnabled(true);
                    showProgress(false, getView());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAppWasInBackground) {
            Log.i(TAG, "onResume mAppWasInBackground");
            setAppWasInBackground(false);
        }
        // Every resume reloads through the non-forced path, which may only redraw from held data.
        getLeaderboardData(false);
        if (mHasPermission) {// There will be no animation layout, if no permission
            // mRecyclerView was set by initUI, which runs in onActivityCreated before the first
            // onResume.
            mRecyclerView.setLayoutAnimation(mLayoutAnimationController);
            mRecyclerView.startLayoutAnimation();
        }
    }

    @Override
    public void onFragmentBecameVisible() {
        LeaderboardDataController dataController = LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance());
        DataControllerResponseStatus status = dataController.getResponseStatus(mFilterType, getContext());
        if (status != null && !status.isSuccessStatus && getUserVisibleHint()) {
            View v = getView();
            if(v!= null) {
                UiUtil.showErrorSnackBar(v, status.errorMessage, getContext());
            }
        }
        if (!dataController.isConnectionInProgress(mFilterType) && isAdded()) {
            showProgress(false, getView());
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getLeaderboardData(true);
        }
    }

    /**
     * Only onChanged is handled, which is what notifyDataSetChanged calls: an empty adapter shows
     * the no-data text and any other count hides it.
     */
    private class LeaderBoardDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            LeaderboardRecyclerViewAdapter adapter = getAdapter();
            if (adapter.getItemCount() == 0) {
                mNo_data_permission_view.setText(R.string.no_leaderboard_data);
                mNo_data_permission_view.setVisibility(View.VISIBLE);
            } else {
                mNo_data_permission_view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The listener only hears about the attach if setFragmentManagerListener was called before the
     * fragment was attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mFragmentManagerListener != null) {
            mFragmentManagerListener.fragmentAttached(this);
        }
        Log.i(TAG, "onAttach ********");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mFragmentManagerListener != null) {
            mFragmentManagerListener.fragmentDetached(this);
        }
        Log.i(TAG, "onDetach ********");
    }


    /**
     * After each non-null response the observer is given mFilterType, so it can refresh the app
     * bar for this leaderboard.
     */
    public void setLeaderboardAppBarObserver(LeaderboardAppBarDataObserver leaderboardAppBarDataObserver) {
        this.mLeaderboardAppBarDataObserver = leaderboardAppBarDataObserver;
    }

    @Override
    public String getAnalyticsClassName() {
        return null;
    }
}
