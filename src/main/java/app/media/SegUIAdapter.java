/*
 * Abstract list adapter that turns a segment's flat row list into Android views. Each entry of
 * dataModel.sectionRows is either a section header or a data row. getView builds or recycles the
 * view, binds data through the segment and caches background drawables in a ViewHolder tag.
 * Subclasses supply the skins, the header views and onRowAction. Every widget created here stays
 * in boundWidgets until clearViews runs. lastSelected and selectedView are shared with
 * ItemClickListener3 and toggleSelection, which use them to move check images and the highlight
 * between rows.
 */
package app.media;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewRegistry;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

public abstract class SegUIAdapter extends BaseAdapter {
    /**
     * Single-state keys for the row StateListDrawables. Entries are added in selected, pressed,
     * enabled order, and a StateListDrawable uses the first entry that matches.
     */
    private static int[] STATE_SELECTED = new int[]{16842913};
    private static int[] STATE_ENABLED = new int[]{16842910};
    private static int[] STATE_PRESSED = new int[]{16842919};
    private static int sharedCounter = 0;
    /**
     * Only its size matters, through getViewTypeCount.
     */
    private ArrayList<Object> viewTypes = null;
    /**
     * Read from segment.rowMapper once, in the constructor; a later replacement of that field is
     * not seen here.
     */
    private RowIndexMapper dataModel;
    protected SegmentedWidget segment;
    /**
     * Holds the widgets created for new views so clearViews can clean them up; recycled views add
     * nothing.
     */
    private ArrayList<ContainerWidget> boundWidgets = new ArrayList<>();
    /**
     * Row whose check image toggleSelection resets when another row is chosen in mode 1.
     */
    SegmentedWidget.RowInfo lastSelected = null;
    /**
     * View currently shown with the highlight drawable; ItemClickListener3 restores its background
     * on the next click.
     */
    View selectedView = null;
    /**
     * One listener instance and one delegate instance serve every row.
     */
    private View.OnClickListener clickListener = new ItemClickListener3(this);
    private AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegate(this);

    public abstract DrawableStyle createNormalSkin();

    public abstract DrawableStyle createFocusedSkin();

    public abstract DrawableStyle createHoverSkin();

    public abstract DrawableStyle createDisabledSkin();

    protected abstract View createPlainView();

    protected abstract View createTemplateView();

    protected abstract void onRowAction(int sectionIndex, int rowIndex, int itemPosition, boolean selected);

    public SegUIAdapter(CoverflowSegment segment, ArrayList viewTypes) {
        this.segment = segment;
        this.dataModel = segment.rowMapper;
        this.viewTypes = viewTypes;
    }

    /**
     * Each widget is cleaned up. Those with a JS clone also lose their controller, looked up by
     * the _voltmxControllerName entry, and are released to the segment in one batch. The batch
     * list is built lazily, so nothing is released when no clone exists.
     */
    public final void clearViews() {
        KonyApplication.getLogger().log(0, "KonyBaseAdaptor", "***Cleaning LuaSegUI Adapter Views***");
        ArrayList<LuaWidget> clones = null;

        for (ContainerWidget widget : this.boundWidgets) {
            widget.cleanup();
            if (widget.isJsObjectCloneCreated()) {
                if (widget.controller != null) {
                    ControllerUtils.destroyController(widget.getTable("_voltmxControllerName"));
                }

                if (clones == null) {
                    clones = new ArrayList<>();
                }
                clones.add(widget);
            }
        }

        if (clones != null) {
            CommonUtil.releaseWidgets(this.segment, clones);
        }

        this.boundWidgets.clear();
    }

    @Override
    public int getCount() {
        // A missing row list counts as empty.
        return this.dataModel.sectionRows != null ? this.dataModel.sectionRows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter requires the returned type to be below getViewTypeCount. So each keyIndex
        // must be smaller than the size of viewTypes, or 0 when viewTypes is empty.
        return this.dataModel.sectionRows != null ? ((SegmentedWidget.RowInfo) this.dataModel.sectionRows.get(position)).keyIndex : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Falls back to 1 when viewTypes is null or empty; for example, three entries give 3.
        if (this.viewTypes != null) {
            int count = this.viewTypes.size();
            if (count > 0) {
                return count;
            }
        }

        return 1;
    }

