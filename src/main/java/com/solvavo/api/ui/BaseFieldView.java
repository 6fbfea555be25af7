/*
 * Keeps two dates: the chosen day, month and year, and the month on screen. The navigation buttons
 * and swipes move the shown month without touching the choice. buildLayout makes the 42 cells
 * once, and from then on refreshGrid only relabels them; every change to either date calls it. A
 * tap writes the cell's date into the choice, redraws, then calls onItemSelected, so subclasses
 * read the new date through the getters. Each drawable getter falls back to a fixed colour when
 * its skin is unset or yields nothing.
 */
package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.Calendar;

import app.media.AppSettings;
import app.media.CalendarDayView;
import app.media.CalendarNames;
import app.media.Refreshable;
import app.media.TouchListener;

/**
 * The grid calendar behind a date field (PopupGridCalendar): this view is a month of
 * CalendarDayView cells under the month's name and the weekday names, with buttons (and swipes)
 * to the previous and the next month. A tapped day becomes the grid's date and the field is told
 * through onItemSelected. Months run from 0, as in Calendar; day, month and year are -1 while no
 * date is chosen. The field's own look and layout are the abstract members.
 */
public abstract class BaseFieldView extends LinearLayout {
	/** The app strings that name the months, January first. */
	public static final String[] MONTH_KEYS = {"platform.calendar.january", "platform.calendar.february",
			"platform.calendar.march", "platform.calendar.april", "platform.calendar.may", "platform.calendar.june",
			"platform.calendar.july", "platform.calendar.august", "platform.calendar.september",
			"platform.calendar.october", "platform.calendar.november", "platform.calendar.december"};
	/**
	 * Six weeks of seven days give 42 cells, enough for any month: a 31-day month starting on a
	 * Saturday spans six weeks.
	 */
	private static final int WEEKS = 6;

	/** Told of the date the field shows (DataSource.updateState). */
	protected DataSource widgetState;

	/** The skins and text colours of the day cells in each state; -1 leaves the special colour unset. */
	public DrawableStyle defaultSkin, selectedSkin, focusedSkin, currentSkin, specialSkin, highlightedSkin,
			outlinedSkin, alternateSkin;
	public int defaultTextColor = Color.BLACK, selectedTextColor = Color.WHITE, focusedTextColor = Color.BLACK,
			currentTextColor = Color.BLACK, specialTextColor = -1, highlightedTextColor = Color.BLACK,
			outlinedTextColor = Color.BLACK, alternateTextColor = Color.GRAY;
	/** Whether the cells draw their text in their skin's font. */
	public boolean skinFontsEnabled = false;
	/** How far (px) a fling must run to change the month. */
	public float swipeMinDistance;

	private final KonyMain context;
	/**
	 * -1 in all three means no date is chosen; clear sets all three together, while setDate stores
	 * whatever it is given.
	 */
	private int year = -1, month = -1, day = -1;
	private int shownYear, shownMonth;
	/**
	 * Guards refreshGrid, which uses title and the cells, and keeps buildLayout to a single run.
	 */
	private boolean built = false;
	private TextView title;
	private final CalendarDayView[] days = new CalendarDayView[WEEKS * 7];
	private final CalendarDayView.DayClickListener dayListener = new CalendarDayView.DayClickListener() {
		@Override
		public void onDayClicked(CalendarDayView view) {
			Calendar date = view.getDate();
			// A cell outside the shown month carries its own date, so tapping a dimmed day chooses
			// that day while the shown month stays where it was.
			day = date.get(Calendar.DATE);
			month = date.get(Calendar.MONTH);
			year = date.get(Calendar.YEAR);
			// The grid is redrawn before onItemSelected, so the selection mark is already in place
			// when the field reacts.
			refreshGrid();
			onItemSelected();
		}
	};

	public BaseFieldView(KonyMain context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		swipeMinDistance = DrawableStyle.dpToPx(50);
		Calendar today = Calendar.getInstance();
		shownYear = today.get(Calendar.YEAR);
		shownMonth = today.get(Calendar.MONTH);
	}

