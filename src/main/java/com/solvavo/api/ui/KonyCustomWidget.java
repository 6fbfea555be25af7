/*
 * Starts a custom widget from script arguments and keeps its property values in the types the
 * library maps them to. initProperties must run first: it records the mappings and the script
 * handle, initialises from the three tables, and then converts the values already in the map.
 * setTable afterwards converts each new value the same way before storing and forwarding it.
 */
package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;

/**
 * A widget that an app's custom widget library makes (N_BOCWidgets): its peer keeps the handle of
 * its script object and takes the script's three configuration tables (basic, layout, platform
 * specific) as its properties; a property named in the library's type mappings is held as that
 * type (0 Boolean, 1 Double, 2 String). The subclass gives the view.
 */
public class KonyCustomWidget extends LuaWidget {
    /**
     * Starts empty, so with no mappings every value keeps the type it arrives with.
     */
    private Hashtable<String, Integer> propertyTypeMappings = new Hashtable<>();

    public void initProperties(Object[] args, long jsObject, Hashtable<String, Integer> propertyTypeMappings) {
        // Null mappings keep the current table, which is empty unless an earlier call set one.
        if (propertyTypeMappings != null) {
            this.propertyTypeMappings = propertyTypeMappings;
        }
        setJSObject(jsObject);
        init(config(args, 0), config(args, 1), config(args, 2));
        // This runs after init because init fills the map; a mapped key that is absent from the
        // map stays absent.
        for (Map.Entry<String, Integer> mapping : this.propertyTypeMappings.entrySet()) {
            if (map.containsKey(mapping.getKey())) {
                map.put(mapping.getKey(), typed(mapping.getKey(), map.get(mapping.getKey())));
            }
        }
    }

    private static LuaTable config(Object[] args, int index) {
        // A missing argument, an index past the end or a value that is not a LuaTable yields null.
        // For example, args of length 1 give a null layout and a null platform table.
        return args != null && args.length > index && args[index] instanceof LuaTable ? (LuaTable) args[index] : null;
    }

    private Object typed(Object key, Object value) {
        Integer type = propertyTypeMappings.get(key);
        Object converted = type == null ? null : CommonUtil.convertToType(value, type);
        // An unmapped key, or a conversion that returns null, keeps the original value.
        return converted == null ? value : converted;
    }

    @Override
    public void setTable(Object key, Object value) {
        Object typedValue = typed(key, value);
        super.setTable(key, typedValue);
        // onPropertyChanged receives the converted value, not the raw one.
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(((String) key).intern(), typedValue);
        }
    }
}
