/*
 * Batches statements in insertion order and reports a batch when either the count or the UTF-8
 * byte total reaches its limit. It has no locking of its own, and the core only calls it under its
 * lock.
 */
package com.wellato.logger.Core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds statements for the persistors that write in batches (file and network) until
 * statementsLimit statements or bytesLimit bytes (of their lines, UTF-8) are held, or a flush.
 */
final class LogAccumulator {
    private final List<LogStatement> statements = new ArrayList<LogStatement>();
    /**
     * Running UTF-8 size of the held lines, reset to zero by drain.
     */
    private int bytes;
    private int statementsLimit;
    private int bytesLimit;

    LogAccumulator(int statementsLimit, int bytesLimit) {
        setLimits(statementsLimit, bytesLimit);
    }

    void setLimits(int statementsLimit, int bytesLimit) {
        this.statementsLimit = statementsLimit;
        this.bytesLimit = bytesLimit;
    }

    /**
     * Adds a statement; returns the statements held, in order, once a limit is reached (and holds
     * none after), or null while under both limits.
     */
    List<LogStatement> add(LogStatement statement) {
        statements.add(statement);
        // statement.line must already be set. With limits of 10 and 1024 and lines of 300 bytes,
        // the fourth add reaches 1200 bytes and drains.
        bytes += statement.line.getBytes(StandardCharsets.UTF_8).length;
        // A limit of zero or less drains on every add.
        if (statements.size() >= statementsLimit || bytes >= bytesLimit)
            return drain();
        return null;
    }

    /*
        The statements held, in order; none are held after
    */
    List<LogStatement> drain() {
        List<LogStatement> batch = new ArrayList<LogStatement>(statements);
        statements.clear();
        bytes = 0;
        return batch;
    }
}
