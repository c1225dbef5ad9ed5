/*
 * Parses one comma-separated line of country data into a country entry and looks up its flag
 * drawable from the ISO code. Each field is set once in the constructor and only read afterwards.
 * compareTo orders countries by name, ignoring case.
 */
package com.dorlenia.r4e.mobile.application.android.model.country;

import android.content.Context;
import android.util.Log;

public class Country implements Comparable<Country>
{
    private static final String TAG = Country.class.getSimpleName();
    
    private String mName;
    private String mCountryISO;
    private int mCountryCode;
    private String mCountryCodeStr;
    private int mPriority;
    private int mResId;
    private boolean mHasAreaCode;

    /**
     * Expects the line as name,ISO,code with optional priority and area fields. For example
     * "France,fr,33,1,x" gives name France, ISO fr, code 33, code string +33, priority 1 and area
     * flag true. Fewer than three fields, or a code that is not a number, throws out of the
     * constructor.
     */
    public Country(Context context, String data)
    {
        String[] parts = data.split(",");
        mName = parts[0];
        mCountryISO = parts[1];
        mCountryCode = Integer.parseInt(parts[2]);
        mCountryCodeStr = "+" + parts[2];
        // If priority or the fifth field is missing, or priority is not a number, the exception is
        // logged and the fields keep their defaults of 0 and false.
        try
        {
            mPriority = Integer.parseInt(parts[3]);
            // split never returns null entries, so this is true whenever a fifth field exists,
            // whatever its text. split also drops trailing empty strings, so "a,b,1,2," has four
            // parts and gives false.
            mHasAreaCode = (parts[4] != null);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Field not found while parsing country data");
        }
        // Looks up the drawable named fl_ plus the ISO code in the app package; getIdentifier
        // returns 0 when no such drawable exists.
        mResId = context.getApplicationContext().getResources().getIdentifier("fl_" + mCountryISO, "drawable", context.getApplicationContext().getPackageName());
    }

    public String getName()
    {
        return mName;
    }

    public String getCountryISO()
    {
        return mCountryISO;
    }

    public int getCountryCode()
    {
        return mCountryCode;
    }

    public String getCountryCodeStr()
    {
        return mCountryCodeStr;
    }

    public int getPriority()
    {
        return mPriority;
    }

    public int getResId()
    {
        return mResId;
    }

    public boolean getHasAreaCodeInCountryCode()
    {
        return mHasAreaCode;
    }

    @Override
    public int compareTo(Country another)
    {
        // Lowercases both names with the default locale; a null name on either side throws.
        return getName().toLowerCase().compareTo(another.getName().toLowerCase());
    }
}
