/*
 * Runs SQL through voltmx.db from script text and reads results back from a script array named log
 * or codes. A database from openDatabase runs its transactions later and reports through success,
 * error and statement callbacks, which the test waits for. One from openDatabaseSync runs each
 * transaction inside the call, returns statement results directly and throws on failure. SHOP
 * creates and fills a table in one transaction and defines count to read back the row total, so
 * tests append their own transactions after it.
 */
package com.solvavo.api.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.DatabaseLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * voltmx.db as a script uses it: transactions on Android's SQLite, later through callbacks or
 * within the call, with the Web SQL error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        // Handles live as long as the process; each test has a device of its own.
        DatabaseLib.reset();
    }

    /** Runs the script, then the main looper until the script's log has n entries. */
    private static String logAfter(String script, int n) throws Exception {
        // log is declared ahead of the test's script so callbacks defined there can push to it.
        // run returning false fails the test at once.
        assertTrue(AppDriver.run("var log = [];\n" + script));
        // Script numbers come back as Double. Waiting for at least n entries, not exactly n, lets
        // the assert on the join show any extra entries.
        AppDriver.idleUntil(() -> ((Double) AppDriver.eval("log.length")) >= n);
        return (String) AppDriver.eval("log.join('|')");
    }

    /**
     * The tea name with apostrophes is bound as a parameter, so no quoting is needed. The price 4
     * reads back as 4, not 4.0, in the script's string form. SHOP's done is always the first log
     * entry in the asynchronous tests.
     */
    private static final String SHOP = "var db = voltmx.db.openDatabase('shop', '1.0', 'Shop', 1024);\n"
            + "function failed(e) { log.push('failed ' + e.code); }\n"
            + "function done() { log.push('done'); }\n"
            + "voltmx.db.transaction(db, function (tx) {\n"
            + "  voltmx.db.executeSql(tx, 'CREATE TABLE items (id INTEGER PRIMARY KEY, name TEXT, price REAL)');\n"
            + "  voltmx.db.executeSql(tx, 'INSERT INTO items (name, price) VALUES (?, ?)', [\"O'Brien's tea\", 2.5]);\n"
            + "  voltmx.db.executeSql(tx, 'INSERT INTO items (name, price) VALUES (?, ?)', ['jam', 4]);\n"
            + "}, failed, done);\n"
            + "function count(label) {\n"
            + "  voltmx.db.readTransaction(db, function (tx) {\n"
            + "    voltmx.db.executeSql(tx, 'SELECT count(*) AS n FROM items', null, function (tx, rs) {\n"
            + "      log.push(label + voltmx.db.sqlResultsetRowItem(tx, rs, 0).n);\n"
            + "    });\n"
            + "  }, failed);\n"
            + "}\n";

    @Test
    public void anAsyncTransactionWritesAndReadsRows() throws Exception {
        // The log holds SHOP's done, then the two rows priced over 1 in id order, then this
        // transaction's done. So transactions on one database run one after another in the order
        // they are made.
        assertEquals("done|O'Brien's tea=2.5|jam=4|done", logAfter(SHOP
                + "voltmx.db.transaction(db, function (tx) {\n"
                + "  voltmx.db.executeSql(tx, 'SELECT name, price FROM items WHERE price > ? ORDER BY id', [1], function (tx, rs) {\n"
                + "    for (var i = 0; i < rs.rows.length; i++) {\n"
                + "      var row = voltmx.db.sqlResultsetRowItem(tx, rs, i);\n"
                + "      log.push(row.name + '=' + row.price);\n"
                + "    }\n"
                + "  });\n"
                + "}, failed, done);", 4));
    }

    @Test
    public void aSyncTransactionAnswersWithinTheCall() throws Exception {
        // seen is declared next to db so the transaction's function can fill it and the test can
        // read it once run returns.
        assertTrue(AppDriver.run("var db = voltmx.db.openDatabaseSync('notes', '1.0', 'Notes', 1024), seen;\n"
                + "voltmx.db.transaction(db, function (tx) {\n"
                + "  voltmx.db.executeSql(tx, 'CREATE TABLE notes (id INTEGER PRIMARY KEY, text TEXT)');\n"
                + "  var made = voltmx.db.executeSql(tx, 'INSERT INTO notes (text) VALUES (?)', ['first']);\n"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO notes (text) VALUES (?)', [null]);\n"
                + "  var rs = voltmx.db.executeSql(tx, 'SELECT id, text FROM notes ORDER BY id');\n"
                + "  seen = [made.insertId, made.rowsAffected, rs.rows.length,\n"
                + "    voltmx.db.sqlResultsetRowItem(tx, rs, 0).text, voltmx.db.sqlResultsetRowItem(tx, rs, 1).text].join(',');\n"
                + "});"));
        // insertId 1 and rowsAffected 1 come from the first insert into the new table. The second
        // row's null text becomes an empty last field in join.
        assertEquals("1,1,2,first,", AppDriver.eval("seen"));
        // A row index on a result set with no rows gives undefined rather than throwing, even with
        // the number 1 passed in place of a transaction.
        assertEquals(true, AppDriver.eval("voltmx.db.sqlResultsetRowItem(1, {rows: []}, 0) === undefined"));
    }

    /**
     * Expected trace: SHOP's done; the misspelled SELECT reports the Web SQL syntax code 5 and its
     * transaction still ends in done. The insert into the missing table nowhere fails the second
     * transaction with code 1. count then finds only SHOP's 2 rows, so 'lost' was not kept.
     */
    @Test
    public void aFailedStatementRollsTheTransactionBack() throws Exception {
        // The statement's own error callback takes a bad statement (returning false goes on); one
        // without it fails the transaction, whose insert is undone.
        assertEquals("done|bad 5|done|failed 1|count 2", logAfter(SHOP
                + "voltmx.db.transaction(db, function (tx) {\n"
                + "  voltmx.db.executeSql(tx, 'SELEC * FROM items', null, null, function (tx, e) { log.push('bad ' + e.code); return false; });\n"
                + "}, failed, done);\n"
                + "voltmx.db.transaction(db, function (tx) {\n"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO items (name) VALUES (?)', ['lost']);\n"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO nowhere VALUES (1)');\n"
                + "}, failed, done);\n"
                + "count('count ');", 5));
    }

    @Test
    public void aReadTransactionRefusesAWrite() throws Exception {
        // The DELETE in a read transaction fails it with code 5 and done is not called. count
        // still finds both rows.
        assertEquals("done|failed 5|count 2", logAfter(SHOP
                + "voltmx.db.readTransaction(db, function (tx) {\n"
                + "  voltmx.db.executeSql(tx, 'DELETE FROM items');\n"
                + "}, failed, done);\n"
                + "count('count ');", 3));
    }

    @Test
    public void syncErrorsAreThrownAndUndoTheTransaction() throws Exception {
        // Each attempt pushes the thrown code or 'ok'. The last transaction pushes the number of
        // rows left in notes.
        assertTrue(AppDriver.run("var db = voltmx.db.openDatabaseSync('notes', '1.0', 'Notes', 1024), codes = [];\n"
                + "voltmx.db.transaction(db, function (tx) {\n"
                + "  voltmx.db.executeSql(tx, 'CREATE TABLE notes (text TEXT UNIQUE)');\n"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO notes VALUES (?)', ['kept']);\n"
                + "});\n"
                + "function attempt(f) { try { f(); codes.push('ok'); } catch (e) { codes.push(e.code); } }\n"
                + "attempt(function () { voltmx.db.transaction(db, function (tx) {\n"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO notes VALUES (?)', ['undone']);\n"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO notes VALUES (?)', ['kept']);\n"
                + "}); });\n"
                + "attempt(function () { voltmx.db.readTransaction(db, function (tx) { voltmx.db.executeSql(tx, 'DROP TABLE notes'); }); });\n"
                + "attempt(function () { voltmx.db.transaction(db, function (tx) { voltmx.db.executeSql(tx, 42); }); });\n"
                + "attempt(function () { voltmx.db.transaction(db); });\n"
                + "attempt(function () { voltmx.db.transaction(db, function (tx) { voltmx.db.executeSql(tx, 'SELECT ?', [1, 2]); }); });\n"
                + "voltmx.db.transaction(db, function (tx) {\n"
                + "  codes.push(voltmx.db.executeSql(tx, 'SELECT count(*) AS n FROM notes').rows[0].n);\n"
                + "});"));
        // Trace: 6, the Web SQL constraint code, when the second 'kept' breaks UNIQUE, taking
        // 'undone' with it; 5 for DROP in a read transaction; 201 for a statement that is not a
        // string; 201 for a transaction with no function; 5 for two values bound to one
        // placeholder; 1 row left.
        assertEquals("6,5,201,201,5,1", AppDriver.eval("codes.join(',')"));
        // Android's SQLite cannot encrypt: a database asked for with a key is not opened.
        assertEquals(true, AppDriver.eval("voltmx.db.openDatabaseSync('secret', '1.0', 'Secret', 1024, 'key') === undefined"));
    }
}
