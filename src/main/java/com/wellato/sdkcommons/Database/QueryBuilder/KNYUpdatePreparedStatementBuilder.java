/*
 * Builds a parameterized UPDATE statement. The SET part comes from the update columns map and is
 * followed by the shared where clause, with values gathered by the base class. Database errors are
 * logged and rethrown; other runtime errors are wrapped with code 2902.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

/**
 * UPDATE of the update columns (one column and its value per map) where the condition holds.
 */
public class KNYUpdatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    KNYUpdatePreparedStatementBuilder(String tableName) {
        super(tableName);
        _queryPrefix = "UPDATE [" + tableName + "] SET ";
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // Runs before the skipValidation check, so the update columns are always validated
            // even when the conditions are not.
            validateInsertOrUpdateColumnsMap(_updateColumnsMap);
            if (!skipValidation()) {
                validateListOfMaps(_whereConditionMap);
                validateListOfMaps(_likeConditionMap);
            }
            // The SET pairs use "=" between column and placeholder and "," between pairs, and the
            // where clause follows.
            String query = _queryPrefix + getColumnAndPlaceholderSubstring(_updateColumnsMap, "=", ",") + buildWhereCondition();
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException dbException) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : Invalid updateColumnsMap, " + dbException.getMessage());
            throw dbException;
        } catch (RuntimeException e) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error :" + e.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }
        return _statement;
    }
}