	// ---- the grid's date ----

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Chooses the date and shows its month. */
	public void setDate(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
		// month must lie in 0..11, because refreshGrid indexes MONTH_KEYS with the shown month
		// once the grid is built.
		shownYear = year;
		shownMonth = month;
		refreshGrid();
	}

	public void clear() {
		// The shown month stays, so clearing does not jump back to today's month.
		day = month = year = -1;
		refreshGrid();
	}

	public void setWidgetDataSource(DataSource dataSource) {
		widgetState = dataSource;
	}

	// ---- the grid ----

	/** The grid, as the field's dialog shows it. */
	public View getView() {
		return this;
	}

	/** Builds the header, the weekday names and the cells, once. */
	public void buildLayout() {
		if (built) {
			return;
		}
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(navigationButton("<", -1));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the title take all the room left between the two arrows.
		header.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(navigationButton(">", 1));
		addView(header);
		LinearLayout names = new LinearLayout(context);
		// Weekday numbers 1 to 7 follow Calendar's numbering, where 1 is SUNDAY, the weekday
		// refreshGrid puts in the first column.
		for (int weekday = 1; weekday <= 7; weekday++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setText(CalendarNames.getWeekdayName(weekday));
			names.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(names);
		int textSize = DrawableStyle.dpToPx(14);
		for (int week = 0; week < WEEKS; week++) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < 7; i++) {
				// Each cell gets its position 0..41, week * 7 + column, and shares the one tap
				// listener.
				CalendarDayView cell = new CalendarDayView(this, context, week * 7 + i, textSize);
				cell.setListener(dayListener);
				days[week * 7 + i] = cell;
				row.addView(cell.getContainer());
			}
			addView(row);
		}
		built = true;
	}

	private View navigationButton(String text, final int months) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		int padding = DrawableStyle.dpToPx(12);
		button.setPadding(padding, padding, padding, padding);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(months);
			}
		});
		return button;
	}

	/** Readies the grid for showing: built, on the month of the date (or today's). */
	public void prepareLayout() {
		buildLayout();
		// Only a chosen date moves the shown month; with none, the month last browsed stays.
		if (year != -1) {
			shownYear = year;
			shownMonth = month;
		}
	}

	public void refreshLayout() {
		refreshGrid();
	}

	/** Puts the shown month's days (and the days of the weeks around it) in the cells. */
	public void refreshGrid() {
		if (!built) {
			return;
		}
		// A localized month name is preferred; a missing or empty one falls back to CalendarNames
		// with surrounding spaces trimmed.
		String name = AppSettings.getInstance(KonyMain.getAppContext()).getLocalizedValue(new Object[]{MONTH_KEYS[shownMonth]});
		title.setText((name != null && name.length() > 0 ? name : CalendarNames.getMonthName(shownMonth).trim()) + " " + shownYear);
		Calendar date = Calendar.getInstance();
		// clear resets every field, time of day included, so the date comes from the three values
		// alone.
		date.clear();
		date.set(shownYear, shownMonth, 1);
		// Steps back to the Sunday on or before the 1st. Example: when the 1st is a Wednesday,
		// DAY_OF_WEEK is 4, so the step is 4 - 1 = 3 days back, and a 1st on a Sunday steps back
		// 0.
		date.add(Calendar.DATE, -(date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		Calendar today = Calendar.getInstance();
		for (CalendarDayView cell : days) {
			int y = date.get(Calendar.YEAR), m = date.get(Calendar.MONTH), d = date.get(Calendar.DATE);
			cell.setDate(y, m, d, false, false, shownMonth);
			// Only the cell equal to the chosen date is marked, and it may be a dimmed day of a
			// neighbouring month; with no date, -1 matches no cell.
			cell.setSelected(y == year && m == month && d == day);
			cell.setCurrent(y == today.get(Calendar.YEAR) && m == today.get(Calendar.MONTH) && d == today.get(Calendar.DATE));
			cell.invalidate();
			// Each cell moves on one day, so the 42 cells run over consecutive dates across month
			// and year ends.
			date.add(Calendar.DATE, 1);
		}
	}

	private void showMonth(int months) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(shownYear, shownMonth, 1);
		// Calendar carries the year over: month 11 plus one gives month 0 of the next year, and
		// month 0 minus one gives month 11 of the year before.
		date.add(Calendar.MONTH, months);
		shownYear = date.get(Calendar.YEAR);
		shownMonth = date.get(Calendar.MONTH);
		refreshGrid();
	}

	/**
	 * A leftward swipe moves forward one month and a rightward one moves back.
	 */
	public void onSwipeLeft() {
		showMonth(1);
	}

	public void onSwipeRight() {
		showMonth(-1);
	}

	/** Applies the field's skins again. */
	public void applySkin2() {
		// Reapplying skins is only a redraw of the cells, so the skin fields must already hold the
		// new skins.
		refreshLayout();
	}

	public void cleanup() {
		// Only the data source is dropped; the views and the chosen date stay.
		widgetState = null;
	}

	// ---- what the cells draw ----

	/** The inset (px) of a cell's background within its square. */
	public int getDayInset() {
		return 1;
	}

	/** The pattern that the cells' spoken descriptions follow. */
	public String getDateFormat() {
		return "dd/MM/yyyy";
	}

	/** 1 leaves the days of the weeks' other months blank; 0 shows them dimmed. */
	public int getOtherMonthMode() {
		return 0;
	}

	private static Drawable background(DrawableStyle skin, int color) {
		// The fallback colour is used both when there is no skin and when the skin yields no
		// drawable.
		Drawable drawable = skin != null ? skin.createBackground(true) : null;
		return drawable != null ? drawable : new ColorDrawable(color);
	}

	public Drawable getDefaultDayDrawable() {
		return background(defaultSkin, Color.TRANSPARENT);
	}

	public Drawable getSelectedDayDrawable() {
		return background(selectedSkin, 0xFF1E64C8);
	}

	public Drawable getFocusedDayDrawable() {
		return background(focusedSkin, 0xFFB4CDF0);
	}

	public Drawable getCurrentDayDrawable() {
		return background(currentSkin, 0xFFDDDDDD);
	}

	public Drawable getSpecialDayDrawable() {
		// Unlike the other states, a special day has no fallback: with no specialSkin, or one that
		// yields no drawable, this returns null.
		return specialSkin != null ? specialSkin.createBackground(true) : null;
	}

	public Drawable getHighlightedDayDrawable() {
		return background(highlightedSkin, Color.TRANSPARENT);
	}

	public Drawable getOutlinedDayDrawable() {
		return background(outlinedSkin, Color.TRANSPARENT);
	}

	public Drawable getAlternateDayDrawable() {
		return background(alternateSkin, Color.TRANSPARENT);
	}

	// ---- the field, which shows the date and opens the grid ----

	/** A day of the grid was tapped; getDay, getMonth and getYear of this class give it. */
	protected abstract void onItemSelected();

	public abstract void startScroll(float x, float y);

	public abstract void stopScroll();

	/** Told when the grid's dialog is left without a pick. */
	public abstract void setCallback(Refreshable callback);

	public abstract String getDisplayText();

	/** Reports the field's date to widgetState. */
	public abstract void pushState();

	public abstract void showDialog();

	public abstract void dismissDialog();

	public abstract void setNormalSkin(DrawableStyle style);

	public abstract void setFocusedSkin(DrawableStyle style);

	public abstract void updateFocusSkin(boolean hasFocus);

	public abstract void applyBounds(int[] bounds);

	public abstract void setPadding(int[] padding);

	public abstract void setDatePattern(String pattern);

	public abstract void setPattern(String pattern);

	public abstract void setLabelPrefix(String prefix);

	public abstract void setVisibilityMode(int visibilityMode, int visibility);

	public abstract void setWeight(float weight);

	public abstract void setFillParent(boolean fillParent);

	public abstract void setContentGravity(int gravity);

	public abstract void setTextGravity(int gravity);

	public abstract void arrangeChildren();

	public abstract View getFillView();

	public abstract void setIcon(Object icon);

	public abstract void setIconPositionValue(int position);

	public abstract void setClickEnabled(boolean enabled);

	public abstract void setFocus();

	public abstract void setTouchListener(TouchListener listener);

	public abstract void refreshPadding();

	public abstract void setPaddingPercent(int percent);

	public abstract void setInteractive(boolean interactive);

	public abstract boolean isInteractive();
}
