/*
 * Keeps script event listeners for eight XHR-style event types, in one list per type, plus the
 * function last assigned to each on<type> property. addListener and removeListener serve the
 * explicit script methods. setTable turns property writes into setHandler calls, so a new onX
 * value replaces the old one in the list. The handle is a persistent VM reference that dispose
 * releases once.
 */
package com.solvavo.api.net;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public final class EventTarget extends KonyJSObject {
    private Hashtable<String, ArrayList<Function>> listeners = new Hashtable<String, ArrayList<Function>>();
    private Hashtable<String, Object> propertyHandlers = new Hashtable<String, Object>();

    public EventTarget(long ptr) {
        handle = KonyJSVM.createPersistent(ptr);
    }
    /**
     *  $webapi[addEventListener]
     */
	public final void addListener(String _type, Object listener) {
        // Non-function listeners are dropped silently. Unknown types are ignored, so getListeners
        // returns null for them.
        if(!(listener instanceof Function)){
            return;
        }
        String type = _type.intern();
        Function listener_f = (Function) listener;
        if(type=="loadstart"||
        type=="progress"||
        type=="load"||
        type=="loadend"||
        type=="readystatechange"||
        type=="error"||
        type=="abort"||
        type=="timeout"){
            ArrayList<Function> supporters = listeners.get(type);
            if (supporters == null) {
                supporters = new ArrayList<Function>();
                listeners.put(type, supporters);
            }
            supporters.add(listener_f);
        }
	}
	/**
     *  $webapi[removeEventListener]
     */
	public final void removeListener(String type, Object listener) {
		ArrayList<Function> supporters = listeners.get(type);
		if (supporters != null) {
			// ArrayList.remove drops only the first equal entry, so a listener added twice needs
			// two removals.
			supporters.remove(listener);
		}
	}

	public final ArrayList<Function> getListeners(String type) {
		return listeners.get(type);
	}

	private void setHandler(String type, Object value) {
		// The old handler is removed before the new one is added. Setting onload to f and then to
		// g leaves g in the load list, while functions added through addEventListener stay.
		// Assigning a non-function only clears the old handler.
		Object old = propertyHandlers.remove(type);
		if (old != null) {
			removeListener(type, old);
		}
		if (value instanceof Function) {
			propertyHandlers.put(type, value);
		}
		addListener(type, value);
	}
	@Override
	public void setTable(Object key, Object value) {
		// The value is stored on the base object and also registered. Assigning the same property
		// again replaces the listener it registered before.
		super.setTable(key, value);
		String skey=((String)key).intern();

		if(skey=="onloadstart"){
			setHandler("loadstart",value);
		}else if(skey=="onprogress"){
			setHandler("progress",value);
		}else if(skey=="onload"){
			setHandler("load",value);
		}else if(skey=="onloadend"){
			setHandler("loadend",value);
		}else if(skey=="onreadystatechange"){
			setHandler("readystatechange",value);
		}else if(skey=="ontimeout"){
			setHandler("timeout",value);
		}else if(skey=="onerror"){
			setHandler("error",value);
		}else if(skey=="onabort"){
			setHandler("abort",value);
		}
	}
    public final void dispose(){
        // Zeroing handle before the release makes a second dispose a no-op.
        if(handle!=0){
            long tmp=handle;
            handle=0;
            KonyJSVM.releasePersistent(tmp);
        }
    }
}
