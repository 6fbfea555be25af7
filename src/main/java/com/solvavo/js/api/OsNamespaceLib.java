/*
 * Maps calls made under the script namespace "voltmx.os" onto one shared OSLib delegate. execute
 * interns the method name so it can be matched by reference against string literals. Most names
 * are forwarded unchanged to the delegate and its result is returned. The capability queries
 * instead call the delegate's "platform" method and return a single key read from the resulting
 * table. Most branches are bracketed by ENTER/EXIT log lines at level 1 under the tag "JSOSLib",
 * and a name that matches no branch yields null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.OSLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

public final class OsNamespaceLib extends JSLibrary
{
	/**
	 * Static, so one OSLib serves every instance of this class; the first constructor call creates
	 * it and later instances reuse it.
	 */
	private static Library delegate;
	@Override
	public final String getNameSpace() {
		return "voltmx.os";
	}

	public OsNamespaceLib() {
		// Only the first construction creates the delegate; this check keeps later instances from
		// replacing it.
		if(delegate!=null) return;
		delegate = new OSLib();
	}


	@Override
	public final Object[] execute(String method , Object[] arguments) {
		Object[] returnVal = null;
		// Interning is what lets the == comparisons below match the literal names; a name built at
		// runtime would otherwise fall through every branch and return null.
		method=method.intern();

		// Used only by the capability branches, which read one entry from the delegate's platform
		// table.
		LuaTable platformTable = null;
		Object[] objArr = null;

		if (method == "toNumber") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.toNumber");
			returnVal = delegate.execute("toNumber", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.toNumber");

		}else if (method == "toCurrency") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.toCurrency");
			returnVal = delegate.execute("toCurrency", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.toCurrency");

		} else if (method == "freeMemory") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.freeMemory");
			returnVal = delegate.execute("freeMemory", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.freeMemory");

		} else if (method == "userAgent") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.useragent");
			returnVal = delegate.execute("userAgent", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.useragent");

		} else if (method == "deviceInfo") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.deviceinfo");		
			returnVal = delegate.execute("deviceInfo", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.deviceinfo");
			
		} else if (method == "hasGPSSupport") {			
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.platform");
			// Capability queries have no delegate method of their own: slot 0 of the "platform"
			// result is cast to LuaTable, and only one key is returned, here "hasgps", wrapped in
			// a one-element array.
			objArr = delegate.execute("platform", arguments);
			platformTable = (LuaTable) objArr[0];			
			returnVal = new Object[] { platformTable.getTable("hasgps") };
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.platform");

		} else if (method == "hasCameraSupport") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.hasCamera");
			// Same pattern as the GPS query, reading the "hascamera" key.
			objArr = delegate.execute("platform", arguments);
			platformTable = (LuaTable) objArr[0];
			returnVal = new Object[] { platformTable.getTable("hascamera") };
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.hasCamera");
			
		} else if (method == "hasTouchSupport") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.hasTouchSupport");
			// Same pattern, reading "hastouchsupport".
			objArr = delegate.execute("platform", arguments);
			platformTable = (LuaTable) objArr[0];
			returnVal = new Object[] { platformTable.getTable("hastouchsupport") };
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.hasTouchSupport");
			
		} else if (method == "hasOrientationSupport") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.hasOrientationSupport");
			// Same pattern, reading "hasorientationsupport".
			objArr = delegate.execute("platform", arguments);
			platformTable = (LuaTable) objArr[0];
			returnVal = new Object[] { platformTable.getTable("hasorientationsupport") };
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.hasOrientationSupport");
			
		} else if (method == "getDeviceCurrentOrientation") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.getDeviceCurrentOrientation");
			returnVal = delegate.execute("getDeviceCurrentOrientation", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.getDeviceCurrentOrientation");
			
		} else if (method == "hasAccelerometerSupport") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.hasAccelerometer");
			// Same pattern, reading "hasaccelerometer".
			objArr = delegate.execute("platform", arguments);
			platformTable = (LuaTable) objArr[0];
			returnVal = new Object[] { platformTable.getTable("hasaccelerometer") };
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.hasAccelerometer");
			
		} else if(method.equals("hasNFCSupport")) {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.hasNFCSupport");
			// Same pattern, reading "hasnfcsupport"; this branch matches with equals rather than
			// by reference.
			objArr = delegate.execute("platform", arguments);
			platformTable = (LuaTable) objArr[0];
			returnVal = new Object[] { platformTable.getTable("hasnfcsupport") };
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.hasNFCSupport");
			
		} else if (method == "loadLibrary") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.loadlibrary");
			// The delegate's result is discarded, so the script receives null.
			delegate.execute("loadLibrary", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.loadlibrary");
			
		} else if (method == "gc") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.gc");
			// As with loadLibrary, the result is dropped and null is returned.
			delegate.execute("gc", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.gc");
			
		} else if(method == "getBatteryLevel")
			return delegate.execute("getBatteryLevel", arguments);
		else if(method == "getBatteryState")
			return delegate.execute("getBatteryState", arguments);
		else if(method == "registerBatteryService")
			delegate.execute("registerBatteryService", arguments);
		else if(method == "unregisterBatteryService")
			delegate.execute("unregisterBatteryService", arguments);
		
		else if (method == "createUUID") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.createUUID");
			returnVal = delegate.execute("createUUID", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.createUUID");
			// This early return gives the same value as falling through to the final return would.
			return returnVal;
		}
		else if (method == "getDeviceId")
		{
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.getDeviceId");
			returnVal = delegate.execute("getDeviceId", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.getDeviceId");
			return returnVal;
		}
		else if (method == "getOpenGlESVersion") {
			KonyApplication.getInstance().log(1, "JSOSLib", " ENTER  voltmx.os.getOpenGlESVersion");
			returnVal = delegate.execute("getOpenGlESVersion", arguments);
			KonyApplication.getInstance().log(1, "JSOSLib", " EXIT  voltmx.os.getOpenGlESVersion");
			return returnVal;
		}
		// Reached with null for unmatched names and for the branches that discard the delegate's
		// result.
		return returnVal;
	}

}
