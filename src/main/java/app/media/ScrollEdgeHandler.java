/*
 * Implements the list's edge callbacks for CollectionView2 and holds the shared routine that looks
 * up and calls a named scrollingEvents handler; the pull and push reports use the same routine.
 */
package app.media;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.VMFunctionExecutor;

/**
 * Reports the scroll edges of a CollectionView2 to its script: reaching the start calls
 * scrollingEvents.onReachingBeginning(widget), reaching the end calls onReachingEnd(widget).
 */
final class ScrollEdgeHandler implements CollectionView2.ScrollCallback {
    private final CollectionView2 owner;

    ScrollEdgeHandler(CollectionView2 owner) {
        this.owner = owner;
    }

    /**
     * The bottom position is not used; the handler is called on every report, so it fires again
     * each time the end is reached.
     */
    public void onBottomReached(int bottomPosition) {
        fireScrollingEvent(this.owner, CollectionView2.ON_REACHING_END_KEY);
    }

    public void onTopReached(int topPosition) {
        fireScrollingEvent(this.owner, CollectionView2.ON_REACHING_BEGINNING_KEY);
    }

    /**
     * Calls the scrollingEvents handler named key, if the script set one, on the VM thread with the
     * widget as its argument.
     */
    static void fireScrollingEvent(CollectionView2 widget, String key) {
        Object events = widget.getTable(CollectionView2.SCROLLING_EVENTS_KEY);
        // A missing or non-table scrollingEvents, or a key without a Function, calls nothing.
        if (!(events instanceof LuaTable)) {
            return;
        }
        Object handler = ((LuaTable) events).getTable(key);
        if (handler instanceof Function) {
            LuaTable args = new LuaTable();
            args.add(widget);
            VMFunctionExecutor.callFunction((Function) handler, args);
        }
    }
}
