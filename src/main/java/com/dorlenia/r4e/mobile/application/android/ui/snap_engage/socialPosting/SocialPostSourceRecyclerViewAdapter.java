/*
 * Shows each social post source as a cell with an enabled or disabled icon and a tick when
 * selected, and toggles selection when a cell is tapped. The selected flag lives on the
 * SocialPostSource objects in the list handed to the constructor, so the adapter and its caller
 * see the same state. setSourceSelectedListener has to be called before the first tap, because
 * every accepted toggle is passed to that listener. setShowTwitterAlert decides whether turning
 * the Twitter source on is refused with a warning dialog.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialPostSource;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialThriftConstants;
import com.dorlenia.r4e.mobile.application.android.util.DialogUtil;
import com.dorlenia.r4e.mobile.application.android.util.ReputationDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class SocialPostSourceRecyclerViewAdapter extends RecyclerView.Adapter<SocialPostSourceRecyclerViewHolder> {

    /**
     * When true, a tap that would select the Twitter source shows a warning dialog and leaves it
     * unselected; it is set through setShowTwitterAlert.
     */
    private boolean mIsTwitterEnabledOnMoreThanOneLocation;
    private List<SocialPostSource> itemList = new ArrayList<>();

    private SocialPostingActivity.SourceSelectedListenerImpl mSourceSelectedListener;

    public SocialPostSourceRecyclerViewAdapter(List<SocialPostSource> dataList) {

        // Keeps the caller's list itself, so the selected flags set here are visible to whoever
        // holds that list.
        itemList = dataList;
    }

        @Override
        public SocialPostSourceRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflate = LayoutInflater.from(parent.getContext());
            View view = layoutInflate.inflate(R.layout.social_post_source_view, null);
            return new SocialPostSourceRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SocialPostSourceRecyclerViewHolder holder, int position) {

            final SocialPostSource socialPostSource = itemList.get(position);

            // Holders are recycled, so the tick is hidden first; otherwise a cell reused from a
            // selected source would keep showing it.
            holder.source_post_tick_icon.setVisibility(View.INVISIBLE);

            //show source icon
            if(socialPostSource.isEnabled()){
                holder.social_post_source_icon.setImageResource(socialPostSource.getmEnabledDrawableId());
                holder.cell_view.setEnabled(true);
            } else {
                holder.social_post_source_icon.setImageResource(socialPostSource.getmDisabledDrawableId());
                // A disabled view does not fire its click listener, so a disabled source cannot be
                // toggled.
                holder.cell_view.setEnabled(false);
            }

            //if selected show tick source icon
            if(socialPostSource.isSelected()){
                // In this branch isSelected is always true, so the ternaries give VISIBLE and
                // alpha 1.0; the fade restores full opacity if a recycled tick was left at alpha 0
                // by an earlier fade-out.
                holder.source_post_tick_icon.setVisibility(socialPostSource.isSelected() ? View.VISIBLE : View.INVISIBLE);

                holder.source_post_tick_icon.animate().setDuration(200).alpha(socialPostSource.isSelected() ? 1.0f : 0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                holder.source_post_tick_icon.setVisibility(socialPostSource.isSelected() ? View.VISIBLE : View.INVISIBLE);
                            }
                        });
            }

            holder.cell_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is toggled before the check below, so only a tap that turns Twitter
                    // on can be blocked; turning it off always takes the else branch.
                    socialPostSource.setSelected(!socialPostSource.isSelected());
                    // Example: Twitter unselected and the flag true gives selected true, which
                    // matches here, so the dialog shows and the selection is reverted; with the
                    // flag false the same tap animates the tick and notifies the listener.
                    if(socialPostSource.getSourceID().equals(SocialThriftConstants.SOURCE_ID_TWITTER) && socialPostSource.isSelected() && mIsTwitterEnabledOnMoreThanOneLocation) {

                        // Dismissing the dialog needs no action, because the selection is already
                        // reverted right after the dialog is shown.
                        DialogUtil.CustomDialogClickListener dialogListener = new DialogUtil.CustomDialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface) {

                            }
                        };

                        ReputationDialogUtil.createMajorCustomAlertDialogWithTitleLink(holder.cell_view.getContext(),
                                holder.cell_view.getContext().getString(R.string.twitter_multiple_location_selection_alert_title), holder.cell_view.getContext().getString(R.string.twitter_multiple_location_selection_alert), dialogListener, R.drawable.ic_dialog_warning);
                        // Undoes the toggle above, so the tick never appears and the listener is
                        // not told about this tap.
                        socialPostSource.setSelected(false);
                    } else {

                        // The tick is made visible at once so a fade-in can be seen; the end
                        // callback hides it only after a fade-out reaches alpha 0.
                        holder.source_post_tick_icon.setVisibility(socialPostSource.isSelected() ? View.VISIBLE : View.INVISIBLE);

                        holder.source_post_tick_icon.animate().setDuration(200).alpha(socialPostSource.isSelected() ? 1.0f : 0.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        holder.source_post_tick_icon.setVisibility(socialPostSource.isSelected() ? View.VISIBLE : View.INVISIBLE);
                                    }
                                });

                        // Called after every accepted toggle, whether it selected or deselected
                        // the source.
                        mSourceSelectedListener.onSourceClicked(socialPostSource);
                    }
                }
            });


        }

        @Override
        public int getItemCount() { return itemList.size(); }

        public void setSourceSelectedListener(SocialPostingActivity.SourceSelectedListenerImpl listener)
        {
            this.mSourceSelectedListener = listener;
        }

        public void setShowTwitterAlert(boolean isMoreThanOneLocation){
            this.mIsTwitterEnabledOnMoreThanOneLocation = isMoreThanOneLocation;
        }

    }
