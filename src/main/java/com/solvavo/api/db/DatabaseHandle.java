/*
 * Opens one database file in the app's database folder and runs script transactions on it.
 * performTransaction builds a Transaction and runs it either inside the call or posted to the
 * script thread through DbTaskRunner. Each Transaction opens a SQLite transaction, registers
 * itself by its numeric id in the shared static table and currentTransaction, and calls the script
 * callback with that id, so later script calls that carry only the id can find it. An asynchronous
 * run then drains the statements the callback queued. execute turns each statement into a result
 * table or a LuaError.
 */
package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.ErrorUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One database that voltmx.db opened, in the Web SQL manner: statements run inside transactions,
 * which commit when every statement and callback succeeded and roll back otherwise. An
 * asynchronous database runs each transaction later on the script thread and reports through
 * callbacks; a synchronous one runs it within the call, and executeSql returns the result set or
 * throws. Errors carry the Web SQL error codes (1 database error, 5 a statement that is not
 * allowed or does not parse, 6 a constraint).
 */
public final class DatabaseHandle implements DbTasks.Owner {
	private static final String TAG = "DatabaseHandle";
	/**
	 * UNKNOWN_ERR marks a failed script callback rather than a failed SQL statement.
	 */
	static final int UNKNOWN_ERR = 0, DATABASE_ERR = 1, SYNTAX_ERR = 5, CONSTRAINT_ERR = 6;

	/** The transactions that are running, by the id that their scripts hold. */
	public static Hashtable<Object, Transaction> transactions = new Hashtable<Object, Transaction>();
	/** The transaction whose callback runs now. */
	public static Transaction currentTransaction;
	/**
	 * Each Transaction increments this counter, so the first id is 1.0; ids are Doubles because
	 * script numbers are doubles.
	 */
	private static double lastTransactionId = 0;

	/**
	 * Set by the caller after construction; performTransaction reads it for each transaction, so a
	 * change only affects transactions started later.
	 */
	public boolean synchronous;
	private final IKonySQLDatabase database;

	/** args: the name, version, display name and size, and optionally a key (args[4]). */
	public DatabaseHandle(Object[] args) throws IKonySQLException {
		File path;
		try {
			// An IllegalArgumentException from getDatabasePath is rethrown as SQLExceptionWrapper
			// with the same message.
			path = KonyMain.getAppContext().getDatabasePath((String) args[0]);
		} catch (IllegalArgumentException e) {
			throw new SQLExceptionWrapper(e.getMessage());
		}
		// The databases folder may not exist on first use, and SQLite does not create parent
		// folders.
		path.getParentFile().mkdirs();
		// A key that is not a string counts as none; a non-empty string key makes
		// AndroidSQLDatabase refuse to open the database.
		Object key = args.length > 4 ? args[4] : null;
		database = new AndroidSQLDatabase().openOrCreateDatabase(path.getPath(), key instanceof String ? (String) key : null);
	}

	/** args: the database id, the transaction callback, then the error and success callbacks. */
	public void performTransaction(Object[] args, boolean readOnly) {
		// Only the transaction callback is required; a missing or non-function error or success
		// callback becomes null.
		if (!(args[1] instanceof Function)) {
			throw new LuaError("Invalid arguments for voltmx.db.transaction()", 201);
		}
		final Transaction transaction = new Transaction(readOnly, (Function) args[1], function(args, 2), function(args, 3));
		// A synchronous transaction runs on the caller's thread, and its exceptions reach the
		// script's call.
		if (synchronous) {
			transaction.runSync();
			return;
		}
		DbTasks.Task task = new DbTasks.Task() {
			@Override
			public void execute() {
				transaction.runAsync();
			}
		};
		Runnable runner = new DbTaskRunner(this, new DbTasks.Task[]{task});
		// When postRunnable returns false, the task runs at once on this thread instead, so it is
		// never dropped.
		if (!KonyMain.getVmHandler().postRunnable(runner)) {
			runner.run();
		}
	}

