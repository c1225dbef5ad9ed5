package com.dorlenia.r4e.mobile.application.android.ui.leaderboard;

/**
 * Callback interface for app bar data setting for the Leaderboard Fragment
 */
interface LeaderboardAppBarDataObserver {

    /**
     * Update Leaderboard App Bar View
     * @param viewPagerCurrentItem (Leaderboard pagerPosition)
     */
    public void updateLeaderboardAppBarView(int viewPagerCurrentItem);
}
