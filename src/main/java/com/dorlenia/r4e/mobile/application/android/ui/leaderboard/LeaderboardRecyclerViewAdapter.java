/*
 * Turns the leaderboard list given at construction into RecyclerView rows of two types:
 * placeholder items get a padding layout with a progress bar, and the rest get a full row. A full
 * row shows the rank with a medal or star icon, the name, the invite and review counts, and the
 * average rating out of 5, and it marks the signed-in user's row. Every read of the list locks on
 * the list object. Ids come from each item's hashCode so the adapter can report stable ids.
 */
package com.dorlenia.r4e.mobile.application.android.ui.leaderboard;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.LeaderboardData;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.util.CustomTypefaceSpan;
import com.dorlenia.r4e.mobile.application.android.util.FontCache;

import java.util.List;

public class LeaderboardRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held, not copied: counts and binds always read its current contents, so code that changes it
     * must call notifyDataSetChanged afterwards.
     */
    private final List<LeaderboardData> mValues;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PADDING = 0;

    public LeaderboardRecyclerViewAdapter(List<LeaderboardData> items) {
        mValues = items;
        // The stable ids come from getItemId, which uses each item's hashCode.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Placeholder rows get the padding layout; every other type falls through to a full row.
        if (viewType == VIEW_PADDING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_item_padding, parent, false);
            return new ProgressViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_item, parent, false);
        return new LeaderboardDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Padding rows need no binding, so only full rows are filled in.
        if (holder instanceof LeaderboardRecyclerViewAdapter.LeaderboardDataViewHolder) {
            LeaderboardData data;
            // The lock is the list object itself, so it orders this read only against code that
            // synchronizes on the same list.
            synchronized (mValues){
                data = mValues.get(position);
            }
            LeaderboardDataViewHolder leaderboardDataViewHolder = (LeaderboardDataViewHolder) holder;
            if (data != null) {
                Integer rank = data.getRank();
                if (rank != null) {
                    String strRank = String.valueOf(rank);
                    // For example 7 becomes "7  " while 12 stays "12".
                    if (rank < 10) {
                        strRank += "  ";// set position of rank
                    }
                    leaderboardDataViewHolder.mRank_position.setText(strRank);
                    // Ranks 1, 2 and 3 get the gold, silver and bronze icons; any other rank gets
                    // the star.
                    if (rank == 1) {
                        leaderboardDataViewHolder.mRank_icon.setImageResource(R.drawable.ic_gold);
                    } else if (rank == 2) {
                        leaderboardDataViewHolder.mRank_icon.setImageResource(R.drawable.ic_silver);
                    } else if (rank == 3) {
                        leaderboardDataViewHolder.mRank_icon.setImageResource(R.drawable.ic_bronze);
                    } else {
                        leaderboardDataViewHolder.mRank_icon.setImageResource(R.drawable.ic_star);
                    }
                } else {
                    // A recycled row shows no earlier rank or medal.
                    leaderboardDataViewHolder.mRank_position.setText("");
                    leaderboardDataViewHolder.mRank_icon.setImageDrawable(null);
                }
                String name = data.getUIDName();
                // Each field is set on both branches because a recycled holder may still show an
                // earlier row's values.
                if (name != null) {
                    leaderboardDataViewHolder.mLeaderboard_name.setText(name);
                } else {
                    leaderboardDataViewHolder.mLeaderboard_name.setText("");
                }
                Integer uid = data.getUID();
                // The signed-in user's row, matched by id, gets another rank colour and a visible
                // indicator; other rows use INVISIBLE, which keeps the indicator's space in the
                // layout.
                if (uid != null && uid.equals(UserSessionManager.UserSessionManagerInstance.getSession().getUser().getId())) {
                    leaderboardDataViewHolder.mRank_position.setTextColor(ContextCompat.getColor(leaderboardDataViewHolder.mRank_position.getContext(), R.color.leaderboard_list_rank_text_color));
                    leaderboardDataViewHolder.mLeaderboard_current_user_position_indicator.setVisibility(View.VISIBLE);
                } else {
                    leaderboardDataViewHolder.mRank_position.setTextColor(ContextCompat.getColor(leaderboardDataViewHolder.mRank_position.getContext(), R.color.leaderboard_rank_text_color));
                    leaderboardDataViewHolder.mLeaderboard_current_user_position_indicator.setVisibility(View.INVISIBLE);
                }

                // With sent 1 and rcount 3 this builds "1 " + the singular invite string + " | 3 "
                // + the plural review string; only a count of exactly 1 picks the singular. A null
                // sent shows the no-request text instead.
                StringBuilder textReviewsReceived = new StringBuilder();
                Integer sent = data.getSent();
                if (sent != null) {
                    textReviewsReceived.append(sent);
                    textReviewsReceived.append(" ");
                    Context context = leaderboardDataViewHolder.mLeaderboard_no_of_invites_reviews.getContext();
                    if (sent == 1) {
                        textReviewsReceived.append(context.getString(R.string.leaderboard_invite));
                    } else {
                        textReviewsReceived.append(context.getString(R.string.leaderboard_invites));
                    }
                    textReviewsReceived.append(" | ");
                    Integer rcount = data.getRcount();
                    if (rcount != null) {
                        textReviewsReceived.append(rcount);
                        textReviewsReceived.append(" ");
                        if (rcount == 1) {
                            textReviewsReceived.append(context.getString(R.string.leaderboard_review));
                        }
                        else{
                            textReviewsReceived.append(context.getString(R.string.leaderboard_reviews));
                        }
                    }
                    leaderboardDataViewHolder.mLeaderboard_no_of_invites_reviews.setText(textReviewsReceived.toString());
                } else {
                    leaderboardDataViewHolder.mLeaderboard_no_of_invites_reviews.setText(R.string.no_request_sent);
                }

                Double ravg = data.getRavg();
                String textRating;
                // A null, zero or NaN average shows as "0", so the row reads "0/5", while 4.5
                // reads "4.5/5". Double.equals treats NaN as equal to NaN, so the NaN test here
                // matches.
                if(ravg != null && ravg != 0.0 && !ravg.equals(Double.NaN)) {
                    textRating = String.valueOf(ravg);
                }
                else {
                    textRating = "0";
                }
                SpannableStringBuilder ssRating = new SpannableStringBuilder(textRating + "/5");
                if(textRating.length() > 0){
                    // The span covers only the average, not the "/5" suffix: for "4.5/5" that is
                    // the first 3 characters in the medium font.
                    ssRating.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf", leaderboardDataViewHolder.mLeaderboard_rating.getContext())), 0, textRating.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                leaderboardDataViewHolder.mLeaderboard_rating.setText(ssRating);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (mValues) {
            return mValues.get(position).hashCode();
        }
    }

    @Override
    public int getItemCount() {
        synchronized (mValues) {
            return mValues.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items whose getIsPlaceholder is true become padding rows.
        synchronized (mValues) {
            return mValues.get(position).getIsPlaceholder() ? VIEW_PADDING : VIEW_ITEM;
        }
    }


    /**
     * Public and referenced by LeaderboardRecyclerViewItemDecoration to tell full rows from
     * padding rows.
     */
    public class LeaderboardDataViewHolder extends RecyclerView.ViewHolder {
        private TextView mRank_position;
        private ImageView mRank_icon;
        private TextView mLeaderboard_name;
        private TextView mLeaderboard_no_of_invites_reviews;
        private TextView mLeaderboard_rating;
        private View mLeaderboard_current_user_position_indicator;

        private LeaderboardDataViewHolder(View view) {
            super(view);
            mRank_position = (TextView) view.findViewById(R.id.rank_position);
            mRank_icon = (ImageView) view.findViewById(R.id.rank_icon);
            mLeaderboard_name = (TextView) view.findViewById(R.id.leaderboard_name);
            mLeaderboard_no_of_invites_reviews = (TextView) view.findViewById(R.id.leaderboard_no_of_invites_reviews);
            mLeaderboard_rating = (TextView)view.findViewById(R.id.leaderboard_rating);
            mLeaderboard_current_user_position_indicator = view.findViewById(R.id.leaderboar_position_indicator);
        }
    }

    /**
     * Holds the padding layout's progress bar; onBindViewHolder sets nothing on it.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar pBar;

        private ProgressViewHolder(View view) {
            super(view);
            pBar = (ProgressBar) view.findViewById(R.id.feed_item_progress_bar);
        }
    }
}
