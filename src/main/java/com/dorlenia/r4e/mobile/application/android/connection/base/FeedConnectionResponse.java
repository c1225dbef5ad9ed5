package com.dorlenia.r4e.mobile.application.android.connection.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FeedConnectionResponse is a base class that stores a list of
 * feed items the request returned.
 *
 * @param <T> the generic type
 */
public class FeedConnectionResponse<T> {
    /** The feeds items that are returned from server or mocked.*/
    private final List<T> mFeedItems = new ArrayList<T>();

    /**
     * Gets the items.
     *
     * @return the feeds items
     */
    public List<T> getItems() {
        // Returns the live list, so changes made by callers change this object.
        return mFeedItems;
    }

    /**
     * Sets the feeds items.
     *
     * @param result the list of items to add to the existing list of feed items
     */
    public void setItems(List<T> result) {
        // Appends rather than replaces: two calls with 10 items each leave 20 items. Null is
        // ignored.
        if (result != null) {
            mFeedItems.addAll(result);
        }
    }
}
