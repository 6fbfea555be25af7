/*
 * A plain record of package-private fields with no behaviour; each ItemState points to one through
 * its meta field, and its fields stay null or false until set.
 */
package app.media;

import android.view.View;

import com.solvavo.api.ui.DrawableStyle;

/**
 * Per-item metainfo: the skin, whether the row can be selected, the header/footer template keys,
 * and the row's selection indicator image view with the image it shows when unselected, if any.
 */
final class ItemMeta {
    DrawableStyle skin;
    boolean selectable;
    String headerKey;
    String footerKey;
    View indicatorView;
    String unselectedImage;
}
