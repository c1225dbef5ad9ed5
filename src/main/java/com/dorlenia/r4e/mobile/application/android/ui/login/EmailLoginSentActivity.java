/*
 * Confirmation screen shown after a sign-in email is requested: it shows the prompt from resources
 * followed by the address passed in SENT_EMAIL_VALUE, styled with two typefaces, and its back view
 * finishes the activity.
 */
package com.dorlenia.r4e.mobile.application.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.util.CustomTypefaceSpan;
import com.dorlenia.r4e.mobile.application.android.util.FontCache;

public class EmailLoginSentActivity extends AbstractReputationActivity
{
    public static final String SENT_EMAIL_VALUE = "sent_email_value";
    private static final String     TAG = EmailLoginSentActivity.class.getSimpleName();

    /* (non-Javadoc)
     * @see com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity#getAnalyticsClassName()
     */
    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login_sent);
        Intent _i = getIntent();
        // Without the extra the text view keeps its layout text.
        if (_i != null && _i.hasExtra(SENT_EMAIL_VALUE))
        {
            String _sentEmailStr = " " + _i.getStringExtra(SENT_EMAIL_VALUE) + " ";
            TextView _we_sent_email = (TextView) findViewById(R.id.sent_email_value);
            String _we_sent_email_str = getString(R.string.we_sent_email);

            SpannableStringBuilder _sentEmailText = new SpannableStringBuilder(_we_sent_email_str + _sentEmailStr);
            _sentEmailText.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Medium.ttf", this)), _we_sent_email_str.length(), _we_sent_email_str.length() + _sentEmailStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _sentEmailText.setSpan(new CustomTypefaceSpan(FontCache.getTypeface("Roboto-Regular.ttf", this)), 0, _we_sent_email_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _we_sent_email.setText(_sentEmailText);

        }

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
