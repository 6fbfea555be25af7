/*
 * Relays Android animator lifecycle events to a WidgetAnimation owner, which it reads through its
 * FlexAnimator fields. An undelayed start applies the default state and posts the start message.
 * End applies the final state unless cleanup is flagged and always posts any end message. Each
 * repeat invokes a stored callable with the owner.
 */
package app.media;

import android.animation.Animator;
import android.util.Log;
import android.util.SparseArray;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class AnimationEndListener implements Animator.AnimatorListener
{
    final WidgetAnimation owner;
    /**
     * Position map handed unchanged to both applyFlexAt on start and applyFinalState on end.
     */
    private SparseArray positions;

    AnimationEndListener(WidgetAnimation animator, SparseArray previousAnimationPosition)
    {
        this.owner = animator;
        this.positions = previousAnimationPosition;
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        // Only an animation with no delay does start work here; with any delay this method does
        // nothing.
        if (((FlexAnimator) this.owner).delayMs == 0)
        {
            if (this.owner.view != null)
            {
                // No delay, apply current state
                this.owner.applyFlexAt(this.positions, this.owner.stateDefault);
            }
            if (((FlexAnimator) this.owner).startValue != null && ((FlexAnimator) this.owner).startValue != LuaNil.nil)
            {
                // Send start callback now
                this.owner.postWidgetMessage(this.owner.startValue, ((FlexAnimator) this.owner).delayMs);
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        // When cleanupFlag is set, the final state and the posted end task are skipped, but the
        // end message below is still sent.
        if (!this.owner.cleanupFlag)
        {
            // Apply the final state
            this.owner.applyFinalState(this.positions);
            if (this.owner.view != null)
            {
                this.owner.view.post(new WidgetAnimationEndTask(this));
            }
        }

        if (((FlexAnimator) this.owner).endValue != null && ((FlexAnimator) this.owner).endValue != LuaNil.nil)
        {
            // Callback on end even if end state is not being applied
            this.owner.postWidgetMessage(this.owner.endValue, ((FlexAnimator) this.owner).delayMs + (((FlexAnimator) this.owner).animationType * ((FlexAnimator) this.owner).easingType));
        }
    }

    /**
     * Animator's contract still calls onAnimationEnd after a cancel, so end handling happens
     * there.
     */
    @Override
    public final void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animator animation)
    {
        if (((FlexAnimator) this.owner).currentValue != null && ((FlexAnimator) this.owner).currentValue != LuaNil.nil)
        {
            // A failing repeat callback is logged at level 2 with its stack trace instead of
            // propagating out of the animator.
            try
            {
                ((Function) ((FlexAnimator) this.owner).currentValue).execute(new Object[]{this.owner});
            }
            catch (Exception e)
            {
                KonyApplication.getInstance().log(2, "CSSObjectAnimators", Log.getStackTraceString(e));
            }
        }
    }
}
