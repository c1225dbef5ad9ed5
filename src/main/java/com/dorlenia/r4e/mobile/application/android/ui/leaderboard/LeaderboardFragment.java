/*
 * Hosts the leaderboard: a ViewPager with three LeaderboardListFragment pages (this month, last
 * month, all time), plus a custom app bar block showing the user's invites, reviews, average
 * rating and rank. onAttach builds the helper objects, and onActivityCreated inflates the app bar
 * block into the host's shared container, builds the pager and fills the bar for the selected
 * page. Page changes, list-data callbacks through LeaderboardAppBarDataObserverImpl, returns from
 * the background and un-hiding all feed back into setLeaderboardDataInAppbar or
 * onFragmentBecameVisible on the current child. Child fragments are tracked by weak reference in
 * the app's own FragmentManager, which the pager fragments reach through
 * FragmentManagerListenerImpl.
 */
package com.dorlenia.r4e.mobile.application.android.ui.leaderboard;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LeaderboardDataController;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.LeaderboardData;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationFragment;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentBecameVisibleInterface;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentManager;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentManagerListener;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentSwitchedInterface;
import com.dorlenia.r4e.mobile.application.android.ui.base.MainAppBarListener;
import com.dorlenia.r4e.mobile.application.android.ui.base.TabbedFragmentInterface;
import com.dorlenia.r4e.mobile.application.android.ui.common.CustomFragmentPagerAdapter;
import com.dorlenia.r4e.mobile.application.android.util.CustomTypefaceSpan;
import com.dorlenia.r4e.mobile.application.android.util.FontCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard
 */
public class LeaderboardFragment extends AbstractReputationFragment implements FragmentSwitchedInterface, TabbedFragmentInterface {

    /**
     * Also returned as the analytics class name.
     */
    private static final String TAG = LeaderboardFragment.class.getSimpleName();

    /**
     * Filter type (this month, last months, all time)
     */
    public static final String FILTER_TYPE = "filter_type";
    /**
     * The host activity. onAttach sets it and throws if the activity does not implement
     * MainAppBarListener.
     */
    private MainAppBarListener mMainAppBarListener;
    /**
     * This field and the app bar views below it are looked up inside onActivityCreated only when
     * mMainAppBarListener is set. setLeaderboardDataInAppbar writes to them without null checks.
     */
    private TextView mLeaderboard_app_bar_name;
    private TextView mLeaderboard_app_bar_invites_reviews;
    private TextView mLeaderboard_app_bar_rating;
    private TextView mLeaderboard_app_bar_ranking;
    private View mAppBarBorder;
    private ImageView mLeaderboard_app_bar_rank_icon;
    private ViewPager mViewPager;
    /**
     * Inflated once and kept, so onFragmentSwitched can put the same view back into the shared app
     * bar container each time this screen returns.
     */
    private View mLeaderboard_app_bar_layout;

    /**
     * This is the app's ui.base FragmentManager, not the androidx one. It keeps weak references to
     * the child fragments that are reported as attached.
     */
    private FragmentManager mFragmentManager;
    /**
     * This and the next field are created in onAttach and must exist before setupViewPager runs,
     * because createLeaderboardListFragment hands them to every page.
     */
    private LeaderboardAppBarDataObserverImpl mLeaderboardAppBarDataObserverImpl;
    private FragmentManagerListener mFragmentManagerListenerImpl;

    /**
     * Index of the current pager page, starting at 0. It is also passed as the position argument
     * to the data controller, so the page order set in setupViewPager decides which filter's data
     * is read.
     */
    private int mSelectedPagePosition;
    /**
     * Lets onPageScrolled send the first settled-page visibility call only once, after which
     * onPageSelected takes over.
     */
    private boolean mLeaderboardListCurrentFragmentVisible = true;

    public static LeaderboardFragment init () {
        return new LeaderboardFragment();
    }

