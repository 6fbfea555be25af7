/*
 * Contract for segment data operations driven by Lua tables. Rows are addressed either by section
 * and row index or by a single absolute index, and most edits take an animation config object.
 */
package app.media;

import com.solvavo.vm.LuaTable;

public interface SegmentWidget {
    LuaTable getRowByIndex(int sectionIndex, int rowIndex);

    /**
     * Unlike getRowByIndex, this method and the InSectionAt methods take the row index before the
     * section index.
     */
    void removeRowAt(int rowIndex, int sectionIndex, Object animationConfig);

    void addDataInSectionAt(LuaTable data, int rowIndex, int sectionIndex, Object animationConfig);

    void addSectionAt(LuaTable data, int sectionIndex, Object animationConfig);

    int removeRowsInRange(Object[] args);

    void animateRows(Object[] args);

    void removeAll(Object animationConfig);

    void setAnimations(Object[] args);

    LuaTable searchText(LuaTable searchConditions, LuaTable searchConfig);

    void setSectionAt(LuaTable data, int sectionIndex, Object animationConfig);

    void setDataInSectionAt(LuaTable data, int rowIndex, int sectionIndex, Object animationConfig);

    void removeSectionAt(int sectionIndex, Object animationConfig);

    void addAll(LuaTable data, Object animationConfig);

    void removeAt(int absoluteIndex);

    void setData(LuaTable data, Object animationConfig);

    void addDataAt(LuaTable data, int absoluteIndex);

    void setDataAt(LuaTable data, int absoluteIndex);

    void resetSwipeMove(Object widgetId, Object indexTable);

    LuaTable getFirstVisibleRow();

    LuaTable getLastVisibleRow();

    void clearSearch();

    LuaTable getUpdatedSearchResults();
}
