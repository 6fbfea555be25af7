/*
 * Handles taps on collection items. Selection is toggled in modes 1 and 2, and the adapter is told
 * the section and item indices. In mode 1 with highlighting on, the focus skin moves from the
 * previously selected holder to this one.
 */
package app.media;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.api.ui.DrawableStyle;

final class ItemClickListener implements View.OnClickListener {

    private CollectionAdapter adapter;

    ItemClickListener(CollectionAdapter collectionAdapter) {
        adapter = collectionAdapter;
    }

    @Override
    public final void onClick(View v) {
        DrawableStyle style;
        // The view's tag must be a CollectionViewHolder, or this cast throws.
        CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) v.getTag();
        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        int mode = adapter.adapterConfig.selectionBehavior;
        // In modes other than 1 and 2, onItemSelected still runs, with selected false.
        boolean selected = false;
        int adapterPosition = holder.getAdapterPosition();
        // selection modes 1 and 2 toggle the item's selection state
        if (mode == 2 || mode == 1) {
            selected = adapter.toggleSelection(holder);
            adapter.notifyItemChanged(adapterPosition);
        }
        int[] indices = adapter.adapterConfig.getIndices(adapterPosition);
        if (indices != null) {
            adapter.onItemSelected(indices[0], indices[1], selected);
        }
        if (adapter.adapterConfig.highlightEnabled) {
            if (mode == 1) {
                // On the first click there is no earlier holder, so this holder's own background
                // is restored before the skin is applied.
                if (adapter.selectedHolder == null) {
                    adapter.selectedHolder = holder;
                }
                adapter.selectedHolder.itemView.setBackgroundDrawable(adapter.selectedHolder.backgroundDrawable);
                adapter.selectedHolder = holder;
                // A null style leaves the restored background in place.
                style = adapter.resolveFocusSkin(holder);
                if (style != null) {
                    holder.itemView.setBackgroundDrawable(style.getDrawable());
                }
            }
        }
    }

}
