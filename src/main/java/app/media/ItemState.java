/*
 * A plain record for one CollectionView2 adapter item, with package-private fields and no
 * behaviour. ItemDisplayHandler reads isHeader and isFooter to leave section headers and footers
 * out of display reports.
 */
package app.media;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * One adapter item of a CollectionView2: a row, a section header or a section footer, with the
 * template it binds into and its selection and animation state.
 */
final class ItemState {
    ContainerWidget template;
    /** The row data: a LuaTable, or a String for a title header. */
    Object data;
    int viewType;
    ItemMeta meta;
    LuaTable accessibilityConfig;
    boolean isHeader;
    boolean isFooter;
    boolean selected;
    /** The view currently bound to this item, if any. */
    View view;
    /** Clone flags of the template (WidgetCloner.getCloneFlags). */
    boolean cloneAttached;
    boolean cloneTemplate;
    /** Animation of the current data operation: 0 add, 1 remove, 2 update, -1 none. */
    int animationType = -1;
    /**
     * The add, remove and update animation tables, one for each kind that animationType names.
     */
    LuaTable addAnimation;
    LuaTable removeAnimation;
    LuaTable updateAnimation;
}