    private void createFragmentManager() {
        mFragmentManager = new FragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // Returns early if no view was created. In that case the pager and app bar are never set
        // up.
        if (view == null) {
            return;
        }

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        if (mMainAppBarListener != null) {

            //If the fragment is not visible, the onFragmentSwitched will be called later when it is visible.
            //If it is visible, set the app bar title
            if (!isHidden()) {
                mMainAppBarListener.setAppBarTitle(getString(R.string.leaderboard_title));
                mMainAppBarListener.showMainTabLayout();
                mMainAppBarListener.expandAppBarLayout(true, true);
            }

            mMainAppBarListener.setViewPager(mViewPager);

            RelativeLayout appBarMainContainer = mMainAppBarListener.getAppBarMainContainer();
            // The container is passed for layout params only (attach false), so the view can be
            // added later, possibly from onFragmentSwitched.
            mLeaderboard_app_bar_layout = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_app_bar_layout, appBarMainContainer, false);

            //If the fragment is not visible, the onFragmentSwitched will be called later when it is visible.
            //If it is visible, set the app bar content view by manipulating the app bar layout main container
            if (!isHidden()) {
                // The container is shared by several screens, so whatever another screen left in
                // it is removed first.
                appBarMainContainer.removeAllViews();
                appBarMainContainer.addView(mLeaderboard_app_bar_layout);
                mMainAppBarListener.getAppBarBottomBorderView().setVisibility(View.GONE);

                // The border is cached only when visible. Otherwise mAppBarBorder stays null until
                // a later pass.
                mAppBarBorder = mMainAppBarListener.getAppBarBottomBorderView();
                if (mAppBarBorder != null) {
                    mAppBarBorder.setVisibility(View.GONE);
                }
            }

            mLeaderboard_app_bar_name = (TextView) mLeaderboard_app_bar_layout.findViewById(R.id.leaderboard_app_bar_name);
            mLeaderboard_app_bar_invites_reviews = (TextView) mLeaderboard_app_bar_layout.findViewById(R.id.leaderboard_no_of_invites_reviews);
            mLeaderboard_app_bar_rating = (TextView) mLeaderboard_app_bar_layout.findViewById(R.id.leaderboard_rating);
            mLeaderboard_app_bar_ranking = (TextView) mLeaderboard_app_bar_layout.findViewById(R.id.rank_position);
            mLeaderboard_app_bar_rank_icon = (ImageView) mLeaderboard_app_bar_layout.findViewById(R.id.rank_icon);

            mLeaderboard_app_bar_name.setText(UserSessionManager.UserSessionManagerInstance.getSession().getUser().getName());
        }

        // The pager is built even without a host listener. With no host, the
        // setLeaderboardDataInAppbar call below then meets null app bar views.
        setupViewPager(mViewPager);

