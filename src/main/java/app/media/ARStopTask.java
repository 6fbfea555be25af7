/*
 * Makes the owner's label visible, then removes the owner's AR fragment, in that order.
 */
package app.media;

import android.view.View;

final class ARStopTask implements Runnable{
    private ARRenderer owner;
    ARStopTask(ARRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.label.setVisible(View.VISIBLE);
        owner.removeArFragment();
    }

}
