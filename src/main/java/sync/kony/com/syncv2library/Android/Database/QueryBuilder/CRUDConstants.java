/*
 * A holder whose only member is the nested Criteria enum; it has no fields or methods.
 */
package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

public class CRUDConstants {
    /**
     * How a record operation picks its rows: by primary keys, by a column-value map, by a where
     * string, or all rows.
     */
    public enum Criteria {
        PRIMARY_KEYS,
        WHERE_CONDITION_AS_A_MAP,
        WHERE_CONDITION_AS_A_STRING,
        NONE
    }
}