        // The first fill uses mSelectedPagePosition, which is 0 on a fresh fragment.
        // onPageSelected does not fire for that page.
        setLeaderboardDataInAppbar(LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance())
                .getDataForUser(mSelectedPagePosition), mSelectedPagePosition);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Child fragments are scoped to this fragment, so the tag lookups in
        // createLeaderboardListFragment find only pages this leaderboard added earlier, for
        // example after recreation.
        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();

        final Adapter adapter = new Adapter(fragmentManager);
        // Pages are added in the order this month, last month, all time. That order fixes the
        // pager index for each, and each page's filter constant is passed to
        // LeaderboardListFragment.init.
        createLeaderboardListFragment(adapter, LeaderboardDataController.FILTER_TYPE_THIS_MONTH,
                getString(R.string.fragment_leaderboard_list_this_month_title),
                getString(R.string.fragment_leaderboard_list_this_month_tag), fragmentManager);

        createLeaderboardListFragment(adapter, LeaderboardDataController.FILTER_TYPE_LAST_MONTH,
                getString(R.string.fragment_leaderboard_list_last_month_title),
                getString(R.string.fragment_leaderboard_list_last_month_tag), fragmentManager);

        createLeaderboardListFragment(adapter, LeaderboardDataController.FILTER_TYPE_ALL_TIME,
                getString(R.string.fragment_leaderboard_list_all_time_title),
                getString(R.string.fragment_leaderboard_list_all_time_tag), fragmentManager);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                  if (mLeaderboardListCurrentFragmentVisible) {
                                                      // Both offsets are zero only once the page has
                                                      // settled. The first such callback marks the initial
                                                      // page visible, then the flag is cleared so later
                                                      // scrolls do nothing here.
                                                      if (positionOffset == 0 && positionOffsetPixels == 0) {
                                                          ((LeaderboardListFragment) adapter.getItem(position)).onFragmentBecameVisible();
                                                          mLeaderboardListCurrentFragmentVisible = false;
                                                      }
                                                  }
                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  // Reselecting the same index is ignored. Otherwise
                                                  // the bar is refilled for the new index before
                                                  // mSelectedPagePosition changes. The observer
                                                  // compares against the old value until that
                                                  // assignment runs.
                                                  if (mSelectedPagePosition != position) {

                                                      setLeaderboardDataInAppbar(LeaderboardDataController
                                                              .getInstance(R4ESMBAndroidApplication.getInstance())
                                                              .getDataForUser(position), position);

                                                      mSelectedPagePosition = position;
                                                      ((LeaderboardListFragment) adapter.getItem(position)).onFragmentBecameVisible();
                                                  }
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int pageScrollState) {
                                              }
                                          }

        );
    }

    private void createLeaderboardListFragment(Adapter pagerAdapter, int fragmentPosition, String fragmentTitle,
                                               String fragmentTag, androidx.fragment.app.FragmentManager fragmentManager) {

        // A fragment restored under this tag is reused rather than duplicated. Only such a reused
        // fragment is recorded in mFragmentManager here, while a new one only receives the
        // listener.
        LeaderboardListFragment leaderboardListFragment = (LeaderboardListFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (leaderboardListFragment == null) {
            leaderboardListFragment = LeaderboardListFragment.init(fragmentPosition);
        } else {
            mFragmentManagerListenerImpl.fragmentAttached(leaderboardListFragment);
        }
        // Both reused and new fragments get fresh listener and observer references, because a
        // restored fragment may still hold ones from an older instance.
        leaderboardListFragment.setFragmentManagerListener(mFragmentManagerListenerImpl);
        leaderboardListFragment.setLeaderboardAppBarObserver(mLeaderboardAppBarDataObserverImpl);
        pagerAdapter.addFragment(leaderboardListFragment, fragmentTitle, fragmentTag);
        // mFragments is private in the nested Adapter, but the enclosing class can still read it.
        Log.i(TAG, "Number of fragments in the adapter ********* " + pagerAdapter.mFragments.size());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach ********");
        // The null checks keep the same helpers, and the fragments already recorded in
        // mFragmentManager, across a detach and re-attach of this instance.
        if (mFragmentManager == null) {
            createFragmentManager();
        }

        if (mLeaderboardAppBarDataObserverImpl == null) {
            mLeaderboardAppBarDataObserverImpl = new LeaderboardAppBarDataObserverImpl();
        }

        if (mFragmentManagerListenerImpl == null) {
            mFragmentManagerListenerImpl = new FragmentManagerListenerImpl();
        }

        if (context instanceof MainAppBarListener) {
            mMainAppBarListener = (MainAppBarListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MainAppBarListener");
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // mAppWasInBackground is inherited. It is cleared here and pushed down to every tracked
        // child, and then only the current page is told it became visible.
        if (mAppWasInBackground) {
            Log.i(TAG, "onResume mAppWasInBackground");
            setAppWasInBackground(false);
            if (mFragmentManager != null) {
                List<WeakReference<Fragment>> fragmentsInFragmentManager = mFragmentManager.getFragments();
                if (fragmentsInFragmentManager != null) {
                    for (WeakReference<Fragment> fragmentWeakReference : fragmentsInFragmentManager) {
                        ((AbstractReputationFragment) fragmentWeakReference.get()).setAppWasInBackground(true);
                    }

                    // The current child is picked by list index, so this relies on
                    // mFragmentManager holding fragments in pager order. If the weak reference was
                    // cleared, get() gives null and no call is made.
                    Fragment currentFragment = fragmentsInFragmentManager.get(mSelectedPagePosition).get();
                    if (currentFragment != null && (currentFragment instanceof FragmentBecameVisibleInterface)) {
                        ((FragmentBecameVisibleInterface) currentFragment).onFragmentBecameVisible();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        // Only the transition to shown does anything. The child at mSelectedPagePosition is told
        // it is visible, just as in onResume.
        if (!hidden) {
            Log.i(TAG, "onHiddenChanged *********");
            List<WeakReference<Fragment>> fragmentsInFragmentManager = mFragmentManager.getFragments();
            if (fragmentsInFragmentManager != null) {
                Fragment currentFragment = fragmentsInFragmentManager.get(mSelectedPagePosition).get();
                if (currentFragment != null && (currentFragment instanceof FragmentBecameVisibleInterface)) {
                    ((FragmentBecameVisibleInterface) currentFragment).onFragmentBecameVisible();
                }
            }
        }
    }

    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    public void onFragmentSwitched() {
        // Re-installs this screen's title, tabs and app bar block after another screen used the
        // shared container. If onActivityCreated has not run yet, the container is just left
        // empty.
        if (mMainAppBarListener != null) {
            mMainAppBarListener.setAppBarTitle(getString(R.string.leaderboard_title));
            mMainAppBarListener.showMainTabLayout();

            RelativeLayout appBarMainContainer = mMainAppBarListener.getAppBarMainContainer();
            appBarMainContainer.removeAllViews();
            if (mLeaderboard_app_bar_layout != null) {
                appBarMainContainer.addView(mLeaderboard_app_bar_layout);
            }
            mMainAppBarListener.getAppBarBottomBorderView().setVisibility(View.GONE);
        }
    }

    private class LeaderboardAppBarDataObserverImpl implements LeaderboardAppBarDataObserver {

        @Override
        public void updateLeaderboardAppBarView(int pagerPosition) {

            // List fragments report for their own page, and only the page the user is on may
            // update the bar. isAdded guards against callbacks arriving after this fragment left
            // its activity.
            if (pagerPosition == mSelectedPagePosition && LeaderboardFragment.this.isAdded()) {
                setLeaderboardDataInAppbar(LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance())
                        .getDataForUser(pagerPosition), pagerPosition);
            }
        }
    }

    /**
     * Writes the app bar lines for one page. With data, it builds the invites/reviews line, the
     * rating line and the rank. A null data object shows the no-request text, hides rating and
     * rank, and sets the star icon.
     */
    private void setLeaderboardDataInAppbar(LeaderboardData data, int position) {
        if (data != null) {
            StringBuffer sb = new StringBuffer();

            Integer numberOfRequestSent = data.getSent();

            // Null and 0 sent both take the no-request branch below, which also hides the rating
            // line.
            if (numberOfRequestSent != null && numberOfRequestSent != 0) {

                sb.append(numberOfRequestSent);
                // Always at least one character here, because the number is non-null. For 12 sent,
                // the medium font covers chars 0 to 2.
                int sentCountLength = String.valueOf(numberOfRequestSent).length();
                sb.append(" ");
                if (numberOfRequestSent == 1) {
                    sb.append(getString(R.string.leaderboard_invite));
                } else {
                    sb.append(getString(R.string.leaderboard_invites));
                }

                sb.append(" | ");

                // The review number starts after "<sent> <invite(s)> | ", so its span begins at
                // the buffer length measured here.
                int reviewCountStart = sb.length();

                // A null review count leaves the line ending in " | " with no second span, since
                // reviewCountLength stays 0.
                int reviewCountLength = 0;
                Integer numberOfReviewsInt = data.getRcount();
                if (numberOfReviewsInt != null) {
                    reviewCountLength = String.valueOf(numberOfReviewsInt).length();
                    sb.append(data.getRcount());
                    sb.append(" ");
                    if (numberOfReviewsInt == 1) {
                        sb.append(getString(R.string.leaderboard_review));
                    } else {
                        sb.append(getString(R.string.leaderboard_reviews));
                    }
                }

                // Fonts are applied only to the digits. For 3 sent and 10 reviews, the spans cover
                // the "3" and the "10", and the words and separator keep the default face.
                SpannableStringBuilder orderLineSb = new SpannableStringBuilder(sb.toString());

                if (sentCountLength > 0) {
                    orderLineSb.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf", getContext())),
                            0, sentCountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (reviewCountLength > 0) {
                    orderLineSb.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf", getContext())),
                            reviewCountStart, (reviewCountStart + reviewCountLength), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mLeaderboard_app_bar_invites_reviews.setText(orderLineSb);
                mLeaderboard_app_bar_rating.setVisibility(View.VISIBLE);

            } else {

                // This branch leaves the rank views untouched and still runs the rating and rank
                // code below.
                SpannableStringBuilder orderLineSb = new SpannableStringBuilder(getString(R.string.no_request_sent));
                orderLineSb.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf", getContext())),
                        0, orderLineSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mLeaderboard_app_bar_invites_reviews.setText(orderLineSb);
                mLeaderboard_app_bar_rating.setVisibility(View.GONE);

            }

            // Null, NaN and 0.0 all fall back to "0", so the line reads "0/5".
            String avgRating = "0";
            Double rating = data.getRavg();
            if (rating != null && !rating.equals(Double.NaN) && rating != 0) {
                avgRating = String.valueOf(data.getRavg());
            }

            StringBuffer sbAvg = new StringBuffer(avgRating);
            sbAvg.append("/5");
            SpannableStringBuilder ratingOrderLineBuilder = new SpannableStringBuilder(sbAvg.toString());
            // For a rating of 4.5 the text is "4.5/5". Chars 0 to 3 get the medium face and "/5"
            // (chars 3 to 5) gets the regular one.
            int length = avgRating.length();

            if (length > 0) {
                ratingOrderLineBuilder.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf", getContext())),
                        0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ratingOrderLineBuilder.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Regular.ttf", getContext())),
                        length, sbAvg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mLeaderboard_app_bar_rating.setText(ratingOrderLineBuilder);

            // Rank comes from the data controller by page position, not from the data object
            // passed in.
            updateCurrentUserRankIcon(mLeaderboard_app_bar_ranking, mLeaderboard_app_bar_rank_icon, position, getContext());

        } else {
            // Unlike the zero-sent branch, this one also hides the ranking text and resets the
            // icon to the star.
            SpannableStringBuilder orderLineSb = new SpannableStringBuilder(getString(R.string.no_request_sent));
            orderLineSb.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf", getContext())),
                    0, orderLineSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mLeaderboard_app_bar_invites_reviews.setText(orderLineSb);
            mLeaderboard_app_bar_rating.setVisibility(View.GONE);
            mLeaderboard_app_bar_ranking.setVisibility(View.GONE);
            mLeaderboard_app_bar_rank_icon.setImageResource(R.drawable.ic_star_large);

        }
    }

    /**
     * The rank text is shown only for ranks 1 to 20. Ranks 1, 2 and 3 get the gold, silver and
     * bronze icons; every other rank gets the star.
     */
    public static void updateCurrentUserRankIcon(TextView rankValue, ImageView rankIcon, int position, Context context) {

        // Ranks outside 1 to LEADERBOARD_DATA_LIMIT, including 0 or negative values, hide the text
        // but still reach the icon choice below.
        int currentUserRank = LeaderboardDataController.getInstance(R4ESMBAndroidApplication.getInstance()).getCurrentUserRank(position);
        if (currentUserRank > 0 && currentUserRank <= LeaderboardDataController.LEADERBOARD_DATA_LIMIT) {

            String numeral = String.valueOf(currentUserRank);
            String suffix;
            // 11, 12 and 13 take "th"
            boolean teen = numeral.endsWith("11") || numeral.endsWith("12") || numeral.endsWith("13");
            // Only the last digits are checked. 1 gives "1st", 22 gives "22nd", 12 gives "12th"
            // and 111 gives "111th".
            if (!teen && numeral.endsWith("1")) {
                suffix = "st";
            } else if (!teen && numeral.endsWith("2")) {
                suffix = "nd";
            } else if (!teen && numeral.endsWith("3")) {
                suffix = "rd";
            } else {
                suffix = "th";
            }

            // The number part and the suffix part get separate bold/regular faces and sizes. The
            // suffix is also superscripted, so "3rd" shows a large bold 3 with a small raised
            // "rd".
            SpannableStringBuilder rankBuilder = new SpannableStringBuilder(numeral + suffix);
            rankBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, numeral.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rankBuilder.setSpan(new SuperscriptSpan(), numeral.length(), (numeral.length() + suffix.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rankBuilder.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Bold.ttf", context)), 0,
                    numeral.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rankBuilder.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Regular.ttf", context)), numeral.length(),
                    (numeral.length() + suffix.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Sizes are read from dimension resources in pixels and applied with AbsoluteSizeSpan,
            // which treats them as pixels.
            int rankNumberSize = context.getResources().getDimensionPixelSize(R.dimen.leaderboard_app_bar_rank_number_size);
            int rankSuperscriptSize = context.getResources().getDimensionPixelSize(R.dimen.leaderboard_app_bar_rank_superscript_size);
            rankBuilder.setSpan(new AbsoluteSizeSpan(rankNumberSize), 0, numeral.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rankBuilder.setSpan(new AbsoluteSizeSpan(rankSuperscriptSize), numeral.length(),
                    (numeral.length() + suffix.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            rankValue.setText(rankBuilder);
            rankValue.setVisibility(View.VISIBLE);

        } else {
            rankValue.setVisibility(View.GONE);
        }

        // The icon is chosen even when the rank text is hidden, so an out-of-range rank shows the
        // star.
        if (currentUserRank == 1) {
            rankIcon.setImageResource(R.drawable.ic_gold_large);
        } else if (currentUserRank == 2) {
            rankIcon.setImageResource(R.drawable.ic_silver_large);
        } else if (currentUserRank == 3) {
            rankIcon.setImageResource(R.drawable.ic_bronze_large);
        } else {
            rankIcon.setImageResource(R.drawable.ic_star_large);
        }
    }

    /**
     * Lets child pages report attach and detach to mFragmentManager, which onResume and
     * onHiddenChanged read to find the current page.
     */
    private class FragmentManagerListenerImpl implements FragmentManagerListener {

        @Override
        public void fragmentAttached(Fragment fragment) {
            mFragmentManager.addFragment(fragment);

        }

        @Override
        public void fragmentDetached(Fragment fragment) {
            mFragmentManager.removeFragment(fragment);
        }
    }

    /**
     * Adapter for the viewpager
     */
    static class Adapter extends CustomFragmentPagerAdapter {

        /**
         * Three parallel lists, kept the same length by addFragment. Index i of each describes
         * page i.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();
        private final List<String> mTags = new ArrayList<>();

        public Adapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title, String tag) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
            mTags.add(tag);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are built up front in setupViewPager, so this returns the stored instance and
            // never creates one.
            return mFragments.get(position);
        }

        @Override
        public String getTag(int position) {
            // Returns the same tag createLeaderboardListFragment looked up, so the pager and the
            // restore lookup agree on each page's tag.
            return mTags.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = mFragmentTitles.get(position);
            SpannableStringBuilder sb = new SpannableStringBuilder(title);
            // The font is loaded through the page fragment's own context, so this depends on that
            // fragment being attached when titles are asked for.
            sb.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf",
                            mFragments.get(position).getContext())),
                    0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }
    }
}