    /**
     * hidden is either LuaNil.nil or a Boolean; any other type fails the cast. A true flag sets
     * two importance values in turn on SDK 16 and up, leaving the later one, and blanks the
     * content description below 16. False or nil sets the other importance value on 16 and up and
     * does nothing below 16.
     */
    private static void applyAccessibility(View view, Object hidden) {
        if (hidden != LuaNil.nil && (Boolean) hidden) {
            if (KonyMain.deviceSdkVersion >= 16) {
                view.setImportantForAccessibility(2);
                view.setImportantForAccessibility(4);
            } else {
                view.setContentDescription("");
            }
        } else if (KonyMain.deviceSdkVersion >= 16) {
            view.setImportantForAccessibility(1);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getCount, this assumes that sectionRows is non-null and that position is in
        // range.
        SegmentedWidget.RowInfo rowInfo = (SegmentedWidget.RowInfo) this.dataModel.sectionRows.get(position);
        SegUIAdapter.ViewHolder holder;
        View rowView;
        DrawableStyle rowSkin;
        Drawable focusDrawable;
        Drawable normalDrawable;
        Drawable disabledDrawable;
        Drawable checkedDrawable;

        // Header entries get no click listener and no state drawables; all drawable locals are
        // nulled below and stored into the holder.
        if (rowInfo.item instanceof SegmentedWidget.SegmentSection) {
            SegmentedWidget.SegmentSection section = (SegmentedWidget.SegmentSection) rowInfo.item;
            if (convertView == null) {
                holder = new SegUIAdapter.ViewHolder();
                // cellType 0 uses a plain view that shows the section text. Any other type uses a
                // template view whose tag is the ContainerWidget to bind.
                if (section.cellType == 0) {
                    rowView = this.createPlainView();
                    ((TextView) rowView).setText(section.text);
                } else {
                    rowView = this.createTemplateView();
                    ContainerWidget template = (ContainerWidget) rowView.getTag();
                    this.boundWidgets.add(template);
                    holder.widget = template;
                    template.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, section.accessibilityConfig);
                    this.segment.bindData(template, section.rowData.map, section.extraData);
                }
            } else {
                // A recycled view already carries its holder, so only the data is bound again.
                holder = (SegUIAdapter.ViewHolder) convertView.getTag();
                if (section.cellType == 0) {
                    ((TextView) convertView).setText(section.text);
                } else {
                    holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, section.accessibilityConfig);
                    this.segment.bindData(holder.widget, section.rowData.map, section.extraData);
                }
                rowView = convertView;
            }

            if (section.accessibilityConfig != null) {
                applyAccessibility(rowView, section.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
            }

            holder.sectionIndex = section.info.sectionIndex;
            holder.rowIndex = section.info.rowIndex;
            rowSkin = null;
            focusDrawable = null;
            normalDrawable = null;
            disabledDrawable = null;
            checkedDrawable = null;
        } else {
            SegmentedWidget.SegmentRow row = (SegmentedWidget.SegmentRow) rowInfo.item;
            // A binding's widget skin, when present, overrides the alternate and default
            // backgrounds.
            ItemHolder binding = row.binding;
            if (binding != null) {
                rowSkin = binding.widget;
            } else {
                rowSkin = null;
            }

            Drawable enabledDrawable;
            DrawableStyle lastSkin;
            if (convertView == null) {
                holder = new SegUIAdapter.ViewHolder();
                // Skins come from the subclass for every new view. disabledDrawable uses the
                // disabled skin and falls back to the focused skin; with no disabled skin but a
                // focused one, the focused drawable fills it.
                DrawableStyle normalSkin = this.createNormalSkin();
                DrawableStyle hoverSkin = this.createHoverSkin();
                DrawableStyle focusedSkin = this.createFocusedSkin();
                DrawableStyle disabledSkin = this.createDisabledSkin();
                enabledDrawable = rowSkin != null ? rowSkin.getDrawable() : null;
                normalDrawable = normalSkin != null ? normalSkin.getDrawable() : null;
                focusDrawable = hoverSkin != null ? hoverSkin.getDrawable() : null;
                disabledDrawable = disabledSkin != null ? disabledSkin.getDrawable() : focusedSkin != null ? focusedSkin.getDrawable() : null;

                ColorDrawable transparent = new ColorDrawable(0);
                // The row's template widget is created once and stored on the row, so later calls
                // for the same row reuse it.
                ContainerWidget cachedWidget = row.cachedWidget;
                if (cachedWidget == null) {
                    cachedWidget = this.segment.createCachedWidget();
                    row.cachedWidget = cachedWidget;
                }

                ContainerWidget widget = (ContainerWidget) cachedWidget.attachWidget(this.segment, this.dataModel.cloneControllerForRows);
                widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, row.rowConfig);
                if (widget instanceof FlexLayout2) {
                    // Clone flags are read only while that field is null; otherwise the flags
                    // already stored on rowInfo are used. flagEnd clones the widget here, and
                    // flagStart later posts LayoutRequester2.
                    if (widget.hasTemplateTouch_Dolayout_Registered == null) {
                        Boolean[] flags = WidgetCloner.getCloneFlags(widget);
                        rowInfo.flagStart = flags[0];
                        rowInfo.flagEnd = flags[1];
                    }

                    if (rowInfo.flagEnd) {
                        WidgetCloner.cloneWidget(widget, this.segment);
                    }
                }

                this.segment.bindData(widget, row.rowData.map, row.cachedWidget);
                rowView = widget.getWidget();
                this.boundWidgets.add(widget);
                holder.widget = widget;
                // New views get the zero-colour drawable for the selected state. A null lastSkin
                // forces a fresh skin drawable below.
                checkedDrawable = transparent;
                lastSkin = null;
            } else {
                holder = (SegUIAdapter.ViewHolder) convertView.getTag();
                ContainerWidget widget = holder.widget;
                widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, row.rowConfig);
                this.segment.bindData(widget, row.rowData.map, row.cachedWidget);
                // A recycled view rebuilds the enabled drawable only when the binding skin has
                // changed since the view was last filled.
                if (rowSkin != null) {
                    lastSkin = holder.lastSkin;
                    if (lastSkin != rowSkin) {
                        enabledDrawable = rowSkin.getDrawable();
                    } else {
                        enabledDrawable = null;
                    }
                } else {
                    lastSkin = null;
                    enabledDrawable = null;
                }

                normalDrawable = holder.normalDrawable;
                focusDrawable = holder.focusDrawable;
                disabledDrawable = holder.disabledDrawable;
                checkedDrawable = holder.checkedDrawable;
                rowView = convertView;
            }

