/*
 * Builds the WHERE text by plain concatenation, with no parentheses around or between conditions,
 * so new KNYWhereConditionBuilder(a).or(b).and(c) reads in SQL as a OR (b AND c), since AND binds
 * first.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;

import java.util.ArrayList;

/**
 * Joins built conditions with AND / OR, left to right, into the text after WHERE; the values
 * follow in the same order.
 */
public class KNYWhereConditionBuilder {
    private final StringBuilder _whereCondition = new StringBuilder();
    private final ArrayList<Pair<KNYSQLType, Object>> _values = new ArrayList<>();

    /**
     * The first condition comes in through the constructor, so the text never starts with a
     * keyword.
     */
    public KNYWhereConditionBuilder(KNYConditionBuilder condition) {
        append(condition);
    }

    public KNYWhereConditionBuilder and(KNYConditionBuilder condition) {
        // The keyword follows the previous condition's text directly, so that text must supply the
        // separating space.
        _whereCondition.append("AND ");
        return append(condition);
    }

    public KNYWhereConditionBuilder or(KNYConditionBuilder condition) {
        _whereCondition.append("OR ");
        return append(condition);
    }

    private KNYWhereConditionBuilder append(KNYConditionBuilder condition) {
        _whereCondition.append(condition.getCondition());
        // Values are added in the order the conditions are joined, which matches the order of
        // their placeholders in the text.
        _values.addAll(condition.getValues());
        return this;
    }

    public String getWhereCondition() {
        return _whereCondition.toString();
    }

    public ArrayList<Pair<KNYSQLType, Object>> getValues() {
        return _values;
    }
}
