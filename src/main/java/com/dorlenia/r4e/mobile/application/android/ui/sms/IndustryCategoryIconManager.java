package com.dorlenia.r4e.mobile.application.android.ui.sms;

import com.dorlenia.r4e.mobile.application.android.R;

/**
 * The icon shown before a location's name, by the tenant's industry category.
 */
public class IndustryCategoryIconManager {

    /**
     * The current tenant's category, or null when it is not known.
     */
    public static volatile String industryCategory;

    public static int getIndustryIcon() {
        return R.drawable.ic_business;
    }
}
