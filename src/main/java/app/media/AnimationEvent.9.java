package app.media;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ScrollEventListener;
import com.solvavo.api.ui.TemplateTouchListener;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AnimationEvent
extends LuaWidget
implements RecyclerHost.ItemActionListener,
SegmentWidget {
    private static String widgetSkinKey = "widgetSkin";
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String contextMenuKey = "contextMenu";
    private static String dockSectionHeadersKey = "dockSectionHeaders";
    private static String pressedSkinKey = "pressedSkin";
    private static String separatorRequiredKey = "separatorRequired";
    private static String separatorColorKey = "separatorColor";
    private static String separatorThicknessKey = "separatorThickness";
    private static String selectedItemsKey = "selectedItems";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
    private static String selectedIndicesKey = "selectedIndices";
    private static int renderedState = 1;
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    private static String pullToRefreshI18NKey = "pullToRefreshI18NKey";
    private static String releaseToPullRefreshI18NKey = "releaseToPullRefreshI18NKey";
    private static String pushToRefreshI18NKey = "pushToRefreshI18NKey";
    private static String releaseToPushRefreshI18NKey = "releaseToPushRefreshI18NKey";
    private static String pullToRefreshSkinKey = "pullToRefreshSkin";
    private static String pushToRefreshSkinKey = "pushToRefreshSkin";
    private static String dataKey = "data";
    private static String onDragCompletedKey = "onDragCompleted";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";
    private static String retainScrollPositionModeKey = "retainScrollPositionMode";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String contentOffsetKey = "contentOffset";
    public static String scrollingEventsKey = "scrollingEvents";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    private int dataMode;
    RecyclerHost recyclerView;
    ListModel segmentModel;
    Vector<ItemData> rows;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ColorDividerDecoration itemDecoration;
    private Object clickFunction;
    private boolean dockSectionHeaders;
    boolean hasPullHandler;
    boolean bottomSectionDocked;
    boolean hasBeginingHandler;
    boolean hasEndHandler;
    private Vector<Section> sections;
    private PermissionQueryListener layoutHelper;

    @Override
    public final View getWidget() {
        if (nativeView != null) {
            return nativeView;
        }
        // The view is built only while widgetState is KONY_WIDGET_BACKUP. In any other state a
        // call with a null nativeView skips construction and reuses the existing recyclerView.
        if (widgetState == KONY_WIDGET_BACKUP) {
            this.recyclerView = new RecyclerHost(KonyMain.getActContext());
            adapter = new SegmentAdapter(this.segmentModel, this);
            KonyMain actContext = KonyMain.getActContext();
            this.recyclerView.setAdapter(adapter);
            ColorDividerDecoration decoration = this.itemDecoration = new ColorDividerDecoration(1);
            this.recyclerView.addItemDecoration(decoration);
            (this.layoutManager = new LinearLayoutManager(actContext)).setAutoMeasureEnabled(false);
            this.recyclerView.setLayoutManager(this.layoutManager);
            RecyclerHost recyclerView = this.recyclerView;
            LuaTable nullTable = null;
            // Removing the item animator turns off RecyclerView's default add, remove and change
            // animations for rows.
            recyclerView.setItemAnimator(null);
            configureRecycler();
            Object widgetSkin = super.getTable(widgetSkinKey);
            if (widgetSkin != LuaNil.nil) {
                DrawableStyle skin = ThemeManager.getSkin(widgetSkin);
                if (skin != null) {
                    this.recyclerView.setWidgetSkin(skin);
                }
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible != LuaNil.nil) {
                boolean isVisible = (Boolean) visible;
                this.recyclerView.setVisibilityState(toViewVisibility(isVisible));
            }
            Object cloneController = super.getTable("enableCloneControllerForRowTemplates");
            if (cloneController != LuaNil.nil) {
                this.segmentModel.cloneControllerForRowTemplates = (Boolean) CommonUtil.getValueOrDefault(cloneController, 0, Boolean.FALSE);
            } else {
                this.segmentModel.cloneControllerForRowTemplates = false;
            }
            Object margin = super.getTable(ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                this.recyclerView.applyMargins(convertMarginsToPixels(margin, parentWidget));
            }
            Object padding = super.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                this.recyclerView.applyPadding(convertPaddingToPixels(padding, parentWidget));
            }
            Object heightReference = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (heightReference != LuaNil.nil) {
                // getNumber yields null for a value it cannot read as a number, and the field then
                // keeps its previous value. The result is truncated, so 1.8 becomes 1.
                Object value = CommonUtil.getNumber(heightReference, 1);
                if (value != null) {
                    containerHeightReference = ((Double) value).intValue();
                }
            }
            Object containerHeightValue = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (containerHeightValue != LuaNil.nil) {
                Object value = CommonUtil.getNumber(containerHeightValue, 1);
                if (value != null) {
                    containerHeight = ((Double) value).floatValue();
                    // The container height is recomputed only when a numeric value was actually
                    // stored.
                    computeContainerHeight();
                }
            }
            applySkin(rowSkinKey);
            applySkin(rowFocusSkinKey);
            applySkin(pressedSkinKey);
            applySkin(alternateRowSkinKey);
            applySkin(sectionHeaderSkinKey);
            Object separatorRequired = super.getTable(separatorRequiredKey);
            // A nil or false separatorRequired forces the divider height to 0. When it is true but
            // the thickness is nil or negative, the decoration keeps the height of 1 it was built
            // with.
            if (separatorRequired != LuaNil.nil && (Boolean) separatorRequired) {
                Object separatorThickness = super.getTable(separatorThicknessKey);
                if (separatorThickness != LuaNil.nil) {
                    // The thickness must be a Double, so any other type throws a
                    // ClassCastException here. A fractional value is truncated, so 2.9 becomes 2.
                    int thickness = ((Double) separatorThickness).intValue();
                    if (thickness >= 0) {
                        Object separatorColor = super.getTable(separatorColorKey);
                        // A missing separatorColor still passes through parseColor, with null as
                        // the input.
                        int color = separatorColor != LuaNil.nil ? parseColor((String) separatorColor) : parseColor(null);
                        ColorDividerDecoration itemDecoration = this.itemDecoration;
                        if (itemDecoration != null) {
                            itemDecoration.setDividerColor(color);
                            this.itemDecoration.setDividerHeight(DrawableStyle.toPixels(thickness));
                        }
                    }
                }
            } else {
                ColorDividerDecoration itemDecoration = this.itemDecoration;
                if (itemDecoration != null) {
                    itemDecoration.setDividerHeight(0);
                }
            }
            Object dockHeaders = super.getTable(dockSectionHeadersKey);
            if (dockHeaders != LuaNil.nil) {
                dockSectionHeaders = (Boolean) dockHeaders;
            }
            Object scrollingEvents = super.getTable(scrollingEventsKey);
            if (scrollingEvents != LuaNil.nil) {
                resetScrollingEvents();
                setScrollingEvents((LuaTable) scrollingEvents);
                // The refresh listener is attached only if at least one pull, push, begin or end
                // flag is set once these two calls return.
                if (hasBeginingHandler || hasEndHandler || hasPullHandler || bottomSectionDocked) {
                    this.recyclerView.setRefreshListener(this.layoutHelper);
                }
            }
            Object pullText = super.getTable(pullToRefreshI18NKey);
            if (pullText != LuaNil.nil) {
                String text = pullText instanceof String ? (String) pullText : null;
                this.recyclerView.setPullToRefreshText(text);
            }
            Object releasePullText = super.getTable(releaseToPullRefreshI18NKey);
            if (releasePullText != LuaNil.nil) {
                String text = releasePullText instanceof String ? (String) releasePullText : null;
                this.recyclerView.setReleaseToPullRefreshText(text);
            }
            Object pushText = super.getTable(pushToRefreshI18NKey);
            if (pushText != LuaNil.nil) {
                String text = pushText instanceof String ? (String) pushText : null;
                this.recyclerView.setPushToRefreshText(text);
            }
            Object releasePushText = super.getTable(releaseToPushRefreshI18NKey);
            if (releasePushText != LuaNil.nil) {
                String text = releasePushText instanceof String ? (String) releasePushText : null;
                this.recyclerView.setReleaseToPushRefreshText(text);
            }
            Object pullSkin = super.getTable(pullToRefreshSkinKey);
            if (pullSkin != LuaNil.nil) {
                DrawableStyle skin = ThemeManager.getSkin(pullSkin);
                if (skin != null) {
                    this.recyclerView.setPullToRefreshSkin(skin);
                }
            }
            Object pushSkin = super.getTable(pushToRefreshSkinKey);
            if (pushSkin != LuaNil.nil) {
                DrawableStyle skin = ThemeManager.getSkin(pushSkin);
                if (skin != null) {
                    this.recyclerView.setPushToRefreshSkin(skin);
                }
            }
            // Item actions are routed to this widget only if at least one of the four scroll
            // callbacks is defined.
            if (super.getTable(onScrollStartKey) != LuaNil.nil || super.getTable(onScrollingKey) != LuaNil.nil
                    || super.getTable(onScrollTouchReleasedKey) != LuaNil.nil || super.getTable(onScrollEndKey) != LuaNil.nil) {
                this.recyclerView.setItemActionListener(this);
            }
            Object reordering = super.getTable(enableReorderingKey);
            if (reordering != LuaNil.nil) {
                // A value that getBoolean cannot read disables reordering instead of leaving the
                // previous setting.
                Object enabled = CommonUtil.getBoolean(reordering);
                if (enabled != null) {
                    setReorderingEnabled((Boolean) enabled);
                } else {
                    setReorderingEnabled(false);
                }
            }
            Object onDragCompleted = super.getTable(onDragCompletedKey);
            // Only a Function is kept as the callback. Any other non-nil value clears it.
            if (onDragCompleted != LuaNil.nil) {
                if (onDragCompleted instanceof Function) {
                    clickFunction = onDragCompleted;
                } else {
                    clickFunction = null;
                }
            }
            Object dynamicImageLoading = super.getTable(dynamicImageLoadingKey);
            if (dynamicImageLoading != LuaNil.nil) {
                // A value that getBoolean cannot read turns dynamic image loading off.
                Object enabled = CommonUtil.getBoolean(dynamicImageLoading);
                if (enabled != null) {
                    this.recyclerView.dynamicImageLoading = (Boolean) enabled;
                } else {
                    this.recyclerView.dynamicImageLoading = false;
                }
            }
            // The state leaves BACKUP before data, selections and height are applied below. From
            // here on handleOrientationChange no longer returns early for this widget.
            widgetState = KONY_WIDGET_RESTORE;
            dataMode = renderedState;
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter populateData()");
            PermissionQueryListener layoutHelper = this.layoutHelper;
            if (layoutHelper != null && layoutHelper.isPullEnabled()) {
                setupPullToRefresh();
            }
            PermissionQueryListener pushHelper = this.layoutHelper;
            if (pushHelper != null && pushHelper.isPushEnabled()) {
                setupPushToRefresh();
            }
            if (dockSectionHeaders) {
                Vector<ItemData> rows = this.rows;
                if (rows != null && rows.size() > 0) {
                    this.recyclerView.setDockedSectionCount(this.rows.size());
                }
            }
            Vector<Section> sections = this.sections;
            Object data;
            // The data property is loaded only when no sections exist yet. Otherwise the current
            // sections are kept, and the adapter is only notified and scrolled back to the stored
            // selection.
            if ((sections != null ? sections.size() : 0) == 0 && (data = super.getTable(dataKey)) != LuaNil.nil) {
                setData((LuaTable) data, (Object) null);
            } else {
                notifyDataChanged();
                if (this.segmentModel.selectedSection != -1 && this.segmentModel.selectedSection != -1) {
                    ListModel segmentModel = this.segmentModel;
                    // toAdapterPosition flattens a section and row into one adapter position, with
                    // -1 meaning none. The scroll offset used is the current divider height.
                    int position = segmentModel.toAdapterPosition(segmentModel.selectedSection, this.segmentModel.selectedRow);
                    if (position != -1) {
                        RecyclerView.LayoutManager layoutManager = this.layoutManager;
                        if (layoutManager != null) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, this.itemDecoration.getDividerHeight());
                        }
                    }
                }
            }
            if (this.segmentModel.hasSections && dockSectionHeaders) {
                updateDockedHeader();
            }
            Object selectedRowIndex = super.getTable(selectedRowIndexKey);
            if (selectedRowIndex != LuaNil.nil) {
                applyRowIndex(selectedRowIndex, selectedRowIndexKey);
            }
            Object contentOffset = super.getTable(contentOffsetKey);
            if (contentOffset != LuaNil.nil) {
                setContentOffset((LuaTable) contentOffset);
            }
            Object selectedRowIndices = super.getTable(selectedRowIndicesKey);
            if (selectedRowIndices != LuaNil.nil) {
                applyMultiSelection(selectedRowIndices != LuaNil.nil ? (LuaTable) selectedRowIndices : null, selectedRowIndicesKey);
            }
            Object retainMode = super.getTable(retainScrollPositionModeKey);
            if (retainMode != LuaNil.nil) {
                // A non-numeric mode falls back to 0. A numeric one is truncated to an int.
                Object mode = CommonUtil.getNumber(retainMode, 1);
                if (mode != null) {
                    setRetainScrollPositionMode(((Double) mode).intValue());
                } else {
                    setRetainScrollPositionMode(0);
                }
            }
            Object hapticFeedback = super.getTable("enableHapticFeedback");
            if (hapticFeedback != LuaNil.nil) {
                setEnableHapticFeedback(hapticFeedback);
            }
            Object enabledValue = super.getTable(ATTR_WIDGET_ENABLE);
            if (enabledValue != LuaNil.nil) {
                setEnabled((Boolean) enabledValue);
            }
            Object focusedIndex = super.getTable(focusedIndexKey);
            if (focusedIndex != LuaNil.nil) {
                applyRowIndex(focusedIndex, focusedIndexKey);
            }
            Object selectedIndex = super.getTable(selectedIndexKey);
            if (selectedIndex != LuaNil.nil) {
                applySingleSelection(selectedIndex != LuaNil.nil ? (LuaTable) selectedIndex : null, selectedIndexKey);
            }
            Object selectedIndices = super.getTable(selectedIndicesKey);
            if (selectedIndices != LuaNil.nil) {
                // Selection modes 0 and 1 take selectedIndices as a single selection, and every
                // other mode takes it as a multi-selection.
                if (this.segmentModel.selectionMode != 0 && this.segmentModel.selectionMode != 1) {
                    applyMultiSelection(selectedIndices != LuaNil.nil ? (LuaTable) selectedIndices : nullTable, selectedIndicesKey);
                } else {
                    applySingleSelection(selectedIndices != LuaNil.nil ? (LuaTable) selectedIndices : nullTable, selectedIndicesKey);
                }
            }
            // The adapter is notified again so the selection and focus applied above reach the
            // bound rows.
            notifyDataChanged();
            setWidgetEvents();
            Object height = super.getTable(ATTR_WIDGET_HEIGHT);
            // An absent height uses the default height, the same as the NaN marker does.
            if (height != LuaNil.nil) {
                // the bit pattern of NaN marks a height that is not set
                if (WidgetSizeUtil.HeightValue.toRawBits(height) == 9221120237041090560L) {
                    useDefaultHeight();
                } else {
                    applyHeight(false);
                }
            } else {
                useDefaultHeight();
            }
            if (KonyMain.automationIdsEnabled) {
                setWidgetID(this.recyclerView);
            }
        }
        // refreshState runs on every call, both right after construction and when a cached view is
        // returned.
        this.recyclerView.refreshState();
        nativeView = this.recyclerView;
        return nativeView;
    }

    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final Object getProperty(String name) {
        return super.getTable(name);
    }

    @Override
    public final Hashtable getProperties() {
        // Only these eight property names are reported, each mapped to the name of its value type.
        Hashtable hashtable = new Hashtable<>();
        hashtable.put(selectedItemsKey, "table");
        hashtable.put(selectedIndexKey, "number");
        hashtable.put(selectedIndicesKey, "table");
        hashtable.put(ATTR_WIDGET_SKIN, "table");
        hashtable.put(alternateRowSkinKey, "table");
        hashtable.put(rowFocusSkinKey, "table");
        hashtable.put(sectionHeaderSkinKey, "table");
        hashtable.put(contextMenuKey, "table");
        return hashtable;
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    /**
     * Padding and margins are converted to pixels again because the conversion takes the parent
     * widget into account. The layout refresh is posted, so it runs on a later pass of the view's
     * message queue.
     */
    @Override
    public final void handleOrientationChange(int orientation) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object padding = super.getTable(ATTR_WIDGET_PADDING);
        // Both Java null and LuaNil count as not set here, unlike the checks in getWidget.
        if (padding != null && padding != LuaNil.nil) {
            recyclerView.applyPadding(convertPaddingToPixels(padding, parentWidget));
        }
        Object margin = super.getTable(ATTR_WIDGET_MARGIN);
        if (margin != null && margin != LuaNil.nil) {
            recyclerView.applyMargins(convertMarginsToPixels(margin, parentWidget));
        }
        computeContainerHeight();
        setHeight();
        recyclerView.post(new LayoutRefreshTask(this));
    }

    private ScrollEventListener createScrollEventListener() {
        return new RowDataBuilder();
    }

    private ItemEventListener createItemListener() {
        return new ItemListener();
    }

    private TemplateTouchListener createTemplateTouchHandler() {
        return new TemplateTouchHandler();
    }

    /**
     * Copies every source key into target. Visibility keys are collected and applied once after
     * the loop, so when both are present the one enumerated last wins.
     */
    private void mergeTemplateProperties(LuaTable target, LuaTable source) {
        Enumeration enumeration = source.map.keys();
        String visibilityKey = null;
        while (enumeration.hasMoreElements()) {
            // keys are interned, so they are compared by identity below
            String key = ((String) enumeration.nextElement()).intern();
            // This condition depends only on target, yet it is evaluated for each key. When it
            // holds, every key is handed to the main handler and nothing is copied in this loop.
            if (target.getTable("masterType") != LuaNil.nil && target.getTable("masterType").equals(1.0)
                    || target.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil
                    && ((Boolean) target.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)).booleanValue()) {
                KonyMain.getHandler().post(new PrototypePropertyUpdater(this, target, key, source));
                continue;
            }
            // These comparisons use == and rely on both sides being interned strings.
            if (key != ATTR_WIDGET_VISIBLE && key != ATTR_WIDGET_ISVISIBLE) {
                if (key == ATTR_WIDGET_ENABLE) {
                    target.setTable(ATTR_WIDGET_ENABLE, source.getTable(key));
                    continue;
                }
                if (key == ATTR_WIDGET_Label_I18NKEY) {
                    // An i18n key is never copied as is. Its translation is written to the label
                    // property instead.
                    target.setTable(ATTR_WIDGET_LABEL, AppSettings.getInstance(KonyMain.getAppContext()).translate(new Object[]{source.getTable(key)}));
                    continue;
                }
                Object value = source.getTable(key);
                // JSNull from script is stored as a Java null.
                if (value == JSNull.jsNull) {
                    target.setTable(key, null);
                    continue;
                }
                target.setTable(key, value);
                continue;
            }
            visibilityKey = key;
        }
        if (visibilityKey != null) {
            target.setTable(ATTR_WIDGET_ISVISIBLE, source.getTable(visibilityKey));
        }
    }

    /**
     * Builds a plain TextView row. It is used both with and without item data.
     */
    protected final View buildRowView(ItemData itemData) {
        Object object;
        TextView textView = new TextView(this.recyclerView.getContext());
        // The row spans the full width (MATCH_PARENT) and takes the height of its text
        // (WRAP_CONTENT).
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        textView.setLayoutParams(layoutParams);
        // A single space keeps the row at one line of height when itemData is null.
        textView.setText(" ");
        if (this.segmentModel.rowStyle != null) {
            this.segmentModel.rowStyle.applyTo(textView);
        } else {
            textView.setTextSize((float)DrawableStyle.toPixels(10));
            textView.setTypeface(Typeface.SANS_SERIF, 1);
            textView.setTextColor(-1);
        }
        if (itemData != null) {
            String string = (String)itemData.text;
            textView.setText(string);
            object = formatDescription(itemData.descriptionTemplate, string);
            textView.setContentDescription((CharSequence)object);
        }
        if (this.segmentModel.rowStyle != null) {
            object = this.segmentModel.rowStyle.getDrawable(true);
            // A style drawable that is not a PaddedDrawable leaves the row with no background.
            object = object instanceof PaddedDrawable ? (PaddedDrawable)object : null;
        } else {
            object = new PaddedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0f, 1.0f});
        }
        textView.setBackgroundDrawable((Drawable)object);
        return textView;
    }

    /**
     * Runs on a row click. The script arguments carry the section at index 1, the row at index 2
     * and a Boolean at index 3.
     */
    final class RowClickFunction
    extends Function {
        private AnimationEvent owner = AnimationEvent.this;

        @Override
        public final Object[] execute(Object[] objectArray) throws Exception {
            int section = (Integer)objectArray[1];
            int row = (Integer)objectArray[2];
            ((Boolean)objectArray[3]).booleanValue();
            // The selection is recorded even when no onRowClick handler is set.
            this.owner.segmentModel.selectedSection = section;
            this.owner.segmentModel.selectedRow = row;
            Object onRowClick = this.owner.super$getTable(AnimationEvent.onRowClickKey);
            if (onRowClick != LuaNil.nil) {
                // Haptic feedback is given only once the native view exists.
                if (this.owner.enableHapticFeedback && this.owner.nativeView != null) {
                    this.owner.nativeView.performHapticFeedback(0);
                }
                // Section and row are replaced in place with cached number objects before the
                // script callback receives the array.
                objectArray[1] = CommonUtil.getCachedNumber(section);
                objectArray[2] = CommonUtil.getCachedNumber(row);
                this.owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function)onRowClick).execute(objectArray);
            }
            return null;
        }

        RowClickFunction() {
        }
    }

    /**
     * On a template touch, walks up to the outermost ContainerWidget ancestor and clears its
     * hasTemplateTouch_Dolayout_Registered field there.
     */
    final class TemplateTouchHandler
    implements TemplateTouchListener {
        private AnimationEvent owner = AnimationEvent.this;

        @Override
        public final void onTemplateTouch(FlexLayout2 flexLayout2) {
            ContainerWidget containerWidget = flexLayout2;
            // The walk stops at the first parent that is not a ContainerWidget. If flexLayout2 has
            // no such parent, its own field is cleared.
            while (containerWidget.getParent() instanceof ContainerWidget) {
                containerWidget = (ContainerWidget)containerWidget.getParent();
            }
            containerWidget.hasTemplateTouch_Dolayout_Registered = null;
        }

        TemplateTouchHandler() {
        }
    }

}
