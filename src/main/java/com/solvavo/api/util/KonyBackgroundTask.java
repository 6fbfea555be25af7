/*
 * Loads the app's themed background image off the UI thread and installs it on the root view.
 * Before the load starts, and again if it is cancelled, the root background is cleared. The root
 * view is changed only when the configured background type equals
 * ConfigUtilities.ALPHA_BACKGROUND.
 */
package com.solvavo.api.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BackgroundContainer;

public final class KonyBackgroundTask extends AsyncTask<String, Void, Drawable>
{
	
	@Override
	protected final Drawable doInBackground(String ... arg0)
	{
		// doInBackground runs on a worker thread. The current activity may be absent, in which
		// case preparation is skipped and the configured image is still read.
		KonyMain parentActivity = KonyMain.getActContext();
		if(parentActivity != null)
		{
			parentActivity.prepareBackground();
		}
		Drawable bmp = KonyApplication.getInstance().getAppSettings().getThemeSettings().getBackgroundConfig().getBackgroundImage();
		return bmp;
	}

	@Override
	protected final void onPostExecute(Drawable bmp)
	{
		// The type is read again on the UI thread, and the root view is cast to
		// BackgroundContainer, so it must be one whenever the alpha type is configured.
		int theme = KonyApplication.getInstance().getAppSettings().getThemeSettings().getBackgroundConfig().getABackgroundType();
		if(theme == ConfigUtilities.ALPHA_BACKGROUND){
			((BackgroundContainer)KonyApplication.getInstance().getRootView()).setBackgroundDrawable(bmp);
		}
	}

	@Override
	protected final void onCancelled()
	{
		// After a cancel, AsyncTask calls this instead of onPostExecute, so the image that was
		// loaded is never applied and the background stays cleared.
		int theme = KonyApplication.getInstance().getAppSettings().getThemeSettings().getBackgroundConfig().getABackgroundType();
		if(theme == ConfigUtilities.ALPHA_BACKGROUND){
			((BackgroundContainer)KonyApplication.getInstance().getRootView()).setBackgroundDrawable(null);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		int theme = KonyApplication.getInstance().getAppSettings().getThemeSettings().getBackgroundConfig().getABackgroundType();
		if(theme == ConfigUtilities.ALPHA_BACKGROUND){
			((BackgroundContainer)KonyApplication.getInstance().getRootView()).setBackgroundDrawable(null);
		}
	}

}
