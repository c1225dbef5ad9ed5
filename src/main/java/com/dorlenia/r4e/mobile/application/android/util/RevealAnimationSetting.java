/*
 * An unchanging value handed to AnimationUtils. The centre is read within the revealed view, and
 * width and height only set the final radius, which is their diagonal.
 */
package com.dorlenia.r4e.mobile.application.android.util;

/**
 * Where a circular reveal starts, and the size of the area it uncovers.
 */
public class RevealAnimationSetting {

    private final int mCenterX;
    private final int mCenterY;
    private final int mWidth;
    private final int mHeight;

    public RevealAnimationSetting(int centerX, int centerY, int width, int height) {
        mCenterX = centerX;
        mCenterY = centerY;
        mWidth = width;
        mHeight = height;
    }

    public int getCenterX() {
        return mCenterX;
    }

    public int getCenterY() {
        return mCenterY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
