/*
 * Builds a single condition of the form "[column] operator placeholders" together with its typed
 * values. Both constructors only store their inputs. build() validates and then renders, and
 * getCondition returns null until it has run. IN and NOT_IN get their placeholders wrapped in
 * parentheses.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

@SuppressWarnings(value = {"WeakerAccess", "unused"})
public class KNYConditionBuilder {
	private String TAG = "KNYConditionBuilder";
	private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();
	private String _columnName;
	private KNYConditionalOperators _operator;
	// Initialised eagerly so a null constructor argument leaves it empty, which validateValues
	// then rejects.
	private ArrayList<Pair<KNYSQLType, Object>> _values = new ArrayList<>();
	private String _conditionString;

	public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, Pair<KNYSQLType, Object> value) {
		this._columnName = columnName;
		this._operator = operator;
		if (value != null)
			_values.add(value);
	}

	// The given pairs are copied into this builder's own list, so later changes to the caller's
	// list have no effect here.
	public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, ArrayList<Pair<KNYSQLType, Object>> values) {
		this._columnName = columnName;
		this._operator = operator;
		if (values != null)
			this._values.addAll(values);
	}

	public String getCondition() {
		return _conditionString;
	}

	// Returns the internal list itself, not a copy.
	public ArrayList<Pair<KNYSQLType, Object>> getValues() {
		return _values;
	}

	public KNYConditionBuilder build() throws KNYDatabaseException {
		validateParameters();
		buildCondition();

		return this;
	}


	private void validateParameters() throws KNYDatabaseException {
		if (_columnName == null || _operator == null) {
			logger.logError(TAG + "ColumnName or Operator cannot be null for a condition.");
			throw new KNYDatabaseException(2902,
					"SDKCommonsDomain",
					"ColumnName or Operator cannot be null for a condition.");
		}

		validateValues();
	}

	// Requires at least one pair, no null pair and no null SQL type. A null value in a pair's
	// second slot is accepted.
	private void validateValues() throws KNYDatabaseException {
		if (_values.isEmpty()) {
			logger.logError(TAG + "Provided values for the condition cannot be null/empty.");
			throw new KNYDatabaseException(2902,
					"SDKCommonsDomain",
					"Provided values for the condition cannot be null/empty.");
		}

		for (Pair<KNYSQLType, Object> value : _values) {
			if (value == null) {
				logger.logError(TAG + "Pair sent as a value for a condition cannot be null.");
				throw new KNYDatabaseException(2902,
						"SDKCommonsDomain",
						"Pair sent as a value for a condition cannot be null.");
			} else if (value.first == null) {
				logger.logError(TAG + "Datatype sent in the pair of provided values cannot be null.");
				throw new KNYDatabaseException(2902,
						"SDKCommonsDomain",
						"Datatype sent in the pair of provided values cannot be null.");
			}
		}
	}


	// Example: column "id" with the IN operator and two values gives "[id] ", the operator text, a
	// space, then "( ?, ? ) ".
	private void buildCondition() {
		StringBuilder condition = new StringBuilder();
		condition.append("[").append(_columnName).append("] ").append(_operator.getOperatorString()).append(" ").append(getPlaceholderString());
		_conditionString = condition.toString();
	}

	// Trace: two values give "?, ? ", and for IN or NOT_IN the parentheses turn it into "( ?, ? )
	// ". One value with another operator gives "? ". Every result ends with a space.
	private String getPlaceholderString() {
		StringBuilder builder = new StringBuilder();
		int tempLen = _values.size();
		String delim = "";
		while (tempLen > 0) {
			builder.append(delim);
			builder.append("?");
			tempLen--;
			delim = ", ";
		}
		builder.append(" ");

		if (_operator.equals(KNYConditionalOperators.NOT_IN) || _operator.equals(KNYConditionalOperators.IN)) {
			builder.insert(0, "( ");
			builder.append(") ");
		}
		return builder.toString();
	}
}
