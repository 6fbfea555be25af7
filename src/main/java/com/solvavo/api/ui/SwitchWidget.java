/*
 * Shows a platform Switch inside its own horizontal LinearLayout container and styles it from a
 * DrawableStyle skin. The skin supplies the on and off text colours, the typeface and underline,
 * the checked and unchecked track colours and an optional thumb colour. Width, height, weight,
 * gravity and margins go into the container's layout params, and attachContainer adds the switch
 * to the container once. One static default switch height, measured from a throwaway Switch,
 * serves as the track height for every instance. An optional drawListener is told the layout
 * bounds and is asked to clear its cache after each draw.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.SkinDrawable;

import java.util.Vector;

/**
 * Switch that lives inside its own horizontal container, with colours, fonts and track drawables
 * taken from a DrawableStyle skin.
 */
public final class SwitchWidget extends Switch implements CompoundButton.OnCheckedChangeListener, SkinnableWidget {
	private DrawableStyle style;
	private Rect padding;
	private Rect margins;
	private DataSource textStyle;
	/**
	 * Default switch height in pixels, shared by all instances; -1 until the first constructor
	 * measures it, and applyTextStyle does nothing while it is 0 or less.
	 */
	private static int switchHeight;
	private boolean duplicateParentState;
	private SkinDrawable trackOffDrawable;
	private SkinDrawable trackOnDrawable;
	BlurOverlay drawListener;
	private boolean attached;
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams switchParams;
	private MenuActionHandler linkedHandler;
	private Vector<MenuEntry> children;
	private boolean matchParentHeight;

	public SwitchWidget(final KonyMain context) {
		super((Context) context);
		this.style = null;
		this.padding = null;
		this.margins = null;
		this.textStyle = null;
		this.duplicateParentState = false;
		this.trackOffDrawable = null;
		this.trackOnDrawable = null;
		this.drawListener = null;
		this.attached = false;
		this.linkedHandler = null;
		this.children = null;
		this.container = new LinearLayout(context);
		this.containerParams = new LinearLayout.LayoutParams(-2, -2);
		this.switchParams = new LinearLayout.LayoutParams(-2, -2);
		// On API levels below 16 with accessibility services on, the switch is made focusable so
		// it can still be reached.
		if (((AccessibilityManager) KonyMain.getAppContext().getSystemService("accessibility")).isEnabled() && KonyMain.sdkVersion < 16) {
			this.setFocusable(true);
		}
		if (SwitchWidget.switchHeight == -1) {
			final Switch switch1 = new Switch((Context) context);
			// Measures with unspecified sizes to get the switch's natural height.
			switch1.measure(0, 0);
			SwitchWidget.switchHeight = switch1.getMeasuredHeight();
		}
	}

	public final void setTextOffLabel(final String textOff) {
		if (textOff != null) {
			if (KonyMain.sdkVersion >= 16) {
				this.setTextOff((CharSequence) textOff);
				// The skin runs again so the colour and underline spans wrap the new text.
				this.applySkin();
			}
			if (KonyMain.sdkVersion >= 21) {
				this.setShowText(true);
			}
		}
	}

	public final void setTextOnLabel(final String textOn) {
		if (textOn != null && KonyMain.sdkVersion >= 16) {
			this.setTextOn((CharSequence) textOn);
			this.applySkin();
		}
		// Runs on API 21+ even when textOn is null.
		if (KonyMain.sdkVersion >= 21) {
			this.setShowText(true);
		}
	}

	@Override
	public final void setSkin(final DrawableStyle style) {
		this.style = style;
		this.applySkin();
	}

	public final void setMarginRect(final int[] array) {
		this.margins = new Rect();
		this.margins.left = array[0];
		this.margins.top = array[1];
		this.margins.right = array[2];
		this.margins.bottom = array[3];
		LayoutUtil.applyMargins(array, this.container, this.containerParams);
	}

	public final void setPaddingRect(final int[] array) {
		this.padding = new Rect();
		this.padding.left = array[0];
		this.padding.top = array[1];
		this.padding.right = array[2];
		this.padding.bottom = array[3];
		this.setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
	}

	/**
	 * Wraps the whole on and off text in colour spans (flag 18, inclusive at both ends) and, when
	 * the skin asks for it, underline spans, then sets the skin typeface.
	 */
	private void applyTextStyle() {
		if (SwitchWidget.switchHeight <= 0 || this.style == null || KonyMain.sdkVersion < 14) {
			return;
		}
		final int offColor = this.style.getTextOffColor();
		final int onColor = this.style.getTextOnColor();
		this.style.resolveFont();
		final int typefaceStyle = this.style.getTypefaceStyle();
		this.setSwitchTypeface(this.style.getTypeface(), typefaceStyle);
		final CharSequence textOff = this.getTextOff();
		final CharSequence textOn = this.getTextOn();
		final SpannableString text = new SpannableString(textOff);
		text.setSpan((Object) new ForegroundColorSpan(offColor), 0, textOff.length(), 18);
		final SpannableString text2 = new SpannableString(textOn);
		text2.setSpan((Object) new ForegroundColorSpan(onColor), 0, textOn.length(), 18);
		if (this.style.isUnderlined()) {
			text.setSpan((Object) new UnderlineSpan(), 0, textOff.length(), 0);
			text2.setSpan((Object) new UnderlineSpan(), 0, textOn.length(), 0);
		}
		this.setTextOff((CharSequence) text);
		this.setTextOn((CharSequence) text2);
		if (KonyMain.sdkVersion >= 21) {
			this.setShowText(true);
		}
	}

