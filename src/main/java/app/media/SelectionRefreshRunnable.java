/*
 * Asks the adapter to redraw one item.
 */
package app.media;

/**
 * Rebinds the item at an adapter position on the view thread so its selection skin is redrawn.
 */
final class SelectionRefreshRunnable implements Runnable {
    private final CollectionView2 owner;
    private final int position;

    SelectionRefreshRunnable(CollectionView2 owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void run() {
        // A position of -1 means there is no item to redraw; without an adapter there is nothing
        // to notify.
        if (this.position != -1 && this.owner.adapter != null) {
            this.owner.adapter.notifyItemChanged(this.position);
        }
    }
}
