/*
 * Allows up and down dragging, but no swiping, for positions that the InputCallback accepts, and
 * forwards drag start and each move to that callback. Nothing is enabled when no callback is set.
 */
package app.media;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** @noinspection unused*/
public final class SwipeMoveCallback extends ItemTouchHelper.Callback {
    private InputCallback callback;
    /**
     * Adapter position from the latest getMovementFlags call; -1 before that.
     */
    private int swipePosition = -1;

    public SwipeMoveCallback(InputCallback callback) {
        this.callback = callback;
    }

    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int directionFlags = 0;
        if (this.callback != null) {
            this.swipePosition = viewHolder.getAdapterPosition();
            if (this.callback.canHandle(this.swipePosition)) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                this.callback.onLayoutChanged(0, this.swipePosition, -1);
                this.callback.onLayoutUpdated(0, this.swipePosition, -1);
            }
        }
        return makeMovementFlags(dragFlags, directionFlags);
    }

    /**
     * Reports the recorded start position with the target, then the source with the target;
     * returning true tells ItemTouchHelper each move is done.
     */
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder dest) {
        if (this.callback != null) {
            this.callback.onLayoutChanged(1, this.swipePosition, dest.getAdapterPosition());
            this.callback.onLayoutUpdated(1, source.getAdapterPosition(), dest.getAdapterPosition());
        }
        return true;
    }

    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
