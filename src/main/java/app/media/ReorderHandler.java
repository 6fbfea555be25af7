/*
 * Implemented by the list's owner and driven by ReorderTouchCallback; canMove decides both whether
 * a row may be lifted and each target it may move onto.
 */
package app.media;

/**
 * Drag-and-drop reordering of a CollectionView's rows: which positions may move, the drag state
 * and the drag events (0 started at param1, 1 moved from param1 to param2, 2 dropped).
 */
interface ReorderHandler {
    boolean canMove(int adapterPosition);

    int getDragState();

    void setDragState(int state, int start, int currentPos);

    void onDragEvent(int what, int param1, int param2);
}
