/*
 * Collects a pending change for one row cell: a key, either a container widget or a plain view,
 * and the properties to apply to it.
 */
package app.media;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public class SegUIDataChangeHolder {
    public Object key;
    public Object widget;
    public LuaTable properties;
    public View view;

    public SegUIDataChangeHolder(ContainerWidget c, Object key) {
        this.widget = c;
        this.key = key;
    }

    public SegUIDataChangeHolder(View v, Object key) {
        this.view = v;
        this.key = key;
    }

    /**
     * A table value replaces the properties wholesale; any other value is stored under the
     * widget's default property together with a visible flag set to true, and the table is created
     * on first use.
     */
    public final void setDefaultValue(LuaWidget w, Object val) {
        if (val instanceof LuaTable) {
            properties = (LuaTable) val;
        } else {
            if (properties == null) {
                properties = new LuaTable();
            }
            properties.setTable(w.getWidgetDefaultProperty(), val);
            properties.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
    }
}
