/*
 * createInstance wraps the Android Tag in args[0] in an NfcTag bound to the JS handle, or makes an
 * empty NfcTag when there is none. execute casts args[0] to NfcTag and forwards reads and writes,
 * filling absent arguments with defaults instead of raising errors.
 */
package com.solvavo.js.api;

import android.nfc.Tag;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.media.NfcTag;

/**
 * Script binding for voltmx.nfc.JSNFCTag, the tag that a scan found: readTag(onSuccess, onError),
 * writeTag(records, append, onSuccess, onError) and writeRecord(text, onSuccess, onError); args[0]
 * of each call is the NfcTag. A callback that is not a function is passed on as missing.
 */
public final class JsNfcTagLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "voltmx.nfc.JSNFCTag";
	}

	@Override
	public Object createInstance(Object[] args, long handle) {
		if (args != null && args.length > 0 && args[0] instanceof Tag) {
			return new NfcTag((Tag) args[0], handle);
		}
		return new NfcTag();
	}

	@Override
	public Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		KonyApplication.getLogger().log(1, "JSNfcTagLib", " ENTER voltmx.nfc.JSNFCTag." + name);
		NfcTag tag = (NfcTag) args[0];
		if (name == "readTag") {
			tag.readTag(function(args, 1), function(args, 2));
		} else if (name == "writeTag") {
			// A records argument that is not a table becomes null. append is true only for a
			// Boolean true, so nil or a missing value counts as false.
			tag.writeTag(args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
					args.length > 2 && Boolean.TRUE.equals(args[2]), function(args, 3), function(args, 4));
		} else if (name == "writeRecord") {
			// The text is converted to a string with "" as the fallback given to convertToType,
			// and "" is also used when no argument is passed.
			tag.writeRecord(args.length > 1 ? (String) CommonUtil.convertToType(args[1], 2, "") : "", function(args, 2), function(args, 3));
		}
		return null;
	}

	private static Function function(Object[] args, int index) {
		return args.length > index && args[index] instanceof Function ? (Function) args[index] : null;
	}
}
