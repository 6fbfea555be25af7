/*
 * Deferred end-of-chain handling for reversed animation chains: the task does nothing until its
 * index is below zero, then runs chainEnded with the listener's owner, view and sets. chainEnded
 * is static, so a chain can also be ended through it directly.
 */
package app.media;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationSet;

/**
 * Posted by RepeatListener after each set of a reversed chain; once the index has passed the first
 * set, the run through the chain has ended.
 */
final class NextAnimationTask implements Runnable {
	private final RepeatListener listener;
	private final int index;
	private final boolean forward;

	NextAnimationTask(RepeatListener listener, int index, boolean forward) {
		this.listener = listener;
		this.index = index;
		this.forward = forward;
	}

	@Override
	public final void run() {
		if (index < 0) {
			chainEnded(listener.owner, listener.view, listener.views, forward);
		}
	}

	/**
	 * One run through the chain has ended. While iterations remain the next one starts, the other
	 * way round for the alternating directions (2 and 3). After the last one, fill modes 0 and 2
	 * keep the keyframe the run stopped at and the others put the widget back; then the end
	 * callback runs and the widget is told.
	 */
	@SuppressWarnings("unchecked")
	static void chainEnded(CssViewAnimations owner, View view, SparseArray sets, boolean forward) {
		CssViewAnimations.fireIterationEvent(owner);
		// The count drops once per run: with iterationCount 2, the first end leaves 1 and starts
		// another run, and the second leaves 0 and finishes.
		owner.iterationCount--;
		if (owner.iterationCount > 0) {
			boolean alternate = owner.direction == 2 || owner.direction == 3;
			boolean nextForward = alternate ? !forward : forward;
			// A forward run starts at the first set and a backward run at the last; the fourth
			// argument is true for a backward run.
			owner.startSet(view, (SparseArray<AnimationSet>) sets, nextForward ? 0 : sets.size() - 1, !nextForward);
			return;
		}
		CssViewAnimations.restoreIfOversized(owner);
		if (owner.fillMode == 0 || owner.fillMode == 2) {
			// The direction of the run that just ended picks which keyframe values are applied.
			CssViewAnimations.applyKeyframeValues(owner, owner.keyframeMap, forward ? 0 : 1);
		} else {
			owner.restoreState();
		}
		CssViewAnimations.fireEndEvent(owner);
		owner.widget.onWidgetAnimationEnd();
	}
}
