package com.zenmemex.travel.android.utils;

import android.animation.Animator;

/**
 * An Animator listener that acts only when the animation ends; subclasses override onAnimationEnd.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
