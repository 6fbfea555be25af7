/*
 * Abstract RecyclerView adapter that turns a ListModel's flat rows into item views: headers,
 * footers, plain text rows and template rows attached as ContainerWidgets. Creating a holder
 * builds or attaches the row widget and records it for later cleanup; binding fills data through
 * subclass hooks and picks a StateListDrawable background from the model's skins, caching
 * drawables per holder. In selection mode 1 (single) or 2 (multiple), rows get a click listener
 * and a checkable accessibility delegate, and toggleItemChecked and isChecked keep
 * ItemData.selected in step. Subclasses supply custom, header and footer views, data binding,
 * content descriptions and row-click handling.
 */
package app.media;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.ViewRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter {

	/**
	 * Holds the row view, its ContainerWidget (null for header, footer and widgetless text rows)
	 * and drawables cached between binds, so rebinding with the same skin can reuse them.
	 */
	final public class ItemViewHolder extends RecyclerView.ViewHolder {

		protected Drawable cachedDrawable;
		protected StateListDrawable cachedDisabledSelector;
		protected StateListDrawable cachedSelectedSelector;
		protected DrawableStyle lastStyleItem;
		protected DrawableStyle lastNormalItem;
		protected DrawableStyle lastSelectedItem;
		protected DrawableStyle lastPressedItem;
		protected Drawable cachedEmptyDrawable;
		protected StateListDrawable cachedEnabledSelector;
		/**
		 * The background last set by bindItem; the click listener restores it when the highlight
		 * moves to another row.
		 */
		protected StateListDrawable currentSelector;
		public final ContainerWidget widget;
		public int position;
		public LuaTable stateTable;
		public LuaTable dataTable;
		public LuaTable templateTable;
		public LuaTable extraTable;
		protected DrawableStyle cachedItem;
		private RecyclerBaseAdapter owner = RecyclerBaseAdapter.this;

		public ItemViewHolder(View itemView, ContainerWidget widget) {
			super(itemView);
			this.widget = widget;
		}
	}

	
	/**
	 * Every widget attached by createHolder; clearItems cleans them up and stopAnimations walks
	 * them.
	 */
	private ArrayList<ContainerWidget> boundWidgets = new ArrayList<>();
	private AccessibilityDelegateCompat accessibilityDelegate = new CheckableAccessibilityDelegate(this);
	ListModel dataModel;
	/**
	 * Holder that currently shows the highlight background; set by bindItem for the model's
	 * highlighted row and by the click listener.
	 */
	ItemViewHolder selectedHolder = null;
	private LuaWidget parentWidget;
	private View.OnClickListener itemClickListener = new ItemClickListener2(this);
	private Drawable emptyDrawable;
	private StateListDrawable normalSelector;
	private StateListDrawable altSelector;

	public RecyclerBaseAdapter(ListModel dataModel, LuaWidget parentController) {
		this.dataModel = dataModel;
		this.parentWidget = parentController;
		// The transparent drawable must exist before the two selectors are built, since both put
		// it in their STATE_EMPTY slot.
		emptyDrawable = new ColorDrawable(0);
		initAltSelector();
		initNormalSelector();
	}

	private Drawable getFallbackDrawable() {
		Drawable drawable = null;
		// pressedSkin takes priority over rowFocusSkin; the result is null when neither is set.
		if(dataModel.pressedSkin != null) {
			drawable = dataModel.pressedSkin.getDrawable();
		}else if(dataModel.rowFocusSkin != null) {
			drawable = dataModel.rowFocusSkin.getDrawable();
		}
		return drawable;
	}
	
	public final void initAltSelector(){
		Drawable altDrawable = null;
		if(dataModel.rowSkin != null) {
			altDrawable = dataModel.rowSkin.getDrawable();
		}
		Drawable normalDrawable = getFallbackDrawable();

		altSelector = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the order of these addState
		// calls matters.
		altSelector.addState(RecyclerHost.STATE_EMPTY, emptyDrawable);
		altSelector.addState(RecyclerHost.STATE_PRESSED, normalDrawable);
		altSelector.addState(RecyclerHost.STATE_SELECTED, altDrawable);
	}

	public final void initNormalSelector(){
		Drawable selectedDrawable = null;
		// Same layout as initAltSelector, but alternateRowSkin fills the selected state.
		if(dataModel.alternateRowSkin != null){
			selectedDrawable = dataModel.alternateRowSkin.getDrawable();
		}
		Drawable normalDrawable = getFallbackDrawable();

		normalSelector = new StateListDrawable();
		normalSelector.addState(RecyclerHost.STATE_EMPTY, emptyDrawable);
		normalSelector.addState(RecyclerHost.STATE_PRESSED, normalDrawable);
		normalSelector.addState(RecyclerHost.STATE_SELECTED, selectedDrawable);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		return createHolder(parent, type);
	}

	public ItemViewHolder createHolder(ViewGroup parent, int type) {
		View itemWidget;
		ContainerWidget widget = null;
		// The view type, not a position, selects the row data here; getItemViewType supplies it
		// from the model.
		ItemData rowData = dataModel.getRowDataAt(type);

		if (rowData.widget != null) {
			Object proxies = rowData.widget.getTable("_voltmxControllerName");
			// Row widgets carrying a controller proxy get the list's widget as parent, but only
			// when they have none yet.
			if (proxies != LuaNil.nil && rowData.widget.getParent() == null) {
				rowData.widget.setParent(parentWidget);
			}
		}

		// Header and footer rows use the subclass views when no widget is given, else the widget's
		// own view; neither goes into boundWidgets, so clearItems never cleans them up.
		if (rowData.isHeader) {
			if (rowData.widget == null) {
				itemWidget = createHeaderView();
			} else {
				itemWidget = rowData.widget.getWidget();
			}
		} else if (rowData.isFooter) {
			if (rowData.widget == null) {
				itemWidget = createFooterView();
			} else {
				itemWidget = rowData.widget.getWidget();
			}
		} else if (rowData.isText && rowData.widget == null) {
			itemWidget = createCustomView(rowData);
		} else {
			if (rowData.isHeader || rowData.isFooter) {
				widget = rowData.widget;
			} else {
				// Only non-header, non-footer rows reach this point, so the template is attached
				// to the list's widget with the model's attachOnBind setting.
				widget = (ContainerWidget) rowData.widget.attachWidget(parentWidget, dataModel.attachOnBind);
			}
			itemWidget = widget.getWidget();
			// Recorded so clearItems can clean up and release this attached widget.
			boundWidgets.add(widget);
		}
		ItemViewHolder itemHolder = new ItemViewHolder(itemWidget, widget);
		if (widget instanceof FlexLayout2) {
			// Gesture and clone flags are computed only while hasTemplateTouch_Dolayout_Registered
			// is null and stored on the row data; a true clone flag clones the widget for the
			// list.
			if (widget.hasTemplateTouch_Dolayout_Registered == null) {
				Boolean[] flags = WidgetCloner.getCloneFlags(widget);
				rowData.gestureFlag = flags[0];
				rowData.cloneFlag = flags[1];
			}
			if (rowData.cloneFlag) {
				WidgetCloner.cloneWidget(widget, parentWidget);
			}
		}
		return itemHolder;

	}

	/**
	 * Must return a TextView: bindItem casts the view of widgetless text rows to TextView.
	 */
	protected abstract View createCustomView(ItemData itemData);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder item, int type) {
		bindItem((ItemViewHolder) item, type);
	}

	protected abstract View createHeaderView();
	protected abstract View createFooterView();


	public void bindItem(ItemViewHolder holder, int type) {
		View itemView = holder.itemView;
		// The position indexes the flat row list through getRowData; an empty slot or missing view
		// ends binding early.
		ItemData itemData = dataModel.getRowData(type);
		if (itemData == null || itemView == null) {
			return; //nothing to bind
		}

		// headers and footers get no data binding or selection backgrounds
		if (!itemData.isHeader && !itemData.isFooter) {
			// Text rows get either their text and description set on the TextView, or their data
			// bound through the template widget; both then get a background from the row style,
			// sectionHeaderSkin or a built-in default.
			if (itemData.isText) {
				if (itemData.widget == null) {
					TextView itemTextView = (TextView) itemView;
					String data = (String) itemData.data;
					itemTextView.setText(data);
					CharSequence contentDescription = buildContentDescription(itemData.accessibilityConfig, data);
					itemTextView.setContentDescription(contentDescription);
				} else {
					LuaTable map = (LuaTable) itemData.data;
					holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, itemData.accessibilityConfig);
					bindItemData(holder, map.map, itemData.widget);
				}

				if (itemData.accessibilityConfig != null) {
					itemView.setFocusable(true);
				}
				ItemStyle style = itemData.style;
				DrawableStyle drawableStyle = null;
				if (style != null) {
					drawableStyle = style.drawableStyle;
				}
				Drawable bindDrawable = null;

				// The drawable is cached on the holder keyed by the style object, so a recycled
				// holder rebinding the same style skips createDrawable.
				if (drawableStyle != null) {
					if (drawableStyle == holder.cachedItem) {
						bindDrawable = holder.cachedDrawable;
					} else {
						bindDrawable = holder.cachedDrawable = drawableStyle.createDrawable();
						holder.cachedItem = drawableStyle;
					}
				} else if((holder.cachedDrawable != null && holder.cachedItem == dataModel.sectionHeaderSkin) || (holder.cachedDrawable != null && holder.cachedItem == null && dataModel.sectionHeaderSkin == null)) {
					// The cache is reused when it came from the current sectionHeaderSkin, or when
					// it is the built-in default and no section header skin is set.
					bindDrawable = holder.cachedDrawable;
				}else if(dataModel.sectionHeaderSkin != null){
					// Only a PaddedDrawable result is used; any other drawable leaves the
					// background null, and that null is cached too.
					Drawable drawable = dataModel.sectionHeaderSkin.getDrawable(true);
					if(drawable instanceof PaddedDrawable){
						bindDrawable = (PaddedDrawable)drawable;
					}
					holder.cachedDrawable = bindDrawable;
					holder.cachedItem = dataModel.sectionHeaderSkin;
				}else {
					// Default when neither the row style nor sectionHeaderSkin gives a background;
					// a null cachedItem marks it as the default.
					bindDrawable = new PaddedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0f, 1.0f});
					holder.cachedItem = null;
					holder.cachedDrawable = bindDrawable;
				}

				itemView.setBackgroundDrawable(bindDrawable);


			} else {
				// Template rows: bind data, then choose a selector with empty, pressed and
				// selected states.
				ItemStyle style = itemData.style;

				holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, itemData.accessibilityConfig);

				LuaTable map = (LuaTable) itemData.data;
				bindItemData(holder, map.map, itemData.widget);

				DrawableStyle viewDrawable = null;
				if (itemData.style != null) {
					viewDrawable = itemData.style.drawableStyle;
				}
				Drawable itemDrawable = null;
				// The style drawable is fetched only when it differs from the holder's cached
				// style; a null itemDrawable with a matching cache lets the enabled selector be
				// reused below.
				if (viewDrawable != null && viewDrawable != holder.cachedItem) {
					itemDrawable = viewDrawable.getDrawable();
				}
				Drawable dsItemDrawable = null;
				// The rowSkin drawable is fetched when the skin differs from the holder's record
				// or no selector is cached; clearing cachedDisabledSelector forces a rebuild
				// below.
				if(dataModel.rowSkin != holder.lastStyleItem || !(holder.cachedDisabledSelector != null)) {
					if (dataModel.rowSkin != null) {
						dsItemDrawable = dataModel.rowSkin.getDrawable();
					}
					holder.cachedDisabledSelector = null;
				}
				Drawable ssItemDrawable = null;
				if(dataModel.alternateRowSkin != null) {
					// Same rule for alternateRowSkin, which feeds the odd-row selector.
					if (dataModel.alternateRowSkin != holder.lastNormalItem || !(holder.cachedSelectedSelector != null)) {
						if (dataModel.alternateRowSkin != null) {
							ssItemDrawable = dataModel.alternateRowSkin.getDrawable();
						}
						holder.cachedSelectedSelector = null;
					}
				}
				Drawable itemBGDrawable = null;
				// The pressed state uses pressedSkin, else rowFocusSkin, fetched when either
				// differs from the holder's recorded skins.
				if(dataModel.pressedSkin != holder.lastSelectedItem || dataModel.rowFocusSkin != holder.lastPressedItem){
					if (dataModel.pressedSkin != null){
						itemBGDrawable = dataModel.pressedSkin.getDrawable();
					}else if (dataModel.rowFocusSkin != null){
						itemBGDrawable = dataModel.rowFocusSkin.getDrawable();
					}
				}
				Drawable emptyItemDrawable = holder.cachedEmptyDrawable;
				if (emptyItemDrawable == null) {
					emptyItemDrawable = new ColorDrawable(0);
				}
				StateListDrawable selector;
				if (viewDrawable != null) {
					// A new selector is built when the style drawable was fetched or nothing is
					// cached; otherwise the previous enabled selector is reused.
					if (itemDrawable != null || holder.cachedItem == null) {
						selector = new StateListDrawable();
						selector.addState(RecyclerHost.STATE_EMPTY, emptyItemDrawable);
						selector.addState(RecyclerHost.STATE_PRESSED, itemBGDrawable);
						selector.addState(RecyclerHost.STATE_SELECTED, itemDrawable);
						holder.cachedEnabledSelector = selector;
					} else {
						selector = holder.cachedEnabledSelector;
					}
				} else {
					int[] indexPath;
					// Odd rows within a section use alternateRowSkin when one is set. Example:
					// index path {0, 3} gives 3 % 2 = 1, so the odd-row selector is used, while
					// {0, 2} falls to the rowSkin selector.
					boolean isSelectionStyle =
							dataModel.alternateRowSkin != null &&
									((indexPath = dataModel.getIndexPath(type)) != null && indexPath[1] % 2 != 0);
					if (isSelectionStyle) {
						if (holder.cachedSelectedSelector != null) {
							selector = holder.cachedSelectedSelector;
						} else {
							selector = new StateListDrawable();
							selector.addState(RecyclerHost.STATE_EMPTY, emptyItemDrawable);
							selector.addState(RecyclerHost.STATE_PRESSED, itemBGDrawable);
							selector.addState(RecyclerHost.STATE_SELECTED,
									ssItemDrawable);
							holder.cachedSelectedSelector = selector;
						}
					} else {
						// Rebuilt when a fresh rowSkin drawable was fetched or no selector is
						// cached yet.
						if (dsItemDrawable != null || holder.cachedDisabledSelector == null) {
							selector = new StateListDrawable();
							selector.addState(RecyclerHost.STATE_EMPTY, emptyItemDrawable);
							selector.addState(RecyclerHost.STATE_PRESSED, itemBGDrawable);
							selector.addState(RecyclerHost.STATE_SELECTED,
									dsItemDrawable);
							holder.cachedDisabledSelector = selector;
						} else {
							selector = holder.cachedDisabledSelector;
						}
					}

				}

				// Stored so the click listener can restore this background when the highlight
				// moves away.
				holder.currentSelector = selector;
				itemView.setBackgroundDrawable(selector);


				//handling selection mode (1: single, 2: multiple)
				int selectionMode = dataModel.selectionMode;

				// A style with enabled false only disables the row; enabled rows get the shared
				// click listener.
				if(style != null && !style.enabled){
					itemView.setEnabled(false);
				}else {
					itemView.setEnabled(true);
					itemView.setOnClickListener(itemClickListener);

					// The checkable delegate is set once per view and only in selection modes 1 or
					// 2; the hasAccessibilityDelegate check stops rebinding from setting it again.
					if ((selectionMode == 2
							|| selectionMode == 1)
							&& !ViewCompat.hasAccessibilityDelegate(itemView)) {
						ViewCompat.setAccessibilityDelegate(itemView, accessibilityDelegate);
					}
				}

				// The model's highlighted row (section and row, -1 meaning none) gets the pressed
				// or focus skin in place of its selector and becomes selectedHolder, so a later
				// click can restore its selector.
				if(dataModel.highlightEnabled && dataModel.highlightSection != -1 && dataModel.highlightRow != -1){
					if(dataModel.getFlatPosition(dataModel.highlightSection, dataModel.highlightRow) == type){
						Drawable normalDrawable = getFallbackDrawable();
						if(normalDrawable != null) {
							itemView.setBackgroundDrawable(normalDrawable);
						}
						selectedHolder = holder;
					}
				}
			}
		}

		// The row data keeps a reference to the view it is currently bound to.
		itemData.itemView = itemView;
		if (itemView instanceof FlexLayout) {
			if (itemData.gestureFlag) {
				// Gesture-flagged FlexLayout rows request layout in a later pass of the message
				// queue, after binding has finished.
				itemView.post(new RequestLayoutRunnable3(this, itemView));
			}
		}

		// The click listener, the accessibility delegate and isChecked all read the holder back
		// from this tag.
		itemView.setTag(holder);

		if(itemData.accessibilityConfig != null) {
			// When a11yHidden is true the row and its descendants are hidden from accessibility;
			// below API level 16 only the content description is emptied. Any other value makes
			// the row important for accessibility.
			Object a11yHide = itemData.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
			if (a11yHide != LuaNil.nil && (boolean) a11yHide) {
				if (KonyMain.apiLevel >= 16) {
					itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
				} else {
					itemView.setContentDescription("");
				}

			} else {
				if (KonyMain.apiLevel >= 16) {
					itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}
		}
	}

	/**
	 * Receives the row's LuaTable contents as a Hashtable and the template widget from the row
	 * data.
	 */
	protected abstract void bindItemData(ItemViewHolder holder, Hashtable map, ContainerWidget itemWidget);

	/**
	 * Its result becomes the content description of widgetless text rows.
	 */
	protected abstract String buildContentDescription(LuaTable dataItem, String itemText);

	@Override
	public int getItemCount() {
		return dataModel.getRowCount();
	}

	@Override
	public int getItemViewType(int type) {
		// An empty model reports INVALID_TYPE; otherwise the model chooses the type that
		// createHolder later receives.
		if(dataModel.getRowCount() == 0){
			return RecyclerView.INVALID_TYPE;
		} else {
			return dataModel.getRowViewType(type);
		}
	}

	/**
	 * Cleans up each attached widget, destroys controllers of widgets with a JS clone, releases
	 * those widgets from the list widget, then forgets all of them. The removal range uses the
	 * model's current row count, so it is zero if the model was emptied first.
	 */
	public final void clearItems() {
		ArrayList<LuaWidget> preAttachedWidgets = null;
		for (ContainerWidget widget : boundWidgets) {
			widget.cleanup();
			final boolean isCloneExists = widget.isJsObjectCloneCreated();
			if (isCloneExists) {
				if (widget.controller != null) {
					final Object proxy = widget.getTable("_voltmxControllerName");
					ControllerUtils.destroyController(proxy);
				}
				if (preAttachedWidgets == null) {
					preAttachedWidgets = new ArrayList<>();
				}
				preAttachedWidgets.add(widget);
			}
		}
		if (preAttachedWidgets != null) {
			CommonUtil.releaseWidgets(parentWidget, preAttachedWidgets);
		}
		boundWidgets.clear();
		try {
			// RecyclerView throws IllegalStateException when notified while computing a layout;
			// here and in the other notify helpers that case is logged and ignored.
			notifyItemRangeRemoved(0, this.getItemCount());
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
		}
	}

	public final void stopAnimations() {
		for (ContainerWidget widget : boundWidgets) {
			widget.cleanAnimations(true);
		}
	}


	protected final void notifyInserted(int section, int row, int setSelectedIndexFlag) {
		try {
			// A flat position of -1 (the row isn't in the model) falls back to a full refresh;
			// otherwise one inserted item is announced.
			int flatPos = dataModel.getFlatPosition(section, row);
			if(flatPos == -1){
				notifyDataSetChanged();
			} else {
				notifyItemRangeInserted(flatPos, 1);
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
		}
	}

	protected final void notifyRemoved(int flatPos, int count) {
		try {
			// count items starting at flatPos are announced as removed; -1 triggers a full
			// refresh.
			if(flatPos == -1){
				notifyDataSetChanged();
			} else {
				notifyItemRangeRemoved(flatPos, count);
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
		}
	}

	protected final void notifyChanged(int section, int row, int selFlag) {
		try {
			// Same -1 fallback as notifyInserted; otherwise only that one row is rebound.
			int flatPos = dataModel.getFlatPosition(section, row);
			if(flatPos == -1){
				notifyDataSetChanged();
			} else {
				notifyItemRangeChanged(flatPos, 1);
				
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
		}
	}

	/**
	 * Returns the row's selected state after the toggle, or false if the row is missing. Single
	 * mode (1): clicking an unselected row deselects the previous one, resets its image and
	 * rebinds it, then selects this row; clicking the selected row keeps it selected. Any other
	 * mode flips the flag.
	 */
	final boolean toggleItemChecked(ItemViewHolder holder) {
		ItemData info = null;
		try {
			int pos = holder.getAdapterPosition();

			info = dataModel.getRowData(pos);
			if(info == null){
				return false;
			}

			// single selection: unselect the previously selected item first
			if(dataModel.selectionMode == 1){
				if(!info.selected){
					if(dataModel.selectedItem != null){
						ItemData old = dataModel.selectedItem;
						old.selected = false;
						// The previous item must have a style; its image is reset only when the
						// view is a ViewRegistry.
						ImageView imageWidget = (ImageView) old.style.imageView;
						if (imageWidget instanceof ViewRegistry) {
							((ViewRegistry) imageWidget).setImageSource(old.style.unselectedImage);
						}
						// The old row is rebound only if it is still in the model.
						int oldPosition = dataModel.indexOfItem(dataModel.selectedItem);
						if(oldPosition != -1) {
							notifyItemChanged(oldPosition);
						}
					}
					info.selected = true;
				}
				dataModel.selectedItem = info;
			}else {
				info.selected = !info.selected;
			}

		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
		}

		if(info != null){
			return info.selected;
		}
		return false;
	}

	final boolean isChecked(View target) {
		// Rows report checked only in selection modes 1 and 2; elsewhere, or with no row data, the
		// result is false.
		ItemViewHolder holder = (ItemViewHolder) target.getTag();
		ItemData info = null;
		try {
			int pos = holder.getAdapterPosition();

			info = dataModel.getRowData(pos);
			if(info == null){
				return false;
			}

			if(dataModel.selectionMode == 1 || dataModel.selectionMode == 2){
				return info.selected;
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
		}
		return false;
	}

	public final void moveItem(int from, int to) {
        try {
            // Both flat positions are turned into index paths; if either has none, nothing is
            // swapped or announced.
            int[] fromPath = dataModel.getIndexPath(from);
            int[] toPath = dataModel.getIndexPath(to);
            if (fromPath != null && toPath != null) {
                dataModel.swapIndexPaths(fromPath, toPath);
                notifyItemMoved(from, to);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

	/**
	 * Called by the click listener with the row's section and row and the selection state after
	 * toggling, which is false outside selection modes.
	 */
	protected abstract void onRowClicked(int section, int row, boolean checked);


}
