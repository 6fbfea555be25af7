/*
 * Maps each first-visible-position report to the header of that row's section and docks it only
 * when it changes, reusing one view holder across sections of the same view type.
 */
package app.media;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Docks section headers of a segment list (dockSectionHeaders): the list reports its first
 * visible position counted from the first section (negative while the pull-to-refresh header
 * shows), and the header of that position's section is bound into a view of its own, which the
 * list draws over its top. A section without header, or no section, undocks.
 */
final class SectionEventHandler implements RecyclerHost.DataObserver {
    private final AnimationEvent segment;
    /** Adapter position of the docked header; -1 while none is docked. */
    private int dockedPosition = -1;
    /** The holder the docked header is bound into, reused while the header view type stays. */
    private RecyclerView.ViewHolder dockedHolder;

    SectionEventHandler(AnimationEvent segment) {
        this.segment = segment;
    }

    @Override
    public void onFirstVisiblePositionChanged(int position) {
        RecyclerHost list = this.segment.recyclerView;
        ListModel model = this.segment.segmentModel;
        // The list position plus positionOffset gives the model's flat position; a negative
        // position (the refresh header is showing) docks nothing.
        int[] indexPath = position < 0 ? null : model.getIndexPath(position + list.positionOffset);
        // Row -1 asks the model for the section's own header entry.
        int headerPosition = indexPath == null ? -1 : model.getFlatPosition(indexPath[0], -1);
        ItemData header = model.getRowData(headerPosition);
        // Only a header whose data isText is docked; anything else undocks.
        if (header == null || !header.isText) {
            headerPosition = -1;
        }
        // The same header as before needs no rebinding on every scroll step.
        if (headerPosition == this.dockedPosition) {
            return;
        }
        this.dockedPosition = headerPosition;
        if (headerPosition == -1) {
            list.setDockedHeader(null);
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        int viewType = adapter.getItemViewType(headerPosition);
        // A new holder is created only when the view type changes; otherwise the old holder is
        // rebound with the new section's header.
        if (this.dockedHolder == null || this.dockedHolder.getItemViewType() != viewType) {
            this.dockedHolder = adapter.createViewHolder(list, viewType);
        }
        adapter.bindViewHolder(this.dockedHolder, headerPosition);
        list.setDockedHeader(this.dockedHolder.itemView);
    }
}
