/*
 * Backs the script method parseFromString. params[0] is the DOMParser instance, params[1] the XML
 * text and params[2] a MIME type. The result is a one-element array holding the DOMDocument from
 * parse2, or null.
 */
package com.solvavo.api.net;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

public final class DOMParserLibrary extends JSLibrary {
	private static String[] methods = new String[] { "parseFromString" };

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(String method, Object[] params) {
		method = method.intern();
		Object[] retVal = null;
		if (method == "parseFromString") {
		    // A nil parser returns null at once. Nil text becomes null, which parse2 turns into a
		    // null document.
		    if (params[0] == null || (params[0] == LuaNil.nil))
		        return null;
		    
		    String xmlText = (params[1] == null || (params[1] == LuaNil.nil)) ? null : (String) params[1];
		    String mimeType = (params[2] == null || (params[2] == LuaNil.nil)) ? null : (String) params[2];
		    
            DOMParser dParser = (DOMParser) params[0];
			retVal = new Object[] { dParser.parse2(xmlText) };
		}
		return retVal;
	}

	@Override
	public Object createInstance(Object[] params, long ptr) {
		return new DOMParser(ptr);
	}

	@Override
	public String getNameSpace() {
		return null;
	}

}
