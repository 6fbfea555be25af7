/*
 * Posted by BaseItemAnimator.runPendingAnimations after any move and remove delay; when run, it
 * starts the queued add step with an AddListener.
 */
package app.media;

final class AddRunnable implements Runnable {
    private BaseItemAnimator owner;
    private AnimationStep animation;

    AddRunnable(BaseItemAnimator owner, AnimationStep animation) {
        this.owner = owner;
        this.animation = animation;
    }

    public final void run() {
        this.animation.start(this.owner.new AddListener(this.animation));
    }
}
