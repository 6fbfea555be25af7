/*
 * Queues RecyclerView add, remove and move animations as AnimationStep objects that a subclass
 * builds, then plays them in waves. Removes start on the next frame, moves wait the remove
 * duration, and adds wait for both. The animate methods only fill pendingAnimations and the two
 * counters. runPendingAnimations moves each step to runningAnimations and posts one runnable per
 * step. Each runnable starts its step with a listener that, when the step ends, drops it from
 * runningAnimations, reports the holder finished and announces overall completion once none are
 * running. Change animations are never played.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseItemAnimator extends SimpleItemAnimator {
    /**
     * Number of moves queued since the last runPendingAnimations; while nonzero, every add in that
     * batch is delayed by getMoveDuration().
     */
    private int pendingMoveCount;

    /**
     * Steps accepted by the animate methods but not yet posted; copy-on-write iteration works on a
     * snapshot, so removing an entry inside the loops below does not disturb them.
     */
    private List<AnimationStep> pendingAnimations = new CopyOnWriteArrayList<>();
    /**
     * Number of removes queued since the last runPendingAnimations; while nonzero, every move and
     * add in that batch is delayed by getRemoveDuration().
     */
    private int pendingRemoveCount;
    /**
     * Steps posted or started and not yet finished; isRunning is true while this list is
     * non-empty, which holds back dispatchAnimationsFinished.
     */
    private List<AnimationStep> runningAnimations = new CopyOnWriteArrayList<>();

    public abstract AnimationStep.AddAnimationStep createAddAnimation(RecyclerBaseAdapter.ItemViewHolder item);

    public abstract AnimationStep.RemoveAnimationStep createRemoveAnimation(RecyclerBaseAdapter.ItemViewHolder item);

    /**
     * Returning null means no move plays, and animateMove then reports the move finished at once;
     * the four ints receive fromX, fromY, toX and toY in that order.
     */
    public abstract AnimationStep.MoveAnimationStep createMoveAnimation(RecyclerBaseAdapter.ItemViewHolder item,
                                                                        int i2,
                                                                        int i3,
                                                                        int i4,
                                                                        int i5);

    /**
     * Invoked on the holder in animateAdd just before createAddAnimation.
     */
    public abstract void prepareAdd(RecyclerBaseAdapter.ItemViewHolder item);

    /**
     * Invoked by MoveListener when a move step ends, before the step leaves runningAnimations.
     */
    public abstract void prepareMove(RecyclerBaseAdapter.ItemViewHolder item);

    /**
     * No change animation is played: each holder is reported finished at once, and returning false
     * requests no later runPendingAnimations call for it.
     */
    public boolean animateChange(RecyclerView.ViewHolder oldItem, RecyclerView.ViewHolder newItem, int fromX, int fromY,
                                 int toX, int toY) {
        dispatchChangeFinished(oldItem, true);
        if (newItem != oldItem) {
            dispatchChangeFinished(newItem, false);
        }
        return false;
    }

    /**
     * Queues an add only for a holder at position 0 with a stateTable or position 2 with a
     * templateTable. Any other holder, such as one at position 1, is reported finished at once,
     * and returning false tells RecyclerView that no pending run is needed for it.
     */
    public boolean animateAdd(RecyclerView.ViewHolder recyclerViewHolder) {
        RecyclerBaseAdapter.ItemViewHolder item = (RecyclerBaseAdapter.ItemViewHolder) recyclerViewHolder;
        if ((item.position == 0 && item.stateTable != null)
                || (item.position == 2 && item.templateTable != null)) {
            prepareAdd(item);
            this.pendingAnimations.add(createAddAnimation(item));
            return true;
        } else {
            dispatchAddFinished(recyclerViewHolder);
            return false;
        }
    }

    /**
     * Queues a remove only when the holder has a dataTable, otherwise reports it finished at once;
     * the counter makes moves and adds in the same batch wait for the remove.
     */
    public boolean animateRemove(RecyclerView.ViewHolder recyclerViewHolder) {
        RecyclerBaseAdapter.ItemViewHolder item = (RecyclerBaseAdapter.ItemViewHolder) recyclerViewHolder;
        if (item.dataTable != null) {
            this.pendingRemoveCount++;
            this.pendingAnimations.add(createRemoveAnimation(item));
            return true;
        } else {
            dispatchRemoveFinished(recyclerViewHolder);
            return false;
        }
    }

    /**
     * A null step from createMoveAnimation means the holder is reported moved immediately and
     * nothing is queued.
     */
    public boolean animateMove(RecyclerView.ViewHolder recyclerViewHolder, int fromX, int fromY, int toX, int toY) {
        AnimationStep.MoveAnimationStep move = createMoveAnimation(
                (RecyclerBaseAdapter.ItemViewHolder) recyclerViewHolder, fromX, fromY, toX, toY
        );
        if (move != null) {
            this.pendingMoveCount++;
            this.pendingAnimations.add(move);
            return true;
        }
        dispatchMoveFinished(recyclerViewHolder);
        return false;
    }

    /**
     * Posts each queued step to its holder's view, with a delay set by the batch-wide counters.
     * Example, with move duration 250 and remove duration 120: a remove starts on the next frame,
     * a move waits 120 ms and an add waits 370 ms. With no removes queued, the add waits 250 ms.
     * The counters and pending list are then cleared, so the next batch starts from zero.
     */
    public void runPendingAnimations() {
        if (!this.pendingAnimations.isEmpty()) {
            int delay;
            for (AnimationStep change : this.pendingAnimations) {
                // Added before posting, so isRunning stays true while the step waits out its
                // delay.
                this.runningAnimations.add(change);
                if (change instanceof AnimationStep.RemoveAnimationStep) {
                    ViewCompat.postOnAnimation(change.holder.itemView, new RemoveRunnable(this, change));
                } else if (change instanceof AnimationStep.AddAnimationStep) {
                    // adds wait until pending moves and removes have played
                    delay = pendingMoveCount > 0 ? (int) (getMoveDuration() + 0) : 0;
                    if (pendingRemoveCount > 0) {
                        delay = (int) (delay + getRemoveDuration());
                    }
                    ViewCompat.postOnAnimationDelayed(change.holder.itemView, new AddRunnable(this, change), delay);
                } else if (change instanceof AnimationStep.MoveAnimationStep) {
                    // moves wait until pending removes have played
                    delay = pendingRemoveCount > 0 ? (int) (getRemoveDuration() + 0) : 0;
                    ViewCompat.postOnAnimationDelayed(change.holder.itemView, new MoveRunnable(this, change), delay);
                }
            }
            this.pendingRemoveCount = 0;
            this.pendingMoveCount = 0;
            this.pendingAnimations.clear();
        }
    }

    /**
     * Each pending and running step is reset and reported finished, and both lists are emptied.
     * With nothing left running, dispatchAnimationsFinished is always sent.
     */
    public void endAnimations() {
        for (AnimationStep change : this.pendingAnimations) {
            dispatchFinished(change);
        }
        for (AnimationStep change : this.runningAnimations) {
            dispatchFinished(change);
        }
        // Zeroed after dispatching because dispatchFinished decrements these for each remove and
        // move step.
        this.pendingMoveCount = 0;
        this.pendingRemoveCount = 0;
        this.pendingAnimations.clear();
        this.runningAnimations.clear();
        dispatchIfIdle();
    }

    /**
     * Finishes only the first pending entry and the first running entry whose holder matches, then
     * reports overall completion if nothing is left running.
     */
    public void endAnimation(RecyclerView.ViewHolder item) {
        AnimationStep change;
        Iterator it = this.pendingAnimations.iterator();
        while (it.hasNext()) {
            change = (AnimationStep) it.next();
            if (change.holder == item) {
                dispatchFinished(change);
                this.pendingAnimations.remove(change);
                break;
            }
        }
        it = this.runningAnimations.iterator();
        while (it.hasNext()) {
            change = (AnimationStep) it.next();
            if (change.holder == item) {
                change.reset();
                dispatchFinished(change);
                this.runningAnimations.remove(change);
                break;
            }
        }
        dispatchIfIdle();
    }

    /**
     * Lets a subclass end a running step itself: the step leaves the running list and is reset and
     * reported finished, with no completion check afterwards.
     */
    protected final void endRunning(AnimationStep change) {
        this.runningAnimations.remove(change);
        dispatchFinished(change);
    }

    /**
     * Resets the step and sends the matching RecyclerView finish callback; remove and move steps
     * also lower their counters.
     */
    private void dispatchFinished(AnimationStep change) {
        change.reset();
        if (change instanceof AnimationStep.AddAnimationStep) {
            dispatchAddFinished(change.holder);
        } else if (change instanceof AnimationStep.RemoveAnimationStep) {
            this.pendingRemoveCount--;
            dispatchRemoveFinished(change.holder);
        } else if (change instanceof AnimationStep.MoveAnimationStep) {
            this.pendingMoveCount--;
            dispatchMoveFinished(change.holder);
        }
    }

    public boolean isRunning() {
        return !this.runningAnimations.isEmpty();
    }

    /**
     * Called only after a step has left runningAnimations, so the last step to end triggers
     * dispatchAnimationsFinished.
     */
    private void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Turns an Animator end into onStepFinished, which each step type overrides to add its
     * RecyclerView callback.
     */
    public class ItemAnimatorListener extends AnimatorListenerAdapter {
        private BaseItemAnimator owner = BaseItemAnimator.this;
        AnimationStep change;

        ItemAnimatorListener(AnimationStep change) {
            this.change = change;
        }

        public void onAnimationEnd(Animator animator) {
            onStepFinished();
        }

        public void onStepFinished() {
            this.owner.runningAnimations.remove(change);
        }
    }

    final class AddListener extends ItemAnimatorListener {
        private BaseItemAnimator owner = BaseItemAnimator.this;

        AddListener(AnimationStep change) {
            super(change);
        }

        /**
         * The base call runs first so that this step is already gone from runningAnimations when
         * dispatchIfIdle checks.
         */
        public final void onStepFinished() {
            RecyclerBaseAdapter.ItemViewHolder item = change.holder;
            super.onStepFinished();
            owner.dispatchAddFinished(change.holder);
            owner.dispatchIfIdle();
        }

    }

    final class MoveListener extends ItemAnimatorListener {
        private BaseItemAnimator owner = BaseItemAnimator.this;

        MoveListener(AnimationStep change) {
            super(change);
        }

        public final void onStepFinished() {
            // prepareMove runs while the step still counts as running, before the move is reported
            // finished.
            owner.prepareMove(change.holder);
            super.onStepFinished();
            owner.dispatchMoveFinished(change.holder);
            owner.dispatchIfIdle();
        }

    }

    final class RemoveListener extends ItemAnimatorListener {
        private BaseItemAnimator owner = BaseItemAnimator.this;

        RemoveListener(AnimationStep change) {
            super(change);
        }

        public final void onStepFinished() {
            RecyclerBaseAdapter.ItemViewHolder item = change.holder;
            super.onStepFinished();
            this.owner.dispatchRemoveFinished(change.holder);
            this.owner.dispatchIfIdle();
        }

    }
}
