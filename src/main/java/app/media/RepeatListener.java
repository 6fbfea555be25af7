/*
 * Animation listener that chains per-view animations from a SparseArray by index. When the
 * animation for the last index starts, it posts a ViewRefreshTask and fires the owner's start
 * event. When any animation ends, it starts the set for the previous index and posts a
 * NextAnimationTask carrying that index and the inverse of removing.
 */
package app.media;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

final class RepeatListener implements Animation.AnimationListener {
    private int index;
    final SparseArray views;
    final boolean removing;
    final CssViewAnimations owner;
    final View view;

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    RepeatListener(CssViewAnimations owner, int index, SparseArray views, View view, boolean removing) {
        this.owner = owner;
        this.index = index;
        this.views = views;
        this.view = view;
        this.removing = removing;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (this.index == this.views.size() - 1) {
            this.owner.widget.getWidget().post(new ViewRefreshTask(this));
            CssViewAnimations.fireStartEvent(this.owner);
        }

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Example: ending index 3 starts index 2. At index 0, the value passed on is -1.
        int previousIndex = this.index - 1;
        this.owner.startSet(this.view, this.views, previousIndex, this.removing);
        boolean adding = !this.removing;
        this.view.post(new NextAnimationTask(this, previousIndex, adding));
    }
}
