/*
 * Backs a Lua-scripted canvas widget that holds line shapes parsed from Lua tables and hands them
 * to an OverlayCanvas view for drawing. Shape data lives in two maps keyed by shape id: shapesById
 * holds the parsed Shape objects given to the view, and shapeTables holds each shape's source
 * LuaTable so later edits can be written back into the stored shapesData record. getWidget builds
 * the view lazily and switches widgetState from backup to restore. Only in the restore state are
 * property changes applied to the view and shape edits followed by a refresh task posted to the UI
 * thread. cleanup releases the view and returns the widget to the backup state.
 */
package app.media;

import android.graphics.Color;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.WidgetFactory;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class CanvasWidget extends LuaWidget {
	OverlayCanvas view = null;
	/**
	 * Parsed shapes keyed by shapeid; the LinkedHashMap keeps insertion order, and this same map
	 * is passed to view.setShapes after every change.
	 */
	LinkedHashMap<String, Shape> shapesById = new LinkedHashMap<String, Shape>();
	
	/** keeps the corresponding LuaTable for each shape to save in lua table */
	private HashMap<String, LuaTable> shapeTables = new HashMap<String, LuaTable>();
	
	/**
	 * Constructor of the Canvas widget
	 */
	public CanvasWidget(LuaTable args) {
		super(args, WidgetFactory.getCanvasAttributes());
	}

	/**
	 * The table capacity is the combined entry count of the three tables, with a null table
	 * counted as zero; the id, skin, visibility and shapesData values are then copied from
	 * formTable only.
	 */
	public CanvasWidget(LuaTable formTable, LuaTable templateTable, LuaTable config) {
		super(0, (formTable != null ? formTable.map.size() : 0) + (templateTable != null ? templateTable.map.size() : 0)
				+ (config != null ? config.map.size() : 0), 1.0F, true);

		super.setTable(ATTR_WIDGET_ID, formTable.getTable(ATTR_WIDGET_ID));

		super.init(formTable, templateTable, config);

		// Skin, visibility and shapesData are copied only when formTable holds a non-nil value, so
		// a nil entry does not overwrite the current value.
		Object skin = formTable.getTable(ATTR_WIDGET_SKIN);
		if (skin != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_SKIN, skin);
		}
		Object isVisible = formTable.getTable(ATTR_WIDGET_ISVISIBLE);
		if (isVisible != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
		}
		Object shapesData = formTable.getTable("shapesData");
		if (shapesData != LuaNil.nil) {
			super.setTable("shapesData", shapesData);
		}
	}

	/**
	 * Returns the cached view if there is one. Otherwise, in the backup state, it builds a new
	 * OverlayCanvas, applies the stored visibility, skin and shapes, and switches to restore; in
	 * any other state it returns the current view field as it is.
	 */
	public View getWidget() {
		if (widgetView != null) {
			return widgetView;
		}

		if (widgetState == KONY_WIDGET_BACKUP) {
			view = new OverlayCanvas(KonyMain.getActContext());
			
			
			Object visibleProp = super.getTable(ATTR_WIDGET_ISVISIBLE);
			if (visibleProp != LuaNil.nil) {
				// Type code 0 converts to a Boolean, as the cast shows; a null result leaves the
				// view's default visibility.
				final Object isVisible = CommonUtil.convertToType(visibleProp, 0);
				if (isVisible != null) {
					// Hidden maps to INVISIBLE, so the view keeps its layout space.
					view.setVisibility(((Boolean)isVisible) ? View.VISIBLE : View.INVISIBLE);
				}
			}
			
			final Object skin = super.getTable(ATTR_WIDGET_SKIN);
			if (skin != LuaNil.nil) {
				final DrawableStyle style = ThemeManager.resolveThemeStyle(skin);
				view.setSkin3(style);
			}
			
			// Only a LuaTable is parsed; if reloadShapes throws, the exception leaves the widget
			// in the backup state with no cached view.
			final Object shapesData = super.getTable("shapesData");
			if (shapesData instanceof LuaTable) {
				reloadShapes(shapesData);
			}

			// Restore is set before events are attached, so from here on setTable and the shape
			// methods push their changes to the view.
			widgetState = KONY_WIDGET_RESTORE;
			setWidgetEvents();

			if (KonyMain.idForAutomationEnabled) {
				setWidgetID(view);
			}
		}
		widgetView = view;
		return widgetView;
	}

	public LuaWidget getParent() {
		return parentWidget;
	}

	public int getWidth() {
		// Width comes from the parent, so a parent widget must be set before this is called.
		return parentWidget.getWidth();
	}

	/**
	 * Always a new empty Hashtable; single values are read through getProperty.
	 */
	public Hashtable getProperties() {
		return new Hashtable();
	}

	public Object getProperty(String k) {
		return super.getTable(k);
	}

	public String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	public void setWeight() {

	}

	public void setFocus() {
	}

	public void setVisibility(boolean isVisible) {
		// The stored value changes in every state; the view itself is changed only in the restore
		// state, when it exists.
		super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
		if (widgetState == KONY_WIDGET_RESTORE) {
			view.setVisibility(isVisible ? View.VISIBLE: View.INVISIBLE);
		}
	}

	public void setEnabled(boolean isEnabled) {

	}
	
	public String toString() {
		return "LuaCanvas: " + getTable(ATTR_WIDGET_ID);
	}

	public void handleOrientationChange(int event) {
	}
	
	/**
	 * Replaces all shapes with those in shapesData. The view is given the map even when parsing
	 * fails; parseShapes removes what it added before rethrowing and both maps were cleared first,
	 * so the view then shows no shapes and the error still reaches the caller.
	 */
	private void reloadShapes(final Object shapesData) {
		shapesById.clear();
		shapeTables.clear();
		try {
			parseShapes((LuaTable)shapesData);
			view.setShapes(shapesById);
		} catch (Exception e) {
			view.setShapes(shapesById);
			throw e;
		}
	}
	
	public void setWidth(int width) {

	}

	public void setHeight(int height) {

	}
	
	public void setFontColor(Object[] fontColor) {
		
	}
	
	/**
	 * Appends new shapes to the existing shapes in the canvas
	 * @param newLuaShapes the new shapes to be appended
	 */
	public void addShapes(final LuaTable newLuaShapes) {
		// Parsing runs first, so an invalid shape throws before the stored shapesData list is
		// extended and the maps keep only the earlier shapes. Every list entry of newLuaShapes is
		// appended to the record, including non-table entries that parseShapes skipped. No refresh
		// is posted while in the backup state.
		parseShapes(newLuaShapes);
		//save parsed table if necessary
		Object shapesRecord = super.getTable("shapesData");
		if (shapesRecord instanceof LuaTable) {
			((LuaTable)shapesRecord).list.addAll(newLuaShapes.list);
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new ShapesRefreshTask(this));
		}
	}
	
	/**
	 * Parses the LuaTable for shapes data and throws error if invalid
	 * @param newLuaShapes LuaTable with shapes data
	 */
	private void parseShapes(final LuaTable newLuaShapes) {
		// Adds each table entry to both maps in list order, skipping non-table entries. On the
		// first invalid entry it removes the entries this call added and rethrows, so the maps
		// return to their state before the call. Example: a list with ids a, b, a adds a and b,
		// then the third entry throws error 6002 as a duplicate, and a and b are removed again.
		final int spSize = newLuaShapes.list.size();
		if (spSize > 0) {
			final Vector<String> shapesAdded = new Vector<String>();
			for (int i = 0; i < spSize; i++) {
				final Object shapeObj = newLuaShapes.list.elementAt(i);
				if (shapeObj instanceof LuaTable) {
					final LuaTable shapeElement = (LuaTable)shapeObj;
					try {
						final Shape shape = parseShape(shapeElement);
						if (shape != null) {
							shapesAdded.add(shape.getLabel());
							
							shapesById.put(shape.getLabel(), shape);
							shapeTables.put(shape.getLabel(), shapeElement);
						}
					} catch (Exception e) {
						//cleanup previously added items
						for (String itemToRemove : shapesAdded) {
							shapesById.remove(itemToRemove);
							shapeTables.remove(itemToRemove);
						}
						throw e;
					}
				}
			}
		}
	}
	
	/**
	 * Checks in order: shapeid must convert to a non-empty String not yet in shapesById (6002 if
	 * duplicate, 6001 if missing), shapeType must convert to a number whose integer part is 0, and
	 * the line must have valid points; each failure throws a LuaError. Type code 2 yields a String
	 * and 1 a Double, as the casts show.
	 */
	private Shape parseShape(final LuaTable shapeElement) {
		//id
		final Object shapeId = CommonUtil.convertToType(shapeElement.getTable("shapeid"), 2);
		if (shapeId != null && !((String)shapeId).isEmpty()) {
			if (shapesById.containsKey((String)shapeId)) {
				throw new LuaError(6002, "Invalid shapesData", "shapesData has duplicate shape identifier " + (String)shapeId);
			}
		} else {
			throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeid");
		}
		//type
		boolean invalidType = false;
		final Object typeProp = CommonUtil.convertToType(shapeElement.getTable("shapeType"), 1);
		if (typeProp != null) {
			// intValue truncates toward zero, so shapeType 0.5 or -0.9 both count as type 0.
			final int shapeType = ((Double)typeProp).intValue();
			switch (shapeType) {
			case 0:
				break;
			default:
				invalidType = true;
			}
		} else {
			throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeType");
		}
		if (invalidType) {
			throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeType");
		}
		switch (((Double)typeProp).intValue()) {
		case 0: {
			final LineShape line = new LineShape();
			final boolean isLineParsed = populateLineShape(shapeElement, line);
			if (!isLineParsed) {
				throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value points for shapeType line");
			} else {
				//save shapeid
				line.setLabel((String)shapeId);
				return line;
			}
		}
		}
		return null;
	}
	
	/**
	 * updates the line shape with parsed shapeTable
	 * @param shapeTable LuaTable with shape attributes to update with
	 * @param line LineShape instance to update with
	 * @return true if updated; false if invalid shapeTable
	 */
	private boolean populateLineShape(final LuaTable shapeTable, final LineShape line) {
		// Points are the only required field; passing null as the saved table means nothing is
		// written back. Every other field falls back to a default when missing or invalid: black
		// stroke, solid style, a 1px/1px dash pattern for a dashed line without a usable config,
		// and 1px thickness.
		if (!parsePoints(shapeTable, line, null)) {
			return false;
		}

		//Mandatory default values
		if (!parseStrokeColor(shapeTable, line, null)) {
			line.setStrokeColor(Color.BLACK);
		}

		if (!parseLineStyle(shapeTable, line, null)) {
			line.setDashed(0);
		} else if (line.isDashed() == 1) {
			// The default pattern is set only when parseLineStyleConfig returns false, that is
			// when the config is not a table or one of its entries lacks a valid unit.
			if (!parseLineStyleConfig(shapeTable, line, null)) {
				LuaTable dashTable = new LuaTable();
				dashTable.list.add("1px");
				dashTable.list.add("1px");
				line.setDashTable(dashTable);
			}
		}

		if (!parseThickness(shapeTable, line, null)) {
			line.setStrokeWidth("1px");
		}
		return true;
	}
	
	/**
	 * Thickness is accepted only when it converts to a String carrying one of Shape.UNITS; when a
	 * saved table is given, the converted value is written to it.
	 */
	private static boolean parseThickness(final LuaTable shapeTable, final LineShape line, final LuaTable updateSavedTable) {
		final Object thicknessProperty = CommonUtil.convertToType(shapeTable.getTable("thickness"), 2);
		final String thickness = (String)thicknessProperty;
		if (thickness != null && CommonUtil.hasUnit(thickness, Shape.UNITS)) {
			line.setStrokeWidth(thickness);
			if (updateSavedTable != null) {
				updateSavedTable.setTable("thickness", thicknessProperty);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false when lineStyleConfig is not a table. A table with fewer than two entries
	 * returns true but changes neither the dash table nor the saved table. Otherwise each list
	 * entry that converts to a String must carry a unit from Shape.UNITS; entries whose conversion
	 * returns null are skipped. On success the config table object itself becomes the line's dash
	 * table.
	 */
	private static boolean parseLineStyleConfig(final LuaTable shapeTable, final LineShape line, final LuaTable updateSavedTable) {
		boolean isValid = false;
		final Object lineStyleConfig = shapeTable.getTable("lineStyleConfig");
		if (!(lineStyleConfig instanceof LuaTable)) {
			return isValid;
		}
		
		final LuaTable lineStyleLuaTable = (LuaTable)lineStyleConfig;
		if (lineStyleLuaTable.size() < 2) {
			// accepted without changing the dash table
			return true;
		}
		
		isValid = true;
		final Enumeration configuration = lineStyleLuaTable.list.elements();
		while (configuration.hasMoreElements()) {
			final Object parsedConfig = CommonUtil.convertToType(configuration.nextElement(), 2);
			// entries that cannot be converted are skipped
			if (parsedConfig != null && !CommonUtil.hasUnit((String)parsedConfig, Shape.UNITS)) {
				isValid = false;
				break;
			}
		}
		//apply
		if (isValid) {
			line.setDashTable(lineStyleLuaTable);
			if (updateSavedTable != null) {
				updateSavedTable.setTable("lineStyleConfig", lineStyleConfig);
			}
		}
		return isValid;
	}
	
	/**
	 * lineStyle must convert to a number whose integer part is 0 (solid) or 1 (dashed); any other
	 * value, or none, returns false and leaves the line unchanged.
	 */
	private static boolean parseLineStyle(final LuaTable shapeTable, final LineShape line, final LuaTable updateSavedTable) {
		boolean validLineStyle = true;
		//style
		final Object lineStyleProp = shapeTable.getTable("lineStyle");
		final Object lineStyle = CommonUtil.convertToType(lineStyleProp, 1);
		if (lineStyle != null) {
			switch (((Double)lineStyle).intValue()) {
			case 0:
			{
				line.setDashed(0);
				break;
			}
			case 1:
			{
				line.setDashed(1);
				break;
			}
			default:
				validLineStyle = false;
				break;
			}
		} else {
			validLineStyle = false;
		}
		// The converted Double, not the raw Lua value, is written back.
		if (validLineStyle && updateSavedTable != null) {
			updateSavedTable.setTable("lineStyle", lineStyle);
		}
		return validLineStyle;
	}
	
	/**
	 * Only a String value is tried; WidgetStyler.toColor turns it into a color int, and any
	 * exception it throws counts as an invalid color and leaves the line unchanged.
	 */
	private static boolean parseStrokeColor(final LuaTable shapeTable, final LineShape line, final LuaTable updateSavedTable) {
		final Object colorProp = shapeTable.getTable("strokeColor");
		final boolean colorObjectMatch = colorProp instanceof String;
		boolean isValidColor = false;
		if (colorObjectMatch) {
			try {
				final int colorVal = WidgetStyler.toColor(colorProp);
				line.setStrokeColor(colorVal);
				if (updateSavedTable != null) {
					updateSavedTable.setTable("strokeColor", colorProp);
				}
				
				isValidColor = true;
			} catch (Exception e) {
				isValidColor = false;
			}
		}
		return isValidColor;
	}
	
	/**
	 * Requires a table of size two whose list entries each pass isValidPoint; if the enumeration
	 * yields no entries the result stays false. On success the points table object itself becomes
	 * the line's coordinates and, when given, is saved.
	 */
	private boolean parsePoints(final LuaTable shapeTable, final LineShape line, final LuaTable updateSavedTable) {
		LuaTable pointsTable = null;
		boolean isPointsValid = false;
		final Object pointsProp = shapeTable.getTable("points");
		if (pointsProp instanceof LuaTable) {
			pointsTable = ((LuaTable)pointsProp);
			// Exactly two points are required, each with exactly two coordinates that pass the
			// check against CommonUtil.POINT_UNITS.
			if (pointsTable.size() == 2) {
				final Enumeration pointsEnum = pointsTable.list.elements();
				while (pointsEnum.hasMoreElements()) {
					isPointsValid = isValidPoint(pointsEnum.nextElement());
					if (!isPointsValid) {
						break;
					}
				}
			}
		}
		
		if (isPointsValid) {
			//update
			if (updateSavedTable != null) {
				updateSavedTable.setTable("points", pointsProp);
			}
			line.setCoords(pointsTable);
		}
		return isPointsValid;
	}
	
	/**
	 * A point is a table whose list holds exactly two entries, x then y, each converting to a
	 * String that carries a unit from CommonUtil.POINT_UNITS.
	 */
	private static boolean isValidPoint(final Object aPoint) {
		boolean isValid = false;
		if (aPoint instanceof LuaTable) {
			final LuaTable point = (LuaTable)aPoint;
			if (point.list.size() == 2) {
				final Object x = point.list.elementAt(0);
				final Object y = point.list.elementAt(1);
				final Object xValue = CommonUtil.convertToType(x, 2);
				final Object yValue = CommonUtil.convertToType(y, 2);
				if (xValue != null && yValue != null) {
					if (CommonUtil.hasUnit((String)xValue, CommonUtil.POINT_UNITS) && 
							CommonUtil.hasUnit((String)yValue, CommonUtil.POINT_UNITS)) {
						isValid = true;
					}
				}
			}
		}
		return isValid;
	}
	
	/**
	 * updates shapes in the canvas
	 * @param newLuaShapes the shapes to be updated with
	 */
	public void updateShapes(final LuaTable newLuaShapes) {
		// Merges partial updates into existing shapes without throwing: entries lacking a
		// non-empty shapeid, naming an unknown id, or giving a different shapeType are ignored.
		// Each field that parses is applied to the shape and written into its saved LuaTable,
		// while missing or invalid fields keep their old values. One UI refresh is posted after
		// the loop if any shape changed and the view exists.
		final int spSize = newLuaShapes.list.size(); 
		if (spSize > 0) {
			boolean isUpdated = false;
			for (int i = 0; i < spSize; i++) {
				final Object shapeObj = newLuaShapes.list.elementAt(i);
				if (shapeObj instanceof LuaTable) {
					final LuaTable shapeElement = (LuaTable)shapeObj;
					//id
					final Object shapeId = CommonUtil.convertToType(shapeElement.getTable("shapeid"), 2);
					if (shapeId != null && !((String)shapeId).isEmpty()) {
						final Shape shape = shapesById.get(((String)shapeId));
						if (shape != null) {
							final LuaTable savedShapeLuaTable = shapeTables.get((String)shapeId);
							boolean hasUpdates = false;
							//type
							final Object typeProp = CommonUtil.convertToType(shapeElement.getTable("shapeType"), 1);
							// A missing shapeType is allowed, but a present one must match the
							// stored style; for example, sending shapeType 1 for a line (style 0)
							// skips that entry.
							if (typeProp == null || ((Double)typeProp).intValue() == shape.getStyle()) {
								switch (shape.getStyle()) {
									case 0:
									{
										final LineShape line = (LineShape)shape;
										if (parsePoints(shapeElement, line, savedShapeLuaTable)) {
											hasUpdates = true;
										}
										if (parseStrokeColor(shapeElement, line, savedShapeLuaTable)) {
											hasUpdates = true;
										}
										if (parseLineStyle(shapeElement, line, savedShapeLuaTable)) {
											hasUpdates = true;
										}
										// The check uses the line's state after parseLineStyle, so
										// turning a solid line dashed in this same update also
										// reads lineStyleConfig. If that fails and the line has no
										// pattern yet, the 1px/1px default is set and saved, which
										// alone does not count as an update.
										if (line.isDashed() == 1) {
											if (parseLineStyleConfig(shapeElement, line, savedShapeLuaTable)) {
												hasUpdates = true;
											} else if (line.getDashTable() == null) {
												LuaTable dashTable = new LuaTable();
												dashTable.list.add("1px");
												dashTable.list.add("1px");
												line.setDashTable(dashTable);
												if (savedShapeLuaTable != null) {
													savedShapeLuaTable.setTable("lineStyleConfig", dashTable);
												}
											}
										}
										if (parseThickness(shapeElement, line, savedShapeLuaTable)) {
											hasUpdates = true;
										}
										break;
									}
								}
							}
							if (hasUpdates) {
								isUpdated = true;
							}
						}
					}
				}
			}
			
			if (isUpdated && widgetState == KONY_WIDGET_RESTORE) {
				KonyMain.postToUiThread(new ShapesUpdateTask(this));
			}
		}
	}
	
	/**
	 * remove specified shapes from the canvas
	 * @param shapesID Array of shapes identifiers to be removed
	 */
	public void removeShapes(final LuaTable shapesID) {
		// Ids are used as given, with no conversion as in updateShapes, so an id must equal the
		// String key to match, and unknown ids are ignored. For each removed shape, the first
		// entry in the stored shapesData list equal to its saved table is removed as well.
		final int spSize = shapesID.list.size();
		if (spSize > 0) {
			boolean isDataUpdated = false;
			for (int i = 0; i < spSize; i++) {
				final Object item = shapesID.list.elementAt(i);
				if (shapesById.remove(item) != null) {
					final Object removedItem = shapeTables.remove(item);
					final Object shapesRecord = super.getTable("shapesData");
					if (shapesRecord instanceof LuaTable) {
						((LuaTable)shapesRecord).list.remove(removedItem);
					}
					isDataUpdated = true;
				}
			}
			
			if (isDataUpdated && widgetState == KONY_WIDGET_RESTORE) {
				KonyMain.postToUiThread(new ShapesRemoveTask(this));
			}
		}
	}

	/**
	 * remove all the shapes in the canvas
	 */
	public void clearShapes() {
		// The stored shapesData record is set to null together with both maps, so a later
		// getWidget finds no table and shows no shapes.
		super.setTable("shapesData", null);
		shapesById.clear();
		shapeTables.clear();
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new ShapesClearTask(this));
		}
	}

	public LuaWidget getChildWidget(String id) {
		return null;
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}
	
	/**
	 * Returns the widget to the backup state, in which shape edits no longer post UI refreshes and
	 * getWidget builds a new view from the stored properties when no cached view is held.
	 */
	public void cleanup() {
		if (view != null) {
			view.release();
			view = null;
		}
		shapesById.clear();
		shapeTables.clear();
		widgetState = KONY_WIDGET_BACKUP;
		super.cleanup();
	}

	public String getType() {
		return "LuaCanvas";
	}

	/**
	 * Sets a property; once the view exists it is also applied to it.
	 * @param k the property key
	 * @param v the property value
	 */
	public void setTable(Object k, Object v) {
		super.setTable(k, v);
		if (widgetState == KONY_WIDGET_RESTORE) {
			onPropertyChanged(k, v);
		}
	}

	/**
	 * Backup-state calls are ignored because getWidget applies the stored values when it builds
	 * the view. The key is interned so it can be compared by reference with interned constants
	 * such as the "shapesData" literal.
	 */
	protected void updateWidgetProperty(Object k, Object v) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		final String key = ((String)k).intern();
		if (key == ATTR_WIDGET_ISVISIBLE) {
			// A value that does not convert to a Boolean is not applied.
			final Object isVisible = CommonUtil.convertToType(v, 0);
			if (isVisible != null) {
				view.setVisibility(((Boolean)isVisible) ? View.VISIBLE: View.INVISIBLE);
				return;
			}
		} else if (key == ATTR_WIDGET_SKIN) {
			if (v == null || v == LuaNil.nil) {
				view.setSkin3(null);
				return;
			}
			final DrawableStyle style = ThemeManager.resolveThemeStyle(v);
			view.setSkin3(style);
			return;
		} else if (key == "shapesData"){
			// A table replaces all shapes; any other value, nil included, clears them. If
			// reloadShapes throws, requestLayout is skipped and the error propagates.
			if (v instanceof LuaTable) {
				reloadShapes(v);
				view.requestLayout();
			} else {
				clearShapes();
			}
			return;
		} else {
			super.updateWidgetProperty(key, v);
		}
	}

	public LuaWidget createClone() {
		// This widget is passed as the constructor table; properties are then copied and
		// visibility is set from the stored value. Left and right layout properties are swapped
		// when this widget has not swapped its own layout and RTL mirroring is required.
		LuaWidget clone = new CanvasWidget(this);
		clone.copyProperties(this);
		clone.setSegUIWidgetType();
		final Object isVisibleValue = CommonUtil.convertToType(super.getTable(ATTR_WIDGET_ISVISIBLE), 0);
		if (isVisibleValue != null) {
			clone.setVisibility(((Boolean)isVisibleValue));
		}

		if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()){
			clone.swapLeftAndRightProperties();
		}
		return clone;
	}
}
