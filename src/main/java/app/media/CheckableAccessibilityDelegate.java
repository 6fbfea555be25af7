/*
 * Accessibility delegate that the adapter installs on row views in selection modes 1 and 2, so
 * services such as TalkBack see each row as checkable. Both callbacks report the RecyclerHost
 * class name and ask the owning adapter whether the row is checked.
 */
package app.media;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

final class CheckableAccessibilityDelegate extends AccessibilityDelegateCompat {

	private RecyclerBaseAdapter adaptyr;
	
	CheckableAccessibilityDelegate(RecyclerBaseAdapter recyclerBaseAdapter) {
		this.adaptyr = recyclerBaseAdapter;
	}

	@Override
	public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		// Reports the RecyclerHost class name to accessibility services.
		event.setClassName(RecyclerHost.class.getName());
		event.setPackageName(KonyMain.getAppContext().getPackageName());
		// The checked state is looked up only when the host has a delegate, which holds once
		// bindItem has set this one.
		if (ViewCompat.hasAccessibilityDelegate(host)) {
			event.setChecked(adaptyr.isChecked(host));
		}
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {

		super.onInitializeAccessibilityNodeInfo(host, info);
		// Reports the RecyclerHost class name and a checkable state to accessibility services.
		info.setClassName(RecyclerHost.class.getName());
		// Every row using this delegate is marked checkable, whether or not it is currently
		// checked.
		info.setCheckable(true);
		if (ViewCompat.hasAccessibilityDelegate(host)) {
			info.setChecked(adaptyr.isChecked(host));
		}
	}
}