	/** args: the transaction, a result set and a row index; the row there, or null. */
	public static Object[] getRowItem(Object[] args) {
		// Any argument that is not a table holding a rows table, an index that is not a number, or
		// an index with no row gives null rather than an error.
		Object rows = args[1] instanceof LuaTable ? ((LuaTable) args[1]).getTable("rows") : null;
		if (!(rows instanceof LuaTable) || !(args[2] instanceof Double)) {
			return null;
		}
		Object row = ((LuaTable) rows).getTable(args[2]);
		return row == LuaNil.nil ? null : new Object[]{row};
	}

	private static Function function(Object[] args, int index) {
		// A missing or non-function argument gives null, which the callers read as "no callback".
		return args.length > index && args[index] instanceof Function ? (Function) args[index] : null;
	}

	/**
	 * Unchecked exceptions pass through unchanged; checked ones are converted by
	 * ErrorUtil.toLuaError, so callers need no throws clause.
	 */
	private static Object[] call(Function function, Object... args) {
		try {
			return function.execute(args);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorUtil.toLuaError(e);
		}
	}

	private static LuaTable error(int code, String message) {
		LuaTable error = new LuaTable();
		// The code is stored as a Double because scripts only have double numbers.
		error.setTable("code", Double.valueOf(code));
		error.setTable("message", message);
		return error;
	}

