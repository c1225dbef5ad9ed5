package com.dorlenia.r4e.mobile.application.android.ui.location;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LocationsDataController;
import com.dorlenia.r4e.mobile.application.android.model.location.Address;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler view adapter that contains a list of all possible locations. This is used by the
 * {@link SingleLocationSelectorActivity} as well as the {@link SingleLocationSelectionFragment}.
 */
public class SingleLocationSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * A non-null entry gets VIEW_ITEM and a null entry gets VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private final List<Location> mOriginalLocations;
    private OnLoadMoreListener onLoadMoreListener;
    private LinearLayoutManager mLinearLayoutManager;
    private List<Location> mLocations;
    private Location mSelectedLocation;
    private SingleLocationSelectorActivity.SingleLocationSelectionListener mSingleLocationSelectorListener;

    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private boolean isMoreLoading = false;
    /**
     * With a threshold of 1, take 20 items with 8 visible: paging fires once the first visible
     * index reaches 11 (20 - 8 <= 11 + 1), one row before the end.
     */
    private int visibleThreshold = 1;
    private View mCurrentlySelectedRadioButtonView;

    /**
     * Constructs a new location selector adapter.
     */
    public SingleLocationSelectorAdapter() {
        mLocations = new ArrayList<>();
        // The list is held by reference. mLocations is always a copy of it, so page items and
        // progress nulls added through mLocations stay out of it.
        mOriginalLocations = LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance()).getLocations();

    }

    /**
     * Constructs a new location selector adapter.
     *
     * @param onLoadMoreListener The interface which connects the amount of items loaded and action to take when the user reaches
     *                           the last item.
     */
    public SingleLocationSelectorAdapter(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        mLocations = new ArrayList<>();
        mOriginalLocations = LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance()).getLocations();
    }

    /**
     * Implementation for applying a filter against text supplied from the search view.
     *
     * @return A new filter matching location names against the search text.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final List<Location> filterResults;
                // An empty query restores a copy of the full list.
                if (constraint.length() == 0) {
                    filterResults = new ArrayList<>(mOriginalLocations);
                } else {
                    filterResults = getFilteredLocations(constraint.toString());
                }
                FilterResults results = new FilterResults();
                results.values = filterResults;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering. It replaces the shown list
                // wholesale, dropping any progress row.
                mLocations = (List<Location>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public void setLocationSelectorListener(SingleLocationSelectorActivity.SingleLocationSelectionListener locationSelectorListener) {
        mSingleLocationSelectorListener = locationSelectorListener;
    }


    /**
     * Interface which connects an amount of items loaded and action to take when the user reaches the last item.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Sets the linear layout manager for this adapter.
     *
     * @param linearLayoutManager The linear layout manager.
     */
    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * Sets the recycler view in which this adapter is being used.
     *
     * @param recyclerView The recycler view, which will provide access for the model and layout information.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        // setLinearLayoutManager must be called before the first scroll, because this callback
        // reads mLinearLayoutManager.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                // isMoreLoading makes the trigger fire once per page until setMoreLoading(false)
                // re-arms it. The flag is set even when no listener is attached.
                if (!isMoreLoading) {
                    if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        isMoreLoading = true;
                    }
                }
            }
        });
    }

    /**
     * Check for the type of view to render, content or progress bar at end
     *
     * @param position position of view
     * @return view type
     */
    @Override
    public int getItemViewType(int position) {
        return mLocations.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_ITEM) {
            return new SingleLocationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.location_selection_cell, parent, false));

        } else {
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item_loadmore_progress, parent, false));
        }
    }

    /**
     * Shows the data controller's list of locations in the recycler view.
     *
     * @param locations Not used; the adapter always shows the data controller's list.
     */
    public void addAll(List<Location> locations) {
        // A copy, so the data controller's own list is never changed through mLocations.
        mLocations = new ArrayList<>(mOriginalLocations);
        notifyDataSetChanged();
    }

    /**
     * Add a single page of items.
     *
     * @param list The list of additional locations to be added to the current list.
     */
   public void addItemMore(List<Location> list) {
        int start = mLocations.size();
        mLocations.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Populate the data and view together within the recycler view.
     *
     * @param holder The viewholder representing the data to be populated with the view.
     * @param position   The adapter position in the recycler view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Location location;
        if (holder instanceof SingleLocationViewHolder) {
            synchronized (mLocations) {
                location = mLocations.get(position);
            }
            if (location != null) {
                final SingleLocationViewHolder viewHolder = (SingleLocationViewHolder) holder;
                final String locationNameString = location.getName();
                // Only the name part is bold. Example: name "Cafe", street "1 Main St", locality
                // "Springfield", region "IL" and postal "62701" give "Cafe, 1 Main St Springfield,
                // IL 62701", with characters 0 to 4 in bold.
                int boldLength = 0;

                if (locationNameString != null) {
                    boldLength = locationNameString.length();

                    StringBuilder locationString = new StringBuilder();
                    locationString.append(location.getName());

                    Address address = location.getAddress();
                    if (address != null) {
                        if (address.getStreetAddress() != null) {
                            locationString.append(", ");
                            locationString.append(address.getStreetAddress());
                        }
                        if (address.getStreetAddress2() != null) {
                            locationString.append(" ");
                            locationString.append(address.getStreetAddress2());
                        }
                        if (address.getLocality() != null) {
                            locationString.append(" ");
                            locationString.append(address.getLocality());
                        }
                        if (address.getRegion() != null) {
                            locationString.append(", ");
                            locationString.append(address.getRegion());
                        }
                        if (address.getPostalCode() != null) {
                            locationString.append(" ");
                            locationString.append(address.getPostalCode());
                        }
                    }

                    Spannable locationNameStringFormatted = new SpannableStringBuilder(locationString.toString());

                    if (boldLength > 0) {
                        locationNameStringFormatted.setSpan(new StyleSpan(Typeface.BOLD), 0, boldLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    viewHolder.location_selection_label.setText(locationNameStringFormatted);
                }
                // IsSelected is used so that whichever cell is tapped will be highlighted, and this is used as a marker
                // to ensure that this cell should remain highlighted while scrolling.
                if (location.getIsSelected()) {
                    viewHolder.cell_view.setBackgroundColor(ContextCompat.getColor(viewHolder.cell_view.getContext(), R.color.selected_location_color));
                    mSelectedLocation = location;
                    mCurrentlySelectedRadioButtonView = viewHolder.cell_view;
                    // The tag holds the location, so a later tap can clear its selected flag
                    // through the view alone.
                    mCurrentlySelectedRadioButtonView.setTag(location);

                } else {
                    viewHolder.cell_view.setBackgroundColor(ContextCompat.getColor(viewHolder.cell_view.getContext(), android.R.color.white));
                }

                viewHolder.cell_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First set the currently selected view to unselected.
                        if (mCurrentlySelectedRadioButtonView != null) {
                            ((Location) mCurrentlySelectedRadioButtonView.getTag()).setIsSelected(false);
                            mCurrentlySelectedRadioButtonView.setBackgroundColor(ContextCompat.getColor(viewHolder.cell_view.getContext(), android.R.color.white));
                        }
                        // Now change the current view to be the newly selected view.
                        v.setBackgroundColor(ContextCompat.getColor(viewHolder.cell_view.getContext(), R.color.selected_location_color));
                        location.setIsSelected(true);
                        v.setTag(location);
                        mCurrentlySelectedRadioButtonView = v;
                        if (mSelectedLocation != null) {
                            mSelectedLocation.setIsSelected(false);
                        }
                        mSelectedLocation = location;
                        notifyItemChanged(position);
                        // The fragment does not set a selection listener.
                        if (mSingleLocationSelectorListener != null) {
                            mSingleLocationSelectorListener.onLocationSelected(mSelectedLocation);
                        }
                    }
                });
            }

        }

    }

    public void setMoreLoading(boolean loadMore) {
        isMoreLoading = loadMore;
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    /**
     * Posts to let the recycler view know that there will be data appended, so the recycler view can display progress
     * to the user.
     *
     * @param more Whether to append the progress item; otherwise the last item is removed.
     */
    public void setProgressMore(final boolean more) {
        // For false, the null added by an earlier true call is removed if it is still shown; a
        // filter result published meanwhile holds none.
        if (more) {
            // Need this since it's being called from a recycler view scroll callback, and needs to be posted.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mLocations.add(null);
                    notifyItemInserted(mLocations.size() - 1);
                }
            });
        } else {
            int progress = mLocations.lastIndexOf(null);
            if (progress >= 0) {
                mLocations.remove(progress);
                notifyItemRemoved(progress);
            }
        }
    }

    public Location getSelectedLocation() {
        return mSelectedLocation;
    }


    /**
     * Applies a filter to the list of data sources.
     *
     * @param constraint Text which should be filtered against.
     * @return A list of locations to be used in the filtered search results.
     */
    private ArrayList<Location> getFilteredLocations(String constraint) {

        ArrayList<Location> filteredLocations = new ArrayList<>();

        // Case-insensitive prefix match on the name. "ma" matches "Main Street Cafe" but not "The
        // Main". Names shorter than the query never match.
        int textLength = constraint.length();

        // Filter calls performFiltering off the UI thread, so the source list is locked while it
        // is read.
        synchronized (mOriginalLocations) {
            for (int i = 0; i < mOriginalLocations.size(); i++) {
                String locationName = mOriginalLocations.get(i).getName();
                if (textLength <= locationName.length()) {
                    if (constraint.equalsIgnoreCase(locationName.substring(0, textLength))) {
                        filteredLocations.add(mOriginalLocations.get(i));
                    }
                }
            }
        }

        return filteredLocations;
    }

    /**
     * cell_view is the whole row, and its background shows the selection.
     */
    private static class SingleLocationViewHolder extends RecyclerView.ViewHolder {
        private View cell_view;
        private TextView location_selection_label;

        private SingleLocationViewHolder(View itemView) {
            super(itemView);
            location_selection_label = (TextView) itemView.findViewById(R.id.location_selection_label);
            cell_view = itemView;
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar pBar;

        private ProgressViewHolder(View v) {
            super(v);
            pBar = (ProgressBar) v.findViewById(R.id.feed_item_progress_bar);
        }
    }


}
