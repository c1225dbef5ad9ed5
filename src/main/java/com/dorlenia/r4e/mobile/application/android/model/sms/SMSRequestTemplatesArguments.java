/*
 * Holds one public flag, false unless a caller sets it, with no Gson annotations.
 */
package com.dorlenia.r4e.mobile.application.android.model.sms;

public class SMSRequestTemplatesArguments {

    public boolean basic = false;
}
