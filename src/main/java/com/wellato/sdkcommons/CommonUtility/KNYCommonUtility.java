/*
 * Null-safe string and list emptiness checks.
 */
package com.wellato.sdkcommons.CommonUtility;

import java.util.List;

public class KNYCommonUtility {

    /** A string with at least one character that is not white space. */
    public static boolean isValidString(String value) {
        // Differs from isNullOrEmptyString: "  " fails here but counts as non-empty there.
        return value != null && value.trim().length() > 0;
    }

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
