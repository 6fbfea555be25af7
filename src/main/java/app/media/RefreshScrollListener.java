/*
 * Forwards a CollectionView2's released pull or push to the script, but only when the widget's
 * hasOnPull or hasOnPush flag is set; ScrollEdgeHandler.fireScrollingEvent looks up the handler
 * and calls it.
 */
package app.media;

/**
 * Told by the CollectionView when the user releases a pull at the start edge or a push at the end
 * edge; calls the script's scrollingEvents.onPull / onPush with the widget.
 */
final class RefreshScrollListener {
    private final CollectionView2 owner;

    RefreshScrollListener(CollectionView2 owner) {
        this.owner = owner;
    }

    void onPull() {
        if (this.owner.hasOnPull) {
            ScrollEdgeHandler.fireScrollingEvent(this.owner, CollectionView2.ON_PULL_KEY);
        }
    }

    void onPush() {
        if (this.owner.hasOnPush) {
            ScrollEdgeHandler.fireScrollingEvent(this.owner, CollectionView2.ON_PUSH_KEY);
        }
    }
}
