/*
 * A text label that sits inside its own LinearLayout wrapper: callers size the wrapper through
 * wrapperParams and the label through textParams, then call attachToWrapper or applyLayout to put
 * them into effect. Skins supply normal and pressed backgrounds and font colours, and refreshSkin
 * combines them with the current padding into the label's background and text colour. Line limits,
 * ellipsis and the available height are reconciled in updateEllipsis after each size change,
 * layout and limit change. A DataSource listener receives the line count, font metrics and a state
 * table of letter spacing and strikethrough, republished on each draw. The label also builds a
 * context menu from MenuEntry items and can run a blur overlay.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.media.FlexLayout;
import app.media.FlexLayoutParams;

import java.util.Vector;

public final class CellView extends TextView implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, Skinnable, FocusableWidget {

	/**
	 * Percentage last passed to setTabIndex; resetFocus reapplies it to rescale padding from
	 * basePadding.
	 */
	private int paddingPercent;

	/**
	 * Params for the label inside the wrapper; they are used only when attachToWrapper adds the
	 * label.
	 */
	private LinearLayout.LayoutParams textParams;
	/**
	 * Params for the wrapper in its parent; applyLayout and attachToWrapper set them on the
	 * wrapper, so earlier changes take effect then.
	 */
	private LinearLayout.LayoutParams wrapperParams;

	private Drawable normalBackground;
	private Drawable pressedBackground;
	private DrawableStyle normalSkin = null;
	private DrawableStyle focusSkin = null;
	/**
	 * padding is the effective padding and basePadding the unscaled values from setBasePadding,
	 * which setTabIndex scales into padding; margin keeps what setMargin received.
	 */
	private Rect padding = null, basePadding = null, margin = null;
	private boolean matchParentHeight;
	private DataSource stateListener = null;
	private boolean duplicateParentState = false;
	private BlurOverlay drawingEffect = null;
	private ViewDecoration viewState = null;

	private boolean layoutPending = false;

	/**
	 * Refilled by every buildMetrics call, so the listener always receives this same table
	 * instance.
	 */
	private LuaTable metricsTable = new LuaTable();
	/**
	 * Holds letter spacing and strikethrough for the listener; applyProperties swaps in the
	 * caller's table, and pushState then writes into that one.
	 */
	private LuaTable stateTable = new LuaTable();

	/**
	 * Ensures attachToWrapper adds the label to the wrapper at most once.
	 */
	private boolean addedToWrapper = false;
	private LinearLayout wrapper;

	private MenuActionHandler menuListener = null;
	/**
	 * Context menu entries; each is identified by its key's hashCode, which is used as the menu
	 * item id.
	 */
	private Vector<MenuEntry> menuItems = null;

	/**
	 * Integer.MAX_VALUE stands for no line limit.
	 */
	private int maxLines = Integer.MAX_VALUE;
	/**
	 * True only while setLineLimit has set END ellipsis; updateEllipsis fits the lines to the
	 * height only in that case.
	 */
	private Boolean ellipsized = Boolean.FALSE;
	/**
	 * Backing value for setFocusable2 and hasFocus2; it does not touch Android focus.
	 */
	private boolean checked = false;
	/**
	 * While FocusState.focusLocked is set, accessibility actions reach the label only if this is
	 * true.
	 */
	public boolean accessibleActions = false;

	public CellView(Context context) {
		super(context);
		wrapper = new LinearLayout(context);
		wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The drawing cache is enabled only on API levels above 14.
		if(KonyMain.apiLevel > 14){
			this.setDrawingCacheEnabled(true);
		}
		AccessibilityManager accessibilityManager = 
				(AccessibilityManager)KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// When accessibility services are on and the API level is below 16, the label is made
		// focusable.
		if(accessibilityManager.isEnabled()){
			if(KonyMain.apiLevel < 16)
				setFocusable(true);
		}
	}

	@Override
	public final void setNormalSkin(DrawableStyle normalSkin) {
		this.normalSkin = normalSkin;
		if (normalSkin != null) {
			normalBackground = normalSkin.createBackground(true);
		} else {
			normalBackground = null;
		}
	}

	public final DrawableStyle getNormalSkin(){
		return normalSkin;
	}

	@Override
	public final void setFocusSkin(DrawableStyle focusSkin) {
		this.focusSkin = focusSkin;
		if (focusSkin != null) {
			// Unlike the normal background, a padded pressed drawable is marked to stretch.
			pressedBackground = focusSkin.createDrawable();
			if(pressedBackground instanceof PaddedDrawable){
				((PaddedDrawable)pressedBackground).setStretch(true);
			}
		} else {
			pressedBackground = null;
		}
	}

	/**
	 * Expects at least four entries in the order left, top, right, bottom; the margin goes on the
	 * wrapper, not on the label.
	 */
	public final void setMargin(int[] margin) {
		this.margin = new Rect();
		this.margin.left = margin[0];
		this.margin.top = margin[1];
		this.margin.right = margin[2];
		this.margin.bottom = margin[3];
		LayoutUtil.applyMargins(margin, wrapper, wrapperParams);
	}

	/**
	 * Fills two separate Rects: setTabIndex overwrites padding with scaled values, while
	 * basePadding keeps the originals to scale from. Nothing is applied until refreshSkin.
	 */
	public final void setBasePadding(int[] padding) {
		this.padding = new Rect();
		this.padding.left = padding[0];
		this.padding.top = padding[1];
		this.padding.right = padding[2];
		this.padding.bottom= padding[3];

		this.basePadding = new Rect();
		this.basePadding.left = padding[0];
		this.basePadding.top = padding[1];
		this.basePadding.right= padding[2];
		this.basePadding.bottom = padding[3];
	}

	/**
	 * When a normal skin is set, the text first passes through its formatText; layout and redraw
	 * are requested so the new text is measured and shown.
	 */
	public final void setLocalizedText(String text) {
		if(normalSkin != null) {
			super.setText(normalSkin.formatText(text));
		} else {
			super.setText(text);
		}
		requestLayout();
		invalidate();
	}

	@Override
	final public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	@Override
	public final void setWidth(int width){
		wrapperParams.width = width;
		super.setWidth(width);
	}

	@Override
	public final void setHeight(int height){
		wrapperParams.height = height;
	}

	/**
	 * The label itself is either VISIBLE or GONE, while the wrapper receives the value as given;
	 * e.g. INVISIBLE leaves the wrapper holding its space with the label gone inside it.
	 */
	final public void setVisible(int visible) {
		super.setVisibility(visible == View.VISIBLE ? View.VISIBLE : View.GONE);
		wrapper.setVisibility(visible);
	}

	/**
	 * Type -1 maps the value the way setVisible does; any other type passes it to the label
	 * unchanged.
	 */
	public final void setVisibilityFlag(int type, int value) {
		if(type == -1){
			super.setVisibility(value == View.VISIBLE ? View.VISIBLE : View.GONE);
		}else{
			super.setVisibility(value);
		}
		wrapper.setVisibility(value);
	}

	/**
	 * A width of 0 plus a weight lets the parent LinearLayout share space by weight; a later
	 * setWidth or setFillWidth replaces the 0.
	 */
	public final void setWeight(float weight) {
		wrapperParams.width = 0;
		wrapperParams.weight = weight;
	}

	/**
	 * Affects both wrapper and label widths, whereas setFillHeight changes only the label params.
	 */
	public final void setFillWidth(boolean fillWidth) {
		wrapperParams.width = fillWidth ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		textParams.width = fillWidth ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	public final void setFillHeight(boolean fillHeight) {
		textParams.height = fillHeight ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		this.matchParentHeight = fillHeight;
	}

	final public void setWrapperGravity(int gravity) {
		wrapperParams.gravity = gravity;
		wrapper.setGravity(gravity);
	}

	public final void setTextSelectable(boolean selectable){
		if(KonyMain.apiLevel >= Build.VERSION_CODES.HONEYCOMB){
			// only enabled labels are made selectable
			if(isEnabled()) setTextIsSelectable(selectable);
		}
	}

	/**
	 * Reapplies the skin and wrapper params without adding the label. The tag lets code holding
	 * the wrapper get back to this label.
	 */
	public final void applyLayout() {
		refreshSkin();
		wrapper.setLayoutParams(wrapperParams);
		wrapper.setTag(this);
	}

	/**
	 * Adds the label with textParams only on the first call, then does the same work as
	 * applyLayout.
	 */
	public final void attachToWrapper() {
		if(this.addedToWrapper) {
			return;
		}
		wrapper.addView(this, textParams);
		refreshSkin();
		wrapper.setLayoutParams(wrapperParams);
		wrapper.setTag(this);
		this.addedToWrapper = true;
	}

	public final View getWrapper() {
		return wrapper;
	}

	/**
	 * The label keeps its own background drawable until the next refreshSkin. This also clears the
	 * listener's metrics and removes any blur overlay.
	 */
	public final void clearBackground(){
		wrapper.setBackgroundDrawable(null);
		normalBackground = null;
		pressedBackground = null;
		if(stateListener!=null)
			stateListener.updateState(StateKeys.METRICS, null);
		stopEffect();
	}

	public final void setHyphenation(int hyp) {
		// Ignored below Android M, where TextView has no hyphenation setting.
		if(KonyMain.apiLevel >= Build.VERSION_CODES.M){
			setHyphenationFrequency(hyp);
		}
	}

	public final void setBreakMode(int breakMode) {
		// Ignored below Android M, where TextView has no break strategy setting.
		if(KonyMain.apiLevel >= Build.VERSION_CODES.M){
			setBreakStrategy(breakMode);
		}
	}

	@Override
	protected final void drawableStateChanged(){
		super.drawableStateChanged();
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		if(menuListener!=null && menuItems!=null){
			for(MenuEntry ca: menuItems){
				if(item.getItemId() == ca.key.hashCode()){
					menuListener.onMenuAction(ca);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		if(menuItems != null){
			for(MenuEntry a: menuItems){
				if(!a.visible) continue;
				MenuItem mi = menu.add(0, a.key.hashCode(), 0, a.title);
				mi.setOnMenuItemClickListener(this);
			}
		}
	}

	@Override
	public final void setFocusable2(boolean checked) {
		this.checked=checked;
	}

	@Override
	public final boolean hasFocus2() {
		return this.checked;
	}

	@Override
	public final void setTabIndex(int i) {
		this.paddingPercent = i;
		if(basePadding != null){
            int left = 	basePadding.left;
			int top = 	basePadding.top;
			int right = basePadding.right;
			int bottom= basePadding.bottom;
			padding.left = left * i /100;
			padding.top = top * i /100;
			padding.right = right * i /100;
			padding.bottom = bottom * i /100;
		}
		refreshSkin();

	}

	@Override
	public final void resetFocus() {
		this.setTabIndex(paddingPercent);
	}

	/**
	 * Recreates both drawables from the current skins before refreshing, so the background uses
	 * new objects.
	 */
	public final void reapplySkins(){
		setNormalSkin(normalSkin);
		setFocusSkin(focusSkin);
		refreshSkin();
	}

	/**
	 * A null label turns accessibility importance off and leaves the content description
	 * unchanged; otherwise the label becomes important only when isHeader is nonzero.
	 */
	public final void setAccessibilityLabel(String label, int isHeader) {
		if(label == null){
			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			return;
		}
		setContentDescription(label);
		if(isHeader != 0){
			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		} else {
			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}


	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateEllipsis();
	}

	@Override
	public final void setStateListener(DataSource stateManager) {
		this.stateListener = stateManager;
		pushState();
	}

	/**
	 * Does nothing without a listener; sends the state table first, then the metrics.
	 */
	private void pushState() {
		if(stateListener!=null){
			stateTable.setTable(StateKeys.LETTER_SPACING, getLetterSpacingValue());
			stateTable.setTable(StateKeys.STRIKETHROUGH, isStrikethrough());
			stateListener.updateState(StateKeys.STATE, stateTable);
			stateListener.updateState(StateKeys.METRICS, buildMetrics());
		}
	}

	/**
	 * Applies to both the wrapper and the label, and refreshSkin uses the flag to choose the
	 * state-list background.
	 */
	public final void setDuplicateParentState(boolean dupe){
		this.duplicateParentState = dupe;
		this.wrapper.setDuplicateParentStateEnabled(dupe);
		setDuplicateParentStateEnabled(dupe);
	}

	public final void setLineLimit(Double lines, Double ellipsisFlag) {
		int oldMaxLines = maxLines;

		// intValue truncates, so 2.9 gives 2 and 0.5 gives 0, which means no limit.
		int newMaxLines = ((lines!=null)? lines.intValue(): 0);
		if(newMaxLines >0){
			setMaxLines(newMaxLines);
			int shouldEllipsize = ((ellipsisFlag!=null)? ellipsisFlag.intValue(): 3);
			if(shouldEllipsize == 0
					|| shouldEllipsize== 1
					|| shouldEllipsize== 2){
				ellipsized = Boolean.TRUE;
				setEllipsize(TextUtils.TruncateAt.END);
			}else{
				ellipsized = Boolean.FALSE;
				setEllipsize(null);
			}
			maxLines = newMaxLines;

		}else{
			maxLines = Integer.MAX_VALUE;
			setMaxLines(Integer.MAX_VALUE);
			setEllipsize(null);
			ellipsized = Boolean.FALSE;
		}
		if(maxLines != oldMaxLines){
			updateEllipsis();
		}
	}

	private void updateEllipsis() {
		int totalLines = getLineCount();
		ViewGroup.LayoutParams fLayout = null;
		if(getLayoutParams() instanceof FlexLayoutParams){
			fLayout = getLayoutParams();
		}

		// Don't set lines if it is a non-flex layout.
		// 9221120237041090560L is the raw bit pattern of Double.NaN
		if(ellipsized && fLayout!=null && ((FlexLayoutParams)fLayout).height!= FlexLayout.FlexMath.UNSET){
			float lineHeight = getLineHeight();
			Rect pad = new Rect(padding);

			// The number of lines that fit between the vertical padding, at least 1. E.g. height
			// 100, padding 10 top and bottom, line height 20 gives 4; maxLines 3 then sets 3
			// lines, maxLines 6 with 5 text lines sets 4, and maxLines 6 with 3 text lines leaves
			// the lines unchanged.
			int heightAvailable = (int) ((getHeight() -pad.bottom -pad.top)/ lineHeight);
			heightAvailable = heightAvailable<=1? 1: heightAvailable;
			if(maxLines <= heightAvailable){
				setLines(maxLines);
			}else if(totalLines > heightAvailable){
				setLines(heightAvailable);
			}
			// Setting the same text again makes the TextView lay it out with the new line count.
			setText(getText());
		}
		// Reports the smaller of the limit and the actual line count; with no limit this is just
		// getLineCount.
		int lineCount = maxLines <= totalLines? maxLines: totalLines;
		if(stateListener!=null)
			stateListener.updateState(StateKeys.LINE_COUNT, CommonUtil.getCachedNumber(lineCount));
	}

	public final void setLineSpacingScale(Double spacingScale) {
		// The integer part of the value is taken as dp of extra spacing, with a multiplier of 1;
		// null gives no extra spacing.
		int space = (spacingScale!=null)? DrawableStyle.dpToPx(spacingScale.intValue()): 0;
		setLineSpacing(space, 1.0f);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super so the height and line count reflect the new layout; the blur overlay
		// then gets the new bounds.
		updateEllipsis();
		if(drawingEffect!=null)
			drawingEffect.layoutBlur(left, top, right, bottom);
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(drawingEffect!=null)
			drawingEffect.clearCache();
	}

	private Double getLetterSpacingValue() {
		Double ret = null;
		if(KonyMain.apiLevel >= Build.VERSION_CODES.LOLLIPOP){
			// Reverses the conversion in applyProperties: em spacing times text size gives px,
			// which becomes dp. Returns null below Lollipop.
			float pSpacing = getLetterSpacing()* getTextSize();
			ret= (double) CommonUtil.pxToDp((int)pSpacing);
		}
		return ret;
	}

	private LuaTable buildMetrics() {
		// Values are in px from the current paint; ascent and top are negative because they lie
		// above the baseline.
		Paint.FontMetrics fm= getPaint().getFontMetrics();
		metricsTable.setTable("ascent", (double)fm.ascent);
		metricsTable.setTable("top", (double)fm.top);
		metricsTable.setTable("descent", (double)fm.descent);
		metricsTable.setTable("bottom", (double)fm.bottom);
		metricsTable.setTable("leading", (double)fm.leading);
		metricsTable.setTable("lineHeight", (double)getLineHeight());
		metricsTable.setTable("fontSize", (double)getTextSize());
		return metricsTable;
	}

	private boolean isStrikethrough(){
		return (getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// State and metrics are republished on every draw, after the text is drawn.
		pushState();
	}

	public final void applyProperties(LuaTable properties) {
		// The table itself becomes stateTable, so later pushState calls write into the caller's
		// table. A key holding LuaNil.nil, or a value that convertToType turns to null, is
		// skipped.
		stateTable = properties;
		Object letterSpacing = properties.getTable(StateKeys.LETTER_SPACING);
		if(letterSpacing!=LuaNil.nil){
			letterSpacing = CommonUtil.convertToType(letterSpacing, 1);
			if(letterSpacing!=null){
				if(KonyMain.apiLevel >= Build.VERSION_CODES.LOLLIPOP)
					setLetterSpacing((int)DrawableStyle.dpToPx(((Double)letterSpacing).intValue())/(float)(int)getTextSize());
			}
		}

		Object lineSpacing = properties.getTable(StateKeys.LINE_SPACING);
		if(lineSpacing!=LuaNil.nil){
			lineSpacing = CommonUtil.convertToType(lineSpacing, 1);
			if(lineSpacing!=null){
				setLineSpacingScale((Double)lineSpacing);
			}
		}

		Object strikethrough = properties.getTable(StateKeys.STRIKETHROUGH);
		if(strikethrough!=LuaNil.nil){
			strikethrough = CommonUtil.convertToType(strikethrough, 0);
			if(strikethrough!=null){
				// Only the strike-through bit changes; other paint flags are kept.
				if(((Boolean)strikethrough).booleanValue()){
					setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}
		}
	}

    @Override
    public final void refreshSkin() {
        // Works in three steps: padding goes into the normal drawable, then the background and
        // text colours are chosen, and finally the skin is applied.
        if(padding != null && normalBackground != null && normalBackground instanceof PaddedDrawable){
			((PaddedDrawable) normalBackground).setPadding(padding);
        }
    	// A state list is used only when the label mirrors its parent's state and has a pressed
    	// drawable; otherwise the plain normal background is used.
    	if (duplicateParentState && pressedBackground != null) {
	        if(padding != null){
	    		if(normalBackground instanceof PaddedDrawable)
	    			((PaddedDrawable) normalBackground).setPadding(padding);
				if(pressedBackground instanceof PaddedDrawable)
	    			((PaddedDrawable) pressedBackground).setPadding(padding);
			}
	        // StateListDrawable picks the first matching entry, so focused and pressed states get
	        // the pressed drawable before the enabled entry is reached.
	        StateListDrawable d = new StateListDrawable();
			d.addState(FOCUSED_STATE_SET, pressedBackground);
            d.addState(PRESSED_ENABLED_STATE_SET, pressedBackground);
            d.addState(ENABLED_STATE_SET, normalBackground);

			setBackgroundDrawable(d);
			DrawableContainer.DrawableContainerState dcs;
			dcs = (DrawableContainer.DrawableContainerState) d.getConstantState();
			// Constant size keeps the reported drawable size the same whichever state is showing.
			dcs.setConstantSize(true);

	        int[][] states = new int[][] {
	        		FOCUSED_STATE_SET,
		            PRESSED_ENABLED_STATE_SET,
		            ENABLED_STATE_SET,
		        };
	        // The colours line up with the states above, and a missing skin falls back to black.
	        int[] colors = new int[] {
		        	(focusSkin==null ? Color.BLACK : focusSkin.getFontColor()),
		            (focusSkin==null ? Color.BLACK : focusSkin.getFontColor()),
		            (normalSkin==null ? Color.BLACK : normalSkin.getFontColor()),
		        };
	        ColorStateList stateList = new ColorStateList(states, colors);
	        setTextColor(stateList);
        } else {
			setBackgroundDrawable(normalBackground);

    		if(padding != null){
    			// Works on a copy of padding, which the drawable's own padding replaces when it is
    			// a PaddedDrawable, before the result is set on the label.
    			Rect paddingChanged = new Rect(padding);
    			if(normalBackground instanceof PaddedDrawable)
    				((PaddedDrawable)normalBackground).getPadding(paddingChanged);
    			setPadding(paddingChanged.left,paddingChanged.top,paddingChanged.right,paddingChanged.bottom);
    		}
    		if(normalSkin != null){
        		setTextColor(normalSkin.getFontColor());
        	} else {
        		setTextColor(Color.BLACK);
        	}
        }

    	// The skin is applied in every case except when the label is both focused and pressed.
    	if(isFocused()){
			if(!isPressed()){
				if(normalSkin != null){
					normalSkin.applyTo(this);
				} else {
					DrawableStyle.applyDefault(this, false);
				}
			}
		} else {
			if(normalSkin != null){
				normalSkin.applyTo(this);
			} else {
				DrawableStyle.applyDefault(this, false);
			}
		}
	}

	public final void startEffect(float percentage, float radius) {
		// A single overlay is reused across calls; the radius is truncated to an int.
		if(drawingEffect==null){
			drawingEffect = new BlurOverlay();
		}
		drawingEffect.attachToView(this, percentage, (int) radius);
	}


	public final void stopEffect(){
		if(drawingEffect!=null){
			// Detaches the overlay and drops the reference, so the next startEffect creates a new
			// one.
			drawingEffect.detachFromView();
			drawingEffect = null;
		}
	}

	@Override
	protected final void onMeasure(int width, int height){
		super.onMeasure(width, height);
		if(KonyMain.debugLayout){
		}
 	}

	@Override
	public final boolean performAccessibilityAction(int action, Bundle arguments) {
		// While focus is locked, actions run only with accessibleActions set and otherwise return
		// false.
		if(!FocusState.focusLocked)
			return super.performAccessibilityAction(action, arguments);
		else{
			if( accessibleActions){
				return super.performAccessibilityAction(action, arguments);
			}
		}
		return false;
	}
	
	@Override
	public final String getLabel(){
		return "KonyLabel";
	}

}
