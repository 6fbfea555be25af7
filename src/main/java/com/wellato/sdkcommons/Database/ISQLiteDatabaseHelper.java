/*
 * Declares what the SDK code needs from an open SQLite database: batch execution of raw or
 * prepared statements, single inserts returning a long, selects returning rows as column-to-value
 * maps, and a table existence check. Every method reports failures as KNYDatabaseException.
 */
package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.List;

/**
 * An open database: statements run in transactions, selects give one map per row.
 */
public interface ISQLiteDatabaseHelper {

    void executeQueries(List<String> queries, boolean IsRollback) throws KNYDatabaseException;

    void executePreparedStatements(List<KNYPreparedStatement> queries, boolean IsRollback) throws KNYDatabaseException;

    long executeSingleInsertStatement(KNYPreparedStatement query) throws KNYDatabaseException;

    List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException;

    List<HashMap<String, Object>> executeSelectPreparedStatements(String sqlQuery, String... values) throws KNYDatabaseException;

    boolean isTableFound(String tableName) throws KNYDatabaseException;
}
