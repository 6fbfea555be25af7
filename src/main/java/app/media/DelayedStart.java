/*
 * Runnable that starts an animation chain once its delay has passed. It reads the owner's
 * direction only when it runs, then starts at index 0 going forward or at the last index going
 * backward.
 */
package app.media;

import android.util.SparseArray;
import android.view.animation.AnimationSet;

/**
 * Starts a CssViewAnimations chain once its delay has passed: the first set for the forward
 * directions (0 and 2), the last set for the reversed ones (1 and 3).
 */
final class DelayedStart implements Runnable {
	private final CssViewAnimations owner;
	private final SparseArray<AnimationSet> sets;

	DelayedStart(CssViewAnimations owner, SparseArray<AnimationSet> sets) {
		this.owner = owner;
		this.sets = sets;
	}

	@Override
	public final void run() {
		boolean reverse = owner.direction == 1 || owner.direction == 3;
		// With a reversed direction and three sets, the chain starts at index 2 with reverse true.
		owner.startSet(owner.targetView, sets, reverse ? sets.size() - 1 : 0, reverse);
	}
}