            int itemPosition = position;
            // When flatPosition is set, one header is subtracted for each section up to and
            // including this one. For example, position 7 in section 2 gives item position 4.
            if (row.info.flatPosition != -1) {
                itemPosition = position - (row.info.sectionIndex + 1);
            }

            StateListDrawable stateDrawable;
            // Background precedence is: binding skin, then focusDrawable on odd row indices, then
            // the default. Each StateListDrawable is cached in the holder. Only the skin variant
            // is rebuilt when the skin differs; the others persist as the view is recycled across
            // rows. Example: rowIndex 3 with a hover skin and no binding skin uses hoverDrawable.
            if (rowSkin != null) {
                if (holder.selectedStateDrawable != null && lastSkin == rowSkin) {
                    stateDrawable = holder.selectedStateDrawable;
                } else {
                    stateDrawable = new StateListDrawable();
                    stateDrawable.addState(STATE_SELECTED, checkedDrawable);
                    stateDrawable.addState(STATE_PRESSED, disabledDrawable);
                    stateDrawable.addState(STATE_ENABLED, enabledDrawable);
                    holder.selectedStateDrawable = stateDrawable;
                }
            } else if (focusDrawable != null && row.info.rowIndex % 2 != 0) {
                // odd rows use the alternate background
                if (holder.hoverDrawable != null) {
                    stateDrawable = holder.hoverDrawable;
                } else {
                    stateDrawable = new StateListDrawable();
                    stateDrawable.addState(STATE_SELECTED, checkedDrawable);
                    stateDrawable.addState(STATE_PRESSED, disabledDrawable);
                    stateDrawable.addState(STATE_ENABLED, focusDrawable);
                    holder.hoverDrawable = stateDrawable;
                }
            } else if (holder.defaultStateDrawable != null) {
                stateDrawable = holder.defaultStateDrawable;
            } else {
                stateDrawable = new StateListDrawable();
                stateDrawable.addState(STATE_SELECTED, checkedDrawable);
                stateDrawable.addState(STATE_PRESSED, disabledDrawable);
                stateDrawable.addState(STATE_ENABLED, normalDrawable);
                holder.defaultStateDrawable = stateDrawable;
            }

