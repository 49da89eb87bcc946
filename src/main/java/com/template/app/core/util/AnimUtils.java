/*
 * Builds a float property animator with its duration and start delay set, but does not start it;
 * the caller starts it or combines it with others.
 */
package com.template.app.core.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimUtils {
    public static ObjectAnimator createAnimator(View target, String property, float from, float to, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, from, to);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        return animator;
    }
}
