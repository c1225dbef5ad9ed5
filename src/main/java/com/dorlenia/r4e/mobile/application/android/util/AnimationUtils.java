/*
 * Runs a circular reveal on a view once it has been laid out, with a background colour fade of the
 * same length. RevealAnimationSetting supplies the centre and the size that the final radius is
 * worked out from. The caller's listener hears the start just before both animators run.
 */
package com.dorlenia.r4e.mobile.application.android.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;

public class AnimationUtils {

    /**
     * Called once, just before the reveal and the fade start, so callers can change the view in
     * step with them.
     */
    public interface CircularRevealAnimatorListener {
        void onAnimationStart();
    }

    /**
     * On the target's next layout, uncovers it in a growing circle from the setting's centre while
     * its background fades from startColor to endColor.
     */
    public static void registerCircularRevealAnimation(final Context context, final View target,
            final RevealAnimationSetting setting, final int startColor, final int endColor,
            final CircularRevealAnimatorListener listener) {
        target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first, so the reveal runs on the first layout only and is not started
                // again by later relayouts.
                v.removeOnLayoutChangeListener(this);
                int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
                // The radius is the diagonal of the area, so the circle covers it from any centre
                // inside it; for example, 300 by 400 gives 500.
                float endRadius = (float) Math.hypot(setting.getWidth(), setting.getHeight());
                Animator reveal = ViewAnimationUtils.createCircularReveal(v, setting.getCenterX(),
                        setting.getCenterY(), 0, endRadius);
                reveal.setDuration(duration);
                // ofArgb blends each colour channel, so the fade passes through mixed colours
                // rather than raw integer steps.
                ValueAnimator colors = ValueAnimator.ofArgb(startColor, endColor);
                colors.setDuration(duration);
                colors.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        target.setBackgroundColor((Integer) animation.getAnimatedValue());
                    }
                });
                // The listener runs before either animator starts.
                listener.onAnimationStart();
                reveal.start();
                colors.start();
            }
        });
    }
}
