/*
 * Builds a table-style grid. setHeader puts the header layout at child position 0, and each added
 * row contributes one vertical layout holding a strip of cells separated by line views, then a
 * bottom line. The header's column list decides the cells of the header and of every row. Rows
 * keep values and cell skins in tables keyed by column key, so values set before a row's view
 * exists show once it is built. A row's background comes from its own skin, the alternate skin on
 * odd indices, or the grid row skin. One shared RowListener handles focus and clicks and keeps the
 * single selected layout or the multi-selection list up to date.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.media.DataGridHost;
import app.media.TouchListener;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.api.util.PaddedDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The grid is its own context-menu listener, so every item it adds reports back to
 * onMenuItemClick.
 */
public final class DataGrid extends TableLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, FocusableWidget, DataGridHost {

	Context context;
	
	/**
	 * Grid-level skin. Its drawables become the focus and selection backgrounds, and it is applied
	 * to text cells that have no own skin while a row is focused or selected.
	 */
	private DrawableStyle skin = null;
	private DrawableStyle rowSkin = null;
	private DrawableStyle alternateRowSkin = null;
	/**
	 * Shared by every row: focusDrawable backs a focused row and unfocusDrawable a selected row.
	 * Both fall back to gray PaddedDrawables when there is no skin.
	 */
	private Drawable focusDrawable = null;
	private Drawable unfocusDrawable = null;

	/**
	 * Current cell padding in left, top, right, bottom order. It is copied into each cell as the
	 * cell is built and rescaled by setTabIndex.
	 */
	private int[] padding = new int[]{0,0,0,0};
	/**
	 * Unscaled padding as last given to setPadding. It stays null until then, and setTabIndex only
	 * rescales when it exists.
	 */
	private Rect paddingRect = null;

	private Vector<MenuEntry> menuItems = new Vector<MenuEntry>();
	private MenuActionHandler menuListener = null;

	private int headerColor;
	/**
	 * Every line and separator cell built for the header and the rows, kept so that color and
	 * style changes reach all of them.
	 */
	private ArrayList<HeaderCell> headerCells;

	private ArrayList<Row> rows = new ArrayList<Row>();

	// 1 = single selection, 2 = multiple selection
	private int selectionMode = 1;
	/**
	 * Layout of the last clicked row. In mode 1 it is the one selected row; in mode 2 it is only
	 * the most recently clicked row.
	 */
	private LinearLayout selectedRow;
	/**
	 * Selected row layouts in click order, used in mode 2. It is created by setSelectionMode(true)
	 * and is null before that.
	 */
	private ArrayList<LinearLayout> selectedRows;

	private boolean initialized = false;

	private Header header;
	RowListener focusListener;
	OnClickListener clickListener;
	private TableLayout.LayoutParams layoutParams;

	/**
	 * 0 by default, 1 after setLineStyle receives "dotted".
	 */
	private int lineStyle = 0;
	/**
	 * Only stored by setFocusable2 and returned by hasFocus2.
	 */
	private boolean scrollable = false;

	/** Receives touch events before they are dispatched to the children */
	TouchListener touchHandler;

	/**
	 * Creates the one RowListener shared by all rows. layoutParams are built here but only
	 * attached to the grid by ensureInitialized.
	 */
	public DataGrid(KonyMain ctx){
		super(ctx);
		context = ctx;
		focusListener = new RowListener();
		setOnCreateContextMenuListener(this);
		layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		focusDrawable = new PaddedDrawable(Color.GRAY);
		unfocusDrawable = new PaddedDrawable(Color.GRAY);
	}

	public void setSkin2(DrawableStyle style){
		if (skin == style)
			// nothing to be done skin is the same
			return;
		skin = style;
		if (style != null) {
			// Two separate drawables are created so the focus background and the selection
			// background are distinct objects.
			focusDrawable = skin.createDrawable();
			unfocusDrawable = skin.createDrawable();
		}
		else{
			focusDrawable = new PaddedDrawable(Color.GRAY);
			unfocusDrawable = new PaddedDrawable(Color.GRAY);
		}
		// Rows that are already selected are repainted so they show the new selection drawable;
		// focused rows are not repainted here.
		if (selectionMode == 2){
			if (selectedRows != null) {
				for (LinearLayout layout : selectedRows){
					Row row = (Row)layout.getTag();
					if (row.selected) {
						row.applySelectedSkin();
					}
				}
			}
		}
		else if (selectedRow != null){
			((Row) selectedRow.getTag()).applySelectedSkin();
		}
	}

