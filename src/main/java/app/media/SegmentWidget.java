package app.media;

import com.solvavo.vm.LuaTable;

/**
 * Row data access and LuaTable edits for segment widgets. Indexes are passed through as given, so
 * whether they count from zero or one is up to the implementation.
 */
public interface SegmentWidget {
    LuaTable getTable2(int sectionIndex, int rowIndex);

    void setValue(int sectionIndex, int rowIndex, Object value);

    void setRangeValue(LuaTable table, int start, int end, Object value);

    void setIndexedValue(LuaTable table, int index, Object value);

    int appendAll(Object[] args);

    void insertArgs(Object[] args);

    void push(Object value);

    void pushArgs(Object[] args);

    LuaTable mergeTables(LuaTable first, LuaTable second);

    void setAt(LuaTable table, int index, Object value);

    void fillRange(LuaTable table, int start, int end, Object value);

    void setSlot(int index, Object value);

    void removeKey(LuaTable table, Object key);

    void removeAt2(int index);

    void addKey(LuaTable table, Object key);

    void removeIndex(LuaTable table, int index);

    void moveIndex(LuaTable table, int index);

    void setPair(Object key, Object value);

    LuaTable getStack();

    LuaTable getHeap();

    void clearStack();

    LuaTable getRoot();
}