	@Override
	public final void applySkin() {
		if (this.style == null) {
			return;
		}
		this.applyTextStyle();
		if (KonyMain.sdkVersion >= 16) {
			// Each track drawable is created once, with the skin colour read at that time; later
			// calls update only its height, rounding and border.
			if (this.trackOnDrawable == null) {
				this.trackOnDrawable = new SkinDrawable(this.style.getTrackOnColor());
			}
			if (this.trackOffDrawable == null) {
				this.trackOffDrawable = new SkinDrawable(this.style.getTrackOffColor());
			}
			if (this.trackOnDrawable != null && this.trackOffDrawable != null) {
				this.trackOnDrawable.setIntrinsicHeight(SwitchWidget.switchHeight);
				this.trackOffDrawable.setIntrinsicHeight(SwitchWidget.switchHeight);
				final int borderWidth = this.style.getBorderWidth();
				final int borderColor = this.style.getBorderColor();
				if (this.style.isRoundedStyle()) {
					this.trackOnDrawable.applyRoundedStyle();
					this.trackOffDrawable.applyRoundedStyle();
				}
				this.trackOnDrawable.setBorder(borderWidth, borderColor);
				this.trackOffDrawable.setBorder(borderWidth, borderColor);
				// A thumb colour of 0 keeps the current thumb. A border inset keeps a custom thumb
				// inside the track border.
				if (this.style.getThumbColor() != 0) {
					final SkinDrawable drawable = new SkinDrawable(this.style.getThumbColor());
					drawable.setThumbMode(true);
					if (borderWidth > 0) {
						drawable.setInsets(new Rect(borderWidth, borderWidth, borderWidth, borderWidth));
					}
					this.setThumbDrawable((Drawable) drawable);
				}
				final StateListDrawable setTrackDrawable = new StateListDrawable();
				setTrackDrawable.addState(new int[] { android.R.attr.state_checked }, (Drawable) this.trackOnDrawable);
				setTrackDrawable.addState(new int[] { -android.R.attr.state_checked }, (Drawable) this.trackOffDrawable);
				this.setTrackDrawable((Drawable) setTrackDrawable);
				((DrawableContainer.DrawableContainerState) setTrackDrawable.getConstantState()).setConstantSize(true);
			}
		}
	}

	/**
	 * When n is -1, the switch is VISIBLE for n2 == 0 and GONE for anything else; otherwise it
	 * gets n2 as it is. The container always gets n2, so n = -1 with n2 = 4 leaves the switch GONE
	 * inside an INVISIBLE container.
	 */
	public final void setVisibilityState(final int n, final int n2) {
		if (n == -1) {
			int visibility;
			if (n2 == 0) {
				visibility = 0;
			} else {
				visibility = 8;
			}
			this.setVisibility(visibility);
		} else {
			this.setVisibility(n2);
		}
		this.container.setVisibility(n2);
	}

	public final void setLayoutWeight(final float weight) {
		this.containerParams.width = 0;
		this.containerParams.weight = weight;
	}

	public final void setFillHeight(final boolean matchParentHeight) {
		// The params are used only when attachContainer adds the switch, so a later change has no
		// effect on a switch already attached.
		this.switchParams.height = (matchParentHeight ? -1 : -2);
		this.matchParentHeight = matchParentHeight;
	}

	public final void setContainerGravity(final int gravity) {
		this.containerParams.gravity = gravity;
		this.container.setGravity(gravity);
	}

	/**
	 * Applies the skin and container params without adding the switch; the tag lets code that
	 * holds only the container find this widget.
	 */
	public final void prepareContainer() {
		this.applySkin();
		this.container.setLayoutParams((ViewGroup.LayoutParams) this.containerParams);
		this.container.setTag((Object) this);
	}

	public final void attachContainer() {
		if (this.attached) {
			return;
		}
		// The switch joins the container once; the attached flag stops a second addView of the
		// same child.
		this.container.addView((View) this, (ViewGroup.LayoutParams) this.switchParams);
		this.applySkin();
		this.container.setLayoutParams((ViewGroup.LayoutParams) this.containerParams);
		this.container.setTag((Object) this);
		this.attached = true;
	}

	public final View getContainer() {
		return (View) this.container;
	}

	public final void releaseContainer() {
		this.container.setBackgroundDrawable((Drawable) null);
		this.releaseLayoutListener();
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
	}

	@Override
	public final void setHeight(final int height) {
		// Only the container's height changes; the switch keeps its own height param.
		this.containerParams.height = height;
	}

	@Override
	public final void setWidth(final int width) {
		this.containerParams.width = width;
		super.setWidth(width);
	}

	public final void setAccessibility(final String contentDescription, final int focusable) {
		if (KonyMain.sdkVersion > 3) {
			// 0 and 1 set focusability; any other value leaves it as it is.
			if (focusable == 0) {
				this.setFocusable(false);
			} else if (focusable == 1) {
				this.setFocusable(true);
			}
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
	protected final void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
		super.onSizeChanged(n, n2, n3, n4);
	}

	public final void setDuplicateParentState(final boolean b) {
		this.duplicateParentState = b;
		this.container.setDuplicateParentStateEnabled(b);
		this.setDuplicateParentStateEnabled(b);
	}

	@Override
	protected final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
		super.onLayout(b, n, n2, n3, n4);
		if (this.drawListener != null) {
			this.drawListener.layoutBlur(n, n2, n3, n4);
		}
	}

	@Override
	protected final void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.drawListener != null) {
			this.drawListener.clearCache();
		}
	}

	/**
	 * Detaches the listener and drops it, so onLayout and dispatchDraw stop calling it.
	 */
	public final void releaseLayoutListener() {
		if (this.drawListener != null) {
			this.drawListener.detachFromView();
			this.drawListener = null;
		}
	}

	@Override
	public final String getLabel() {
		return "KonySwitch";
	}

	static {
		// Marks the shared height as not yet measured.
		SwitchWidget.switchHeight = -1;
	}
}
