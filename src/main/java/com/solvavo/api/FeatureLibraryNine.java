/*
 * Checks each grid call against the grid's row count as it is at that moment, then runs it on the
 * same thread through ApiResultRunnable, which calls invoke. invoke returns null for every method,
 * so these calls give the script no value. Only the six listed names pass isValid; any other
 * raises before the grid is touched.
 */
package com.solvavo.api;

import com.solvavo.api.ui.ActionBridge;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Library for the data grid's methods (DataGridLib, "voltmx.ui.DataGrid"); args[0] is the grid.
 * A call's arguments are checked, then the call runs on the calling thread through
 * ApiResultRunnable, which keeps its result here for execute to hand back: the grid's table
 * changes at once, so the script reads it changed, and the grid posts the rows' views to the UI
 * thread itself.
 */
final class FeatureLibraryNine implements Library {
	Object[] result = null;

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		// A failed check raises code 11001 and the grid is left unchanged.
		if (!isValid(name, args)) {
			throw new LuaError("Invalid number of arguments or invalid type of arguments to " + name + " API ", 11001);
		}
		new ApiResultRunnable(this, name, args).run();
		return result;
	}

	/**
	 * setData(rows), addDataAt(row, index) with index 0..rowCount, setDataAt(row, index) and
	 * removeAt(index) with index 0..rowCount - 1, removeAll(), setCellDataAt(rowIndex, columnID,
	 * value).
	 */
	private static boolean isValid(String name, Object[] args) {
		if (args == null || args.length < 1 || !(args[0] instanceof ActionBridge)) {
			return false;
		}
		// Read once, before the call, so every bound below uses the current row count.
		int count = ((ActionBridge) args[0]).getRowCount();
		if (name == "setData") {
			return args.length >= 2 && args[1] instanceof LuaTable;
		} else if (name == "addDataAt") {
			// For example, with 3 rows addDataAt accepts indexes 0..3, where 3 appends at the end,
			// and setDataAt accepts 0..2.
			return args.length >= 3 && args[1] instanceof LuaTable && isIndex(args[2], count + 1);
		} else if (name == "setDataAt") {
			return args.length >= 3 && args[1] instanceof LuaTable && isIndex(args[2], count);
		} else if (name == "removeAt") {
			return args.length >= 2 && isIndex(args[1], count);
		} else if (name == "setCellDataAt") {
			// args[3], the value, may be of any type; only the row index and the column id are
			// checked.
			return args.length >= 4 && isIndex(args[1], count) && args[2] instanceof String;
		}
		// removeAll needs only the grid, and any other name is invalid.
		return name == "removeAll";
	}

	private static boolean isIndex(Object value, int bound) {
		// Only a Double counts. intValue truncates, so 2.7 is checked and used as 2, and -0.5
		// passes as 0.
		return value instanceof Double && ((Double) value).intValue() >= 0 && ((Double) value).intValue() < bound;
	}

	/** Runs one call; the name is interned. */
	static Object[] invoke(FeatureLibraryNine target, String name, Object[] args) {
		ActionBridge grid = (ActionBridge) args[0];
		if (name == "setData") {
			grid.setData((LuaTable) args[1]);
		} else if (name == "addDataAt") {
			grid.addDataAt((LuaTable) args[1], ((Double) args[2]).intValue());
		} else if (name == "setDataAt") {
			grid.setDataAt((LuaTable) args[1], ((Double) args[2]).intValue());
		} else if (name == "removeAt") {
			grid.removeAt(((Double) args[1]).intValue());
		} else if (name == "removeAll") {
			grid.removeAll();
		} else if (name == "setCellDataAt") {
			// The grid gets the whole array, itself included, with the checked row index at
			// args[1] and the column id at args[2].
			grid.setCellDataAt(args);
		}
		return null;
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		// Calls by id are not served; they get an empty array.
		return new Object[0];
	}

	@Override
	public final String[] getMethods() {
		return new String[]{"setData", "addDataAt", "setDataAt", "removeAt", "removeAll", "setCellDataAt"};
	}

	@Override
	public final String getNameSpace() {
		return "DataGrid";
	}
}
