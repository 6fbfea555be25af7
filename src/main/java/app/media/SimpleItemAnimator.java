/*
 * Each RecyclerView request becomes an ItemAnimationInfo built by the subclass and waits in
 * pendingAnimations until runPendingAnimations posts it to its item view. Adds and moves are
 * posted with delays that depend on whether the batch holds removes or moves. A started entry sits
 * in runningAnimations until either its animator's AnimatorListener or finish() takes it off.
 * Whichever removes it reports the item finished, and dispatchIfIdle reports the batch done once
 * that list is empty. endAnimations and endAnimation cut this short through finish().
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CollectionAdapter twin of BaseItemAnimator: collects item animations as RecyclerView reports
 * them and plays them as one batch in runPendingAnimations, removes first, then moves, then adds.
 * Subclasses build the animations; every holder is a CollectionAdapter.CollectionViewHolder.
 */
public abstract class SimpleItemAnimator extends androidx.recyclerview.widget.SimpleItemAnimator {
    /**
     * Copy-on-write, so endAnimation can remove an entry while a for-each walks the list, because
     * the iterator reads a snapshot and does not throw.
     */
    private List<ItemAnimationInfo> pendingAnimations = new CopyOnWriteArrayList<>();
    /**
     * Entries join this list in runPendingAnimations before their start is posted, so isRunning is
     * already true while an add or move still waits out its delay.
     */
    private List<ItemAnimationInfo> runningAnimations = new CopyOnWriteArrayList<>();
    /**
     * Only compared with zero, to decide whether moves and adds must wait for removes; reset with
     * every batch.
     */
    private int pendingRemoveCount;
    /**
     * Only compared with zero, to decide whether adds must wait for moves.
     */
    private int pendingMoveCount;

    public abstract ItemAnimationInfo.AddInfo animateAdd(CollectionAdapter.CollectionViewHolder holder);

    public abstract ItemAnimationInfo.RemoveInfo animateRemove(CollectionAdapter.CollectionViewHolder holder);

    public abstract ItemAnimationInfo.MoveInfo animateMove(CollectionAdapter.CollectionViewHolder holder, int fromX,
                                                           int fromY, int toX, int toY);

    public abstract void prepareForChange(CollectionAdapter.CollectionViewHolder holder);

    public abstract void resetTranslation(CollectionAdapter.CollectionViewHolder holder);