	/**
	 * Rows with their own skin, and selected rows, keep their current look, but their cache is
	 * still dropped so their next applyRowSkin rebuilds it from the new skin.
	 */
	public void setRowSkin(DrawableStyle style) {
		if (rowSkin != style) {
			rowSkin = style;
			for (Row row : rows){
				// make row layout to recalculate drawable if default skin was set (i.e. clear cached one)
				row.rowBackground = null;
				if (row.rowSkin != null || row.selected) {
					KonyApplication.getInstance().log(0, "KonyDataGrid", "Not applying row skin for the row at index " + row.index + " since row specific skin is present");
					continue;
				}
				row.applyRowSkin();
			}
		}
	}

	public void setAlternateRowSkin(DrawableStyle style) {
		if (alternateRowSkin != style) {
			alternateRowSkin = style;
			int count = rows.size();
			// Only odd indices use the alternate skin, so the loop starts at 1 and steps by 2;
			// with 5 rows it visits rows 1 and 3.
			for (int i=1; i < count; i += 2) {
				Row row = rows.get(i);
				// make row layout to recalculate drawable if default skin was set (i.e. clear cached one)
				row.rowBackground = null;
				if (row.rowSkin != null || row.selected)
					continue;
				row.applyRowSkin();
			}
		}
	}

