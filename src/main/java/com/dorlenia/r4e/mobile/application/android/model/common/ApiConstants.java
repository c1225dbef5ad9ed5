/*
 * String constants that name API path segments and query parameter keys.
 */
package com.dorlenia.r4e.mobile.application.android.model.common;

public class ApiConstants
{
    public static final String TENANTS_UI_PATH = "tenants";
    public static final String API_UI_PATH = "api";
    public static final String QUERY_SEARCH = "search";
    public static final String QUERY_ARGS = "args";
}
