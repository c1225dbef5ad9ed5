package com.dorlenia.r4e.mobile.application.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps values as JSON in the app's shared preferences, one key a value.
 */
public class PrefsJsonStorage {

    private static final String PREFERENCES_NAME = "r4e_json_storage";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void commit(Context context, String key, Object value) {
        getPreferences(context).edit().putString(key, new Gson().toJson(value)).commit();
    }

    /**
     * @return the value stored under key, or null when there is none
     */
    public static <T> T get(Context context, String key, Class<T> type) {
        String json = getPreferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }
}
