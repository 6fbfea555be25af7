/*
 * Checks that the prepared-statement builders from the factory produce, for table "orders", the
 * exact SQL text and the ordered list of (type, value) pairs to bind. Small helpers build
 * one-column maps that carry a "dataType" entry, fetch a fresh builder for each statement type,
 * and compare what build() returns. Error paths are checked only by the KNYDatabaseException error
 * code: 2900 for missing, empty or null input and an empty table name, and 2902 for malformed
 * values found while building a statement, an IN condition or a bulk insert.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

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
 * The statements the builders give for given input, and the values bound to them in order.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryBuilderTest {

    /**
     * Puts the column name with its value first and "dataType" second, so the map iterates in that
     * order.
     */
    private static LinkedHashMap<String, Object> column(String name, Object value, ObjectAttributeDataType type) {
        LinkedHashMap<String, Object> column = new LinkedHashMap<>();
        column.put(name, value);
        column.put("dataType", type);
        return column;
    }

    /**
     * Every builder targets "orders", which is why every expected statement names [orders].
     */
    private static KNYBasePreparedStatementBuilder builder(KNYPreparedStatementBuilderType type) throws KNYDatabaseException {
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("orders", type);
    }

    private static Pair<KNYSQLType, Object> value(KNYSQLType type, Object value) {
        return new Pair<>(type, value);
    }

    /**
     * Pair equality compares both the type and the value, so an expected Integer 3 would not match
     * 3.0. The query text must also match exactly, including any trailing space.
     */
    private static void assertStatement(String query, List<Pair<KNYSQLType, Object>> values, KNYBasePreparedStatementBuilder builder) throws KNYDatabaseException {
        KNYCUDPreparedStatement statement = (KNYCUDPreparedStatement) builder.build();
        assertEquals(query, statement.getQuery());
        assertEquals(values, statement.getValuesWithType());
    }

    /**
     * Gives the error code of the failed build and fails the test if build succeeds. The final
     * return only satisfies the compiler.
     */
    private static int code(KNYBasePreparedStatementBuilder builder) {
        try {
            builder.build();
        } catch (KNYDatabaseException e) {
            return e.getErrorCode();
        }
        fail("built");
        return 0;
    }

    @Test
    public void insertWhereLikeAndInStatementsWithTheirValues() throws Exception {
        // One column of each of four data types, in the order the statement must list them.
        List<LinkedHashMap<String, Object>> row = Arrays.asList(column("id", 7, ObjectAttributeDataType.INTEGER),
                column("item", "pen", ObjectAttributeDataType.TEXT), column("price", 2.5, ObjectAttributeDataType.NUMERIC),
                column("gift", true, ObjectAttributeDataType.BOOLEAN));
        // NUMERIC binds as SQLREAL and BOOLEAN as SQLINT, but the value itself is unchanged: true
        // stays true and is not turned into 1.
        List<Pair<KNYSQLType, Object>> rowValues = Arrays.asList(value(KNYSQLType.SQLINT, 7), value(KNYSQLType.SQLTEXT, "pen"),
                value(KNYSQLType.SQLREAL, 2.5), value(KNYSQLType.SQLINT, true));
        assertStatement("INSERT INTO [orders] ([id], [item], [price], [gift]) VALUES (?, ?, ?, ?) ", rowValues,
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate).addInsertValuesMap(row));
        // Only the leading keyword differs from the plain create statement; the columns and values
        // are identical.
        assertStatement("INSERT OR REPLACE INTO [orders] ([id], [item], [price], [gift]) VALUES (?, ?, ?, ?) ", rowValues,
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace).addInsertValuesMap(row));

        // Unlike the map insert, the bulk form writes its column list without spaces and has no
        // trailing space. Values are bound row by row, then column by column within a row.
        ArrayList<Pair<String, KNYSQLType>> columns = new ArrayList<>(Arrays.asList(new Pair<>("id", KNYSQLType.SQLINT), new Pair<>("item", KNYSQLType.SQLTEXT)));
        ArrayList<ArrayList<Object>> rows = new ArrayList<>();
        rows.add(new ArrayList<Object>(Arrays.asList(1, "pen")));
        rows.add(new ArrayList<Object>(Arrays.asList(2, "ink")));
        assertStatement("INSERT INTO [orders] ([id],[item]) VALUES (?, ?), (?, ?)",
                Arrays.asList(value(KNYSQLType.SQLINT, 1), value(KNYSQLType.SQLTEXT, "pen"), value(KNYSQLType.SQLINT, 2), value(KNYSQLType.SQLTEXT, "ink")),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                        .addBulkInsertColumnValues(new KNYBulkInsertColumnValuesBuilder(columns, rows).build()));

        List<LinkedHashMap<String, Object>> where = Arrays.asList(column("id", 7, ObjectAttributeDataType.INTEGER), column("item", "pen", ObjectAttributeDataType.TEXT));
        // Several equality maps are joined with AND, in list order.
        assertStatement("DELETE FROM [orders] WHERE [id] = ? AND [item] = ? ",
                Arrays.asList(value(KNYSQLType.SQLINT, 7), value(KNYSQLType.SQLTEXT, "pen")),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete).addWhereConditionMap(where));
        // The SET values are bound before the WHERE values, whatever order the builder calls come
        // in. The Integer 3 keeps its Java type under SQLREAL.
        assertStatement("UPDATE [orders] SET [price] = ? , [item] = ? WHERE [id] = ? ",
                Arrays.asList(value(KNYSQLType.SQLREAL, 3), value(KNYSQLType.SQLTEXT, "cap"), value(KNYSQLType.SQLINT, 7)),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                        .addUpdateColumnsMap(Arrays.asList(column("price", 3, ObjectAttributeDataType.NUMERIC), column("item", "cap", ObjectAttributeDataType.TEXT)))
                        .addWhereConditionMap(Collections.singletonList(column("id", 7, ObjectAttributeDataType.INTEGER))));
        // LIKE patterns are bound as ordinary text values, with their % wildcards kept as given.
        assertStatement("SELECT * FROM [orders] WHERE [item] LIKE ? AND [note] LIKE ? ",
                Arrays.asList(value(KNYSQLType.SQLTEXT, "p%"), value(KNYSQLType.SQLTEXT, "%gift%")),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                        .addLikeConditionMap(Arrays.asList(column("item", "p%", ObjectAttributeDataType.TEXT), column("note", "%gift%", ObjectAttributeDataType.TEXT))));

        ArrayList<Pair<KNYSQLType, Object>> ids = new ArrayList<>(Arrays.asList(value(KNYSQLType.SQLINT, 1), value(KNYSQLType.SQLINT, 2), value(KNYSQLType.SQLINT, 3)));
        // IN with a list of three values expands to "( ?, ?, ? )", while NOT_IN with a single pair
        // gives "( ? )". The and/or parts follow in call order with no parentheses added.
        KNYWhereConditionBuilder in = new KNYWhereConditionBuilder(new KNYConditionBuilder("id", KNYConditionalOperators.IN, ids).build())
                .and(new KNYConditionBuilder("item", KNYConditionalOperators.NOT_IN, value(KNYSQLType.SQLTEXT, "ink")).build())
                .or(new KNYConditionBuilder("price", KNYConditionalOperators.GREATER_THAN, value(KNYSQLType.SQLREAL, 9.5)).build());
        // The key is the column and the value its direction; lower-case "desc" comes out as DESC.
        HashMap<String, Object> newestFirst = new HashMap<>();
        newestFirst.put("id", "desc");
        // LIMIT 10 and OFFSET 20 are bound as SQLINT after all the condition values, in that
        // order.
        assertStatement("SELECT [item], [price] FROM [orders] WHERE [id] IN ( ?, ?, ? ) AND [item] NOT IN ( ? ) OR [price] > ? ORDER BY [id] DESC LIMIT ? OFFSET ? ",
                Arrays.asList(value(KNYSQLType.SQLINT, 1), value(KNYSQLType.SQLINT, 2), value(KNYSQLType.SQLINT, 3), value(KNYSQLType.SQLTEXT, "ink"),
                        value(KNYSQLType.SQLREAL, 9.5), value(KNYSQLType.SQLINT, 10), value(KNYSQLType.SQLINT, 20)),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                        .addProjectionColumns(Arrays.asList("item", "price")).addWhereConditionBuilder(in)
                        .addOrderByMap(Collections.singletonList(newestFirst)).addLimitCondition(10, 20));
    }

    @Test
    public void oneConditionSourceCountsAndCreateTakesNone() throws Exception {
        List<LinkedHashMap<String, Object>> where = Collections.singletonList(column("id", 7, ObjectAttributeDataType.INTEGER));
        List<LinkedHashMap<String, Object>> like = Collections.singletonList(column("item", "p%", ObjectAttributeDataType.TEXT));
        KNYWhereConditionBuilder built = new KNYWhereConditionBuilder(new KNYConditionBuilder("price", KNYConditionalOperators.LESS_THAN, value(KNYSQLType.SQLREAL, 5)).build());
        // The condition builder comes first, then the equality map, the LIKE map and the raw string.
        assertStatement("DELETE FROM [orders] WHERE [price] < ? ", Collections.singletonList(value(KNYSQLType.SQLREAL, 5)),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                        .addWhereConditionAsAString("id > 0").addLikeConditionMap(like).addWhereConditionMap(where).addWhereConditionBuilder(built));
        // With no condition builder, the equality map wins over both the LIKE map and the raw
        // string.
        assertStatement("DELETE FROM [orders] WHERE [id] = ? ", Collections.singletonList(value(KNYSQLType.SQLINT, 7)),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                        .addWhereConditionAsAString("id > 0").addLikeConditionMap(like).addWhereConditionMap(where));
        // The raw string is copied into the statement as written and binds nothing, so the value
        // list is empty.
        assertStatement("DELETE FROM [orders] WHERE id > 0 ", Collections.<Pair<KNYSQLType, Object>>emptyList(),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete).addWhereConditionAsAString("id > 0"));
        // A create statement ignores conditions.
        assertStatement("INSERT INTO [orders] ([id]) VALUES (?) ", Collections.singletonList(value(KNYSQLType.SQLINT, 7)),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate).addInsertValuesMap(where).addWhereConditionMap(like));
        // REAL falls to SQLDEFAULT, which the database binds as NULL.
        assertStatement("INSERT INTO [orders] ([price]) VALUES (?) ", Collections.singletonList(value(KNYSQLType.SQLDEFAULT, 2.5)),
                builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                        .addInsertValuesMap(Collections.singletonList(column("price", 2.5, ObjectAttributeDataType.REAL))));
    }

    @Test
    public void invalidInputGivesItsCode() throws Exception {
        // A create builder with no insert values is refused when it is built.
        assertEquals(2900, code(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)));
        // An update whose only column map has no entries is refused with the same code.
        assertEquals(2900, code(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addUpdateColumnsMap(Collections.singletonList(new LinkedHashMap<String, Object>()))));
        List<LinkedHashMap<String, Object>> withNull = new ArrayList<>();
        withNull.add(null);
        // A null entry in the condition list also gives 2900.
        assertEquals(2900, code(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead).addWhereConditionMap(withNull)));
        try {
            // An empty table name is refused by the factory itself, before any builder exists.
            KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            fail("no table");
        } catch (KNYDatabaseException e) {
            assertEquals(2900, e.getErrorCode());
        }
        // A map without its dataType fails while building.
        LinkedHashMap<String, Object> untyped = new LinkedHashMap<>();
        untyped.put("id", 1);
        assertEquals(2902, code(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate).addInsertValuesMap(Collections.singletonList(untyped))));
        try {
            // IN with an empty value list fails while the condition is built, before any statement
            // builder is involved.
            new KNYConditionBuilder("id", KNYConditionalOperators.IN, new ArrayList<Pair<KNYSQLType, Object>>()).build();
            fail("no values");
        } catch (KNYDatabaseException e) {
            assertEquals(2902, e.getErrorCode());
        }
        ArrayList<ArrayList<Object>> shortRow = new ArrayList<>();
        shortRow.add(new ArrayList<Object>(Collections.singletonList(1)));
        try {
            // One value against two declared columns is refused when the bulk values are built.
            new KNYBulkInsertColumnValuesBuilder(new ArrayList<>(Arrays.asList(new Pair<>("id", KNYSQLType.SQLINT), new Pair<>("item", KNYSQLType.SQLTEXT))), shortRow).build();
            fail("short row");
        } catch (KNYDatabaseException e) {
            assertEquals(2902, e.getErrorCode());
        }
    }
}
