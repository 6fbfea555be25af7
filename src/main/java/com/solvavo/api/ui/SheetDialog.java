/*
 * Extends the Material bottom-sheet dialog with the setters the widget layer uses. It installs its
 * own dismiss and show handlers at construction, and those handlers, together with a
 * SheetStateCallback, read the listener fields here to report events. Setting content detaches the
 * view from any old parent, installs it and fetches the BottomSheetBehavior from the view's new
 * parent. Peek height, skip collapsed and state changes act on that behavior and are ignored until
 * content is set. setBlurLevel maps a level to the window's dim amount.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

/**
 * <p>Container view to allow a Material Design bottom sheet to animate into and
 * out of frame. Content is dynamic, but the overall framework is static.
 * Various callbacks are available to notify of Sheet related changes.
 */
public final class SheetDialog extends BottomSheetDialog
implements BackgroundAware
{

    // instance vars
    private View contentView;
    private BottomSheetBehavior<View> behavior;
    /**
     * Kept even when there is no window yet; it is written to the window only when setBlurLevel
     * runs and a window exists.
     */
    private float dimAmount = 0.6f;

    private DialogInterface.OnDismissListener dismissHandler = new DismissHandler(this);

    private DialogInterface.OnShowListener showHandler = new ShowHandler(this);


    // constructor
    public SheetDialog(KonyMain context){
        super(context);
        // These handlers forward to the listener fields below. Calling setOnDismissListener or
        // setOnShowListener again from outside would replace them, and the dialog holds one of
        // each, so the custom listeners would stop being notified.
        setOnDismissListener(dismissHandler);
        setOnShowListener(showHandler);
    }


    /**
     * The dim amount is the absolute value of 1 minus level/100, using float division. 40 gives
     * 0.6, 0 gives 1.0, 100 gives no dim, and 150 gives 0.5 because of the absolute value. Each
     * call is logged.
     */
    public final void setBlurLevel(int barLevel) {
        KonyApplication.getLogger().log(0, "KonyBottomSheet", "SetBlur = " + barLevel);

        dimAmount = Math.abs(1.0f - (float)(barLevel/100.0f));

        if(getWindow() != null) {
            getWindow().setDimAmount(dimAmount);
        }
    }


    public interface OnCollapsedListener {
        void onCollapsed();
    }


    public final void setOnCollapsedListener(OnCollapsedListener listener) {
        collapsedListener = listener;
    }


    public interface OnDismissedListener {
        void onDismissed();
    }


    public final void setOnDismissedListener(OnDismissedListener listener) {
        dismissedListener = listener;
    }


    public interface OnDraggingStartedListener {
        void onDraggingStarted();
    }


    public final void setOnDraggingStartedListener(OnDraggingStartedListener listener) {
        draggingListener = listener;
    }


    public interface OnExpandedListener {
        void onExpanded();
    }


    public final void setOnExpandedListener(OnExpandedListener listener) {
        expandedListener = listener;
    }


    public interface OnSettledListener {
        public void onSettled();
    }


    public final void setOnSettledListener(OnSettledListener listener) {
        settledListener = listener;
    }


    public interface OnShowListener {
        void onShown();
    }


    public final void setOnShowListener2(OnShowListener listener) {
        showListener = listener;
    }


    public interface OnSlideListener {
        void onSlide(float offset);
    }


    public final void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }


    /**
     * Package-private so DismissHandler, ShowHandler and SheetStateCallback can read them. Each
     * holds at most one listener, and setting one replaces the previous.
     */
    OnDismissedListener dismissedListener;
    OnExpandedListener expandedListener;
    OnCollapsedListener collapsedListener;
    OnSlideListener slideListener;
    OnShowListener showListener;
    OnSettledListener settledListener;
    OnDraggingStartedListener draggingListener;


    /**
     * Nothing is shown when there is no activity or the activity is finishing.
     */
    @Override
    public final void show() {
        KonyMain context = KonyMain.getActContext();

        if(context != null &&
          (context == null ||
          !context.isFinishing())){

            CommonUtil.setFilterTouchesWhenObscured(this);

            // call superclass if safe
            super.show();
        }
    }


    public final void setPeekHeight(int peekValue)
    {
        if(behavior != null) {
            behavior.setPeekHeight(peekValue);
        }
    }


    public final void setSkipCollapsed(boolean value) {
        if(behavior != null) {
            behavior.setSkipCollapsed(value);
        }
    }


    /**
     * Only the collapsed and expanded states are passed on; any other value is ignored.
     */
    public final void setState(int value) {
        if(behavior != null &&
          (value == BottomSheetBehavior.STATE_COLLAPSED ||
           value == BottomSheetBehavior.STATE_EXPANDED)) {

            behavior.setState(value);
        }
    }

    /**
     * A view still attached elsewhere is removed first, since a view can have only one parent, and
     * that parent must be a ViewGroup. After installation the content's parent is the sheet
     * container. Its behavior gets a new SheetStateCallback and is kept for the setters above.
     */
    @Override
    public final void setContentView(View view) {

        // detach the view from any existing parent
        ViewGroup parent = (ViewGroup)view.getParent();
        if(parent != null) {
            KonyApplication.getLogger().log(0, "KonyBottomSheet", "The child being added already has a parent so removing it");
            parent.removeView(view);
        }

        contentView = view;
        super.setContentView(contentView);

        View bottomSheet = (View)contentView.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);

        behavior.setBottomSheetCallback(new SheetStateCallback(this));

        this.behavior = behavior;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }


    /**
     * Removes the children of the content view when it is a ViewGroup; the content view itself
     * stays installed.
     */
    public final void clearContent() {
        if(contentView instanceof ViewGroup) {
            ((ViewGroup)contentView).removeAllViews();
        }
    }


    /**
     * @return sheet content view.
     */
    public final View getContentView() {
        return contentView;
    }


    @Override
    public final String getLabel() {
        return "KonyBottomSheet";
    }

}