    /**
     * There is no change animation: both holders are reported finished at once and false tells
     * RecyclerView nothing is pending. The new holder is reported only when it differs, so a
     * holder reused for its own change is reported once.
     */
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX,
                                 int fromY, int toX, int toY) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        // Every holder must be a CollectionViewHolder; any other type fails this cast.
        CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) viewHolder;
        // Only items carrying an add (type 0) or update (type 2) animation animate in.
        if ((holder.animationType == 0 && holder.addAnimation != null)
                || (holder.animationType == 2 && holder.updateAnimation != null)) {
            // The holder is prepared before its add animation is built and queued.
            prepareForChange(holder);
            this.pendingAnimations.add(animateAdd(holder));
            return true;
        }
        // An item with nothing to play is reported finished at once, and false means no pending
        // work for it.
        dispatchAddFinished(viewHolder);
        return false;
    }

    public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) viewHolder;
        if (holder.removeAnimation != null) {
            // Counted so runPendingAnimations delays this batch's moves and adds by the remove
            // duration.
            this.pendingRemoveCount++;
            this.pendingAnimations.add(animateRemove(holder));
            return true;
        }
        dispatchRemoveFinished(viewHolder);
        return false;
    }

    public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        ItemAnimationInfo.MoveInfo move = animateMove((CollectionAdapter.CollectionViewHolder) viewHolder, fromX,
                fromY, toX, toY);
        // A null move means the subclass skips it, so it is reported finished at once.
        if (move != null) {
            this.pendingMoveCount++;
            this.pendingAnimations.add(move);
            return true;
        }
        dispatchMoveFinished(viewHolder);
        return false;
    }

    public void runPendingAnimations() {
        if (this.pendingAnimations.isEmpty()) {
            return;
        }
        // Every entry goes to the running list before its start is posted, so a delayed start
        // still counts as running.
        for (final ItemAnimationInfo info : this.pendingAnimations) {
            this.runningAnimations.add(info);
            if (info instanceof ItemAnimationInfo.RemoveInfo) {
                // Removes start on the next animation frame with no delay.
                ViewCompat.postOnAnimation(info.holder.itemView, new Runnable() {
                    public void run() {
                        info.start(new AnimatorListener(info));
                    }
                });
            } else if (info instanceof ItemAnimationInfo.AddInfo) {
                // Adds wait until pending moves and removes have played.
                long delay = this.pendingMoveCount > 0 ? getMoveDuration() : 0;
                // With a move and a remove in the batch, an add waits the sum of both durations:
                // for example, a 250 ms move and a 120 ms remove delay it by 370 ms.
                if (this.pendingRemoveCount > 0) {
                    delay += getRemoveDuration();
                }
                ViewCompat.postOnAnimationDelayed(info.holder.itemView, new Runnable() {
                    public void run() {
                        info.start(new AnimatorListener(info));
                    }
                }, delay);
            } else if (info instanceof ItemAnimationInfo.MoveInfo) {
                // Moves wait until pending removes have played.
                long delay = this.pendingRemoveCount > 0 ? getRemoveDuration() : 0;
                ViewCompat.postOnAnimationDelayed(info.holder.itemView, new Runnable() {
                    public void run() {
                        info.start(new AnimatorListener(info));
                    }
                }, delay);
            }
        }
        // Cleared after the loop so the next batch computes its delays from its own removes and
        // moves only.
        this.pendingRemoveCount = 0;
        this.pendingMoveCount = 0;
        this.pendingAnimations.clear();
    }

    /**
     * Pending entries that never started are ended here too, and each is reported finished just
     * like a running one. The final dispatchIfIdle always reports the batch done, because the
     * running list is empty by then.
     */
    public void endAnimations() {
        for (ItemAnimationInfo info : this.pendingAnimations) {
            finish(info);
        }
        for (ItemAnimationInfo info : this.runningAnimations) {
            finish(info);
        }
        this.pendingRemoveCount = 0;
        this.pendingMoveCount = 0;
        this.pendingAnimations.clear();
        this.runningAnimations.clear();
        dispatchIfIdle();
    }

    /**
     * Holders are matched by identity, and at most one pending and one running entry are ended for
     * the item.
     */
    public void endAnimation(RecyclerView.ViewHolder item) {
        for (ItemAnimationInfo info : this.pendingAnimations) {
            if (info.holder == item) {
                finish(info);
                this.pendingAnimations.remove(info);
                break;
            }
        }
        for (ItemAnimationInfo info : this.runningAnimations) {
            if (info.holder == item) {
                finish(info);
                break;
            }
        }
        dispatchIfIdle();
    }

    /**
     * Only started entries count, so a batch that is still only pending reports not running.
     */
    public boolean isRunning() {
        return !this.runningAnimations.isEmpty();
    }

    /**
     * Ends a started animation early, e.g. when there is nothing to play.
     */
    final void dispatchFinished(ItemAnimationInfo info) {
        finish(info);
        dispatchIfIdle();
    }

    /**
     * Any info that is not an add, remove or move is cancelled but not reported.
     */
    private void finish(ItemAnimationInfo info) {
        // Taken out of the running list first, so the listener that cancel ends reports nothing.
        this.runningAnimations.remove(info);
        info.cancel();
        if (info instanceof ItemAnimationInfo.AddInfo) {
            dispatchAddFinished(info.holder);
        } else if (info instanceof ItemAnimationInfo.RemoveInfo) {
            dispatchRemoveFinished(info.holder);
        } else if (info instanceof ItemAnimationInfo.MoveInfo) {
            dispatchMoveFinished(info.holder);
        }
    }

    /**
     * Reports the whole batch finished only when no started animation is left.
     */
    private void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Reports the animation finished when its animator ends (or is cancelled).
     */
    final class AnimatorListener extends AnimatorListenerAdapter {
        private final ItemAnimationInfo info;

        AnimatorListener(ItemAnimationInfo info) {
            this.info = info;
        }

        /**
         * The listener is taken off first so this animator cannot call it again for the same
         * entry.
         */
        public void onAnimationEnd(Animator animator) {
            animator.removeListener(this);
            // False when finish or endAnimations already removed the entry and reported it, so
            // nothing is reported twice.
            if (!runningAnimations.remove(this.info)) {
                return;
            }
            if (this.info instanceof ItemAnimationInfo.AddInfo) {
                dispatchAddFinished(this.info.holder);
            } else if (this.info instanceof ItemAnimationInfo.RemoveInfo) {
                dispatchRemoveFinished(this.info.holder);
            } else {
                // Only this path resets the translation before reporting a move, unlike finish().
                resetTranslation(this.info.holder);
                dispatchMoveFinished(this.info.holder);
            }
            dispatchIfIdle();
        }
    }
}
