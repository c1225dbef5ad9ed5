/*
 * Shared constants for the backend query API: metric and sort codes, request keys, filter and
 * aggregate field names, date-filter values, and the location field names that
 * GetLocationsSearchRequest adds to its projections.
 */
package com.dorlenia.r4e.mobile.application.android.model.common;

public class ThriftConstants {
    /**
     * Metric type codes passed to Metric.
     */
    public static final int METRIC_TYPE_SUM         = 2;
    public static final int METRIC_TYPE_AVERAGE     = 3;

    /**
     * Sort order codes passed to Sort.
     */
    public static final int SORT_ASC                = 1;
    public static final int SORT_DESC               = 2;

    public static final String TOKEN                         = "token";

    public static final String EMAIL                         = "email";

    public static final String REST_FILTER_REQUEST_REVIEW_TYPE_VALUE_SMS = "3";

    /**
     * Filter field names; the leading and trailing double underscores are part of each name.
     */
    public static final String FILTER_RRFACT_USERID            = "__rrf_user_id__";
    public static final String FILTER_RRFACT_TYPE              = "__rrf_type__";
    public static final String FILTER_RRFACT_DATE              = "__rrf_d__";

    public static final String AGG_RREVIEW_USER_ID             = "uID";
    public static final String AGG_RREVIEW_SENT                = "sent";
    public static final String AGG_RREVIEW_REVIEW_COUNT        = "rcount";
    public static final String AGG_RREVIEW_RAVG                = "ravg";

    /**
     * Values for the date filter.
     */
    public static final String REST_DATE_FILTER_THIS_MONTH_VALUE      = "this_month";
    public static final String REST_DATE_FILTER_PREVIOUS_MONTH_VALUE  = "previous_month";

    public static final String LOCATION_ID = "__location_id__";
    public static final String LOCATION_CODE = "__location_code__";
    public static final String LOCATION_NAME = "__location_internal_name__";
    public static final String LOCATION_ADDRESS = "__location_addr_street_address__";
    public static final String LOCATION_ADDRESS2 = "__location_addr_street_address2__";
    public static final String LOCATION_ADDRESS_POSTAL_CODE = "__location_addr_postal_code__";
    public static final String LOCATION_ADDRESS_LOCALITY = "__location_addr_locality__";
    public static final String LOCATION_ADDRESS_COUNTRY = "__location_addr_country__";
    public static final String LOCATION_ADDRESS_REGION = "__location_addr_region__";
    /**
     * LOCATION_ADDRESS_ZIPCODE holds the same string as LOCATION_ADDRESS_POSTAL_CODE, so both
     * refer to one field.
     */
    public static final String LOCATION_ADDRESS_ZIPCODE = "__location_addr_postal_code__";
}
