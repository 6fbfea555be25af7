/*
 * Posted task that asks a row view for a new layout pass. The stored view must be a FlexLayout,
 * which getView checks before posting this task.
 */
package app.media;

import android.view.View;

final class LayoutRequester2 implements Runnable {
    private Object view;
    private SegUIAdapter owner;

    LayoutRequester2(SegUIAdapter owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        ((FlexLayout) this.view).requestLayout();
    }
}
