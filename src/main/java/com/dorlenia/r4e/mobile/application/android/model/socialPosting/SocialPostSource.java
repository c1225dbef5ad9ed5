/*
 * Describes one selectable posting source: an ID, a display name, two drawable resource IDs and
 * two separate flags, selected and enabled. The constructor sets selection, which setSelected can
 * change later.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import java.io.Serializable;

public class SocialPostSource implements Serializable {


    /**
     * A fixed value lets instances serialized before a compatible field change still load; fields
     * added since then read as defaults.
     */
    private static final long serialVersionUID = 1L;
    private int mEnabledDrawableId;
    private int mDisabledDrawableId;
    /**
     * The constructor does not set it, so each new instance starts false until setEnabled is
     * called.
     */
    private boolean mEnabled;
    private boolean isSelected;
    private String sourceID;
    private String sourceName;

    public SocialPostSource(int mEnabledDrawableId, int mDisabledDrawableId, boolean isSelected,
        String sourceID, String sourceName) {
        this.mEnabledDrawableId = mEnabledDrawableId;
        this.mDisabledDrawableId = mDisabledDrawableId;
        this.isSelected = isSelected;
        this.sourceID = sourceID;
        this.sourceName = sourceName;
    }

    public int getmEnabledDrawableId() {
        return mEnabledDrawableId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSourceID() {
        return sourceID;
    }

    public int getmDisabledDrawableId() {
        return mDisabledDrawableId;
    }


    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    public String getSourceName() {
        return sourceName;
    }

}
