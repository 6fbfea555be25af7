/*
 * Runnable that, when run, tells the widget reached through the listener's owner that its widget
 * animation has ended.
 */
package app.media;

final class WidgetAnimationEndTask implements Runnable {

    private AnimationEndListener listener;

    WidgetAnimationEndTask(AnimationEndListener animatorListener) {
        this.listener = animatorListener;
    }

    @Override
    public final void run() {
        listener.owner.widget.onWidgetAnimationEnd();
    }
}
