/*
 * Draws a wheel of text rows and turns touches into selection changes. A drag moves the content
 * through moveContent, a short tap sends a 1730 scroll toward the tapped row, a fast release
 * starts a scroller fling stepped by 1729 messages, and a slow release settles at once. The drawn
 * state is always the selected row (position) plus a part-row contentOffset and an overshoot
 * bounceOffset; settle snaps this to a whole row and reports the item. Flags such as animating,
 * stopRequested, scrollForward and scrollBackward are package-visible and shared with the message
 * handler, which receives this view when it is built.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * One wheel (column) of a picker. The rows are drawn centred around the selected row; dragging
 * moves the content, a fling runs on the scroller (ScrollMessageHandler steps it: 1729 fling,
 * 1730 scroll to a tapped row, 1731/1732 overshoot past an end and back), and when the wheel comes
 * to rest the listener gets the selected item.
 */
public class PickerColumn extends View {
	/** Direction of a 1730 scroll that moves toward earlier rows. */
	static final int DIRECTION_BACKWARD = 1037;
	/**
	 * Direction of a 1730 scroll toward later rows; it is also the starting value of direction.
	 */
	static final int DIRECTION_FORWARD = 1036;
	/** Style mode 2001 shades the rows above and below the selection; 2000 draws them flat. */
	static final int STYLE_FLAT = 2000;
	static final int STYLE_SHADED = 2001;
	/**
	 * Rows the measured height holds; onDraw draws one more row past each side, seven in all, so
	 * rows that are partly shifted in still show.
	 */
	private static final int VISIBLE_ROWS = 5;

	/** A row: its key, the text shown and its accessibility text. */
	public static class ColumnItem {
		public String key;
		public String value;
		public String accessibility;

		/**
		 * ArrayAdapter shows items through toString, so the row text is the value.
		 */
		@Override
		public String toString() {
			return value;
		}
	}

	/** Text appearance of the rows: colour, size in sp, Typeface style and face. */
	public static final class TextStyle {
		/**
		 * color becomes the colour of the rows that are not selected; style is the Typeface style
		 * passed to Typeface.create along with typeface.
		 */
		final int color;
		final float size;
		final int style;
		final Typeface typeface;

		public TextStyle(int color, float size, int style, Typeface typeface) {
			this.color = color;
			this.size = size;
			this.style = style;
			this.typeface = typeface;
		}
	}

	/**
	 * Called by settle with the row the wheel came to rest on, even when it is the same row as
	 * before.
	 */
	public interface WheelItemListener {
		void onItemSelected(PickerColumn column, ColumnItem item);
	}

	/**
	 * Read-only lookup by index, handed out by getColumnAdapter.
	 */
	public interface ColumnAdapter {
		ColumnItem getItemAt(int index);
	}

	/** The rows of this column; the layout is the row view an adapter view would inflate. */
	public class WheelAdapter extends ArrayAdapter<ColumnItem> implements ColumnAdapter {
		public WheelAdapter(Context context, int layout, ArrayList<? extends ColumnItem> items) {
			// The items are copied into a new list, so later changes to the caller's list do not
			// reach the adapter.
			super(context, layout, new ArrayList<ColumnItem>(items));
		}

		@Override
		public ColumnItem getItemAt(int index) {
			// An index out of range, such as -1 or getCount(), gives null instead of throwing.
			return index >= 0 && index < getCount() ? getItem(index) : null;
		}
	}

	/**
	 * Runs flings and tap scrolls from y = 0; moveContent force-finishes it when a fling reaches
	 * an end.
	 */
	Scroller scroller;
	/**
	 * Bound to the main looper, so every scroll step runs on the UI thread.
	 */
	Handler messageHandler;
	WheelItemListener scrollListener;
	WheelAdapter dataSource;
	/** The selected row. */
	int position;
	/**
	 * Set by scrollToTappedRow, because the scroller always runs a positive distance there.
	 */
	int direction = DIRECTION_FORWARD;
	/** How far (px) the content runs past an end before it springs back. */
	int overshoot;
	/**
	 * Sum of absolute finger moves since ACTION_DOWN; compared with touchSlop to tell a tap from a
	 * drag.
	 */
	int scrolledDistance;
	/**
	 * True while a fling or tap scroll runs; ACTION_DOWN checks it to stop the motion.
	 */
	boolean animating;
	/**
	 * Set by ACTION_DOWN during an animation; startFling and onScrollStopped clear it.
	 */
	boolean stopRequested;
	/** Set when a fling reached the last row (forward) or the first row (backward). */
	boolean scrollForward;
	boolean scrollBackward;

