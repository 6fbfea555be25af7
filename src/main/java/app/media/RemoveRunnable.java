/*
 * Posted by BaseItemAnimator.runPendingAnimations for the next animation frame; when run, it
 * starts the queued remove step with a RemoveListener.
 */
package app.media;

final class RemoveRunnable implements Runnable {
    private BaseItemAnimator owner;
    private AnimationStep animation;

    RemoveRunnable(BaseItemAnimator owner, AnimationStep animation) {
        this.owner = owner;
        this.animation = animation;
    }

    public final void run() {
        this.animation.start(this.owner.new RemoveListener(this.animation));
    }
}
