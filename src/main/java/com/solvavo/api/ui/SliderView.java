/*
 * Wraps a SeekBar in a vertical container that stacks the bar above a row holding left and right
 * text labels, and maps a value range with a minimum and a step size onto the bar's zero-based
 * progress. Callers set thumb images, progress and background styles, label styles, padding and
 * container layout, then call attach once. attach adds the bar and labels to the container, places
 * the progress from the stored value and runs refresh. refresh rebuilds the thumb, applies padding
 * derived from the thumb, and lets applySkin build or reuse a layered progress drawable. The
 * container passes touches to the touchListener field unless touches are blocked app-wide.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.AppState;
import app.media.DataGridHost;
import app.media.TouchListener;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.LayoutDefaults;

public final class SliderView extends SeekBar implements SkinnableWidget {
	/**
	 * A negative value means applyThumbPadding computes the side padding; zero or more is a fixed
	 * thumb offset that rebuildThumb re-applies after each setThumb.
	 */
	private int thumbOffset;
	/**
	 * Track thickness in pixels, read by applySkin whenever it creates a thickness drawable.
	 */
	private int thickness;
	private DrawableStyle progressSource = null;
	private DrawableStyle backgroundSource = null;
	private SliderContainer container = null;
	private RelativeLayout labelLayout = null;
	private TextView rightLabel = null;
	private TextView leftLabel = null;
	private DrawableStyle leftLabelStyle = null;
	private DrawableStyle rightLabelStyle = null;
	private Drawable leftLabelBackground = null;
	private Drawable rightLabelBackground = null;
	private int min = 0;
	/**
	 * Upper end of the bar's progress, which runs from 0 to max; getValue adds min to the
	 * progress, and syncProgress subtracts it.
	 */
	private int max;
	private int step = 1;
	private int value = 0;
	/**
	 * Tells syncProgress whether setValue was called, so that an unset value can fall back to the
	 * midpoint.
	 */
	private boolean valueSet;
	/**
	 * Caller padding; only applyThumbPadding passes it to the view.
	 */
	private Rect padding;
	private Drawable thumbNormal;
	private Drawable thumbPressed;
	private StateListDrawable thumbDrawable;
	private Drawable progressDrawable;
	private boolean attached;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams seekBarParams;
	private RelativeLayout.LayoutParams labelLayoutParams;
	private LayerDrawable progressLayer;
	/**
	 * Default progress and background layers taken from the platform drawable on API 23+, used
	 * when no skin source is given for that layer.
	 */
	private Drawable progressPart;
	private Drawable backgroundPart;
	private Rect labelInsets;
	private int edgeInset;
	/**
	 * Set when a skin source changes, so that applySkin rebuilds the cached progress drawable
	 * instead of reusing it.
	 */
	private boolean needsRefresh;
	/**
	 * Read by SliderContainer on every intercepted touch; cleared by releaseDrawables.
	 */
	TouchListener touchListener;

	public SliderView(final KonyMain context) {
		super(context);
		this.progressDrawable = null;
		this.thumbNormal = null;
		this.thumbPressed = null;
		this.needsRefresh = false;
		this.thickness = DrawableStyle.dpToPx(20);
		this.thumbOffset = -1;        // negative: thumb padding is computed
		this.padding = new Rect(0, 0, 0, 0);
		this.attached = false;
		this.edgeInset = DrawableStyle.dpToPx(1);
		// Horizontal insets of one dp per side, pushed into label backgrounds by applySkin.
		this.labelInsets = new Rect(this.edgeInset, 0, this.edgeInset, 0);
		this.valueSet = false;
		this.container = new SliderContainer(context);
		this.labelLayout = new RelativeLayout(context);
		this.container.setOrientation(LinearLayout.VERTICAL);
		this.containerParams = new LinearLayout.LayoutParams(-1, -2);
		this.seekBarParams = new LinearLayout.LayoutParams(-1, -2);
		this.labelLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		this.leftLabel = new TextView(this.getContext());
		this.rightLabel = new TextView(this.getContext());
		this.leftLabel.setText((CharSequence) "");
		this.rightLabel.setText((CharSequence) "");
		final RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
		// ALIGN_PARENT_LEFT; the right label below uses ALIGN_PARENT_RIGHT (11), so the two labels
		// sit at opposite ends of the row.
		leftParams.addRule(9);
		final RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(-2, -2);
		rightParams.addRule(11);
		this.leftLabel.setLayoutParams((ViewGroup.LayoutParams) leftParams);
		this.rightLabel.setLayoutParams((ViewGroup.LayoutParams) rightParams);
		this.labelLayout.addView((View) this.leftLabel);
		this.labelLayout.addView((View) this.rightLabel);
		// The default progress drawable is either a LayerDrawable itself or a StateListDrawable
		// whose first LayerDrawable child is taken; if neither holds, progressPart and
		// backgroundPart stay null.
		if (KonyMain.sdkVersion >= 23) {
			LayerDrawable layer = null;
			final Drawable progressDrawable = this.getProgressDrawable();
			if (progressDrawable instanceof LayerDrawable) {
				layer = (LayerDrawable) progressDrawable;
			} else if (progressDrawable instanceof StateListDrawable) {
				final Drawable[] children = ((DrawableContainer.DrawableContainerState) ((StateListDrawable) progressDrawable).getConstantState()).getChildren();
				if (children != null && children.length > 0) {
					for (int index = 0; index < children.length; ++index) {
						final Drawable drawable = children[index];
						if (drawable instanceof LayerDrawable) {
							layer = (LayerDrawable) drawable;
							break;
						}
					}
				}
			}
			if (layer != null) {
				this.progressPart = layer.findDrawableByLayerId(android.R.id.progress);
				this.backgroundPart = layer.findDrawableByLayerId(android.R.id.background);
			}
		}
		if (KonyMain.sdkVersion >= 21) {
			// Keeps the track drawn under the thumb rather than split around it.
			this.setSplitTrack(false);
		}
	}

	/**
	 * Widens only the left and right padding, by the distance between the thumb's centre and the
	 * current thumb offset. For example, a 40 px wide thumb with offset 8 gives an inset of |20 -
	 * 8| = 12, so a left padding of 5 becomes 17. Without a normal thumb image, the inset is the
	 * current offset itself.
	 */
	private void applyThumbPadding() {
		if (this.thumbOffset >= 0) {
			return;
		}
		final int left = this.padding.left;
		final int right = this.padding.right;
		final int top = this.padding.top;
		final int bottom = this.padding.bottom;
		int inset = 0;
		if (this.thumbNormal != null) {
			inset = Math.abs(this.thumbNormal.getIntrinsicWidth() / 2 - this.getThumbOffset());
		} else {
			inset = this.getThumbOffset();
		}
		this.setPadding(left + inset, top, right + inset, bottom);
	}

	public final void setThumbNormal(final Object o) {
		// A non-empty string is loaded by name; every other input, including null and the empty
		// string, goes to toDrawable.
		if (o instanceof String && !((String) o).equalsIgnoreCase("")) {
			this.thumbNormal = DrawableStyle.loadDrawable((String) o);
			return;
		}
		this.thumbNormal = DrawableStyle.toDrawable(o);
	}

	public final void setThumbPressed(final Object o) {
		if (o instanceof String && !((String) o).equalsIgnoreCase("")) {
			this.thumbPressed = DrawableStyle.loadDrawable((String) o);
			return;
		}
		this.thumbPressed = DrawableStyle.toDrawable(o);
	}

	/**
	 * Replaces the thumb with a new state list. The bounds of the old thumb are copied across so
	 * it is drawn in place until the bar lays it out again. If neither thumb image is set, the
	 * current thumb is left as it is.
	 */
	private void rebuildThumb() {
		Object bounds = null;
		if (this.thumbDrawable != null) {
			bounds = this.thumbDrawable.getBounds();
		}
		this.thumbDrawable = new StateListDrawable();
		// The pressed entries must be added before EMPTY_STATE_SET, because a state list uses the
		// first matching entry and the empty set matches every state.
		if (this.thumbPressed != null) {
			this.thumbDrawable.addState(SeekBar.PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, this.thumbPressed);
			this.thumbDrawable.addState(SeekBar.SELECTED_WINDOW_FOCUSED_STATE_SET, this.thumbPressed);
			this.thumbDrawable.addState(SeekBar.FOCUSED_WINDOW_FOCUSED_STATE_SET, this.thumbPressed);
		}
		if (this.thumbNormal != null) {
			this.thumbDrawable.addState(SeekBar.EMPTY_STATE_SET, this.thumbNormal);
		}
		if (this.thumbNormal != null || this.thumbPressed != null) {
			if (bounds != null) {
				this.thumbDrawable.setBounds((Rect) bounds);
			}
			this.setThumb((Drawable) this.thumbDrawable);
			// setThumb recomputes the offset from the new thumb's width, so a fixed offset has to
			// be set again afterwards.
			if (this.thumbOffset >= 0) {
				this.setThumbOffset(this.thumbOffset);
			}
			this.thumbDrawable.setState(SeekBar.EMPTY_STATE_SET);
		}
	}

	public final void setBackgroundSource(final DrawableStyle backgroundSource) {
		this.backgroundSource = backgroundSource;
		this.needsRefresh = true;
	}

	public final void setProgressSource(final DrawableStyle progressSource) {
		this.progressSource = progressSource;
		this.needsRefresh = true;
	}

	/**
	 * Reuses the cached progress drawable unless a source changed. Otherwise it builds one from
	 * the progress and background sources and falls back to the platform layers for a missing one.
	 * If both sources yield nothing, the last cached drawable, if any, is set again.
	 */
	@Override
	public final void applySkin() {
		if (this.progressDrawable != null && !this.needsRefresh) {
			this.setProgressDrawable(this.progressDrawable);
		} else {
			Drawable drawable = null;
			Drawable drawable2 = null;
			if (this.progressSource != null) {
				drawable2 = this.progressSource.getDrawable();
			}
			if (this.backgroundSource != null) {
				drawable = this.backgroundSource.getDrawable();
			}
			if (drawable2 != null || drawable != null) {
				Object progressDrawable;
				if (KonyMain.sdkVersion >= 23) {
					if (drawable2 == null) {
						drawable2 = this.progressPart;
					} else {
						// Gravity LEFT and HORIZONTAL orientation let the bar's level clip the
						// progress image from the left edge.
						drawable2 = new ClipDrawable(drawable2, 3, 1);
					}
					if (drawable == null) {
						drawable = this.backgroundPart;
					}
					// On API 23+ a single layer drawable is created once and reused; later calls
					// swap its layers by id. The same drawable serves both progress and
					// secondaryProgress.
					if (this.progressLayer == null) {
						this.progressLayer = new com.solvavo.api.util.ThicknessLayerDrawable(new Drawable[]{drawable, drawable2, drawable2}, this.thickness);
						this.progressLayer.setId(0, android.R.id.background);
						this.progressLayer.setId(1, android.R.id.progress);
						this.progressLayer.setId(2, android.R.id.secondaryProgress);
					} else {
						this.progressLayer.setDrawableByLayerId(android.R.id.progress, (Drawable) drawable2);
						this.progressLayer.setDrawableByLayerId(android.R.id.secondaryProgress, (Drawable) drawable2);
						this.progressLayer.setDrawableByLayerId(android.R.id.background, (Drawable) drawable);
					}
					progressDrawable = this.progressLayer;
				} else {
					progressDrawable = new com.solvavo.api.util.ThicknessProgressDrawable(this.getProgressDrawable(), (Drawable) drawable2, (Drawable) drawable, this.thickness);
				}
				this.progressDrawable = (Drawable) progressDrawable;
			}
			if (this.progressDrawable != null) {
				this.setProgressDrawable(this.progressDrawable);
			}
			this.needsRefresh = false;
		}
		// An empty label is set to GONE so that it takes no room; a label with text gets its
		// style, its inset background and VISIBLE.
		if (this.leftLabel.getText().equals("")) {
			this.leftLabel.setVisibility(8);
		} else {
			if (this.leftLabelStyle != null) {
				this.leftLabelStyle.applyTo(this.leftLabel);
			}
			if (this.leftLabelBackground != null && this.leftLabelBackground instanceof com.solvavo.api.util.SkinDrawable) {
				((com.solvavo.api.util.SkinDrawable) this.leftLabelBackground).setInsets(this.labelInsets);
			}
			this.leftLabel.setBackgroundDrawable(this.leftLabelBackground);
			this.leftLabel.setVisibility(0);
		}
		if (this.rightLabel.getText().equals("")) {
			this.rightLabel.setVisibility(8);
		} else {
			if (this.rightLabelStyle != null) {
				this.rightLabelStyle.applyTo(this.rightLabel);
			}
			if (this.rightLabelBackground != null && this.rightLabelBackground instanceof com.solvavo.api.util.SkinDrawable) {
				((com.solvavo.api.util.SkinDrawable) this.rightLabelBackground).setInsets(this.labelInsets);
			}
			this.rightLabel.setBackgroundDrawable(this.rightLabelBackground);
			this.rightLabel.setVisibility(0);
		}
	}

	public final void setContainerVisibility(final int visibility) {
		this.container.setVisibility(visibility);
	}

	public final int getStep() {
		return this.step;
	}

	public final void setStep(final int step) {
		this.step = step;
		this.setKeyProgressIncrement(step);
	}

	public final void setMaxValue(final int max) {
		this.max = max;
		this.setMax(max);
	}

	public final void setMinValue(final int min) {
		this.min = min;
	}

	public final int getMinValue() {
		return this.min;
	}

	public final int getMaxValue() {
		return this.max;
	}

	/**
	 * The four entries are left, top, right and bottom margins; LayoutUtil applies them to the
	 * container.
	 */
	public final void applyContainerMargins(final int[] array) {
		final int left = array[0];
		final int top = array[1];
		final int right = array[2];
		final int bottom = array[3];
		LayoutUtil.applyMargins(array, this.container, this.containerParams);
	}

	/**
	 * Only stores the values; applyThumbPadding applies them together with the thumb inset during
	 * refresh.
	 */
	public final void setPaddingRect(final int[] array) {
		this.padding.left = array[0];
		this.padding.top = array[1];
		this.padding.right = array[2];
		this.padding.bottom = array[3];
	}

	public final void setValue(final int value) {
		this.value = value;
		this.valueSet = true;
	}

	/**
	 * Floors the progress to a whole step, then adds min. For example, step 5, progress 13 and min
	 * 10 give 5 * (13 / 5) = 10, plus 10, so 20.
	 */
	public final int getValue() {
		int progress = this.getProgress();
		int stepped;
		if (this.step > 1) {
			stepped = this.step * (progress / this.step);
		} else {
			stepped = progress;
		}
		progress = stepped + this.min;
		return progress;
	}

	/**
	 * Moves the stored value onto the bar. With step > 1, the offset is clamped to 0..max and
	 * rounded to the nearest step; when no value is set, it defaults to the midpoint. With step 1,
	 * a positive value is clamped into 0..max. A zero or negative value is also offset by min and
	 * clamped into 0..max.
	 */
	public final void syncProgress() {
		if (this.step > 1) {
			int target = 0;
			if (this.valueSet) {
				final int offset = this.value - this.min;
				if (offset >= 0) {
					target = offset <= this.max ? offset : this.max;
				}
			} else {
				target = this.max / 2;
			}
			// Rounds to the nearest step. For example, step 5, min 0 and value 12 give 12 / 5 =
			// 2.4, which rounds to 2, so the progress is 10. A target of 0 is left as is.
			if (target > 0) {
				target = this.step * Math.round(target / (float) this.step);
			}
			this.setProgress(target);
		} else if (this.value > 0) {
			final int offset = this.value - this.min;
			if (offset <= this.max && offset >= 0) {
				this.setProgress(offset);
			} else if (offset <= this.max) {
				this.setProgress(0);
			} else {
				this.setProgress(this.getMax());
			}
		} else if (this.valueSet) {
			this.setProgress(Math.min(Math.max(this.value - this.min, 0), this.max));
		} else {
			this.setProgress(this.max / 2);
		}
	}

	public final View getContainer() {
		return (View) this.container;
	}

	/**
	 * Runs once per instance; later calls do nothing until the view is rebuilt.
	 */
	public final void attach() {
		if (this.attached) {
			return;
		}
		this.attachSeekBar();
		this.refresh();
		this.container.setLayoutParams((ViewGroup.LayoutParams) this.containerParams);
		this.attached = true;
	}

	public final void attachSeekBar() {
		// Guards against adding the bar twice. The progress is placed only after the bar joins the
		// container, so that syncProgress runs before refresh.
		if (this.container.indexOfChild((View) this) == -1) {
			this.labelLayout.setLayoutParams((ViewGroup.LayoutParams) this.labelLayoutParams);
			this.container.addView((View) this, (ViewGroup.LayoutParams) this.seekBarParams);
			this.container.addView((View) this.labelLayout);
			this.syncProgress();
		}
	}

	/**
	 * The thumb must be rebuilt before the padding is applied, because the padding depends on the
	 * new thumb's width and offset.
	 */
	public final void refresh() {
		this.rebuildThumb();
		this.applyThumbPadding();
		this.applySkin();
		// nudge the progress back and forth so the new drawables get redrawn
		final int progress = this.getProgress();
		// At the maximum, stepping up first would be clamped and leave nothing to undo, so the
		// value steps down and then back up.
		if (progress == this.getMax()) {
			this.setProgress(progress - 1);
			this.setProgress(progress + 1);
		} else {
			this.setProgress(this.getProgress() + 1);
			this.setProgress(this.getProgress() - 1);
		}
	}

	/**
	 * Detaches the drawables from this view's callbacks and drops the touch listener, so that
	 * neither keeps a reference once the slider is discarded.
	 */
	public final void releaseDrawables() {
		if (this.progressDrawable != null) {
			this.progressDrawable.setCallback((Drawable.Callback) null);
		}
		if (this.thumbNormal != null) {
			this.thumbNormal.setCallback((Drawable.Callback) null);
		}
		if (this.thumbPressed != null) {
			this.thumbPressed.setCallback((Drawable.Callback) null);
		}
		this.touchListener = null;
	}

	public final void setWeight(final float weight) {
		// A width of 0 with a weight lets the parent LinearLayout share out the width.
		this.containerParams.width = 0;
		this.containerParams.weight = weight;
	}

	public final void setThickness(final int thickness) {
		this.thickness = DrawableStyle.dpToPx(thickness);
	}

	public final void setContainerGravity(final int gravity) {
		this.containerParams.gravity = gravity;
		this.container.setGravity(gravity);
	}

	public final void setRightText(final String text) {
		this.rightLabel.setText((CharSequence) text);
	}

	public final void setLeftText(final String text) {
		this.leftLabel.setText((CharSequence) text);
	}

	public final void setLeftLabelStyle(final DrawableStyle leftLabelStyle) {
		this.leftLabelStyle = leftLabelStyle;
		if (leftLabelStyle != null) {
			this.leftLabelBackground = leftLabelStyle.createBackground(true);
		} else {
			this.leftLabelBackground = null;
		}
	}

	public final void setRightLabelStyle(final DrawableStyle rightLabelStyle) {
		this.rightLabelStyle = rightLabelStyle;
		if (rightLabelStyle != null) {
			this.rightLabelBackground = rightLabelStyle.createBackground(true);
		} else {
			this.rightLabelBackground = null;
		}
	}

	public final void relayout() {
		this.refresh();
		final ViewGroup.LayoutParams layoutParams = this.container.getLayoutParams();
		if (layoutParams != null) {
			this.container.setLayoutParams(layoutParams);
		}
	}

	public final void setContainerHeight(final int height) {
		this.containerParams.height = height;
		this.container.setLayoutParams((ViewGroup.LayoutParams) this.containerParams);
	}

	public final void setContainerWidth(final int width) {
		this.containerParams.width = width;
		this.container.setLayoutParams((ViewGroup.LayoutParams) this.containerParams);
	}

	/**
	 * A value of zero or more turns off the computed thumb padding in applyThumbPadding.
	 */
	public final void setThumbInset(final int thumbOffset) {
		this.thumbOffset = thumbOffset;
	}

	public final void setAccessibilityText(final String contentDescription) {
		// A null description on API 16+ hides the view from accessibility; on older levels it
		// clears the description instead.
		if (KonyMain.sdkVersion > 3) {
			if (contentDescription != null) {
				this.setContentDescription((CharSequence) contentDescription);
				if (KonyMain.sdkVersion >= 16) {
					this.setImportantForAccessibility(1);
				}
			} else {
				if (KonyMain.sdkVersion >= 16) {
					this.setImportantForAccessibility(2);
					return;
				}
				this.setContentDescription((CharSequence) "");
			}
		}
	}

	@Override
	public final String getLabel() {
		return "KonySeekBar";
	}

	final class SliderContainer extends LinearLayout implements DataGridHost {
		private SliderView slider;

		public SliderContainer(final KonyMain context) {
			super((Context) context);
			this.slider = SliderView.this;
		}

		@Override
		public final long getDefaultWidth() {
			return LayoutDefaults.getDefaultLength("SliderWidth");
		}

		@Override
		public final long getDefaultHeight() {
			return LayoutDefaults.getDefaultLength("SliderHeight");
		}

		@Override
		public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
			// Returning true while touches are blocked takes the gesture from the seek bar, so the
			// slider does not move. Otherwise the listener sees the event before the default
			// handling.
			if (AppState.isTouchBlocked()) {
				return true;
			}
			if (this.slider.touchListener != null) {
				this.slider.touchListener.handleTouch(motionEvent);
			}
			return super.onInterceptTouchEvent(motionEvent);
		}
	}
}
