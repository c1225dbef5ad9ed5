/*
 * Builds a location search request that asks for a fixed set of location fields and the first page
 * of up to 5000 results. The constructor fills the projections list from the ThriftConstants
 * location names and sets the page start and count. getPage returns that same Page object, so
 * callers can change it.
 */
package com.dorlenia.r4e.mobile.application.android.model.location;

import com.dorlenia.r4e.mobile.application.android.model.common.Page;
import com.dorlenia.r4e.mobile.application.android.model.common.ThriftConstants;

import java.util.ArrayList;

public class GetLocationsSearchRequest {
    /**
     * Page size used as the initial count.
     */
    public static final int COUNT_STEP = 5000;

    private Page page;

    /**
     * Final list filled once in the constructor; the names are held in the order they are added.
     */
    private final ArrayList<String> projections = new ArrayList();

    public GetLocationsSearchRequest(){

        projections.add(ThriftConstants.LOCATION_ID);
        projections.add(ThriftConstants.LOCATION_CODE);
        projections.add(ThriftConstants.LOCATION_NAME);
        projections.add(ThriftConstants.LOCATION_ADDRESS);
        projections.add(ThriftConstants.LOCATION_ADDRESS2);
        projections.add(ThriftConstants.LOCATION_ADDRESS_ZIPCODE);
        projections.add(ThriftConstants.LOCATION_ADDRESS_REGION);
        projections.add(ThriftConstants.LOCATION_ADDRESS_COUNTRY);
        projections.add(ThriftConstants.LOCATION_ADDRESS_POSTAL_CODE);
        projections.add(ThriftConstants.LOCATION_ADDRESS_LOCALITY);

        // Start 0 with count COUNT_STEP (5000) covers results 0 to 4999.
        page = new Page();
        page.setStart(0);
        page.setCount(COUNT_STEP);

    }

    public Page getPage(){
        return page;
    }
}
