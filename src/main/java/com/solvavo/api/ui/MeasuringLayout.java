/*
 * Measures itself as a LinearLayout, then gives a FlexLayout host the height left above the footer
 * and remeasures the host with the same specs. The ItemStyle supplies the item view, footer and
 * host holder read here. When the build version is below the threshold and the size is not locked,
 * the space is the item view's height minus the footer's. Otherwise it is the content view's
 * height minus the footer's, and the item view's offset is passed too.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import app.media.FlexLayout;

final class MeasuringLayout extends LinearLayout {

    private ItemView.ItemStyle style;

    MeasuringLayout(ItemView.ItemStyle style, Context context) {
        super(context);
        this.style = style;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if ((KonyMain.buildVersion < 8400) && (!this.style.itemView.sizeLocked)) {

            if ((this.style.itemView.getParent() instanceof FlexLayout)
                    && (this.style.hostHolder != null) && ((this.style.hostHolder.getView() instanceof FlexLayout))) {

                // Example: an item view measured at 600 with an 80 footer leaves 520.
                int height = this.style.itemView.getMeasuredHeight() - this.style.footerView.getMeasuredHeight();

                ((FlexLayout) this.style.hostHolder.getView()).setAvailableHeight(height);
            }
        } else if ((this.style.itemView.contentView.getParent() instanceof FlexLayout)
                && (this.style.hostHolder != null) && ((this.style.hostHolder.getView() instanceof FlexLayout))) {

            int height = this.style.itemView.contentView.getMeasuredHeight() - this.style.footerView.getMeasuredHeight();
            ((FlexLayout) this.style.hostHolder.getView()).setAvailableHeight(height);
            ((FlexLayout) this.style.hostHolder.getView()).setOffset(this.style.itemView.offset);

        }

        // Runs on every path whenever a host holder is set.
        if (this.style.hostHolder != null) {
            this.style.hostHolder.getView().measure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
