/*
 * Keeps a text area's script-side state in step with what the user types, then reports the change.
 * Each change first stores the text in the widget's table under textKey, as a plain string or, for
 * secure text areas, as RawBytes. Inside a flex parent with a segment listener, the new text is
 * also reported as a change table. Last, the text-change handler is queued unless a pending
 * suppression applies.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.media.SegUIDataChangeListener;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

final class TextAreaChangeWatcher implements TextWatcher {
  private TextAreaWidget textArea;

  TextAreaChangeWatcher(TextAreaWidget textArea) {
    this.textArea = textArea;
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
    // Secure text skips the plain string and the log. editable is only read in the secure
    // branches, so it stays null when it is not needed.
    if (!this.textArea.isSecure) {
      KonyApplication.getLogger().log(0, "LuaTextArea2", "onTextChanged new string" + text.toString());
      this.textArea.setTableInternally(TextAreaWidget.textKey, text.toString());
    } else {
      editable = ((EditText) this.textArea.textArea.getView()).getText();
      // The existing RawBytes object is updated in place by updateBytes and created only on the
      // first change.
      if (this.textArea.textBytes != null) {
        TextBoxWidget.updateBytes(this.textArea.textBytes, editable);
      } else {
        char[] chars = TextBoxWidget.toCharArray(editable);
        this.textArea.textBytes = new RawBytes(chars, 1007, 0L);
      }

      this.textArea.setTableInternally(TextAreaWidget.textKey, this.textArea.textBytes);
    }

    // The segment listener receives its own RawBytes copy (segTextBytes), created through the JS
    // VM rather than with the constructor used for textBytes, so the widget table and the segment
    // data do not share an object.
    if (this.textArea.isParentTypeFlex() && this.textArea.segDataListener != null && this.textArea.mSegUIWidgetDataChangeHolder != null) {
      LuaTable changes = new LuaTable();
      if (this.textArea.isSecure) {
        if (this.textArea.segTextBytes != null) {
          TextBoxWidget.updateBytes(this.textArea.segTextBytes, editable);
        } else {
          char[] chars = TextBoxWidget.toCharArray(editable);
          this.textArea.segTextBytes = (RawBytes)KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{chars});
        }

        changes.setTable(TextAreaWidget.textKey, this.textArea.segTextBytes);
      } else {
        changes.setTable(TextAreaWidget.textKey, text.toString());
      }

      SegUIDataChangeListener listener = this.textArea.segDataListener;
      TextAreaWidget widget = this.textArea;
      listener.onDataChanged(widget, widget.mSegUIWidgetDataChangeHolder, changes);
    }

    if (this.textArea.dataSource != null) {
      WidgetDataSource dataSource = this.textArea.dataSource;
      TextBoxView inputView = this.textArea.textArea;
      table = dataSource.getRowContext((ContainerWidget) this.textArea.dataContext, true);
    }

    // The row context is fetched whenever there is a data source, even if no text-change handler
    // is set.
    if (KonyMain.debugMode) {
    }

    // suppressTextChange is a one-shot flag that is cleared only by an equal-length replacement.
    // For example, replacing 5 characters with 5 characters (before=5, count=5) clears it and
    // posts nothing. Replacing 5 with 3 leaves it set and posts the handler.
    if (this.textArea.textArea.suppressTextChange && count == before) {
      this.textArea.textArea.suppressTextChange = false;
    } else {
      if (this.textArea.onTextChangeHandler != null) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = this.textArea.onTextChangeHandler;
        Bundle bundle = new Bundle(5);
        bundle.putSerializable("key0", this.textArea);
        // key1 is the current text and key2 is the row context, which is omitted when there is
        // none.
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
