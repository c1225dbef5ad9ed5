/*
 * Shows the splash layout with a loading row placed near the vertical middle of the screen, and
 * animates its three dots as a bouncing wave. onCreate must run before waveAnimation, because
 * waveAnimation uses the dot views that onCreate looks up. Subclasses decide when to call
 * waveAnimation. The three animators are kept in fields so that onDestroy can stop any that were
 * started.
 */
package com.dorlenia.r4e.mobile.application.android;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;

public abstract class BaseLoadingActivity extends AbstractReputationActivity {

    private TextView mLoadingDot1;
    private TextView mLoadingDot2;
    private TextView mLoadingDot3;
    private ObjectAnimator mDot1Animator;
    private ObjectAnimator mDot2Animator;
    private ObjectAnimator mDot3Animator;

    @Override
    public String getAnalyticsClassName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_reputation_splash);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;

        View loadingContainer = findViewById(R.id.splash_loading_container);
        // Integer division puts the container's top edge 25 pixels above the screen's midpoint;
        // for example, a height of 1920 gives 960 - 25 = 935.
        loadingContainer.setY(height/2-25);

        mLoadingDot1 = (TextView) findViewById(R.id.loadingDot1);
        mLoadingDot2 = (TextView) findViewById(R.id.loadingDot2);
        mLoadingDot3 = (TextView) findViewById(R.id.loadingDot3);
    }

    public void waveAnimation() {

        // With only one value, ofFloat animates from the view's current translation to that value,
        // so each dot rises 40 pixels above its resting place.
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -40f);
        // Holding X at 0 keeps the dot in its column while it moves vertically.
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f);
        mDot1Animator = ObjectAnimator.ofPropertyValuesHolder(mLoadingDot1, propertyValuesHolderX, propertyValuesHolderY);
        mDot1Animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE with INFINITE makes each dot rise for 300 ms and fall for 300 ms, without end.
        mDot1Animator.setRepeatMode(ValueAnimator.REVERSE);
        mDot1Animator.setDuration(300);
        mDot1Animator.start();

        PropertyValuesHolder propertyValuesHolderY2 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -40f);
        PropertyValuesHolder propertyValuesHolderX2 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f);
        mDot2Animator = ObjectAnimator.ofPropertyValuesHolder(mLoadingDot2, propertyValuesHolderX2, propertyValuesHolderY2);
        mDot2Animator.setRepeatCount(ValueAnimator.INFINITE);
        mDot2Animator.setRepeatMode(ValueAnimator.REVERSE);
        mDot2Animator.setDuration(300);
        // The start delay applies only to the first start, so dot 2 stays 100 ms behind dot 1 on
        // every cycle and dot 3 stays 200 ms behind, which forms the wave.
        mDot2Animator.setStartDelay(100);
        mDot2Animator.start();

        PropertyValuesHolder propertyValuesHolderY3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -40f);
        PropertyValuesHolder propertyValuesHolderX3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f);

        mDot3Animator = ObjectAnimator.ofPropertyValuesHolder(mLoadingDot3, propertyValuesHolderX3, propertyValuesHolderY3);
        mDot3Animator.setRepeatCount(ValueAnimator.INFINITE);
        mDot3Animator.setRepeatMode(ValueAnimator.REVERSE);
        mDot3Animator.setDuration(300);
        mDot3Animator.setStartDelay(200);
        mDot3Animator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each animator is null until waveAnimation has run, so an activity closed before the
        // animation started skips this cleanup.
        if (mDot1Animator != null) {
            mDot1Animator.cancel();
            // Cancelling stops the endless repeats on views that are being destroyed.
            mDot1Animator.removeAllListeners();
        }
        if (mDot2Animator != null) {
            mDot2Animator.cancel();
            mDot2Animator.removeAllListeners();
        }
        if (mDot3Animator != null) {
            mDot3Animator.cancel();
            mDot3Animator.removeAllListeners();
        }
    }

}
