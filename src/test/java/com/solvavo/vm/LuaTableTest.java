/*
 * Unit checks of LuaTable on its own: absent keys read as the LuaNil.nil singleton, storing nil
 * removes a hash entry, whole-number double keys join the zero-based array part only when they
 * extend it without a gap, and other keys stay in the hash part.
 */
package com.solvavo.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;

/** The table rules that values crossing the bridge rest on. */
public class LuaTableTest {
    @Test
    public void absentKeysReadAsNilAndNilRemoves() {
        LuaTable table = new LuaTable();
        assertSame(LuaNil.nil, table.getTable("missing"));
        assertSame(LuaNil.nil, table.getTable(0.0));
        table.setTable("k", "v");
        assertEquals("v", table.getTable("k"));
        table.setTable("k", LuaNil.nil);
        assertSame(LuaNil.nil, table.getTable("k"));
        assertEquals(0, table.hashSize());
    }

    @Test
    public void wholeNumberKeysFillTheArrayPartInOrder() {
        LuaTable table = new LuaTable();
        // Key 1.0 cannot start the array while index 0 is empty, so it is held in the hash part.
        table.setTable(1.0, "b");
        assertEquals(0, table.arraySize());
        // Adding 0.0 fills the gap and moves 1.0 across, giving [a, b] and an empty hash part.
        table.setTable(0.0, "a");
        assertEquals(Arrays.asList("a", "b"), table.list);
        assertEquals(0, table.hashSize());
        assertEquals("b", table.getTable(1));
        // Setting the last array slot to null shrinks the list to one entry.
        table.setTable(1.0, null);
        assertEquals(Arrays.asList("a"), table.list);
        // 2.5 is not a whole number, so it goes to the hash part and the array size stays 1.
        table.setTable(2.5, "x");
        assertEquals("x", table.getTable(2.5));
        assertEquals(1, table.arraySize());
    }
}
