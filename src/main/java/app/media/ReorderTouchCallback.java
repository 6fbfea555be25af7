/*
 * Drives a ReorderHandler from ItemTouchHelper's drag callbacks: selecting a row starts a drag,
 * each accepted move reports the step, and the return to idle reports the drop. dragStart is the
 * only state kept here, and it is reset to NO_POSITION after each drop. Dragging row 2 down one
 * place gives events 0 (2,2), then 1 (2,3), then 2 (2,2).
 */
package app.media;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets ItemTouchHelper drag rows (long press, any direction, no swipe) and reports the drag to the
 * ReorderHandler: event 0 when a drag starts, 1 for each move, 2 when the row is dropped.
 */
final class ReorderTouchCallback extends ItemTouchHelper.Callback {
    private final ReorderHandler handler;
    /**
     * Adapter position where the current drag began; kept so that every setDragState call and the
     * drop event carry the original start.
     */
    private int dragStart = RecyclerView.NO_POSITION;

    ReorderTouchCallback(ReorderHandler handler) {
        this.handler = handler;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // Zero flags means ItemTouchHelper never lifts this row.
        if (!this.handler.canMove(holder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        int from = holder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A fixed target refuses the move, so fixed rows keep their places and the dragged row
        // cannot land on them.
        if (!this.handler.canMove(to)) {
            return false;
        }
        this.handler.onDragEvent(1, from, to);
        this.handler.setDragState(ItemTouchHelper.ACTION_STATE_DRAG, this.dragStart, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
            this.dragStart = holder.getAdapterPosition();
            this.handler.setDragState(actionState, this.dragStart, this.dragStart);
            this.handler.onDragEvent(0, this.dragStart, this.dragStart);
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE
                && this.handler.getDragState() == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Only a drag that the handler still reports as DRAG is reported as dropped; an idle
            // change while the handler's state is anything else reports nothing.
            this.handler.onDragEvent(2, this.dragStart, this.dragStart);
            this.dragStart = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // Swiping is not enabled (no swipe flags), so this is never called.
    }
}