	/** The values to bind: nil as NULL, a whole number as an integer. */
	private static Object[] bindValues(Object params) {
		// Only the table's list part is bound, in order, so keyed entries are ignored; anything
		// that is not a table binds nothing. For example, {3.0, 2.5, true, nil} binds 3L, 2.5, 1L
		// and null.
		if (!(params instanceof LuaTable)) {
			return new Object[0];
		}
		Vector list = ((LuaTable) params).list;
		Object[] values = new Object[list.size()];
		for (int i = 0; i < values.length; i++) {
			Object value = list.get(i);
			if (value == LuaNil.nil || value == JSNull.jsNull) {
				value = null;
			} else if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value)) {
				value = Long.valueOf(((Double) value).longValue());
			} else if (value instanceof Boolean) {
				value = Long.valueOf((Boolean) value ? 1 : 0);
			}
			values[i] = value;
		}
		return values;
	}

	private static String[] bindStrings(Object[] values) {
		// rawQuery takes only strings, so 3L binds as "3" and 2.5 as "2.5"; a null stays null.
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = values[i] == null ? null : values[i].toString();
		}
		return strings;
	}

	/** A script transaction: the statements its callbacks run, in order. */
	public final class Transaction {
		private final Double id = Double.valueOf(++lastTransactionId);
		private final boolean readOnly;
		private final Function callback, errorCallback, successCallback;
		/**
		 * Holds the statements the callback gave through executeSqlAsync; runAsync removes them
		 * from the front, so they run in order, and statement callbacks may append more while the
		 * queue drains.
		 */
		private final Vector<Object[]> queue = new Vector<Object[]>();

		Transaction(boolean readOnly, Function callback, Function errorCallback, Function successCallback) {
			this.readOnly = readOnly;
			this.callback = callback;
			this.errorCallback = errorCallback;
			this.successCallback = successCallback;
		}

		public boolean isSynchronous() {
			// Reads the handle's flag at call time, not the flag the transaction started with.
			return synchronous;
		}

		/** args: the transaction, the SQL and its arguments; the result set, or a LuaError. */
		public Object executeSqlSync(Object[] args) {
			// Runs at once, inside the SQLite transaction that runSync holds open around the
			// callback.
			return execute(args);
		}

		/**
		 * args: the transaction, the SQL, its arguments, and the success and error callbacks. The
		 * statement runs after the callback that gave it.
		 */
		public void executeSqlAsync(Object[] args) {
			// The SQL is checked when it is queued so the script sees a bad call inside its
			// callback; execute checks again when it runs.
			if (!(args[1] instanceof String)) {
				throw new LuaError("Invalid arguments for voltmx.db.executeSql()", 201);
			}
			queue.add(args);
		}

		private void begin() {
			// The SQLite transaction begins before the id is registered, so any transaction found
			// by id already has an open SQLite transaction.
			database.beginTransaction();
			transactions.put(id, this);
			currentTransaction = this;
		}

		private void end() {
			// endTransaction commits only if setTransactionSuccessful was called since begin, and
			// rolls back otherwise; the registration is cleared either way.
			database.endTransaction();
			transactions.remove(id);
			currentTransaction = null;
		}

		/** Within the script's call: an error that the callback does not catch rolls back and goes on. */
		void runSync() {
			// setTransactionSuccessful is reached only when the callback returns without throwing,
			// so the finally commits or rolls back. The error and success callbacks are never
			// called in this mode.
			begin();
			try {
				call(callback, id);
				database.setTransactionSuccessful();
			} finally {
				end();
			}
		}

		/**
		 * A null result from the callback counts as a failure with code 0. Success is marked only
		 * when nothing failed, and the outcome callbacks run after end, outside the transaction.
		 * An exception thrown by any callback rolls back in the finally and propagates, and then
		 * neither outcome callback runs.
		 */
		void runAsync() {
			LuaTable failure = null;
			begin();
			try {
				if (call(callback, id) == null) {
					failure = error(UNKNOWN_ERR, "The transaction callback failed");
				}
				// Stops at the first statement that fails; statements still queued after it are
				// not run.
				while (failure == null && !queue.isEmpty()) {
					failure = runQueued(queue.remove(0));
				}
				if (failure == null) {
					database.setTransactionSuccessful();
				}
			} finally {
				end();
			}
			if (failure != null) {
				// The log level 1 entry records the rollback before the error callback runs.
				KonyApplication.getLogger().log(1, TAG, "Transaction rolled back: " + failure.getTable("message"));
				if (errorCallback != null) {
					call(errorCallback, failure);
				}
			} else if (successCallback != null) {
				call(successCallback);
			}
		}

		/** Runs a queued statement and its callback; the error that ends the transaction, or null. */
		private LuaTable runQueued(Object[] args) {
			// args[3] is the statement's success callback and args[4] its error callback, after
			// the transaction, the SQL and the arguments.
			Function success = function(args, 3), failed = function(args, 4);
			Object result;
			try {
				result = execute(args);
			} catch (LuaError e) {
				// execute reports every SQL failure as a LuaError, so its code and message become
				// the Web SQL error table.
				LuaTable error = error(e.getErrorCode(), e.getErrorMessage());
				if (failed == null) {
					return error;
				}
				// The transaction goes on only when the error callback returns false.
				Object[] answer = call(failed, id, error);
				// Any answer but false, including a null result from the callback, ends the
				// transaction with this error and rolls it back.
				return answer != null && Boolean.FALSE.equals(answer[0]) ? null : error;
			}
			// A statement callback that returns null counts as failed and ends the transaction
			// with code 0.
			if (success != null && call(success, id, result) == null) {
				return error(UNKNOWN_ERR, "The statement callback failed");
			}
			return null;
		}

		/** The result set: insertId (after an insert), rowsAffected and rows. */
		private LuaTable execute(Object[] args) {
			// Example: "SELECT * FROM t WHERE id = ?" with {7} is typed as a select and runs
			// rawQuery with ["7"], and its rows fill the result.
			if (!(args[1] instanceof String)) {
				throw new LuaError("Invalid arguments for voltmx.db.executeSql()", 201);
			}
			String sql = (String) args[1];
			Object[] values = bindValues(args.length > 2 ? args[2] : null);
			int type = DatabaseUtils.getSqlStatementType(sql);
			// An explicit BEGIN, COMMIT or ROLLBACK would interfere with the transaction that
			// begin and end manage, so it is refused with code 5 before it runs.
			if (type == DatabaseUtils.STATEMENT_BEGIN || type == DatabaseUtils.STATEMENT_COMMIT || type == DatabaseUtils.STATEMENT_ABORT) {
				throw new LuaError(SYNTAX_ERR, "Error", "Transactions are begun and ended by voltmx.db: " + sql);
			}
			if (readOnly && type != DatabaseUtils.STATEMENT_SELECT) {
				throw new LuaError(SYNTAX_ERR, "Error", "A read transaction cannot change the database: " + sql);
			}
			LuaTable result = new LuaTable();
			// The rows by index from 0, and their length (which an empty list has too).
			LuaTable rows = new LuaTable();
			result.setTable("rows", rows);
			// rowsAffected starts at 0, so queries and statements run with execSQL report 0.
			result.setTable("rowsAffected", Double.valueOf(0));
			try {
				// Statements that DatabaseUtils cannot classify run as queries, so any rows they
				// return are read.
				if (type == DatabaseUtils.STATEMENT_SELECT || type == DatabaseUtils.STATEMENT_PRAGMA || type == DatabaseUtils.STATEMENT_OTHER) {
					readRows(database.rawQuery(sql, bindStrings(values)), rows);
				} else if (type == DatabaseUtils.STATEMENT_UPDATE) {
					IKonySQLStatement statement = database.compileStatement(sql);
					// The first three letters, upper-cased, tell INSERT or REPLACE from UPDATE or
					// DELETE; for example "  insert into t ..." gives "INS". getSqlStatementType
					// types anything shorter than three characters as OTHER, so the substring
					// always has three.
					String verb = sql.trim().substring(0, 3).toUpperCase();
					if (verb.equals("INS") || verb.equals("REP")) {
						for (int i = 0; i < values.length; i++) {
							// Program positions start at 1, so values[0] binds to the first
							// placeholder.
							statement.bindObjectToProgram(i + 1, values[i]);
						}
						// insertId is the row id that executeInsert reports; rowsAffected is read
						// through changes() straight after, before any other statement runs.
						result.setTable("insertId", Double.valueOf(statement.executeInsert()));
						result.setTable("rowsAffected", Double.valueOf(database.getLastChangeCount()));
					} else {
						// executeUpdateDelete is given the values and binds them itself.
						result.setTable("rowsAffected", Double.valueOf(statement.executeUpdateDelete(database, sql, values)));
					}
				} else {
					// Statements such as CREATE or DROP run with the values as bind arguments and
					// return no rows.
					database.execSQL(sql, values);
				}
			} catch (IKonySQLException | SQLException e) {
				// Rows are read after the query is made, so SQLite's own exceptions come here too.
				String message = String.valueOf(e.getMessage());
				// The code is chosen from the text of SQLite's message: "UNIQUE constraint failed:
				// t.id" gives 6, a message containing "syntax error" gives 5, and anything else,
				// including a null message, gives 1.
				int code = message.contains("constraint") ? CONSTRAINT_ERR : message.contains("syntax error") ? SYNTAX_ERR : DATABASE_ERR;
				throw new LuaError(code, "Error", message);
			} catch (IllegalArgumentException e) {
				// The arguments do not fit the statement's placeholders.
				throw new LuaError(SYNTAX_ERR, "Error", e.getMessage());
			}
			// length is set only after every row has been added, from arraySize.
			rows.setTable("length", Double.valueOf(rows.arraySize()));
			return result;
		}

		/**
		 * Each row is a table keyed by column name, so when two columns share a name only the
		 * later value is kept; SQL NULL becomes JSNull.
		 */
		private void readRows(IKonySQLCursor cursor, LuaTable rows) {
			try {
				int columns = cursor.getColumnCount();
				// moveToFirst returns false for an empty result, which leaves rows empty.
				if (cursor.moveToFirst()) {
					do {
						LuaTable row = new LuaTable();
						for (int i = 0; i < columns; i++) {
							Object value;
							if (cursor.isNull(i)) {
								value = JSNull.jsNull;
							} else if (cursor.isLong(i)) {
								value = cursor.getLong(i);
							} else if (cursor.isFloat(i)) {
								value = cursor.getFloat(i);
							} else if (cursor.isBlob(i)) {
								value = cursor.getBlob(i);
							} else {
								value = cursor.getString(i);
							}
							row.setTable(cursor.getColumnName(i), value);
						}
						rows.add(row);
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed even when reading a row throws.
				cursor.close();
			}
		}
	}
}
