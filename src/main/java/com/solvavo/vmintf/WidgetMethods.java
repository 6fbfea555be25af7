/*
 * Gives every widget an animate method. execute is reached by name or by index into methods. It
 * checks the arguments on the calling thread, then posts the setAnimation call to the UI thread
 * and returns null at once, without waiting for the animation.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * The methods every widget has whatever its class's library: widget.animate(animation, config,
 * callbacks) plays an animation voltmx.ui.createAnimation made. Like the user widgets' animate
 * (WidgetLib), it runs on the main thread and a call without an animation throws 900.
 */
final class WidgetMethods implements Library {
	private static final String TAG = "WidgetMethods";
	private static final String[] methods = {"animate"};

	@Override
	public Object[] execute(String methodName, Object[] args) {
		// Interned so that the == comparison with the literal below holds.
		String name = methodName.intern();
		if (name == "animate") {
			KonyApplication.getLogger().log(0, TAG, "Calling Widget .animate");
			if (args[0] == null || args.length == 1) {
				throw new LuaError("Invalid parameters specified for widget animate()", 900);
			}
			final LuaWidget widget = (LuaWidget) args[0];
			final Object animation = args[1];
			// A missing config or callbacks argument is passed on as LuaNil.nil, so a two-argument
			// call still reaches setAnimation.
			final Object config = args.length >= 3 ? args[2] : LuaNil.nil;
			final Object callbacks = args.length >= 4 ? args[3] : LuaNil.nil;
			KonyMain.postToUiThread(new Runnable() {
				@Override
				public void run() {
					widget.setAnimation(animation, config, callbacks);
				}
			});
		}
		// Also the result for an unknown name, which is otherwise ignored.
		return null;
	}

	@Override
	public Object[] execute(int methodId, Object[] args) {
		return execute(methods[methodId], args);
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return null;
	}
}
