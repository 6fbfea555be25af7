/*
 * Supplies the default attribute tables for each kind of widget, keyed by attribute-name constants
 * from the widget classes and holding Strings, Booleans, Doubles and LuaTables. Each public getter
 * checks its own static field, fills a new Hashtable on the first call, and returns that same
 * instance on every later call. Two private helpers build the four-entry margin and padding
 * LuaTables that most getters store. No getter calls another, so they may be called in any order.
 * The only shared state is the cached tables, which are returned as they are rather than copied,
 * so any change a caller makes to one becomes the default for every later caller.
 */
package com.solvavo.api.ui;

import app.media.DataWidget;
import app.media.FlexLayout2;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * All members are static, so the defaults are reached through the class itself and not through an
 * instance.
 */
public final class WidgetFactory {
	/**
	 * Each field caches one widget kind's defaults; null means its getter has not run yet, and
	 * once set it is never reset, so the table built on the first call is the one every caller
	 * gets.
	 */
	private static Hashtable<String, Object> labelAttrs = null;
	private static Hashtable<String, Object> buttonAttrs = null;
	private static Hashtable<String, Object> imageDragAttrs = null;
	private static Hashtable<String, Object> richTextAttrs = null;
	private static Hashtable<String, Object> textBoxAttrs = null;
	private static Hashtable<String, Object> textAreaAttrs = null;
	private static Hashtable<String, Object> sliderAttrs = null;
	private static Hashtable<String, Object> calendarAttrs = null;
	private static Hashtable<String, Object> dataGridAttrs = null;
	private static Hashtable<String, Object> checkBoxGroupAttrs = null;
	private static Hashtable<String, Object> lineAttrs = null;
	private static Hashtable<String, Object> listBoxAttrs = null;
	private static Hashtable<String, Object> radioGroupAttrs = null;
	private static Hashtable<String, Object> pickerViewAttrs = null;
	private static Hashtable<String, Object> cameraAttrs = null;
	private static Hashtable<String, Object> browserAttrs = null;
	private static Hashtable<String, Object> pinAttrs = null;
	private static Hashtable<String, Object> canvasAttrs = null;
	private static Hashtable<String, Object> tabCanvasAttrs = null;
	private static Hashtable<String, Object> segmentAttrs = null;
	private static Hashtable<String, Object> formAttrs = null;
	private static Hashtable<String, Object> flexBoxAttrs = null;
	private static Hashtable<String, Object> flexScrollBoxAttrs = null;
	/**
	 * Packs the four margins into a LuaTable as Doubles, added in argument order left, right,
	 * bottom, top; the table holds only positions, not names, so callers must keep that order. For
	 * example, createMarginTable(6, 6, 6, 6) for buttons yields four entries of 6.0.
	 */
	private static LuaTable createMarginTable( final int marginleft, final int marginright, final int marginbottom, final int marginTop ){
		LuaTable nLuaMargin = new LuaTable();
		// Each int is widened to double and boxed, so the margin entries take the same Double form
		// that the getters use for every other numeric attribute.
		nLuaMargin.add( Double.valueOf((double) marginleft) );
		nLuaMargin.add( Double.valueOf((double) marginright) );
		nLuaMargin.add( Double.valueOf((double) marginbottom) );
		nLuaMargin.add( Double.valueOf((double) marginTop) );
		return nLuaMargin;
	}
	/**
	 * Same layout as the margin table, in the order left, right, bottom, top, and a fresh table on
	 * each call, so no two defaults share one padding object. For example, the text box's (3, 6,
	 * 1, 6) gives left 3.0, right 6.0, bottom 1.0 and top 6.0.
	 */
	private static LuaTable createPaddingTable( final int paddingleft, final int paddingright, final int paddingbottom, final int paddingTop ){
		LuaTable nLuaPadding = new LuaTable();
		nLuaPadding.add( Double.valueOf((double) paddingleft) );
		nLuaPadding.add( Double.valueOf((double) paddingright) );
		nLuaPadding.add( Double.valueOf((double) paddingbottom) );
		nLuaPadding.add( Double.valueOf((double) paddingTop) );
		return nLuaPadding;
	}
	//The method used for getting default label attributes
	public static Hashtable getLabelAttributes(){
		// The null check is what limits building to the first call; later calls skip the block and
		// get the same table, so writing into the result changes the label defaults for everyone.
		if(labelAttrs == null){
			labelAttrs = new Hashtable<String, Object>();
			labelAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "Label");
			labelAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slLabel");
			labelAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			// Align and content alignment are whole numbers but are stored as Doubles, like every
			// numeric default in this class.
			labelAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			labelAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf((double) 4));
			labelAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			labelAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			// Labels get margin 1 on each side and padding 0, and the two false pixel flags below
			// mark these numbers as non-pixel values.
			labelAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(1, 1, 1, 1));
			labelAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			labelAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			labelAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			labelAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
			// Unlike the other getters, the label table also carries two StateKeys entries:
			// selectable false and wrap text true.
			labelAttrs.put(StateKeys.selectableKey, Boolean.valueOf(false));
            labelAttrs.put(StateKeys.wrapTextKey, Boolean.valueOf(true));
		}
		return labelAttrs;
	}
	//The method used for getting default Button attributes
	public static Hashtable getButtonAttributes(){
		// Beside the shared layout keys, the button table adds a focus skin and the clickable key
		// from ContextMenuCallback, set true.
		if(buttonAttrs == null){
			buttonAttrs = new Hashtable<String, Object>();
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "Testthis");
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slButtonGlossBlue");
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, "slButtonGlossRed");
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			//Note, this is different from the label content alignment default.
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf(
					(double)( 5
																	))); 
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			// Buttons get padding 4 and margin 6 on each side, larger than the label's 0 and 1.
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(4, 4, 4, 4));
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(6, 6, 6, 6));
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			buttonAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
			buttonAttrs.put(ContextMenuCallback.clickableKey, Boolean.valueOf(true));
		}
		return buttonAttrs;
	}
	//The method used for getting default ImageDrag attributes
	public static Hashtable getImageDragAttributes(){
		// The image-drag table holds no skin or label; its image comes from the Image2Widget
		// source key, and both padding and margin are zero.
		if(imageDragAttrs == null){
			imageDragAttrs = new Hashtable<String, Object>();
			imageDragAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			imageDragAttrs.put(Image2Widget.ATTR_SRC, "imagedrag.png");
			imageDragAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			imageDragAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			imageDragAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			imageDragAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			// The scale mode sits under an Image2Widget key, not a LuaWidget one, so the stored
			// Double 2.0 is found only through that class's constant.
			imageDragAttrs.put(Image2Widget.ATTR_IMAGE_SCALE_MODE, Double.valueOf((double) 2));
			imageDragAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			imageDragAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
		}
		return imageDragAttrs;
	}
	//The method used for getting default Richtext attributes
	public static Hashtable getRichTextAttributes(){
		// Rich text uses the same layout values as the label (align 5, content alignment 4, weight
		// 100, zero padding) except the margin, which is 0 here rather than 1, and it has no
		// StateKeys entries.
		if(richTextAttrs == null){
			richTextAttrs = new Hashtable<String, Object>();
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slRichText");
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "RichText");
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf((double) 4));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			richTextAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
		}
		return richTextAttrs;
	}
	//The method used for getting deafult TextBox attributes
	public static Hashtable getTextBoxAttributes(){
		// The text-box table mixes text-entry keys from TextBoxWidget with the shared layout keys;
		// the input mode is a String while the capitalize and keyboard-style values are Doubles of
		// 0.
		if(textBoxAttrs == null){
			textBoxAttrs = new Hashtable<String, Object>();
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextBox");
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			textBoxAttrs.put(TextBoxWidget.textKey, "to verify the text field");
			textBoxAttrs.put(TextBoxWidget.textInputModeKey, "A");
			textBoxAttrs.put(TextBoxWidget.autoCapitalizeKey, Double.valueOf((double) 0));
			textBoxAttrs.put(TextBoxWidget.secureTextEntryKey, Boolean.valueOf(false));
			textBoxAttrs.put(TextBoxWidget.keyBoardStyleKey, Double.valueOf((double) 0));
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf((double) 4));
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			// This is one of only two getters with unequal sides: by the helper's order this gives
			// left 3, right 6, bottom 1 and top 6.
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(3, 6, 1, 6));
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			// Only horizontal expansion is set; unlike the label, no vertical-expand key is
			// stored, so a lookup of it on this table finds nothing.
			textBoxAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			textBoxAttrs.put(TextBoxWidget.textBoxModeKey, Double.valueOf((double) 3));
			textBoxAttrs.put(TextBoxWidget.autoCorrectKey, Boolean.valueOf(false));
			textBoxAttrs.put(TextBoxWidget.viewTypeKey, "textbox");
		}
		return textBoxAttrs;
	}
	//The method used for getting deafult TextArea attributes
	public static Hashtable getTextAreaAttributes(){
		// The text-area table follows the text-box pattern with TextAreaWidget keys, adds a
		// visible-line count of 3.0, and sets content alignment to 1.0 in place of 4.
		if(textAreaAttrs == null){
			textAreaAttrs = new Hashtable<String, Object>();
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextArea");
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			textAreaAttrs.put(TextAreaWidget.textKey, "Textarea text ");
			textAreaAttrs.put(TextAreaWidget.textInputModeKey,
					"A");
			textAreaAttrs.put(TextAreaWidget.keyBoardStyleKey,
					Double.valueOf((double) 0));
			textAreaAttrs.put(TextAreaWidget.secureTextEntryKey, Boolean.valueOf(false));
			textAreaAttrs.put(
					TextAreaWidget.autoCapitalizeKey,
					Double.valueOf((double) 0));
			textAreaAttrs.put(TextAreaWidget.numberOfVisibleLinesKey,
					Double.valueOf(3.0));
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN,
					Double.valueOf(5.0));
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf(
					1.0 ));
			// Double.valueOf(100) widens the int to 100.0, the same value the other getters write
			// as Double.valueOf((double) 100).
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT,
					Double.valueOf(100));
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_PADDING,
					createPaddingTable(2, 2, 2, 2));
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL,
					Boolean.valueOf(false));
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN,
					createMarginTable(2, 2, 2, 2));
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL,
					Boolean.valueOf(false));
			textAreaAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND,
					Boolean.valueOf(true));
		}
		return textAreaAttrs;
	}
	//The method used for getting default Slider attributes
	public static Hashtable getSliderAttributes(){
		// The slider range and step are stored under the plain String literals "min", "max" and
		// "step" rather than class constants, so those exact spellings are the keys in the table.
		if(sliderAttrs == null){
			sliderAttrs = new Hashtable<String, Object>();
			sliderAttrs.put("min", Double.valueOf(0));
			sliderAttrs.put("max", Double.valueOf(100));
			sliderAttrs.put("step", Double.valueOf(1));
			// The starting value 40.0 falls inside the 0 to 100 range and lands on a step of 1.
			sliderAttrs.put(SliderWidget2.selectedValueKey, Double.valueOf(40));
			sliderAttrs.put(SliderWidget2.leftSkinKey, "slSliderLeftBlue");
			sliderAttrs.put(SliderWidget2.rightSkinKey, "slSliderRightBlue");
			// Both skins and the thumb image are plain String names, stored as given.
			sliderAttrs.put(SliderWidget2.thumbImageKey, "slider_android.png");				
			sliderAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			sliderAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			sliderAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			sliderAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			sliderAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			sliderAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			sliderAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
			// The slider stores "thickness" as 15.0; the line defaults use the same literal key
			// with 1.0.
			sliderAttrs.put("thickness", Double.valueOf(15));
		}
		
		return sliderAttrs;
	}	
	/**
	 * The cache for getSwitchDefaults sits apart from the other cache fields but follows the same
	 * rule: null until the first call, then fixed.
	 */
	private static Hashtable<String, Object> switchAttrs = null;
	//The default Switch attributes: visible, and off (selectedIndex 1, as SwitchWidget2 stores it)
	public static Hashtable getSwitchDefaults(){
		// This is one of the two smallest tables here, and its index is stored as the Double 1.0,
		// the same numeric form as every other default.
		if(switchAttrs == null){
			switchAttrs = new Hashtable<String, Object>();
			switchAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			switchAttrs.put(SwitchWidget2.SELECTED_INDEX, Double.valueOf(1));
		}
		return switchAttrs;
	}
	//The method used for getting default Calendar attributes
	public static Hashtable getCalendarAttributes(){
		// The calendar table keeps each date and time part as its own Double under a TouchEvents
		// key, alongside a format pattern String, an icon file name and a view type of 1.0.
		if(calendarAttrs == null){
			calendarAttrs = new Hashtable<String, Object>();
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slCalendar");
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			calendarAttrs.put(TouchEvents.dayKey,Double.valueOf((double)(0)));
			calendarAttrs.put(TouchEvents.monthKey,Double.valueOf((double)(8)));
			calendarAttrs.put(TouchEvents.yearKey,Double.valueOf((double)(2014)));
			calendarAttrs.put(TouchEvents.hourKey,Double.valueOf((double)(0)));
			calendarAttrs.put(TouchEvents.minuteKey,Double.valueOf((double)(0)));
			calendarAttrs.put(TouchEvents.secondKey,Double.valueOf((double)(0)));
			calendarAttrs.put(TouchEvents.dateFormatKey,"dd/MM/yyyy");
			calendarAttrs.put(TouchEvents.placeholderKey,"");
			calendarAttrs.put(TouchEvents.calendarIconKey,"calbtn.png");
			calendarAttrs.put(TouchEvents.viewTypeKey,Double.valueOf((double)(1)));
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf((double) 5)); //Note, this is different from the label content alignment default.
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			// Padding and margin are zero on all sides, and both vertical and horizontal expand
			// flags are set, to false and true.
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
			calendarAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
		}
		return calendarAttrs;
	}
	//The method used for getting default DataGrid attributes
	public static Hashtable getDataGridAttributes(){
		// The grid table sets four skins for the header, normal, focused and alternate rows under
		// ActionBridge keys, and turns column headers on and multiple selection off.
		if(dataGridAttrs == null){
			dataGridAttrs = new Hashtable<String, Object>();
			dataGridAttrs.put(ActionBridge.headerSkinKey, "slDataGridHead");
			dataGridAttrs.put(ActionBridge.rowNormalSkinKey, "slDataGridRow");
			dataGridAttrs.put(ActionBridge.rowFocusSkinKey, "slDataGridFocusedRow");
			dataGridAttrs.put(ActionBridge.rowAlternateSkinKey, "slDataGridAltRow");
			dataGridAttrs.put(ActionBridge.showColumnHeadersKey, Boolean.valueOf(true));
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			dataGridAttrs.put(ActionBridge.multipleSelectKey, Boolean.valueOf(false));
			dataGridAttrs.put(ActionBridge.imageAlignKey, Double.valueOf((double) 3));
			dataGridAttrs.put(ActionBridge.flowKey, Double.valueOf((double) 4));
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf((double) 5)); //Note, this is different from the label content alignment default.
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));          
			// Grid margin is 4 on each side while padding stays 0; the grid line colour below is
			// kept as a String.
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(4, 4, 4, 4));
			dataGridAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			dataGridAttrs.put(ActionBridge.gridLineColorKey, "F4F4F4");
		}
		return dataGridAttrs;
	}
	public static Hashtable getCheckBoxGroupAttributes(){
		// This table has no label or expand entries; the orientation value is read from
		// LuaContainer.defaultItemOrientation when the table is first built, and the cached table
		// keeps that value.
		if(checkBoxGroupAttrs == null){
			checkBoxGroupAttrs = new Hashtable<String, Object>();
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slCheckBoxGroup");
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			checkBoxGroupAttrs.put(LuaContainer.itemOrientationKey, LuaContainer.defaultItemOrientation);
		}
		return checkBoxGroupAttrs;
	}
	public static Hashtable getLineAttributes(){
		// Line defaults are the smallest layout set: skin, visibility, zero margin and the literal
		// "thickness" key set to 1.0, with no padding, align or weight.
		if(lineAttrs == null){
			lineAttrs = new Hashtable<String, Object>();
			lineAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slLine");
			lineAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			lineAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			lineAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			lineAttrs.put("thickness", Double.valueOf((double) 1));
		}
		return lineAttrs;
	}
	/**
	 * Unlike most getters, this one returns the typed Hashtable<String,Object> and takes its keys
	 * from ItemWidget, including ATTR_WIDGET_ALIGNMENT where the LuaWidget-based getters use
	 * ATTR_WIDGET_ALIGN.
	 */
	public static Hashtable<String,Object> getListBoxAttributes(){
		if(listBoxAttrs == null){
			listBoxAttrs = new Hashtable<String, Object>();
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_SKIN, "slListBox");
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_ALIGNMENT, Double.valueOf((double) 5));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double)100));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			listBoxAttrs.put(ItemWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
			listBoxAttrs.put(ItemWidget.selectionEnabledKey, Boolean.valueOf(true));
			// Selection is on, and the list-box kind is stored as the Double 0.0.
			listBoxAttrs.put(ItemWidget.listBoxKindKey, Double.valueOf((double) 0));
		}
		return listBoxAttrs;
	}	
	public static Hashtable<String,Object> getRadioButtonGroupAttributes(){
		// The radio group uses the same layout values as the list box but SelectorWidget keys; the
		// orientation is read from SelectorWidget on the first call and then kept.
		if(radioGroupAttrs == null){
			radioGroupAttrs = new Hashtable<String, Object>();
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_SKIN, "slRadioButtonGroup");
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_ALIGNMENT, Double.valueOf((double) 5));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double)100));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			radioGroupAttrs.put(SelectorWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
			radioGroupAttrs.put(SelectorWidget.itemOrientationKey, SelectorWidget.defaultItemOrientation);
		}
		return radioGroupAttrs;
	}
	public static Hashtable<String,Object> getPickerViewAttributes(){
		// The picker table holds weight, zero margin and horizontal expand only, with no padding
		// or alignment entries.
		if(pickerViewAttrs == null){
			pickerViewAttrs = new Hashtable<String, Object>();
			pickerViewAttrs.put(PickerView2.ATTR_WIDGET_SKIN, "slPickerView");
			pickerViewAttrs.put(PickerView2.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			pickerViewAttrs.put(PickerView2.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double)100));
			pickerViewAttrs.put(PickerView2.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			pickerViewAttrs.put(PickerView2.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			pickerViewAttrs.put(PickerView2.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));		
		}
		return pickerViewAttrs;
	}
	public static Hashtable<String,Object> getSegmentAttributes(){
		// The segment table takes all its keys from the imported DataWidget; separator colour and
		// page-dot images are Strings, and the numeric options are Doubles.
		if(segmentAttrs == null){
			segmentAttrs = new Hashtable<String, Object>();
			segmentAttrs.put(DataWidget.rowSkinKey, "seg2Normal");
			segmentAttrs.put(DataWidget.rowFocusSkinKey, "seg2Focus");
			segmentAttrs.put(DataWidget.sectionHeaderSkinKey, "sliPhoneSegmentHeader");
			segmentAttrs.put(DataWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));      
			segmentAttrs.put(DataWidget.separatorRequiredKey, Boolean.valueOf(true));
			// A separator is required and its thickness is 1.0; paging dots are on with separate
			// on and off images.
			segmentAttrs.put(DataWidget.separatorThicknessKey, Double.valueOf((double) 1));
			segmentAttrs.put(DataWidget.separatorColorKey, "E9E9E900");
			segmentAttrs.put(DataWidget.downloadModeKey, Double.valueOf((double) 0));
			segmentAttrs.put(DataWidget.screenLevelWidgetKey, Boolean.valueOf(false));
			segmentAttrs.put(DataWidget.groupCellsKey, Boolean.valueOf(false));
			segmentAttrs.put(DataWidget.showScrollbarsKey, Boolean.valueOf(false));
			segmentAttrs.put(DataWidget.needPageIndicatorKey, Boolean.valueOf(true));
			segmentAttrs.put(DataWidget.pageOnDotImageKey, "pageOnDot.png");
			segmentAttrs.put(DataWidget.pageOffDotImageKey, "pageOffDot.png");
			segmentAttrs.put(DataWidget.viewTypeKey, Double.valueOf((double)0));
			segmentAttrs.put(DataWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0) );
			segmentAttrs.put(DataWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			segmentAttrs.put(DataWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			segmentAttrs.put(DataWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
		}
		return segmentAttrs;
	}
	public static Hashtable getCameraAttributes(){
		// The camera table repeats the rich-text layout values (content alignment 4, zero padding
		// and margin) and adds three FormHost keys: overlay off, source 1.0 and photo crop off.
		if(cameraAttrs == null){
			cameraAttrs = new Hashtable<String, Object>();
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slCamera");
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "Camera");
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, Double.valueOf((double) 4));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));
			cameraAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));
			cameraAttrs.put(FormHost.enableOverlayKey, Boolean.valueOf(false));
			cameraAttrs.put(FormHost.sourceKey, Double.valueOf((double) 1));
			cameraAttrs.put(FormHost.enablePhotoCropKey, Boolean.valueOf(false));
		}
		return cameraAttrs;
	}
	public static Hashtable getBrowserAttributes(){
		// The browser table sets an id String and four Boolean keys: JavaScript-enabled and cache
		// are true, zoom and tel-number detection are false.
		if(browserAttrs == null){
			browserAttrs = new Hashtable<String, Object>();
			browserAttrs.put(BrowserWidget.idKey, "Browser");
			browserAttrs.put(BrowserWidget.detectTelNumberKey, Boolean.valueOf(false));
			browserAttrs.put(BrowserWidget.enableZoomKey, Boolean.valueOf(false));
			browserAttrs.put(BrowserWidget.enableCacheKey, Boolean.valueOf(true));
			browserAttrs.put(BrowserWidget.javaScriptEnabledKey, Boolean.valueOf(true));
			browserAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			// There are no padding or alignment entries here, only weight 100 and zero margin.
			browserAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			browserAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			browserAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
		}
		return browserAttrs;
	}
	public static Hashtable getPinAttributes(){
		// The pin table takes its map keys from BaseWidgetController, all stored as Doubles or
		// Booleans: provider 0, map height 80, zoom level 15 and map type 1.
		if(pinAttrs == null){
			pinAttrs = new Hashtable<String, Object>();
			pinAttrs.put(BaseWidgetController.providerKey, Double.valueOf((double) 0));
			pinAttrs.put(BaseWidgetController.defaultPinImageKey, "pinb.png");
			pinAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			pinAttrs.put(BaseWidgetController.showCurrentLocationKey, Boolean.valueOf(false));
			pinAttrs.put(BaseWidgetController.mapHeightKey, Double.valueOf((double) 80));
			pinAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			pinAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			pinAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			// Zoom is enabled, and showing the current location is off.
			pinAttrs.put(BaseWidgetController.zoomEnabledKey, Boolean.valueOf(true));
			pinAttrs.put(BaseWidgetController.zoomLevelKey, Double.valueOf((double) 15));
			pinAttrs.put(BaseWidgetController.mapTypeKey, Double.valueOf((double) 1));
		}
		return pinAttrs;
	}
	public static Hashtable getTabCanvasAttributes(){
		// The tab canvas takes its skins, view type, retain-position flag and header height from
		// WidgetBridge keys, and its layout keys from LuaWidget.
		if(tabCanvasAttrs == null){
			tabCanvasAttrs = new Hashtable<String, Object>();
			tabCanvasAttrs.put(WidgetBridge.activeSkinKey, "tabCanvas");
			tabCanvasAttrs.put(WidgetBridge.inactiveSkinKey, "tabCanvasInactive");
			tabCanvasAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			tabCanvasAttrs.put(WidgetBridge.viewTypeKey, Double.valueOf((double) 2));
			tabCanvasAttrs.put(WidgetBridge.retainPositionKey, Boolean.valueOf(false));
			tabCanvasAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
			tabCanvasAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.valueOf(false));
			// The second getter with unequal sides: by the helper's order (5, 0, 5, 0) gives 5 on
			// the left and bottom and 0 on the right and top.
			tabCanvasAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(5, 0, 5, 0));
			tabCanvasAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.valueOf(false));
			tabCanvasAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, Double.valueOf((double) 5));
			tabCanvasAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double) 100));
			// The tab header height is stored as 64.0, beside the align 5 and weight 100 shared
			// with most getters.
			tabCanvasAttrs.put(WidgetBridge.tabHeaderHeightKey, Double.valueOf((double) 64));
		}
		return tabCanvasAttrs;
	}
	/** The canvas's defaults: shown. */
	public static Hashtable getCanvasAttributes(){
		// Built once like the rest but with a single entry, so every other attribute key is absent
		// from this table.
		if(canvasAttrs == null){
			canvasAttrs = new Hashtable<String, Object>();
			canvasAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
		}
		return canvasAttrs;
	}
	public static Hashtable getFormAttributes(){
		// Form defaults are keyed mostly by ContainerWidget2 constants: scrolling on, bounces off,
		// title bar shown with its own skin, and form type 1.0.
		if(formAttrs == null){
			formAttrs = new Hashtable<String, Object>();
			formAttrs.put(ContainerWidget2.appMenuKey, Double.valueOf((double) 0));
			formAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slForm");
			formAttrs.put(ContainerWidget2.enableScrollingKey, Boolean.valueOf(true));
			formAttrs.put(ContainerWidget2.bouncesKey, Boolean.valueOf(false));
			formAttrs.put(ContainerWidget2.headerPositionKey, Double.valueOf((double) 0));
			// The form has zero padding but no margin entry.
			formAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			formAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL,Boolean.valueOf(false) );
			formAttrs.put(ContainerWidget2.titleBarKey, Boolean.valueOf(true));
			formAttrs.put(ContainerWidget2.titleBarSkinKey, "slTitleBar");
			formAttrs.put(ContainerWidget2.titleBarAlignKey, Double.valueOf((double) 0) );
			formAttrs.put(ContainerWidget2.formTypeKey,	Double.valueOf((double) 1) );
			formAttrs.put(ContainerWidget2.retainScrollPositionKey, Boolean.valueOf(false));
			formAttrs.put(ContainerWidget2.needsIndicatorKey, Boolean.valueOf(false));
			formAttrs.put(ContainerWidget2.keepScreenOnKey, Boolean.valueOf(false));
			// One LuaTable holding formTransition set to "None" is stored under both the in and
			// out transition keys, so both entries refer to the same object and a change made
			// through one is seen through the other.
			LuaTable nLuaTableTrasition = new LuaTable();
			nLuaTableTrasition.setTable("formTransition", "None");
			formAttrs.put(ContainerWidget2.inTransitionKey, nLuaTableTrasition);
			formAttrs.put(ContainerWidget2.outTransitionKey, nLuaTableTrasition);
		}	
		return formAttrs;
	}
	public static Hashtable getFlexBoxAttributes(){
		// Flex box defaults use FlexLayout2 keys; alignment here is 1.0 rather than the 5.0 used
		// by most getters, bounds clipping is on, and there is no margin entry.
		if(flexBoxAttrs == null){
			flexBoxAttrs = new Hashtable<String, Object>();
			flexBoxAttrs.put(FlexLayout2.ATTR_WIDGET_SKIN, "slFbox");
			flexBoxAttrs.put(FlexLayout2.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			flexBoxAttrs.put(FlexLayout2.PROP_LAYOUT_TYPE, Double.valueOf((double) 1));
			flexBoxAttrs.put(FlexLayout2.PROP_CLIP_BOUNDS, Boolean.valueOf(true));
			flexBoxAttrs.put(FlexLayout2.ATTR_WIDGET_ALIGN, Double.valueOf((double) 1));
			flexBoxAttrs.put(FlexLayout2.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double)100));
			flexBoxAttrs.put(FlexLayout2.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			flexBoxAttrs.put(FlexLayout2.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));	
			flexBoxAttrs.put(FlexLayout2.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));		
		}
		return flexBoxAttrs;
	}
	public static Hashtable getFlexScrollBoxAttributes(){
		// The scroll box builds on the flex box set: the same layout type, clipping, align 1,
		// weight and zero padding, plus scrolling, scroll direction 1.0, both bounce flags and a
		// z-index of 1.0, with skin slFSbox in place of slFbox.
		if(flexScrollBoxAttrs == null){
			flexScrollBoxAttrs = new Hashtable<String, Object>();
			flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(true));
			flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_SKIN, "slFSbox");
			flexScrollBoxAttrs.put(FlexLayout2.PROP_ENABLE_SCROLLING, Boolean.valueOf(true));
			flexScrollBoxAttrs.put(FlexLayout2.PROP_SCROLL_DIRECTION, Double.valueOf((double) 1));
			flexScrollBoxAttrs.put(FlexLayout2.PROP_ALLOW_HORIZONTAL_BOUNCE, Boolean.valueOf(true));
			flexScrollBoxAttrs.put(FlexLayout2.PROP_ALLOW_VERTICAL_BOUNCE, Boolean.valueOf(true));
        	// The z-index is stored as a Double like the other numeric defaults; no margin entry
        	// is set for this widget either.
        	flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_ZINDEX, Double.valueOf((double) 1));    
			flexScrollBoxAttrs.put(FlexLayout2.PROP_LAYOUT_TYPE, Integer.valueOf(1));
			flexScrollBoxAttrs.put(FlexLayout2.PROP_CLIP_BOUNDS, Boolean.valueOf(true));
			flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_ALIGN, Double.valueOf((double) 1));
			flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf((double)100));
			flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
			flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_HEXPAND, Boolean.valueOf(true));	
			flexScrollBoxAttrs.put(FlexLayout2.ATTR_WIDGET_VEXPAND, Boolean.valueOf(false));		
			flexScrollBoxAttrs.put(FlexLayout2.PROP_LAYOUT_TYPE, Double.valueOf((double) 1));
		}
		return flexScrollBoxAttrs;
	}

}
