/*
 * Routes the script method getElementsByTagName on a voltmx.net.DOMDocument to
 * DOMDocument.getElementsByTagName2. params[0] is the target object and params[1] is the tag name.
 * createInstance builds the Java object from the node passed to the VM at creation.
 */
package com.solvavo.api.net;

import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class DOMDocumentLibrary extends JSLibrary {
    private static final String[] methods = new String[]{"getElementsByTagName"};

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public Object[] execute(String method, Object[] params) {
        Object[] result = null;
        DOMDocument node = (DOMDocument)params[0];
        method = method.intern();
        if(method=="getElementsByTagName"){
            String ename = (String)params[1];
			// An empty or null tag name is only logged, and the call returns null instead of a
			// table.
			if(!TextUtils.isEmpty(ename)){
				result = new Object[] {node.getElementsByTagName2(ename)};
			} else{
				KonyApplication.getInstance().log(0, "DOMDocumentLibrary", "element tag query is null");
			}
        }
        return result;
    }

    @Override
    public Object createInstance(Object[] params, long ptr) {
        return new DOMDocument(params[0], ptr);
    }

    @Override
    public String getNameSpace() {
        return "voltmx.net.DOMDocument";
    }
}
