/*
 * Lists locations with a check mark on the selected ones, toggles selection on tap, and filters by
 * a case-insensitive name prefix. Two lists work together: mOriginalLocations is the master list
 * that addAll grows, and mLocations is what is shown, either the master list itself or a filtered
 * list of the same objects. Selection is stored on the SocialLocationMetaDatum objects, so it
 * survives filtering and clearing the query. getLocations returns the shown list, which the
 * activity copies back when it finishes.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.location;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialLocationMetaDatum;

import java.util.ArrayList;
import java.util.List;

public class MultiLocationSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static class MultiLocationViewHolder extends RecyclerView.ViewHolder {
        private TextView location_selection_label;
        private ImageView checkmark_icon;

        private View cell_view;
        private MultiLocationViewHolder(View view) {
            super(view);
            location_selection_label = view.findViewById(R.id.location_selection_label);
            checkmark_icon = view.findViewById(R.id.checkmark_icon);

            cell_view = view;
        }
    }

    /**
     * getItemViewType returns this value at every position.
     */
    private final int VIEW_ITEM = 1;
    private boolean isMoreLoading = false;
    private int totalItemCount, visibleItemCount, visibleThreshold = 1;
    private int firstVisibleItem;

    private LinearLayoutManager mLinearLayoutManager;
    private List<SocialLocationMetaDatum> mLocations = new ArrayList<>();
    /**
     * Filtering reads this list on a worker thread while addAll writes it on the caller's thread,
     * so both lock on it.
     */
    private final List<SocialLocationMetaDatum> mOriginalLocations;

    public MultiLocationSelectorAdapter() {
        mOriginalLocations = new ArrayList<SocialLocationMetaDatum>();
    }

    public Filter getFilter(){

        // Builds a new Filter each call; performFiltering runs on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                List<SocialLocationMetaDatum> filteredObjects;
                if(charSequence.length() == 0){
                    // An empty query shows the master list itself, not a copy.
                    filteredObjects = mOriginalLocations;
                } else {
                    filteredObjects = getFilteredLocations(charSequence.toString());
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredObjects;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values is always set to a List in performFiltering, so the cast holds.
                mLocations = (List<SocialLocationMetaDatum>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public int getItemCount() {
        return this.mLocations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MultiLocationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multi_location_options_item, parent, false));
    }

    /**
     * Appends rather than replaces: passing the same list twice shows each location twice.
     */
    public void addAll(List<SocialLocationMetaDatum> objects) {
        synchronized (mOriginalLocations) {
            mOriginalLocations.addAll(objects);
        }
            // Points the shown list at the master list, so any active filter is dropped until the
            // next query change.
            mLocations = mOriginalLocations;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set view content

        if (holder instanceof MultiLocationViewHolder) {
            // The position indexes the shown list, which may be filtered, not the master list.
            final SocialLocationMetaDatum metaDatum = mLocations.get(position);

            final MultiLocationViewHolder multiLocationViewHolder = ((MultiLocationViewHolder) holder);

            if(metaDatum.getLocationName() != null) {
                multiLocationViewHolder.location_selection_label.setText(metaDatum.getLocationName());
            } else {
                // A recycled row shows no earlier name.
                multiLocationViewHolder.location_selection_label.setText("");
            }

            // A recycled row may still be fading, or keep the alpha of an earlier fade-out.
            multiLocationViewHolder.checkmark_icon.animate().cancel();
            multiLocationViewHolder.checkmark_icon.setVisibility(metaDatum.isSelected() ?  View.VISIBLE : View.INVISIBLE);
            multiLocationViewHolder.checkmark_icon.setAlpha(metaDatum.isSelected() ? 1.0f : 0.0f);

            multiLocationViewHolder.cell_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored on the shared object, so it stays after filtering and is
                    // what the activity writes back.
                    metaDatum.setSelected(!metaDatum.isSelected());

                    multiLocationViewHolder.checkmark_icon.setVisibility(metaDatum.isSelected() ? View.VISIBLE : View.INVISIBLE);

                    // Fades the check mark over 200 ms; setting it visible first lets a fade-in be
                    // seen.
                    multiLocationViewHolder.checkmark_icon.animate().setDuration(200).alpha(metaDatum.isSelected() ? 1.0f : 0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Hides the mark only once a fade-out has finished.
                                    multiLocationViewHolder.checkmark_icon.setVisibility(metaDatum.isSelected() ? View.VISIBLE : View.INVISIBLE);
                                }
                            });
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always the single item type.
        return VIEW_ITEM;
    }

    /**
     * Case-insensitive prefix match: "spr" matches "Springfield" but not "West Springfield", and
     * the length check skips names shorter than the query before substring is called.
     */
    private ArrayList<SocialLocationMetaDatum> getFilteredLocations(String text){
        ArrayList<SocialLocationMetaDatum> tempList = new ArrayList<SocialLocationMetaDatum>();

        int len = text.length();
        synchronized (mOriginalLocations) {
            for(int i = 0 ; i < mOriginalLocations.size() ; i++) {
                String str = mOriginalLocations.get(i).getLocationName();
                if(str != null && len <= str.length() && text.equalsIgnoreCase(str.substring(0, len))) {
                    tempList.add(mOriginalLocations.get(i));
                }
            }
        }
        return tempList;
    }

    public List<SocialLocationMetaDatum> getLocations() {
        // Returns the live shown list, which is the master list itself when no filter is active.
        return mLocations;
    }
}
