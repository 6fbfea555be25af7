package com.solvavo.api.net;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps script listeners per event type. The native handle is made persistent and stays held until
 * dispose releases it.
 */
public final class EventTarget extends KonyJSObject {
    private Hashtable<String, ArrayList<Function>> listeners = new Hashtable<String, ArrayList<Function>>();

    public EventTarget(long ptr) {
        handle = KonyJSVM.createPersistent(ptr);
    }
    /**
     *  $webapi[addEventListener]
     */
	public final void addListener(String _type, Object listener) {
        // Listeners that are not functions are ignored without error.
        if(!(listener instanceof Function)){
            return;
        }
        // Interned so the == checks compare contents. Types outside this list are dropped
        // silently.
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
            // Adding the same function twice stores it twice.
            supporters.add(listener_f);
        }
	}
	/**
     *  $webapi[removeEventListener]
     */
	public final void removeListener(String type, Object listener) {
		// The type is not interned here. Only the first matching occurrence is removed.
		ArrayList<Function> supporters = listeners.get(type);
		if (supporters != null) {
			supporters.remove(listener);
		}
	}

	public final ArrayList<Function> getListeners(String type) {
		return listeners.get(type);
	}
	@Override
	public void setTable(Object key, Object value) {
		// The value is stored on the base object and also registered. Assigning the same property
		// again adds another listener rather than replacing the old one.
		super.setTable(key, value);
		String skey=((String)key).intern();

		if(skey=="onloadstart"){
			addListener("loadstart",value);
		}else if(skey=="onprogress"){
			addListener("progress",value);
		}else if(skey=="onload"){
			addListener("load",value);
		}else if(skey=="onloadend"){
			addListener("loadend",value);
		}else if(skey=="onreadystatechange"){
			addListener("readystatechange",value);
		}else if(skey=="ontimeout"){
			addListener("timeout",value);
		}else if(skey=="onerror"){
			addListener("error",value);
		}else if(skey=="onabort"){
			addListener("abort",value);
		}
	}
    public final void dispose(){
        // Zeroing the handle first makes a second dispose a no-op.
        if(handle!=0){
            long tmp=handle;
            handle=0;
            KonyJSVM.releasePersistent(tmp);
        }
    }
}
