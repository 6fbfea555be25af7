/*
 * Click handler shared by the enabled template rows of a RecyclerBaseAdapter. It reads the row's
 * holder from the view tag, toggles the checked state in selection modes, reports the section and
 * row to the adapter, and when highlighting is on moves the highlight background from the previous
 * holder to the clicked one.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyApplication;

final class ItemClickListener2 implements View.OnClickListener {
	
    private RecyclerBaseAdapter adaptyr;

    ItemClickListener2(RecyclerBaseAdapter recyclerBaseAdapter) {
        this.adaptyr = recyclerBaseAdapter;
    }

    @Override
    public final void onClick(View itemView) {
        try {
            // The tag must hold an ItemViewHolder; bindItem sets it on every bound view.
            RecyclerBaseAdapter.ItemViewHolder holder = (RecyclerBaseAdapter.ItemViewHolder) itemView.getTag();
            //For Accessibility service like TalkBack
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            boolean selFlag = false;
            int mode = adaptyr.dataModel.selectionMode;
            int position = holder.getAdapterPosition();
            // 1: single selection, 2: multiple selection
            if (mode == 2 || mode == 1) {
                selFlag = adaptyr.toggleItemChecked(holder);
                adaptyr.notifyItemChanged(position);
            }
            int[] path = adaptyr.dataModel.getIndexPath(position);
            if (path != null) {
                adaptyr.onRowClicked(path[0], path[1], selFlag);
            }

            if (adaptyr.dataModel.highlightEnabled) {
                // On the first highlighted click there is no previous holder, so the clicked row
                // first restores its own selector.
                if (adaptyr.selectedHolder == null) {
                    adaptyr.selectedHolder = holder;
                }
                // The previous row gets back the selector bindItem gave it before the clicked row
                // takes the highlight.
                adaptyr.selectedHolder.itemView.setBackgroundDrawable(adaptyr.selectedHolder.currentSelector);
                adaptyr.selectedHolder = holder;
                Drawable fallBackDrawable;
                // pressedSkin wins over rowFocusSkin; with neither set, the clicked row keeps its
                // current background.
                if (adaptyr.dataModel.pressedSkin != null) {
                    fallBackDrawable = adaptyr.dataModel.pressedSkin.getDrawable();
                    holder.itemView.setBackgroundDrawable(fallBackDrawable);
                } else if (adaptyr.dataModel.rowFocusSkin != null) {
                    fallBackDrawable = adaptyr.dataModel.rowFocusSkin.getDrawable();
                    holder.itemView.setBackgroundDrawable(fallBackDrawable);
                }
            }
        } catch (IllegalStateException e) {
            // notifyItemChanged can throw IllegalStateException while RecyclerView is computing a
            // layout; that case is logged and the rest of the click handling is skipped.
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }
}
