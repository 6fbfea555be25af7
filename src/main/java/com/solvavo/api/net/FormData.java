/*
 * Collects form fields as an ordered list of name-value pairs, a lazily created map of named
 * binary parts, and one file-name string. Every method that touches the pair list synchronizes on
 * that list, so concurrent adds, removals and scans do not interleave. Lookups scan the list in
 * insertion order, and names may repeat. The LuaTable helpers turn the pairs into tables for
 * script code, either as per-pair entries, as all names, or as all values.
 */
package com.solvavo.api.net;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public final class FormData {
    /**
     * Keeps insertion order and allows repeated names; this list is also the lock object for every
     * method that reads or changes it.
     */
    private ArrayList<NameValuePair> params = new ArrayList();
    /**
     * Stays null until the first accepted addFile call, so getFiles returns null when no part was
     * ever added.
     */
    private Hashtable<String, RawBytes> files = null;
    /**
     * A single value for the whole form: addField always overwrites it, even with null, while
     * setField only replaces it with a non-null name.
     */
    private String fileName;

    /**
     * Appends without removing earlier pairs of the same name, so calling it twice with "a" leaves
     * two "a" entries; a null name skips the pair but still replaces fileName.
     */
    public final void addField(String name, String value, String fileName) {
        synchronized(this.params) {
        	if(name != null) {
        		this.params.add(new BasicNameValuePair(name, value));
        	}
            this.fileName = fileName;
        }
    }

    /**
     * A null name or null bytes is silently ignored; a repeated name replaces the earlier bytes
     * because Hashtable.put overwrites.
     */
    public final void addFile(String name, RawBytes bytes) {
        if(name != null && bytes != null) {
            if(this.files == null) {
                this.files = new Hashtable();
            }
            this.files.put(name, bytes);
        }

    }

    /**
     * Replace semantics: every existing pair with this name is removed before the new one is
     * appended, so the field moves to the end of the order. The nested lock in removeParam is on
     * the same monitor and is reentrant.
     */
    public final void setField(String name, String value, String fileName) {
        synchronized(this.params) {
            if(name != null) {
                this.removeParam(name);
                this.params.add(new BasicNameValuePair(name, value));
            }

            if(fileName != null) {
                this.fileName = fileName;
            }

        }
    }

    /**
     * Returns the list object itself, not a copy; the lock is held only for the return, not while
     * the caller uses it.
     */
    public final ArrayList<NameValuePair> getParams() {
        synchronized(this.params) {
            return this.params;
        }
    }

    public final void clearParams() {
        synchronized(this.params) {
            this.params.clear();
        }
    }

    public final Hashtable<String, RawBytes> getFiles() {
        return this.files;
    }

    /**
     * Deletes every pair with a matching name, not just the first, using Iterator.remove so the
     * list can be changed during the scan.
     */
    public final void removeParam(String name) {
        synchronized(this.params) {
            if(!this.params.isEmpty() && name != null) {
                Iterator iterator = this.params.iterator();

                while(iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair)iterator.next();
                    if(pair.getName().equals(name)) {
                        iterator.remove();
                    }
                }

            }
        }
    }

    public final boolean hasParam(String name) {
        synchronized(this.params) {
            if(!this.params.isEmpty() && name != null) {
                Iterator iterator = this.params.iterator();

                NameValuePair pair;
                // Stops at the first pair whose name matches and returns true; running out of
                // pairs returns false.
                do {
                    if(!iterator.hasNext()) {
                        return false;
                    }

                    pair = (NameValuePair)iterator.next();
                } while(!pair.getName().equals(name));

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Each pair becomes its own one-entry table, so repeated names survive: pairs (a,1),(a,2) give
     * two entries, {a="1"} and {a="2"}.
     */
    public final LuaTable toLuaTable() {
        synchronized(this.params) {
            LuaTable table = new LuaTable();
            if(this.params.isEmpty()) {
                return table;
            } else {
                Iterator iterator = this.params.iterator();

                while(iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair)iterator.next();
                    LuaTable entry = new LuaTable();
                    entry.setTable(pair.getName(), pair.getValue());
                    table.add(entry);
                }

                return table;
            }
        }
    }

    /**
     * Yields the value of the first matching pair; null means either no match or a pair stored
     * with a null value.
     */
    public final String getParamValue(String name) {
        synchronized(this.params) {
            if(!this.params.isEmpty() && name != null) {
                Iterator iterator = this.params.iterator();

                NameValuePair pair;
                do {
                    if(!iterator.hasNext()) {
                        return null;
                    }

                    pair = (NameValuePair)iterator.next();
                } while(!pair.getName().equals(name));

                String value = pair.getValue();
                return value;
            } else {
                return null;
            }
        }
    }

    /**
     * Gathers the values of all pairs with this name in insertion order; a null name or an empty
     * list gives an empty table.
     */
    public final LuaTable getParamValues(String name) {
        synchronized(this.params) {
            LuaTable table = new LuaTable();
            if(this.params.isEmpty() || name == null) {
                return table;
            }

            Iterator iterator = this.params.iterator();

            while(iterator.hasNext()) {
                NameValuePair pair = (NameValuePair)iterator.next();
                if(pair.getName().equals(name)) {
                    table.add(pair.getValue());
                }
            }

            return table;
        }
    }

    /**
     * Repeated names appear once per pair, in insertion order.
     */
    public final LuaTable getParamNames() {
        synchronized(this.params) {
            LuaTable table = new LuaTable();
            if(this.params.isEmpty()) {
                return table;
            } else {
                Iterator iterator = this.params.iterator();

                while(iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair)iterator.next();
                    table.add(pair.getName());
                }

                return table;
            }
        }
    }

    /**
     * Values of all pairs in insertion order, with the names dropped.
     */
    public final LuaTable getAllValues() {
        synchronized(this.params) {
            LuaTable table = new LuaTable();
            if(this.params.isEmpty()) {
                return table;
            } else {
                Iterator iterator = this.params.iterator();

                while(iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair)iterator.next();
                    table.add(pair.getValue());
                }

                return table;
            }
        }
    }
}
