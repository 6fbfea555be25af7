/*
 * Shuts the app down. It prepares KonyMain for exit, then finishes and removes every task that
 * ActivityManager.getAppTasks lists for this app. Without a host context, only the exit
 * preparation runs.
 */
package com.solvavo.api;

import android.app.ActivityManager;
import android.content.Context;

import com.solvavo.android.KonyMain;

final class FinishTasksRunnable implements Runnable {
	
	private ApiHost host;

	FinishTasksRunnable(ApiHost host) {
		this.host = host;
	}

	@Override
	public final void run() {
		KonyMain.prepareExit();
		if(null != host.context) {
			host.context.getPackageManager();
			ActivityManager activityManager = (ActivityManager)host.context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
				task.finishAndRemoveTask(); 
			}
		}
	}
}
