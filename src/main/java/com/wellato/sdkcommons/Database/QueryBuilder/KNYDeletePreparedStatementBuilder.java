/*
 * Builds a parameterized DELETE statement. build optionally validates the condition maps, joins
 * the fixed prefix with the shared where clause, and pairs it with the collected values. It logs
 * failures, rethrows database errors as they are, and wraps other runtime errors.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

/**
 * DELETE of the rows where the condition holds.
 */
public class KNYDeletePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    KNYDeletePreparedStatementBuilder(String tableName) {
        super(tableName);
        // The table name goes inside brackets, so names with spaces or keywords stay one
        // identifier.
        _queryPrefix = "DELETE FROM [" + tableName + "] ";
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // When skipValidation is true, the where and like maps are used without checks.
            if (!skipValidation()) {
                validateListOfMaps(_whereConditionMap);
                validateListOfMaps(_likeConditionMap);
            }
            _statement = new KNYCUDPreparedStatement(_queryPrefix + buildWhereCondition(), getPreparedStatementValues());
        } catch (KNYDatabaseException dbException) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : " + dbException.getMessage());
            throw dbException;
        } catch (RuntimeException e) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error :" + e.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }
        return _statement;
    }
}
