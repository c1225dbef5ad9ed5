package com.dorlenia.r4e.mobile.application.android.util;

/**
 * A region and its telephone country code, e.g. "GB" and 44.
 */
public class PhoneNumber {
    public String countryRegion;
    public int countryCode;
}
