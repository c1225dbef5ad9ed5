package com.dorlenia.r4e.mobile.application.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales bitmaps to a given size.
 */
public class ScalingUtilities {

    /**
     * CROP fills the whole destination and cuts off what sticks out, keeping the middle.
     */
    public enum ScalingLogic {
        CROP
    }

    /**
     * Decodes the file down-sampled as far as it can be while still covering dstWidth x dstHeight.
     */
    public static Bitmap decodeFile(Context context, String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, dstWidth),
                options.outHeight / Math.max(1, dstHeight)));
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Always a new bitmap of dstWidth x dstHeight, never the source, which the caller may recycle.
     */
    public static Bitmap createScaledBitmap(Bitmap source, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        Rect srcRect;
        if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
            int cropWidth = srcHeight * dstWidth / dstHeight;
            int left = (srcWidth - cropWidth) / 2;
            srcRect = new Rect(left, 0, left + cropWidth, srcHeight);
        } else {
            int cropHeight = srcWidth * dstHeight / dstWidth;
            int top = (srcHeight - cropHeight) / 2;
            srcRect = new Rect(0, top, srcWidth, top + cropHeight);
        }
        Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(source, srcRect, new Rect(0, 0, dstWidth, dstHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
