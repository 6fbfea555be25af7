/*
 * Drives the SQLite cipher helper end to end under Robolectric. It opens a keyed database file,
 * creates a table, runs builder-made inserts and raw SQL with and without rollback, and reads rows
 * back as maps of column to value. Failures are checked by KNYDatabaseException codes: 2003 for a
 * failed write, 2001 for a failed select and 2006 for opening the file with the wrong key or none.
 */
package com.wellato.sdkcommons.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The encrypted database as the offline-objects engine uses it: set up with a key, tables,
 * statements from the builders in transactions, selects; a failed transaction rolls back and a
 * wrong key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteCipherDatabaseHelperTest {
    /**
     * Set again before each test from the started app.
     */
    private Context context;

    @Before
    public void startApp() throws Exception {
        // The app must be started first, or there is no application context to fetch.
        AppDriver.startApp();
        context = KonyMain.getAppContext();
    }

    private static LinkedHashMap<String, Object> column(String name, Object value, ObjectAttributeDataType type) {
        LinkedHashMap<String, Object> column = new LinkedHashMap<>();
        column.put(name, value);
        column.put("dataType", type);
        return column;
    }

    /**
     * Inserts into the primary-key column id, so reusing an id makes the statement fail.
     */
    private static KNYPreparedStatement insert(int id, String item, double price) throws KNYDatabaseException {
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("orders", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                .addInsertValuesMap(Arrays.asList(column("id", id, ObjectAttributeDataType.INTEGER),
                        column("item", item, ObjectAttributeDataType.TEXT), column("price", price, ObjectAttributeDataType.NUMERIC)))
                .build();
    }

    /**
     * Gives the error code of the call and fails the test if it throws nothing.
     */
    private static int code(ThrowingRunnable call) {
        try {
            call.run();
        } catch (KNYDatabaseException e) {
            return e.getErrorCode();
        }
        fail("no KNYDatabaseException");
        return 0;
    }

    /**
     * Lets lambdas throw the checked KNYDatabaseException, which Runnable cannot.
     */
    private interface ThrowingRunnable {
        void run() throws KNYDatabaseException;
    }

    @Test
    public void keyedDatabaseRunsStatementsRollsBackAndRefusesAnotherKey() throws Exception {
        final ISQLiteDatabaseHelper db = SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, "orders.db", "s3cret");
        // The true flag asks for rollback on failure.
        db.executeQueries(Collections.singletonList("CREATE TABLE orders (id INTEGER PRIMARY KEY, item TEXT, price NUMERIC)"), true);
        assertTrue(db.isTableFound("orders"));
        assertFalse(db.isTableFound("customers"));

        db.executePreparedStatements(Arrays.asList(insert(1, "pen", 2.5), insert(2, "ink", 7.0)), true);
        // For an INTEGER PRIMARY KEY, SQLite makes the rowid equal the id, so the insert returns
        // 3.
        assertEquals(3L, db.executeSingleInsertStatement(insert(3, "pad", 4.25)));

        // A statement that fails rolls the whole transaction back.
        assertEquals(2003, code(() -> db.executePreparedStatements(Arrays.asList(insert(4, "cap", 1.0), insert(1, "twice", 1.0)), true)));
        // The insert into a missing table fails, so the row with id 5 is undone as well.
        assertEquals(2003, code(() -> db.executeQueries(Arrays.asList("INSERT INTO orders VALUES (5, 'box', 3)", "INSERT INTO missing VALUES (1)"), true)));

        // The parameter is passed as the string "3". price > 3 keeps 7.0 and 4.25 and drops 2.5,
        // and ORDER BY id puts id 2 before id 3.
        List<HashMap<String, Object>> rows = db.executeSelectPreparedStatements("SELECT id, item, price FROM orders WHERE price > ? ORDER BY id", "3");
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(0).get("id"));
        assertEquals("ink", rows.get(0).get("item"));
        // SQLite's NUMERIC affinity stores 7.0 as the integer 7, while 4.25 stays a real.
        assertEquals(7, rows.get(0).get("price"));
        assertEquals(4.25, rows.get(1).get("price"));
        // Three rows show that both failed transactions left nothing behind.
        assertEquals(3, db.executeSelectQuery("SELECT * FROM orders").size());

        // A wrong key is refused, and so is opening the same file through getDBInstance.
        assertEquals(2006, code(() -> SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, "orders.db", "guess")));
        assertEquals(2006, code(() -> SQLiteCipherDatabaseHelper.getDBInstance(context, "orders.db")));
        // The right key still opens the file after those refusals.
        ISQLiteDatabaseHelper reopened = SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, "orders.db", "s3cret");
        assertEquals(3, reopened.executeSelectQuery("SELECT * FROM orders").size());
    }

    @Test
    public void withoutRollbackAFailedStatementIsSkippedAndTheRestCommit() throws Exception {
        final ISQLiteDatabaseHelper db = SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, "", null);
        // With the false flag, the insert into a missing table is skipped and the row with id 9
        // still commits.
        db.executeQueries(Arrays.asList("CREATE TABLE orders (id INTEGER PRIMARY KEY, item TEXT, price NUMERIC)",
                "INSERT INTO missing VALUES (1)", "INSERT INTO orders VALUES (9, 'tag', 1)"), false);
        // The duplicate id 9 is skipped while ids 1 and 2 commit, leaving three rows in all.
        db.executePreparedStatements(Arrays.asList(insert(1, "pen", 2.5), insert(9, "again", 1.0), insert(2, "ink", 7.0)), false);
        assertEquals(3, db.executeSelectQuery("SELECT * FROM orders").size());

        // A single insert always rolls back; a value that is not an integer fails SQLINT's binding.
        assertEquals(2003, code(() -> db.executeSingleInsertStatement(insert(9, "again", 1.0))));
        // SQLINT is paired here with the value 12.5.
        ArrayList<android.util.Pair<KNYSQLType, Object>> values = new ArrayList<>();
        values.add(new android.util.Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, 12.5));
        assertEquals(2003, code(() -> db.executePreparedStatements(Collections.<KNYPreparedStatement>singletonList(
                new KNYCUDPreparedStatement("INSERT INTO orders (id) VALUES (?)", values)), true)));
        // A select on a missing table gives the read code 2001, not the write code.
        assertEquals(2001, code(() -> db.executeSelectQuery("SELECT * FROM missing")));
    }
}
