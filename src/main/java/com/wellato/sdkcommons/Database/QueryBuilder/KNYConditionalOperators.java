/*
 * Maps each condition operator to its SQL spelling, which query text is built from.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * The operators of a KNYConditionBuilder, as written in SQL.
 */
public enum KNYConditionalOperators {
    EQUAL("="),
    NOT_EQUAL("!="),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL("<="),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUAL(">="),
    LIKE("LIKE"),
    NOT_LIKE("NOT LIKE"),
    IN("IN"),
    NOT_IN("NOT IN");

    private final String operatorString;

    /**
     * Each constant's string is fixed here and read back with getOperatorString.
     */
    KNYConditionalOperators(String operatorString) {
        this.operatorString = operatorString;
    }

    public String getOperatorString() {
        return operatorString;
    }
}
