package com.solvavo.android;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.solvavo.api.ui.DrawableStyle;

import java.lang.reflect.Method;

/**
 * Static state for one action bar shared by the whole app; setActionBar and cleanup set and clear
 * it.
 */
public final class ActionBarHelper{

	
	/** Field indicates state of actionBar */
	public static boolean actionBarEnabled = false;
	
	
	/**
	 * Held statically; cleanup clears it so the bar and its views are not kept after the activity
	 * goes away.
	 */
	private static ActionBar actionBar;
	/**
	 * Made once and reused for every styled title until cleanup clears it.
	 */
	private static TextView titleView;
	
	public static void setActionBarEnabled(final boolean isEnabled){
		actionBarEnabled = isEnabled;
	}
	
	public static void setActionBar(final ActionBar actionBar){
		ActionBarHelper.actionBar = actionBar;
	}
	
	public static void cleanup(){
		actionBar = null;
		titleView = null;
	}
	
	public static boolean isActionBarEnabled() {
		return actionBarEnabled;
	}
	
	/**
	 * Most methods here check only actionBarEnabled, not actionBar, so the bar must be set before
	 * the flag is turned on.
	 */
	public static void setActionBarBackground(final Drawable drawable) {
		if (actionBarEnabled) {
			actionBar.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * @param actionBarTitleStyle is non-null then use actionBarTitleStyle else set default title.
	 */
	public static void setActionBarTitle(final String actionBarTitle, final DrawableStyle actionBarTitleStyle) {
		if (actionBarEnabled) {
			if (actionBarTitleStyle != null) {
				// A styled title is shown as a custom view, so the built-in title is hidden to
				// avoid showing the text twice.
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				if (titleView == null) {
					titleView = new TextView(KonyMain.getActivityContext());
					titleView.setGravity(Gravity.CENTER_VERTICAL);
					ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					titleView.setLayoutParams(lp);
				}
				titleView.setText(actionBarTitle);
				actionBarTitleStyle.applyStyle(titleView);
				actionBar.setCustomView(titleView);
				// Returning here skips the activity setTitle call at the end; the styled view is
				// the only title set.
				return;
			} else {
				// Clearing the custom view flag brings back the plain title after an earlier
				// styled title.
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
			}
		}
		KonyMain.getActivityContext().setTitle(actionBarTitle);
	}
	
	/**
	 * @param isEnabled Sets whether the home element is shown in the action bar
	 */
	public static void setHomeButtonEnabled(final boolean isEnabled) {
		if (actionBarEnabled) {
			if (null != actionBar) {
				actionBar.setDisplayShowHomeEnabled(isEnabled);
			} else {
				KonyApplication.getInstance().log(0, "KonyActionBar", "actionBar is null");
			}
		}
	}
	
	public static void setActionBarIcon(final String iconName) {
		if (actionBarEnabled) {
			if (iconName != null) {
				KonyMain.getActivityContext();
				Drawable actionBarIcon = null;
				actionBarIcon = KonyMain.loadDrawable(iconName);
				
				// The call goes through reflection and any failure is ignored, so a missing method
				// or icon leaves the current icon unchanged.
				if (KonyMain.sdkVersion >= 14 && actionBarIcon != null) {
					try {
						Method m = actionBar.getClass().getMethod("setIcon", new Class[] { Drawable.class });
						m.invoke(actionBar, actionBarIcon);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Set an alternate drawable to indicate that the home affordance in this action bar is a drill 
	 * down affordance rather than signifying the application icon.
	 * 
	 * @param iconName
	 * 		name of the drawable
	 */
	public static void setHomeAsUpIcon(final String iconName){
		// An empty or null name does nothing, and so does a drawable that fails to load.
		if (actionBarEnabled && null != iconName && iconName.length() > 0) {
			KonyMain.getActivityContext();
			Drawable actionBarDrawable = null;
			actionBarDrawable = KonyMain.loadDrawable(iconName);
			if (KonyMain.sdkVersion >= 14 && actionBarDrawable != null) {
				try {
					Method m = null;
					m = actionBar.getClass().getMethod("setHomeAsUpIndicator", new Class[] { Drawable.class });
					m.invoke(actionBar, actionBarDrawable);
				} catch (Exception e) {
				}
				
			}
		}
	}
	
	/**
	 * @param isShown Sets whether the actionbar is to be shown at a given moment
	 */
	public static void setActionBarShown(final boolean isShown){
		// isShowing is checked first so show and hide are called only when the state really
		// changes.
		if ( actionBarEnabled ){
			if ( isShown ){
				if ( !actionBar.isShowing() ){
					actionBar.show();
				}
			}
			else {
				if ( actionBar.isShowing() ){
					actionBar.hide();
				}
			}
		}
	}
	
	/**
	 * 
	 * @param isHomeAsUpEnabled Show the 'home' elements in this action bar as 'up'. Shows the home logo as an 'up affordance' followed by the icon and title, rather than the icon and title alone.
	 */
	public static void setHomeAsUpEnabled (final boolean isHomeAsUpEnabled){
		if (actionBarEnabled) {
			if (null != actionBar) {
				actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled);
			} else
				KonyApplication.getInstance().log(0, "KonyActionBar", "actionBar is null");
		}
	}

	/**
	 * Reads the theme's actionBarSize attribute in pixels. If the attribute is missing from the
	 * theme, the -1 default is returned.
	 */
	public static int getActionBarSize() {
		int actionBarSize = -1;
			int[] actionBarSizeId=new int[]{KonyMain.getAppContext().getResources().getIdentifier("actionBarSize", "attr", KonyMain.getAppContext().getPackageName())};
			TypedArray styledAttributes = KonyMain.getActivityContext().obtainStyledAttributes(actionBarSizeId);
			actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
			// The TypedArray is recycled after one read because it comes from a shared pool.
			styledAttributes.recycle();
		return actionBarSize;
	}

}
