/*
 * Bridges native widget code to MVC controller functions that live in the JS VM. Each public
 * method looks up its JS function by name on first use and caches it in a static field. It then
 * executes that function with the given arguments and returns the first value the JS side hands
 * back. A JS function that can't be found raises a RuntimeException. A failure inside the JS call
 * is logged and yields null, except in callFunctionOnController, which logs and rethrows. reset()
 * drops every cached handle, so the next call to each method looks its function up again.
 */
package app.media;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

public final class ControllerUtils {
	
	/**
	 * Each of these fields caches one JS function handle. Null means it has not been looked up yet
	 * or was cleared by reset(), and the matching method fills it on its first call.
	 */
	private static Function executeInJsContextFn;
	
	private static Function initializeSubViewControllerFn;
	
	private static Function initializeFormViewControllerFn;
	
	private static Function callFunctionOnClonedControllerFn;
	
	private static Function navigateFn;

	private static Function initializeMasterControllerFn;

	private static Function setMasterContractFn;
	
	private static Function destroyControllerFn;

	private static Function bindControllerFn;

	private static Function getClonedControllerFn;

	private static Function getClonedMasterControllerFn;

	private static Function bindMasterControllerFn;

	private static Function setPropertiesFn;
	
	/**
	 * Copies the array into a Vector of the same size and order for the JS calls below. For
	 * example, {a, b} gives [a, b], while a null array gives null rather than an empty vector.
	 */
	public static Vector<Object> toVector(Object[] obj){
		Vector<Object> vect = null;
		if(obj!=null){
			vect = new Vector<Object>(obj.length);
			for (Object o : obj) {
				vect.add(o);
			}
		}
		return vect;
	}
	
