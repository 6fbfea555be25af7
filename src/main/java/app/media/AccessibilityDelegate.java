/*
 * Supplies accessibility data for segment row views. Both events and node info report the
 * carousel's class name, and node info also marks the row as checkable. The checked state comes
 * from the segment through SegUIAdapter.isRowChecked, which reads the row's ViewHolder tag.
 */
package app.media;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

final class AccessibilityDelegate extends AccessibilityDelegateCompat {
    private SegUIAdapter owner;

    AccessibilityDelegate(SegUIAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        event.setClassName(CoverFlowView.class.getName());
        event.setPackageName(KonyMain.getAppContext().getPackageName());
        // The view must carry a SegUIAdapter.ViewHolder tag, because isRowChecked casts it.
        event.setChecked(SegUIAdapter.isRowChecked(this.owner, view));
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(CoverFlowView.class.getName());
        info.setCheckable(true);
        info.setChecked(SegUIAdapter.isRowChecked(this.owner, view));
    }
}
