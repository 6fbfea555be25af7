/*
 * Wraps an Android toast as a scriptable widget: properties arrive as a Lua table in the
 * constructor or later through setTable, and each value is stored in the superclass table and
 * mirrored into a typed field. show() either hands the plain message text to a ToastWrapper or,
 * when a container template is set, fills the template's children from data through widgetDataMap
 * and shows the template's view. Offsets are resolved against the current screen size on each
 * show, while gravity and duration are fixed when their properties are set. Template changes go
 * through applyTemplate, which keeps the JS VM registration and the collected child ID set in
 * step.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.media.AppSettings;
import app.media.ControllerUtils;
import app.media.FlexLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

/**
 * Toast widget that shows either a text message or a template container,
 * with configurable duration, gravity and offsets.
 */
public final class ToastWidget extends LuaWidget {
		
    public ToastWidget(LuaTable parent) {
    	super(0, parent != null ? parent.map.size() : 0, 1.0f, true);
    	
		// Each recognised key is copied into the superclass table so later getTable reads see it,
		// then converted into its field; a key that is absent (LuaNil.nil) keeps the field
		// default.
		if ((pendingValue = parent.getTable("text")) != LuaNil.nil) {
			super.setTable("text", pendingValue);
			messageText = CommonUtil.convertToType(pendingValue, 2, "").toString();
		}
		
		if((pendingValue = parent.getTable("duration")) != LuaNil.nil) {
			super.setTable("duration", pendingValue);
			pendingValue = CommonUtil.convertToType(pendingValue, 1, 0);
			// Only exactly 1 selects the long toast (1); any other number, such as 2.0 or 0.5,
			// gives 0, the short one.
			duration = ((Double) pendingValue).doubleValue() != 1 ? 0 : 1;
		}
 		
		// Only gravity is read here; x and y stay in the table and are turned into pixels by
		// updateOffsets at show time. A value that is not a table resets gravity to center and
		// both offsets to zero.
		if((pendingValue = parent.getTable("alignConfig")) != LuaNil.nil) {
			super.setTable("alignConfig", pendingValue);
			if (pendingValue instanceof LuaTable) {
				LuaTable luaTable = (LuaTable) pendingValue;
				// A missing gravity falls back to 17, the numeric value of Gravity.CENTER.
				gravity = (int) ((Double) CommonUtil.convertToType(luaTable.getTable("gravity"), 1, 17.0)).doubleValue() ;
			} else {
				offsetX = 0;
				offsetY = 0;
				gravity = Gravity.CENTER;
			}
		}
		
		// A string template is first turned into a controller view; applyTemplate ignores anything
		// that is not a ContainerWidget, though the value is still stored in the table.
		if( (pendingValue = parent.getTable("template")) != LuaNil.nil ) {
			if((pendingValue instanceof String)) {
				pendingValue = ControllerUtils.initializeSubViewController(pendingValue);
			}
			super.setTable("template", pendingValue);
			applyTemplate(pendingValue, template);
		}
		
		if( (pendingValue = parent.getTable("widgetDataMap")) != LuaNil.nil ) {
			super.setTable("widgetDataMap", pendingValue);
			widgetDataMap = (LuaTable) pendingValue;
		}
		
		if( (pendingValue = parent.getTable("data")) != LuaNil.nil ) {
			super.setTable("data", pendingValue);
			data = (LuaTable) pendingValue;
		}
		
		if( (pendingValue = parent.getTable("showOnlyInForeground")) != LuaNil.nil ) {
			super.setTable("showOnlyInForeground", pendingValue);
			// If toBoolean returns null, the previous setting is kept.
			pendingValue = CommonUtil.toBoolean(pendingValue);
			if (pendingValue != null) {
				showOnlyInForeground = (Boolean) pendingValue;
			}
		}
		
		// Created last; both show paths depend on it.
		toastHelper = new ToastWrapper(KonyMain.getAppContext());
	}

	/** Container widget shown as the toast content. */
	private ContainerWidget template = null;
	
	/**Represents Data to be applied over Template*/
	private LuaTable data = null;
	
	/**Key-value pair of Template's children reference and label of data.*/
	private LuaTable widgetDataMap = null;
	
	/** List of individual widget IDs inside the template widget. */
	private LinkedHashSet<String> widgetIds = null;
	
