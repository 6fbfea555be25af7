/*
 * Wraps one EditText in a LinearLayout: a plain EditField, or an AutoCompleteField when viewStyle
 * is 1. Setter calls become Android input types, key listeners, input filters and background
 * drawables. The inputType bitmask is shared state: setInputMode, setStyleFlags, setKeyMode and
 * setSecure edit it and then push it to the field through applyInputType. refreshStyle turns the
 * focused, unfocused and hint drawables into a background and a text ColorStateList, and
 * updateFocusState reapplies the matching DrawableStyle on every drawable state change. editState
 * moves from idle to focus to composing and back, driven by touch, the ComposeConnection wrapper
 * and the back key, and each step is reported to editListener.
 */
package com.solvavo.api.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.DataGridHost;
import app.media.FlexLayout;
import app.media.FlexLayout.FlexMath;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public final class TextBoxView extends LinearLayout implements FocusableWidget {
	/**
	 * Style to be used for focused state
	 */
	private DrawableStyle focusedStyle = null;
	/**
	 * Style to be used for unfocused state
	 */
	private DrawableStyle unfocusedStyle = null;
	/**
	 * Scaled padding rectangle specified through padding property
	 */
	private Rect scaledPadding = null;
	/**
	 * Base padding rectangle specified through padding property
	 */
	private Rect basePadding = null;
	/**
	 * Drawable to be used for the focused style
	 */
	private Drawable focusedDrawable = null;
	/**
	 * Drawable to be used for the unfocused style
	 */
	private Drawable unfocusedDrawable = null;
	/**
	 * Platform background of the inner field, captured before its padding is zeroed. It is the
	 * fallback drawable for null or default-using styles and the source of padding when no
	 * explicit padding was set.
	 */
	private Drawable defaultBackground;

	/**
	 * Built by refreshStyle only when a separate focused drawable exists; it is kept so release
	 * can detach its callback.
	 */
	private StateListDrawable backgroundStates;
	/**
	 * Layout parameters for widget
	 */
	private LinearLayout.LayoutParams layoutParams = null;
	/**
	 * Layout params used when attachView adds the edit text to this layout; the size and fill
	 * setters edit them in place.
	 */
	private LinearLayout.LayoutParams editLayoutParams;
	/**
	 * Actual EditText object being used for widget
	 */
	EditText editText = null;

	/**
	 * The inner field seen as a FocusableWidget, so the focus and tab-index calls on this
	 * container reach the field's own implementation.
	 */
	private FocusableWidget delegate;
	/**
	 * Style to be used for state if edittext has empty content and hint text is to be shown
	 */
	private DrawableStyle hintStyle = null;
	/**
	 * Drawable for empty text
	 */
	private Drawable emptyHintDrawable = null;
	/**
	 * Hint text to be used
	 */
	private String hint = null;
	/**
	 * Input type flags applied to the edit text
	 */
	private int inputType = 0;

	/**
	 * Installed only while a hint style is set; it switches between the hint background and the
	 * normal style as the text becomes empty or non-empty.
	 */
	private EmptyHintWatcher hintWatcher = null;

	/**
	 * Only setKeyMode case 11 writes this; while it is 11, applyInputType uses numeric password
	 * input instead of inputType.
	 */
	private int mode = 0;
	/**
	 * Key mode restored by setSecure(false) and setPasswordVisible; -1 falls into setKeyMode's
	 * default branch, which clears the variation bits.
	 */
	private int defaultMode = -1;
	/**
	 * Last value passed to setPasswordVisible, replayed when secure entry is turned off.
	 */
	private boolean visible = true;
	private boolean capsOn = false;
	private boolean altOn = false;
	/**
	 * True only while setPasswordVisible(false) has added the visible-password variation, so that
	 * exactly that bit can be removed again later.
	 */
	private boolean passwordFlagSet = false;

	/**
	 * A negative attribute matches views whose enabled state is off; it serves as the disabled
	 * entry in the state list and in the text colors.
	 */
	private static final int[] disabledStateSet = new int[] { -android.R.attr.state_enabled };;
	private ColorStateList textColors;

	/**
	 * Created once by setAllowedChars and reused, so a new character string only changes what the
	 * existing filter reads.
	 */
	private CharBlockFilter charFilter = null;
	private String allowedChars = null;

	// Overlay
	private BlurOverlay overlay = null;

	/**
	 * Kept so setMaxLength can remove the previous length filter before adding the new one.
	 */
	private InputFilter.LengthFilter lengthFilter = null;

	private View.OnLongClickListener longClickListener;
	private ActionMode.Callback selectionActionCallback;

	// Composition connection states
	// Idle State
	public int idleState = 0;
	// Focus State
	public int focusState = 1;
	// Composing State
	public int composingState = 2;
	// Current state
	public int editState = idleState;

	/**
	 * Receives selection start and end from EditField.onSelectionChanged.
	 */
	private DataSource selectionListener;
	/**
	 * When true, a multi-line EditField reports its default height from its current line count
	 * instead of a fixed default.
	 */
	private boolean watchText = false;
	private TextWatcher externalWatcher = null;
	int lineCount = 0;
	protected boolean longClickEnabled = true;

	private boolean autoComplete = false;
	private ArrayList<String> suggestions;
	/**
	 * Minimum typed characters before suggestions show; it is applied only when an adapter is set,
	 * in setDropdownItems or refresh.
	 */
	private int threshold = 1;
	private ArrayAdapter<String> suggestionAdapter;

	/**
	 * Set by setMultiLine. It enables nested-scroll touch handling, adds the multi-line input flag
	 * in setInputMode, and keeps finishComposingText from reporting compose start.
	 */
	boolean multiLine;
	int editHeight;
	boolean suppressTextChange;

	private boolean attached = false;
	private int minLines = 0;
	/**
	 * Set true on every updateFocusState call and not cleared anywhere else in this class.
	 */
	public boolean ready = true;
	private boolean upperCase = false;
	private boolean lowerCase = false;

	/**
	 * Callbacks for the edit-state machine: onEditStart when the field gets an input connection or
	 * a focused tap, onEditBegin on the first batch edit, and onComposeStart, onComposeEnd and
	 * onKeyBack around the back key and connection close.
	 */
	public static interface EditListener {
		void onEditBegin();

		void onEditStart();

		void onComposeStart();

		void onComposeEnd();

		void onKeyBack();
	}

	public EditListener editListener;
	/**
	 * Capitalization flag added by the last setStyleFlags call, which the next call XORs away.
	 */
	private int lastStyleBits = 0;
	/**
	 * Text variation bits added by the last variation case of setKeyMode; they are cleared with
	 * AND-NOT before a new variation is set.
	 */
	private int styleBits = 0;
	private boolean digitsOnly = false;
	/**
	 * Scaled touch slop, reduced by screen density in the constructor. A multi-line tap whose
	 * vertical travel stays under it counts as a tap and not a scroll.
	 */
	int touchSlop;
	/**
	 * Last touch position, updated on each multi-line move to compute per-event deltas.
	 */
	private float touchX;
	private float touchY;

	/**
	 * Builds the inner field and both layout params, then derives touchSlop from the density.
	 * attachView must run afterward to add the field to this layout.
	 */
	public TextBoxView(KonyMain parent, int viewStyle) {
		super(parent);
		// Only style 1 makes an AutoCompleteField; the suggestion methods cast editText to
		// AutoCompleteTextView, so they need this case.
		if (1 == viewStyle) {
			autoComplete = true;
			editText = new AutoCompleteField(parent);
		} else {
			editText = new EditField(parent);
		}
		delegate = (FocusableWidget) editText;

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		editLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Lets a touch focus the field directly, without a separate focus tap first.
		editText.setFocusableInTouchMode(true);

		// The background is read first because setting padding right after would otherwise lose
		// nothing from it, but the drawable's own padding is what refreshStyle falls back to when
		// no padding is set.
		defaultBackground = editText.getBackground();
		editText.setPadding(0, 0, 0, 0);

		Context context = getContext();
		ViewConfiguration configuration = ViewConfiguration.get(context);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		DisplayMetrics dm1 = context.getResources().getDisplayMetrics();
		// Above extra-high density the slop is halved; above high density up to extra-high it is
		// 0.4 times; otherwise 0.3 times. With a scaled slop of 16 px these give 8, 6 and 4 px,
		// since the int cast truncates.
		if (densityDpi > DisplayMetrics.DENSITY_XHIGH) {
			touchSlop = (int) (configuration.getScaledTouchSlop() * 0.5);
			return;
		} else {
			DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
			if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
				DisplayMetrics dm3 = context.getResources().getDisplayMetrics();
				if (densityDpi > DisplayMetrics.DENSITY_HIGH) {
					touchSlop = (int) (configuration
							.getScaledTouchSlop() * 0.4);
					return;
				}
			}
		}
		touchSlop = (int) (configuration.getScaledTouchSlop() * 0.3);
	}

	/**
	 * Inner field used for non-autocomplete boxes. Its focus, skin and padding calls write into
	 * the outer view's shared styles and padding, and it drives editState from touch, the IME
	 * connection and the back key.
	 */
	public final class EditField extends EditText implements FocusableWidget,
			DataGridHost {
		/**
		 * Last tab index passed in, kept so resetFocus can apply the same padding scale again.
		 */
		private int scale;
		/**
		 * Y of the last ACTION_DOWN, used on ACTION_UP to tell a tap from a drag.
		 */
		private float touchDownY = 0f;
		/**
		 * Logical focus flag read through hasFocus2; it is separate from real view focus and is
		 * checked by refresh.
		 */
		private boolean flagged = false;
		/**
		 * When the form layout restricts focus, only fields with this set accept focus from
		 * focusSearch or requestFocusSafe.
		 */
		boolean allowFocusSearch = false;
		final TextBoxView outer = TextBoxView.this;
		ClipboardManager clipboard = (ClipboardManager) KonyMain
				.getAppContext().getSystemService(
						Context.CLIPBOARD_SERVICE);

		public EditField(Context context) {
			super(context);
		}

		/**
		 * Set the typeface based on the style.
		 * 
		 * @param tf
		 *            The typeface.
		 * @param style
		 *            The style of the typeface.
		 */
		@Override
		public void setTypeface(Typeface tf, int style) {
			// Applies the typeface and then fakes only the style bits it lacks. For BOLD_ITALIC on
			// a bold typeface, need = 3 & ~1 = 2, so the text is skewed by -0.25 with no fake
			// bold.
			if (style > 0) {
				super.setTypeface(tf);
				// now compute what (if any) algorithmic styling is needed
				int typefaceStyle = tf != null ? tf.getStyle() : 0;
				int need = style & ~typefaceStyle;
				getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
				getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
						: 0);
			} else {
				// Style 0 or below clears any fake bold or skew left by an earlier styled call.
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				super.setTypeface(tf);
			}
		}

		@Override
		protected void drawableStateChanged() {
			super.drawableStateChanged();
			// Every pressed, focused or enabled change reapplies the focused or unfocused
			// DrawableStyle.
			updateFocusState();
		}

		@Override
		protected void onDetachedFromWindow() {
			// The key listener is dropped on detach; onAttachedToWindow rebuilds it from the
			// current inputType.
			editText.setKeyListener(null);
			super.onDetachedFromWindow();
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Reapplies input type and key listener so a reattached field regains the listener
			// removed on detach.
			applyInputType();
			applyKeyListener();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A disabled field consumes no touches, so the parent gets them all.
			if (isEnabled()) {
				boolean retval = super.onTouchEvent(event);
				// Multi-line only: decides, move by move, whether the text scrolls or the
				// enclosing scroll container takes the gesture.
				if (multiLine) {
					int xDiff;
					int yDiff;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchX = event.getX();
						touchY = event.getY();
						touchDownY = touchY;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE
							&& this.getParent() != null) {
						// Deltas come from the previous event, not from ACTION_DOWN, because
						// touchX and touchY are updated on every move.
						yDiff = (int) (event.getY() - touchY);
						xDiff = (int) (event.getX() - touchX);
						touchX = event.getX();
						touchY = event.getY();
						boolean isCurrentTextLast;

						// check if current text view is scroll till last line
						if (yDiff < 0) {
							// A finger moving up scrolls the content down, so the edge check is
							// whether the scroll offset plus visible content height equals the
							// full scroll range.
							isCurrentTextLast = (getScrollY()
									+ getMeasuredHeight()
									- getCompoundPaddingTop()
									- getCompoundPaddingBottom() == computeVerticalScrollRange()) ? true
									: false;
						}
						// check if current text view is scrolled till first
						// line
						else if (yDiff > 0) {
							// A finger moving down is at the edge when the text is already
							// scrolled to the top.
							isCurrentTextLast = (getScrollY() == 0) ? true
									: false;
						} else {
							isCurrentTextLast = false;
						}

						if (Math.abs(yDiff) > Math.abs(xDiff)
								&& isCurrentTextLast) {
							// vertical move at the end of the scroll range:
							// let the outer scroll take the touch events
							getParent().requestDisallowInterceptTouchEvent(
									false);
							return false;
						} else {
							// Otherwise the parent is told not to intercept, and the move is
							// consumed here so the text scrolls itself.
							getParent().requestDisallowInterceptTouchEvent(true);
							return true;
						}
					}
				}

				// A release on a focused field may open an edit session; moves already returned
				// above, so only down, up and other actions reach this point.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& isFocused()) {
					final InputMethodManager imm = (InputMethodManager) (KonyMain
							.getAppContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
					// Vertical travel since ACTION_DOWN; for multi-line boxes, travel of touchSlop
					// or more is a scroll and starts no session.
					int tMoveDiff = (int) (event.getY() - touchDownY);
					if (imm.isActive(this)) {
						// A session starts only from idle, so repeated taps during focus or
						// composing do not fire onEditStart again.
						if (editState == idleState
								&& (!multiLine || Math.abs(tMoveDiff) < touchSlop)) {
							if (editListener != null) {
								editListener.onEditStart();
							}
							KonyMain.registerActiveTextBox(TextBoxView.this);
							editState = focusState;
						}
					}

					// Posted on every focused release, whether or not a session started, so the
					// runnable runs after the current touch handling finishes.
					post(new InputFocusRunnable(this, imm, tMoveDiff));
				}
				// Returns the platform result so selection and cursor placement from
				// super.onTouchEvent stay in effect.
				return retval;
			}
			return false;
		}

		@Override
		public long getDefaultWidth() {
			return LayoutDefaults.getDefaultLength("TextAreaWidth");
		}

		@Override
		public long getDefaultHeight() {
			// With text watching on, height follows content: 3 lines of 40 px height encode (3 +
			// 1) * 40 = 160 through FlexMath.encode with the fixed second argument. Without it,
			// the multi-line default is used.
			if (multiLine) {
				if (watchText) {
					return FlexMath.encode(
							Double.valueOf((editText.getLineCount() + 1) * editText
									.getLineHeight()),
							805306368L);
				}
				return LayoutDefaults.getDefaultLength("TextAreaHeight");
			} else {
				return LayoutDefaults.getDefaultLength("TextBoxHeight");
			}
		}

		@Override
		protected void onSelectionChanged(int selStart, int selEnd) {
			super.onSelectionChanged(selStart, selEnd);
			// Forwards both ends separately, so the listener sees SELECTION_START and then
			// SELECTION_END on each change.
			if (selectionListener != null) {
				selectionListener.updateState(TextBoxWidget.SELECTION_START, selStart);
				selectionListener.updateState(TextBoxWidget.SELECTION_END, selEnd);
			}
		}

		@Override
		public void setFocusable2(boolean focused) {
			// Stores a flag only; it neither requests nor clears real focus.
			flagged = focused;
		}

		@Override
		public boolean hasFocus2() {
			return flagged;
		}

		@Override
		public void setTabIndex(int tabIndex) {
			// tabIndex acts as a percentage scale of the base padding, with integer division. A
			// base left of 20 becomes 30 at 150 and 6 at 33. setPaddings always sets
			// scaledPadding together with basePadding.
			scale = tabIndex;
			if (basePadding != null) {
				int left = basePadding.left;
				int top = basePadding.top;
				int right = basePadding.right;
				int bottom = basePadding.bottom;
				scaledPadding.left = (left * tabIndex) / 100;
				scaledPadding.top = (top * tabIndex) / 100;
				scaledPadding.right = (right * tabIndex) / 100;
				scaledPadding.bottom = (bottom * tabIndex) / 100;
			}
			// Rebuilds drawables and padding so the scaled values take effect at once.
			refreshStyle();
		}

		@Override
		public void setHoverSkin(DrawableStyle style) {
			TextBoxView.this.setFocusedStyle(style);
		}

		@Override
		public void setSkin(DrawableStyle style) {
			TextBoxView.this.setUnfocusedStyle(style);
		}

		@Override
		public void applySkin() {
			TextBoxView.this.refreshStyle();
		}

		@Override
		public void resetFocus() {
			// Reapplies the stored scale, which restores the scaled padding from basePadding.
			this.setTabIndex(scale);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Keeps the blur overlay aligned with the field's bounds after every layout pass.
			if (overlay != null) {
				overlay.layoutBlur(left, top, right, bottom);
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			// The overlay cache is cleared after each draw so the next frame redraws it from
			// current content.
			if (overlay != null) {
				overlay.clearCache();
			}
		}

		@Override
		public View focusSearch(int direction) {
			// The current container's form layout decides whether focus movement is restricted.
			KonyFormLayout formLayout = null;
			if (null != ContainerWidget2.getCurrent()) {
				formLayout = ContainerWidget2.getCurrent().formLayout;
			}
			View nextView = super.focusSearch(direction);
			if (null != nextView && null != formLayout) {
				// Under restriction a candidate is accepted only if it is an EditField with
				// allowFocusSearch set. Any other candidate is asked for its own next view in the
				// same direction, and an EditField applies this rule again.
				if (formLayout.isFocusRestricted()) {
					if (nextView instanceof EditField) {
						if (((EditField) nextView).allowFocusSearch) {
							return nextView;
						}
					}
					return nextView.focusSearch(direction);

				}

			}
			return nextView;
		}

		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			InputConnection inputConnection = super
					.onCreateInputConnection(outAttrs);
			// No connection means no session, so no state changes and no listener is called.
			if (inputConnection == null) {
				return null;
			}
			if (editListener != null) {
				editListener.onEditStart();
			}
			// Any new input connection moves the state to focus, from whatever state it was in.
			editState = focusState;
			KonyMain.registerActiveTextBox(TextBoxView.this);
			// The wrapper watches batch edits and connection close to drive the composing state.
			return new ComposeConnection(inputConnection);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// Back key handling runs before the IME sees the key, so state is reset even when the
			// IME consumes the back key to close itself.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (editListener != null) {
					// back key while composing: report the back key and the
					// end of composition
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& editState == composingState) {
						editListener.onKeyBack();
						editListener.onComposeStart();
					} else if (event.getAction() == KeyEvent.ACTION_UP
							&& editState == composingState) {
						editListener.onComposeEnd();
					}
				}

				// Any back release, whatever the state, unregisters the box and returns to idle;
				// the composing check above runs first so onComposeEnd still fires.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					KonyMain.unregisterActiveTextBox(TextBoxView.this);
					editState = idleState;
				}
			}
			return super.onKeyPreIme(keyCode, event);
		}

		@Override
		public String getLabel() {
			return "KonyTextView2.KonyEditText";
		}
	}

	/**
	 * Autocomplete variant. It shares the outer padding and styles like EditField but has no
	 * touch, focus-search, overlay or input-connection handling, so editState is not driven from
	 * it.
	 */
	final class AutoCompleteField extends AutoCompleteTextView implements
			FocusableWidget, DataGridHost {
		private int scale;
		private boolean flagged = false;
		private TextBoxView owner;

		public AutoCompleteField(Context context) {
			super(context);
			// Owner reference used by the callbacks below; it is the same object as
			// TextBoxView.this.
			this.owner = TextBoxView.this;
		}

		/**
		 * Set the typeface based on the style.
		 * 
		 * @param tf
		 *            The typeface.
		 * @param style
		 *            The style of the typeface.
		 */
		@Override
		public void setTypeface(Typeface tf, int style) {
			if (style > 0) {
				super.setTypeface(tf);
				// now compute what (if any) algorithmic styling is needed
				int typefaceStyle = tf != null ? tf.getStyle() : 0;
				int need = style & ~typefaceStyle;
				getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
				getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
						: 0);
			} else {
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				super.setTypeface(tf);
			}
		}

		@Override
		protected void drawableStateChanged() {
			super.drawableStateChanged();
			// Like EditField, every drawable state change reapplies the focused or unfocused
			// style.
			owner.updateFocusState();
		}

		@Override
		public long getDefaultWidth() {
			return LayoutDefaults.getDefaultLength("TextAreaWidth");
		}

		@Override
		public long getDefaultHeight() {
			// Unlike EditField, the multi-line height never follows the line count.
			if (owner.multiLine) {
				return LayoutDefaults.getDefaultLength("TextAreaHeight");
			} else {
				return LayoutDefaults.getDefaultLength("TextBoxHeight");
			}
		}

		@Override
		public void setFocusable2(boolean focused) {
			flagged = focused;
		}

		@Override
		public boolean hasFocus2() {
			return flagged;
		}

		@Override
		public void setTabIndex(int tabIndex) {
			// Same percentage scaling as EditField.setTabIndex, writing into the owner's single
			// scaledPadding Rect that refreshStyle reads.
			scale = tabIndex;
			if (owner.basePadding != null) {
				int left = owner.basePadding.left;
				int top = owner.basePadding.top;
				int right = owner.basePadding.right;
				int bottom = owner.basePadding.bottom;
				owner.scaledPadding.left = (left * tabIndex) / 100;
				owner.scaledPadding.top = (top * tabIndex) / 100;
				owner.scaledPadding.right = (right * tabIndex) / 100;
				owner.scaledPadding.bottom = (bottom * tabIndex) / 100;
			}
			owner.refreshStyle();
		}

		@Override
		public void setHoverSkin(DrawableStyle style) {
			owner.setFocusedStyle(style);
		}

		@Override
		public void setSkin(DrawableStyle style) {
			owner.setUnfocusedStyle(style);
		}

		@Override
		public void applySkin() {
			owner.refreshStyle();
		}

		@Override
		public void resetFocus() {
			this.setTabIndex(scale);
		}

		@Override
		public String getLabel() {
			return "KonyTextView2";
		}
	}

	private boolean isEmpty() {
		if (TextUtils.isEmpty(editText.getText().toString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Updates the widget style
	 */
	public void refreshStyle() {
		// The hint path is taken only if the text is empty and both a hint style and a setHint
		// text exist; setHintText alone does not set hint.
		if (isEmpty() && hintStyle != null && hint != null) {
			showHint();
		} else {
			boolean valid = false;
			Rect padding = new Rect();
			// The scaledPadding Rect itself is used, not a copy. Without setPaddings, the default
			// background's own padding is used and is valid only if that drawable reports one.
			if (scaledPadding != null) {
				padding = scaledPadding;
				valid = true;
			} else {
				valid = defaultBackground.getPadding(padding);
			}

			if (valid) {
				// Padded drawables carry the padding themselves; bitmap backgrounds get it as view
				// padding instead.
				if (unfocusedDrawable instanceof PaddedDrawable) {
					((PaddedDrawable) unfocusedDrawable).applyPadding(padding);
				} else if (unfocusedDrawable instanceof BitmapDrawable) {
					editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}

				if (focusedDrawable instanceof PaddedDrawable) {
					((PaddedDrawable) focusedDrawable).applyPadding(padding);
				} else if (focusedDrawable instanceof BitmapDrawable) {
					editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}
			}

			// When both styles fall back to the default background, no state list is needed;
			// focusedDrawable is nulled here, and resetStyles rebuilds it.
			if (unfocusedDrawable == defaultBackground
					&& focusedDrawable == defaultBackground) {
				focusedDrawable = null;
			}
			if (focusedDrawable != null) {
				// Entries are matched in order, so focused wins over the disabled and enabled
				// entries.
				backgroundStates = new StateListDrawable();
				backgroundStates.addState(FOCUSED_STATE_SET, focusedDrawable);
				backgroundStates.addState(disabledStateSet, unfocusedDrawable);
				backgroundStates.addState(ENABLED_STATE_SET, unfocusedDrawable);

				// Constant size makes the state list report one size for all states, so switching
				// focus does not change the measured size.
				DrawableContainer.DrawableContainerState drawableContainer = (DrawableContainer.DrawableContainerState) backgroundStates
						.getConstantState();
				drawableContainer.setConstantSize(true);

				editText.setBackgroundDrawable(backgroundStates);
			} else {
				// Clearing first makes the next set take effect even when the same drawable is
				// already the background.
				editText.setBackgroundDrawable(null);
				editText.setBackgroundDrawable(unfocusedDrawable);

				// Setting the default background applies that drawable's padding to the view, so
				// the chosen padding is reapplied after it.
				if (unfocusedDrawable == defaultBackground)
					editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}

			// Text colors follow the same focused, disabled, enabled order. Focused falls back to
			// the unfocused color and then black; the other two fall back to black.
			int[][] states = new int[][] { FOCUSED_STATE_SET, disabledStateSet, ENABLED_STATE_SET };
			int[] colors = new int[] { (focusedStyle != null ? focusedStyle
					.getFontColor() : (unfocusedStyle != null ? unfocusedStyle.getFontColor()
					: Color.BLACK)),
					(unfocusedStyle != null ? unfocusedStyle.getFontColor()
							: Color.BLACK),
					unfocusedStyle != null ? unfocusedStyle.getFontColor() : Color.BLACK };
			textColors = new ColorStateList(states, colors);
			editText.setTextColor(textColors);

			// Applies the DrawableStyle for the current focus right after the colors, so style
			// settings are set on top of the new colors.
			updateFocusState();
		}
	}

	/**
	 * Shows the hint background with the same padding choice as refreshStyle; EmptyHintWatcher
	 * calls it when the text becomes empty.
	 */
	private void showHint() {
		Rect padding = new Rect();
		boolean validPadding = false;

		if (null != scaledPadding) {
			padding = scaledPadding;
			validPadding = true;
		} else {
			validPadding = defaultBackground.getPadding(padding);
		}

		if (validPadding) {
			if (emptyHintDrawable instanceof PaddedDrawable) {
				((PaddedDrawable) emptyHintDrawable).applyPadding(padding);
			}
			else if (emptyHintDrawable instanceof BitmapDrawable) {
				editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}
		}

		// Clearing first keeps the set below from being skipped when the hint drawable is already
		// the background.
		editText.setBackgroundDrawable(null);
		editText.setBackgroundDrawable(emptyHintDrawable);
		// On samsung devices the hint style's text size is applied.
		if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && hintStyle != null) {
			editText.setTextSize(hintStyle.getTextSize());
		}

		// As in refreshStyle, a default background overwrites view padding, so padding is set
		// again after it.
		if (emptyHintDrawable == defaultBackground)
			editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	/**
	 * Chooses the style by real focus. A style whose forcesStyle is true also forces the other
	 * state's style, or the default, to apply in forced mode.
	 */
	private void updateFocusState() {
		ready = true;
		if (editText.isFocused()) {
			if (this.focusedStyle != null) {
				// A forcing unfocused style makes the focused style apply forced too, even if the
				// focused one does not force.
				if (this.unfocusedStyle != null
						&& this.unfocusedStyle.forcesStyle()) {
					this.focusedStyle.applyTo(editText, true);
				} else {
					this.focusedStyle.applyTo(editText,
							this.focusedStyle.forcesStyle());
				}
			} else {
				if (unfocusedStyle != null && this.unfocusedStyle.forcesStyle()) {
					DrawableStyle.applyDefault(editText, false, true);
				} else {
					DrawableStyle.applyDefault(editText, false, false);
				}
			}
		} else {
			if (this.unfocusedStyle != null) {
				// Mirror of the focused branch: a forcing focused style forces the unfocused one.
				if (this.focusedStyle != null
						&& this.focusedStyle.forcesStyle()) {
					this.unfocusedStyle.applyTo(editText, true);
				} else {
					this.unfocusedStyle.applyTo(editText,
							this.unfocusedStyle.forcesStyle());
				}
			} else {
				if (this.focusedStyle != null
						&& this.focusedStyle.forcesStyle()) {
					DrawableStyle.applyDefault(editText, false, true);
				} else {
					DrawableStyle.applyDefault(editText, false, false);
				}
			}
		}
	}

	/**
	 * Applies a capitalization flag or the visible password variation to the
	 * input type
	 * 
	 * @param flags
	 */
	public void setStyleFlags(int flags) {
		// Cases 1 to 3 XOR away the previous capitalization flag and set a new one; moving from 1
		// to 2 replaces CAP_WORDS with CAP_SENTENCES. Case 4 only adds the visible-password
		// variation and leaves lastStyleBits unchanged.
		switch (flags) {
		case 1:
			inputType ^= lastStyleBits;
			lastStyleBits = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case 2:
			inputType ^= lastStyleBits;
			lastStyleBits = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case 3:
			inputType ^= lastStyleBits;
			lastStyleBits = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		case 4:
			inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			break;
		// Any other value removes the last capitalization flag and records none.
		default:
			inputType ^= lastStyleBits;
			lastStyleBits = 0;
		}

		applyInputType();
	}

	/**
	 * Set the widget to receive input of specified type
	 * 
	 * @param inputMode
	 *            as integer constant
	 */
	public void setInputMode(int inputMode) {
		// Cases 1 to 3 replace the whole mask with a class, dropping earlier flags and variations.
		// Values outside 0 to 3 keep the mask, apart from the multi-line flag added below.
		switch (inputMode) {
		case 1:
			inputType = InputType.TYPE_CLASS_PHONE;
			break;
		case 2:
			inputType = InputType.TYPE_CLASS_TEXT;
			break;
		case 3:
			inputType = InputType.TYPE_CLASS_DATETIME;
			break;
		case 0:
			// Password mode first drops a visible-password variation so the password variation can
			// take its place.
			if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				inputType = (inputType ^ InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			// Text class gets the password variation. Other classes keep their mask and hide
			// characters through the transformation method instead.
			if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
				inputType = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else
				// Change the transformation method of the edit text to
				// password transformation.
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			break;
		}
		// Added after the switch so a class reset above cannot drop the multi-line flag.
		if (multiLine) {
			/* Add the multi line flag */
			inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		applyInputType();
		applyKeyListener();
	}

	/**
	 * Makes the edit text a single line text field
	 */
	public void setSingleLine() {

		// Only the transformation, line count and gravity are applied here; the text class bit
		// added below waits for the next applyInputType.
		editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());

		inputType |= InputType.TYPE_CLASS_TEXT;
		editText.setLines(1);
		editText.setMaxLines(1);
		editText.setGravity(Gravity.LEFT | Gravity.CENTER);
	}

	/**
	 * Makes the edit text a multi line text area with a vertical scrollbar
	 */
	public void setMultiLine() {
		// Also sets multiLine, which later setInputMode calls, touch handling and default height
		// depend on.
		multiLine = true;
		editText.setMinLines(4);
		editText.setGravity(Gravity.LEFT | Gravity.TOP);

		// Runs on every API level except 20. Scrollbars are set up by calling View's non-public
		// initializeScrollbars through reflection with the scrollbar attributes read below.
		if (KonyMain.apiLevel <= 19 || KonyMain.apiLevel >= 21) {
			// scrollbars are initialized through the hidden View method
			Class clazz = View.class;
			String name = "initializeScrollbars";
			try {
				TypedArray a = KonyMain.getAppContext().obtainStyledAttributes(
						new int[] {
								android.R.attr.scrollbarSize,
								android.R.attr.scrollbarThumbHorizontal,
								android.R.attr.scrollbarThumbVertical,
								android.R.attr.scrollbarStyle,
								android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
								android.R.attr.scrollbarAlwaysDrawVerticalTrack,
								android.R.attr.scrollbarDefaultDelayBeforeFade,
								android.R.attr.scrollbarFadeDuration,
								android.R.attr.scrollbars,
								android.R.attr.scrollbarStyle,
								android.R.attr.scrollbarTrackHorizontal,
								android.R.attr.scrollbarTrackVertical,
								android.R.attr.scrollHorizontally,
								android.R.attr.scrollingCache,
								android.R.attr.scrollViewStyle,
								android.R.attr.fadeScrollbars });
				Method method = clazz.getDeclaredMethod(name, new Class[] { TypedArray.class });
				method.setAccessible(true);
				if (method != null) {
					method.invoke(editText, new Object[] { a });
				}
				// The TypedArray is recycled only when the call succeeds; on an exception, the
				// failure is only logged.
				a.recycle();
			} catch (ArrayIndexOutOfBoundsException e) {
				KonyApplication.getInstance().log(0,
						"KonyTextView2",
						"Something unecpected happend with intializing scrollbars received arrayindex exception");
			} catch (Exception e) {
				KonyApplication.getInstance().log(0,
						"KonyTextView2",
						"Something unecpected happend with intializing scrollbars received exception");
			}
		}
		// Enables the vertical scrollbar whether or not the reflective setup succeeded.
		editText.setVerticalScrollBarEnabled(true);
	}

	/**
	 * Set this bit on if you want to display the content as secure entry field
	 * 
	 * @param secure
	 */
	public void setSecure(boolean secure) {
		// A visible-password variation added by setPasswordVisible(false) is removed first so the
		// password variation can apply cleanly.
		if (secure && passwordFlagSet
				&& (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			inputType = inputType
					& ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			passwordFlagSet = false;
		}
		// The text class uses the password variation bit; other classes fall through to the
		// transformation method below.
		if ((inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT) {
			if (secure) {
				if ((inputType & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
					// With caps on, the mask is replaced by text plus password, dropping
					// capitalization flags. setKeyMode(0) then clears the recorded variation bits.
					if (capsOn) {
						inputType = EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
								| EditorInfo.TYPE_CLASS_TEXT;
						setKeyMode(0);
					} else {
						inputType = inputType | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
					}
				}
			} else {
				// Turning secure off clears the password bit, replays the stored suggestion
				// setting and restores the default key mode.
				if ((inputType & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
					inputType = inputType
							& ~EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
					setPasswordVisible(visible);
					setKeyMode(defaultMode);
				}
			}
		} else {
			// Non-text classes show or hide characters only through the transformation method.
			if (secure) {
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				editText.setTransformationMethod(null);
			}
		}

		// The mask and key listener are pushed at the end, after all the branches above change
		// them.
		applyInputType();
		applyKeyListener();
	}

	/**
	 * Set minimum lines count for this edit widget
	 * 
	 * @param lines
	 */
	public void setMinimumLines(int lines) {
		// Stored as well as applied; minLines is not read elsewhere in this class.
		editText.setMinLines(lines);
		minLines = lines;
	}

	/**
	 * Set maximum length of string that can be entered
	 * 
	 * @param maxLen
	 *            a value < 0 is ignored
	 */
	public void setMaxLength(int maxLen) {

		// Negative values change nothing; zero installs a filter that blocks all input and empties
		// the text.
		if (maxLen < 0) {
			return;
		}

		InputFilter.LengthFilter oldFilter = lengthFilter == null ? null
				: lengthFilter;
		lengthFilter = new InputFilter.LengthFilter(maxLen);
		// The old length filter is swapped out, so at most one length filter from this method is
		// active.
		replaceFilter(lengthFilter, oldFilter);
		String str = getText();

		// Filters act only on new input, so existing text longer than the limit is cut here:
		// "abcdefg" with maxLen 5 becomes "abcde".
		if (maxLen < str.length()) {
			// truncate the current text to the new maximum length.
			editText.setText(str.substring(0, maxLen));
		}
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void clearText() {
		editText.getText().clear();
	}

	public void release() {
		// Detaches drawable callbacks and drops listeners and the overlay so the drawables and
		// field stop referencing this view; the widget is not meant to be used after this.
		if (defaultBackground != null) {
			defaultBackground.setCallback(null);
		}
		defaultBackground = null;
		if (backgroundStates != null) {
			backgroundStates.setCallback(null);
		}
		backgroundStates = null;

		if (unfocusedDrawable != null) {
			unfocusedDrawable.setCallback(null);
		}
		unfocusedDrawable = null;
		if (focusedDrawable != null) {
			focusedDrawable.setCallback(null);
		}
		focusedDrawable = null;
		editListener = null;
		// Removing the background also detaches the current state list or drawable from the field.
		editText.setBackgroundDrawable(null);

		if (selectionActionCallback != null) {
			editText.setCustomSelectionActionModeCallback(null);
			selectionActionCallback = null;
		}

		if (longClickListener != null) {
			editText.setOnLongClickListener(null);
			longClickListener = null;
		}

		clearOverlay();
	}

	public void setEditable(boolean editable) {
		// setFocusable(false) also turns off focus in touch mode, so focusableInTouchMode is
		// restored explicitly only when editing is enabled again.
		editText.setEnabled(editable);
		editText.setFocusable(editable);
		if (editable) {
			editText.setFocusableInTouchMode(editable);
		}
	}

	public void setTextWatching(boolean watch) {
		// The flag also switches EditField.getDefaultHeight to a height computed from the line
		// count.
		watchText = watch;
		if (!watch) {
			if (externalWatcher != null) {
				editText.removeTextChangedListener(externalWatcher);
				externalWatcher = null;
			}
		} else if (externalWatcher == null) {
			// One watcher is created and reused, so repeated enable calls add no duplicates.
			externalWatcher = new MultilineTextWatcher(this);
			editText.addTextChangedListener(externalWatcher);
		}
	}

	/**
	 * Ends a running composition of the given text box and resets it to idle
	 * 
	 * @param view
	 */
	public void endComposition(TextBoxView view) {
		// Ends the given box's composition: it reports compose start and then compose end, and
		// returns that box to idle. Nothing happens unless it is composing with a listener set.
		EditListener listener = view.editListener;
		if (listener != null && view.editState == composingState) {
			listener.onComposeStart();
			view.editListener.onComposeEnd();
			view.editState = view.idleState;
		}
	}

	public void setDropdownItems(LuaTable objects) {
		// An empty table leaves the current suggestions and adapter unchanged. Every element is
		// cast to String, and editText must be an AutoCompleteField.
		if (!objects.list.isEmpty()) {
			int size = objects.list.size();
			String[] strObjects = new String[size];
			for (int i = 0; i < size; i++) {
				strObjects[i] = (String) objects.list.elementAt(i);
			}
			if (strObjects.length > 0) {
				// The suggestion list is created once and refilled in place.
				if (suggestions == null) {
					suggestions = new ArrayList<String>();
				}
				suggestions.clear();
				suggestions.addAll(Arrays.asList(strObjects));
			}
			// The first call builds an adapter over the suggestion list and sets the threshold.
			// Later calls keep and refill the existing adapter.
			if (suggestionAdapter == null) {
				suggestionAdapter = new ArrayAdapter<String>(
						KonyMain.getAppContext(),
						android.R.layout.simple_dropdown_item_1line, suggestions);
				((AutoCompleteTextView) editText).setThreshold(threshold);
				((AutoCompleteTextView) editText)
						.setAdapter(suggestionAdapter);
			} else {
				((AutoCompleteTextView) editText)
						.setAdapter(new ArrayAdapter<String>(KonyMain
								.getAppContext(),
								android.R.layout.simple_dropdown_item_1line,
								new ArrayList<String>()));
				// An empty adapter is set on the field before this clear and refill, and the
				// refilled adapter is set back afterward.
				suggestionAdapter.clear();

				for (int i = 0, size2 = strObjects.length; i < size2; i++) {
					suggestionAdapter.add(strObjects[i]);
				}

				((AutoCompleteTextView) editText)
						.setAdapter(suggestionAdapter);
			}
		}
	}

	public void setItemList(LuaTable objects) {
		// Only replaces the stored suggestions; they reach the field when refresh rebuilds the
		// adapter.
		if (!objects.list.isEmpty()) {
			String[] strObjects = new String[objects.list.size()];
			int size1 = objects.list.size();
			for (int i = 0; i < size1; i++) {
				strObjects[i] = (String) objects.list.elementAt(i);
			}
			if (strObjects.length > 0) {
				if (suggestions == null) {
					suggestions = new ArrayList<String>();
				}
				suggestions.clear();
				suggestions.addAll(Arrays.asList(strObjects));
			}

		}
	}

	public void setThreshold2(int threshold) {
		// Stored only; it applies at the next adapter set in setDropdownItems or refresh.
		this.threshold = threshold;
	}

	/**
	 * Set the focused style of the widget input field
	 * 
	 * @param focusedStyle
	 */
	public void setFocusedStyle(DrawableStyle focusedStyle) {
		// Stores the style and its drawable without redrawing; refreshStyle or applySkin must
		// follow.
		this.focusedStyle = focusedStyle;
		if (focusedStyle != null) {
			focusedDrawable = focusedStyle
					.createBackground(true);
			// A style without its own background uses the default background only if it says so;
			// otherwise the focused drawable stays null and refreshStyle uses the single-drawable
			// path.
			if (focusedDrawable == null && focusedStyle.usesDefaultBackground()) {
				focusedDrawable = defaultBackground;
			}
		} else {
			focusedDrawable = null;
		}
	}

	/**
	 * Set the unfocused style of the widget input field
	 * 
	 * @param unfocusedStyle
	 */
	public void setUnfocusedStyle(DrawableStyle unfocusedStyle) {
		// Same as setFocusedStyle, except a null style falls back to the default background, so
		// the unfocused drawable is non-null unless the style opts out of the default.
		this.unfocusedStyle = unfocusedStyle;
		if (this.unfocusedStyle != null) {
			unfocusedDrawable = unfocusedStyle
					.createBackground(true);
			if (unfocusedDrawable == null && unfocusedStyle.usesDefaultBackground()) {
				unfocusedDrawable = defaultBackground;
			}
		} else {
			unfocusedDrawable = defaultBackground;
		}
	}

	public void setMargins(int[] margins) {
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		// Reads four entries, so the array needs at least left, top, right and bottom.
		LayoutUtil.applyMargins(margins, this, layoutParams);
	}

	/**
	 * Sets the base and scaled padding of the edit text
	 * 
	 * @param padding
	 *            left, top, right and bottom values
	 */
	public void setPaddings(int[] padding) {
		// Two separate Rects are kept so setTabIndex always scales from the unscaled base. Base
		// left 20 at 150 then 50 gives 30 and then 10, never 15. Neither is applied until
		// refreshStyle runs.
		scaledPadding = new Rect();
		scaledPadding.left = padding[0];
		scaledPadding.top = padding[1];
		scaledPadding.right = padding[2];
		scaledPadding.bottom = padding[3];
		basePadding = new Rect();
		basePadding.left = padding[0];
		basePadding.top = padding[1];
		basePadding.right = padding[2];
		basePadding.bottom = padding[3];
	}

	public void setSecureText(CharSequence text) {
		editText.setText(text);
		if (text != null) {
			// Puts the cursor after the new text; a null text skips this.
			editText.setSelection(editText.getText().length());
		}
	}

	/**
	 * Sets the visibility of the widget
	 * 
	 * @param viewVisibility
	 */
	public void setViewVisibility(int viewVisibility) {
		// Hides or shows both the inner field and this container.
		editText.setVisibility(viewVisibility);
		setVisibility(viewVisibility);
	}

	/**
	 * Sets the hint text
	 * 
	 * @param text
	 */
	public void setHintText(String text) {
		// Plain hint only; it does not set hint, so the hint-style background path stays off.
		editText.setEllipsize(TextUtils.TruncateAt.END);
		editText.setHint(text);
	}

	/**
	 * Sets the hint text shown when empty, in the given font size
	 * 
	 * @param text
	 */
	public void setHint(String text, float fontSize) {
		// Stored so refreshStyle can choose the hint background when the text is empty.
		hint = text;
		editText.setEllipsize(TextUtils.TruncateAt.END);
		// For the manufacturer checked here the hint is set without a size span; showHint applies
		// the hint style's text size for the same manufacturer instead.
		if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			editText.setHint(text);
		} else {
			SpannableString ss = new SpannableString(text);
			// sp is converted to pixels with the activity's scaled density: 14 sp at scaled
			// density 2.0 gives 28 px. The span covers the whole hint, so text must be non-null on
			// this path.
			int fontSizeInPixels = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, fontSize, KonyMain
							.getActContext().getResources()
							.getDisplayMetrics());
			AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(
					fontSizeInPixels, false);
			ss.setSpan(fontSizeSpan, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.setHint(ss);
		}
	}

	/**
	 * Enables or disables text selection and long click on the edit text
	 * 
	 * @param selectable
	 */
	public void setSelectable(boolean selectable) {
		// Long click and text selection are switched together.
		this.longClickEnabled = selectable;
		editText.setLongClickable(this.longClickEnabled);
		editText.setTextIsSelectable(this.longClickEnabled);

		// Selectable mode removes the read-only callback and long-click listener so the platform's
		// selection and menu return.
		if (longClickEnabled) {
			if (null != selectionActionCallback) {
				editText.setCustomSelectionActionModeCallback(null);
				selectionActionCallback = null;
			}

			if (null != longClickListener) {
				editText.setOnLongClickListener(null);
				longClickListener = null;
			}
		} else {
			// Read-only mode installs a selection callback and long-click listener, each created
			// once and reused across calls.
			if (null == selectionActionCallback) {
				selectionActionCallback = new ActionModeCallback(this);
			}

			if (null == longClickListener) {
				longClickListener = new ReadOnlyLongClickListener(this);
			}

			editText.setCustomSelectionActionModeCallback(selectionActionCallback);
			editText.setOnLongClickListener(longClickListener);

		}
	}

	private void replaceFilter(final InputFilter add, final InputFilter remove) {
		// Rebuilds the filter array without the removed filter and with the added one at the end,
		// so it runs after the filters already present.
		InputFilter[] oldFilters = editText.getFilters();

		ArrayList<InputFilter> replaceFilters = new ArrayList<InputFilter>(
				Arrays.asList(oldFilters));
		// Removal uses equals; the filters passed here are the stored instances, so the same
		// objects are found.
		if (remove != null && replaceFilters.contains(remove)) {
			replaceFilters.remove(remove);
		}
		if (add != null) {
			replaceFilters.add(add);
		}

		editText.setFilters(replaceFilters
				.toArray(new InputFilter[replaceFilters.size()]));
	}

	public void setAllowedChars(final String allowedChars) {
		// Null removes the filter and clears both fields.
		if (allowedChars == null) {
			replaceFilter(null, charFilter);
			this.allowedChars = null;
			this.charFilter = null;
		} else {
			this.allowedChars = allowedChars;
			// The filter reads allowedChars on each call, so only the first non-null call installs
			// it.
			if (null == charFilter) {
				charFilter = new CharBlockFilter();
				replaceFilter(charFilter, null);
			}
		}
	}

	/**
	 * Input filter driven by allowedChars: each typed or pasted character that occurs in that
	 * string is dropped.
	 */
	public final class CharBlockFilter implements InputFilter {

		private TextBoxView owner = TextBoxView.this;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// create a buffer
			boolean isAllBlocked = true;

			StringBuilder str = new StringBuilder(end - start);
			// A character not found in allowedChars is kept in the buffer; finding one marks that
			// something will be removed.
			for (int index = start; index < end; index++) {
				char sourceval = source.charAt(index);
				if (!(owner.allowedChars.contains("" + sourceval))) {
					str.append(sourceval);
				} else {
					isAllBlocked = false;
				}
			}

			// With allowedChars "ab", typing "xay" keeps "xy". Typing "xyz" removes nothing, and
			// null keeps the source as typed.
			if (isAllBlocked) {
				// no character was removed, keep the source as it is.
				return null;
			}
			// return the remaining characters, with spans if the source has them.
			if (source instanceof Spanned) {
				// Spans from the source are copied onto the shortened text so styled input keeps
				// its spans.
				SpannableString sp = new SpannableString(str);
				TextUtils.copySpansFrom((Spanned) source, start, str.length(),
						null, sp, 0);
				return sp;
			} else {
				return str;
			}
		}
	}

	/**
	 * Sets the style to be applied when text is empty
	 * 
	 * @param hintStyle
	 */
	public void setHintStyle(DrawableStyle hintStyle) {
		// Below platform version 8200 the hint style is ignored and nothing changes.
		if (KonyMain.platformVersion < 8200) {
			return;
		}

		this.hintStyle = hintStyle;
		if (this.hintStyle != null) {
			emptyHintDrawable = this.hintStyle
					.createBackground(true);
			if (emptyHintDrawable == null && this.hintStyle.usesDefaultBackground()) {
				// Without its own background, the hint drawable falls back to the current
				// unfocused drawable, so the unfocused style should be set before this call.
				emptyHintDrawable = unfocusedDrawable;
			}

		} else {
			emptyHintDrawable = unfocusedDrawable;
		}

		if (this.hintStyle != null) {
			// One watcher is added when a hint style arrives and removed when it is cleared.
			if (hintWatcher == null) {
				hintWatcher = new EmptyHintWatcher();
				editText.addTextChangedListener(hintWatcher);
			}
		} else {
			if (hintWatcher != null) {
				editText.removeTextChangedListener(hintWatcher);
				hintWatcher = null;
			}
		}

		// Redraws at once, so an empty field shows the hint background right away.
		refreshStyle();
	}

	/**
	 * Returns the Selection start and end value list.
	 */
	public int[] getSelection() {
		// Both are -1 when the field has no text set.
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		return new int[] { start, end };
	}

	/**
	 * Sets the selection start and end indices
	 * 
	 * @param selStart
	 * @param selEnd
	 */
	public void setSelection(int selStart, int selEnd) {
		editText.setSelection(selStart, selEnd);
	}

	/**
	 * Sets the hight of the edittext
	 * 
	 * @param height
	 */
	public void setEditHeight(int height) {
		// Only edits the params; attachView passes them to addView.
		editLayoutParams.height = height;
	}

	/**
	 * Sets the width of the edittext
	 * 
	 * @param width
	 */
	public void setEditWidth(int width) {
		editLayoutParams.width = width;
	}

	/**
	 * Sets the hint text color code
	 * 
	 * @param hintColor
	 */
	public void setHintTextColor(int hintColor) {
		editText.setHintTextColor(hintColor);
	}

	/**
	 * Sets the gravity of the edit text
	 */
	public void setEditGravity(final int gravity) {
		editText.setGravity(gravity);
	}

	/**
	 * Sets the layout weight of the widget
	 * 
	 * @param weight
	 */
	public void setWeight(float weight) {
		// Width 0 with a weight lets a horizontal LinearLayout parent share spare width by weight.
		layoutParams.width = 0;
		layoutParams.weight = weight;
	}

	/**
	 * Makes the widget and the edit text fill the parent width
	 * 
	 * @param fillWidth
	 */
	public void setFillWidth(boolean fillWidth) {
		// The container and the inner field are set to match or wrap together.
		layoutParams.width = fillWidth ? LinearLayout.LayoutParams.MATCH_PARENT
				: LinearLayout.LayoutParams.WRAP_CONTENT;
		editLayoutParams.width = !fillWidth ? LinearLayout.LayoutParams.WRAP_CONTENT
				: LinearLayout.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Makes the widget and the edit text fill the parent height
	 * 
	 * @param fillHeight
	 */
	public void setFillHeight(boolean fillHeight) {
		layoutParams.height = fillHeight ? LinearLayout.LayoutParams.MATCH_PARENT
				: LinearLayout.LayoutParams.WRAP_CONTENT;
		editLayoutParams.height = !fillHeight ? LinearLayout.LayoutParams.WRAP_CONTENT
				: LinearLayout.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Sets the layout gravity and the content gravity of the widget
	 * 
	 * @param gravity
	 */
	public void setContentGravity(int gravity) {
		// Sets both where this view sits in its parent and how the inner field is placed inside
		// it.
		layoutParams.gravity = gravity;
		setGravity(gravity);
	}

	/**
	 * Apply widget layout params
	 */
	public void applyLayoutParams() {
		// Also calls refresh, so input type, key listener, adapter and style are reapplied.
		this.setLayoutParams(layoutParams);
		refresh();
	}

	/**
	 * Adds the edittext to view hierarchy
	 */
	public void attachView() {
		// The guard keeps the field from being added twice, which would throw because it would
		// already have a parent.
		if (attached)
			return;
		this.setLayoutParams(layoutParams);
		// Adds the field with editLayoutParams after setting this view's own params, then
		// refreshes.
		this.addView(this.editText, editLayoutParams);
		this.refresh();
		attached = true;
	}

	/**
	 * Switches between the hint background and the normal style as text becomes empty or
	 * non-empty.
	 */
	public final class EmptyHintWatcher implements TextWatcher {
		private TextBoxView owner = TextBoxView.this;
		/**
		 * -1 before any change, 0 after an empty text, 1 after a non-empty one; only a change of
		 * this value triggers a redraw.
		 */
		private int lastEmpty = -1;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// NOP
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// NOP
		}

		@Override
		public void afterTextChanged(Editable s) {
			// shows/hides hint
			if (owner.isEmpty()) {
				// Typing a second character does not redraw again; only empty to non-empty and
				// back do.
				if (lastEmpty != 0) {
					lastEmpty = 0;
					owner.showHint();
				}
			} else {
				if (lastEmpty != 1) {
					lastEmpty = 1;
					owner.refreshStyle();
				}
			}
		}
	}

	/**
	 * Update the widget state if there are any change in edittext config
	 */
	public void refresh() {
		// Pushes the current mask and key listener, then rebuilds the suggestion adapter for
		// autocomplete boxes.
		applyInputType();
		applyKeyListener();
		if (autoComplete) {
			if (null != suggestions) {
				suggestionAdapter = new ArrayAdapter<String>(
						KonyMain.getAppContext(),
						android.R.layout.simple_dropdown_item_1line, suggestions);
				((AutoCompleteTextView) editText).setThreshold(threshold);
				((AutoCompleteTextView) editText)
						.setAdapter(suggestionAdapter);
			}
		}
		// Style refresh is skipped only when the field's parent is a FlexLayout and its hasFocus2
		// flag is false.
		if ((editText.getParent() instanceof FlexLayout)
				&& (((FocusableWidget) editText).hasFocus2() == false)) {
		} else {
			refreshStyle();
		}
	}

	public View getView() {
		return editText;
	}

	private void setPasswordInput() {
		// The value 2 is InputType's number class; with the password transformation, this gives
		// numeric password entry.
		editText.setInputType(0x00000002);
		editText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	private void applyInputType() {
		if (mode == 11) {
			setPasswordInput();
		} else {
			// setInputType can replace the typeface, for example for password variations, so the
			// current one is kept and restored.
			Typeface tmp = editText.getTypeface();
			editText.setInputType(inputType);
			editText.setTypeface(tmp);
		}
	}

	public void setDescription(String desc) {
		if (desc != null) {
			editText.setContentDescription(desc);
			// From API 16, accessibility importance follows whether a description is given.
			if (KonyMain.apiLevel >= 16) {
				editText.setImportantForAccessibility(
						View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		} else {
			if (KonyMain.apiLevel >= 16) {
				editText.setImportantForAccessibility(
						View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				// Below API 16, an empty description is set instead.
				editText.setContentDescription("");
			}
		}
	}

	/**
	 * Sets the key mode: case or digit restrictions, a text variation or
	 * numeric password input
	 */
	public void setKeyMode(int keyMode) {
		// Case and digit flags are reset on each call, so they never carry over from an earlier
		// key mode.
		digitsOnly = false;
		upperCase = false;
		lowerCase = false;
		switch (keyMode) {
		case 5:
			upperCase = true;
			break;
		case 6:
			lowerCase = true;
			break;
		case 7:
			upperCase = true;
			lowerCase = true;
			break;
		case 8:
			upperCase = false;
			lowerCase = false;
			break;
		case 9:
			// Variation cases clear the previous variation with AND-NOT before setting a new one.
			// After case 9, case 10 removes the email bits and sets URI.
			inputType &= ~styleBits;
			styleBits = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 10:
			inputType &= ~styleBits;
			styleBits = InputType.TYPE_TEXT_VARIATION_URI;
			inputType |= InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 11:
			// The only place mode is written; other key modes leave it at its current value.
			mode = keyMode;
			break;
		case 12:
			// Selects the phone key listener in applyKeyListener.
			digitsOnly = true;
			break;
		case 13:
			inputType &= ~styleBits;
			styleBits = InputType.TYPE_TEXT_VARIATION_URI;
			inputType |= InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 14:
			inputType &= ~styleBits;
			styleBits = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 15:
			inputType &= ~styleBits;
			styleBits = 0;
			break;
		case 16:
			inputType &= ~styleBits;
			styleBits = InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
			inputType |= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
			break;
		// Unknown modes, including the -1 default mode, clear the recorded variation bits.
		default:
			inputType &= ~styleBits;
			styleBits = 0;
			break;
		}
		applyInputType();
		applyKeyListener();
	}

	public void setAutofillImportance(int importance) {
		// Applies to this container; setAutofillHint marks the inner field.
		setImportantForAutofill(importance);
	}

	public void setAutofillHint(String autofillString) {
		// Marks the field important for autofill before giving it the hint.
		editText.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_YES);
		editText.setAutofillHints(autofillString);
	}

	/**
	 * Requests focus on the edit text
	 */
	public void requestFocusSafe() {

		KonyFormLayout formLayout = null;
		if (null != ContainerWidget2.getCurrent()) {
			formLayout = ContainerWidget2.getCurrent().formLayout;
		}

		// Under restricted form focus, a field without allowFocusSearch is neither focused nor
		// given a keyboard.
		if (null != formLayout && formLayout.isFocusRestricted()) {
			if (editText instanceof EditField) {
				if (!((EditField) editText).allowFocusSearch) {
					return;
				}
			}
		}
		editText.requestFocus();
		// The keyboard is requested in a posted runnable, after the focus request above has been
		// handled.
		editText.post(new ShowKeyboardRunnable(this));
	}

	public void addTextWatcher(TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
		editText.setOnEditorActionListener(actionListener);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener changeListener) {
		// Focus listeners go to the inner field, so callers see its focus changes and not the
		// container's.
		editText.setOnFocusChangeListener(changeListener);
	}

	@Override
	public OnFocusChangeListener getOnFocusChangeListener() {
		return editText.getOnFocusChangeListener();
	}

	public void removeTextWatcher(TextWatcher textWatcher) {
		editText.removeTextChangedListener(textWatcher);
	}

	public View getEditView() {
		return editText;
	}

	public void resetStyles() {
		// Rebuilds both drawables from the stored styles, which restores a focused drawable that
		// refreshStyle set to null, and then redraws.
		setUnfocusedStyle(this.unfocusedStyle);
		setFocusedStyle(this.focusedStyle);
		refreshStyle();
	}

	/**
	 * Turns text suggestions on or off; with the alt flag set, hiding them
	 * also switches to the visible password variation
	 *
	 * @param visible1
	 */
	public void setPasswordVisible(boolean visible1) {
		// Stored so setSecure(false) can replay it.
		visible = visible1;
		if (visible) {
			// Showing suggestions again does nothing when no-suggestions is already clear, and
			// applyInputType is not called.
			if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0)
				return;
			inputType = inputType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			// A visible-password variation added by this method is removed with the no-suggestions
			// flag, and the default key mode is restored.
			if (passwordFlagSet
					&& (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				inputType = inputType
						& ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				passwordFlagSet = false;
				setKeyMode(defaultMode);
			}
		} else {
			// With setSecureOnHide on and no full password variation, hiding suggestions also adds
			// the visible-password variation and records it.
			if (altOn
					&& (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
				inputType = inputType
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				passwordFlagSet = true;
			}
			// If no-suggestions is already set, the method returns here without calling
			// applyInputType.
			if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0)
				return;
			inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		applyInputType();
	}

	public void setImeAction(int imeCode) {
		// Codes 0 to 4 map to done, go, next, search and send; 5 maps to previous from API 11;
		// other codes leave the IME options unchanged.
		if (imeCode == 0) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else if (imeCode == 1) {
			editText.setImeOptions(EditorInfo.IME_ACTION_GO);
		} else if (imeCode == 2) {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else if (imeCode == 3) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		} else if (imeCode == 4) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		} else if (KonyMain.apiLevel >= 11
				&& imeCode == 5) {
			editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
		}
	}

	public void setCursorVisible(boolean visible) {
		editText.setCursorVisible(visible);
	}

	/**
	 * Set key listener to the widget
	 */
	public void applyKeyListener() {
		// Only the phone class gets a key listener. digitsOnly chooses PhoneKeyListener; otherwise
		// a digits listener is used with the case flags as its sign and decimal flags (the
		// localized one from API 26, DecimalDigitsKeyListener below).
		if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
			if (digitsOnly) {
				editText.setKeyListener(new PhoneKeyListener(this));

			} else if (KonyMain.sdkVersion >= 26) {
				editText.setKeyListener(new LocalizedDigitsKeyListener(this,
						null, upperCase, lowerCase));
			} else {
				editText.setKeyListener(new DecimalDigitsKeyListener(this, upperCase, lowerCase));
			}
		}
	}

	@Override
	public void resetFocus() {
		// Focus and tab-index calls reach the inner field, whose setTabIndex rescales the shared
		// padding.
		delegate.resetFocus();
	}

	@Override
	public void setTabIndex(int tabIndex) {
		delegate.setTabIndex(tabIndex);
	}

	@Override
	public void setFocusable2(boolean focused) {
		delegate.setFocusable2(focused);
	}

	@Override
	public boolean hasFocus2() {
		return delegate.hasFocus2();
	}

	/**
	 * Sets the key mode restored when secure entry is turned off
	 * 
	 * @param mode
	 */
	public void setDefaultMode(int mode) {
		// Read only when secure entry or the visible-password variation is turned off.
		defaultMode = mode;
	}

	/**
	 * Sets the selection listener
	 * 
	 * @param listener
	 */
	public void setStateListener(TextBoxWidget listener) {
		// The TextBoxWidget receives selection updates as the field's selection changes.
		this.selectionListener = listener;
	}

	public void setSecureOnHide(boolean secure) {
		// Read by setPasswordVisible(false) to decide whether to add the visible-password
		// variation.
		altOn = secure;
	}

	public void setCapsOn(boolean caps) {
		// Read by setSecure(true) to decide whether to replace the whole mask with a plain text
		// password.
		capsOn = caps;
	}

	public void setTextWithStyle(final String text) {
		CharSequence finalText = null;
		CharSequence defaultText = text;
		// hasFocus on this layout is true when the inner field holds focus, so the style for the
		// current state formats the text.
		if (hasFocus()) {
			if (focusedStyle != null) {
				finalText = focusedStyle.formatText(text);
			}
		} else {
			if (unfocusedStyle != null) {
				finalText = unfocusedStyle.formatText(text);
			}
		}
		if (finalText != null) {
			defaultText = finalText;
		}
		// Unformatted text is used when no style applies or formatText returns null; the cursor
		// then moves to the end.
		editText.setText(defaultText);
		editText.setSelection(editText.getText().length());
	}

	public void setOverlayOffset(float f1, float f2) {
		// The vertical offset is truncated to int and the horizontal one is passed as given; one
		// overlay is created and reused.
		int y = (int) f2;
		if (null == overlay) {
			overlay = new BlurOverlay();
		}
		overlay.attachToView(editText, f1, y);
	}

	public void clearOverlay() {
		// Detaches and drops the overlay; release also calls this.
		if (null != overlay) {
			overlay.detachFromView();
			overlay = null;
		}
	}

	@Override
	public String getLabel() {
		return "KonyTextView2";
	}

	/**
	 * Input connection wrapper that moves editState from focus to composing on the first batch
	 * edit, and back to idle when the connection closes.
	 */
	final class ComposeConnection extends InputConnectionWrapper {
		private TextBoxView owner;

		public ComposeConnection(InputConnection target) {
			// The second argument marks the wrapper as not mutable, so the target connection
			// cannot be replaced.
			super(target, false);
			this.owner = TextBoxView.this;
		}

		@Override
		public boolean beginBatchEdit() {
			// The first batch edit after gaining focus starts the composing
			// state
			if (owner.editState == owner.focusState) {
				if (owner.editListener != null) {
					owner.editListener.onEditBegin();
				}
				owner.editState = owner.composingState;
			}
			return super.beginBatchEdit();
		}

		@Override
		public boolean finishComposingText() {
			// Reported only for single-line boxes while composing; the state stays composing until
			// the connection closes.
			if (owner.editListener != null
					&& owner.editState == owner.composingState && !multiLine) {
				owner.editListener.onComposeStart();
			}
			return super.finishComposingText();
		}

		@Override
		public void closeConnection() {
			// End of the composing state
			if (owner.editState == owner.composingState) {
				// Closing while composing reports compose end, unregisters the box and returns to
				// idle.
				if (owner.editListener != null) {
					owner.editListener.onComposeEnd();
				}
				KonyMain.unregisterActiveTextBox(owner);
				owner.editState = owner.idleState;
			}
			// The keyboard was opened without any edit: back to the idle
			// state as well.
			else if (owner.editState == owner.focusState) {
				if (owner.editListener != null) {
					owner.editListener.onComposeEnd();
				}
				// Closing from the focus state does the same, so a keyboard shown without edits
				// also ends the session.
				KonyMain.unregisterActiveTextBox(owner);
				owner.editState = owner.idleState;
			}
			// The platform close runs after the state reset, whichever branch ran.
			super.closeConnection();
		}
	}
}
