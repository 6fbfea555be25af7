/*
 * Animates a widget's width or height linearly between two values. The constructor picks the axis
 * once, by which pair of sizes is zero at both ends. It also pairs the interpolator given through
 * setBaseInterpolator with an inverse counterpart, and maps the delay calls onto Animation's start
 * offset.
 */
package app.media;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public final class SizeAnimation extends Animation implements AnimationExtras {
    private static int MODE_WIDTH;
    private static int MODE_HEIGHT = 1;

    private Interpolator interpolator;
    private Interpolator inverseInterpolator;

    private LuaWidget widget;
    private float fromWidth, fromHeight;
    private float toHeight, toWidth;
    /**
     * -1 means neither axis animates, so applyTransformation changes nothing; this happens when
     * neither the widths nor the heights are both zero.
     */
    private int mode = -1;

    public SizeAnimation(LuaWidget widget, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        this.toHeight = toHeight;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight;
        this.fromWidth = fromWidth;
        if (fromHeight == toHeight && fromHeight == 0.0f) {
            this.mode = MODE_WIDTH;
        }
        // This test runs after the width test, so when all four sizes are zero the height mode
        // wins.
        if (fromWidth == toWidth && fromWidth == 0.0f) {
            this.mode = MODE_HEIGHT;
        }
        this.widget = widget;
    }

    @Override
    protected final void applyTransformation(float perc, Transformation t) {
        if (mode == MODE_HEIGHT) {
            // perc is the interpolated fraction from Animation, and the int cast truncates: from
            // 10 to 15 at 0.5 gives 12.5, which is set as 12.
            widget.setHeight((int)((toHeight - fromHeight) * perc + fromHeight));
        }
        if (mode == MODE_WIDTH) {
            widget.setWidth((int)((toWidth - fromWidth) * perc + fromWidth));
        }
    }

    @Override
    public final Interpolator getBaseInterpolator() {
        return interpolator;
    }
    @Override
    public final Interpolator getInverseInterpolator() {
        return inverseInterpolator;
    }

    public final void setBaseInterpolator(Interpolator interpolator) {
        // Only this class's own field is set; Animation.setInterpolator is not called, and
        // getInverseInterpolator returns null until this method runs.
        this.interpolator = interpolator;
        // Accelerate and decelerate map to each other, as do LinearInterpolator and
        // AnimationInterpolator.
        if(interpolator instanceof LinearInterpolator) {
            inverseInterpolator = new AnimationInterpolator();
            return;
        }
        else if(interpolator instanceof AccelerateInterpolator) {
            inverseInterpolator = new DecelerateInterpolator();
            return;
        }
        else if(interpolator instanceof DecelerateInterpolator) {
            inverseInterpolator = new AccelerateInterpolator();
            return;
        }
        else if(interpolator instanceof AnimationInterpolator) {
            inverseInterpolator = new LinearInterpolator();
            return;
        }
        else if(interpolator instanceof AccelerateDecelerateInterpolator) {
            inverseInterpolator = new AccelDecelCurveInterpolator();
        }
        else {
            inverseInterpolator = new AnimationInterpolator();
        }
    }

    @Override
    public final long getDelay() {
        return getStartOffset();
    }
    @Override
    public final void clearDelay(long offset) {
        // Resets the start offset to zero, so getDelay then returns 0.
        setStartOffset(0);
    }
    @Override
    public final Animation asAnimation() {
        return this;
    }
    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
