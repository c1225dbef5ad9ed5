/*
 * Holds one source cell's views: the source icon, the tick shown when selected, and the whole item
 * view, which the adapter enables or disables and uses as the tap target.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;

class SocialPostSourceRecyclerViewHolder extends RecyclerView.ViewHolder {

    ImageView social_post_source_icon;
    ImageView source_post_tick_icon;

    View cell_view;

    SocialPostSourceRecyclerViewHolder(View itemView) {
        super(itemView);

        social_post_source_icon = itemView.findViewById(R.id.social_post_source_icon);
        source_post_tick_icon = itemView.findViewById(R.id.source_post_tick_icon);

        cell_view = itemView;
    }
}
