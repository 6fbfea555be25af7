/*
 * Wraps a VideoCameraView as a script widget. getWidget builds the view once and registers this
 * object as both its capture callback and its status listener, so results come back here and go to
 * the script's handlers through KonyMain's main handler. Every camera call does nothing until the
 * view exists. cleanup stops any recording before it lets the view go. Property writes reach the
 * view only once widgetState is KONY_WIDGET_RESTORE.
 */
package com.solvavo.api.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

/**
 * The camera widget (voltmx.ui.Camera): a VideoCameraView with its record button and timer. The
 * Camera library's calls (openCamera, closeCamera, takePicture, startVideoCapture,
 * stopVideoCapture) reach the view on the UI thread. A picture or a recording comes back to the
 * script's onCapture(widget, rawBytes) as a RawBytes (voltmx.types.RawBytes) of its Uri; a failure to
 * onFailure(widget, status), the statuses of CameraPreviewView.StatusListener.
 */
public class CameraWidget extends LuaWidget implements CameraPreviewView.CaptureCallback, CameraPreviewView.StatusListener {
    /**
     * post looks these keys up in the widget's own table to find the script's handler.
     */
    public static final String onCaptureKey = "onCapture";
    public static final String onFailureKey = "onFailure";

    /** The view that shows the camera; null until the widget is shown. */
    VideoCameraView cameraView;

    public CameraWidget(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getCameraAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        // The view is built only once; later calls return the same root layout. The callbacks are
        // wired before applyProperties, and buildLayout must run before rootLayout is read into
        // widgetView.
        if (cameraView == null) {
            cameraView = new VideoCameraView(KonyMain.getActContext());
            cameraView.captureCallback = this;
            cameraView.statusListener = this;
            cameraView.applyProperties(this);
            cameraView.setButtonLabel(Label.textOf(getTable(ATTR_WIDGET_LABEL)));
            cameraView.buildLayout();
            cameraView.setOrientation(cameraView.getScreenLayoutOrientation());
            widgetView = cameraView.rootLayout;
            // From here on, setTable forwards property changes to the view.
            widgetState = KONY_WIDGET_RESTORE;
            applyFlexLayout();
            checkVisibility();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(widgetView);
            }
        }
        return widgetView;
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before the view exists, values only land in the table, and getWidget applies them later.
        // Keys are interned so that updateWidgetProperty can compare them with == against the key
        // constants.
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        // No view yet: the value stays in the table and is applied when getWidget builds the view.
        if (cameraView == null) {
            return;
        }
        if (key == ATTR_WIDGET_LABEL) {
            cameraView.setButtonLabel(Label.textOf(value));
        } else if (key == CameraKeys.FOCUS_MODE) {
            // A focus mode change reapplies every camera property from this widget, not just the
            // one that changed.
            cameraView.applyProperties(this);
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    public final void openCamera() {
        if (cameraView != null) {
            cameraView.onShow();
        }
    }

    /** Stops a recording (which keeps it) and lets the camera go. */
    public final void closeCamera() {
        if (cameraView != null) {
            cameraView.stopVideoCapture();
            cameraView.releaseCamera();
        }
    }

    public final void takePicture() {
        if (cameraView != null) {
            cameraView.takePicture();
        }
    }

    public final void startVideoCapture() {
        if (cameraView != null) {
            cameraView.startVideoCapture2();
        }
    }

    public final void stopVideoCapture() {
        if (cameraView != null) {
            cameraView.stopVideoCapture();
        }
    }

    @Override
    public final void onCaptureComplete(boolean success, Uri uri) {
        // A failed capture posts nothing; the script hears of failures only through notifyStatus.
        if (success) {
            post(onCaptureKey, KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{uri}));
        }
    }

    @Override
    public final void notifyStatus(int status) {
        // The status goes to the script as a Double, the number type scripts receive.
        post(onFailureKey, Double.valueOf(status));
    }

    /** Runs the script's callback of that key with this widget and the value. */
    private void post(String key, java.io.Serializable value) {
        Object callback = getTable(key);
        // With no handler, or one set to nil, no message is sent at all.
        if (callback == null || callback == LuaNil.nil) {
            return;
        }
        Message message = Message.obtain();
        // The message carries the callback as obj, this widget under key0 and the value under
        // key1; what = 1 selects how the main handler treats it.
        message.what = 1;
        message.obj = callback;
        Bundle data = new Bundle(2);
        data.putSerializable("key0", this);
        data.putSerializable("key1", value);
        message.setData(data);
        KonyMain.getMainHandler().sendMessage(message);
    }

    @Override
    public String getType() {
        return "Camera";
    }

    @Override
    public LuaWidget createClone() {
        // The clone starts from an empty table, and copyProperties then fills it, so it shares no
        // view with this widget.
        CameraWidget clone = new CameraWidget(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (cameraView != null) {
            // The recording is stopped before onCleanup. Nulling the field turns later camera
            // calls into no-ops and makes the next getWidget build a new view.
            cameraView.stopVideoCapture();
            cameraView.onCleanup();
            cameraView = null;
        }
    }
}
