/*
 * Operations the VM exposes to the platform: attaching handlers, registering libraries, looking up
 * functions by name, moving, swapping and registering widgets and their children, exchanging JSON
 * state, dispatching messages and reporting readiness.
 */
package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerWrapper;

import java.util.ArrayList;

public interface VmBridge {
    /**
     * The wrapper's handler may be null or replaced later through setHandler, in which case its
     * posts return false.
     */
    public void attachHandler(final HandlerWrapper handler);
    public void detachHandler(final HandlerWrapper handler);
    public void registerLibrary(Library lib, int id, boolean packaged) ;
    public void registerLibraryListener(com.solvavo.libintf.LibraryListener libraryListener);
    public Function findFunction(String functionName);
    public void moveWidget(LuaWidget src, LuaWidget dst);
    public void swapWidget(LuaWidget wObj1, LuaWidget wObj2);
    public long createWidgetId(LuaWidget widget, String owningViewId, boolean isRoot);
    public void addChildWidgets(LuaWidget w, ArrayList<LuaWidget> list);
    public void removeChildWidgets(LuaWidget w, ArrayList<LuaWidget> list);
    public boolean handleJsonString(KonyJSONString kjs);
    public void sendJsonState(KonyJSONString kjs);
    public void dispatchMessage(Message m);
    public boolean isVmReady();
}
