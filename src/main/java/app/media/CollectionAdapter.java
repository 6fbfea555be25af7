/*
 * RecyclerView adapter that turns the rows held by a PositionMapper into views built from
 * ContainerWidget templates. createHolder wraps one template per view type and records it in
 * boundWidgets. bindHolder fills a holder with row data through the subclass's bindRowData and
 * then picks its background: header and footer rows get one cached drawable, and other rows get a
 * StateListDrawable of disabled, focused and selected drawables plus click and accessibility
 * wiring. Selection lives on ItemState objects and in adapterConfig, and toggleSelection changes
 * it. clearWidgets tears down every template recorded so far.
 */
package app.media;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewRegistry;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class CollectionAdapter extends RecyclerView.Adapter
{
  /**
   * Every template handed out by createHolder, so that clearWidgets and cleanWidgetAnimations can
   * reach the widgets of holders RecyclerView still owns.
   */
  private ArrayList<ContainerWidget> boundWidgets = new ArrayList<>();

  private AccessibilityDelegateCompat accessibilityDelegate = new ItemAccessibilityDelegate(this);
  /**
   * Holder of the last bound row that matched adapterConfig.selectedSection and selectedItem under
   * selection behavior 1.
   */
  CollectionViewHolder selectedHolder = null;

  private View.OnClickListener clickListener = new ItemClickListener(this);

  private LuaWidget parentWidget;

  /**
   * Rebuilt by refreshStateDrawable from the config's item, selected and focus skins.
   */
  private StateListDrawable stateDrawable;
  public PositionMapper adapterConfig;
  /**
   * Transparent colour (value 0), used as the disabled entry of the shared state list.
   */
  private Drawable transparentDrawable;

  /**
   * Subclass hook that copies one row's data table into the holder's widget; header, footer and
   * item rows all call it before their background is chosen.
   */
  protected abstract void bindRowData(CollectionViewHolder holder, Hashtable rowData, ContainerWidget widget);

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((CollectionViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }

  public CollectionAdapter(PositionMapper collectioncollectionconfig, LuaWidget luawidgetview)
  {
    this.adapterConfig = collectioncollectionconfig;
    this.parentWidget = luawidgetview;
    this.transparentDrawable = new ColorDrawable(0);
    // Builds stateDrawable at construction, so adapterConfig must already be non-null here.
    refreshStateDrawable();
  }

  /**
   * Prefers the selected-item skin and falls back to the focus skin; returns null when neither is
   * set.
   */
  private Drawable resolveDefaultDrawable()
  {
    if (this.adapterConfig.itemSelectedSkin != null)
      return this.adapterConfig.itemSelectedSkin.getDrawable();
    if (this.adapterConfig.focusSkin != null) {
      return this.adapterConfig.focusSkin.getDrawable();
    }
    return null;
  }

  public final void refreshStateDrawable() {
    Drawable normalDrawable = null;
    Drawable defaultDrawable = null;
    if (this.adapterConfig.itemSkin != null) {
      normalDrawable = this.adapterConfig.itemSkin.getDrawable();
    }

    defaultDrawable = resolveDefaultDrawable();

    // StateListDrawable uses the first entry whose states match, so the disabled entry is added
    // first and wins over the focused and selected ones.
    this.stateDrawable = new StateListDrawable();
    this.stateDrawable.addState(CollectionView.STATE_DISABLED, this.transparentDrawable);
    this.stateDrawable.addState(CollectionView.STATE_FOCUSED, defaultDrawable);
    this.stateDrawable.addState(CollectionView.STATE_SELECTED, normalDrawable);
  }

  public CollectionViewHolder createHolder(ViewGroup parent, int viewType)
  {
    // viewType comes from getItemViewType, that is adapterConfig.getRowType, and the matching
    // ItemState in viewTypeItems supplies the template to wrap.
    ItemState itemState = (ItemState)this.adapterConfig.viewTypeItems.get(viewType);
    ContainerWidget template = (ContainerWidget)itemState.template.getWrappedWidget(this.parentWidget);

    if ((template instanceof FlexLayout2)) {
      // Clone flags are read from WidgetCloner only while the template's registration marker is
      // null, and are stored on the ItemState for later holders of the same type.
      if (template.hasTemplateTouch_Dolayout_Registered == null) {
        Boolean[] bArray = WidgetCloner.getCloneFlags(template);
        itemState.cloneAttached = bArray[0];
        itemState.cloneTemplate = bArray[1];
      }if (itemState.cloneTemplate) {
        WidgetCloner.cloneWidget(template, this.parentWidget);
      }
    }

    // The holder wraps the template's own view, and the template is recorded for later cleanup.
    View row = template.getWidget();
    this.boundWidgets.add(template);
    return new CollectionViewHolder(row, template);
  }

  public void bindHolder(CollectionViewHolder holder, int position) {
    View rowView = holder.itemView;
    ItemState itemState = this.adapterConfig.getItem(position);
    // A position without an ItemState, or a holder without a view, is left as it is.
    if ((itemState == null) || (rowView == null)) {
      return;
    }
    // Header rows cache one drawable in normalDrawable, keyed by the skin in normalSkinCache, so
    // rebinding with the same skin reuses it instead of building a new one.
    if (itemState.isHeader)
    {
      holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, itemState.accessibilityConfig);
      bindRowData(holder, ((LuaTable)itemState.data).map, itemState.template);
      this.adapterConfig.prepareWidget(holder.widget);

      // Only rows that carry an accessibility config become focusable.
      if (itemState.accessibilityConfig != null) {
        rowView.setFocusable(true);
      }

      ItemMeta rowMeta = itemState.meta;
      DrawableStyle metaSkin = null;
      if (rowMeta != null) {
        metaSkin = rowMeta.skin;
      }
      Drawable rowSkin = null;
      // A per-row meta skin comes first. Example: the first bind with skin S creates a drawable
      // and caches S, a rebind with S reuses that drawable, and a bind with skin T creates a new
      // one.
      if (metaSkin != null) {
        if (metaSkin == holder.normalSkinCache) {
          rowSkin = holder.normalDrawable;
        } else {
          rowSkin = holder.normalDrawable = metaSkin.createDrawable();
          holder.normalSkinCache = metaSkin;
        }
      } else {
        // Without a meta skin, the widget's own skin is used, else the config's headerSkin.
        DrawableStyle skin = holder.widget.getSkin();
        if (skin == null) {
          skin = this.adapterConfig.headerSkin;
        }
        if (((holder.normalDrawable != null) && (holder.normalSkinCache == skin))
            || ((holder.normalDrawable != null) && (holder.normalSkinCache == null) && (this.adapterConfig.headerSkin == null))) {
          rowSkin = holder.normalDrawable;
        } else {
          // With no skin at all, the fallback PaddedDrawable is created only when the holder has
          // no drawable yet.
          if ((skin != null) || (holder.normalDrawable == null))
          {
            if (skin != null) {
              rowSkin = skin.getDrawable(); } else {
              rowSkin = new PaddedDrawable(180, new int[] { -16776961, -1 }, new float[] { 0.0F, 1.0F });
              holder.normalSkinCache = null;
            }
            holder.normalDrawable = rowSkin;
          }
          holder.normalSkinCache = skin;
        }
      }
      rowView.setBackgroundDrawable(rowSkin);
    }
    else if (itemState.isFooter)
    {
      // Footer rows follow the header path but cache in selectedDrawable and selectedSkinCache,
      // and fall back to the config's footerSkin.
      holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, itemState.accessibilityConfig);
      bindRowData(holder, ((LuaTable)itemState.data).map, itemState.template);
      this.adapterConfig.prepareWidget(holder.widget);

      if (itemState.accessibilityConfig != null) {
        rowView.setFocusable(true);
      }

      ItemMeta rowMeta = itemState.meta;
      DrawableStyle rowSkin = null;
      if (rowMeta != null) {
        rowSkin = rowMeta.skin;
      }
      Drawable backDrawable = null;
      if (rowSkin != null) {
        if (rowSkin == holder.selectedSkinCache) {
          backDrawable = holder.selectedDrawable;
        } else {
          backDrawable = holder.selectedDrawable = rowSkin.createDrawable();
          holder.selectedSkinCache = rowSkin;
        }
      } else {
        DrawableStyle skin = holder.widget.getSkin();
        if (skin == null) {
          skin = this.adapterConfig.footerSkin;
        }
        if (((holder.selectedDrawable != null) && (holder.selectedSkinCache == skin))
            || ((holder.selectedDrawable != null) && (holder.selectedSkinCache == null) && (this.adapterConfig.headerSkin == null))) {
          backDrawable = holder.selectedDrawable;
        } else {
          if ((skin != null) || (holder.selectedDrawable == null))
          {
            if (skin != null) {
              backDrawable = skin.getDrawable(); } else {
              backDrawable = new PaddedDrawable(180, new int[] { -16776961, -1 }, new float[] { 0.0F, 1.0F });
              holder.selectedSkinCache = null;
            }
            holder.selectedDrawable = backDrawable;
          }
          holder.selectedSkinCache = skin;
        }
      }
      rowView.setBackgroundDrawable(backDrawable);
    } else {
      // For ordinary rows, clickability follows the meta's selectable flag, and the background is
      // a state list cached on the holder.
      ItemMeta rowMeta = itemState.meta;
      holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, itemState.accessibilityConfig);
      bindRowData(holder, ((LuaTable)itemState.data).map, itemState.template);
      int indicatorType = this.adapterConfig.selectionBehavior;
      // Non-selectable rows are disabled, which makes the state list show its disabled entry.
      // Selectable rows get the shared click listener, and they get the accessibility delegate
      // only under selection behaviors 1 and 2.
      if ((rowMeta != null) && (!rowMeta.selectable)) {
        rowView.setEnabled(false);
      } else {
        rowView.setEnabled(true);
        rowView.setOnClickListener(this.clickListener);
        if ((indicatorType == 2) || (indicatorType == 1)) {
          ViewCompat.setAccessibilityDelegate(rowView, this.accessibilityDelegate);
        }
      }
      ItemMeta currentMeta = itemState.meta;
      DrawableStyle rowSkin = null;
      if (currentMeta != null) {
        rowSkin = currentMeta.skin;
      }
      Drawable selectedBackground = null;
      // A meta skin already recorded in hoverSkin fetches no new drawable, which later selects the
      // cached selectedStateDrawable.
      if ((rowSkin != null) && (rowSkin != holder.hoverSkin)) {
        selectedBackground = rowSkin.getDrawable();
      }
      // Reuses the holder's previous base drawable, or else a new transparent one; this fills the
      // disabled entry.
      Drawable baseBackground = holder.backgroundDrawable;
      if (baseBackground == null) {
        baseBackground = new ColorDrawable(0);
      }
      DrawableStyle widgetSkin = holder.widget.getSkin();
      if (widgetSkin == null) {
        widgetSkin = this.adapterConfig.itemSkin;
      }
      Drawable normalBackground = null;
      // The normal drawable is rebuilt only when the resolved skin differs from the last one or no
      // normal state list exists; clearing normalStateDrawable forces a new list below.
      if ((widgetSkin != holder.focusedSkinCache) || (holder.normalStateDrawable == null))
      {
        if (widgetSkin != null) {
          normalBackground = widgetSkin.getDrawable(); } else {
          normalBackground = baseBackground;
        }
        holder.normalStateDrawable = null;
      }

      DrawableStyle focusSkin = resolveFocusSkin(holder);
      Drawable focusedBackground = null;
      // The focused drawable is fetched only when the resolved focus skin changed since this
      // holder's last bind; otherwise it stays null.
      if (focusSkin != holder.lastSkin) {
        if (focusSkin != null) {
          focusedBackground = focusSkin.getDrawable(); } else {
          focusedBackground = baseBackground;
        }
      }
      StateListDrawable stateListDrawable = null;

      // Rows with a meta skin use the selected state list and others use the normal one; each list
      // is rebuilt only when a drawable was fetched above.
      if (rowSkin != null) {
        if ((selectedBackground == null) && (holder.hoverSkin != null)) {
          stateListDrawable = holder.selectedStateDrawable;
        } else {
          stateListDrawable = new StateListDrawable();
          stateListDrawable.addState(CollectionView.STATE_DISABLED, baseBackground);
          stateListDrawable.addState(CollectionView.STATE_FOCUSED, focusedBackground);
          stateListDrawable.addState(CollectionView.STATE_SELECTED, selectedBackground);
          holder.selectedStateDrawable = stateListDrawable;
        }
      }
      else if ((normalBackground == null) && (holder.normalStateDrawable != null)) {
        stateListDrawable = holder.normalStateDrawable;
      } else {
        stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(CollectionView.STATE_DISABLED, baseBackground);
        stateListDrawable.addState(CollectionView.STATE_FOCUSED, focusedBackground);
        stateListDrawable.addState(CollectionView.STATE_SELECTED, normalBackground);
        holder.normalStateDrawable = stateListDrawable;
      }

      // Records the skins and drawables this bind used, so the next bind of this recycled holder
      // can compare them and reuse its drawables.
      holder.focusedSkinCache = widgetSkin;
      holder.lastSkin = focusSkin;
      holder.hoverSkin = ((holder.hoverSkin == rowSkin) ? holder.hoverSkin : rowSkin);
      holder.backgroundDrawable = ((holder.backgroundDrawable == baseBackground) ? holder.backgroundDrawable : baseBackground);
      holder.currentStateDrawable = stateListDrawable;

      boolean isSelected = false;
      // Only selection behaviors 1 and 2 highlight a selected row. Under behavior 1 the row must
      // also sit at the position of selectedSection and selectedItem, for example section 0, item
      // 3 mapping to this position. Under behavior 2 every selected row qualifies.
      if ((this.adapterConfig.selectionBehavior == 1 || this.adapterConfig.selectionBehavior == 2) && (itemState.selected)) {
        if (indicatorType == 1) {
          isSelected = (this.adapterConfig.selectedSection != -1) && (this.adapterConfig.selectedItem != -1);
          if (isSelected) {
            isSelected = (this.adapterConfig.getPosition(this.adapterConfig.selectedSection, this.adapterConfig.selectedItem) == position);
            if (isSelected) this.selectedHolder = holder; 
          }
        }
        else
        {
          isSelected = indicatorType == 2;
        }
      }
      if (isSelected) {
        // A highlighted row shows a fresh focus-skin drawable instead of the state list when a
        // focus skin exists.
        DrawableStyle currentFocusSkin = resolveFocusSkin(holder);
        if (currentFocusSkin != null) {
          rowView.setBackgroundDrawable(currentFocusSkin.createDrawable());
        } else {
          rowView.setBackgroundDrawable(stateListDrawable);
        }
      } else {
        rowView.setBackgroundDrawable(stateListDrawable);
      }
    }

    // Links the ItemState to its current view and tags the view with its holder, which isSelected
    // and toggleSelection callers read back.
    itemState.view = rowView;
    rowView.setTag(holder);

    if (itemState.accessibilityConfig != null) {
      // When the config's a11y-hidden flag is true, API 16 and above set the importance to no and
      // then to no-hide-descendants, while older platforms get an empty content description.
      // Otherwise API 16 and above mark the row as important.
      Object hiddenValue = itemState.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
      if ((hiddenValue != LuaNil.nil) && (((Boolean)hiddenValue).booleanValue()))
      {
        if (KonyMain.sdkVersion >= 16) {
          rowView.setImportantForAccessibility(2);
          rowView.setImportantForAccessibility(4);
        } else {
          rowView.setContentDescription("");
        }
      }
      else if (KonyMain.sdkVersion >= 16)
        rowView.setImportantForAccessibility(1);
    }
  }

  @Override
  public int getItemCount()
  {
    return this.adapterConfig.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    // An empty config reports view type -1 instead of asking for a row type.
    if (this.adapterConfig.getItemCount() == 0) {
      return -1;
    }
    return this.adapterConfig.getRowType(position);
  }

  public final void clearWidgets()
  {
    ArrayList<LuaWidget> jsObjectCloneList = null;
    // Each bound widget is cleaned, and the ones with JS object clones are gathered and released
    // in a single releaseWidgets call.
    for (ContainerWidget cw : this.boundWidgets) {
      cw.cleanup();
      if (cw.isJsObjectCloneCreated())
      {
        if (jsObjectCloneList == null) {
          jsObjectCloneList = new ArrayList<>();
        }
        jsObjectCloneList.add(cw);
      }
    }
    if (jsObjectCloneList != null) {
      CommonUtil.releaseWidgets(this.parentWidget, jsObjectCloneList);
    }
    // After the list is emptied, the whole range is reported as removed. RecyclerView throws
    // IllegalStateException when notified during layout or scrolling, and that exception is only
    // logged here.
    this.boundWidgets.clear();
    try
    {
      notifyItemRangeRemoved(0, getItemCount());
    } catch (IllegalStateException ie) {
      KonyApplication.getInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ie.getMessage());
    }
  }

  public final void cleanWidgetAnimations()
  {
    // Stops animations on every template recorded in boundWidgets.
    for (ContainerWidget widget : this.boundWidgets) {
      widget.cleanAnimations(true);
    }
  }

  /**
   * Turns a section and row into an adapter position, and falls back to a full
   * notifyDataSetChanged when getPosition returns -1.
   */
  protected final void notifyRangeInserted(int section, int row, int count) {
    int position = this.adapterConfig.getPosition(section, row);
    if (position != -1)
      notifyItemRangeInserted(position, count);
    else {
      notifyDataSetChanged();
    }
  }

  /**
   * Takes an already computed position, where -1 likewise means refresh everything.
   */
  protected final void notifyRangeRemoved(int position, int count)
  {
    if (position != -1)
      notifyItemRangeRemoved(position, count);
    else {
      notifyDataSetChanged();
    }
  }

  protected final void notifyRangeChanged(int section, int row, int count) {
    int position = this.adapterConfig.getPosition(section, row);
    if (position != -1)
      notifyItemRangeChanged(position, count);
    else
      notifyDataSetChanged();
  }

  /**
   * The holder widget's focus skin overrides the config-wide one; returns null when neither is
   * set.
   */
  final DrawableStyle resolveFocusSkin(CollectionViewHolder holder)
  {
    DrawableStyle skin = holder.widget.focusSkin;
    if (skin != null) {
      return skin;
    }
    return this.adapterConfig.focusSkin;
  }

  /**
   * Whether the item bound to the view (tagged with its holder) is selected.
   */
  final boolean isSelected(View view)
  {
    Object tag = view.getTag();
    // Returns false for views tagged with anything else, and for positions that have no ItemState.
    if (!(tag instanceof CollectionViewHolder)) {
      return false;
    }
    ItemState itemState = this.adapterConfig.getItem(((CollectionViewHolder)tag).getAdapterPosition());
    return itemState != null && itemState.selected;
  }

  /**
   * Under selection behavior 1 only one ItemState stays selected. Selecting B while A is selected
   * clears A, resets A's indicator to its unselected image and repaints A's position, and tapping
   * an already selected row keeps it selected. Other behaviors flip the flag. Returns the
   * resulting flag, or false when there is no ItemState.
   */
  final boolean toggleSelection(CollectionViewHolder holder) {
    ItemState itemState = null;
    try {
      int position = holder.getAdapterPosition();
      itemState = this.adapterConfig.getItem(position);
      if (itemState == null) {
        return false;
      }
      if (this.adapterConfig.selectionBehavior == 1) {
        if (!itemState.selected) {
          if (this.adapterConfig.selectedItemState != null) {
            ItemState prevSelectedRow = this.adapterConfig.selectedItemState;
            prevSelectedRow.selected = false;

            ImageView itemView = (prevSelectedRow.meta != null) ? (ImageView)prevSelectedRow.meta.indicatorView : null;
            if ((itemView instanceof ViewRegistry)) {
              ((ViewRegistry)itemView).setImageSource(prevSelectedRow.meta.unselectedImage);
            }
            int prevIndex = this.adapterConfig.indexOf(this.adapterConfig.selectedItemState);
            if (prevIndex != -1) {
              notifyItemChanged(prevIndex);
            }
          }
          itemState.selected = true;
        }
        // Recorded even when the row was already selected.
        this.adapterConfig.selectedItemState = itemState;
      } else {
        itemState.selected = (!itemState.selected);
      }
    } catch (IllegalStateException ie) {
      KonyApplication.getInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ie.getMessage());
    }
    return itemState != null ? itemState.selected : false;
  }
  protected abstract void onItemSelected(int section, int row, boolean selected);

  /**
   * parentWidget must be a CollectionView2, or the cast throws.
   */
  public final FlexLayoutParams getWidgetAt(int position) { return ((CollectionView2)this.parentWidget).getItemFlexParams(position);
  }

  public final boolean isWrapContent(int position) {
    ItemState rowState = this.adapterConfig.getItem(position);
    // Asks CollectionView2.hasAutogrow about the row's template; position must map to an
    // ItemState.
    return CollectionView2.hasAutogrow(rowState.template);
  }

  public final long getRowId(int position) {
    // Uses the unit size reported by the row's template as the row id.
    return this.adapterConfig.getItem(position).template.getUnitSize();
  }

  /**
   * Per-view cache of the skins and drawables last applied by bindHolder, so a recycled holder can
   * reuse its backgrounds when the same skins come back.
   */
  public final class CollectionViewHolder extends RecyclerView.ViewHolder
  {
    protected Drawable normalDrawable;
    protected Drawable selectedDrawable;
    protected DrawableStyle normalSkinCache;
    protected DrawableStyle selectedSkinCache;
    protected DrawableStyle focusedSkinCache;
    protected DrawableStyle hoverSkin;
    protected DrawableStyle lastSkin;
    public final ContainerWidget widget;
    protected StateListDrawable normalStateDrawable;
    protected StateListDrawable selectedStateDrawable;
    protected StateListDrawable currentStateDrawable;
    protected Drawable backgroundDrawable;
    public int animationType;
    public LuaTable addAnimation;
    public LuaTable removeAnimation;
    public LuaTable updateAnimation;
    public LuaTable ownerIndex;
    private CollectionAdapter outerAdapter;

    public CollectionViewHolder(View view, ContainerWidget cw)
    {
      super(view);
      this.outerAdapter = CollectionAdapter.this;
      this.widget = cw;
    }
  }
}
