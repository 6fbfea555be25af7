/*
 * Runs every call as a Callable on the main thread through a FutureTask and blocks the calling
 * thread until it finishes, so exceptions from the modules come back as script errors. The
 * platform version decides which module each call uses. getStatusForAuthenticationMode and
 * checkFeatureAvailability return values; the other calls return nothing.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.media.BiometricModule;
import app.media.FingerprintManager;

/**
 * Script binding for voltmx.localAuthentication: the device's biometric and lock-screen
 * authentication through BiometricModule; scripts built for runtimes before 9.0 get the older
 * FingerprintManager, whose status codes they were written against (no authenticator choice and
 * no enrollment there). The modules hold the current activity's BiometricPrompt, so each call runs
 * on the main thread while the script waits.
 */
public final class LocalAuthenticationLib extends JSLibrary {
	private static final String TAG = "JSLocalAuthenticationLib";

	@Override
	public String getNameSpace() {
		return "voltmx.localAuthentication";
	}

	@Override
	public Object[] execute(String methodName, final Object[] args) {
		final String name = methodName.intern();
		KonyApplication.getLogger().log(1, TAG, " ENTER voltmx.localAuthentication." + name);
		// A platformVersion below 9000 selects FingerprintManager: 8999 gives the older module,
		// and 9000 gives BiometricModule.
		final boolean older = KonyMain.platformVersion < 9000;
		Object[] result = onMainThread(new Callable<Object[]>() {
			@Override
			public Object[] call() {
				if (name == "getStatusForAuthenticationMode") {
					return older ? FingerprintManager.INSTANCE.getStatusForAuthenticationMode2(args)
							: BiometricModule.INSTANCE.getStatusForAuthenticationMode3(args);
				} else if (name == "authenticate") {
					if (older) {
						FingerprintManager.INSTANCE.authenticate2(args);
					} else {
						BiometricModule.INSTANCE.authenticate3(args);
					}
				} else if (name == "cancelAuthentication") {
					if (older) {
						FingerprintManager.INSTANCE.cancelAuthentication();
					} else {
						BiometricModule.INSTANCE.cancelAuthentication();
					}
				} else if (name == "checkFeatureAvailability") {
					return new Object[]{older ? FingerprintManager.INSTANCE.checkFeatureAvailability2(args)
							: BiometricModule.checkFeatureAvailability3(args)};
				} else if (name == "enrollBiometrics" && !older) {
					BiometricModule.INSTANCE.enrollBiometrics2(args);
				}
				return null;
			}
		});
		KonyApplication.getLogger().log(1, TAG, " EXIT voltmx.localAuthentication." + name);
		return result;
	}

	private static Object[] onMainThread(Callable<Object[]> call) {
		FutureTask<Object[]> task = new FutureTask<Object[]>(call);
		KonyMain.runOnMainThread(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			// A RuntimeException from the call, such as a LuaError, is rethrown unchanged; any
			// other cause is wrapped in a LuaError carrying its text.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new LuaError(0, "Error", String.valueOf(e.getCause()));
		} catch (InterruptedException e) {
			// Sets the interrupt flag again before failing, so code further up can still see it.
			Thread.currentThread().interrupt();
			throw new LuaError(0, "Error", "interrupted");
		}
	}
}
