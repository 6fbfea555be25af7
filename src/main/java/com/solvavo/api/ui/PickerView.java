/*
 * Builds a multi-column picker as a LinearLayout of PickerColumn wheels, wrapped in contentLayout,
 * which callers place through getContentView. addItem creates or reuses a column by index and
 * gives it an adapter over a copy of the PickerItem list. applySkin restyles all columns together
 * from styleMode and the default and focus skins. A column selection comes back through
 * onItemSelected, which finds the column's index and forwards it to the PickerListener. Changes to
 * containerParams only reach contentLayout when attachToContainer or refreshLayout applies them
 * again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import app.media.TouchListener;

import java.util.ArrayList;
import java.util.Collection;

public final class PickerView extends LinearLayout implements PickerColumn.WheelItemListener, SkinnableWidget {
	/**
	 * The resource id is resolved once, when the class loads, and every column adapter shares it.
	 */
	private static final int wheelItemLayout = KonyMain.getAppContext().getResources().
	 getIdentifier("wheel_item", "layout", KonyMain.getAppContext().getPackageName());
	/**
	 * text and key both take the key argument. Accessibility text is trimmed, and a null value
	 * stays null.
	 */
	public static final class PickerItem extends PickerColumn.ColumnItem {
		public String text;
		public int width;
		public PickerItem(String key, String value, int w, String accessibility) {
			text = key;
			this.key = key;
			this.value = value;
			width = w;
			this.accessibility = accessibility != null? accessibility.trim() : null;
		}
	}
	public interface PickerListener {
		public void onSelect(int index, PickerItem item);
	}

	private PickerListener selectionListener;
	private LayoutParams containerParams;
	private LayoutParams wrapParams;
	private DrawableStyle focusStyle;
	private DrawableStyle defaultStyle;
	private Context context;

	private LinearLayout contentLayout; //Container that holds this picker
	private boolean fillWidth; //whether the picker fills the width of its parent
	
	TouchListener touchListener;
	private boolean hasPendingChange;
	/**
	 * applySkin and each column branch on this mode: 2001 when platformVersion is below 7000,
	 * otherwise 2000.
	 */
	private int styleMode = (KonyMain.platformVersion < 7000)?2001:2000;

	public PickerView(KonyMain context) {
		super(context);
		this.context = context;
		contentLayout = new LinearLayout(context);
		wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public final void setHoverSkin(DrawableStyle focusSkin) {
		if(this.focusStyle != focusSkin) {
			this.focusStyle = focusSkin;
		}
	}
	
	@Override
	public final void setSkin(DrawableStyle skin) {
		if(this.defaultStyle != skin) {
			this.defaultStyle = skin;
		}
	}
	
	public final void layoutContent(int[] layoutData) {
		LayoutUtil.applyMargins(layoutData, contentLayout, containerParams);
	}
	
	/**
	 * The array is read as left, top, right, bottom, so it needs at least four entries.
	 */
	public final void setPaddingArray(int[] padding) {
		Rect paddingRect = new Rect();
		paddingRect.left = padding[0];
		paddingRect.top = padding[1];
		paddingRect.right = padding[2];
		paddingRect.bottom = padding[3];
		this.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
	}
	
	/**
	 * The child check stops this view from being added to contentLayout a second time; addView
	 * throws if the child already has a parent.
	 */
	public final void attachToContainer() {
		contentLayout.setLayoutParams(containerParams);
		super.setGravity(Gravity.CENTER);
		if(contentLayout.indexOfChild(this) == -1) {
			contentLayout.addView(this, wrapParams);
		}
		applySkin();
	}
	
	@Override
	public final void applySkin() {
		Drawable backgroundD = null;
		Drawable selectionD = null;
		PickerColumn.TextStyle selectionColorBean = null;
		int k = getChildCount();
		DrawableStyle defaultStyle = this.defaultStyle;
		DrawableStyle focusStyle = this.focusStyle;
		// Without a default skin, mode 2000 falls back to a built-in text style and mode 2001
		// passes a null style to the columns.
		if(defaultStyle != null) {
			selectionColorBean = new PickerColumn.TextStyle(defaultStyle.getFontColor(),
					defaultStyle.getFontSize(),
					defaultStyle.getFontStyle(),
					defaultStyle.getTypeface());
		} else if(styleMode == 2000) {
			selectionColorBean = new PickerColumn.TextStyle(0x7F000000, 18.0F, Typeface.BOLD, null);
		}

		// Every child is cast to PickerColumn, so only columns may be added to this layout.
		for(int i = 0; i < k; i++) {
			PickerColumn wheel = (PickerColumn)getChildAt(i);

			if(defaultStyle != null) {
				backgroundD = defaultStyle.getBackgroundDrawable();

				if(styleMode == 2000) {
					backgroundD.setAlpha(0);
				}
			}

			// The highlight is reset for each column, so a column only gets one when a focus skin
			// is set.
			Drawable selectionHighlight = null;
			if(focusStyle != null) {
				selectionD = focusStyle.getBackgroundDrawable();
				selectionHighlight = selectionD;
				wheel.setTextColor(focusStyle.getFontColor());
			} else if(styleMode == 2000) {
				wheel.setTextColor(0xFF000000);
			}
			wheel.setDrawables(backgroundD, selectionHighlight);
			wheel.setTextStyle(selectionColorBean);
		}

		// Mode 2001 draws its own gray-black-gray rounded frame with 5dp padding. Mode 2000
		// removes the padding and uses the skin background, if there is one. Any other mode leaves
		// both unchanged.
		if(styleMode == 2001) {
			GradientDrawable temp = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { Color.GRAY, Color.BLACK, Color.GRAY });
			temp.setCornerRadius(5);
			temp.setStroke(1, Color.BLACK);
			int padding = DrawableStyle.dpToPx(5);
			this.setPadding(padding, padding, padding, padding);
			this.setBackgroundDrawable(temp);
		} else if(styleMode == 2000) {
			this.setPadding(0, 0, 0, 0);
			if(defaultStyle != null) {
				this.setBackgroundDrawable(defaultStyle.getBackgroundDrawable());
			}
		}
	}

	/**
	 * index must be at most the current column count, because a new column is inserted at that
	 * position. Widths from 1 to 99 become weights, for example 40 gives width 0 and weight 0.4. A
	 * width of 100 fills the parent, and zero or a negative width wraps the content. Widths above
	 * 100 also become weights, for example 150 gives 1.5.
	 */
	public final void addItem(int index, ArrayList<PickerItem> data, int width) {
		PickerColumn wheel = (PickerColumn)getChildAt(index);
		if(wheel == null) {
			wheel = new TouchWheelItemView(this, context, 1985, styleMode);
			addView(wheel, index);
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(width > 0 && width != 100) {
			params.width = 0;
			params.weight = width / 100f;
		} else if (width == 100) {
			params.width = LayoutParams.MATCH_PARENT;
		}
		params.gravity = Gravity.CENTER;
		wheel.setLayoutParams(params);
		// The list is copied, so later changes to the caller's list don't reach the adapter.
		wheel.setAdapter(wheel.new WheelAdapter(context, wheelItemLayout, new ArrayList<PickerItem>(data)));
	}
	
	/**
	 * A missing column is ignored without error.
	 */
	public final void selectRow(int index, int row) {
		PickerColumn wheel = (PickerColumn)getChildAt(index);
		if(wheel != null) {
			wheel.setSelectedIndex(row);
		}
	}

	/**
	 * Removes the column at index and every column after it. With index 3 and 5 columns, two are
	 * removed. Nothing happens when index is at or past the count.
	 */
	public final void removeItemsFrom(int index) {
		int k = getChildCount();
		if( k > index) {
			removeViews(index, k-index);
		}
	}

	/**
	 * Only the adapter of an existing column is replaced; its layout params stay as they were.
	 */
	public final void setItems(int index, Collection<PickerItem> items) {
		PickerColumn wheel = (PickerColumn)this.getChildAt(index);
		if(wheel != null) {
			wheel.setAdapter(wheel.new WheelAdapter(context, wheelItemLayout, new ArrayList<PickerItem>(items)));
		}
	}
	
	public final View getContentView() {
		return this.contentLayout;
	}
	
	public final void setFillParent(boolean fillParent) {
		containerParams.width = fillParent? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		wrapParams.width = fillParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		fillWidth = fillParent;
	}
	
	/**
	 * A zero width lets the weight alone size contentLayout, and this overrides any width set by
	 * setFillParent.
	 */
	public final void setContentWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}
	
	/**
	 * Only the columns present at the time of the call are registered, so columns added later by
	 * addItem need this call again. A null listener leaves the earlier registrations in place, but
	 * onItemSelected then skips the callback.
	 */
	public final void setSelectionListener(PickerListener listener) {
		selectionListener = listener;
		int childCount = getChildCount();
		for(int i = 0; i < childCount; i++) {
			PickerColumn wheel = (PickerColumn)getChildAt(i);
			if(listener != null && wheel != null) {
				wheel.setWheelItemListener(this);
			}
		}
	}

	@Override
	public final void onItemSelected(PickerColumn wheel, PickerColumn.ColumnItem item) {
		// The index comes from a linear search. If the column is not found, the index equals the
		// child count.
		int count = this.getChildCount();
		int index = 0;
		for(; index < count; index++) {
			if(wheel == getChildAt(index)) {
				break;
			}
		}
		if(selectionListener != null) {
			selectionListener.onSelect(index, (PickerItem)item);
		}
	}
	
	public final void setItemColor(int index, int color) {
		((PickerColumn)getChildAt(index)).setItemColor(color);
	}

	/**
	 * Removes this picker from contentLayout, removes all of its columns, and drops the touch
	 * listener.
	 */
	public final void clearItems() {
		contentLayout.removeAllViews();
		removeAllViews();
		touchListener = null;
	}

	public final void clearAllViews() {
		super.removeAllViews();
	}
	
	/**
	 * Applies containerParams again after setFillParent, setContentWeight or layoutContent has
	 * changed them.
	 */
	public final void refreshLayout() {
		contentLayout.setLayoutParams(containerParams);
		applySkin();
	}
	
	/**
	 * Nothing happens at apiLevel 3 or below. From 16 up, a null description marks the view as not
	 * important for accessibility. Below 16, a null description clears it to empty.
	 */
	public final void setAccessibilityText(String description) {
		if(KonyMain.apiLevel > 3) {
			if(null != description) {
				this.setContentDescription(description);
				if(KonyMain.apiLevel >= 16) {
					this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if(KonyMain.apiLevel >= 16) {
					this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					this.setContentDescription("");
				}
			}
		}
	}
	
	/**
	 * Every column is switched to the new mode before the skin is applied again, so all of them
	 * follow the same styleMode branch.
	 */
	public final void setStyleMode(int mode) {
		styleMode = mode;
		int pickerCount = this.getChildCount();
		for(int index = 0; index < pickerCount; index++) {
			PickerColumn picker = (PickerColumn)getChildAt(index);
			picker.setStyleMode(mode);
		}
		applySkin();
	}

	@Override
	public final String getLabel() {
		return "KonyPickerView";
	}
}
