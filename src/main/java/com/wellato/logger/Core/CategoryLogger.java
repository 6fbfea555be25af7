/*
 * Per-name statement factory: the core keeps one instance per tag and asks it for each statement
 * that passes the level check.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.LogLevel;

import java.util.Hashtable;

/**
 * The logger of one category (the name a facade is made with): makes its statements, stamped
 * with the time they are logged and a copy of their details, so that the caller's table may
 * change afterwards.
 */
final class CategoryLogger {
    private final String name;

    CategoryLogger(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    LogStatement createStatement(LogLevel level, Hashtable<Object, Object> details) {
        // The time is read here, when the statement is made under the core's lock, and not when
        // the statement is later persisted.
        return new LogStatement(level, name, System.currentTimeMillis(), new Hashtable<Object, Object>(details));
    }
}
