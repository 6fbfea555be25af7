/*
 * Checks a list of column name/type pairs and rows of values for a multi-row insert, then renders
 * the "(columns) VALUES (...), (...)" part of an INSERT. build() must run before getQuery, which
 * returns null until then. getPreparedStatementValues flattens the rows in row-major order and
 * tags each value with its column's SQL type, which matches the order of the placeholders.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings(value = {"unused", "WeakerAccess"})
public class KNYBulkInsertColumnValuesBuilder {

	private String TAG = this.getClass().getSimpleName();
	private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();
	private ArrayList<Pair<String, KNYSQLType>> _columns;
	private ArrayList<ArrayList<Object>> _values;
	private String _query;

	// Both lists are kept by reference. Changing them after build() alters
	// getPreparedStatementValues but not the query text already built.
	public KNYBulkInsertColumnValuesBuilder(ArrayList<Pair<String, KNYSQLType>> _columns,
											ArrayList<ArrayList<Object>> _values) {
		this._columns = _columns;
		this._values = _values;
	}

	public KNYBulkInsertColumnValuesBuilder build() throws KNYDatabaseException {
		validateColumns();
		validateValues();
		buildQuery();
		return this;
	}

	private void validateColumns() throws KNYDatabaseException {
		if (KNYCommonUtility.isNullOrEmptyList(_columns)) {
			logger.logError(TAG + " : validateColumns : Columns cannot be null or empty");
			throw new KNYDatabaseException(2902,
					"SDKCommonsDomain",
					"Columns cannot be null or empty");
		}

		for (Pair<String, KNYSQLType> column : _columns) {
			if (column == null || column.first == null || column.second == null) {
				logger.logError(TAG + " : validateColumns : Column datatype pair or column name or datatype cannot be null or empty");
				throw new KNYDatabaseException(2902,
						"SDKCommonsDomain",
						"Column datatype pair or column name or datatype cannot be null or empty");
			}
		}
	}

	// Reads _columns.size(), so it relies on validateColumns having passed first, which build()
	// ensures by calling them in that order.
	private void validateValues() throws KNYDatabaseException {
		if (KNYCommonUtility.isNullOrEmptyList(_values)) {
			logger.logError(TAG + " : validateValues : List of values cannot be NULL or empty.");
			throw new KNYDatabaseException(2902,
					"SDKCommonsDomain",
					"List of values cannot be NULL or empty.");
		}

		for (ArrayList<Object> value : _values) {
			if (KNYCommonUtility.isNullOrEmptyList(value)) {
				logger.logError(TAG + " : validateValues : List of values cannot be NULL or empty.");
				throw new KNYDatabaseException(2902,
						"SDKCommonsDomain",
						"List of values cannot be NULL or empty.");
			}

			// Every row must carry exactly one value per column; for example, three columns with a
			// two-value row fail with code 2902.
			if (value.size() != _columns.size()) {
				logger.logError(TAG + " : validateValues : Column names and values should have equal number of elements.");
				throw new KNYDatabaseException(2902,
						"SDKCommonsDomain",
						"Column names and values should have equal number of elements.");
			}
		}

	}

	private void buildQuery() {
		String columnNames = buildColumnNamesSubstring();
		String values = buildValuesSubstring();
		_query = columnNames + values;
	}

	// Example: columns id and name give "([id],[name]) ".
	private String buildColumnNamesSubstring() {
		StringBuilder builder = new StringBuilder("(");
		String delim = "";
		for (Pair<String, KNYSQLType> pair : _columns) {
			builder.append(delim).append("[").append(pair.first).append("]");
			delim = ",";
		}
		builder.append(") ");
		return builder.toString();
	}

	// Emits one parenthesized placeholder group per row, sized to that row, with groups separated
	// by ", ". For example, two rows give "VALUES (…), (…)".
	private String buildValuesSubstring() {
		StringBuilder builder = new StringBuilder("VALUES ");
		String delim = "";
		int placeholderCount;
		for (ArrayList<Object> value : _values) {
			builder.append(delim);
			builder.append("(");
			placeholderCount = value.size();
			builder.append(KNYQueryBuilderUtility.getPlaceholderStringForCount(placeholderCount));
			builder.append(")");
			delim = ", ";
		}
		return builder.toString();
	}

	public String getQuery() {
		return _query;
	}

	// The column iterator restarts for each row, so the k-th value of every row gets the k-th
	// column's type. Example: columns (id,SQLINT) and (name,SQLTEXT) with rows [1,"a"] and [2,"b"]
	// give (SQLINT,1), (SQLTEXT,"a"), (SQLINT,2), (SQLTEXT,"b"). A row longer than the columns
	// would exhaust the iterator, which is why build() validates first.
	public ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
		ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(32);
		for (ArrayList<Object> value : _values) {
			Iterator<Pair<String, KNYSQLType>> dataType = _columns.iterator();
			for (Object val : value) {
				Pair<KNYSQLType, Object> pair = new Pair<>(dataType.next().second, val);
				values.add(pair);
			}
		}
		return values;
	}
}
