/*
 * Builds an Android Toast from text, or from a view wrapped in a LinearLayout, optionally
 * positions it, then shows it. showText or showView must run first, because showToast and
 * setToastGravity use the toast they create. Each new call replaces the previous toast.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class ToastWrapper {
    private Context context;
    private Toast toast;

    public ToastWrapper(Context inContext) {
        context = inContext;
    }

    /**
     * Only creates the toast; showToast displays it.
     */
    public final void showText(String message, int duration) {
        toast = Toast.makeText(context, message, duration);
    }

    public final void showToast() {
        toast.show();
    }

    /**
     * The view is wrapped in a wrap-content LinearLayout that becomes the toast's view.
     */
    public final void showView(View view, int duration) {
        toast = new Toast(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(view);
        toast.setView(layout);
        toast.setDuration(duration);
    }

    /**
     * Maps codes 1 to 9 onto a 3×3 grid read row by row, from top-left to bottom-right. 5 and any
     * other value mean centered; for example, 6 becomes vertically centered on the right.
     */
    public final void setToastGravity(int gravity, int xoffset, int yoffset) {
        int internalValue;

        switch (gravity) {
        case 1:
            internalValue = Gravity.TOP | Gravity.LEFT;
            break;
        case 2:
            internalValue = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            break;
        case 3:
            internalValue = Gravity.TOP | Gravity.RIGHT;
            break;
        case 4:
            internalValue = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            break;
        case 6:
            internalValue = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            break;
        case 7:
            internalValue = Gravity.BOTTOM | Gravity.LEFT;
            break;
        case 8:
            internalValue = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            break;
        case 9:
            internalValue = Gravity.BOTTOM | Gravity.RIGHT;
            break;
        case 5:
        default:
            internalValue = Gravity.CENTER;
            break;
        }

        toast.setGravity(internalValue, xoffset, yoffset);
    }
}
