/*
 * Posted by BaseItemAnimator.runPendingAnimations after any remove delay; when run, it starts the
 * queued move step with a MoveListener.
 */
package app.media;

final class MoveRunnable implements Runnable {
    private BaseItemAnimator owner;
    private AnimationStep animation;

    MoveRunnable(BaseItemAnimator owner, AnimationStep animation) {
        this.owner = owner;
        this.animation = animation;
    }

    public final void run() {
        this.animation.start(this.owner.new MoveListener(this.animation));
    }
}
