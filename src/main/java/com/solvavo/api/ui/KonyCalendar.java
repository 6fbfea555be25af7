/*
 * Implements a tappable date field: a text view and an icon sit in a container inside a
 * CalendarLayout, which getView hands out as the widget root. A tap runs onEnable, which opens a
 * date-picker dialog; the package's listener classes read and write this object's fields to store
 * the picked date, clear the dialog reference and swap skins. notifyDateChanged turns year, month
 * and day into display text and pushes them to the optional DataSource. refreshLayout builds the
 * view tree once, after skins and icon position are set.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.AppSettings;
import app.media.AppState;
import app.media.Refreshable;
import app.media.TouchListener;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class KonyCalendar extends TextView implements
		View.OnCreateContextMenuListener, WidgetView, FocusableWidget {

	/**
	 * Root view returned by getView; holds the container and forwards touch, layout and draw
	 * hooks.
	 */
	private CalendarLayout innerLayout;

	private LinearLayout container;

	/**
	 * Kept as fields so later setters can change one value and reapply the same params object.
	 */
	private LinearLayout.LayoutParams innerParams, containerParams,
			textParams, iconParams;

	/**
	 * Date fields use -1 for unset; month is zero-based, so notifyDateChanged reports month + 1.
	 */
	int year = -1;

	int month = -1;

	int day = -1;

	/**
	 * Last pattern given to setImageSource; the Clear menu item reapplies it.
	 */
	String datePattern = "dd/MM/yyyy";

	private String dateText = "";

	private int iconPosition;

	/**
	 * Both bounds start at epoch 0, which onEnable treats as no limit.
	 */
	private Calendar minDate = Calendar.getInstance();

	private Calendar maxDate = Calendar.getInstance();

	/**
	 * Null leaves the picker's own calendar-view setting untouched.
	 */
	private Boolean calendarViewShown = null;

	private String contentDescPrefix = "";

	/**
	 * Base padding from setPaddingArray, which setTabIndex scales by a percentage.
	 */
	private Rect padding = null;

	/**
	 * Reset to false when the dialog opens and set to true by DateSetListener.
	 */
	boolean userSelected = false;

	Refreshable eventHandler = null;

	BlurOverlay touchRipple = null;

	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(
			this);

	private DialogInterface.OnDismissListener dismissListener = new DismissListener(
			this);

	private DialogInterface.OnCancelListener cancelListener = new CancelListener(
			this);

	private View.OnClickListener clickListener = new ClickListener(this);

	private boolean attached = false;

	public View.OnFocusChangeListener focusListener = new FocusListener(this);

	SelectionListener selectionListener = null;

	/**
	 * Non-null while a picker exists; DateSetListener and DismissListener reset it, letting
	 * onEnable build a new one.
	 */
	DatePickerDialog dialog;

	/**
	 * Constructor; create inner layout
	 * 
	 * @param context
	 *            context of this
	 */
	public KonyCalendar(KonyMain context) {
		super(context);
		placeHolder = new ImageView(context);
		this.setId(111);
		placeHolder.setId(222);
		icon = DrawableStyle
				.loadImage("ic_cal_icon.png");
		innerLayout = new CalendarLayout(context);
		this.container = new LinearLayout(context);
		innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.container.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		innerLayout.setOnCreateContextMenuListener(this);
		innerLayout.setFocusable(true);
		innerLayout.setOnFocusChangeListener(focusListener);
		container.setOnClickListener(clickListener);
		setOnClickListener(clickListener);
		AppSettings settings = AppSettings
				.getInstance(KonyMain.getAppContext());
		// The locale key is split on underscore: en_US gives language en and country US, while fr
		// gives a language-only locale.
		String locale_key = settings.getCurrentLocale();
		String language_country_codes[] = locale_key.split("_");
		Locale locale;
		if (language_country_codes.length > 1) {
			locale = new Locale(language_country_codes[0],
					language_country_codes[1]);
		} else {
			locale = new Locale(language_country_codes[0]);
		}
		// The formatter starts with the default pattern; setImageSource later changes it in place.
		formatter = new SimpleDateFormat("dd/MM/yyyy", locale);
		// Zero millis marks both bounds as unset.
		maxDate.setTimeInMillis(0);
		minDate.setTimeInMillis(0);
		// setImportantForAccessibility exists from API 16; accessibility is then driven through
		// the container in updateContentDescription.
		if (KonyMain.sdkVersion >= 16) {
			this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			innerLayout
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	private DataSource stateHolder;

	private String nullText;

	/**
	 * Custom layout to maintain state of this
	 */
	final class CalendarLayout extends LinearLayout implements FocusableWidget {

		/**
		 * Set by setFocusable2 and returned by hasFocus2.
		 */
		private boolean touchHandled = false;

		/**
		 * Last percent passed to setTabIndex, reused by resetFocus.
		 */
		private int paddingPercent;

		private KonyCalendar owner;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            context
		 */
		public CalendarLayout(Context context) {
			super(context);
			this.owner = KonyCalendar.this;
		}

		@Override
		public final void resetFocus() {
			this.setTabIndex(this.paddingPercent);
		}

		@Override
		public final void setTabIndex(int percent) {
			int left, top, right, bottom;
			this.paddingPercent = percent;
			// Until setPaddingArray has run, only the percent is stored and padding is left alone.
			if (this.owner.padding != null) {
				left = this.owner.padding.left;
				top = this.owner.padding.top;
				right = this.owner.padding.right;
				bottom = this.owner.padding.bottom;
				// Each side scales by percent with integer division: padding 15 at 50 percent
				// gives 15 * 50 / 100 = 7.
				left *= percent;
				left /= 100;
				top *= percent;
				top /= 100;
				right *= percent;
				right /= 100;
				bottom *= percent;
				bottom /= 100;
				this.owner.setPadding(left, top, right, bottom);
			}
		}

		@Override
		public final void setFocusable2(boolean shouldIntercept) {
			this.touchHandled = shouldIntercept;
		}

		@Override
		public final boolean hasFocus2() {
			return this.touchHandled;
		}

		@Override
		public final void setSkin(DrawableStyle style) {
			this.owner.setSkin(style);
		}

		@Override
		public final void setHoverSkin(DrawableStyle style) {
			this.owner.setHoverSkin(style);
		}

		@Override
		public final void applySkin() {
			this.owner.applySkin();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent
		 * )
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			
			// While touches are blocked app-wide, returning true keeps every touch from the
			// children.
			if(AppState.isTouchBlocked()){
				return true;
			}
			// The interceptor only observes the event; the return value still comes from the
			// default handling.
			if (owner.touchInterceptor != null) {
				owner.touchInterceptor.handleTouch(event);
			}
			return super.onInterceptTouchEvent(event);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Keeps the ripple overlay's bounds in step with this layout after each layout pass.
			if (owner.touchRipple != null) {
				owner.touchRipple.layoutBlur(l, t, r, b);
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (owner.touchRipple != null) {
				owner.touchRipple.clearCache();
			}
		}

		@Override
		public String getLabel() {
			return "KonyCalendar";
		}
	}

	@Override
	public final void setPressListener(Refreshable listener) {
		this.eventHandler = listener;
	}

	@Override
	public final String getTextValue() {
		return this.dateText;
	}

	public final void notifyDateChanged() {
		// The DataSource gets each field, or nil when unset, before the early return, so a cleared
		// date is pushed too.
		if (stateHolder != null) {
			stateHolder.updateState(TouchEvents.DAY,
					(day != -1) ? new Double(day) : LuaNil.nil);
			stateHolder
					.updateState(TouchEvents.MONTH, (month != -1) ? new Double(
							month + 1) : LuaNil.nil);
			stateHolder.updateState(TouchEvents.YEAR,
					(year != -1) ? new Double(year) : LuaNil.nil);
			stateHolder.updateState(TouchEvents.DATE_FORMAT, formatter);
		}
		// Any unset field resets the text to the pattern through setImageSource instead of
		// formatting a date.
		if (year == -1 || month == -1 || day == -1) {
			this.setImageSource(datePattern);
			return;
		}
		Calendar cal = Calendar.getInstance();
		// Non-lenient, so impossible fields make cal.getTime throw rather than roll into the next
		// month.
		cal.setLenient(false);
		cal.set(year, month, day);
		this.dateText = formatter.format(cal.getTime());
		this.setDisplayText(this.dateText);
		// Called with false to reapply the normal skin once a date is shown.
		focusListener.onFocusChange(this, false);
		if (stateHolder != null) {
			stateHolder.updateState(TouchEvents.DATE_TEXT, this.dateText);
			// Six entries: day, month + 1, year, then three zeros; for month index 0 the table
			// holds 1.
			LuaTable selectedDate = new LuaTable(6, 0);
			selectedDate.list.add(
					(day != -1) ? new Double(day) : LuaNil.nil);
			selectedDate.list.add(
					(month != -1) ? new Double(month + 1) : LuaNil.nil);
			selectedDate.list.add(
					(year != -1) ? new Double(year) : LuaNil.nil);
			selectedDate.list.add(0D);
			selectedDate.list.add(0D);
			selectedDate.list.add(0D);
			stateHolder.updateState(TouchEvents.DATE_COMPONENTS, selectedDate);
		}
	}

	private ImageView placeHolder;

	private Drawable icon;

	/**
	 * Sets icon to displayed picture
	 */
	private void updateIcon() {
		placeHolder.setImageDrawable(icon);
	}

	@Override
	public final void onEnable() {
		// Returns at once without a live, non-finishing activity, since the dialog needs one as
		// its context.
		KonyMain mainContext = KonyMain.getActContext();
		if (mainContext == null
				|| (mainContext != null && mainContext.isFinishing())) {
			return;
		} else {
			mainContext = KonyMain.getActContext();
		}
		mainContext.hideSoftKeyboard();
		// Shows the focus skin while picking; DismissListener restores the normal skin.
		focusListener.onFocusChange(this, true);
		userSelected = false;
		// Only one dialog at a time; a tap while one exists only repeats the steps above.
		if(dialog==null){
		int nYear=year;
		int nMonth=month;
		int nDay=day;
		// A stored date is used only if year is at least 1900, month is non-negative and day is
		// positive; otherwise the picker opens on today.
		if(year>=1900&&month>=0&&day>0){
			
		}
		else{
			Calendar c = Calendar.getInstance();
			nYear = c.get(Calendar.YEAR);
			nMonth = c.get(Calendar.MONTH);
			nDay = c.get(Calendar.DAY_OF_MONTH);
		}
		KonyMain  context = KonyMain.getActContext();
		if(context!=null)
		{
			dialog = new KonyDatePickerDialog(this, context,
					dateSetListener, nYear, nMonth, nDay);
		

		dialog.setOnCancelListener(cancelListener);
		dialog.setOnDismissListener(dismissListener);
		// getDatePicker needs API 11.
		if (KonyMain.sdkVersion >= 11 && dialog != null) {
			DatePicker datePicker = (DatePicker) dialog.getDatePicker();
			if (calendarViewShown != null) {
				datePicker.setCalendarViewShown(calendarViewShown.booleanValue());
			}
			// When min exceeds max, only min applies; this covers a set min with an unset max of
			// 0. With both at 0, neither bound is set.
			if (minDate.getTimeInMillis() > maxDate
					.getTimeInMillis()) {
				datePicker.setMinDate(minDate.getTimeInMillis());
			} else {
				if (minDate.getTimeInMillis() > 0) {
					datePicker.setMinDate(minDate.getTimeInMillis());
				}
				if (maxDate.getTimeInMillis() > 0) {
					datePicker.setMaxDate(maxDate.getTimeInMillis());
				}
			}
		}
		dialog.show();
		CommonUtil.setFilterTouchesWhenObscured(dialog);
		}
		}
	}

	@Override
	public final void onDisable() {
		// cancel fires CancelListener, which refreshes eventHandler, and then DismissListener.
		if ((dialog != null)&&(dialog.isShowing())) {
			dialog.cancel();
		}
	}

	private DrawableStyle normalSkin;

	@Override
	public final void setSkin(DrawableStyle style) {
		this.normalSkin = style;
		// Both backgrounds are built once in the skin setters and reused by setBordered.
		background = this.normalSkin.createBackground(true);
	}

	private DrawableStyle focusSkin;

	@Override
	public final void setHoverSkin(DrawableStyle style) {
		this.focusSkin = style;
		focusBackground = style.createBackground(true);
	}

	@Override
	public final void setBordered(boolean focused) {
		// Unfocused always applies the normal skin, so setSkin must have run; focused changes
		// nothing unless a hover skin was set.
		if (!focused) {
			this.normalSkin.applyTo(this);
			this.container.setBackgroundDrawable(background);
		} else if (this.focusSkin != null) {
			this.focusSkin.applyTo(this);
			this.container.setBackgroundDrawable(focusBackground);
		}
	}

	@Override
	public final void setBoundsArray(int[] bounds) {
		int left = bounds[0];
		int top = bounds[1];
		int right = bounds[2];
		int bottom = bounds[3];
		// Only the margins from bounds are applied, into innerParams, which are then reapplied to
		// innerLayout.
		LayoutUtil.applyMargins(bounds, innerLayout, innerParams);
		innerLayout.setLayoutParams(innerParams);
	}

	@Override
	public final void setPaddingArray(int[] padding) {
		// Stored so setTabIndex can later scale from these base values.
		this.padding = new Rect(padding[0],
				padding[1], padding[2],
				padding[3]);
		this.setPadding(padding[0],
				padding[1], padding[2],
				padding[3]);
	}

	@Override
	public final int getWeightIndex() {
		// Returns the year, or -1 when unset.
		return (int) this.year;
	}

	/*
	 * Return month number in calendar. Note, this index starts at 0
	 */
	@Override
	public final int getMonth() {
		return (int) this.month;
	}

	/*
	 * Return day in calendar
	 */
	@Override
	public final int getDay() {
		return (int) this.day;
	}

	/**
	 * Sets date
	 * 
	 * @param day
	 *            date
	 * @param month
	 *            month number. Value should start from 0
	 * @param year
	 *            year
	 */
	@Override
	public final void setColorRgb(int day, int month, int year) {
		// Month is zero-based, as in Calendar; notifyDateChanged then updates the text and state.
		this.month = month;
		this.day = day;
		this.year = year;
		notifyDateChanged();
	}

	/**
	 * Function for get month number given the month name
	 * 
	 * @param month
	 *            name
	 * @return month index starting at 0, or -1 if the name is unknown
	 */
	public static int parseMonth(String month) {
		// Matches exact three-letter abbreviations in any case: Mar gives 2, while March gives -1.
		month = month.toLowerCase();
		String[] allmonths = { "jan", "feb", "mar", "apr", "may", "jun",
				"jul", "aug", "sep", "oct", "nov", "dec" };
		for (int i = 0; i < allmonths.length; i++) {
			if (allmonths[i].equals(month)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Checks the validity of the date
	 * 
	 * @param day
	 *            date
	 * @param month
	 *            month
	 * @param year
	 *            year
	 * @return true or false
	 */
	public static boolean isValidDate(int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		// Non-lenient, so getTime throws on out-of-range fields: day 31 with month 3 fails, as
		// that month has 30 days.
		cal.setLenient(false);
		cal.set(year, month, day);
		try {
			cal.getTime();
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * Clears text inside calendar
	 */
	@Override
	public final void clear() {
		// Reset date
		year = -1;
		month = -1;
		day = -1;
		this.dateText = "";
		// notifyDateChanged pushes nils to the DataSource and shows the pattern; the lines after
		// then replace that text with nullText when one is set.
		notifyDateChanged();
		if (stateHolder != null) {
			stateHolder.updateState(TouchEvents.DATE_TEXT, this.dateText);
		}
		if (this.nullText != null) {
			this.setDisplayText(this.nullText);
		} else {
			this.setDisplayText(formatter.toPattern());
		}
	}

	private SimpleDateFormat formatter;

	/**
	 * Sets date format pattern
	 * 
	 * @param pattern
	 *            pattern
	 */
	@Override
	public final void setImageSource(String pattern) {
		this.datePattern = pattern;
		if (this.nullText != null) {
			this.setDisplayText(this.nullText);
		} else {
			this.setDisplayText(pattern);
		}
		// applyPattern throws IllegalArgumentException on a bad pattern; isValidPattern checks one
		// without throwing.
		formatter.applyPattern(pattern);
	}

	/**
	 * Show or hides the calendar
	 * 
	 * @param scrollbar
	 *            when -1, the container is gone unless visible
	 * @param visibility
	 *            view visibility to apply
	 */
	@Override
	public final void setSize(int scrollbar, int visibility) {
		this.setVisibility(visibility);
		// With -1, INVISIBLE on the container becomes GONE, so it gives up its space; other values
		// pass through unchanged.
		if (scrollbar == -1) {
			this.container.setVisibility(visibility == View.VISIBLE ? 
				View.VISIBLE: View.GONE);
		} else {
			this.container.setVisibility(visibility);
		}
		this.innerLayout.setVisibility(visibility);
	}

	@Override
	public final void setWeight(float weight) {
		// Zero width plus a weight lets the parent LinearLayout share out space by weight.
		this.innerParams.width = 0;
		this.innerParams.weight = weight;
		this.innerLayout.setLayoutParams(this.innerParams);
	}

	@Override
	public final void setHeight(int height) {
		this.innerParams.height = height;
		this.innerLayout.setLayoutParams(this.innerParams);
	}

	@Override
	public final void setLocked(boolean stretchedHorizontal) {
		this.innerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		this.containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Weight 1 lets the text fill the width left beside the icon.
		this.textParams.weight = 1f;
		this.setLayoutParams(this.textParams);
		this.container.setLayoutParams(containerParams);
		this.innerLayout.setLayoutParams(this.innerParams);
	}

	@Override
	public final void setLeftPadding(int gravity) {
		this.innerParams.gravity = gravity;
		this.innerLayout.setGravity(gravity);
	}

	@Override
	public final void setRightPadding(int gravity) {
		this.setGravity(gravity);
	}

	@Override
	public final void refreshLayout() {
		// Runs once; attached stops a second addView of the container, which already has a parent.
		if (this.attached) {
			return;
		}
		this.innerLayout.addView(this.container, containerParams);
		this.innerLayout.setLayoutParams(innerParams);
		// onDetach fills the container with icon and text; applySkins then needs setSkin to have
		// run, since setBordered(false) uses normalSkin.
		this.onDetach();
		this.applySkins();
		this.attached = true;
	}

	@Override
	public final void applySkin() {
		applySkins();
	}

	private void applySkins() {
		int normalPad = 0, focusPad = 0;
		if (this.normalSkin != null) {
			normalPad = this.normalSkin.getBorderWidth();
		}
		if (this.focusSkin != null) {
			focusPad = this.focusSkin.getBorderWidth();
		}
		// The margin equals the wider of the two skin borders, so it stays the same whichever skin
		// is active: borders 2 and 3 give 3 on every side.
		if (normalPad > focusPad) {
			this.textParams.setMargins(normalPad, normalPad,
					normalPad, normalPad);
		} else {
			this.textParams.setMargins(focusPad, focusPad, focusPad,
					focusPad);
		}
		updateIcon();
		this.setBordered(false);
	}

	@Override
	public final void onDetach() {
		// Children are removed first so the order can be rebuilt; adding a view that still has a
		// parent throws.
		if (this.container.getChildCount() > 0) {
			this.container.removeAllViews();
		}
		// Position 1 puts the icon before the text; any other value puts it after.
		if (this.iconPosition == 1) {
			this.container.addView(placeHolder, iconParams);
			this.container.addView(this, textParams);
		} else {
			this.container.addView(this, textParams);
			this.container.addView(placeHolder, iconParams);
		}
	}

	@Override
	public final View getView() {
		return this.innerLayout;
	}

	@Override
	public final View getFocusView() {
		// Stretches the container to fill innerLayout and gives the text the remaining width
		// before returning the root.
		this.containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		this.containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		this.container.setLayoutParams(containerParams);
		this.textParams.weight = 1f;
		this.setLayoutParams(textParams);
		placeHolder.setAdjustViewBounds(true);
		return this.innerLayout;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android
	 * .view.ContextMenu, android.view.View,
	 * android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Clear resets day, month and year to -1 and restores the pattern text through
		// MenuItemClickListener.
		MenuItem item = menu.add("Clear");
		item
				.setOnMenuItemClickListener(new MenuItemClickListener(this));
	}

	@Override
	public final void cleanup() {
		// Dismissing fires DismissListener, which also clears the dialog field.
		if (dialog != null) {
			dialog.dismiss();
		}
		// Callbacks are detached before release so the drawables no longer reference this view.
		if (focusBackground != null) {
			focusBackground.setCallback(null);
		}
		DrawableStyle.release(focusBackground);
		if (background != null) {
			background.setCallback(null);
		}
		DrawableStyle.release(background);
		touchInterceptor = null;
		// onResize detaches and drops the ripple overlay.
		this.onResize();
	}

	@Override
	public final void setData(Object imagePath) {
		// A String is loaded as an image name and always replaces the icon; other types replace it
		// only when toDrawable returns non-null.
		if (imagePath instanceof String) {
			icon = DrawableStyle.loadImage((String) imagePath);
			placeHolder.setImageDrawable(icon);
			return;

		}
		Drawable d = DrawableStyle.toDrawable(imagePath);
		if (d != null) {
			icon = d;
			placeHolder.setImageDrawable(d);
		}

	}

	@Override
	public final void setTopPadding(int type) {
		this.iconPosition = type;
	}

	@Override
	public final void setCollapsed(boolean enable) {
		// Enabling restores the shared clickListener on all three views; disabling removes it
		// along with clickability and focus.
		if (enable) {
			container.setOnClickListener(clickListener);
			this.setOnClickListener(clickListener);
			placeHolder.setOnClickListener(clickListener);
		} else {
			container.setOnClickListener(null);
			this.setOnClickListener(null);
			placeHolder.setOnClickListener(null);
		}
		this.innerLayout.setClickable(enable);
		this.container.setClickable(enable);
		this.innerLayout.setLongClickable(enable);
		this.innerLayout.setFocusable(enable);
		this.container.setFocusable(enable);
		this.setClickable(enable);
		this.placeHolder.setClickable(enable);
	}

	// This method sets and applies the display text for all the cases
	private void setDisplayText(String text) {
		// The skin matching the current focus formats the text; contentDescPrefix goes before the
		// raw text in the description.
		if (this.hasFocus()) {
			this.setText(this.focusSkin.formatText(text.toString()));
		} else {
			this.setText(this.normalSkin.formatText(text.toString()));
		}
		updateContentDescription(contentDescPrefix + text.toString());
	}

	/**
	 * Sets selection listener
	 * 
	 * @param listener
	 *            listener
	 */
	@Override
	public final void setTouchListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	@Override
	public final void setAltText(String nullText) {
		this.nullText = nullText;
		// Null falls back to showing the current formatter pattern.
		if (this.nullText != null) {
			this.setDisplayText(this.nullText);
		} else {
			this.setDisplayText(formatter.toPattern());
		}
	}

	@Override
	public final void setFocus() {
		// requestFocus fails in touch mode unless the view is focusable in touch mode, so that is
		// enabled just for this call.
		this.innerLayout.setFocusableInTouchMode(true);
		this.innerLayout.requestFocus();
		this.innerLayout.setFocusableInTouchMode(false);
	}

	/**
	 * Function to check whether the given pattern is valid or not
	 * 
	 * @param pattern
	 *            date format pattern
	 * @return true if the pattern can be applied
	 */
	public static boolean isValidPattern(String pattern) {
		// A separate formatter, so a failing check leaves this calendar's formatter untouched.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		boolean status = true;
		try {
			simpleDateFormat.applyPattern(pattern);
		} catch (IllegalArgumentException e) {
			KonyApplication.getLogger().log(
					0, "KonyCalendar", pattern
							+ " date format pattern is not valid "
							+ e.toString());
			status = false;
		}
		return status;
	}

	@Override
	public final void setHint(String hint) {
		if (hint != null) {
			this.contentDescPrefix = hint;
			// The hint is stored as a prefix and placed before the current text.
			updateContentDescription(this.contentDescPrefix + this.getText());
		} else {
			updateContentDescription(null);
		}
	}

	@SuppressLint("NewApi")
	private void updateContentDescription(String description) {
		if (KonyMain.sdkVersion > 3) {
			if (description != null) {
				container.setContentDescription(description);
				if (KonyMain.sdkVersion >= 16) {
					container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				// On API 16 and up, null hides the container from accessibility and resets the
				// prefix; older levels blank the description instead.
				if (KonyMain.sdkVersion >= 16) {
					this.contentDescPrefix = "";
					container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					container.setContentDescription("");
				}
			}
		}
	}

	@Override
	public final void setShadowColor(int minDay, int minMonth, int minYear) {
		// Minimum date at midnight, with hours, minutes and seconds zeroed.
		minDate.set(minYear, minMonth, minDay, 0, 0, 0);
	}

	@Override
	public final void setBorderColor(int maxDay, int maxMonth, int maxYear) {
		// Only the date fields are set; the time of day stays from the previous value.
		maxDate.set(maxYear, maxMonth, maxDay);
	}

	@Override
	public final void onShow() {
		// Zero marks the minimum as unset for the next dialog.
		minDate.setTimeInMillis(0);
	}

	@Override
	public final void onHide() {
		// Zero marks the maximum as unset for the next dialog.
		maxDate.setTimeInMillis(0);
	}

	public final void setCalendarViewShown(Boolean calendarViewShown) {
		this.calendarViewShown = calendarViewShown;
	}

	@Override
	public void setWidgetDataSource(DataSource stateHolder) {
		// Receives every date update from notifyDateChanged and clear.
		this.stateHolder = stateHolder;
	}

	TouchListener touchInterceptor;

	@Override
	public final void setLayoutListener(TouchListener listener) {
		this.touchInterceptor = listener;

	}

	@Override
	public void resetFocus() {
		innerLayout.resetFocus();
	}

	@Override
	public void setTabIndex(int percent) {
		innerLayout.setTabIndex(percent);
	}

	@Override
	public void setFocusable2(boolean shouldIntercept) {
		innerLayout.setFocusable2(shouldIntercept);
	}

	@Override
	public boolean hasFocus2() {
		return innerLayout.hasFocus2();
	}

	private Drawable focusBackground = null;

	private Drawable background = null;

	@Override
	public void setPosition(float x, float y) {
		// The overlay is created on first use and kept until onResize drops it.
		if (touchRipple == null) {
			touchRipple = new BlurOverlay();
		}
		touchRipple.attachToView(innerLayout, x, (int) y);
	}

	@Override
	public void onResize() {
		if (touchRipple != null) {
			touchRipple.detachFromView();
			touchRipple = null;
		}
	}

	@Override
	public String getLabel() {
		return "KonyCalendar";
	}
}
