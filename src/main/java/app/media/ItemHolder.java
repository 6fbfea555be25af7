/*
 * Holds one row's item view together with its style and selected flag.
 */
package app.media;

import android.view.View;

final class ItemHolder {
    public com.solvavo.api.ui.DrawableStyle widget;
    public boolean selected;
    public View itemView;
}
