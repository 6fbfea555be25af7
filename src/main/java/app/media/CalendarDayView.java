/*
 * Draws one square day cell of a calendar grid and reports taps, Enter or centre key presses and
 * horizontal flings to its owner and listener. Each day view sits inside its own ContainerLayout,
 * which forces a square size and can also hold one extra view; callers place getContainer() in the
 * grid, not the day view itself. The owner supplies the drawables, text colours, skins, inset and
 * date format, while setDate and the setters store flags that onDraw and drawText read on the next
 * draw. Background and text style are picked by the same precedence: selected or focused, then
 * current day, then special or dimmed, then plain.
 */
package app.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BaseFieldView;
import com.solvavo.api.ui.DrawableStyle;

import java.util.Calendar;

public final class CalendarDayView extends TextView {

	/**
	 * Receives the day whose tap, Enter or centre key press ended in a click; registered through
	 * setListener.
	 */
	public interface DayClickListener {
		void onDayClicked(final CalendarDayView view);
	}

	/**
	 * Year, 0-based Calendar month and day of month from setDate; month is also used as an index
	 * into BaseFieldView.MONTH_KEYS, so it must lie within that array.
	 */
	private int year = 0, month = 0, day = 0;
	private DayClickListener listener = null;
	private Paint textPaint = new Paint();
	/**
	 * Square drawing area, rebuilt on every onDraw from the container width minus the inset on
	 * each side.
	 */
	private RectF bounds = new RectF();
	/**
	 * Label drawn for the day: a localized per-day string when one exists, otherwise the day
	 * number.
	 */
	private String text = "";
	private boolean selected = false;
	private boolean highlighted = false;
	private boolean outlined = false;
	private boolean alternate = false;
	private boolean available = true;
	/**
	 * True when this day's month equals the month passed to setDate as the one on show.
	 */
	private boolean inMonth = false;
	/**
	 * Set while a touch press is in progress; together with highlighted it gives the focused look.
	 */
	private boolean pressed = false;
	private int inset = 1;
	private boolean special = false;
	private boolean dimmed = false;
	private boolean current = false;
	private ContainerLayout container = null;
	private BaseFieldView owner;
	private Context context;
	/**
	 * Only fling handling is overridden; its result decides whether onTouchEvent goes on to press
	 * and click handling.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new FlingListener());
	/**
	 * Most recent view given to addExtraView, kept so removeExtraView can take it out of the
	 * container.
	 */
	private View extraView = null;
	private int index;
	// Text position in a 3x3 grid numbered 1 to 9 row by row; 5 is the centre.
	private int gravity = 5;

	/**
	 * Sets up the paint from the given text size and the owner's inset, then wraps this view in a
	 * new ContainerLayout that it fills; calendarType is stored in index.
	 */
	public CalendarDayView(BaseFieldView owner, Context context, int calendarType, int textSize) {
		super(context);
		this.context = context;
		this.owner = owner;
		this.index = calendarType;
		setFocusable(true);

		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// The inset shrinks the square background on each side in onDraw.
		inset = owner.getDayInset();
		textPaint.setTypeface(null);
		textPaint.setAntiAlias(true);
		textPaint.setShader(null);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(textSize);
		textPaint.setUnderlineText(false);

		// Weight 1 lets cells share a LinearLayout row equally once the container is added there;
		// the day view fills the container from its top-left corner.
		container = new ContainerLayout(context);
		final LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		containerLayoutParams.weight = 1f;
		container.setLayoutParams(containerLayoutParams);
		container.addView(this, layoutParams);
	}

	public final View getContainer() {
		return container;
	}

	public final boolean isChosen() {
		return selected;
	}

