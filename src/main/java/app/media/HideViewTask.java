/*
 * Sets the owner's label to View.GONE, then clears the owner's models through
 * ARRenderer.clearModels.
 */
package app.media;

import android.view.View;

final class HideViewTask implements Runnable{
    private ARRenderer owner;
    HideViewTask(ARRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.label.setVisible(View.GONE);
        ARRenderer.clearModels(owner);
    }

}
