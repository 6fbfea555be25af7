/*
 * Exposes the "window" namespace to scripts. execute dispatches on the method name to show or
 * dismiss the loading screen, open URLs, or show and dismiss alerts, while static factories create
 * the other feature libraries. The synchronous URL calls return 0 or -1, and openURLAsync reports
 * through a main-handler message instead. Unknown names, and calls that produce no result, return
 * null.
 */
package com.solvavo.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertManager;
import com.solvavo.api.ui.LoadingScreenManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public final class WindowsLibrary extends JSLibrary {
	private Object pendingResult = null;
	private Context context;
	/**
	 * Falls back to the current activity context from KonyMain when no context is passed in.
	 */
	public WindowsLibrary() {
		this.context = KonyMain.getActContext();
	}
	public WindowsLibrary(KonyMain context) {
		this.context = context;
	}
	/**
	 * Each factory returns a fresh instance on every call; none is cached here.
	 */
	public static Library createFeatureLibraryOne() {
		return new FeatureLibraryOne();
	}
	public static Library createApiCallHandler() {
		return new ApiCallHandler();
	}
	
	public static Library createFlexContainerLibrary() {
		return new FlexContainerLib();
	}

	public static Library createFormLibrary() {
		return new FormLib();
	}

	public static Library createTextBoxLib() {
		return new TextBoxLib();
	}
	public static Library createSegmentLib() {
		return new SegmentLib();
	}
	public static Library createFeatureLibraryNine() {
		return new FeatureLibraryNine();
	}
	public static Library createFeatureLibraryTen() {
		return new FeatureLibraryTen();
	}
	public static Library createImage2Library() {
		return new Image2Library();
	}

	@Override
	public final Object[] execute(String methodName, final Object[] params) {
		Object result = null;
		// Interning the name lets the branches below compare with == against string literals,
		// which are interned too; a name built at run time would otherwise match no branch.
		String method2invoke = methodName.intern();
		if (method2invoke == "showLoadingScreen") {
			LoadingScreenManager lsm = LoadingScreenManager.getInstance();
			lsm.setProperties(params);
			lsm.show();
			Message objMessage = Message.obtain();
			objMessage.what = 6;
			// Message code 6 goes to the front of the main queue, so the handler processes it
			// ahead of messages already waiting.
			KonyMain.getMainHandler().sendMessageAtFrontOfQueue(objMessage);
			
			KonyApplication.getInstance().log(1, "WindowsLib", "EXIT showloadingscreen");
		} else if (method2invoke == "dismissLoadingScreen") {
			LoadingScreenManager.getInstance().dismiss();
			
			KonyApplication.getInstance().log(1, "WindowsLib", "EXIT dismissloadingscreen");
		} else if (method2invoke == "openURL") {
			String urlName = null;
			KonyApplication.getInstance().log(0, "WindowsLib", "opening the url : "+params[0]);
			
			// A nil first argument leaves urlName null, and that null is passed to openUrl
			// unchanged.
			if (params != null && (params[0] != LuaNil.nil)) {
				urlName = params[0].toString();
			}
			boolean bFlag = KonyMain.openUrl(urlName);
			KonyApplication.getInstance().log(1, "WindowsLib", "EXIT openurl");
			// Success maps to 0 and failure to -1, each returned as a one-element array holding a
			// Double.
			if (bFlag) 
				return new Object[] { Double.valueOf(0) };
			else
				return new Object[] { Double.valueOf(-1) };
		} else if (method2invoke == "openMediaURL") {
			String urlName = null;
			KonyApplication.getInstance().log(0, "WindowsLib", "Openign the url : "+params[0]);
			
			if (params != null && (params[0] != LuaNil.nil)) {
				urlName = params[0].toString();
			}
			boolean bFlag = KonyMain.openUrl(urlName);
			KonyApplication.getInstance().log(1, "WindowsLib", "EXIT openmediaurl");
			if (bFlag) 
				return new Object[] { Double.valueOf(0) };
			else
				return new Object[] { Double.valueOf(-1) };
		} else if(method2invoke == "openURLAsync") {
			// The argument checks throw LuaError 101 when there are no arguments, 100 when the
			// first argument is not a table, and 102 when the table has no url.
			if(params == null)
				throw new LuaError(101, "Error", "Invalid number of arguments for voltmx.application.openURLAsync()");
			if (params != null && params[0] instanceof LuaTable) {
				Hashtable ht = ((LuaTable)params[0]).map;
				String urlName = null;
				if (ht.get("url") != null) {
					urlName = ht.get("url").toString();
				}
				
				if(urlName == null)
					throw new LuaError(102, "Error", "Mandatory params are missing for voltmx.application.openURLAsync()");
				
				int resultCode = -1;
				boolean bFlag = KonyMain.openUrl(urlName);
				if(bFlag)
					resultCode = -1;
				else
					resultCode = 0;
				
				// Without a callback key the URL is still opened, but no result is reported.
				if(ht.get("callback") != null){
					Function callback = (Function)ht.get("callback");
					// Message code 1 carries the callback in obj and the result code under key0 in
					// its data bundle.
					Message objMessage = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putSerializable("key" + 0, resultCode);
					objMessage.setData(bundle);
					objMessage.what = 1; 
					objMessage.obj = callback;
					KonyMain.getMainHandler().sendMessage(objMessage);
				}
			} else {
				throw new LuaError(100, "Error", "Invalid type of arguments for voltmx.application.openURLAsync()");
			}
			
			KonyApplication.getInstance().log(1, "WindowsLib", "EXIT openURLAsync");
		} else if (method2invoke == "Alert") {
			KonyApplication.getInstance().log(1, "WindowsLib", "ENTER voltmx.ui.alert");
			KonyApplication.getInstance().log(0, "WindowsLib", "Calling Create createAlert - "+params[0]);
			// Alert returns whatever createAlert yields, wrapped in a one-element array unless it
			// is null.
			result = AlertManager.createAlert(params);
			KonyApplication.getInstance().log(1, "WindowsLib", "EXIT voltmx.ui.alert");
		} else if (method2invoke == "dismissAlert") {
			AlertManager.dismissAlert(params);
		}

		// A null result becomes a null return rather than an empty array.
		if(null == result) {
			return null;
		}
		return new Object[]{result};
	}

	@Override
	public final String getNameSpace() {
		return "window";
	}
}
