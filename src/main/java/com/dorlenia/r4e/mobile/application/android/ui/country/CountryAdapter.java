/*
 * An ArrayAdapter that renders Country items for a spinner. The closed spinner shows only the
 * selected country's flag image, inflated from country_spinner_item. Each drop-down row shows the
 * name, the code and the image, inflated from country_spinner_drop_item. Drop-down rows keep their
 * looked-up child views in a ViewHolder stored as the row's tag, so recycled rows skip
 * findViewById.
 */
package com.dorlenia.r4e.mobile.application.android.ui.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.model.country.Country;

/**
 * Custom Country Adapter
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    /**
     * Built once from the constructor's context and used by both view methods.
     */
    private LayoutInflater mLayoutInflater;

    public CountryAdapter(Context context) {
        // A resource id of 0 is passed because both getView and getDropDownView inflate their own
        // layouts instead of using ArrayAdapter's default one.
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.country_spinner_drop_item, parent, false);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
            holder.mNameView = (TextView) convertView.findViewById(R.id.country_name);
            holder.mCodeView = (TextView) convertView.findViewById(R.id.country_code);
            // The holder travels with the row through its tag, so the else branch can read it back
            // when the row is reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Country spinnerItem = getItem(position);

        // A null item leaves a recycled row showing whatever country it last held.
        if (spinnerItem != null) {
            holder.mNameView.setText(spinnerItem.getName());
            holder.mCodeView.setText(spinnerItem.getCountryCodeStr());
            holder.mImageView.setImageResource(spinnerItem.getResId());
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country spinnerItem = getItem(position);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.country_spinner_item, null);
        }

        // This path has no holder, so the image view is looked up again on every call, recycled or
        // not.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        imageView.setImageResource(spinnerItem.getResId());
        return convertView;
    }

    private static class ViewHolder {

        public TextView mCodeView;
        public ImageView mImageView;
        public TextView mNameView;
    }
}