	/** Text to set as message on toast widget. */
	private String messageText = "";
	
	/** Wrapper that shows the native toast. */
	private ToastWrapper toastHelper;
	
    /** Screen height, updated when the offsets are resolved. */
    private int screenHeight = 0;
    
    /** Screen width, updated when the offsets are resolved. */
    private int screenWidth = 0;

    /** When set, the toast is only shown while the app is in the foreground. */
	private boolean showOnlyInForeground = false;
    
    // Gravity of the toast, centered by default.
    private int gravity = Gravity.CENTER;
    
     // Offsets in pixels resolved from alignConfig.
    private int offsetX = 0;
    private int offsetY = 0;
	
	// Last value published as automationProperty.
	private String automationProperty = null;
	
	// 0 for a short toast, 1 for a long one.
    private int duration = Toast.LENGTH_SHORT;
    
    // Unused defaults
    private String defaultText = "";
    private int defaultOffsetA = 0;
    private int defaultOffsetB = 0;
    private int defaultGravity = Gravity.CENTER;
    private int unusedFlagA = 0;
    private int unusedFlagB = 0;
    private int unusedDuration = Toast.LENGTH_LONG;
    
	/** Scratch value shared by the constructor and updateOffsets. */
	private Object pendingValue = null;
  
	/** Switches to a new container template and collects the IDs of its children. */
	private void applyTemplate(final Object newTemplate, final ContainerWidget currentTemplate) {

		// Values that are not containers are ignored, so the previous template and ID set stay in
		// place.
		if (newTemplate instanceof ContainerWidget) {
			
			final ContainerWidget newContainerTemplate = (ContainerWidget) newTemplate;
			// Reassigning the same container skips re-registration and ID collection.
			if(newContainerTemplate == currentTemplate) return;
			
			// The old template is unregistered before the new one is collected and registered.
			if(currentTemplate != null) {
		        KonyMain.getJsVm().unregisterTemplate(ToastWidget.this, currentTemplate);
			}

			this.template = newContainerTemplate;
			
	        collectWidgetIds(newContainerTemplate);
			
	        KonyMain.getJsVm().registerTemplate(ToastWidget.this, newContainerTemplate);
		}
	}
	
    /**
     * Height below the status bar: display height in pixels minus KonyMain.statusBarHeight. Both
     * screen helpers read the activity context, which updateOffsets checks for null first.
     */
    private static int getScreenHeight() {
    	DisplayMetrics displayMetrics = new DisplayMetrics(); 
 	    KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
     	return displayMetrics.heightPixels - KonyMain.statusBarHeight;
	}
    
    private static int getScreenWidth() {
    	DisplayMetrics displayMetrics = new DisplayMetrics(); 
 	    KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
     	return displayMetrics.widthPixels;
	}
    
    private void showText(final boolean show, final int duration, String text) {
    	// Blank or whitespace-only text shows nothing and leaves automationProperty unchanged.
    	if(text.trim().isEmpty()) return;
		updateOffsets();		
		// Example: text "Hi", duration 1, gravity 17, offsets 0 and 0, foreground flag false give
		// "Hi11700false".
		automationProperty = text + duration + gravity + offsetX + offsetY + showOnlyInForeground;
		super.setTable("automationProperty", automationProperty);
		toastHelper.showText(text, duration);
		// Gravity is only applied when the target SDK or the device is at API 29 or lower
		if (KonyMain.targetSdkVersion <= 29 || Build.VERSION.SDK_INT <= 29) {
			toastHelper.setToastGravity(gravity, offsetX, offsetY);
		}
		toastHelper.showToast();
    }

