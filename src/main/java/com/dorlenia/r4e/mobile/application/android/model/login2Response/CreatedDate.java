package com.dorlenia.r4e.mobile.application.android.model.login2Response;

/**
 * A date of the account as the server sends it. Nothing reads its content.
 */
public class CreatedDate {
}
