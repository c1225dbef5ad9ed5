package com.dorlenia.r4e.mobile.application.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default faces (MONOSPACE, SERIF, ...) with a font of assets/fonts, so
 * layouts asking for that face get the app font. Where the platform refuses, the default stays.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), FontCache.FONTS_FOLDER + fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.w("FontsOverride", "Default font " + staticTypefaceFieldName + " not replaced: " + e);
        }
    }
}