	/** Shows the toast, either as plain text or built from the template. */
    public final void show() {
    	// Skip when only foreground toasts are allowed and the app is not in the foreground
      	boolean doit = !(showOnlyInForeground && KonyMain.appState != 1);
		if(doit) {
			
	    	// Without an activity context the text path is taken even when a template is set.
	    	if (KonyMain.getActContext() == null ) {
	    		showText(true, duration, messageText);
	    		return;
	    	}
	    	
	    	// The template is read back from the superclass table, not the template field, so any
	    	// stored value that is not a container also falls back to text.
	    	Object pendingValue = super.getTable("template");
			if( !(pendingValue instanceof ContainerWidget)) {
		    	showText(true, duration, messageText);
		    	return;
			}
	    	
	    	// Duration and data are read once into locals, so the whole show uses one snapshot of
	    	// them.
	    	final int durationCopy = duration;
	    	final LuaTable dataCopy = data;
	    	
		    // Also refreshes screenHeight, which the FlexLayout below takes as its available
		    // height.
		    updateOffsets();
    		
		    final LuaWidget luaWidget = ((ContainerWidget) pendingValue).getWrappedWidget(null);
			
		    /* Apply data to the template's children */
	    	if (dataCopy != null) { 
	    		// With data present the wrapped widget is treated as a container so its children
	    		// can be looked up by ID.
	    		final ContainerWidget containerWidget = (ContainerWidget) luaWidget; 
	    		Hashtable dataMap = dataCopy.map;
	    		final LuaTable widgetDataMapCopy = widgetDataMap;
		    	if(widgetDataMapCopy != null) {
		    	
		    		final Hashtable widgetToDataMapMap =  widgetDataMapCopy.map;		  		
			        final LinkedHashSet<String> widgetIdsCopy = widgetIds;  
			        // widgetIds comes from collectWidgetIds on the last applied template and
			        // includes nested children and nested container IDs.
			        for(String widgetId : widgetIdsCopy) {
			        	Object innderWidget = containerWidget.getTable(widgetId);
			        	
						if(innderWidget == null || innderWidget == LuaNil.nil || !(innderWidget instanceof LuaWidget)) continue;
		        	
			        	final LuaWidget tempWidget = (LuaWidget)innderWidget;
			        	
			        	// Interning lets the type checks below compare by reference.
			        	final String tempWidgetType = tempWidget.getType().intern();
			        		// only these widget types receive data
			        		if(tempWidgetType != "Label" && tempWidgetType != "RichText" && tempWidgetType != "Button" && tempWidgetType != "Image" && tempWidgetType != "Image2")
			        			continue;
			        		
			        	// widgetDataMap maps a child ID to a key in data; for example
			        	// widgetDataMap {lbl1: "title"} with data {title: "Hello"} sets lbl1's
			        	// default property to "Hello".
			        	final Object childWidgetDataKey = widgetToDataMapMap.get(widgetId);	        	
			        	
			        	if(childWidgetDataKey == null) continue;
			        	
			        	final Object childData = dataMap.get(childWidgetDataKey);
			        	
			        	if(childData != null && childData != LuaNil.nil) {
			        		
			        		// A table value sets several properties at once through
			        		// applyProperties; any other value goes to the widget's default
			        		// property.
			        		if(childData instanceof LuaTable) {
			        			applyProperties(tempWidget, (LuaTable)childData);
	
			        		}
			        		else {
			        			tempWidget.setTable(tempWidget.getWidgetDefaultProperty(), childData);
			        		}
			        		
			        		// Re-apply visibility after the property was set
			        		if((Boolean)tempWidget.getTable(ATTR_WIDGET_ISVISIBLE)) {
			        			// Only widgets currently marked visible are re-evaluated: an empty
			        			// string hides them unless they are input widgets, and any other
			        			// value shows them.
			        			if(!childData.equals("") || tempWidget.isInputWidget())
			        				tempWidget.setVisibility(true);			        				
			        			else
			        				tempWidget.setVisibility(false);
			        		}
			        	}
			        	else {
			        		new LuaTable();
			        		// Hide widgets without data, containers stay visible
			        		if (!(tempWidget instanceof ContainerWidget)){
			        			tempWidget.setVisibility(false);
			        		}
			        	}
			        }
		    	}
		        	
		        // Apply the template container's own data last
		        Object key = (String)containerWidget.getTable(ATTR_WIDGET_ID);
		        // The template's own ID is the key into data; only a table value is applied to the
		        // container.
		        Object childData = dataMap.get(key);
		        if(childData instanceof LuaTable)
		        	applyProperties(containerWidget,(LuaTable)childData);
            }
		    
		    final View mainView =  luaWidget.getWidget();
		    // A FlexLayout root is laid out standalone, bounded by the screen height read in
		    // updateOffsets.
		    if(mainView instanceof FlexLayout) {
		    	FlexLayout tempFlexLayout = ((FlexLayout)mainView);
		    	tempFlexLayout.setStandalone(true);
		    	tempFlexLayout.setAvailableHeight(screenHeight);
		    }
		    
		    // Same format as in showText, with the template's string form in place of the text.
		    automationProperty = pendingValue.toString() + durationCopy + gravity + offsetX + offsetY + showOnlyInForeground;
			super.setTable("automationProperty", automationProperty);
			
	        toastHelper.showView(mainView, durationCopy);
			// Unlike showText, gravity is applied here on every API level.
			toastHelper.setToastGravity(gravity, offsetX, offsetY);
			toastHelper.showToast();
		}
	}
	
