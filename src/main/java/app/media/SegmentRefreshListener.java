/*
 * Connects a segment to its list's scroll callbacks. Each event method looks up one
 * scrollingEvents handler and posts it to KonyMain's handler, and the query methods answer from
 * flags the segment keeps.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Raises a segment's scrolling callbacks (onReachingBegining, onReachingEnd, onPull, onPush) for
 * its list, and says which of them the segment has.
 */
final class SegmentRefreshListener implements PermissionQueryListener {
    private final AnimationEvent segment;

    SegmentRefreshListener(AnimationEvent segment) {
        this.segment = segment;
    }

    @Override
    public void start() {
        raise(AnimationEvent.onReachingBegining);
    }

    @Override
    public void stop() {
        raise(AnimationEvent.onReachingEndKey);
    }

    @Override
    public void flush() {
        raise(AnimationEvent.onPullKey);
    }

    @Override
    public void close() {
        raise(AnimationEvent.onPushKey);
    }

    /** Posts the scrollingEvents handler named key, with the segment, to the script. */
    private void raise(String key) {
        Object events = segment.getTable(AnimationEvent.scrollingEventsKey);
        // Anything other than a table yields nil, which is not a Function, so nothing is posted.
        Object function = events instanceof LuaTable ? ((LuaTable) events).getTable(key) : LuaNil.nil;
        if (function instanceof Function) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = function;
            Bundle extra = new Bundle(1);
            // The segment is the handler's only argument, stored under key0.
            extra.putSerializable("key0", segment);
            msg.setData(extra);
            // Posting queues the call instead of running it inside the scroll callback.
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isReady() {
        // These answers come from the segment's flags, not from the scrollingEvents table's
        // current contents.
        return segment.hasBeginingHandler;
    }

    @Override
    public boolean isBusy() {
        return segment.hasEndHandler;
    }

    /** An onPush handler is what sets bottomSectionDocked. */
    @Override
    public boolean hasPending() {
        return segment.bottomSectionDocked;
    }

    @Override
    public boolean isClosed() {
        return segment.hasPullHandler;
    }
}
