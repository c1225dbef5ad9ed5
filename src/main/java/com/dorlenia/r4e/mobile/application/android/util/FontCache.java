package com.dorlenia.r4e.mobile.application.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;

import java.util.HashMap;

/**
 * Loads each font of assets/fonts once and keeps it.
 */
public class FontCache {

    static final String FONTS_FOLDER = "fonts/";
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    /**
     * A null context falls back to the application's. Returns null when the font can't be loaded.
     */
    public static synchronized Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = sFonts.get(fontName);
        if (typeface == null) {
            if (context == null) {
                context = R4ESMBAndroidApplication.getInstance();
            }
            if (context == null) {
                return null;
            }
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER + fontName);
                sFonts.put(fontName, typeface);
            } catch (RuntimeException e) {
                Log.e("FontCache", "Font " + fontName + " could not be loaded");
            }
        }
        return typeface;
    }
}
