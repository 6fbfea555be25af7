/*
 * Sets the holder's view to GONE when an animation ends, so the view stops taking layout space.
 * The start and repeat callbacks do nothing.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEnd implements Animation.AnimationListener {

    private ItemView.AnimatedHolder holder;

    HideOnAnimationEnd(ItemView.AnimatedHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.holder.view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
