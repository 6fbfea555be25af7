package com.solvavo.api.util;

import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;
import com.solvavo.android.KonyApplication;

/**
 * This class is a wrapper around the KonyNativeFacade logger.
 */
public final class AppLogger {
	private String appName;
	private boolean debugMode = false;
	private KonyNativeFacade nativeFacade = null;
	private boolean enabled = true;
	private boolean loggingEnabled = false;

	/**
	 * Only a loglevel of "debug", in any case, turns on level ALL and persistor 2; any other value
	 * sets level NONE. A null loglevel throws NullPointerException. Persistors 1 and 4 are always
	 * turned off.
	 */
	public AppLogger(String appName, String loglevel) {
		this.appName = appName;
		nativeFacade = new KonyNativeFacade(appName, null, KonyApplication.getAppContext());
		nativeFacade.setIndirectionLevel(1);

		if (loglevel.equalsIgnoreCase("debug")) {
			debugMode = true;
			KonyNativeFacade.activatePersistors(2);
			KonyNativeFacade.setLogLevel(LogLevel.ALL);
		} else {
			KonyNativeFacade.deactivatePersistors(2);
			KonyNativeFacade.setLogLevel(LogLevel.NONE);
		}

		KonyNativeFacade.deactivatePersistors(1);
		KonyNativeFacade.deactivatePersistors(4);
	}

	/**
	 * Sets whether logs are forwarded to the native logger and activates its persistor with all levels.
	 *
	 * @param enable true to forward logs, false to drop them
	 */
	public final void setLoggingEnabled(boolean enable) {
		// Only loggingEnabled is affected by the argument; the persistor and level ALL are applied
		// even when enable is false.
		this.loggingEnabled = enable;
		KonyNativeFacade.activatePersistors(2);
		KonyNativeFacade.setLogLevel(LogLevel.ALL);
	}

	public final void logToLogcat(final int pri, final String tag, final String msg) {
		Log.d(tag, msg);
	}

	/**
	 * This sends logs to the KonyNativeFacade logging system.
	 *
	 * @param priority 0 debug, 1 trace, 2 error, 3 warning, 4 info, 6 fatal
	 * @param tag      Scope string tag
	 * @param message  Message to display
	 */
	public final void log(final int priority, final String tag, final String message) {
		if (!enabled) return;

		if (!loggingEnabled) {
			// Nothing is forwarded unless logging was enabled
			return;
		}

		if (nativeFacade == null) {
			return;
		}

		// Forward logs
		String tagMessage = "[" + tag + "] " + message;
		switch (priority) {
			case 0:
				nativeFacade.logDebug(tagMessage);
				break;

			case 6:
				nativeFacade.logFatal(tag + " " + message);
				break;

			case 2:
				nativeFacade.logError(tag + " " + message);
				break;

			case 4:
				nativeFacade.logInfo(tag + " " + message);
				break;

			case 3:
				nativeFacade.logWarning(tag + " " + message);
				break;

			case 1:
				nativeFacade.logTrace(tagMessage);
				break;
		}
	}
}
