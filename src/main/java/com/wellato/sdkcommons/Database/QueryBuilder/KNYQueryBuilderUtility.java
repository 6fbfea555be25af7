/*
 * Builds placeholder lists for parameterized SQL.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public class KNYQueryBuilderUtility {

    /** "?, ?, ?" for 3. */
    public static String getPlaceholderStringForCount(int count) {
        // A count of zero or less gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ", ?");
        }
        return builder.toString();
    }
}
