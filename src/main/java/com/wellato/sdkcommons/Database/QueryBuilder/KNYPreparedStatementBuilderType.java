/*
 * Lists the statement kinds that the factory can build.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public enum KNYPreparedStatementBuilderType {
    KSPreparedStatementBuilderTypeCreate,
    KSPreparedStatementBuilderTypeRead,
    KSPreparedStatementBuilderTypeUpdate,
    KSPreparedStatementBuilderTypeDelete,
    KSPreparedStatementBuilderTypeInsertOrReplace
}
