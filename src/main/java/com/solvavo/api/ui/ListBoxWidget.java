/*
 * Implements a dropdown-style picker: a collapsed row (a label plus an arrow icon in a container,
 * itself inside a wrapper layout) shows the current choice, and tapping any part of it opens a
 * Dialog whose content is this ListView of ListItem entries. The adapter's getDropDownView styles
 * each row, sets its check mark and records the row in itemViews so later skin changes can reach
 * it. Selection lives in the shared selectedItems list, updated by selectByKey and reported to an
 * optional DataSource under selectedModelKey. Skin setters only store drawables; applySkin2 (run
 * by build, refreshWrapper, reapplyAll and setTabIndex) turns them into state-list backgrounds and
 * text colours. setInverted must run before addItems or clearItems, since it is what creates the
 * adapter.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.media.AppState;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.PaddedDrawable;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListBoxWidget extends ListView implements KonyWebHost,
		FocusableWidget {
	/**
	 * Key under which selectByKey hands selectedItems to the state listener; it is static and not
	 * final, so reassigning it changes the key for every instance.
	 */
	public static String selectedModelKey = "selectedKeyValuesModel";
	public interface ItemSelectListener {
		public void onItemSelected(ListBoxWidget listBoxWidget,
                                   ListItem listItem);
	}

	/**
	 * The ContainerView; tab-index and focus calls on this widget are forwarded to it.
	 */
	private FocusableWidget delegate;
	/**
	 * wrapperParams place the wrapper in its parent, listParams place the container inside the
	 * wrapper, and dialogParams size this ListView inside the dialog.
	 */
	private LinearLayout.LayoutParams wrapperParams = null;
	private LinearLayout.LayoutParams listParams;
	private LinearLayout.LayoutParams dialogParams = null;
	/**
	 * focusedSkin styles the container when focused or pressed, and normalSkin styles it when
	 * merely enabled.
	 */
	private DrawableStyle focusedSkin = null, normalSkin = null;
	private Drawable focusedBackground = null, normalBackground = null,
			disabledBackground = null, dropdownBackground = null,
			dialogBackground;
	/**
	 * Last four values passed to applyPadding, applied as margins of the wrapper.
	 */
	private int[] padding = { 0, 0, 0, 0 };
	/**
	 * paddingRect is the padding currently applied; basePaddingRect keeps the unscaled values so
	 * setTabIndex always scales from the originals instead of compounding earlier scaling.
	 */
	private Rect paddingRect = null, basePaddingRect = null;
	ItemSelectListener itemListener;
	private ColorStateList textColors;
	DataSource stateListener;
	private StateListDrawable stateBackground;
	private int dialogGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	private String title = "Select";
	/**
	 * Raw colour value converted when the dialog opens; null keeps the title bar's original
	 * background.
	 */
	private Object titleColor;
	private int featureId = Window.FEATURE_LEFT_ICON;
	private Drawable checkMarkSelected, checkMarkNormal, popupIcon, normalIcon;
	/**
	 * The ListView's own selector, captured in the constructor so it can be restored when skins
	 * are disabled.
	 */
	private Drawable defaultSelector;
	/**
	 * stateOne and stateTwo serve as view ids of the label and arrow; stateFour is the index of
	 * the enabled-state entry in applySkin2's three-element arrays, so it has to stay 2.
	 */
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	private final int stateFour = 2;
	private final int stateFive = 1;
	/**
	 * A value of 2 puts the dialog icon on the right; any other value puts it on the left.
	 */
	int dialogFeature = 1;
	private int textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	TextView textView;
	LinearLayout container;
	private LinearLayout wrapper = null;
	private LinearLayout.LayoutParams textParams;
	private ImageView arrowView;
	/**
	 * dialogDirty makes the next click rebuild the dialog; built makes build run once;
	 * useItemHeight forces a fixed row height; inverted picks the row layout and the default text
	 * colours.
	 */
	boolean dialogDirty = false, skinEnabled = true, built, useItemHeight, inverted,
			singleLine = false, singleLineItems = false;
	/**
	 * ellipsize applies to the label when singleLine is set and itemEllipsize to rows when
	 * singleLineItems is set; the default fields hold the views' own settings for restoring
	 * multi-line mode.
	 */
	private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END, itemEllipsize = TextUtils.TruncateAt.END, defaultEllipsize = null, defaultItemEllipsize = null;
	private Context context;
	private ArrayAdapter<ListItem> adapter = null;
	private ClickHandler clickHandler;
	Dialog dialog;
	private DrawableStyle selectedFocusSkin, selectedSkin;
	/**
	 * Every row view the adapter has handed out; a new list is created whenever a DropDownAdapter
	 * is constructed.
	 */
	public ArrayList<View> itemViews;
	ArrayList<ListItem> selectedItems = new ArrayList<ListItem>();
	BlurOverlay effects = null;
	DialogInterface.OnKeyListener keyListener = new KeyEventHandler(this);

	private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(
			this);

	/**
	 * Adapter whose rows look the same in both roles, because getView delegates to
	 * getDropDownView.
	 */
	private final class DropDownAdapter extends ArrayAdapter<ListItem> {
		/**
		 * WRAP_CONTENT doubles as "not yet computed"; the real height is resolved once, from the
		 * first new row created while useItemHeight is set.
		 */
		private int fixedItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		private ListBoxWidget owner = ListBoxWidget.this;

		public DropDownAdapter(Context context, int resource) {
			super(context, resource);
			// Building a new adapter resets the owner's row list, so rows from a replaced adapter
			// are no longer restyled.
			owner.itemViews = new ArrayList<View>();
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			return getDropDownView(pos, v, parent);
		}

		@Override
		public View getDropDownView(int pos, View v, ViewGroup parent) {
			CheckedTextView ctv;
			// Only a newly inflated row gets the check mark, skin and captured default ellipsize;
			// a recycled row already carries them.
			if (v == null) {
				v = super.getDropDownView(pos, v, parent);
				ctv = (CheckedTextView) v.findViewById(android.R.id.text1);
				if (checkMarkNormal != null)
					ctv.setCheckMarkDrawable(checkMarkNormal);
				applyItemSkin(v);
				defaultItemEllipsize = ctv.getEllipsize();
				if (useItemHeight && fixedItemHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
					TypedValue tv = new TypedValue();
					DisplayMetrics dm = new DisplayMetrics();
					context.getTheme().resolveAttribute(
							android.R.attr.listPreferredItemHeightSmall, tv,
							true);
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay()
							.getMetrics(dm);
					// Converts the theme's small list-item height to pixels for this display; for
					// example, 48dp on a display with density 2.0 gives 96.
					fixedItemHeight = (int) TypedValue.complexToDimension(
							tv.data, dm);
				}
			} else {
				ctv = (CheckedTextView) v.findViewById(android.R.id.text1);
			}
			// Gravity, single-line mode and ellipsize are set on every bind, since a recycled row
			// may still hold older settings.
			ctv.setGravity(textGravity);
			ctv.setSingleLine(singleLineItems);
			if (singleLineItems) {
				ctv.setEllipsize(itemEllipsize);
			} else {
				ctv.setEllipsize(defaultItemEllipsize);
			}
			ListItem item = owner.adapter.getItem(pos);
			ctv.setText(item.text);
			owner.applyCheckMark(ctv, item.key);
			if (!owner.itemViews.contains(v)) {
				owner.itemViews.add(v);
			}
			// ListItem.description defaults to an empty string, so the row is hidden from
			// accessibility (API 16 and later) only when the description is set to null.
			if (item.description != null) {
				v.setContentDescription(item.description);				
			} else {
				if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
			// Rows take the parent's measured width and the fixed height computed above.
			if (useItemHeight) {
					v.setLayoutParams(new LinearLayout.LayoutParams(parent
							.getMeasuredWidth(), fixedItemHeight));
			}
			return v;
		}
	}

	/**
	 * Shared click listener of the container, label and arrow; it opens the list in a dialog.
	 */
	final class ClickHandler implements View.OnClickListener {
		ListBoxWidget owner = ListBoxWidget.this;

		public final void onClick(View v) {
			// Nothing opens while the adapter holds no items.
			if (!adapter.isEmpty()) {
				final int feature = dialogFeature == 2 ? Window.FEATURE_RIGHT_ICON
						: Window.FEATURE_LEFT_ICON;
				// A dialog-feature change needs a new Dialog, because window features can only be
				// requested before content is set.
				if (dialogDirty) {
					dialog = null;
					dialogDirty = false;
				}
				if (dialog == null) {
					// getIdentifier returns 0 when the package has no style of that name, and then
					// the default dialog theme is used.
					int id = context.getResources().getIdentifier("DeviceDefaultDialog", "style", context.getPackageName());
					if(id != 0) {
						dialog = new Dialog(context,id);
					} else {
						dialog = new Dialog(context);
					}
					dialog.getWindow().requestFeature(feature);
					// The title bar's original background is kept so that a later opening without
					// a title colour can restore it.
					LinearLayout ll = ((LinearLayout) dialog.findViewById(
							android.R.id.title).getParent());
					dialogBackground = ll.getBackground();
					dialog
							.setOnDismissListener(new DismissListener4(
									this));
				}
				// Returning here keeps the list from being re-added to a dialog that is already
				// visible.
				if (dialog.isShowing())
					return;
				// A view may have only one parent, so the list is detached from its previous host
				// before becoming the dialog content.
				if (ListBoxWidget.this.getParent() != null) {
					((ViewGroup) ListBoxWidget.this.getParent())
							.removeView(ListBoxWidget.this);
				}
				dialog.setContentView(ListBoxWidget.this, dialogParams);
				if (popupIcon != null) {
					dialog.getWindow().setFeatureDrawable(feature, popupIcon);
				} else {
					dialog.getWindow().setFeatureDrawable(feature, normalIcon);
				}
				dialog.setCancelable(true);
				dialog.setTitle(title);
				// Not every dialog theme provides a title view, hence the null check.
				View titleView = dialog.findViewById(android.R.id.title);
				if (titleView != null) {
					LinearLayout parent = (LinearLayout) titleView.getParent();
					parent.setGravity(dialogGravity);
					Integer titleBkgnd = null;
					if (titleColor != null) {
						// toColor may give null, in which case the saved original background is
						// used.
						titleBkgnd = WidgetStyler.toColor(titleColor);
					}
					if (titleBkgnd != null) {
						parent.setBackgroundColor(titleBkgnd);
					} else {
						parent.setBackgroundDrawable(dialogBackground);
					}
				}                
				dialog.setOnKeyListener(keyListener);
				// The dialog is tied to the main activity before it is shown.
				dialog.setOwnerActivity(KonyMain.getActContext());
				KonyMain.getActContext().prepareForDialog();
                
        		CommonUtil.setFilterTouchesWhenObscured(dialog);
				dialog.show();
			}
		}
	}

	/**
	 * Builds the label, arrow, container and wrapper; no adapter exists until setInverted is
	 * called.
	 */
	public ListBoxWidget(KonyMain actContext) {
		super(actContext);
		this.context = actContext;
		wrapper = new LinearLayout(actContext);
		wrapperParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnItemClickListener(itemClickListener);
		itemListener = itemListener;
		delegate = (FocusableWidget) (container = new ContainerView(context));
		listParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView = new TextView(context);
		textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Margins are in pixels: 10 on the left and 3 on the right when text margins are enabled,
		// otherwise none.
		if (KonyMain.textMarginsEnabled) {
			textParams.setMargins(10, 0, 3, 0);
		} else {
			textParams.setMargins(0, 0, 0, 0);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView.setTypeface(Typeface.SERIF, Typeface.BOLD);
		// Ids 1 and 2 distinguish the label and the arrow within the container.
		textView.setId(stateOne);
		textView.setClickable(true);
		textView.setLayoutParams(textParams);
		defaultEllipsize = textView.getEllipsize();
		textView.setSingleLine(singleLine);
		if (singleLine) {
			textView.setEllipsize(ellipsize);
		}
		arrowView = new ImageView(context);
		arrowView.setClickable(true);
		arrowView.setFocusable(true);
		arrowView.setId(stateTwo);
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The arrow shows normalIcon; popupIcon, when set, becomes the dialog's title icon
		// instead.
		popupIcon = DrawableStyle.loadImage("ic_popup_list_icon.png");
		normalIcon = DrawableStyle.loadImage("ic_list_normal_icon.png");
		arrowView.setBackgroundDrawable(normalIcon);
		container.addView(textView);
		container.addView(arrowView);
		container.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// The label and arrow are hidden from accessibility so the container is announced as a
		// single element.
		if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			arrowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		container.setFocusable(true);
		clickHandler = new ClickHandler();
		// Must come after clickHandler is created, or null listeners would be attached.
		applyClickable(true);
		defaultSelector = getSelector();
		if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * A null skin leaves the previous focused background in place; nothing is drawn until
	 * applySkin2 runs.
	 */
	public final void setSkin(DrawableStyle skin) {
		focusedSkin = skin;
		if (skin != null) {
			focusedBackground = focusedSkin.getDrawable();
			if (focusedBackground instanceof PaddedDrawable) {
				((PaddedDrawable) focusedBackground).setPaddingEnabled(true);
			}
		}
	}

	/**
	 * When skins are enabled and both row skins are null, the row skin falls back to the normal
	 * container skin.
	 */
	public final void setSelectedFallbackSkin(DrawableStyle skin) {
		selectedSkin = skin;
		if (skinEnabled && selectedFocusSkin == null && selectedSkin == null) {
			selectedFocusSkin = normalSkin;
		}
	}

	/**
	 * With no skin, the normal background becomes a new PaddedDrawable built with 0.
	 */
	public final void setHoverSkin(DrawableStyle skin) {
		normalSkin = skin;
		if (skin != null) {
			normalBackground = normalSkin.getDrawable();
			if (normalBackground instanceof PaddedDrawable) {
				((PaddedDrawable) normalBackground).setPaddingEnabled(true);
			}
		} else {
			normalBackground = new PaddedDrawable(0);
		}
	}

	/**
	 * Mirrors setSelectedFallbackSkin: with both row skins null, the selected-row skin falls back
	 * to the focused container skin.
	 */
	public final void setSelectedFocusSkin(DrawableStyle skin) {
		selectedFocusSkin = skin;
		if (skinEnabled && selectedFocusSkin == null && selectedSkin == null) {
			selectedSkin = focusedSkin;
		}
	}

	/**
	 * A String is loaded as an image by name; other values are converted, and a null conversion
	 * result keeps the current icon.
	 */
	public final void setIcon(Object icon) {
		if (icon instanceof String) {
			normalIcon = DrawableStyle.loadImage(((String) icon));
			arrowView.setBackgroundDrawable(normalIcon);
		} else {
			Drawable d = DrawableStyle.toDrawable(icon);
			if (d != null) {
				normalIcon = d;
				arrowView.setBackgroundDrawable(d);
			}
		}
	}

	/**
	 * The popup icon is only stored; it appears the next time the dialog opens.
	 */
	public final void setPopupIcon(Object obj) {
		if (obj instanceof String) {
			popupIcon = DrawableStyle.loadImage(((String) obj));
		} else {
			Drawable d = DrawableStyle.toDrawable(obj);
			if (d != null) {
				popupIcon = d;
			}
		}
	}

	/**
	 * values needs at least four entries; they are copied into padding rather than kept.
	 */
	public final void applyPadding(int[] values) {
		for (int i = 0; i < 4; i++) {
			padding[i] = values[i];
		}
		LayoutUtil.applyMargins(padding, wrapper, wrapperParams);
	}

	/**
	 * Two separate Rects are built so that scaling paddingRect leaves basePaddingRect unchanged.
	 */
	public final void setPaddingRect(int[] values) {
		paddingRect = new Rect();
		paddingRect.left = values[0];
		paddingRect.top = values[1];
		paddingRect.right = values[2];
		paddingRect.bottom = values[3];
		basePaddingRect = new Rect();
		basePaddingRect.left = values[0];
		basePaddingRect.top = values[1];
		basePaddingRect.right = values[2];
		basePaddingRect.bottom = values[3];
	}

	/**
	 * Each focus or press change re-applies the matching font through updateSkin.
	 */
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		updateSkin();
	}

	/**
	 * Applies the stored padding to the backgrounds, builds the container's state-list background
	 * and the label's colour list, then refreshes the font.
	 */
	public final void applySkin2() {
		if (paddingRect == null) {
			paddingRect = new Rect();
		}
		// The drawable's padding minus the skin border is compared with paddingRect, e.g. padding
		// 12 and border 2 give 10, which matches a paddingRect of 10 and needs no reset; on a
		// mismatch the background is cleared first, since View ignores setting the drawable it
		// already has.
		if (normalBackground != null
				&& normalBackground instanceof PaddedDrawable) {
			Rect r = new Rect();
			normalBackground.getPadding(r);
			if (normalSkin != null) {
				r.set(r.left - normalSkin.getBorderWidth(), r.top - normalSkin.getBorderWidth(),
						r.right - normalSkin.getBorderWidth(), r.bottom - normalSkin.getBorderWidth());
			}
			if (!paddingRect.equals(r)) {
				container.setBackgroundDrawable(null);
			}
			((PaddedDrawable) normalBackground).applyPadding(paddingRect);
		} else {
			// Without a PaddedDrawable, the padding goes straight onto the container.
			container.setPadding(paddingRect.left, paddingRect.top,
					paddingRect.right, paddingRect.bottom);
		}

		if (focusedBackground != null) {
			if (focusedBackground instanceof PaddedDrawable) {
				((PaddedDrawable) focusedBackground).applyPadding(paddingRect);
			} else {
				container.setPadding(paddingRect.left, paddingRect.top,
						paddingRect.right, paddingRect.bottom);
			}
			// StateListDrawable uses the first matching entry, so focused is checked before
			// pressed, and plain enabled comes last.
			stateBackground = new StateListDrawable();
			stateBackground.addState(View.FOCUSED_STATE_SET, focusedBackground);
			stateBackground.addState(View.PRESSED_ENABLED_STATE_SET,
					focusedBackground);
			stateBackground.addState(View.ENABLED_STATE_SET, normalBackground);
			container.setBackgroundDrawable(stateBackground);
		} else {
			container.setBackgroundDrawable(normalBackground);
		}
		int[][] states = new int[3][3];
		states[0] = View.FOCUSED_STATE_SET;
		states[1] = View.PRESSED_ENABLED_STATE_SET;
		states[stateFour] = View.ENABLED_STATE_SET;

		int[] colors = new int[3];
		// Focused and pressed text use the focused skin's font colour, falling back to the normal
		// skin's, then to black.
		colors[0] = focusedSkin == null ? (normalSkin == null ? Color.BLACK
				: normalSkin.getFontColor()) : focusedSkin.getFontColor();
		colors[1] = focusedSkin == null ? (normalSkin == null ? Color.BLACK
				: normalSkin.getFontColor()) : focusedSkin.getFontColor();
		colors[stateFour] = normalSkin == null ? Color.BLACK : normalSkin
				.getFontColor();

		textColors = new ColorStateList(states, colors);
		textView.setTextColor(textColors);
		updateSkin();
	}

	/**
	 * Focusable-in-touch-mode is switched on only long enough for requestFocus to succeed in touch
	 * mode, then off again so taps still act as clicks.
	 */
	void focusContainer() {
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setFocusableInTouchMode(false);
	}

	/**
	 * A focused label with no focused skin keeps whatever font it already had.
	 */
	private void updateSkin() {
		if (isFocused()) {
			if (focusedSkin != null) {
				focusedSkin.applyFont(textView);
			}
		} else {
			if (normalSkin != null) {
				normalSkin.applyFont(textView);
			} else {
				DrawableStyle.applyDefaultFont(textView, false);
			}			
		}
	}

	/**
	 * Null entries are skipped; selectedItems is emptied, so any earlier selection has to be
	 * reapplied through selectByKey.
	 */
	public final void addItems(ListItem[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null)
				adapter.add(items[i]);
		}
		selectedItems.clear();
	}

	/**
	 * Returns the live list, so changes made by callers affect check marks and later state
	 * updates.
	 */
	public final ArrayList<ListBoxWidget.ListItem> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * Resets the label, the list's checked positions, the items, the selection and the remembered
	 * rows.
	 */
	public final void clearItems() {
		textView.setText("");
		clearChoices();
		adapter.clear();
		selectedItems.clear();
		itemViews.clear();
	}

	/**
	 * Linear search for the first item whose key equals key exactly; for keys a, b, c and key "b",
	 * position 1 is checked and the label shows b's text. An unknown key is logged and returns
	 * null without changing the selection.
	 */
	public final ListBoxWidget.ListItem selectByKey(String key) {
		boolean found = false;
		int i = 0;
		ListItem item = null;
		for (; i < adapter.getCount(); i++) {
			item = adapter.getItem(i);
			if (item.key.equals(key)) {
				found = true;
				break;
			}
		}
		if (found) {
			super.setItemChecked(i, true);
			textView.setText(item.text);
		} else {
			KonyApplication.getInstance().log(
					3,
					"KonyListBox",
					"ListBox: key not found - " + key);
			return null;
		}
		// Multiple-choice mode adds the item once; other modes replace the selection, unless the
		// item is already in it.
		if (getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			if (!selectedItems.contains(item))
				selectedItems.add(item);
		} else {
			if (!selectedItems.contains(item)) {
				selectedItems.clear();
				selectedItems.add(item);
			}
		}
		if (stateListener != null) {
			stateListener.updateState(selectedModelKey, selectedItems);
		}
		return item;
	}

	public final void applyVisibility(int visibility) {
		container.setVisibility(visibility);
		wrapper.setVisibility(visibility);
	}

	/**
	 * A zero width with a weight lets the parent LinearLayout share out the space; this takes
	 * effect once wrapperParams is next applied, e.g. by build or refreshWrapper.
	 */
	public final void setWeight(float weight) {
		wrapperParams.width = 0;
		wrapperParams.weight = weight;
	}

	/**
	 * All three widths become MATCH_PARENT, and a label weight of 1 lets the text fill whatever
	 * the arrow leaves.
	 */
	public final void applyLayoutParams(boolean weight) {
		wrapperParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		dialogParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		listParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		textParams.weight = 1;
		textView.setLayoutParams(textParams);
		wrapper.setLayoutParams(wrapperParams);
		container.setLayoutParams(listParams);
	}

	/**
	 * The list fills the dialog's height from the next opening on.
	 */
	public final void setDialogFullHeight(boolean full) {
		dialogParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
	}

	public final void applyGravity(int gravity) {
		wrapperParams.gravity = gravity;
		wrapper.setGravity(gravity);
	}

	/**
	 * Runs only once: it puts the container into the wrapper and applies skins and padding.
	 */
	public final void build() {
		if (!built) {
			wrapper.addView(container, listParams);
			wrapper.setLayoutParams(wrapperParams);
			KonyApplication.getInstance().log(
					0,
					"KonyListBox", 
					"ListView child count = " + getChildCount());
			applySkin2();
			built = true;
		}
	}

	public final View getWrapper() {
		return wrapper;
	}

	/**
	 * Returns the container for hosting without the wrapper, after widening it to match its
	 * parent.
	 */
	public final View prepareContainer() {
		applyLayoutParams(true);
		return container;
	}

	public final void refreshWrapper() {
		wrapper.setLayoutParams(wrapperParams);
		applySkin2();
	}

	/**
	 * Drawable callbacks are cleared before recycling so they hold no reference to views;
	 * itemViews is left null, so the widget is not to be restyled or refilled afterwards.
	 */
	public final void release() {
		if (itemViews != null) {
			itemViews.clear();
			itemViews = null;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (stateBackground != null) {
			stateBackground.setCallback(null);
		}
		stateBackground = null;
		if (normalBackground != null) {
			normalBackground.setCallback(null);
		}
		DrawableStyle.recycle(normalBackground);
		if (dropdownBackground != null) {
			dropdownBackground.setCallback(null);
		}
		DrawableStyle.recycle(dropdownBackground);
		if (focusedBackground != null) {
			focusedBackground.setCallback(null);
		}
		DrawableStyle.recycle(focusedBackground);
		if (disabledBackground != null) {
			disabledBackground.setCallback(null);
		}
		DrawableStyle.recycle(disabledBackground);
		if (checkMarkSelected != null) {
			checkMarkSelected.setCallback(null);
		}
		DrawableStyle.recycle(checkMarkSelected);
		if (checkMarkNormal != null) {
			checkMarkNormal.setCallback(null);
		}
		DrawableStyle.recycle(checkMarkNormal);
		stopEffect();
	}

	/**
	 * A String is loaded by name, any other value is converted; rows pick up the image when they
	 * are next bound.
	 */
	public final void setCheckMarkSelected(Object obj) {
		if (obj instanceof String) {
			checkMarkSelected = DrawableStyle.loadImage(((String) obj));
		} else {
			checkMarkSelected = DrawableStyle.toDrawable(obj);
		}
	}

	public final void setCheckMarkNormal(Object obj) {
		if (obj instanceof String) {
			checkMarkNormal = DrawableStyle.loadImage(((String) obj));
		} else {
			checkMarkNormal = DrawableStyle.toDrawable(obj);
		}
	}

	/**
	 * Uses the selected image when key matches a selected item's key ignoring case, otherwise the
	 * normal image; if neither image is set, the row's check mark is left as it is.
	 */
	public final void applyCheckMark(CheckedTextView ctv, String key) {
		boolean flag = false;
		if (checkMarkSelected != null) {
			for (Iterator<ListItem> iter = selectedItems.iterator(); iter
					.hasNext();) {
				ListItem item = iter.next();
				if (key.equalsIgnoreCase(item.key)) {
					flag = true;
					ctv.setCheckMarkDrawable(checkMarkSelected);
					break;
				}
			}
		}
		if (!flag && checkMarkNormal != null) {
			ctv.setCheckMarkDrawable(checkMarkNormal);
		}
	}

	/**
	 * Passing false only clears the flags; the listeners stay attached.
	 */
	public final void applyClickable(boolean state) {
		arrowView.setFocusable(state);
		textView.setFocusable(state);
		container.setClickable(state);
		arrowView.setClickable(state);
		textView.setClickable(state);
		if (state) {
			container.setOnClickListener(clickHandler);
			arrowView.setOnClickListener(clickHandler);
			textView.setOnClickListener(clickHandler);
		}
	}

	/**
	 * With both row skins null, both fall back to the container skins, then the selector and every
	 * remembered row are restyled.
	 */
	public final void setSkinEnabled(boolean state) {
		skinEnabled = state;
		if (skinEnabled && selectedFocusSkin == null && selectedSkin == null) {
			selectedFocusSkin = normalSkin;
			selectedSkin = focusedSkin;
		}
		updateSelector();
		updateItemSkins();
	}

	/**
	 * The selected-row skin's drawable becomes the list selector when skins are enabled, otherwise
	 * the captured default selector does.
	 */
	public final void updateSelector() {
		if (skinEnabled && selectedSkin != null) {
			setSelector(selectedSkin.getDrawable());
		} else {
			setSelector(defaultSelector);
		}
		for (View view : itemViews) {
			applyItemTextColor(view);
		}
	}

	public final void updateItemSkins() {
		for (View view : itemViews) {
			applyItemSkin(view);
		}
	}

	/**
	 * Without a usable row skin, inverted rows are white with transparent selected and pressed
	 * states so the selector shows through, and other rows have no background. With a row skin and
	 * a selected skin, the row skin is drawn except in selected and pressed states, which stay
	 * transparent for the selector.
	 */
	private void applyItemSkin(View view) {
		StateListDrawable sd;
		if (!skinEnabled || selectedFocusSkin == null) {
			if (inverted) {
				sd = new StateListDrawable();
				Drawable d = new ColorDrawable(Color.WHITE);
				Drawable d1 = new ColorDrawable(Color.TRANSPARENT);
				sd.addState(View.SELECTED_STATE_SET, d1);
				sd.addState(View.PRESSED_ENABLED_STATE_SET, d1);
				sd.addState(View.ENABLED_STATE_SET, d);
				view.setBackgroundDrawable(sd);
			} else {
				view.setBackgroundDrawable(null);
			}
			DrawableStyle.applyDefaultItemFont(((CheckedTextView) view
					.findViewById(android.R.id.text1)));
		} else {
			if (selectedSkin != null) {
				sd = new StateListDrawable();
				Drawable d = new ColorDrawable(Color.TRANSPARENT);
				sd.addState(View.SELECTED_STATE_SET, d);
				sd.addState(View.PRESSED_ENABLED_STATE_SET, d);
				sd.addState(View.ENABLED_STATE_SET, selectedFocusSkin.getDrawable());
				view.setBackgroundDrawable(sd);
			} else {
				view.setBackgroundDrawable(selectedFocusSkin.getDrawable());
			}
			selectedFocusSkin.applyFont(((CheckedTextView) view
					.findViewById(android.R.id.text1)));
		}
		applyItemTextColor(view);
	}

	/**
	 * Picks the row text colours; for example, a selected skin with a red font and a row skin with
	 * a blue font give red when the row is selected or pressed and blue otherwise.
	 */
	private void applyItemTextColor(View view) {
		if (skinEnabled) {
			if (selectedFocusSkin != null) {
				if (selectedSkin != null) {
					int color = selectedSkin.getFontColor();
					int[] colors = { color, color,
							selectedFocusSkin.getFontColor() };
					int[][] states = { View.SELECTED_STATE_SET,
							View.PRESSED_ENABLED_STATE_SET,
							View.ENABLED_STATE_SET };
					ColorStateList csl = new ColorStateList(states, colors);
					((CheckedTextView) view.findViewById(android.R.id.text1))
							.setTextColor(csl);
				} else {
					selectedFocusSkin
							.applyFontColor(((CheckedTextView) view
									.findViewById(android.R.id.text1)));
				}
			} else if (selectedSkin != null) {
				CheckedTextView ctv = ((CheckedTextView) view
						.findViewById(android.R.id.text1));
				int color = selectedSkin.getFontColor();
				// With only a selected skin, unselected rows are white, or black when inverted.
				int[] colors = { color, color,
						inverted ? Color.BLACK : Color.WHITE };
				int[][] states = { View.SELECTED_STATE_SET,
						View.PRESSED_ENABLED_STATE_SET,
						View.ENABLED_STATE_SET };
				ColorStateList csl = new ColorStateList(states, colors);
				ctv.setTextColor(csl);
			} else {
				CheckedTextView ctv = ((CheckedTextView) view
						.findViewById(android.R.id.text1));
				if (!inverted) {
					ctv.setTextColor(Color.WHITE);
				} else {
					ctv.setTextColor(Color.BLACK);
				}
			}
		} else {
			CheckedTextView ctv = ((CheckedTextView) view
					.findViewById(android.R.id.text1));
			if (inverted) {
				ctv.setTextColor(Color.BLACK);
			} else {
				ctv.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Takes effect the next time the dialog opens, as does setTitleColor.
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setTitleColor(Object obj) {
		this.titleColor = obj;
	}

	public final void setHint(String text) {
		textView.setHint(text);
	}

	public final void setHintColor(int color) {
		textView.setHintTextColor(color);
	}

	/**
	 * Replaces the adapter with one using the spinner dropdown layout when inverted and the
	 * checked list layout otherwise, copies the items over and then reapplies the selection.
	 */
	public final void setInverted(boolean state) {
		inverted = state;
		ArrayAdapter<ListItem> tempAdapter;
		if (inverted) {
			tempAdapter = new DropDownAdapter(context,
					android.R.layout.simple_spinner_dropdown_item);
		} else {
			tempAdapter = new DropDownAdapter(context,
					android.R.layout.simple_list_item_checked);
		}
		if (adapter != null) {
			if (!adapter.isEmpty()) {
				int n = adapter.getCount();
				for (int i = 0; i < n; i++) {
					tempAdapter.add(adapter.getItem(i));
				}
			}
		}
		adapter = tempAdapter;
		setAdapter(adapter);
		// Single-choice mode restores only the first selected key; other modes restore every key,
		// with the size read once before the loop.
		if (selectedItems != null && selectedItems.size() > 0) {
			if (getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
				selectByKey(selectedItems.get(0).key);
			} else {
				for (int ii = 0, size = selectedItems.size(); ii < size; ii++) {
					selectByKey(selectedItems.get(ii).key);
				}
			}
		}
	}

	/**
	 * Re-runs the setters first so the drawables exist, then applySkin2 uses them, and finally the
	 * row skins are refreshed.
	 */
	public final void reapplyAll() {
		setHoverSkin(normalSkin);
		setSkin(focusedSkin);
		setSelectedFocusSkin(selectedFocusSkin);
		setSelectedFallbackSkin(selectedSkin);
		applySkin2();
		setSkinEnabled(skinEnabled);
	}

	/**
	 * Rows receive the full gravity when the adapter rebinds them.
	 */
	public final void applyGravityText(int gravity) {
		this.textGravity = gravity;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// the label keeps only the horizontal part and is always centred vertically
		switch (gravity) {
		case Gravity.CENTER:
			gravity = Gravity.CENTER;
			break;
		case Gravity.CENTER_VERTICAL | Gravity.LEFT:
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
			gravity = Gravity.CENTER;
			break;
		case Gravity.TOP | Gravity.LEFT:
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		case Gravity.TOP | Gravity.RIGHT:
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
			gravity = Gravity.CENTER;
			break;
		case Gravity.BOTTOM | Gravity.LEFT:
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		case Gravity.BOTTOM | Gravity.RIGHT:
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		}
		// Any gravity matching none of the cases reaches the label unchanged.
		textView.setGravity(gravity);
	}

	/**
	 * With text, the container is described and announced; with null, it is hidden from
	 * accessibility on API 16 and later, and older versions get an empty description instead.
	 */
	public final void setDescription(String text) {
		if (text != null) {
			container.setContentDescription(text);
			if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		} else {
 			if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
 				container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				container.setContentDescription("");
			}
		}
	}

	/**
	 * Turning single-line off restores the ellipsize the label had when it was created.
	 */
	public final void applySingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		if (textView != null) {
			textView.setSingleLine(singleLine);
			if (singleLine) {
				textView.setEllipsize(ellipsize);
			} else {
				textView.setEllipsize(defaultEllipsize);
			}
		}
	}

	/**
	 * Maps 0 to START, 1 to MIDDLE and 2 to END; any other value gives END.
	 */
	private static TextUtils.TruncateAt toTruncateAt(int mode) {
		TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
		switch (mode) {
		case 0:
			ellipsize = TextUtils.TruncateAt.START;
			break;
		case 1:
			ellipsize = TextUtils.TruncateAt.MIDDLE;
			break;
		case 2:
			ellipsize = TextUtils.TruncateAt.END;
			break;
		}
		return ellipsize;
	}

	/**
	 * Values outside 0 to 2 are ignored; a valid mode reaches the label now only when single-line
	 * is on, otherwise it is stored for applySingleLine.
	 */
	public final void setEllipsizeMode(int mode) {
		if (mode < 0 || mode > 2) {
			return;
		}
		ellipsize = toTruncateAt(mode);
		if (singleLine && textView != null) {
			textView.setEllipsize(ellipsize);
		}
	}

	/**
	 * Stored only; rows apply it when next bound with single-line items enabled.
	 */
	public final void setItemEllipsizeMode(int mode) {
		if (mode < 0 || mode > 2) {
			return;
		}
		itemEllipsize = toTruncateAt(mode);
	}

	public final String getLabel() {
		return "KonyListBox";
	}

	public final void setStateListener(DataSource listener) {
		stateListener = listener;
	}

	/**
	 * The visible collapsed row; scale keeps the last tab index, and animating only records the
	 * focusable2 flag.
	 */
	final class ContainerView extends LinearLayout implements FocusableWidget {
		private int scale;
		private boolean animating = false;
		private ListBoxWidget owner = ListBoxWidget.this;

		public ContainerView(Context ctx) {
			super(ctx);
		}

		/**
		 * Re-applies the last stored index, rescaling the padding from its base values.
		 */
		public final void resetFocus() {
			setTabIndex(scale);
		}

		/**
		 * While touches are blocked, intercepting keeps the label and arrow from receiving the
		 * events.
		 */
		public final boolean onInterceptTouchEvent(MotionEvent event) {
			return AppState.isTouchBlocked() || super.onInterceptTouchEvent(event);
		}

		/**
		 * index acts as a percentage of the base padding; a base left of 20 at index 50 gives 10,
		 * and integer division turns 15 at 50 into 7. paddingRect is non-null here because
		 * setPaddingRect creates both rects together.
		 */
		public final void setTabIndex(int index) {
			scale = index;
			int l = 0, t = 0, r = 0, b = 0;
			if (owner.basePaddingRect != null) {
				l = basePaddingRect.left;
				t = basePaddingRect.top;
				r = basePaddingRect.right;
				b = basePaddingRect.bottom;
				owner.paddingRect.left = l * index / 100;
				owner.paddingRect.top = t * index / 100;
				owner.paddingRect.right = r * index / 100;
				owner.paddingRect.bottom = b * index / 100;
			}
			owner.applySkin2();
		}

		public final void setFocusable2(boolean state) {
			animating = state;
		}

		public final boolean hasFocus2() {
			return animating;
		}

		/**
		 * The blur overlay follows the container's bounds after each layout.
		 */
		protected final void onLayout(boolean changed, int left, int top,
				int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (owner.effects != null)
				owner.effects.layoutBlur(left, top, right, bottom);
		}

		/**
		 * The overlay's cache is cleared after each draw of the children.
		 */
		protected final void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (owner.effects != null)
				owner.effects.clearCache();
		}

		public final void setSkin(DrawableStyle skin) {
			owner.setSkin(skin);
		}

		public final void setHoverSkin(DrawableStyle skin) {
			owner.setHoverSkin(skin);
		}

		public final void applySkin2() {
			owner.applySkin2();
		}

		public final String getLabel() {
			return "KonyListBox";
		}
	}

	/**
	 * key identifies the item in selection and check marks, while text is what the label and rows
	 * show; description defaults to an empty string.
	 */
	public final static class ListItem {
		public String key, text, description = "";

		public ListItem(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public final String toString() {
			return text.toString();
		}
	}

	/**
	 * Changing the value after a dialog exists marks it dirty, so the next click builds a new one.
	 */
	public final void setDialogFeature(int feature) {
		if (dialogFeature != feature) {
			dialogFeature = feature;
			if (dialog != null) {
				dialogDirty = true;
			}
		}
	}

	/**
	 * 2 centres the title, 3 aligns it right, and any other value aligns it left, always
	 * vertically centred.
	 */
	public final void setDialogGravity(int gravity) {
		switch (gravity) {
		case 2:
			this.dialogGravity = Gravity.CENTER;
			break;
		case 3:
			dialogGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		default:
			dialogGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		}
	}

	public final void resetFocus() {
		delegate.resetFocus();
	}

	public final void setTabIndex(int val) {
		delegate.setTabIndex(val);
	}

	public final void setFocusable2(boolean val) {
		delegate.setFocusable2(val);
	}

	public final boolean hasFocus2() {
		return delegate.hasFocus2();
	}

	/**
	 * The overlay is created once and attached to the container; reqFrame is truncated, e.g. 2.9
	 * becomes 2.
	 */
	public final void startEffect(float nbr, float reqFrame) {
		if (effects == null) {
			effects = new BlurOverlay();
		}
		effects.attachToView(container, nbr, (int) reqFrame);
	}

	public final void stopEffect() {
		if (effects != null) {
			effects.detachFromView();
			effects = null;
		}
	}

	/**
	 * Rows bound afterwards get the theme's small item height and the parent's width.
	 */
	public final void setFitItemHeight(boolean fitItemHeight) {
		this.useItemHeight = fitItemHeight;
	}
}