	/** Offset (px) of the content from the selected row; positive = toward the next row. */
	private int contentOffset;
	/** Offset (px) of the content past an end, during an overshoot. */
	private int bounceOffset;
	/**
	 * While dragging or flinging, the centre row is drawn in itemColor rather than textColor.
	 */
	private boolean dragging;
	private boolean flinging;
	private boolean scrollingActive;
	private int styleMode;
	private Drawable background;
	private Drawable selectionHighlight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor = Color.BLACK;
	private int itemColor = Color.DKGRAY;
	private final Paint shadePaint = new Paint();
	private VelocityTracker velocityTracker;
	private float lastY;
	/**
	 * The system's scaled touch slop and fling limits, read once for this context.
	 */
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	public PickerColumn(Context context, int id, int mode) {
		super(context);
		setId(id);
		// mode is STYLE_FLAT or STYLE_SHADED and controls only the edge shading in onDraw.
		styleMode = mode;
		scroller = new Scroller(context);
		messageHandler = new ScrollMessageHandler(this, Looper.getMainLooper());
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Starts at 18sp; setTextStyle can replace it.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		setFocusable(true);
	}

	public void setAdapter(WheelAdapter adapter) {
		dataSource = adapter;
		int count = adapter != null ? adapter.getCount() : 0;
		// The selection stays on the same row number when it still exists.
		position = Math.max(0, Math.min(position, count - 1));
		// A part-row or overshoot offset from the old list would shift the new rows, so both are
		// cleared.
		contentOffset = 0;
		bounceOffset = 0;
		updateDescription();
		// The measured width depends on the widest row text, so a new list needs a new layout
		// pass.
		requestLayout();
		invalidate();
	}

	public ColumnAdapter getColumnAdapter() {
		return dataSource;
	}

	public void setWheelItemListener(WheelItemListener listener) {
		scrollListener = listener;
	}

	public int getSelectedIndex() {
		return position;
	}

	/** Shows the row at once, without a callback; a negative index keeps the row and drops any part-row offset. */
	public void setSelectedIndex(int index) {
		if (index >= 0) {
			// Clamped like setAdapter: index 10 with 4 rows selects 3.
			position = Math.max(0, Math.min(index, getCount() - 1));
		}
		contentOffset = 0;
		bounceOffset = 0;
		updateDescription();
		invalidate();
	}

	public void setDrawables(Drawable background, Drawable selectionHighlight) {
		this.background = background;
		this.selectionHighlight = selectionHighlight;
		invalidate();
	}

	/** Colour of the selected row's text. */
	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	/** Colour of the other rows' text. */
	public void setItemColor(int color) {
		itemColor = color;
		invalidate();
	}