	/** Resolves the toast offsets from the x and y of alignConfig. */		
	private void updateOffsets() {
		// Without an activity the offsets fall back to zero.
		if (KonyMain.getActContext() == null) {
			offsetX = 0;
			offsetY = 0;
			return;
		}
		// Screen size is re-read on each call, so a changed orientation is picked up at the next
		// show.
		screenWidth = getScreenWidth();
    	screenHeight = getScreenHeight(); 		
		pendingValue = super.getTable("alignConfig");
		if(pendingValue != LuaNil.nil && pendingValue instanceof LuaTable) {
			
			// x is resolved with the screen width as reference size and y with the height; a size
			// of -1 is replaced by 100. If alignConfig is no longer a table, the offsets from the
			// previous call stay.
			offsetX = (int) FlexLayout.FlexMath.resolve(FlexLayout.FlexMath.parseDimension(((LuaTable) pendingValue).getTable("x")), 805306368L,  screenWidth == -1 ? 100: screenWidth);
			
			offsetY = (int) FlexLayout.FlexMath.resolve(FlexLayout.FlexMath.parseDimension(((LuaTable) pendingValue).getTable("y")), 805306368L,  screenHeight == -1 ? 100: screenHeight);
	
		}
	}
	
 	@Override
 	public final void setTable(final Object key, final Object value) {
		// Stored first so getTable, as used by show and updateOffsets, sees the new value.
		super.setTable(key, value);
		// Interned so the branches below can compare with ==.
		final String keyString = ((String) key).intern();
		
		if(keyString == "text") {
			messageText = CommonUtil.convertToType(value, 2, "").toString();
		} else if(keyString == "duration") {
			// Same mapping as the constructor, written with the Toast constants: 1 gives
			// LENGTH_LONG, anything else LENGTH_SHORT.
			duration = (((Double)CommonUtil.convertToType(value, 1, 0)).doubleValue() != 1)? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		} else if(keyString == "alignConfig") {
			// Gravity and offsets are reset first so a value that is not a table restores the
			// defaults; x and y are resolved later by updateOffsets.
			gravity = Gravity.CENTER;
			offsetX = 0;
			offsetY = 0;
			if(value != LuaNil.nil && value instanceof LuaTable) {
				gravity = (int)((Double)CommonUtil.convertToType(((LuaTable) value).getTable("gravity"), 1, 17.0)).doubleValue() ;			
			}
		} else if(keyString == "template") {
			applyTemplate((value instanceof String) ? ControllerUtils.initializeSubViewController(value) : value, template);
		} else if(keyString == "widgetDataMap") {
			// Both Java null and LuaNil.nil clear the map, whereas data below is cleared only by
			// LuaNil.nil.
			if(value == null || value == LuaNil.nil) {
				widgetDataMap = null;
			} else {
				widgetDataMap = (LuaTable) value;				
			}
		} else if(keyString == "data") {
			if(value == LuaNil.nil) {
				data = null;
			} else {
				data = (LuaTable) value;
			}
		} else if(keyString == "showOnlyInForeground") {
			final Object converted = CommonUtil.toBoolean(value);
			if (converted != null) {
				showOnlyInForeground = (Boolean) converted;
			}
		}
	}

