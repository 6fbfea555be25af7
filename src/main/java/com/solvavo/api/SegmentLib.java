/*
 * Dispatches script calls in the segui namespace to a SegmentWidget passed as the first argument.
 * Argument counts and types are checked, and misuse is reported as a LuaError with code 11001.
 * When execute is already on the main thread it calls callMethod directly. From any other thread
 * it wraps the call in a SegmentCall inside a BlockingRunnable, posts it to the main looper and
 * blocks until it has run, then rethrows any stored error or returns the stored result. The result
 * field carries over between calls: methods that produce no value hand back whatever it already
 * holds.
 */
package com.solvavo.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.media.SegmentWidget;

final class SegmentLib
implements Library {
    /**
     * Value-returning branches of callMethod set this, and SegmentCall sets it too; nothing clears
     * it. So after getFirstVisibleRow, a following setData returns that same one-element array
     * again.
     */
    Object[] result = null;
    /** The error of a call that ran on the main thread, thrown again to its caller. */
    LuaError error = null;

    @Override
    public final Object[] execute(String string, Object[] arrobject) {
        // On the main thread the call runs inline, and a LuaError propagates straight to the
        // caller.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return this.callMethod(string, arrobject);
        }
        // run on the main thread and wait until the call has finished
        BlockingRunnable blockingRunnable = new BlockingRunnable(new SegmentCall(this, string, arrobject));
        new Handler(Looper.getMainLooper()).post((Runnable)blockingRunnable);
        // The field reads must come after this wait, because SegmentCall writes result or error on
        // the main thread.
        blockingRunnable.awaitFinished();
        // The error is cleared before it is thrown so that the next call through this path does
        // not rethrow it.
        if (this.error != null) {
            LuaError failure = this.error;
            this.error = null;
            throw failure;
        }
        // This may be a value left over from an earlier call; see the result field.
        if (this.result != null) {
            return this.result;
        }
        return null;
    }

    /**
     * Each branch casts the first element to SegmentWidget and truncates Double indexes with
     * intValue, so 2.9 becomes 2. A trailing optional argument is picked up only when the array
     * has exactly the length that branch expects; one element more is ignored and null is passed
     * instead.
     */
    final Object[] callMethod(String string, Object[] arrobject) {
        String string2 = string.intern();
        if (string2 == "addAll") {
            if (arrobject == null || arrobject.length < 2) {
                throw new LuaError("Invalid number of arguments to Segment addAll() method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget) || !(arrobject[1] instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            Object object = null;
            // The call is (segment, table) or (segment, table, extra); with four or more elements
            // the extra stays null.
            if (arrobject.length == 3) {
                object = arrobject[2];
            }
            ((SegmentWidget)arrobject[0]).addAll((LuaTable)arrobject[1], object);
            return this.result;
        }
        if (string2 == "addDataAt") {
            if (arrobject == null || arrobject.length < 3) {
                throw new LuaError("Invalid number of arguments to Segment addDataAt method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget)) {
                throw new LuaError("Invalid type of arguments to Segment addDataAt method", 11001);
            }
            // Three elements give (segment, table, index) for addDataAt, so 3.0 becomes 3. Four or
            // more give two indexes for addDataInSectionAt: (seg, t, 1.0, 2.0) becomes (t, 1, 2,
            // null). A fifth element is passed only when the length is exactly 5.
            if (arrobject.length == 3) {
                if (!(arrobject[1] instanceof LuaTable) || !(arrobject[2] instanceof Double)) {
                    throw new LuaError("Invalid type of arguments to Segment addDataAt method", 11001);
                }
                ((SegmentWidget)arrobject[0]).addDataAt((LuaTable)arrobject[1], ((Double)arrobject[2]).intValue());
                return this.result;
            }
            if (!(arrobject[1] instanceof LuaTable) || !(arrobject[2] instanceof Double) || !(arrobject[3] instanceof Double)) {
                throw new LuaError("Invalid type of arguments to Segment addDataAt method", 11001);
            }
            Object object = null;
            if (arrobject.length == 5) {
                object = arrobject[4];
            }
            ((SegmentWidget)arrobject[0]).addDataInSectionAt((LuaTable)arrobject[1], ((Double)arrobject[2]).intValue(), ((Double)arrobject[3]).intValue(), object);
            return this.result;
        }
        if (string2 == "setData") {
            if (arrobject == null || arrobject.length < 2) {
                throw new LuaError("Invalid number of arguments to Segment setData() method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget) || !(arrobject[1] instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment setData() method", 11001);
            }
            Object object = null;
            if (arrobject.length == 3) {
                object = arrobject[2];
            }
            ((SegmentWidget)arrobject[0]).setData((LuaTable)arrobject[1], object);
            return this.result;
        }
        if (string2 == "setDataAt") {
            if (arrobject == null || arrobject.length < 3) {
                throw new LuaError("Invalid number of arguments to Segment setDataAt() method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget)) {
                throw new LuaError("Invalid type of arguments to Segment setDataAt  method", 11001);
            }
            // Same layout as addDataAt, ending in setDataAt or setDataInSectionAt.
            if (arrobject.length == 3) {
                if (!(arrobject[1] instanceof LuaTable) || !(arrobject[2] instanceof Double)) {
                    throw new LuaError("Invalid type of arguments to Segment setDataAt method", 11001);
                }
                ((SegmentWidget)arrobject[0]).setDataAt((LuaTable)arrobject[1], ((Double)arrobject[2]).intValue());
                return this.result;
            }
            if (!(arrobject[1] instanceof LuaTable) || !(arrobject[2] instanceof Double) || !(arrobject[3] instanceof Double)) {
                throw new LuaError("Invalid type of arguments to Segment setDataAt  method", 11001);
            }
            Object object = null;
            if (arrobject.length == 5) {
                object = arrobject[4];
            }
            ((SegmentWidget)arrobject[0]).setDataInSectionAt((LuaTable)arrobject[1], ((Double)arrobject[2]).intValue(), ((Double)arrobject[3]).intValue(), object);
            return this.result;
        }
        if (string2 == "removeAll") {
            // Only the segment is required; a second element is passed when the length is exactly
            // 2, otherwise null is passed.
            if (arrobject == null || arrobject.length <= 0) {
                throw new LuaError("Invalid number of arguments to Segment removeAll() method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget)) {
                throw new LuaError("Invalid type of arguments to Segment removeAll() method", 11001);
            }
            Object object = null;
            if (arrobject.length == 2) {
                object = arrobject[1];
            }
            ((SegmentWidget)arrobject[0]).removeAll(object);
            return this.result;
        }
        if (string2 == "removeAt") {
            if (arrobject == null || arrobject.length < 2) {
                throw new LuaError("Invalid number of arguments to Segment removeAt() method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget)) {
                throw new LuaError("Invalid type of arguments to Segment removeAt() method", 11001);
            }
            // Two elements remove by one index. Three or more pass two truncated indexes to
            // removeRowAt, plus a fourth element only when the length is exactly 4.
            if (arrobject.length == 2) {
                if (!(arrobject[1] instanceof Double)) {
                    throw new LuaError("Invalid type of arguments to Segment removeAt() method", 11001);
                }
                ((SegmentWidget)arrobject[0]).removeAt(((Double)arrobject[1]).intValue());
                return this.result;
            }
            if (!(arrobject[1] instanceof Double) || !(arrobject[2] instanceof Double)) {
                throw new LuaError("Invalid type of arguments to Segment removeAt() method", 11001);
            }
            Object object = null;
            if (arrobject.length == 4) {
                object = arrobject[3];
            }
            ((SegmentWidget)arrobject[0]).removeRowAt(((Double)arrobject[1]).intValue(), ((Double)arrobject[2]).intValue(), object);
            return this.result;
        }
        if (string2 == "addSectionAt") {
            if (arrobject == null || arrobject.length < 3) {
                throw new LuaError("Invalid number of arguments to Segment addSectionAt method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget) || !(arrobject[1] instanceof LuaTable) || !(arrobject[2] instanceof Double)) {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt method", 11001);
            }
            Object object = null;
            // The call is (segment, table, index), with an extra taken only at length 4;
            // setSectionAt uses the same layout.
            if (arrobject.length == 4) {
                object = arrobject[3];
            }
            ((SegmentWidget)arrobject[0]).addSectionAt((LuaTable)arrobject[1], ((Double)arrobject[2]).intValue(), object);
            return this.result;
        }
        if (string2 == "removeSectionAt") {
            if (arrobject == null || arrobject.length < 2) {
                throw new LuaError("Invalid number of arguments to Segment removeSectionAt method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget) || !(arrobject[1] instanceof Double)) {
                throw new LuaError("Invalid type of arguments to Segment removeSectionAt method", 11001);
            }
            Object object = null;
            // The call is (segment, index), with an extra taken only at length 3.
            if (arrobject.length == 3) {
                object = arrobject[2];
            }
            ((SegmentWidget)arrobject[0]).removeSectionAt(((Double)arrobject[1]).intValue(), object);
            return this.result;
        }
        if (string2 == "setSectionAt") {
            if (arrobject == null || arrobject.length < 3) {
                throw new LuaError("Invalid number of arguments to Segment setSectionAt method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget) || !(arrobject[1] instanceof LuaTable) || !(arrobject[2] instanceof Double)) {
                throw new LuaError("Invalid type of arguments to Segment.setSectionAt method", 11001);
            }
            Object object = null;
            if (arrobject.length == 4) {
                object = arrobject[3];
            }
            ((SegmentWidget)arrobject[0]).setSectionAt((LuaTable)arrobject[1], ((Double)arrobject[2]).intValue(), object);
            return this.result;
        }
        if (string2 == "removeRowsInRange") {
            if (arrobject == null || arrobject.length < 2) {
                throw new LuaError("Invalid number of arguments to Segment removeRowsInRange method", 11001);
            }
            if (!(arrobject[0] instanceof SegmentWidget) || !(arrobject[1] instanceof Double)) {
                throw new LuaError("Invalid type of arguments to Segment removeRowsInRange method", 11001);
            }
            // Only the first two elements are checked. The whole array goes to removeRowsInRange,
            // and its return, wrapped in a one-element array, becomes the stored result.
            this.result = new Object[]{((SegmentWidget)arrobject[0]).removeRowsInRange(arrobject)};
            return this.result;
        }
        if (string2 == "getFirstVisibleRow") {
            // There is no null or count check, so the array must hold at least one element. When
            // that element is not a segment, the previous result comes back unchanged.
            if (!(arrobject[0] instanceof SegmentWidget)) return this.result;
            this.result = new Object[]{((SegmentWidget)arrobject[0]).getFirstVisibleRow()};
            return this.result;
        }
        if (string2 == "getLastVisibleRow") {
            if (!(arrobject[0] instanceof SegmentWidget)) return this.result;
            this.result = new Object[]{((SegmentWidget)arrobject[0]).getLastVisibleRow()};
            return this.result;
        }
        if (string2 == "setAnimations") {
            // setAnimations and animateRows receive the whole array, segment included.
            if (!(arrobject[0] instanceof SegmentWidget)) return this.result;
            ((SegmentWidget)arrobject[0]).setAnimations(arrobject);
            return this.result;
        }
        if (string2 == "animateRows") {
            if (!(arrobject[0] instanceof SegmentWidget)) return this.result;
            ((SegmentWidget)arrobject[0]).animateRows(arrobject);
            return this.result;
        }
        if (string2 == "resetSwipeMove") {
            // Only the count is checked, so a first element that is not a SegmentWidget fails at
            // the cast with ClassCastException rather than a LuaError.
            if (arrobject == null || arrobject.length < 3) {
                throw new LuaError("Invalid number of arguments to Segment resetSwipeMove() method", 11001);
            }
            ((SegmentWidget)arrobject[0]).resetSwipeMove(arrobject[1], arrobject[2]);
            return this.result;
        }
        if (string2 == "searchText") {
            // Exactly three elements are required. The two tables are type-checked, but
            // arrobject[0] is only cast.
            if (arrobject == null || arrobject.length != 3) {
                throw new LuaError("Invalid number of arguments to Segment searchText() method", 11001);
            }
            if (!(arrobject[1] instanceof LuaTable) || !(arrobject[2] instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment searchText() method", 11001);
            }
            this.result = new Object[]{((SegmentWidget)arrobject[0]).searchText((LuaTable)arrobject[1], (LuaTable)arrobject[2])};
            return this.result;
        }
        // clearSearch and getUpdatedSearchResults check nothing and assume a segment at index 0.
        if (string2 == "clearSearch") {
            ((SegmentWidget)arrobject[0]).clearSearch();
            return this.result;
        }
        if (string2 == "getUpdatedSearchResults") {
            this.result = new Object[]{((SegmentWidget)arrobject[0]).getUpdatedSearchResults()};
            return this.result;
        }
        if (string2 == "getrowbyIndex") {
            // Any other length, or a second argument that is not a table, returns the stored
            // result unchanged.
            if (arrobject.length != 2) return this.result;
            if (!(arrobject[1] instanceof LuaTable)) return this.result;
            // index table is either {row} or {section, row}
            Vector vector = ((LuaTable)arrobject[1]).list;
            // Defaults are -1 and 0. {3.0} gives getRowByIndex(0, 3), {1.0, 2.0} gives (1, 2), and
            // a table of any other size gives (0, -1). Each element must be a Double, or the cast
            // throws.
            int n = -1;
            int n2 = 0;
            if (vector.size() == 1) {
                n = ((Double)vector.get((int)0)).intValue();
            } else if (vector.size() == 2) {
                n2 = ((Double)vector.get((int)0)).intValue();
                n = ((Double)vector.get((int)1)).intValue();
            }
            this.result = new Object[]{((SegmentWidget)arrobject[0]).getRowByIndex(n2, n)};
            return this.result;
        }
        // Unknown names change nothing and return the stored result.
        return this.result;
    }

    @Override
    public final String[] getMethods() {
        // Lists exactly the 19 names that callMethod has branches for.
        return new String[]{"addAll", "addDataAt", "setData", "setDataAt", "removeAll", "removeAt", "addSectionAt", "removeSectionAt", "setSectionAt", "removeRowsInRange", "getFirstVisibleRow", "getLastVisibleRow", "setAnimations", "animateRows", "resetSwipeMove", "searchText", "clearSearch", "getUpdatedSearchResults", "getrowbyIndex"};
    }

    @Override
    public final Object[] execute(int n, Object[] arrobject) {
        // Numbered calls are unsupported and always give an empty array.
        return new Object[0];
    }

    @Override
    public final String getNameSpace() {
        return "segui";
    }
}
