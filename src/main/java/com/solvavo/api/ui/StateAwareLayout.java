/*
 * Restyles a target view whenever this layout's drawable state changes. Pressed or focused uses
 * pressedStyle. Otherwise the layout uses altStyle when useAltStyles is on, and normalStyle when
 * it is off. A missing chosen style falls back to defaultStyle.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.RelativeLayout;

final class StateAwareLayout extends RelativeLayout {

    private ItemView.ItemStyle style;

    StateAwareLayout(ItemView.ItemStyle style, Context context) {
        super(context);
        this.style = style;
    }

    @Override
    protected final void drawableStateChanged() {

        super.drawableStateChanged();

        // defaultStyle must be non-null whenever the chosen style is missing.
        if (!this.isPressed() && !this.isFocused()) {

            if (this.style.useAltStyles) {
                if (this.style.altStyle != null) {
                    this.style.altStyle.applyTo(this.style.target);
                } else {
                    this.style.defaultStyle.applyTo(this.style.target);
                }

                // normalStyle is never consulted while alternate styles are on.
                return;
            }

            if (this.style.normalStyle != null) {
                this.style.normalStyle.applyTo(this.style.target);
            } else {
                this.style.defaultStyle.applyTo(this.style.target);
            }

        } else if (this.style.pressedStyle != null) {
            this.style.pressedStyle.applyTo(this.style.target);
        } else {
            this.style.defaultStyle.applyTo(this.style.target);
        }

    }
}
