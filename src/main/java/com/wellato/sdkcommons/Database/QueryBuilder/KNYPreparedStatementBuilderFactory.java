/*
 * Creates a statement builder from a table name and a builder type, rejecting missing input first.
 * Create and InsertOrReplace share one builder class, told apart by a flag; Read and Update have
 * their own builders, and Delete falls to the default branch.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

/**
 * Gives the statement builder of a type for a table.
 */
public class KNYPreparedStatementBuilderFactory {

    public static KNYBasePreparedStatementBuilder getPreparedStatementForTableName(String tableName, KNYPreparedStatementBuilderType type) throws KNYDatabaseException {
        // An empty name or a null type fails with code 2900 before any builder is made.
        if (KNYCommonUtility.isNullOrEmptyString(tableName) || type == null) {
            KNYLoggerUtility.getSharedInstance().logError("Table name or builder type is null or empty");
            String msg = String.format("%s: %s", "Validation failed in prepared statement builder", "Table name or builder type is null or empty");
            throw new KNYDatabaseException(2900, "SDKCommonsDomain", msg);
        }
        switch (type) {
            case KSPreparedStatementBuilderTypeCreate:
                // The boolean selects plain insert (false) or insert-or-replace (true) in the same
                // builder.
                return new KNYCreatePreparedStatementBuilder(tableName, false);
            case KSPreparedStatementBuilderTypeInsertOrReplace:
                return new KNYCreatePreparedStatementBuilder(tableName, true);
            case KSPreparedStatementBuilderTypeRead:
                return new KNYReadPreparedStatementBuilder(tableName);
            case KSPreparedStatementBuilderTypeUpdate:
                return new KNYUpdatePreparedStatementBuilder(tableName);
            default:
                // Delete arrives here through default, as does any constant without its own case.
                return new KNYDeletePreparedStatementBuilder(tableName);
        }
    }
}
