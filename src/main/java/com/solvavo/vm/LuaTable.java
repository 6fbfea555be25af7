/*
 * Stores a script array or object in two parts: a Vector for the run of whole-number keys from 0,
 * and a Hashtable for the rest. Whole-number keys in the map are stored as Double, so 2 and 2.0
 * reach the same entry. setTable keeps the array part dense by appending at its end and pulling in
 * the entries that follow from the map, and it never stores nil in the map.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A JS array or object as native code sees it: list is the array part (0-based), map the keyed
 * part. An absent key reads as LuaNil.nil; setting LuaNil.nil (or null) on a key removes it.
 */
public class LuaTable implements Serializable {
    public Vector list;
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int arrayCapacity, int hashCapacity) {
        list = new Vector(Math.max(arrayCapacity, 1));
        map = new Hashtable(Math.max(hashCapacity, 1));
    }

    /**
     * The boolean is not read.
     */
    public LuaTable(int arrayCapacity, int hashCapacity, float loadFactor, boolean unused) {
        list = new Vector(Math.max(arrayCapacity, 1));
        map = new Hashtable(Math.max(hashCapacity, 1), loadFactor);
    }

    /** The array index a key stands for, or -1 when it is no whole non-negative number. */
    private static int indexOf(Object key) {
        if (key instanceof Number) {
            double d = ((Number) key).doubleValue();
            // Only whole numbers from 0 up to just under Integer.MAX_VALUE count as indices.
            // Strings such as "0", negative numbers and fractions stay map keys in their own form.
            if (d >= 0 && d == Math.floor(d) && d < Integer.MAX_VALUE) {
                return (int) d;
            }
        }
        return -1;
    }

    public Object getTable(Object key) {
        if (key == null) {
            return LuaNil.nil;
        }
        int index = indexOf(key);
        if (index >= 0 && index < list.size()) {
            Object value = list.get(index);
            return value == null ? LuaNil.nil : value;
        }
        // An index past the array part is looked up in the map as a Double, matching how setTable
        // stored it.
        Object value = map.get(index >= 0 ? (Object) Double.valueOf(index) : key);
        return value == null ? LuaNil.nil : value;
    }

    public void setTable(Object key, Object value) {
        if (key == null) {
            return;
        }
        boolean nil = value == null || value == LuaNil.nil;
        int index = indexOf(key);
        if (index >= 0 && index < list.size()) {
            // Nil on the last element shrinks the array part. Nil anywhere else keeps the slot as
            // LuaNil.nil so later indices do not shift: [a, b, c] with index 1 set to nil stays
            // three long.
            if (nil && index == list.size() - 1) {
                list.remove(index);
            } else {
                list.set(index, nil ? LuaNil.nil : value);
            }
            return;
        }
        // An index just past the end with a real value appends. A nil there, or a larger index,
        // goes to the map branch below.
        if (index >= 0 && index == list.size() && !nil) {
            list.add(value);
            // Entries kept in the map for the following indices now belong to the array part.
            Object next;
            // For example, with 1.0 and 2.0 already in the map and an empty list, setting index 0
            // to x leaves the list as [x, m1, m2] and the map empty.
            while ((next = map.remove(Double.valueOf(list.size()))) != null) {
                list.add(next);
            }
            return;
        }
        Object mapKey = index >= 0 ? Double.valueOf(index) : key;
        if (nil) {
            map.remove(mapKey);
        } else {
            map.put(mapKey, value);
        }
    }

    public void add(Object value) {
        // Unlike setTable, add pulls nothing in from the map, and it stores null as LuaNil.nil
        // inside the array part.
        list.add(value == null ? LuaNil.nil : value);
    }

    public void addAll(Vector values) {
        for (Object value : values) {
            add(value);
        }
    }

    public int size() {
        // Counts both parts, so three elements and two keys give 5.
        return list.size() + map.size();
    }

    public int arraySize() {
        return list.size();
    }

    public int hashSize() {
        return map.size();
    }

    public Object[] getKeys() {
        // Only the map part's keys, not the array indices.
        Object[] keys = new Object[map.size()];
        int i = 0;
        for (Enumeration e = map.keys(); e.hasMoreElements(); ) {
            keys[i++] = e.nextElement();
        }
        return keys;
    }

    public Object[] getArrayValues() {
        return list.toArray();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < list.size(); i++) {
            // Only a direct self-reference is printed as <self>.
            sb.append(i == 0 ? "" : ", ").append(list.get(i) == this ? "<self>" : list.get(i));
        }
        for (Enumeration e = map.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = map.get(key);
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(value == this ? "<self>" : value);
        }
        return sb.append('}').toString();
    }
}
