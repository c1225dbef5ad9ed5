/*
 * Draws the base decoration's dividers only for full leaderboard rows, so placeholder padding rows
 * and null holders get none.
 */
package com.dorlenia.r4e.mobile.application.android.ui.leaderboard;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.ui.common.RecyclerViewItemDecoration;

public class LeaderboardRecyclerViewItemDecoration extends RecyclerViewItemDecoration {

    public LeaderboardRecyclerViewItemDecoration(Context context) {
        super(context);
    }

    @Override
    protected boolean hasDivider(RecyclerView.ViewHolder holder) {
        return holder != null && holder instanceof LeaderboardRecyclerViewAdapter.LeaderboardDataViewHolder;
    }
}