	/**
	 * Overrides View.setSelected to keep selection in this class's own flag and redraw only on a
	 * change; super is not called, so View's own selected state is untouched.
	 */
	@Override
	public final void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			invalidate();
		}
	}

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public final boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Stores the date and style flags and resolves the label; no invalidate happens here, so the
	 * new values show on the next draw.
	 */
	public final void setDate(int year, int month, int day, boolean outlined, boolean alternate, int currentMonth) {
		this.year = year;
		this.month = month;
		this.day = day;

		final AppSettings settings = AppSettings.getInstance(KonyMain.getAppContext());
		// The key is built from the day number, e.g. platform.calendar.7 for the 7th; a null or
		// empty result falls back to the plain number.
		final String str = (String) settings.getLocalizedValue(new Object[]{"platform.calendar." + this.day});
		if ((str != null) && str.length() > 0) {
			text = str;
		} else {
			text = Integer.toString(this.day);
		}
		// Compares only the month, not the year, with the month on show.
		inMonth = this.month == currentMonth;
		this.outlined = outlined;
		this.alternate = alternate;
	}

	public final boolean isInMonth() {
		return inMonth;
	}

	public final void setAvailable(boolean isAvailable) {
		available = isAvailable;
	}

	public final void setListener(DayClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Full line height as descent minus ascent; ascent is negative, so ascent -24 and descent 6
	 * give 30.
	 */
	private int getTextHeight() {
		return (int) (-textPaint.ascent() + textPaint.descent());
	}

	/**
	 * TextView handles the key first and its result is returned, but centre and Enter also fire a
	 * click whatever that result was.
	 */
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final boolean result = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			fireClick();
		}
		return result;
	}

	private void fireClick() {
		if (this.listener != null) {
			this.listener.onDayClicked(CalendarDayView.this);
		}
	}

	/**
	 * Redraws so the focused look, which onDraw bases on isFocused, follows focus changes.
	 */
	@Override
	protected final void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		invalidate();
	}

	/**
	 * Before each accessibility event, sets the content description to the spoken date in the
	 * order of the owner's date format: a dd prefix gives day, month name, year; an MM or mm
	 * prefix gives month name, day, year; any other pattern leaves it empty.
	 */
	@Override
	public final void sendAccessibilityEvent(int eventType) {
		final AppSettings settings = AppSettings.getInstance(KonyMain.getAppContext());
		// A missing or empty localized month name falls back to CalendarNames.
		String string = (String) settings.getLocalizedValue(new Object[]{BaseFieldView.MONTH_KEYS[month]});
		if (string == null || string.length() == 0) {
			string = CalendarNames.getMonthName(month);
		}
		String ds = "";
		final String pattern = owner.getDateFormat();
		if (pattern.startsWith("dd")) {
			ds = day + "";
			ds += " " + string + " " + year;
		} else {
			if (pattern.startsWith("MM") || pattern.startsWith("mm")) {
				ds = string + "";
				ds += " " + day + " " + year;
			}
		}
		this.setContentDescription(ds);
		super.sendAccessibilityEvent(eventType);
	}

	/**
	 * clear() first so hour, minute, second and millisecond are zero instead of the current time.
	 */
	public final Calendar getDate() {
		final Calendar result = Calendar.getInstance();
		result.clear();
		result.set(Calendar.YEAR, year);
		result.set(Calendar.MONTH, month);
		result.set(Calendar.DATE, day);
		return result;
	}

	/**
	 * Mirrors visibility on the container so the cell and any extra view hide or show together.
	 */
	@Override
	public final void setVisibility(int visibility) {
		super.setVisibility(visibility);
		container.setVisibility(visibility);
	}

	/**
	 * Picks one background drawable for the inset square, then draws the text unless other-month
	 * mode 1 hides days outside the shown month.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		if (super.getVisibility() == View.GONE) {
			return;
		}
		super.onDraw(canvas);

		// The container width serves as both sides, matching its square measure; e.g. width 100
		// with inset 1 gives bounds from 1,1 to 99,99.
		final int containerMeasuredWidth = container.getMeasuredWidth();
		bounds.set(0, 0, containerMeasuredWidth, containerMeasuredWidth);
		bounds.inset(inset, inset);

		// Focus colouring needs both the highlighted flag and either day view focus or an active
		// touch press; highlighted alone only affects the non-selected branches.
		final boolean highlight = highlighted && (isFocused() || pressed);
		Drawable backgroundDrawable = null;
		// Within this branch other-month mode 1 gives out-of-month days the default drawable even
		// when selected or focused.
		if (selected || highlight) {
			// Draw background for selected and focused day.
			if (owner.getOtherMonthMode() == 1 && !inMonth) {
				backgroundDrawable = owner.getDefaultDayDrawable();
			} else {
				if (highlight) {
					backgroundDrawable = owner.getFocusedDayDrawable();
				}
				// Assigned after the focused drawable, so a day that is both selected and focused
				// gets the selected background.
				if (selected) {
					backgroundDrawable = owner.getSelectedDayDrawable();
				}
			}

			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
				        (int) bounds.bottom);
				backgroundDrawable.draw(canvas);
			}
		} else if (current && inMonth) {
			// Draw background for current day.
			final Drawable drawable = owner.getCurrentDayDrawable();
			if (drawable != null) {
				drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
				drawable.draw(canvas);
			}
		} else if (special || dimmed) {
			// Draw background for special and dimmed day.
			if (inMonth) {
				// A special in-month day uses the special drawable if the owner has one, else
				// highlighted or default; out-of-month days always get default.
				if (special) {
					backgroundDrawable = owner.getSpecialDayDrawable();
				}
				if (backgroundDrawable == null) {
					if (highlighted) {
						backgroundDrawable = owner.getHighlightedDayDrawable();
					} else {
						backgroundDrawable = owner.getDefaultDayDrawable();
					}
				}
			} else {
				backgroundDrawable = owner.getDefaultDayDrawable();
			}

			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
				        (int) bounds.bottom);
				backgroundDrawable.draw(canvas);
			}
		} else {
			// Draw background for plain day.
			backgroundDrawable = null;
			// For plain days, outlined takes precedence over highlighted, which takes precedence
			// over unavailable.
			if (outlined) {
				if (owner.getOtherMonthMode() == 1 && !inMonth) {
					backgroundDrawable = owner.getDefaultDayDrawable();
				} else {
					backgroundDrawable = owner.getOutlinedDayDrawable();
				}

				if (backgroundDrawable != null) {
					backgroundDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
					        (int) bounds.bottom);
					backgroundDrawable.draw(canvas);
				}
			} else if (highlighted && inMonth) {
				if (alternate) {
					backgroundDrawable = owner.getAlternateDayDrawable();
				} else {
					backgroundDrawable = owner.getHighlightedDayDrawable();
				}

				backgroundDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
				        (int) bounds.bottom);
				backgroundDrawable.draw(canvas);
			} else {
				// Unavailable in-month days reuse the alternate drawable.
				if (!available && inMonth) {
					backgroundDrawable = owner.getAlternateDayDrawable();

					backgroundDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
					        (int) bounds.bottom);
					backgroundDrawable.draw(canvas);
				} else {
					// Draw default background.
					backgroundDrawable = owner.getDefaultDayDrawable();

					backgroundDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
					        (int) bounds.bottom);
					backgroundDrawable.draw(canvas);
				}
			}
		}

		// Draw day text.
		if (owner.getOtherMonthMode() != 1 || inMonth) {
			// Skipped for out-of-month days in other-month mode 1, which leaves only their default
			// background.
			drawText(canvas, highlight);
		}
	}

	// Method for drawing the day text on day layout.
	private void drawText(Canvas canvas, boolean highlight) {
		// Chooses a skin and colour by the same precedence as onDraw's background; the skin is
		// used only for the font settings further down.
		DrawableStyle textSkin = null;
		// textPaint is reused across draws, so underline is reset each time; outlined days other
		// than the current one get it.
		textPaint.setUnderlineText(false);
		if (outlined && !current) {
			textPaint.setUnderlineText(true);
		}

		// Centred baseline start, kept for gravity 5 and any value outside 1 to 9: with bounds 1
		// to 99 (width 98), text width 20, ascent -24 and descent 6, x = 99 - 49 - 10 = 40 and y =
		// 99 - 49 - 15 + 24 + 1 = 60.
		float x = (int) bounds.right - ((int) bounds.width() / 2) - ((int) textPaint.measureText(text) / 2);
		float y = (int) bounds.bottom - ((int) bounds.height() / 2) - (getTextHeight() / 2) - (int) textPaint.ascent() + 1;
		// Top rows put the baseline at top plus text size minus descent, bottom rows one pixel
		// above the bottom; left and right columns sit flush with the bounds.
		switch (gravity) {
		case 1:
			x = bounds.left;
			y = bounds.top + textPaint.getTextSize() - textPaint.descent();
			break;
		case 2:
			y = (bounds.top + textPaint.getTextSize() - textPaint.descent());
			break;
		case 3:
			x = (bounds.right - textPaint.measureText(text));
			y = bounds.top + textPaint.getTextSize() - textPaint.descent();
			break;
		case 4:
			x = (int) bounds.left;
			break;
		case 6:
			x = ((int) bounds.right - (int) textPaint.measureText(text));
			break;
		case 7:
			x = bounds.left;
			y = bounds.bottom - 1f;
			break;
		case 8:
			y = bounds.bottom - 1f;
			break;
		case 9:
			x = (bounds.right - textPaint.measureText(text));
			y = bounds.bottom - 1f;
			break;
		default:
			break;
		}
		if (selected || highlight) {
			// Set text color and skin for selected and focused day.
			if (selected) {
				textSkin = owner.selectedSkin;
				textPaint.setColor(owner.selectedTextColor);
			}
			// Set after the selected values, so a selected and focused day takes the focused
			// colour and skin for its text.
			if (highlight) {
				textSkin = owner.focusedSkin;
				textPaint.setColor(owner.focusedTextColor);
			}
		} else {
			if (current && inMonth) {
				// Set text color and skin for current day.
				textSkin = owner.currentSkin;
				textPaint.setColor(owner.currentTextColor);
			} else if (special || dimmed) {
				// Set text color and skin for special and dimmed day.
				if (inMonth) {
					// A special text colour of -1 counts as unset and falls through to the
					// highlighted or default style.
					if (special && owner.specialTextColor != -1) {
						textPaint.setColor(owner.specialTextColor);
						textSkin = owner.specialSkin;
					} else if (highlighted) {
						textSkin = owner.highlightedSkin;
						textPaint.setColor(owner.highlightedTextColor);
					} else {
						textSkin = owner.defaultSkin;
						textPaint.setColor(owner.defaultTextColor);
						// setColor replaces alpha with the colour's own, so the fixed alpha 136 of
						// 255 has to follow it to fade the text.
						textPaint.setAlpha(136);
					}
				} else {
					textSkin = owner.defaultSkin;
					textPaint.setColor(owner.defaultTextColor);
					textPaint.setAlpha(136);
				}
			} else {
				// Set text color and skin for plain day.
				if (outlined) {
					textSkin = owner.outlinedSkin;
					textPaint.setColor(owner.outlinedTextColor);
				} else if (highlighted && inMonth) {
					if (alternate) {
						textSkin = owner.alternateSkin;
						textPaint.setColor(owner.alternateTextColor);
					} else {
						textSkin = owner.highlightedSkin;
						textPaint.setColor(owner.highlightedTextColor);
					}
				} else if (!available && inMonth) {
					textSkin = owner.alternateSkin;
					textPaint.setColor(owner.alternateTextColor);
				} else {
					// Set default text color and skin.
					textSkin = owner.defaultSkin;
					textPaint.setColor(owner.defaultTextColor);
					textPaint.setAlpha(136);
				}
			}
		}

		// When skin fonts are on, the chosen skin overrides boldness, typeface and size; size is
		// in sp and converted to pixels, e.g. 14 sp at a scaled density of 2 becomes 28 px.
		if (owner.skinFontsEnabled && textSkin != null) {
			// Font style: 1 bold, 2 italic, 3 bold italic.
			if (textSkin.getFontStyle() == 1
			        || textSkin.getFontStyle() == 3) {
				textPaint.setFakeBoldText(true);
			} else {
				textPaint.setFakeBoldText(false);
			}

			textPaint.setTypeface(textSkin.getTypeface());
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSkin.getFontSize(), getContext()
			        .getResources().getDisplayMetrics()));
			if ((textSkin.getFontStyle() == 2)
			        || (textSkin.getFontStyle() == 3)) {
				// Negative skew slants the text to the right for italic styles 2 and 3.
				textPaint.setTextSkewX(-0.5f);
			}
			if ((textSkin.isUnderlined())) {
				textPaint.setUnderlineText(true);
			}
		}
		canvas.drawText(text, x, y, textPaint);
	}

	/**
	 * Parent of the day view and any extra view; its measure makes the height equal the width,
	 * e.g. a 120 px wide column yields a 120 by 120 cell.
	 */
	private final class ContainerLayout extends RelativeLayout {
		public ContainerLayout(Context context) {
			super(context);
		}

		@Override
		protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// super.onMeasure measures the children first; only the container's own size is then
			// replaced.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(widthSize, widthSize);
		}
	}

	/**
	 * The gesture detector gets first pick; a fling it handles ends processing, so no press state
	 * or click follows.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		boolean handled = this.gestureDetector.onTouchEvent(event);
		if (handled) {
			return handled;
		}

		// Down marks the press and redraws for the focused look.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
			invalidate();
			// Press feedback: fade the day back in.
			final View v = container;
			final AlphaAnimation animiation = new AlphaAnimation(0.5f, 1.0f);
			animiation.setDuration(100);
			animiation.startNow();
			v.startAnimation(animiation);
			handled = true;
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			invalidate();
			handled = true;
		}

		// Move clears the press flag without a redraw; the look updates on the next invalidate.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			pressed = false;
		}

		// Up fires a click even after a move, since only a handled fling stops this path.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			pressed = false;
			fireClick();
			handled = true;
		}

		return handled;
	}

	public final void setSpecial(boolean b) {
		this.special = b;
	}

	public final void setDimmed(boolean b) {
		this.dimmed = b;
	}

	public final void setCurrent(boolean b) {
		this.current = b;
	}

	/**
	 * Decides swipes on horizontal distance only; returning false lets onTouchEvent treat the up
	 * event as a tap.
	 */
	final class FlingListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public final boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX,
		        final float velocityY) {
			// E.g. with swipeMinDistance 120, a fling from x 100 to 260 travels 160 and swipes
			// right, while 100 to 180 travels 80 and is not a swipe.
			if ((event1.getX() < event2.getX()) && ((event2.getX() - event1.getX()) > owner.swipeMinDistance)) {
				owner.onSwipeRight();
			} else if ((event1.getX() > event2.getX()) && ((event1.getX() - event2.getX()) > owner.swipeMinDistance)) {
				owner.onSwipeLeft();
			} else {
				invalidate();
				return false;
			}
			return true;
		}
	}

	// Method for setting up extra view on day layout.
	public final void addExtraView(View view) {
		// LinearLayout gravity is mapped to one RelativeLayout rule, checked as top, then bottom,
		// then centre; other params are passed through unchanged.
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(llp.width, llp.height);
			if ((llp.gravity & Gravity.TOP) == Gravity.TOP) {
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if ((llp.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else if ((llp.gravity & Gravity.CENTER) == Gravity.CENTER) {
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			container.addView(view, rlp);
		} else {
			container.addView(view);
		}
		// Only the latest view is remembered, so removeExtraView removes that one even if several
		// were added.
		extraView = view;
	}

	// Method for removing extra view from day layout.
	public final void removeExtraView() {
		if (extraView != null) {
			container.removeView(extraView);
			extraView = null;
		}
	}

	// Method for setting up the grid position of day text.
	public final void setTextPosition(int gravity) {
		// Takes effect on the next draw; drawText maps 1 to 9 onto the bounds.
		this.gravity = gravity;
	}
}
