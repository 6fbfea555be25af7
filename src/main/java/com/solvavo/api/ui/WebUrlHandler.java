/*
 * Connects web view URL events to Lua callbacks stored on the browser widget under fixed names.
 * For each event, the URL is parsed into a table holding originalURL, plus queryParams when a
 * query exists, and the named callback is called with the widget and that table. shouldOverride
 * also reads the callback's first return value to form its answer.
 */
package com.solvavo.api.ui;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.net.URLDecoder;

final class WebUrlHandler implements KonyWeb.UrlListener {
	
	private BrowserWidget webWidget;
	
	WebUrlHandler(BrowserWidget webWidget) {
		this.webWidget = webWidget;
	}
	
	private static LuaTable parseUrl(String url) {
		LuaTable urlTable = new LuaTable(0, 5, (float) 1, false);
	    urlTable.setTable("originalURL", url);
	  
	    Uri parsed = Uri.parse(url);
	    String query = parsed.getEncodedQuery();
	    // A URL without a query gets no queryParams entry at all.
	    if (query != null) {
	      LuaTable qparts = new LuaTable();
	      String[] parts = query.split("&");
	      for (String pair : parts) {
	        // Split on the first '=' only, so values may themselves contain '='.
	        String[] kv = pair.split("=", 2);
	        try {
	          // Keys and values are URL-decoded. A missing or empty value, as in "a" or "a=", is
	          // stored as nil. A pair such as "a=%zz" fails to decode, so it is logged and
	          // skipped.
	          qparts.setTable(URLDecoder.decode(kv[0], "UTF-8"),
	              kv.length > 1 && kv[1].length() > 0 ? URLDecoder.decode(kv[1], "UTF-8") : LuaNil.nil);
	        } catch (Exception e) {
	  		KonyApplication.getLogger().log(2, "LuaWeb", Log.getStackTraceString(e));
	        }
	      }
	      
	      urlTable.setTable("queryParams", qparts);
	    }
	  
	    return urlTable;
	  }
	
	private Object[] invokeCallback(String url, String callbackName) {
		Object callbackObj = webWidget.getTable(callbackName);
		// With no callback stored, the URL is not parsed and null is returned.
		if (callbackObj != LuaNil.nil) {
			LuaTable urlTable = parseUrl(url);
			try {
				return ((Function) callbackObj).execute(
			    	new Object[]{webWidget, urlTable});
			} catch (Exception e) {
	            KonyApplication.getLogger().log(0, "LuaWeb", "" + e.getMessage());
	            // Lua errors are rethrown unchanged; any other exception becomes a LuaError with
	            // code 605 that names the callback.
	            if (e instanceof LuaError) {
	            	throw (LuaError) e;
	            }
	            
				throw new LuaError("Error in Browser widget " + callbackName + " callback. "
						+ e.getMessage(), 605);
			}
		}
		return null;
	}
	
	@Override
	public final boolean shouldOverride(String url) {
		
		Object shouldOverrideCallbackObj = webWidget.getTable(BrowserWidget.SHOULD_OVERRIDE_CALLBACK);
		// With a callback, a Boolean first return value decides the answer, and a missing or
		// non-Boolean result means true. Without a callback the answer is false.
		if (shouldOverrideCallbackObj != LuaNil.nil) {			
			Object[] returnValues = invokeCallback(url, BrowserWidget.SHOULD_OVERRIDE_CALLBACK);
			if ((returnValues != null) && returnValues.length > 0 && (returnValues[0] instanceof Boolean)) {
			    return ((Boolean) returnValues[0]).booleanValue();
		    }
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final void onPageStart(String url) {
		invokeCallback(url, BrowserWidget.PAGE_START_CALLBACK);
	}
	
	@Override
	public final void onPageEnd(String url) {
		invokeCallback(url, BrowserWidget.PAGE_END_CALLBACK);
	}
}
