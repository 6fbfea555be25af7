/*
 * Posted by bindItem for gesture-flagged FlexLayout rows, so the row view requests a fresh layout
 * in a later pass of its message queue.
 */
package app.media;

import android.view.View;

final class RequestLayoutRunnable3 implements Runnable {

	private RecyclerBaseAdapter adaptyr;
	private Object itemView;
	
    RequestLayoutRunnable3(RecyclerBaseAdapter recyclerBaseAdapter, View itemView) {
        this.adaptyr = recyclerBaseAdapter;
        this.itemView = itemView;
    }

    @Override
    public final void run() {
        ((FlexLayout) itemView).requestLayout();
    }
    
}