	/**
	 * Asks the JS layer for the controller of a cloned widget. It returns objs[0] of the JS
	 * result, or null when the result is null or empty or the call throws; the exception is
	 * logged.
	 */
	public static Object getClonedController(LuaWidget clonedWidget){
		if(getClonedControllerFn == null){
			getClonedControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.getClonedController");
		}
		// This check runs after the lookup and outside the try below. A name the VM can't resolve
		// therefore throws to the caller instead of being logged.
		if(getClonedControllerFn == null){
			throw new RuntimeException("_kony.mvc.getClonedController Function not found");
		}
		Object ret = null;
		try{
			Object[] objs = getClonedControllerFn.execute(new Object[]{clonedWidget});
			if(objs!=null && objs.length>0)
				ret = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return ret;
	}

	/**
	 * Follows the same lookup, call and null-on-failure pattern as getClonedController, here for
	 * the master controller of a widget.
	 */
	public static Object getClonedMasterController(LuaWidget widget){
		if(getClonedMasterControllerFn == null){
			getClonedMasterControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.getClonedMasterController");
		}
		if(getClonedMasterControllerFn == null){
			throw new RuntimeException("_kony.mvc.getClonedMasterController Function not found");
		}
		Object ret = null;
		try{
			Object[] objs = getClonedMasterControllerFn.execute(new Object[]{widget});
			if(objs!=null && objs.length>0)
				ret = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return ret;
	}

	/**
	 * Binds the form widget to its controller in the JS layer and returns the first JS result. It
	 * returns null on an empty result or after a logged failure.
	 */
	public static Object bindController(LuaWidget formWidget){
		if(bindControllerFn == null){
			bindControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.bindController");
		}
		if(bindControllerFn == null){
			throw new RuntimeException("_kony.mvc.bindController Function not found");
		}
		Object ret = null;
		try{
			Object[] objs = bindControllerFn.execute(new Object[]{formWidget});
			if(objs!=null && objs.length>0)
				ret = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return ret;
	}

	/**
	 * Passes the form, the master FlexLayout2 and the contract to the JS side in that order; the
	 * result handling matches bindController.
	 */
	public static Object bindMasterController(LuaWidget formWidget, FlexLayout2 mastertable, Object contract){
		if(bindMasterControllerFn == null){
			bindMasterControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.bindMasterController");
		}
		if(bindMasterControllerFn == null){
			throw new RuntimeException("_kony.mvc.bindMasterController Function not found");
		}
		Object ret = null;
		try{
			Object[] objs = bindMasterControllerFn.execute(new Object[]{formWidget, mastertable, contract});
			if(objs!=null && objs.length>0)
				ret = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return ret;
	}

	/**
	 * Finds the nearest widget, starting at params[0] and walking up its parents, that has a
	 * controller name, and passes the call to the JS layer on that widget's controller
	 * (the cloned controller if the widget is a clone). The params array is converted to a
	 * vector before the call, and the values returned by the JS layer are returned.
	 * @param functionName the function to call on the controller
	 * @param params the call arguments, the first of which is the source widget
	 * @throws Exception if the JS call fails
	 */
	public static Object[] callFunctionOnController(Object functionName, Object[] params) throws Exception {
		try {
			Object controller = null;
			// Walks from the source widget up through getParent() until it finds a widget whose
			// _voltmxControllerName entry isn't LuaNil.nil. For example, a button inside a
			// container inside a named form stops at the form after two getParent() steps.
			if (null != params[0]) {
				LuaWidget l = (LuaWidget) params[0];
				while (true) {
					Object controllerName = l.getTable("_voltmxControllerName");
					
					if(controllerName != LuaNil.nil){
						controller = l;
					}
					if(controller!=null){
						break;
					}
					l = l.getParent();
					if (l == null) {
						break;
					}
				}
			}
			// When no ancestor up to the root has a controller name, the source widget itself
			// becomes the target.
			if(controller == null){
				controller = params[0];
			}
			// A target with a clone id goes to the JS function for cloned controllers; every other
			// target goes through executeInJsContext.
			if(((LuaWidget)controller).getCloneId() != null) {
				if(callFunctionOnClonedControllerFn == null) {
					callFunctionOnClonedControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.callFunctionOnClonedController");
				}
				if(callFunctionOnClonedControllerFn == null) {
					throw new RuntimeException("callFunctionOnClonedController Function not found");
				}
				// The JS function receives the target widget, the function name and all params as
				// a vector, params[0] included.
				return callFunctionOnClonedControllerFn.execute(new Object[]{controller, functionName, toVector(params)});
			}
			if(executeInJsContextFn == null){
				executeInJsContextFn = KonyMain.getJsVm().findFunction("_kony.mvc.executeInJsContext");
			}
			if(executeInJsContextFn == null){
				throw new RuntimeException("executeInJsContext Function not found");
			}
			return executeInJsContextFn.execute(new Object[]{controller, functionName, toVector(params)});
		} catch (Exception e) {
			// Every failure here is logged and then rethrown, unlike the other methods, which
			// return null. This includes a missing JS function and a params[0] that isn't a
			// LuaWidget.
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
			throw e;
		}
	}
	
	/** The widget with this id (or dotted path) in the form shown now; null when there is none. */
	public static Object findWidgetById(Object id) {
		com.solvavo.api.ui.ContainerWidget2 form = com.solvavo.api.ui.ContainerWidget2.getCurrent();
		return form == null || id == null ? null : com.solvavo.api.util.WidgetCloner.findWidgetByPath(form, id.toString());
	}

	/**
	 * Creates the controller for a sub-view through the JS layer. It returns that controller, or
	 * null if the JS call returns nothing or fails.
	 */
	public static Object initializeSubViewController(Object form) {
		if(initializeSubViewControllerFn == null){
			initializeSubViewControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.initializeSubViewController");
		}
		if(initializeSubViewControllerFn == null){
			throw new RuntimeException("initializeSubViewController Function not found");
		}
		Object controllerObject = null;
		try{
			Object[] objs = initializeSubViewControllerFn.execute(new Object[]{form});
			if(objs!=null && objs.length>0)
				controllerObject = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return controllerObject;
	}

	/**
	 * Works like initializeSubViewController but uses the JS function for form view controllers.
	 */
	public static Object initializeFormViewController(Object form) {
		if(initializeFormViewControllerFn == null){
			initializeFormViewControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.initializeFormViewController");
		}
		if(initializeFormViewControllerFn == null){
			throw new RuntimeException("initializeFormViewController Function not found");
		}
		Object controllerObject = null;
		try{
			Object[] objs = initializeFormViewControllerFn.execute(new Object[]{form});
			if(objs!=null && objs.length>0)
				controllerObject = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return controllerObject;
	}
	
	/**
	 * Hands the contract to the JS layer and returns its first result. It returns null when there
	 * is no result or after a logged failure.
	 */
	public static Object setMasterContract(Object contract){
		if(setMasterContractFn == null){
			setMasterContractFn = KonyMain.getJsVm().findFunction("_kony.mvc.setMasterContract");
		}
		if(setMasterContractFn == null){
			throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
		}
		Object updatedData = null;
		try{
			Object[] objs = setMasterContractFn.execute(new Object[]{contract});
			if(objs!=null && objs.length>0)
				updatedData = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return updatedData;
	}

	public static Object initializeMasterController(String	type, Object dataObject, Object[] formObjectArray){
		if(initializeMasterControllerFn == null){
			initializeMasterControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.initializeMasterController");
		}
		if(initializeMasterControllerFn == null){
			throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");
		}
		Object updatedData = null;
		try{
			// formObjectArray passes through toVector, so a null array reaches the JS function as
			// null, not as an empty vector.
			Object[] objs = initializeMasterControllerFn.execute(new Object[]{type, dataObject, toVector(formObjectArray)});
			if(objs!=null && objs.length>0)
				updatedData = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return updatedData;
	}

	/**
	 * Calls the JS navigate function with the controller and formId. It returns the first JS
	 * result or null.
	 */
	public static Object navigate(Object controller, String formId){
		if(navigateFn == null){
			navigateFn = KonyMain.getJsVm().findFunction("_kony.mvc.navigate");
		}
		if(navigateFn == null){
			throw new RuntimeException("_kony.mvc.navigate Function not found");
		}
		Object updatedData = null;
		try{
			Object[] objs = navigateFn.execute(new Object[]{controller, formId});
			if(objs!=null && objs.length>0)
				updatedData = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return updatedData;
	}
	
	/**
	 * Releases the controller through the JS layer. Because failures return null, a failed destroy
	 * shows up only in the log.
	 */
	public static Object destroyController(Object controller){
		if(destroyControllerFn == null){
			destroyControllerFn = KonyMain.getJsVm().findFunction("_kony.mvc.destroyController");
		}
		if(destroyControllerFn == null){
			throw new RuntimeException("destroyController Function not found");
		}
		Object updatedData = null;
		try{
			Object[] objs = destroyControllerFn.execute(new Object[]{controller});
			if(objs!=null && objs.length>0)
				updatedData = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return updatedData;
	}
	
	public static Object setProperties(LuaWidget userWidget, com.solvavo.api.ui.UserWidget userwidget, Vector properties){
		if(setPropertiesFn == null){
			setPropertiesFn = KonyMain.getJsVm().findFunction("_kony.mvc.setProperties");
		}
		if(setPropertiesFn == null){
			throw new RuntimeException("updateMasterContract Function not found");
		}
		Object updatedData = null;
		try{
			// The argument order here differs from the parameter list: the UserWidget goes first,
			// then the property vector, then the LuaWidget.
			Object[] objs = setPropertiesFn.execute(new Object[]{userwidget, properties, userWidget});
			if(objs!=null && objs.length>0)
				updatedData = objs[0];
		}catch(Exception e){
			KonyApplication.getLogger().log(2,"KonyMVCUtils",Log.getStackTraceString(e));
		}
		return updatedData;
	}

	/**
	 * Clears all thirteen cached JS function handles, so each method looks its function up again
	 * on its next call.
	 */
	public static void reset() {
		executeInJsContextFn = null;
		initializeSubViewControllerFn = null;
		initializeFormViewControllerFn = null;
		callFunctionOnClonedControllerFn = null;
		navigateFn = null;
		initializeMasterControllerFn = null;
		setMasterContractFn = null;
		destroyControllerFn = null;
		setPropertiesFn = null;
		bindControllerFn = null;
		getClonedControllerFn = null;
		getClonedMasterControllerFn = null;
		bindMasterControllerFn = null;
	}
}
