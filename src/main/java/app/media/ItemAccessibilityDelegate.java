/*
 * Fills in accessibility events for collection items. After the default setup, it reports the
 * class as CollectionView, the app's package name, and a checked state.
 */
package app.media;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;

import com.solvavo.android.KonyMain;

final class ItemAccessibilityDelegate extends AccessibilityDelegateCompat {

    private CollectionAdapter adapter;

    ItemAccessibilityDelegate(CollectionAdapter collectionAdapter) {
        adapter = collectionAdapter;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(CollectionView.class.getName());
        event.setPackageName(KonyMain.getAppContext().getPackageName());
        // The checked state is taken from the adapter's selection record for this host view.
        event.setChecked(adapter.isSelected(host));
    }
}
