/*
 * Runs once a form transition animation has ended. It recycles the animation when it is a
 * RecycleHolder, clears the finished animation slot on the shared KonyMain, and may release the
 * animating form and detach its view. When neither the entry nor the exit slot still holds an
 * animation, it tells the transition monitor that the transitions are finished.
 */
package com.solvavo.android;

import android.view.animation.Animation;

import app.media.RecycleHolder;
import com.solvavo.api.ui.ContainerWidget2;

final class AnimationEndTask implements Runnable {

    private KonyMain.FormTransitionListener holder;
    private Animation animation;

    AnimationEndTask(KonyMain.FormTransitionListener holder, Animation animation) {
        this.holder = holder;
        this.animation = animation;
    }


    @Override
    public final void run() {
        // Recycling happens first, even when no form is animating.
        if (animation instanceof RecycleHolder) {
            RecycleHolder holder = (RecycleHolder) this.animation;
            holder.recycle();
        }


        KonyMain main = holder.main;
        if (main.animatingForm != null) {
            if (holder.direction == 1) {
                main.exitAnimation = null;
                // Boolean.TRUE.equals treats a null conversion result as false, so a missing
                // exitConfig leads to the release path.
                if (!Boolean.TRUE.equals(com.solvavo.api.util.CommonUtil.toBoolean(holder.exitConfig))) {
                    if (main.formView != null) {
                        main.entryAnimation = null;
                        ContainerWidget2.releaseForm(main.animatingForm);
                        main.rootLayout.removeView(main.formView);
                    }
                }
            } else if (holder.direction == 0) {
                // In this branch the form is always released and its view removed; entryConfig
                // only decides whether exitAnimation is cleared as well.
                if (!Boolean.TRUE.equals(com.solvavo.api.util.CommonUtil.toBoolean(holder.entryConfig))) {

                    main.exitAnimation = null;
                }
                main.entryAnimation = null;
                ContainerWidget2.releaseForm(main.animatingForm);
                main.rootLayout.removeView(main.formView);
            }
        }

        // The monitor is told only when both slots are null, so a transition whose other animation
        // is still set is not reported yet.
        if (main.exitAnimation == null && main.entryAnimation == null) {
            KonyMain.transitionMonitor.onTransitionsFinished();
        }
    }
}
