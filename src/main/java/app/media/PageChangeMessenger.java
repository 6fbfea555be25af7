/*
 * Turns an item selection into a message for the main-thread handler: what is 1, obj is the
 * widget's eventTarget, and a bundle holds the widget, section, item and arriving flag under key0
 * to key3, with DropMultipleTaps set to true.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class PageChangeMessenger implements PageSelectionListener {

    private DataWidget bridge;

    PageChangeMessenger(DataWidget view) {
        bridge = view;
    }

    public final void onItemSelected(int section, int item, boolean arriving) {
        boolean full = KonyMain.debugMode;
        Message message = Message.obtain();
        message.what = 1;
        message.obj = bridge.eventTarget;
        Bundle data = new Bundle(4);
        data.putSerializable("key0", bridge);
        data.putSerializable("key1", section);
        data.putSerializable("key2", item);
        data.putSerializable("key3", arriving);
        data.putSerializable("DropMultipleTaps", Boolean.TRUE);

        message.setData(data);
        KonyMain.getMainHandler().sendMessage(message);
    }
}
