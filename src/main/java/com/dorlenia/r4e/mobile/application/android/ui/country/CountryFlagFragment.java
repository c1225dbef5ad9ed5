package com.dorlenia.r4e.mobile.application.android.ui.country;

import android.view.View;
import android.widget.AdapterView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.model.country.Country;
import com.dorlenia.r4e.mobile.application.android.model.user.DefaultCountry;
import com.dorlenia.r4e.mobile.application.android.model.user.UserConfig;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationFragment;
import com.dorlenia.r4e.mobile.application.android.ui.base.CustomPhoneNumberFormattingTextWatcher;
import com.dorlenia.r4e.mobile.application.android.ui.base.PhoneNumberEditText;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;
import com.dorlenia.r4e.mobile.application.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment with a phone number field and a country spinner beside it. The chosen country puts its
 * dial prefix into the field, and a typed prefix chooses the country. The default country is the
 * signed-in user's, else the device's region.
 */
public abstract class CountryFlagFragment extends AbstractReputationFragment {

    protected PhoneNumberEditText mRecipient_phone;
    protected CustomPhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher;
    protected CustomPhoneNumberFormattingTextWatcher.CustomPhoneNumberFormattingTextWatcherListener mOnPhoneChangedListener;
    protected CustomCountrySpinner mSpinner;
    protected Country mSelectedCountry;
    private CountryAdapter mCountryAdapter;
    private Country mDefaultCountry;

    /**
     * Sets the listener of mPhoneNumberFormattingTextWatcher.
     */
    protected abstract void initNumberFormattingTextWatcherListener();

    /**
     * Fills the spinner in root with the countries and selects the default one. mRecipient_phone and
     * mPhoneNumberFormattingTextWatcher must be set first.
     */
    protected void initCountrySpinner(View root) {
        mSpinner = (CustomCountrySpinner) root.findViewById(R.id.country_spinner);
        List<Country> countries = new ArrayList<>();
        for (String data : getResources().getStringArray(R.array.countries)) {
            countries.add(new Country(getContext(), data));
        }
        Collections.sort(countries);
        mCountryAdapter = new CountryAdapter(getContext());
        mCountryAdapter.addAll(countries);
        mSpinner.setAdapter(mCountryAdapter);
        mDefaultCountry = findDefaultCountry(countries);

        initNumberFormattingTextWatcherListener();
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Country country = mCountryAdapter.getItem(position);
                // A country chosen from the typed number is already selected and keeps the text.
                if (country != mSelectedCountry) {
                    mSelectedCountry = country;
                    setPrefix(country);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setSelectedCountryInTheSpinner();
    }

    /**
     * Shows the selected country, or the default one when none is, and leaves only its prefix in
     * the phone field.
     */
    protected void setSelectedCountryInTheSpinner() {
        if (mSelectedCountry == null) {
            mSelectedCountry = mDefaultCountry;
        }
        mSpinner.setSelection(mCountryAdapter.getPosition(mSelectedCountry));
        setPrefix(mSelectedCountry);
    }

    /**
     * Selects the country whose dial code the typed number starts with. Of countries sharing the
     * code, the selected one stays, else the one of first priority is taken.
     */
    protected void updateSpinnerOnNumberChanged(String text) {
        if (text == null || !text.startsWith("+")) {
            return;
        }
        String digits = text.replaceAll("\\D", "");
        if (mSelectedCountry != null && digits.startsWith(String.valueOf(mSelectedCountry.getCountryCode()))) {
            return;
        }
        Country found = null;
        for (int i = 0; i < mCountryAdapter.getCount(); i++) {
            Country country = mCountryAdapter.getItem(i);
            String code = String.valueOf(country.getCountryCode());
            if (digits.startsWith(code) && (found == null
                    || code.length() > String.valueOf(found.getCountryCode()).length()
                    || (code.length() == String.valueOf(found.getCountryCode()).length()
                        && country.getPriority() < found.getPriority()))) {
                found = country;
            }
        }
        if (found != null) {
            mSelectedCountry = found;
            mRecipient_phone.mPrefix = found.getCountryCodeStr();
            mSpinner.setSelection(mCountryAdapter.getPosition(found));
        }
    }

    /**
     * The field's tag is set while the prefix is written, so the change is not validated.
     */
    private void setPrefix(Country country) {
        mRecipient_phone.mPrefix = country.getCountryCodeStr();
        mRecipient_phone.setTag(country);
        mRecipient_phone.setText(country.getCountryCodeStr());
        mRecipient_phone.setSelection(mRecipient_phone.getText().length());
        mRecipient_phone.setTag(null);
    }

    private Country findDefaultCountry(List<Country> countries) {
        UserConfig userConfig = UserConfigManager.UserConfigManagerInstance.getUserConfig();
        DefaultCountry defaultCountry = userConfig == null ? null : userConfig.getDefaultCountry();
        String region = defaultCountry != null && defaultCountry.getIsoCode() != null
                ? defaultCountry.getIsoCode() : Util.GetCountryTelephoneCode(getContext()).countryRegion;
        for (Country country : countries) {
            if (country.getCountryISO().equalsIgnoreCase(region)) {
                return country;
            }
        }
        return countries.get(0);
    }
}
