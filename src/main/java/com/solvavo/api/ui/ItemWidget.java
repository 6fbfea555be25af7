/*
 * Builds the list box view lazily on the first getWidget, then keeps it in step with the widget's
 * property table. masterData and selectedKey both go through fillItems and applySelection. These
 * write the view's actual pick back into the table through updateState, so the table never keeps a
 * key the view could not select. Property changes arrive through setTable once the widget is in
 * the restore state, and updateWidgetProperty routes each known key to its refresh step.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.ListView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The ListBox widget: a ListBoxWidget row shows the text of selectedKey, and a tap opens the
 * {key, text} rows of masterData in a dialog. A pick records selectedKey and selectedKeyValue
 * (the view reports it through updateState) and runs onSelection (ItemSelectListener).
 */
public class ItemWidget extends LuaWidget {
    public static final String listBoxKindKey = "listBoxKind";
    public static final String selectionEnabledKey = "selectionEnabled";
    public static final String masterDataKey = "masterData";
    public static final String placeholderKey = "placeholder";
    /** The key of the picked row; a segment row's data takes it under this name too. */
    public static final String ITEM_KEY_FIELD = "selectedKey";
    /** {key, text} of the picked row. */
    public static final String SELECTED_VALUE_KEY = "selectedKeyValue";
    public static final String ON_SELECT_CALLBACK = "onSelection";

    /**
     * Null until getWidget builds it and again after cleanup; while it is null,
     * updateWidgetProperty ignores changes and the table alone holds them.
     */
    ListBoxWidget listBox;

    public ItemWidget(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getListBoxAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        if (listBox == null) {
            listBox = new ListBoxWidget(KonyMain.getActContext());
            // From here on, setTable forwards property changes to onPropertyChanged.
            widgetState = KONY_WIDGET_RESTORE;
            listBox.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listBox.setInverted(false);
            applySkins();
            listBox.setStateListener(this);
            listBox.itemListener = new ItemSelectListener(this);
            // A nil placeholder leaves the view's hint as it is.
            Object placeholder = getTable(placeholderKey);
            if (placeholder != LuaNil.nil) {
                listBox.setHint(placeholder.toString());
            }
            // Only an explicit Boolean.FALSE disables taps; nil, true or any other value leaves
            // the box clickable.
            listBox.applyClickable(!Boolean.FALSE.equals(getTable(selectionEnabledKey)));
            fillItems();
            // Under a flex parent, the layout params are applied before the view is built.
            if (isParentTypeFlex()) {
                listBox.applyLayoutParams(true);
            }
            listBox.build();
            // The widget's view is the list box's wrapper, not the list box itself, and that
            // wrapper is what getWidget returns.
            widgetView = listBox.getWrapper();
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(listBox.container);
            }
        }
        return widgetView;
    }

    /** The view names its skins the other way round: setSkin takes the focus skin, setHoverSkin the normal one. */
    private void applySkins() {
        widgetSkin = getSkin();
        focusSkin = getSkin(getTable(ATTR_WIDGET_FOCUS_SKIN));
        listBox.setHoverSkin(widgetSkin);
        listBox.setSkin(focusSkin);
    }

    /** The {key, text} rows of masterData, with the row of selectedKey picked. */
    private void fillItems() {
        listBox.clearItems();
        ArrayList<ListBoxWidget.ListItem> items = new ArrayList<ListBoxWidget.ListItem>();
        Object masterData = getTable(masterDataKey);
        if (masterData instanceof LuaTable) {
            for (Object row : ((LuaTable) masterData).list) {
                // Rows that are not tables or have fewer than two entries are skipped, and entries
                // after the second are ignored. For example, {{"a","Apple"},{"b"},"x"} yields the
                // single item a/Apple.
                if (row instanceof LuaTable && ((LuaTable) row).list.size() >= 2) {
                    Vector values = ((LuaTable) row).list;
                    items.add(new ListBoxWidget.ListItem(values.get(0).toString(), values.get(1).toString()));
                }
            }
        }
        listBox.addItems(items.toArray(new ListBoxWidget.ListItem[0]));
        // Selection is reapplied after every refill so that the picked row refers to the new
        // items.
        applySelection(getTable(ITEM_KEY_FIELD));
    }

    /** Picks the row of the key (nil: none); an unknown key changes nothing. The table then holds what is picked. */
    private void applySelection(Object key) {
        // Nil clears the choices, the picked list and the shown text, so the box shows nothing
        // picked.
        if (key == LuaNil.nil) {
            listBox.clearChoices();
            listBox.getSelectedItems().clear();
            listBox.textView.setText("");
        } else {
            listBox.selectByKey(key.toString());
        }
        // The table is rewritten from what the view actually picked, not from the key that was
        // asked for.
        updateState(ListBoxWidget.selectedModelKey, listBox.getSelectedItems());
    }

    /** The view reports its picked rows (selectedModelKey) as selectedKey and selectedKeyValue. */
    @Override
    public void updateState(String key, Object value) {
        // This compares by reference, so only the same String instance as the constant, or an
        // interned equal string, takes the selection path.
        if (key != ListBoxWidget.selectedModelKey) {
            super.updateState(key, value);
            return;
        }
        ArrayList<?> picked = (ArrayList<?>) value;
        // An empty pick sets both selectedKey and selectedKeyValue to nil.
        if (picked.isEmpty()) {
            setTableInternally(ITEM_KEY_FIELD, LuaNil.nil);
            setTableInternally(SELECTED_VALUE_KEY, LuaNil.nil);
            return;
        }
        // Only the first picked item counts, since the view is in single choice mode.
        ListBoxWidget.ListItem item = (ListBoxWidget.ListItem) picked.get(0);
        LuaTable pair = new LuaTable(2, 0);
        pair.add(item.key);
        pair.add(item.text);
        setTableInternally(ITEM_KEY_FIELD, item.key);
        setTableInternally(SELECTED_VALUE_KEY, pair);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            // Interning makes an equal key built at runtime the same instance as the constant keys
            // that updateWidgetProperty compares with ==.
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        if (listBox == null) {
            return;
        }
        if (key == masterDataKey) {
            fillItems();
        } else if (key == ITEM_KEY_FIELD) {
            applySelection(value);
        } else if (key == ATTR_WIDGET_SKIN || key == ATTR_WIDGET_FOCUS_SKIN) {
            // The wrapper is refreshed after the skins change so that it draws with the new skins.
            applySkins();
            listBox.refreshWrapper();
        } else if (key == placeholderKey) {
            // Nil clears the hint; any other value shows its string form.
            listBox.setHint(value == LuaNil.nil ? null : value.toString());
        } else if (key == selectionEnabledKey) {
            listBox.applyClickable(!Boolean.FALSE.equals(value));
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public String getType() {
        return "ListBox";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return ITEM_KEY_FIELD;
    }

    @Override
    public LuaWidget createClone() {
        // The clone starts from an empty table and takes this widget's properties through
        // copyProperties.
        ItemWidget clone = new ItemWidget(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (listBox != null) {
            // The view is released before the reference is dropped; the next getWidget builds a
            // new one.
            listBox.release();
            listBox = null;
        }
    }
}