	public void setTextStyle(TextStyle style) {
		if (style == null) {
			return;
		}
		// Only the colour of the other rows changes; the selected row keeps textColor.
		itemColor = style.color;
		// A size of zero or less keeps the current text size.
		if (style.size > 0) {
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.size, getResources().getDisplayMetrics()));
		}
		textPaint.setTypeface(Typeface.create(style.typeface, style.style));
		// Row height and measured width both come from textPaint, so the view is measured again.
		requestLayout();
		invalidate();
	}

	public void setStyleMode(int mode) {
		styleMode = mode;
		invalidate();
	}

	void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	void setFlinging(boolean flinging) {
		this.flinging = flinging;
	}

	/** While the wheel scrolls, parents may not take the touch stream away from it. */
	void setScrollingActive(boolean active) {
		scrollingActive = active;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(active);
		}
	}

	private int getCount() {
		return dataSource != null ? dataSource.getCount() : 0;
	}

	private int getRowHeight() {
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// A row is 1.5 times the font's full height: top -20 and bottom 5 give 25 * 3 / 2 = 37 px
		// after integer division.
		return (metrics.bottom - metrics.top) * 3 / 2;
	}

	/**
	 * Moves the content by delta px (positive toward later rows), changing the selected row each
	 * time a whole row passes. The content stops at the first and last rows; a fling that hits
	 * one sets scrollForward or scrollBackward so that the overshoot runs.
	 */
	void moveContent(int delta) {
		int rowHeight = getRowHeight();
		int last = getCount() - 1;
		// A row is crossed each time the offset reaches a whole rowHeight: with rowHeight 30,
		// offset 0 and delta 70, the loop steps two rows forward and leaves 10.
		contentOffset += delta;
		while (contentOffset >= rowHeight && position < last) {
			position++;
			contentOffset -= rowHeight;
		}
		// Mirror of the loop above; it stops at row 0 and leaves any rest in contentOffset for the
		// check below.
		while (contentOffset <= -rowHeight && position > 0) {
			position--;
			contentOffset += rowHeight;
		}
		// At the last row no positive offset is kept, so a drag cannot pull the content past an
		// end; only a fling marks the end it hit.
		if (position >= last && contentOffset > 0) {
			contentOffset = 0;
			if (flinging) {
				scrollForward = true;
			}
		} else if (position <= 0 && contentOffset < 0) {
			contentOffset = 0;
			if (flinging) {
				scrollBackward = true;
			}
		}
		// The flags stay set until startFling or onScrollStopped clears them, so every later move
		// in the same fling also stops the scroller.
		if (scrollForward || scrollBackward) {
			// The fling stops at the end; the overshoot takes over from here.
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** Shifts the drawn content past an end by delta px (the overshoot), without changing the row. */
	void offsetContent(int delta) {
		// The shift is added in onDraw on top of contentOffset; onScrollStopped and ACTION_DOWN
		// set it back to zero.
		bounceOffset += delta;
		invalidate();
	}

	/** Snaps to the nearest whole row and ends the scroll. */
	void settle() {
		int rowHeight = getRowHeight();
		// More than half a row rounds forward: with rowHeight 30, an offset of 16 moves to the
		// next row, while 15 stays on the current one.
		if (contentOffset > rowHeight / 2 && position < getCount() - 1) {
			position++;
		} else if (contentOffset < -rowHeight / 2 && position > 0) {
			position--;
		}
		contentOffset = 0;
		setDragging(false);
		setFlinging(false);
		animating = false;
		setScrollingActive(false);
		// onScrollStopped clears the fling flags, bounce and distance and refreshes the
		// accessibility text for the new row.
		onScrollStopped();
		// The listener is called on every settle with rows present, whether or not the row
		// changed; position is in range here because every path clamps it.
		if (scrollListener != null && getCount() > 0) {
			scrollListener.onItemSelected(this, dataSource.getItem(position));
		}
	}

	/** Clears the state of the scroll that just ended. */
	void onScrollStopped() {
		// Clearing these flags lets the next fling start without a stale end-hit.
		scrollForward = false;
		scrollBackward = false;
		stopRequested = false;
		bounceOffset = 0;
		scrolledDistance = 0;
		contentOffset = 0;
		updateDescription();
		invalidate();
	}

	private void updateDescription() {
		// With no rows the previous description stays as it was.
		if (getCount() > 0) {
			ColumnItem item = dataSource.getItem(position);
			// The accessibility text is preferred; the shown value is the fallback.
			setContentDescription(item.accessibility != null ? item.accessibility : item.value);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the widest row text across all rows; rows with a null value are
		// skipped.
		int widest = 0;
		for (int i = 0; i < getCount(); i++) {
			ColumnItem item = dataSource.getItem(i);
			if (item.value != null) {
				widest = Math.max(widest, (int) Math.ceil(textPaint.measureText(item.value)));
			}
		}
		int rowHeight = getRowHeight();
		// The overshoot is kept at half a row and recomputed on every measure, so it follows text
		// size changes.
		overshoot = rowHeight / 2;
		// One row height of horizontal margin is added: widest 80 and rowHeight 30 with no padding
		// ask for 110 x 150 px.
		int width = widest + rowHeight + getPaddingLeft() + getPaddingRight();
		int height = rowHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets the parent's constraints limit the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}
		int rowHeight = getRowHeight();
		// The middle of the padded area; the selected row is centred here.
		int centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2;
		if (selectionHighlight != null) {
			// The highlight is one row tall and centred on the selected row.
			selectionHighlight.setBounds(0, centerY - rowHeight / 2, width, centerY + rowHeight / 2);
			selectionHighlight.draw(canvas);
		}
		int count = getCount();
		// With no rows only the background and highlight are drawn.
		if (count == 0) {
			return;
		}
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// Offset from the row centre to the text baseline that centres the glyphs: top -20 and
		// bottom 5 give -(-15) / 2 = 7 px.
		int baseline = -(metrics.top + metrics.bottom) / 2;
		// A positive shift moves every row up: with i = 1, rowHeight 30 and shift 10, the next row
		// is centred 20 px below centerY.
		int shift = contentOffset + bounceOffset;
		int half = VISIBLE_ROWS / 2 + 1;
		float x = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = position + i;
			if (index < 0 || index >= count) {
				continue;
			}
			ColumnItem item = dataSource.getItem(index);
			if (item.value == null) {
				continue;
			}
			int rowCenter = centerY + i * rowHeight - shift;
			// The centre row shows textColor only at rest, so during motion every row has the same
			// colour.
			textPaint.setColor(i == 0 && !dragging && !flinging ? textColor : itemColor);
			canvas.drawText(item.value, x, rowCenter + baseline, textPaint);
		}
		if (styleMode == STYLE_SHADED) {
			// The rows fade toward the top and bottom edges.
			int band = rowHeight * (VISIBLE_ROWS / 2);
			shadePaint.setShader(new LinearGradient(0, 0, 0, band, 0xAA000000, 0x00000000, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, band, shadePaint);
			shadePaint.setShader(new LinearGradient(0, height - band, 0, height, 0x00000000, 0xAA000000, Shader.TileMode.CLAMP));
			canvas.drawRect(0, height - band, width, height, shadePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel returns false, so the gesture goes to other views.
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		// The tracker is taken on the first event and recycled on ACTION_UP or ACTION_CANCEL.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (animating) {
					// A running fling stops at its next step; tap and overshoot steps are dropped.
					stopRequested = true;
					scroller.forceFinished(true);
					messageHandler.removeMessages(1730);
					messageHandler.removeMessages(1731);
					messageHandler.removeMessages(1732);
					animating = false;
					bounceOffset = 0;
					setFlinging(false);
				}
				// lastY is the base for the first ACTION_MOVE delta; the distance count starts
				// over for this gesture.
				lastY = event.getY();
				scrolledDistance = 0;
				setDragging(true);
				// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
				return true;
			case MotionEvent.ACTION_MOVE: {
				// A finger moving up gives a positive delta, which moves the content toward later
				// rows.
				int delta = (int) (lastY - event.getY());
				if (delta != 0) {
					// lastY moves only by the whole pixels used, so fractions carry over: lastY
					// 100.0 and y 96.6 give delta 3 and lastY 97.0, and the 0.4 counts on the next
					// move.
					lastY -= delta;
					scrolledDistance += Math.abs(delta);
					if (!scrollingActive && scrolledDistance > touchSlop) {
						// From here on the drag belongs to the wheel.
						setScrollingActive(true);
					}
					// The content follows the finger even within the slop; only the parent's touch
					// interception waits for it.
					moveContent(delta);
				}
				return true;
			}
			case MotionEvent.ACTION_UP: {
				// Velocity in px per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				setDragging(false);
				// A fling needs both enough speed and a move past the slop; the velocity is
				// negated because an upward finger gives a negative Y velocity but must move the
				// content toward later rows.
				if (Math.abs(velocity) > minFlingVelocity && scrolledDistance > touchSlop) {
					startFling(-velocity);
				} else if (scrolledDistance <= touchSlop) {
					scrollToTappedRow(event.getY());
				} else {
					settle();
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.recycle();
				velocityTracker = null;
				// A cancelled gesture snaps to the nearest row just like a slow release.
				settle();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void startFling(int velocity) {
		// Flags from an earlier scroll are cleared so this fling does not stop at once.
		stopRequested = false;
		scrollForward = false;
		scrollBackward = false;
		setFlinging(true);
		animating = true;
		// The bounds are far outside any real travel, so the scroller never stops at them;
		// moveContent stops the fling at the first or last row instead.
		scroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
		// The first 1729 step is sent at once; the handler takes over from there.
		Message message = Message.obtain();
		message.what = 1729;
		message.arg1 = 0;
		messageHandler.sendMessage(message);
	}

	/** A tap on a row above or below the selection scrolls that row into the middle (message 1730). */
	private void scrollToTappedRow(float y) {
		int rowHeight = getRowHeight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		// Rounds the tap's distance from the centre to whole rows: centerY 75, rowHeight 30 and y
		// 130 give 55 / 30 ≈ 1.83, so 2 rows.
		int rows = Math.round((y - centerY) / (float) rowHeight);
		int target = Math.max(0, Math.min(position + rows, getCount() - 1));
		// After clamping to the list, the row count is worked out again, so a tap below the last
		// row scrolls only as far as it.
		rows = target - position;
		// Keeps the row and drops any part-row offset, so the scroll starts from a whole row.
		setSelectedIndex(-1);
		// A tap on the selected row settles at once, which still reports the row to the listener.
		if (rows == 0) {
			settle();
			return;
		}
		direction = rows < 0 ? DIRECTION_BACKWARD : DIRECTION_FORWARD;
		int distance = Math.abs(rows) * rowHeight;
		animating = true;
		// The scroll distance is always positive; direction tells the handler which way the rows
		// move.
		scroller.startScroll(0, 0, 0, distance);
		Message message = Message.obtain();
		message.what = 1730;
		message.arg1 = 0;
		// arg2 holds the full distance of this scroll.
		message.arg2 = distance;
		messageHandler.sendMessage(message);
	}
}