            rowView.setBackgroundDrawable(stateDrawable);
            // A binding that is not selected disables the row and attaches no listener. Otherwise
            // the shared click listener is set, and in modes 1 and 2 the accessibility delegate as
            // well.
            if (row.binding != null && !row.binding.selected) {
                rowView.setEnabled(false);
            } else {
                rowView.setEnabled(true);
                rowView.setOnClickListener(this.clickListener);
                if (this.segment.selectionMode == 2 || this.segment.selectionMode == 1) {
                    ViewCompat.setAccessibilityDelegate(rowView, this.accessibilityDelegate);
                }
            }

            if (row.rowConfig != null) {
                applyAccessibility(rowView, row.rowConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
            }

            // The focus coordinates win over the alternate ones, and both parts of a pair must
            // differ from -1. The matching row shows disabledDrawable and becomes selectedView.
            if (this.segment.highlightEnabled) {
                int highlighted;
                if (this.segment.focusRow != -1 && this.segment.focusSection != -1) {
                    highlighted = this.dataModel.getItemIndexAfterHeader(this.segment.focusSection, this.segment.focusRow);
                } else if (this.segment.altRow != -1 && this.segment.altSection != -1) {
                    highlighted = this.dataModel.getItemIndexAfterHeader(this.segment.altSection, this.segment.altRow);
                } else {
                    highlighted = -1;
                }

                if (highlighted == position) {
                    if (disabledDrawable != null) {
                        rowView.setBackgroundDrawable(disabledDrawable);
                    }

                    this.selectedView = rowView;
                }
            }

            // In modes 1 and 2, a binding that has an item view gets the segment's default item
            // view in its place. Otherwise a fresh binding is created from the row data and stored
            // on the row.
            if (this.segment.selectionMode == 1 || this.segment.selectionMode == 2) {
                if (binding != null && binding.itemView != null) {
                    binding.itemView = this.segment.defaultItemView;
                } else {
                    binding = this.segment.createBinding(row.rowData);
                    row.binding = binding;
                }

                // The check image follows rowInfo.selected and is set only when the item view is a
                // ViewRegistry. In mode 1, a selected row also becomes lastSelected.
                ImageView checkmark = (ImageView) binding.itemView;
                if (checkmark != null) {
                    String image = (String) this.segment.unselectedImage;
                    if (rowInfo.selected) {
                        image = (String) this.segment.selectedImage;
                        if (this.segment.selectionMode == 1) {
                            this.lastSelected = row.info;
                        }
                    }

                    if (checkmark instanceof ViewRegistry) {
                        ((ViewRegistry) checkmark).setImageSource(image);
                    }
                }
            }

            // extraFlag carries the item position that ItemClickListener3 and
            // CoverFlowView.onViewSelected read.
            holder.currentStateDrawable = stateDrawable;
            holder.sectionIndex = row.info.sectionIndex;
            holder.rowIndex = row.info.rowIndex;
            holder.extraFlag = itemPosition;
            if (rowView instanceof FlexLayout && rowInfo.flagStart) {
                rowView.post(new LayoutRequester2(this, rowView));
            }
        }