	/**
	 * Expects at least four values in left, top, right, bottom order. They take effect once
	 * layoutParams are attached to the grid.
	 */
	public void setMargins(int[] margins)
	{
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	/**
	 * Existing cells keep their old padding until applyPadding runs. paddingRect keeps the
	 * unscaled values for setTabIndex.
	 */
	public void setPadding(int[] gap){
		for (int index = 0; index < 4; index++){
			padding[index] = gap[index];
		}
		paddingRect = new Rect();
		paddingRect.left = gap[0];
		paddingRect.top = gap[1];
		paddingRect.right = gap[2];
		paddingRect.bottom = gap[3];
	}
	
	/**
	 * Pushes the current padding to every built row cell and to the header caption cells. Header
	 * cells also refresh their skin so the new padding shows.
	 */
	public void applyPadding() {
		if (rows == null) {
			return;
		}
		for (Row row : rows) {
			if (row.cellViews != null) {
				Collection<View> views = row.cellViews.values();
				for (View view : views) {
					view.setPadding(padding[0], padding[1], padding[2], padding[3]);
				}
			}
		}
		if(header == null) {
			return;
		}
		ArrayList<CellView> cellViewsHeader = header.cellViews;
		for (CellView cellview: cellViewsHeader) {
			cellview.setBasePadding(new int[]{DataGrid.this.padding[0], DataGrid.this.padding[1], DataGrid.this.padding[2], DataGrid.this.padding[3]});
			cellview.refreshSkin();
		}
	}
	
	/**
	 * The header goes to child position 0, which insertRow relies on when it offsets row views by
	 * one.
	 */
	public void setHeader(Header header) {
		this.header = header;
		addView(header.buildView(), 0);
	}

	/**
	 * Any selection is cleared first. The new row's index is its list position, which matches its
	 * child order after the header.
	 */
	public void addRow(Row row){
		clearSelection();
		row.index = rows.size();
		rows.add(row);
		addView(row.buildView());
	}

	public void insertRow(Row row, int index){
		// An index equal to the row count appends; anything outside 0 to count is logged and
		// ignored.
		if (index < 0 || index > rows.size()) {
			KonyApplication.getInstance().log(3, "KonyDataGrid", "Datagrid row index is invalid or out of bounds " + index);
			return;
		}
		clearSelection();
		row.index = index;
		rows.add(index, row);
		// the header occupies the first child position
		index = index + 1;
		// After the list insert, rows from position index+1 onward are renumbered. Inserting at 2
		// into 4 rows renumbers positions 3 and 4, while the new row already holds 2.
		shiftRowsFrom(index);
		// The view goes to child index+1 so it stays below the header.
		addView(row.buildView(), index);
	}

	/**
	 * Walks from the last row down to index, setting each row's index to its list position. With
	 * an alternate skin it also rebuilds the background because the row's parity may have changed.
	 */
	private void shiftRowsFrom(int index){
		for (int i=rows.size() - 1; i >= index; i--) {
			Row r = rows.get(i);
			r.index = i;
			// Shifted rows may move between odd and even positions,
			// so the alternate row skin has to be re-applied
			if (alternateRowSkin != null) {
				r.rowBackground = null;
				r.applyRowSkin();
			}
		}
	}

	/**
	 * removeAllViews also removes the header, so the header is added back. Its buildView returns
	 * the cached layout, so a header must have been set.
	 */
	public void clearRows()	{
		rows.clear();
		removeAllViews();
		selectedRow = null;
		if (selectedRows != null)
			selectedRows.clear();
		// Add the header again
		addView(header.buildView(), 0);
	}

	/**
	 * Row.buildView returns the row's existing layout, so removeView detaches that exact view. An
	 * out-of-range index throws from the list before any view changes.
	 */
	public void removeRow(int index){
		clearSelection();
		Row r = rows.remove(index);
		shiftRowsFrom(index);
		removeView(r.buildView());
	}

	public void setCellSkin(int row, String attr, DrawableStyle skin){
		// The row is looked up by list position, so an out-of-range row throws
		// IndexOutOfBoundsException.
		Row r = rows.get(row);
		r.setCellSkin(attr, skin);
	}

	public void setCellValue(int row, String attr, String value){
		Row r = rows.get(row);
		r.setAttribute(attr, value);
	}

	public int getRowCount() {
		return rows.size();
	}

	public void setHeaderColor(int color) {
		// The stored color is used by lines built later; lines that already exist are recolored
		// here.
		headerColor = color;
		if(this.headerCells != null) {
			for(HeaderCell cell: this.headerCells) {
				cell.setLineColor(color);
			}
		}
	}

	public void setGridVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * The body runs only once: it attaches layoutParams, and on sdkVersion 4 or lower it adds a
	 * gone TextView as an extra child.
	 */
	public void ensureInitialized() {
		if (initialized)
			return;
		this.setLayoutParams(layoutParams);
		if (KonyMain.sdkVersion <= 4){
			// Older platforms get a hidden placeholder child
			TextView v = new TextView(context);
			addView(v);
			v.setVisibility(View.GONE);
		}
		initialized = true;
	}

	/**
	 * Setting the same params again starts a new layout pass, so edits made directly to the params
	 * object take effect.
	 */
	public void reapplyLayoutParams() {
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (lp != null)
			this.setLayoutParams(lp);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		// Adds one item per menu entry, titled with the entry title and given an icon when one
		// loads. Every item is wired to this grid.
		if (!menuItems.isEmpty()){
			for(int i=0;i<menuItems.size();i++){
				MenuEntry actionInfo = menuItems.elementAt(i);
				MenuItem menuItem = menu.add(actionInfo.title);
				Drawable icon = DrawableStyle.loadIcon(actionInfo.iconId);
				if(icon != null)
					menuItem.setIcon(icon);
				menuItem.setOnMenuItemClickListener(this);
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item){
		if (menuListener != null){
			for (int i=0; i<menuItems.size();i++) {
				MenuEntry actionInfo = menuItems.elementAt(i);
				// Items are matched back to entries by title text, so when titles repeat the first
				// matching entry handles the click.
				if (item.getTitle().toString().compareTo(actionInfo.title) == 0){
					menuListener.onMenuAction(actionInfo);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Releases every row and clears the selection, then drops the line cells. headerCells is
	 * non-null here only once a header or row view has been built.
	 */
	public void release(){
		for (Row r: rows)
			r.release();

		selectedRow = null;
		if (this.selectedRows != null){
			this.selectedRows.clear();
			this.selectedRows = null;
		}
		setBackgroundDrawable(null);
		headerCells.clear();
		headerCells = null;
		touchHandler = null;
	}

	/**
	 * A width of 0 plus a weight lets a LinearLayout parent size the grid by weight.
	 */
	public void setWeight(float weight) {
		layoutParams.width = 0;
		layoutParams.weight = weight;
	}

	public void setWidthMatchParent(boolean match) {
		layoutParams.width = match ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void setHeightMatchParent(boolean match) {
		layoutParams.height = match ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Merges newRow into the existing row. The attributes and cell skins newRow has are copied
	 * over, keys it lacks stay as they were, and the row skin is replaced outright.
	 */
	public void updateRow(int index, Row newRow) {
		Row row = rows.get(index);
		// All the attributes are copied from the new row
		for (String attr : newRow.attributes.keySet()) {
			row.setAttribute(attr, newRow.attributes.get(attr));
		}
		// The row skin is copied directly and the cached background cleared
		row.rowSkin = newRow.rowSkin;
		row.rowBackground = null;
		// Individual cell skins are applied
		for (String cellKey : newRow.cellSkins.keySet()) {
			row.setCellSkin(cellKey, newRow.cellSkins.get(cellKey));
		}
		// A selected row keeps its selection background; the new skin shows once it is unselected.
		if (!row.selected)
			row.applyRowSkin();

	}

	/**
	 * Any value other than "dotted" resets the style to 0, and a null style throws. The result is
	 * pushed to every line already built.
	 */
	public void setLineStyle(String style){
		lineStyle = 0;
		if(style.equals("dotted")) {
			lineStyle = 1;
		}
		if(headerCells !=null) {
			for(HeaderCell cell : headerCells) {
				cell.setLineStyle(lineStyle);
			}
		}
	}

	/**
	 * Switching modes first clears the selection under the old mode. Entering mode 2 always starts
	 * a new, empty list.
	 */
	public void setSelectionMode(boolean allowMultiple){
		int mode = allowMultiple ? 2 : 1;
		if (selectionMode != mode){
			clearSelection();
		}
		selectionMode = mode;
		if (selectionMode == 2)
			selectedRows = new ArrayList<LinearLayout>();
	}

	/**
	 * Returns -1 when no row was clicked. In mode 2 the result is the last clicked row, even if
	 * that click deselected it.
	 */
	public int getSelectedRowIndex() {
		if (selectedRow == null) {
			return -1;
		}
		Row row = (Row) selectedRow.getTag();
		return row.index;
	}
	
	/**
	 * Returns indices in click order; it returns null in mode 1 or when nothing is selected.
	 */
	public int[] getSelectedRowIndices() {
		if (selectionMode == 2) {
			int count = selectedRows.size();
			if(count == 0) {
				return null;
			}
			int[] rowIndices = new int[count];
			for (int i=0; i < count; i++){
				Row row = (Row) selectedRows.get(i).getTag();
				rowIndices[i] = row.index;
			}
			return rowIndices;
		}
		return null;
	}

	/**
	 * Acts only in mode 2. Selecting adds every row's layout in list order, and deselecting leaves
	 * the cleared list empty.
	 */
	public void selectAllRows(boolean state){
		if (selectionMode == 2) {
			selectedRows.clear();
			if (state){
				for (Row r : rows){
					r.applySelectedSkin();
					r.selected = true;
					selectedRows.add(r.layout);
				}
			}
			else{
				for (Row r : rows){
					r.applyRowSkin();
					r.selected = false;
				}
			}
		}
	}

	/**
	 * Repaints each selected row with its normal skin and forgets it. In mode 2 this expects
	 * selectedRows to exist.
	 */
	private void clearSelection(){
		if (selectionMode == 1){
			if (selectedRow != null){
				Row row = (Row) selectedRow.getTag();
				row.applyRowSkin();
				row.selected = false;
				selectedRow = null;
			}
		}
		else{
			selectedRow = null;

			for (LinearLayout layout : selectedRows){
				Row row = (Row)layout.getTag();
				row.applyRowSkin();
				row.selected = false;
			}
			selectedRows.clear();
		}
	}

	public void setLayoutGravity(int gravity){
		layoutParams.gravity = gravity;
	}

	/**
	 * Sets the table's own gravity and the gravity of every built text cell; image cells are left
	 * as they are.
	 */
	public void setCellGravity(int gravity)
	{
		setGravity(gravity);
		if (rows != null)
		{
			for (Row r : rows)
			{
				if (r.cellViews != null)
				{
					Collection<View> views = r.cellViews.values();
					for (View view : views)
					{
						if (view instanceof CellView)
						{
							((CellView) view).setGravity(gravity);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A disabled grid consumes the event without passing it on. Otherwise touchHandler sees
		// each touch before normal dispatch.
		if (!this.isEnabled()) {
			return true;
		}
		if(touchHandler != null) {
			touchHandler.handleTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!this.isEnabled()) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	// Horizontal line drawn above and below the header and each row
	private View buildLineCell() {
		// Each line is registered in headerCells so later color and style changes reach it. A
		// header color of 0 falls back to gray.
		HeaderCell cell = new HeaderCell(context);
		if (headerCells == null) {
			headerCells = new ArrayList<HeaderCell>();
		}
		headerCells.add(cell);
		cell.setLineOrientation(1);
		int bgColor = headerColor;
		cell.setLineColor(bgColor == 0 ? Color.GRAY : bgColor);
		cell.setLineThickness(1);
		cell.setLineStyle(lineStyle);
		cell.setFillParent(true);
		cell.attachToWrapper();
		return cell.getWrapper();
	}

	// Separator placed between the cells of the header and each row
	private View buildSeparatorCell(int gravity) {
		// Registered like the line cells so color and style changes reach separators too.
		HeaderCell cell = new HeaderCell(context);
		if (headerCells == null) {
			headerCells = new ArrayList<HeaderCell>();
		}
		headerCells.add(cell);
		cell.setLineOrientation(2);
		int bgColor = headerColor;
		cell.setLineColor(bgColor == 0 ? Color.GRAY : bgColor);
		cell.setLineThickness(1);
		cell.setLineStyle(lineStyle);
		cell.attachToWrapper();
		return cell.getWrapper();
	}

	/**
	 * Holds the column definitions shared with every Row built from it, and builds the header view
	 * once.
	 */
	public final class Header {
		private DataGrid owner;
		private LinearLayout layout;
		private GestureBoxLayout contentLayout;

		private View headerView;
		private View footerView;

		private boolean visible;
		private DrawableStyle skin;

		protected ArrayList<ColumnInfo> columns;
		private ArrayList<CellView> cellViews;
		private HeaderClickListener clickListener;

		public Header() {
			owner = DataGrid.this;
			visible = true;
			skin = null;

			columns = new ArrayList<ColumnInfo>();
			cellViews = new ArrayList<CellView>();
			clickListener = null;
		}

		public void setSkin(DrawableStyle style) {
			if (skin == style)
				return;
			skin = style;
			applySkin();
		}

		/**
		 * The state is stored for buildView if the view is not built yet. Otherwise the top line
		 * and the content strip are shown or hidden; the bottom line is not changed.
		 */
		public void setVisible(boolean state) {
			visible = state;
			if (layout == null) {
				return;
			}
			headerView.setVisibility(visible? View.VISIBLE: View.GONE);
			contentLayout.setVisibility(visible? View.VISIBLE: View.GONE);

		}

		public void addColumn(ColumnInfo info) {
			// contains compares with ColumnInfo.equals, which ColumnInfo does not override. So
			// only the same instance is rejected, not another column with the same key.
			if (columns.contains(info))
				throw new RuntimeException("Column already exists : " + info.key);
			columns.add(info);
		}

		/**
		 * The view is built once and cached, so columns added after the first call do not appear
		 * in the header.
		 */
		protected View buildView() {
			if (layout != null)
				return layout;

			layout = new LinearLayout(owner.context);
			layout.setOrientation(LinearLayout.VERTICAL);

			this.headerView = buildLineCell();
			this.layout.addView(this.headerView);
			
			contentLayout = new GestureBoxLayout(owner.context);
			LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			contentLayout.setLayoutParams(lp);
			
			// Follows alternate structure as
			// |      1      -       2       -       3    |
			contentLayout.addChildView(buildSeparatorCell(Gravity.LEFT));
			
			CellView cellView; 
			// For n columns the strip holds 2n+1 children: a leading separator, then each cell
			// followed by its own separator.
			for (int i = 0; i < this.columns.size(); i++) {
				// get the column and build the cell for that column
				ColumnInfo ci =this.columns.get(i);
				cellView  = new CellView(owner.context);
				cellView.setWidth(ci.width);
				cellView.setText(ci.caption);
				cellView.setWrapperGravity(ci.alignment);
				cellView.setGravity(ci.alignment);
				cellView.setBasePadding(new int[]{DataGrid.this.padding[0], DataGrid.this.padding[1], DataGrid.this.padding[2], DataGrid.this.padding[3]});
				cellView.attachToWrapper();
				cellViews.add(cellView);
				View headerCell = cellView.getWrapper();
				// Only columns with an action get the shared click listener. Their ColumnInfo
				// becomes the view tag that the listener reads.
				if (ci.action != null) {
					if (clickListener == null)
						clickListener = new HeaderClickListener();
					headerCell.setOnClickListener(clickListener);
					headerCell.setTag(ci);
				}
				contentLayout.addChildView(headerCell);

				// -
				contentLayout.addChildView(buildSeparatorCell(Gravity.CENTER));
			}
			contentLayout.applyBackground();
			applySkin();
			layout.addView(contentLayout, lp);

			footerView = buildLineCell();
			layout.addView(footerView);

			// A visibility set before building is applied now.
			if (!visible){
				this.headerView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			}
			return layout;
		}

		/**
		 * Does nothing until the view is built. A null skin clears the strip background and each
		 * caption cell's skin.
		 */
		private void applySkin() {
			if (contentLayout == null) {
				return;
			}
			Drawable bg = null;

			if (skin != null) {
				bg = skin.createDrawable();
			}
			contentLayout.setBackgroundDrawable(bg);

			for (CellView view : cellViews) {
				if (skin != null) {
					skin.apply(view);
				}
				else {
					DrawableStyle.clearSkin(view);
				}
			}
		}

		public void release() {
			if (cellViews != null) {
				cellViews.clear();
				cellViews = null;
			}

			if(contentLayout != null) {
				contentLayout.releaseResources();
				contentLayout = null;
			}

			if (layout != null) {
				layout.removeAllViews();
				layout = null;
			}

			if (columns != null) {
				columns.clear();
				columns = null;
			}
			headerView = null;
			footerView = null;
		}
		
		final class HeaderClickListener implements OnClickListener {
			private Header owner;

			public HeaderClickListener() {
				owner = Header.this;
			}

			@Override
			public void onClick(View v) {
				// The tag set in buildView gives the clicked column, and its key goes to that
				// column's action.
				ColumnInfo info = (ColumnInfo) v.getTag();
				info.action.onColumnAction(info.key);
			}
		}
	}

	/**
	 * Holds one record's values and per-cell skins keyed by column key, and builds its view lazily
	 * from the header's columns.
	 */
	public final class Row{
		private DataGrid owner;
		LinearLayout layout;
		private Header model;

		private HashMap<String, View> cellViews;
		Hashtable<String, String> attributes;
		private Hashtable<String, DrawableStyle> cellSkins;
		// Internal field. This is to have a row lazily initiate the drawable from the parent
		// style and re-use it.
		private Drawable rowBackground;
		/**
		 * Row-specific skin; it takes precedence over the alternate skin and the grid row skin.
		 */
		private DrawableStyle rowSkin;

		private GestureBoxLayout contentLayout;
		/**
		 * Position in the grid's row list; its parity decides whether the alternate skin applies.
		 */
		int index;
		private boolean selected;

		public Row(Header header){
			owner = DataGrid.this;
			this.attributes = new Hashtable<String, String>();
			this.cellSkins = new Hashtable<String, DrawableStyle>();
			this.selected = false;
			this.model = header;
			// The map is sized to the column count, with a load factor of 1.0.
			this.cellViews = new HashMap<String, View>(model.columns.size(), 1.0F);
		}

		/**
		 * The value is stored even before the view exists. Once the view is built, a text cell
		 * shows it as text and an image cell uses it as an image source.
		 */
		public void setAttribute(String attr, String value){
			attributes.put(attr, value);
			if (layout != null){
				View v = cellViews.get(attr);
				if(v instanceof CellView){
					((CellView) v).setText(value);
				}
				else if(v instanceof ViewRegistry) {
					((ViewRegistry) v).setImageSource(value);
				}
			}
		}

		public void setRowSkin(DrawableStyle style) {
			if (rowSkin != style) {
				rowSkin = style;
				rowBackground = null;
				if (layout != null) {
					applyRowSkin();
				}
			}
		}
		
		/**
		 * A null style removes the cell's own skin and repaints the row, so the cell falls back to
		 * the row's style.
		 */
		public void setCellSkin(String attr, DrawableStyle style){
			if (style != null)
				cellSkins.put(attr, style);
			else
				cellSkins.remove(attr);

			if (layout != null){
				View view = cellViews.get(attr);
				if (view instanceof CellView) {
					CellView cellView = (CellView) view;
					cellView.setNormalSkin(style);
					cellView.refreshSkin();
					// If we are clearing cell specific skin, we shall apply the
					// original row / alternate-row skins on the cell to revert
					// back to the original state
					if (style == null) {
						applyRowSkin();
					}
				}
			}
		}

		protected View buildView(){
			if (layout != null)
				return layout;
			
			layout = new LinearLayout(owner.context);
			layout.setOrientation(LinearLayout.VERTICAL);

			CellView cellView; 
			contentLayout = new GestureBoxLayout(owner.context);
			LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			contentLayout.setLayoutParams(lp);
			
			// Follows alternate structure as
			// |      1      -       2       -       3    |
			contentLayout.addChildView(buildSeparatorCell(Gravity.LEFT));

			for (int i = 0; i < this.model.columns.size(); i++) {
				// get the column and build the cell for that column
				ColumnInfo ci =this.model.columns.get(i);
				// the attribute may already have been set before the view is built
				String value = attributes.get(ci.key);
				View viewToAdd = null;
				// A text column gets a single-line cell ending in an ellipsis. Any other type
				// becomes a ViewRegistry that takes the value as an image source.
				if (ci.type == CellType.CELL_TYPE_TEXT) {
					cellView = new CellView(owner.context);
					cellView.setSingleLine(true);
					cellView.setEllipsize(TextUtils.TruncateAt.END);
					cellView.setWrapperGravity(ci.alignment);
					cellView.setGravity(ci.alignment);
					cellView.setBasePadding(new int[]{DataGrid.this.padding[0], DataGrid.this.padding[1], DataGrid.this.padding[2], DataGrid.this.padding[3]});
					if(value != null) {
						cellView.setText(value);
					}
					cellView.setWidth(ci.width);
					cellView.attachToWrapper();
					viewToAdd = cellView.getWrapper();
					cellViews.put(ci.key, cellView);
				} else {
					ViewRegistry vr = new ViewRegistry(owner.context);
					vr.setReferenceWidth(ci.width);
					vr.setGravity(ci.alignment);
					vr.setPadding(DataGrid.this.padding[0], DataGrid.this.padding[1], DataGrid.this.padding[2], DataGrid.this.padding[3]);
					if (value != null) {
						vr.setImageSource(value);
					}
                    vr.prepareBoxLayout();
					cellViews.put(ci.key, vr);
					viewToAdd = vr.getLayoutView();
				}
				contentLayout.addChildView(viewToAdd);
				// -
				contentLayout.addChildView(buildSeparatorCell(Gravity.CENTER));
			}
			contentLayout.applyBackground();
			// Applied before the strip is added, so the row shows its resolved skin at once.
			applyRowSkin();
			layout.addView(contentLayout, lp);

			layout.addView(buildLineCell());

			// Focusable so focus changes reach the shared RowListener; the tag lets that listener
			// find this Row from the view.
			layout.setFocusable(true);
			layout.setOnFocusChangeListener(focusListener);
			layout.setOnClickListener(focusListener);
			layout.setTag(this);

			return layout;
		}

		/**
		 * Clears text cell backgrounds and releases image cells, then drops the views, the skins
		 * and the cached background. The shared header is released too.
		 */
		public void release(){
			if (cellViews != null) {
				Collection<View> values = cellViews.values();
				for (View value : values) {
					if (value instanceof CellView) {
						((CellView)value).clearBackground();
					} else if (value instanceof ViewRegistry) {
						((ViewRegistry) value).release();
					}
				}
				cellViews.clear();
				cellViews = null;
			}

			if(contentLayout != null) {
				contentLayout.setBackgroundDrawable(null);
				contentLayout.releaseResources();
			}

			if (layout != null) {
				layout.removeAllViews();
				layout = null;
			}
			if (model != null) {
				model.release();
			}

			if (cellSkins != null) {
				cellSkins.clear();
				cellSkins = null;
			}
			rowSkin = null;
			rowBackground = null;
		}

		/**
		 * Shows the shared focus drawable and applies the grid skin to text cells without their
		 * own skin. Image cells and cells with their own skins are left unchanged.
		 */
		public void applyFocusedSkin(){
			contentLayout.setBackgroundDrawable(focusDrawable);
			Collection<View> views = cellViews.values();
			for (View view : views) {
				if (!(view instanceof CellView)) {
					continue;
				}
				CellView cellView = (CellView) view;
				if (cellView.getNormalSkin() != null)
					continue;
				if (skin != null)
					skin.apply(cellView);
			}
		}

		/**
		 * Same as applyFocusedSkin but with the selection drawable.
		 */
		public void applySelectedSkin(){
			contentLayout.setBackgroundDrawable(unfocusDrawable);
			Collection<View> views = cellViews.values();
			for (View view : views){
				if (!(view instanceof CellView))
					continue;
				CellView cellView = (CellView) view;
				if (cellView.getNormalSkin() != null)
					continue;
				if (skin != null)
					skin.apply(cellView);
			}
		}

		public void applyRowSkin() {
			// Use the row specific skin if set, otherwise the alternate row skin
			// on odd rows when available, otherwise the grid's row skin
			DrawableStyle style = rowSkin;
			if (rowSkin == null) {
				// With an alternate skin set, index 3 uses it and index 4 falls back to the grid
				// row skin.
				if (alternateRowSkin != null && (index % 2) != 0) {
					style = alternateRowSkin;
				}
				else {
					style = owner.rowSkin;
				}
			}
			// Row background fill
			if(style != null) {
				// The drawable is created once per row and reused until a skin change clears
				// rowBackground.
				if(rowBackground == null) {
					rowBackground = style.createDrawable();
				}
			}
			contentLayout.setBackgroundDrawable(rowBackground);
			// Cell specific background fill
			for (String attr : this.cellViews.keySet()) {
				View view = cellViews.get(attr);
				if (!(view instanceof CellView))
				{
					continue;
				}
				
				CellView cellView = (CellView)view;
				// A cell's own skin wins over the row style; with neither, the cell's skin is
				// cleared.
				DrawableStyle cellSkin = cellSkins.get(attr);
				if(cellSkin != null)
				{
					cellView.setNormalSkin(cellSkin);
					cellView.refreshSkin();
				}
				else if(style != null)
				{
					style.apply(cellView);
				}
				else
				{
					DrawableStyle.clearSkin(cellView);
				}
			}
		}
	}

	/**
	 * One instance serves every row layout and finds the Row through the view tag.
	 */
	private final class RowListener implements OnFocusChangeListener, OnClickListener {
		private DataGrid owner;

		private RowListener() {
			owner = DataGrid.this;
		}

		@Override
		public void onFocusChange(View view, boolean focused) {
			Row row = (Row) view.getTag();
			// Focus overrides selection
			if (focused) {
				// A selected row keeps its selection background through focus changes.
				if (!row.selected)
					row.applyFocusedSkin();
			} else {
				if (!row.selected)
					row.applyRowSkin();
			}
		}

		@Override
		public void onClick(View v) {
			Row row = (Row) v.getTag();
			// In mode 2 a click on a selected row deselects it. In mode 1, clicking the selected
			// row again changes nothing.
			if (row.selected){
				if (owner.selectionMode == 2){
					owner.selectedRows.remove(v);
					row.applyRowSkin();
					row.selected = false;
					owner.selectedRow = (LinearLayout)v;
				}
			}
			else{
				// In mode 1 the previous row is unselected and repainted before the clicked row
				// takes its place.
				if (owner.selectionMode == 2)
					owner.selectedRows.add((LinearLayout)v);
				else{
					if (owner.selectedRow != null){
						Row old = (Row)owner.selectedRow.getTag();
						old.selected = false;
						old.applyRowSkin();
					}
				}
				owner.selectedRow = (LinearLayout)v;
				row.applySelectedSkin();
				row.selected = true;
			}			

			// The grid's click listener hears every row click, after the selection has been
			// updated.
			if (owner.clickListener != null)
				owner.clickListener.onClick(v);
		}
	}

	/**
	 * Type codes for columns: type 1 builds text cells, and any other nonzero type builds image
	 * cells.
	 */
	public static final class CellType {
		public static final int CELL_TYPE_TEXT = 1;
		public static final int CELL_TYPE_WIDGET = 2;
		protected CellType() {}
	}

	public interface ColumnActionListener {
		public void onColumnAction(String key);
	}

	public final class ColumnInfo {
		private DataGrid owner;
		private String key;
		private int width;
		private String caption;
		private int alignment;
		private int type;
		private boolean sortable ;
		ColumnActionListener action;

		/**
		 * A type of 0 is rejected with a RuntimeException.
		 */
		public ColumnInfo(int columnType) {
			owner = DataGrid.this;
			sortable = false;
			if (columnType == 0) {
				throw new RuntimeException("ColumnInfo type can not be empty");
			}
			type = columnType;
		}

		public void setKey(String id) {
			key = id;
		}

		public String getKey() {
			return key;
		}

		public void setWidth(int w) {
			width = w;
		}

		public int getWidth() {
			return width;
		}

		public void setCaption(String text) {
			caption = text;
		}

		public void setAlignment(int align) {
			alignment = align;
		}

		public int getAlignment() {
			return alignment;
		}

	}

	@Override
	public long getDefaultWidth() {
		return LayoutDefaults.getDefaultLength("DataGridWidth");
	}

	@Override
	public long getDefaultHeight() {
		return LayoutDefaults.getDefaultLength("DataGridHeight");
	}

	@Override
	public void setFocusable2(boolean focusable) {
		scrollable = focusable;
	}

	@Override
	public boolean hasFocus2() {
		return scrollable;
	}

	@Override
	public String getLabel() {
		return "KonyDataGrid";
	}

	/**
	 * Last percentage passed to setTabIndex, reused by resetFocus.
	 */
	private int scalePercent;

	// Scales the originally set padding by the given percentage
	@Override
	public void setTabIndex(int scale) {
		scalePercent = scale;
		if (paddingRect  != null) {
			int left= paddingRect.left;
			int top = paddingRect.top;
			int right = paddingRect.right;
			int bottom = paddingRect.bottom;
			// Multiplication comes before division and the result is truncated: a left padding of
			// 10 at scale 75 gives 10*75/100 = 7.
			padding[0] = left * scale/100;
			padding[1] = top * scale/100;
			padding[2] = right *scale/100;
			padding[3] = bottom *scale/100;
		}
		// Runs even when paddingRect is null, pushing the current values unchanged.
		applyPadding();
	}

	@Override
	public void resetFocus() {
		// Reapplies the stored scale to the unscaled padding.
		setTabIndex(scalePercent);

	}
    /**
     * Edits the attached params in place, then gives each text cell an equal share per row: a
     * height of 300 with 3 rows makes each cell 100.
     */
    public void setHeight2(int height) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = height;
        for (Row r : rows)
        {
            if (r.cellViews != null)
            {
                Collection<View> views = r.cellViews.values();
                for (View view : views)
                {
                    if (view instanceof CellView)
                        ((CellView) view).setHeight(height/rows.size());
                }
            }
        }
    }
    /**
     * Edits the attached params in place, then splits the width over each row's cell count,
     * ignoring separators: 300 across 3 cells gives each text cell 100.
     */
    public void setWidth(int width) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = width;
        for (Row r : rows)
        {
            if (r.cellViews != null)
            {
                Collection<View> views = r.cellViews.values();
                for (View view : views)
                {
                    if (view instanceof CellView)
                        ((CellView) view).setWidth(width / r.cellViews.size());
                }
            }
        }
    }
}
