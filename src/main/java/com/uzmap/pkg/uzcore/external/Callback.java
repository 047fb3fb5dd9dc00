/*
 * Adapts Animation.AnimationListener so that subclasses implement only onComplete, which runs when
 * the animation ends; start and repeat events are ignored.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.animation.Animation;

/**
 * Told when an animation, or the work it stands for, is complete.
 */
public abstract class Callback implements Animation.AnimationListener {

    public abstract void onComplete();

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onComplete();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
