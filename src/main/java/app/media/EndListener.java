/*
 * Listener set on each animation set of a chain that runs forward. Its index is the set's position
 * in the shared SparseArray. Each end starts the set at index + 1, so control passes from listener
 * to listener. When the index passes the last set, a posted task ends the chain through
 * NextAnimationTask.chainEnded.
 */
package app.media;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Runs a chain of animation sets forward, the twin of RepeatListener: each end starts the set one
 * index higher, and the end of the last one ends the run through the chain.
 */
final class EndListener implements Animation.AnimationListener {
	private final CssViewAnimations owner;
	private final int index;
	private final View view;
	private final SparseArray<AnimationSet> sets;
	private final boolean reverse;

	EndListener(CssViewAnimations owner, int index, View view, SparseArray<AnimationSet> sets, boolean reverse) {
		this.owner = owner;
		this.index = index;
		this.view = view;
		this.sets = sets;
		this.reverse = reverse;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// Only the first set of the chain applies the first keyframe (fill mode 2) and reports
		// the start.
		if (index == 0) {
			if (owner.fillMode == 2) {
				CssViewAnimations.applyKeyframeValues(owner, owner.keyframeMap, 1);
			}
			CssViewAnimations.fireStartEvent(owner);
		}
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// nextIndex may equal sets.size() here, which is the last end of the chain.
		int nextIndex = index + 1;
		owner.startSet(view, sets, nextIndex, reverse);
		if (nextIndex >= sets.size()) {
			// Posted rather than called, so chainEnded runs on a later pass of the view's message
			// queue, after this end callback has returned.
			view.post(new Runnable() {
				@Override
				public void run() {
					NextAnimationTask.chainEnded(owner, view, sets, true);
				}
			});
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
