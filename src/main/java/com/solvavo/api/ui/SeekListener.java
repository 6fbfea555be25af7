/*
 * Bridges SeekBar callbacks to the slider widget. On each user move and on release, the value is
 * read from the widget's slider view and stored. It is also forwarded to a segment data listener
 * when one is attached. The matching Lua callback is then posted to KonyMain's message handler.
 * onStartTrackingTouch and onStopTrackingTouch bracket a drag through the widget's dragging flag.
 * The listener changes the widget's fields directly.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.widget.SeekBar;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Keeps the slider's selectedValue in step with the bar while the user moves it, and sends
 * onSlide while the thumb moves and onSelection when it is let go, each with the widget and the
 * value.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    private SliderWidget2 slider;

    SeekListener(SliderWidget2 slider) {
        this.slider = slider;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes (setValue, refresh) report nothing.
        if (!fromUser) {
            return;
        }
        // The value is stored before the event is sent, so the callback sees the slider's
        // selectedValue already updated.
        double value = recordValue();
        sendEvent(SliderWidget2.onSlideKey, "Slider_onSlide", value);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.slider.dragging = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.slider.dragging = false;
        // Release records the value again and sends onSelection even if no progress change came
        // from the user during the drag.
        double value = recordValue();
        sendEvent(SliderWidget2.onSelectionKey, "Slider_onSelection", value);
    }

    /** Stores the bar's value as selectedValue (without applying it back) and tells a segment listener. */
    private double recordValue() {
        // The value comes from the widget's slider view, not from the SeekBar's progress argument.
        double value = this.slider.sliderView.getValue();
        this.slider.setTableInternally(SliderWidget2.selectedValueKey, Double.valueOf(value));
        // Both the listener and its holder must be present. The listener then receives a table
        // holding only the changed selectedValue entry.
        if (this.slider.segUIDataChangeListener != null && this.slider.mSegUIWidgetDataChangeHolder != null) {
            LuaTable modifiedData = new LuaTable();
            modifiedData.setTable(SliderWidget2.selectedValueKey, Double.valueOf(value));
            this.slider.segUIDataChangeListener.onDataChanged(this.slider, this.slider.mSegUIWidgetDataChangeHolder, modifiedData);
        }
        return value;
    }

    private void sendEvent(String eventKey, String eventName, double value) {
        Object callback = this.slider.getTable(eventKey);
        // With no callback set, as nil or null, nothing follows: no haptic tick, no UI event
        // report and no message.
        if (callback == LuaNil.nil || callback == null) {
            return;
        }
        if (this.slider.enableHapticFeedback && this.slider.widgetView != null) {
            this.slider.widgetView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        }
        this.slider.reportUIEvent("Touch", eventName);
        // The callback travels as the message object, and its two arguments, the widget and the
        // value, go in the bundle as key0 and key1. The handler runs it, not this listener.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("key0", this.slider);
        bundle.putSerializable("key1", Double.valueOf(value));
        message.setData(bundle);
        KonyMain.getMessageHandler().sendMessage(message);
    }
}