    /**
     * Rebuilds widgetIds with the IDs of each descendant of container plus its own ID, depth
     * first, in insertion order. Example: root R holding label L1 and box B with label L2 gives
     * {L1, L2, B, R}.
     */
    private void collectWidgetIds(final ContainerWidget container) {
    	if(widgetIds == null) {
    		widgetIds = new LinkedHashSet<String>();
    	}
    	else {
    		widgetIds.clear();
    	}
    	
    	if (container ==  null) {
    		return;
    	}
    	
    	final ArrayList<LuaWidget> containerWidgets = container.children;
    	final int totalwidgets = container.children.size();

    	for(int i = 0; i < totalwidgets; i++) {
    		final LuaWidget widget = containerWidgets.get(i);
    		if(widget instanceof ContainerWidget) {
    			final LinkedHashSet<String> collected = widgetIds;
    			// The set is swapped out so the recursive call builds a fresh one, which is then
    			// merged back; the nested container's ID comes back with it, so the add below is a
    			// duplicate that the set ignores.
    			widgetIds = null;
    			collectWidgetIds((ContainerWidget)widget);
    			collected.addAll(widgetIds);
    			widgetIds = collected;
    	    }
    		widget.setSegUIWidgetType();
    		widgetIds.add(widget.getTable(ATTR_WIDGET_ID).toString());
    	}
    	// The container's own ID is added after all of its children.
    	widgetIds.add(container.getTable(ATTR_WIDGET_ID).toString());
	}

    /**
     * Copies each entry of data onto widget: both visibility keys go to ATTR_WIDGET_ISVISIBLE, an
     * i18n key is looked up through AppSettings and stored as the label, JSNull becomes Java null,
     * and every other key is set as it is.
     */
    private static void applyProperties(final LuaWidget widget, final LuaTable data) {
		// Hashtable key order is unspecified, so when both visibility keys are present either one
		// may be applied last.
		final Enumeration e = data.map.keys();
		while(e.hasMoreElements()) {
			final String prop = ((String)e.nextElement()).intern();
			
			if(prop == ATTR_WIDGET_VISIBLE || prop == ATTR_WIDGET_ISVISIBLE) {
				widget.setTable(ATTR_WIDGET_ISVISIBLE, data.getTable(prop));
			}
			else if(prop == ATTR_WIDGET_ENABLE) {
				widget.setTable(ATTR_WIDGET_ENABLE, data.getTable(prop));
			}
			else if(prop == ATTR_WIDGET_Label_I18NKEY){
				widget.setTable(ATTR_WIDGET_LABEL, AppSettings.getInstance(KonyMain.getAppContext()).getLocalizedValue(new Object[]{data.getTable(prop)}));
			}
			else {
				final Object value = data.getTable(prop);
				if(value == JSNull.jsNull)
					widget.setTable(prop, null);
				else
					widget.setTable(prop, value);
			}
		}
	}

 	/* Properties not supported by the toast */
 	
   	@Override
   	public final String getType() {
		// Fixed type name; the overrides below report no ID, parent, properties, size or view, and
		// the layout and state setters do nothing.
		return "Toast";
	}
	
  	@Override
  	public final String getID() {
		return null;
	}

  	@Override
  	public final LuaWidget getParent() {
		return null;
	}

  	@Override
  	public final Hashtable getProperties() {
		return null;
	}

	@Override
	public final int getWidth() {
		return 0;
	}

	@Override
	public final Object getProperty(final String propertyName) {
		return null;
	}

  	/**
  	 * No view of its own; the displayed view comes from the template's wrapped widget in show.
  	 */
  	@Override
  	public final View getWidget() {
		return null;
	}

  	@Override
  	public final void setWeight() {
	}


  	@Override
  	public final void setFontColor(final Object[] values) {
  	}

    @Override
    public final void setEnabled(final boolean enable) {
	}

    /**
     * Visibility is ignored; the toast appears only through show.
     */
    @Override
    public final void setVisibility(final boolean visible) {
	}
		
    @Override
    public final void setFocus() {
	}

    @Override
    public final void setHeight(final int height) {
	}

    @Override
    public final void setWidth(final int width) {
	}
    
	/**
	 * Template children are reached through widgetIds and the template itself, not through this
	 * lookup.
	 */
	@Override
	public final LuaWidget getChildWidget(final String id) {
			return null;
	}
	
	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
      	return null;
	}	
	
	/**
	 * Nothing to do here, since updateOffsets re-reads the screen size on each show.
	 */
	@Override
	public final void handleOrientationChange(final int orientation) {

	}
}
