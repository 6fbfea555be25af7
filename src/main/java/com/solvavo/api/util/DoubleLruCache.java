package com.solvavo.api.util;

import androidx.collection.LruCache;

import com.solvavo.android.KonyApplication;

/**
 * LRU cache of Double values keyed by Integer.
 */
final class DoubleLruCache extends LruCache {
    DoubleLruCache(int maxSize) {
        // Cache up to 50 Double instances.
        super(50);
    }

    @Override
    protected final Object create(Object key) {
        // Keys must be Integers or the cast fails. Each miss builds a Double and logs it.
        Integer intVal = (Integer) key;
        KonyApplication.getLogger().log(0, "CommonUtil", "Creating an entry in cached doubles for " + key);
        return new Double(intVal.intValue());
    }
}