        // These are stored in both branches so a recycled view can reuse them. Setting the tag
        // last makes the filled holder available to click, accessibility and recycling code.
        holder.focusDrawable = focusDrawable;
        holder.normalDrawable = normalDrawable;
        holder.checkedDrawable = checkedDrawable;
        holder.disabledDrawable = disabledDrawable;
        holder.lastSkin = rowSkin;
        rowView.setTag(holder);
        // For touch-locked widgets, controller events are bound again on every call.
        if (holder.widget != null && holder.widget.touchLocked) {
            WidgetCloner.bindControllerEvents(holder.widget, holder.widget.controller);
        }

        return rowView;
    }

    // Updates the selection state and check images of the clicked row and returns whether it is now selected.
    static boolean toggleSelection(SegUIAdapter adapter, View view) {
        // The tag must be a ViewHolder. The segment decides the new state; in modes 1 and 2, the
        // row flags and images are then brought in line with it.
        RowPosition tag = (SegUIAdapter.ViewHolder) view.getTag();
        boolean selected = adapter.segment.selectRow(tag.sectionIndex, tag.rowIndex);
        if (adapter.segment.selectionMode == 1 || adapter.segment.selectionMode == 2) {
            String image = (String) adapter.segment.unselectedImage;
            if (adapter.segment.selectionMode == 1) {
                // In mode 1, the previous row's image returns to the unselected one and its flag
                // is cleared; that row's binding must be non-null.
                SegmentedWidget.RowInfo previous = adapter.lastSelected;
                if (previous != null) {
                    ImageView checkmark = (ImageView) ((SegmentedWidget.SegmentRow) previous.item).binding.itemView;
                    if (checkmark instanceof ViewRegistry) {
                        ((ViewRegistry) checkmark).setImageSource(image);
                    }

                    adapter.lastSelected.selected = false;
                }
            }

            // If the clicked row is found, its flag takes the segment's result and it becomes
            // lastSelected, even in mode 2. If it is not found, the segment's result is returned
            // unchanged.
            SegmentedWidget.RowInfo clicked = adapter.segment.findRowInfo(tag.sectionIndex, tag.rowIndex);
            if (clicked != null) {
                ImageView checkmark = (ImageView) ((SegmentedWidget.SegmentRow) clicked.item).binding.itemView;
                clicked.selected = false;
                if (selected) {
                    image = (String) adapter.segment.selectedImage;
                    clicked.selected = true;
                }

                if (checkmark instanceof ViewRegistry) {
                    ((ViewRegistry) checkmark).setImageSource(image);
                }

                selected = clicked.selected;
                adapter.lastSelected = clicked;
            }
        }

        return selected;
    }

    static boolean isRowChecked(SegUIAdapter adapter, View view) {
        // Reads the selection from the segment, not from RowInfo.selected.
        RowPosition tag = (SegUIAdapter.ViewHolder) view.getTag();
        return adapter.segment.isRowSelected(tag.sectionIndex, tag.rowIndex);
    }

    /**
     * Per-view cache stored as the view tag. It holds the row coordinates inherited from
     * RowPosition, the bound widget, the raw drawables and the three StateListDrawable variants
     * built in getView. currentStateDrawable is the one last applied, and ItemClickListener3
     * restores it.
     */
    final class ViewHolder extends RowPosition {
        private ContainerWidget widget;
        protected StateListDrawable hoverDrawable;
        protected Drawable normalDrawable;
        protected Drawable focusDrawable;
        protected Drawable checkedDrawable;
        protected Drawable disabledDrawable;
        protected StateListDrawable defaultStateDrawable;
        protected StateListDrawable currentStateDrawable;
        protected StateListDrawable selectedStateDrawable;
        protected DrawableStyle lastSkin;
        private SegUIAdapter owner = SegUIAdapter.this;

        ViewHolder() {
        }
    }
}
