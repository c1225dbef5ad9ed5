package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRequestSearchFilter;

/**
 * The search of a social-posting request: the same filters body as the SMS template search.
 */
public class Search extends SMSRequestSearchFilter {
}
