/*
 * Click handler shared by all row views. It reads the row's ViewHolder, toggles selection through
 * SegUIAdapter.toggleSelection, sends an accessibility event and reports the row to onRowAction.
 * When the segment highlights rows, it also moves the highlight to the clicked view.
 */
package app.media;

import android.view.View;

final class ItemClickListener3 implements View.OnClickListener {
    private SegUIAdapter owner;

    ItemClickListener3(SegUIAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        SegUIAdapter.ViewHolder holder = (SegUIAdapter.ViewHolder) view.getTag();
        int sectionIndex = holder.sectionIndex;
        int itemPosition = holder.extraFlag;
        int rowIndex = holder.rowIndex;
        boolean selected = SegUIAdapter.toggleSelection(owner, view);
        view.sendAccessibilityEvent(1);
        owner.onRowAction(sectionIndex, rowIndex, itemPosition, selected);
        // The previously highlighted view gets its cached state drawable back first. If none was
        // recorded, the clicked view stands in: it is reset, then redrawn with its
        // disabledDrawable when one is present.
        if (owner.segment != null && owner.segment.highlightEnabled) {
            if (owner.selectedView == null) {
                owner.selectedView = view;
            }

            owner.selectedView.setBackgroundDrawable(((SegUIAdapter.ViewHolder) owner.selectedView.getTag()).currentStateDrawable);
            owner.selectedView = view;
            if (holder.disabledDrawable != null) {
                view.setBackgroundDrawable(holder.disabledDrawable);
            }
        }

    }
}
