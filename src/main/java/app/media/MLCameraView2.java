/*
 * Wraps an MLCameraView as a scripted widget whose properties live in a Lua table. getWidget
 * creates the native view lazily, applies the stored visibility and failure listener, and switches
 * widgetState from BACKUP to RESTORE. cleanup releases the view and switches back, so the next
 * getWidget rebuilds it from the table. While the view exists, property writes are also pushed to
 * it. Camera failures arrive through a CameraEventForwarder and are posted to the script's
 * onFailure callback through the app message handler.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public final class MLCameraView2 extends LuaWidget {

    /**
     * Null until getWidget runs in BACKUP state, and null again after cleanup; each camera control
     * method checks for that.
     */
    private MLCameraView cameraView;
    /**
     * One forwarder per widget, installed on the view only when an onFailure callback is set.
     */
    private MLCameraView.CameraFailureListener viewListener = new CameraEventForwarder(this);

    public MLCameraView2(LuaTable table) {
        super(table, null);
    }

    public MLCameraView2(LuaTable table, LuaTable props, LuaTable extendedProps) {

        // The initial size is the sum of the three tables' entry counts, a null table counting 0;
        // only id, visibility and onFailure are copied explicitly, and the rest go through init.
        super(0, ((table != null) ? table.map.size() : 0) + ((props != null) ? props.map.size() : 0) + ((extendedProps != null) ? extendedProps.map.size() : 0), 1.0f, true);
        super.setTable(ATTR_WIDGET_ID, table.getTable(ATTR_WIDGET_ID));
        super.init(table, props, extendedProps);

        Object isVis = table.getTable(ATTR_WIDGET_ISVISIBLE);
        // A nil visibility or callback is not written, so the key stays unset.
        if (isVis != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ISVISIBLE, isVis);

        Object val = table.getTable("onFailure");
        if (val != LuaNil.nil)
            super.setTable("onFailure", val);
    }

    @Override
    public final Object getTable(Object key) {
        return super.getTable(key);
    }

    @Override
    public final void setTable(Object key, Object value) {

        super.setTable(key, value);
        // Every write is stored; only once the view exists is it also passed to onPropertyChanged.
        if (widgetState == KONY_WIDGET_RESTORE) {
            this.onPropertyChanged(key, value);
        }
    }

    @Override
    protected final void updateWidgetProperty(Object key, Object val) {

        // Before the view exists there is nothing to update; getWidget applies the stored values
        // when it creates the view.
        if (widgetState == KONY_WIDGET_BACKUP) return;
        // Property names are interned, so they are compared by reference
        String name = ((String) key).intern();
        if (name == ATTR_WIDGET_ISVISIBLE) {
            if (val != null && val != LuaNil.nil)
                cameraView.setVisibility(toVisibility((boolean) val));
        } else if (name == "onFailure") {
            // A nil onFailure does not remove a listener that is already installed.
            if (val != null && val != LuaNil.nil)
                cameraView.setFailureListener(viewListener);
        }
    }

    public final void setCameraOptions(ImageClassifier classifier) {
        if (cameraView != null)
            cameraView.setClassifier(classifier);
    }

    public final void startCamera() {
        if (cameraView != null)
            cameraView.startDetection();
    }

    public final void stopCamera() {
        if (cameraView != null)
            cameraView.stopDetection();
    }

    @Override
    public final void setVisibility(boolean b) {

        // Visibility is always stored, so a later getWidget applies it; the view itself is touched
        // only in RESTORE state.
        super.setTable(ATTR_WIDGET_ISVISIBLE, b);
        if (widgetState == KONY_WIDGET_RESTORE) {
            cameraView.setVisibility(toVisibility(b));
        }
    }

    @Override
    public final View getWidget() {

        // Repeated calls return the same view until cleanup.
        if (cameraView != null)
            return cameraView;

        // If the view is null but the state is not BACKUP, this falls through and returns null.
        if (widgetState == KONY_WIDGET_BACKUP) {

            cameraView = new MLCameraView(KonyMain.getActivityContext());
            Object value = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (value != LuaNil.nil) {
                boolean isVisible = ((Boolean) CommonUtil.toBoolean(value)).booleanValue();
                cameraView.setVisibility(toVisibility(isVisible));
            }
            if (super.getTable("onFailure") != LuaNil.nil)
                cameraView.setFailureListener(viewListener);

            // Moving to RESTORE here is what lets setTable and setVisibility reach the view from
            // now on.
            widgetState = KONY_WIDGET_RESTORE;
            widgetView = cameraView;
        }

        return cameraView;
    }

    public final void fireFailure(int error) {

        Object callback = super.getTable("onFailure");
        if (callback != LuaNil.nil) {

            // The failure is posted as message what=1 with the callback as obj and a bundle
            // holding this widget under key0 and the code as a double under key1, so code 3
            // arrives as 3.0; with no callback set nothing is sent.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;

            Bundle params = new Bundle(2);
            params.putSerializable("key0", this);
            params.putSerializable("key1", (double) error);
            msg.setData(params);
            KonyMain.getActContext();
            KonyMain.getMessageHandler().sendMessage(msg);
        }
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void cleanup() {

        // Releasing the view, nulling it and returning to BACKUP makes the camera methods no-ops
        // until getWidget builds a new view.
        if (cameraView != null)
            cameraView.release();

        cameraView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final String toString() {
        return "LuaMLCamera: " + getTable(ATTR_WIDGET_ID);
    }

    @Override
    public final Object getProperty(String key) {
        return super.getTable(key);
    }

    /**
     * Size, weight, enablement, focus and font color are not applied to this widget, and getWidth
     * reports 0.
     */
    @Override
    public final void setWidth(int i) {

    }

    @Override
    public final void setHeight(int i) {

    }

    @Override
    public final void setWeight() {

    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void setEnabled(boolean b) {

    }

    @Override
    public final void setFocus() {

    }

    @Override
    public final String getType() {
        return "MLCamera";
    }

    @Override
    public final void setFontColor(Object[] o) {

    }

    @Override
    public final void handleOrientationChange(int orientation) {
        if (cameraView != null)
            cameraView.handleOrientationChange();
    }

    /**
     * No children or property table are exposed; callers get null.
     */
    @Override
    public final LuaWidget getChildWidget(String key) {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final Hashtable getProperties() {
        return null;
    }

}
