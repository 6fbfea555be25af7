/*
 * Keeps a text box's script-side state in step with what the user types, then reports the change.
 * On each change it stores the text (a plain string, or RawBytes for secure text) and the current
 * selection bounds in the widget's table. It then reports the text to a segment data listener if
 * one is attached, and queues the text-change callback unless a pending suppression applies.
 * Unlike the text-area watcher, it needs no flex parent before notifying the segment listener.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

final class TextFieldChangeWatcher implements TextWatcher {
  private TextBoxWidget textField;

  TextFieldChangeWatcher(TextBoxWidget textField) {
    this.textField = textField;
  }

  @Override
  public final void afterTextChanged(Editable editable) {
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {
    LuaTable table = null;
    Editable editable = null;
    // In secure mode the text is read from the EditText's Editable and never logged. editable
    // stays null in plain mode, where the later code does not use it.
    if (!this.textField.secureText) {
      KonyApplication.getLogger().log(0, TextBoxWidget.TAG, "onTextChanged new string" + text.toString());
      this.textField.setTableInternally(TextBoxWidget.TEXT, text.toString());
    } else {
      editable = ((EditText) this.textField.inputView.getView()).getText();
      // textBytes is created once and then updated in place on each later change.
      if (this.textField.textBytes != null) {
        TextBoxWidget.updateBytes(this.textField.textBytes, editable);
      } else {
        char[] chars = TextBoxWidget.toCharArray(editable);
        this.textField.textBytes = new RawBytes(chars, 1007, 0L);
      }

      this.textField.setTableInternally(TextBoxWidget.TEXT, this.textField.textBytes);
    }

    // The selection is read after the text has been stored, so both selection values match the
    // text just recorded.
    int[] selection = this.textField.inputView.getSelection();
    this.textField.setTableInternally(TextBoxWidget.SELECTION_START, selection[0]);
    this.textField.setTableInternally(TextBoxWidget.SELECTION_END, selection[1]);
    if (this.textField.dataSource != null) {
      WidgetDataSource dataSource = this.textField.dataSource;
      TextBoxView inputView = this.textField.inputView;
      table = dataSource.getRowContext((ContainerWidget) this.textField.dataContext, true);
    }

    if (KonyMain.debugMode) {
    }

    LuaTable changes = null;
    // The segment listener gets its own change table. In secure mode it also gets a separate
    // RawBytes (segTextBytes) built through the JS VM, distinct from textBytes.
    if (this.textField.segDataChangeListener != null && this.textField.mSegUIWidgetDataChangeHolder != null) {
      changes = new LuaTable();
      if (this.textField.secureText) {
        if (this.textField.segTextBytes != null) {
          TextBoxWidget.updateBytes(this.textField.segTextBytes, editable);
        } else {
          char[] chars = TextBoxWidget.toCharArray(editable);
          this.textField.segTextBytes = (RawBytes)KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{chars});
        }

        changes.setTable(TextBoxWidget.TEXT, this.textField.segTextBytes);
      } else {
        changes.setTable(TextBoxWidget.TEXT, text.toString());
      }
      this.textField.segDataChangeListener.onDataChanged(this.textField, this.textField.mSegUIWidgetDataChangeHolder, changes);
    }


    // An equal-length replacement (count == before) uses up a pending suppressTextChange and posts
    // no callback. Any other edit leaves the flag set and posts the callback.
    if (this.textField.inputView.suppressTextChange && count == before) {
      this.textField.inputView.suppressTextChange = false;
    } else {
      if (this.textField.onTextChangeCallback != null) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = this.textField.onTextChangeCallback;
        Bundle bundle = new Bundle(5);
        bundle.putSerializable("key0", this.textField);
        // key1 carries the current text, key2 the row context when a data source provided one.
        bundle.putSerializable("key1", text.toString());
        if (table != null) {
          bundle.putSerializable("key2", table);
        }

        bundle.putSerializable("hideProgress", Boolean.valueOf(true));
        bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
        message.setData(bundle);
        KonyMain.getMessageHandler().sendMessage(message);
      }

    }
  }
}
