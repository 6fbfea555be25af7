/*
 * Handles a tap on a list box item: updates the list box's selectedItems, publishes them, shows
 * the tapped text and notifies the item listener. Choice mode 2 toggles the tapped item in or out
 * of the selection, and other modes make it the only selected item. In mode 1 it then sends a
 * back-key release to the key listener for the list box's dialog.
 */
package com.solvavo.api.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.solvavo.android.KonyApplication;

final class ListItemClickListener implements AdapterView.OnItemClickListener{

		private ListBoxWidget listBox;

		ListItemClickListener(ListBoxWidget listBox){
			this.listBox = listBox;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			KonyApplication.getLogger().log(0, 
					"KonyListBox","LuaListBox: item select listener called - position = " + pos);
			ArrayAdapter<?> adapter = (ArrayAdapter<?>) parent.getAdapter();
			ListBoxWidget.ListItem item = (ListBoxWidget.ListItem) adapter.getItem(pos);
			// With a null item nothing changes and no one is notified.
			if (item == null) {
				return;
			}

			if (this.listBox.getChoiceMode() == 2) {
				if (!this.listBox.selectedItems.contains(item)) {
					this.listBox.selectedItems.add(item);
				} else {
					this.listBox.selectedItems.remove(item);
				}
			} else {
				// Tapping an already selected item in single mode keeps the selection but still
				// updates the text and notifies.
				if (!this.listBox.selectedItems.contains(item)) {
					this.listBox.selectedItems.clear();
					this.listBox.selectedItems.add(item);
				}
		}
			if(this.listBox.stateListener != null) 
				this.listBox.stateListener.updateState(ListBoxWidget.selectedModelKey, this.listBox.selectedItems);
			this.listBox.textView.setText(item.text);
            if (this.listBox.itemListener != null) {
                this.listBox.itemListener.onItemSelected(this.listBox, item);
            }
			if(this.listBox.getChoiceMode() == 1){
					this.listBox.keyListener.onKey(this.listBox.dialog, KeyEvent.KEYCODE_BACK, 
									new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}

	};
