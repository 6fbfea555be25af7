/*
 * Shows a date as formatted text beside an icon and opens a scrollable grid calendar in a dialog
 * when tapped. A pick in the grid arrives through onItemSelected, which copies the date from the
 * base view, records it in widget state and closes the dialog through the key listener; setDate
 * takes the same path without the dialog. Day, month and year are -1 while no date is set, and the
 * text then shows a placeholder pattern. Skins switch with focus, and the nested container
 * forwards touches, skins, padding scaling and scroll-overlay layout back to this object.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

/**
 * Wraps the text and icon in innerLayout inside the focusable container; getView returns the
 * container, while the base view's grid is moved into the dialog each time it opens.
 */
public final class PopupGridCalendar extends BaseFieldView implements View.OnCreateContextMenuListener {

  private DrawableStyle normalSkin;
  private DrawableStyle focusedSkin;
  private Drawable focusedBackground = null;
  private Drawable normalBackground = null;
  /**
   * Year, month and day hold -1 until a date is set; month is zero-based as in Calendar, so
   * pushState adds one before storing it.
   */
  private int year = -1;
  private int month = -1;
  private int day = -1;
  /**
   * Last pattern given to setDatePattern, restored as placeholder text when pushState finds no
   * complete date.
   */
  private String dateFormat = "dd/MM/yyyy";
  private String displayText = "";
  private String labelPrefix = "";
  /**
   * Package-visible so the cancel and key listeners can refresh it; null means no refresh happens.
   */
  Refreshable callback = null;
  /**
   * Padding from setPadding, kept so CalendarLayout can scale it by a percentage; null until
   * setPadding runs.
   */
  private Rect padding = null;
  private CalendarLayout container;
  private LinearLayout innerLayout;
  private LinearLayout.LayoutParams containerParams;
  private LinearLayout.LayoutParams innerParams;
  private LinearLayout.LayoutParams textParams;
  private LinearLayout.LayoutParams iconParams;
  private Dialog dialog;
  /**
   * Created by startScroll and cleared by stopScroll; the container's layout and draw steps act on
   * it only while it is non-null.
   */
  BlurOverlay scrollHelper = null;
  private View.OnClickListener clickListener = new CalendarClickListener(this);
  private DialogInterface.OnKeyListener keyListener = new CalendarKeyListener(this);
  private DialogInterface.OnCancelListener cancelListener = new CalendarCancelListener(this);
  /**
   * Set by buildLayout so innerLayout is added to the container only once.
   */
  private boolean attached = false;

  public View.OnFocusChangeListener focusListener =  new CalendarFocusListener(this);
  TouchListener touchListener;

  private Drawable iconDrawable;
  private ImageView iconView;
  /**
   * 1 puts the icon before the text; any other value, including the default 0, puts it after.
   */
  private int iconPosition;

  TextView textView;
  private SimpleDateFormat formatter;
  private Context context;
  /**
   * Looked up once when the class loads and given to the grid view each time the dialog opens.
   */
  private static int gridViewId = KonyMain.getViewId("GRID_VIEW");
  /**
   * When non-null, shown as placeholder instead of the formatter pattern by clear, setDatePattern
   * and setPattern.
   */
  private String fixedPattern;

  public PopupGridCalendar(KonyMain activityContext){
    super(activityContext);
    context = activityContext;
    iconView = new ImageView(activityContext);
    textView = new TextView(activityContext);
    textView.setId(111);
    iconView.setId(222);
    iconDrawable = DrawableStyle.loadDrawable("ic_cal_icon.png");
    container = new CalendarLayout(activityContext);
    innerLayout = new LinearLayout(activityContext);
    containerParams = new LinearLayout.LayoutParams(
           ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    innerParams = new LinearLayout.LayoutParams(
             ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
    textParams = new LinearLayout.LayoutParams(
           ViewGroup.LayoutParams.WRAP_CONTENT,
           ViewGroup.LayoutParams.WRAP_CONTENT);
    iconParams = new LinearLayout.LayoutParams(
           ViewGroup.LayoutParams.WRAP_CONTENT,
           ViewGroup.LayoutParams.WRAP_CONTENT);
    innerLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    container.setOnCreateContextMenuListener(this);
    container.setFocusable(true);
    container.setOnFocusChangeListener(focusListener);
    innerLayout.setOnClickListener(clickListener);
    textView.setOnClickListener(clickListener);
    // The current locale string is split on underscores, so en_US gives language en and country
    // US, while a value without an underscore gives a language-only locale.
    String akLanguage = AppSettings.getInstance(KonyMain.getAppContext()).getCurrentLocale();
    String[] langList = akLanguage.split("_");
    Locale locale ;
    if(langList.length>1)
     locale = new Locale(langList[0], langList[1]);
    else
     locale = new Locale(langList[0]);
    // The formatter starts with the default pattern; setDatePattern later replaces it through
    // applyPattern.
    formatter = new SimpleDateFormat("dd/MM/yyyy", locale);
    // On API 16 and above the text and container are kept out of accessibility, so the description
    // that updateContentDescription sets on innerLayout is what services announce.
    if(KonyMain.sdkVersion >= 16) {
      textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
  }

  @Override
  protected void onItemSelected() {
        String tag = "KonyPopupGridCalendar";
        KonyApplication.getInstance().log(0, tag, "onSelect of KonyPopuGridCalendar*******");
        // The grid's selection is read from the base view before pushState formats it.
        day = super.getDay();
        month = super.getMonth();
        year = super.getYear();
        pushState();
        // Reuses the back-key handling to restore the normal skin and dismiss the dialog; the
        // event is key-up, so the key listener does not refresh the callback on this path.
        keyListener.onKey(dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }


  @Override
  public void startScroll(float pressureX, float pressureY) {
  // The overlay is created lazily and reused until stopScroll drops it.
  if (scrollHelper == null){
    scrollHelper = new BlurOverlay();
  }
  scrollHelper.attachToView(container, pressureX, (int) pressureY);
  }

  @Override
  public void stopScroll() {
  if (scrollHelper != null) {
    scrollHelper.detachFromView();
    scrollHelper = null;
  }
  }

  @Override
  public void setCallback(final Refreshable callback) {
      this.callback = callback;
  }

  @Override
  public String getDisplayText() {
      return displayText;
  }

  /**
   * Writes the date parts and formatter to widget state, then either formats a complete date into
   * the text or restores the placeholder pattern.
   */
  @Override
  public void pushState() {
        if (widgetState != null) {
            widgetState.updateState(WidgetState.DAY, day != -1 ? new Double(day) : LuaNil.nil);
            // Month is stored one-based: an internal value of 0 is written as 1.
            widgetState.updateState(WidgetState.MONTH, month != -1 ? (new Double(month) + 1) : LuaNil.nil);
            widgetState.updateState(WidgetState.YEAR, year != -1 ? new Double(year) : LuaNil.nil);
            widgetState.updateState(WidgetState.DATE_FORMAT, formatter);
        }
        // Only a date with all three parts set is formatted; if any part is -1 the else branch
        // shows the placeholder instead.
        if((day != -1) && (month != -1) && (year != -1)) {
            Calendar calView = Calendar.getInstance();
            // With leniency off, an out-of-range part such as day 31 in a 30-day month makes
            // getTime throw IllegalArgumentException instead of rolling into the next month.
            calView.setLenient(false);
            calView.set(year, month, day);
            displayText = formatter.format(calView.getTime());
            showText(displayText);
            // Returns the text to the normal skin after a new date is shown.
            focusListener.onFocusChange(textView, false);
            if(widgetState != null) {
                widgetState.updateState(WidgetState.FORMATTED_DATE, displayText);
                // The components table holds day, one-based month and year, followed by three zero
                // entries.
                LuaTable tb = new LuaTable(6, 0);
                tb.list.add(day!=-1?new Double(day):LuaNil.nil);
                tb.list.add(month!=-1?new Double(month + 1):LuaNil.nil);
                tb.list.add(year!=-1?new Double(year):LuaNil.nil);
                tb.list.add(new Double(0));
                tb.list.add(new Double(0));
                tb.list.add(new Double(0));
                widgetState.updateState(WidgetState.DATE_COMPONENTS, tb);
            }
        }
        else {
            // Re-applying the saved pattern shows it, or fixedPattern, as placeholder text and
            // keeps the formatter in step.
            setDatePattern(dateFormat);
            displayText = "";
            if(widgetState != null)
            widgetState.updateState(WidgetState.FORMATTED_DATE, displayText);
        }
  }

  @Override
  public void showDialog() {
    // Returns without showing anything when there is no current activity or it is finishing;
    // otherwise the activity is prepared for a dialog first.
    KonyMain actContext = KonyMain.getActContext();
    if(actContext!=null && (actContext == null ||!actContext.isFinishing() )){
        KonyMain.getActContext().prepareForDialog();
    }else{
        return;
    }
    // Applies the focused skin while the dialog is open; the key listener restores the normal skin
    // on back.
    focusListener.onFocusChange(this, true);
    // The dialog is built once and reused; the theme is looked up by name, and getIdentifier
    // returns 0 when no such style exists.
    if (dialog == null) {
      int theme = context.getResources().getIdentifier("DeviceDefaultDialog",
          "style", context.getPackageName());

      if (theme != 0) { // use the device default dialog theme when present
        dialog = new Dialog(context, theme);
      } else {
        dialog = new Dialog(context);  
      }
      // The no-title feature has to be requested before content is set, which is why it happens at
      // creation.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    // A second click while the dialog is already showing does nothing.
    if (dialog.isShowing()) return;

    // Refresh view first
    refreshGrid();
    View view = super.getView();
    view.setId(gridViewId);
    // When getParent() returns non-null, the grid view is removed from its current parent, since
    // adding it to the new scroll view fails while it still has one.
    if (getParent() != null) ((ViewGroup)view.getParent()).removeView(view);

    // Setup the scroll view to contain the grid
    ScrollView scrollView = new CalendarScrollView(context);
    scrollView.addView(view, new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));

    // Show the dialog
    dialog.setContentView(scrollView);
    // setLayout after setContentView stretches the dialog to the full window width while its
    // height follows the content.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // A cancel runs cancelListener, which refreshes the callback; keyListener receives key events
    // and handles back by dismissing.
    dialog.setCancelable(true);
    dialog.setOnCancelListener(cancelListener);
    dialog.setOnKeyListener(keyListener);
    dialog.setOwnerActivity(KonyMain.getActContext());
    CommonUtil.setFilterTouchesWhenObscured(dialog);
    dialog.show();
  }

  @Override
  public void dismissDialog() {
    // cancel() rather than dismiss() is used so cancelListener runs and refreshes the callback.
    if (dialog != null && dialog.isShowing()) dialog.cancel();
  }

  // Skin relative

  @Override
  public void setNormalSkin(DrawableStyle style) {
    normalSkin = style;
    // The background is built once here and reused on every focus change by updateFocusSkin.
    normalBackground = style.createBackground(true);
  }

  @Override
  public void setFocusedSkin(DrawableStyle style) {
    focusedSkin = style;
    focusedBackground = style.createBackground(true);
  }

  @Override
  public void updateFocusSkin(boolean hasFocus) {
    // Without a focused skin the current look is kept on focus; losing focus always applies the
    // normal skin, which must be set by then.
    if (hasFocus) {
      if (focusedSkin != null) {
        focusedSkin.applyTo(textView);
        innerLayout.setBackgroundDrawable(focusedBackground);
      }
    } else {
      normalSkin.applyTo(textView);
      innerLayout.setBackgroundDrawable(normalBackground);
    }
  }

  // Layout relative

  @Override
  public void applyBounds(int[] bounds) {
      // Bounds become margins on the container's layout parameters, which are then reapplied.
      LayoutUtil.applyMargins(bounds, container, containerParams);
      container.setLayoutParams(containerParams);
    return;
  }

  @Override
  public void setPadding(int[] inset) {
      // The inset array is read as left, top, right, bottom and kept so setTabIndex can scale it
      // later.
      padding = new Rect();
      padding.left = inset[0];
      padding.top = inset[1];
      padding.right = inset[2];
      padding.bottom = inset[3];
      textView.setPadding(inset[0], inset[1], inset[2], inset[3]);
  }

  // Get/Set date

  @Override
  public int getYear() {
    return year;
  }

  @Override
  public int getMonth() {
    return month;
  }

  @Override
  public int getDay() {
    return day;
  }

  @Override
  public void setDate(int day, int month, int year) {
      // The base view receives the date too, so the grid and this text agree; pushState then
      // formats and stores it.
      super.setDate(day, month, year);
      this.month = month;
      this.day = day;
      this.year = year;
      pushState();
  }

  @Override
  public void clear() {
      super.clear();
      // Resetting all three parts to -1 marks the date as unset for getDay, getMonth, getYear and
      // the next pushState.
      day = month = year = -1;
      if (fixedPattern != null) {
          showText(fixedPattern);
      } else {
          showText(formatter.toPattern());
      }
  }

  @Override
  public void setDatePattern(String pattern) {
    dateFormat = pattern;
    if (fixedPattern != null) {
        showText(fixedPattern);
    } else {
        showText(pattern);
    }
    // The formatter takes the pattern too, so later pushState calls format dates with it, while
    // the text shows the pattern itself as placeholder.
    formatter.applyPattern(pattern);
  }

  // Visibility mode

  @Override
  public void setVisibilityMode(int visibilityMode, int visibility) {
      textView.setVisibility(visibility);
      // In mode -1 any non-visible value, including INVISIBLE, hides the inner layout as GONE;
      // other modes pass the value through. The container is set in every mode.
      if(visibilityMode == -1)
        innerLayout.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
      else
        innerLayout.setVisibility(visibility);
        container.setVisibility(visibility);
    }

  // Weight

  @Override
  public void setWeight(float weight) {
      // Width 0 with a weight lets the parent LinearLayout size the container from its share of
      // spare space.
      containerParams.width = 0;
      containerParams.weight = weight;
      container.setLayoutParams(containerParams);
  }

  // Fill parent horizontally

  @Override
  public void setFillParent(boolean hasFillParentHorizontal) {
      containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      innerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      // Weight 1 on the text lets it take the row width left over after the icon.
      textParams.weight = 1;
      textView.setLayoutParams(textParams);
      innerLayout.setLayoutParams(innerParams);
      container.setLayoutParams(containerParams);
  }

  // Alignment

  @Override
  public void setContentGravity(int gravityValue) {
      containerParams.gravity = gravityValue;
      container.setGravity(gravityValue);
  }

  @Override
  public void setTextGravity(int align) {
      textView.setGravity(align);
  }

  // Inflate view

  @Override
  public void buildLayout() {
    // Adding innerLayout a second time would fail because it already has a parent, so later calls
    // return early.
    if(attached) return;
    container.setLayoutParams(containerParams);
    container.addView(innerLayout, innerParams);
    // Children are placed by iconPosition, which therefore has to be set before this runs;
    // setIconPositionValue alone does not reorder them.
    arrangeChildren();
    super.buildLayout();
    attached = true;
  }

  @Override
  public void refreshLayout() {
    super.prepareLayout();
    super.refreshLayout();

    // The text margin equals the wider of the two skin borders so the text stays put when focus
    // switches skins; for example borders 2 and 3 give a margin of 3 on every side.
    int btInset = 0, fcInset = 0;
    if (normalSkin != null) btInset = normalSkin.getBorderWidth();
    if (focusedSkin != null) fcInset = focusedSkin.getBorderWidth();
    if (btInset > fcInset)
      textParams.setMargins(btInset, btInset, btInset, btInset);
    else 
      textParams.setMargins(fcInset, fcInset, fcInset, fcInset);
    // Ends in the normal skin, which updateFocusSkin needs to be set.
    iconView.setImageDrawable(iconDrawable);
    updateFocusSkin(false);
  }

  @Override
  public void arrangeChildren() {
      // Existing children are removed first so a rebuild never adds the icon or text twice.
      if(innerLayout.getChildCount() > 0)
          innerLayout.removeAllViews();
      if(iconPosition == 1) {
          innerLayout.addView(iconView, iconParams);
          innerLayout.addView(textView, textParams);
      }
      else {
          innerLayout.addView(textView, textParams);
          innerLayout.addView(iconView, iconParams);
      }
  }

  @Override
  public View getView() {
    return container;
  }

  @Override
  public View getFillView() {
      // Stretches the inner layout and gives the text the spare width, changing the same parameter
      // objects used elsewhere, then returns the container as getView does.
      innerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      innerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    innerLayout.setLayoutParams(innerParams);
    textParams.weight = 1;
    textView.setLayoutParams(textParams);
    iconView.setAdjustViewBounds(true);
    return container;
  }

  @Override
  public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
    // A long press on the container offers one Clear item that resets the date through clear().
    contextMenu.add("Clear").setOnMenuItemClickListener(new CalendarMenuItemListener(this));
  }



  @Override
  public void cleanup() {
    super.cleanup();
    // dismiss rather than cancel, so the callback is not refreshed during cleanup.
    if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
    }
    // Callbacks are cleared on both backgrounds before they are recycled, and the overlay is
    // dropped through stopScroll.
    if (focusedBackground != null) {
      focusedBackground.setCallback(null);
    }
    DrawableStyle.recycle(focusedBackground);
    if (normalBackground != null) {
      normalBackground.setCallback(null);
    }
    DrawableStyle.recycle(normalBackground);
    touchListener = null;
    stopScroll();
  }

  @Override
  public void setIcon(Object icon) {
    // A string is loaded as a drawable by name; other values are converted, and a null conversion
    // leaves the current icon in place.
    if (icon instanceof String) {
        iconDrawable = DrawableStyle.loadDrawable((String) icon);
        iconView.setImageDrawable(iconDrawable);
    } else {
        Drawable draw = DrawableStyle.toDrawable(icon);
        if (draw != null) {
            iconDrawable = draw;
            iconView.setImageDrawable(iconDrawable);
        }
    }
  }

  @Override
  public void setIconPositionValue(int iconPosValue) {
     iconPosition = iconPosValue;
  }
  
  @Override
  public void setClickEnabled(boolean isClickEnabled) {
     if(isClickEnabled) {
         innerLayout.setOnClickListener(clickListener);
         textView.setOnClickListener(clickListener);
         iconView.setOnClickListener(clickListener);
     }
     else {
         innerLayout.setOnClickListener(null);
         textView.setOnClickListener(null);
         iconView.setOnClickListener(null);
     }
     // Long click is switched together with plain click, so disabling clicks also removes the
     // Clear context menu.
     container.setClickable(isClickEnabled);
     container.setLongClickable(isClickEnabled);
     container.setFocusable(isClickEnabled);
     setClickable(isClickEnabled);
     iconView.setClickable(isClickEnabled);
  }
  
  private void showText(String theText){

      // The text is formatted by the skin matching this view's current focus; with no such skin it
      // is shown as given.
      if (hasFocus()){
        final DrawableStyle dStyle = focusedSkin;
        textView.setText(dStyle!=null ? dStyle.formatText(theText.toString()):theText.toString());
      } else
        textView.setText(normalSkin!=null?normalSkin.formatText(theText.toString()):theText.toString());
      // The accessibility description is the label prefix followed by the unformatted text.
      updateContentDescription(labelPrefix+theText.toString());
  }


  @Override
  public void setPattern(String pattern){
     // null returns the placeholder to the formatter's pattern.
     fixedPattern = pattern;
     if (fixedPattern != null) {
        showText(fixedPattern);
     } else {
        showText(formatter.toPattern());
     }
  }

  @Override
  public void setFocus() {
      // In touch mode requestFocus only succeeds on a view focusable in touch mode, so the flag is
      // raised just for the request and then lowered.
      container.setFocusableInTouchMode(true);
      container.requestFocus();
      container.setFocusableInTouchMode(false);
  }
  
  @Override
  public void setLabelPrefix(String prefix) {
    // A null prefix removes the description rather than prefixing nothing.
    if (prefix != null) {
      labelPrefix = prefix;
      updateContentDescription(labelPrefix+(textView.getText()));
    } else {
      updateContentDescription(null);
    }
  }

  /**
   * Content descriptions exist from API 4, so older versions skip this, and the parameter holds
   * the whole description text. For null, API 16 and above also clears labelPrefix and hides
   * innerLayout from accessibility, while older versions set an empty description.
   */
  private void updateContentDescription(String prefix){
      if(KonyMain.sdkVersion > 3) {
          if(prefix != null) {
              innerLayout.setContentDescription(prefix);
              if(KonyMain.sdkVersion >= 16)
                  innerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
          } else {
              if(KonyMain.sdkVersion >= 16) {
                  labelPrefix = "";
                  innerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
              }
              else
                  innerLayout.setContentDescription("");
          }
      }
  }

  @Override
  public void setTouchListener(TouchListener touchListener) {
      this.touchListener = touchListener;
  }

  @Override
  public void refreshPadding() {
      // Re-applies the last padding percent to the stored padding.
      container.resetFocus();
  }

  @Override
  public void setPaddingPercent(int percent) {
      // The percent scales the padding from setPadding through the container.
      container.setTabIndex(percent);
  }

    @Override
    public void setInteractive(boolean isInteractive) {
        container.setFocusable2(isInteractive);
    }

    @Override
    public boolean isInteractive() {
        return container.hasFocus2();
    }

  /**
   * The container forwards skin and interactive calls back to the calendar, scales its text
   * padding, intercepts touches and keeps the scroll overlay aligned.
   */
  final class CalendarLayout extends LinearLayout implements FocusableWidget {
      private PopupGridCalendar calendar;
      private boolean interactive = false;
      private int paddingPercent;

      public CalendarLayout(Context context) {
          super(context);
          calendar = PopupGridCalendar.this;
      }

    @Override
      public void resetFocus() {
          setTabIndex(paddingPercent);
      }

    @Override
      public void setTabIndex(int percent) {
          paddingPercent = percent;
          if (calendar.padding != null) {
              int pl = calendar.padding.left, pt = calendar.padding.top;
              int pr = calendar.padding.right, pb = calendar.padding.bottom;
              // Each side is scaled with integer division, so left 15 at 33 percent gives
              // 15*33/100 = 4.
              int spl = pl * percent / 100, spt = pt * percent / 100;
              int spr = pr * percent / 100, spb = pb * percent / 100;
              calendar.textView.setPadding(spl, spt, spr, spb);
          }
      }

    @Override
      public void setFocusable2(boolean newFocus) {
          // Only stored; isInteractive reads it back.
          interactive = newFocus;
      }

    @Override
      public boolean hasFocus2() {
          return interactive;
      }
    @Override
      public void setSkin(DrawableStyle skin) {
          calendar.setNormalSkin(skin);
      } 

    @Override
      public void setHoverSkin(DrawableStyle skin) {
          calendar.setFocusedSkin(skin);
      } 

    @Override
      public void applySkin() {
          calendar.applySkin2();
      } 

      @Override
      public boolean onInterceptTouchEvent(MotionEvent ev) {
          // While touches are blocked, returning true takes every gesture away from the children;
          // otherwise the touch listener sees the event before normal dispatch.
          if (AppState.isTouchBlocked()) return true;
          if (calendar.touchListener != null) calendar.touchListener.handleTouch(ev);
          return super.onInterceptTouchEvent(ev);
      }

    // Keep the overlay aligned with the new bounds
    @Override
      protected void onLayout(boolean changed, int l, int t, int r, int b) {
          super.onLayout(changed, l, t, r, b);
          if (calendar.scrollHelper != null) calendar.scrollHelper.layoutBlur(l, t, r, b);
      }

    @Override
      protected void dispatchDraw(Canvas canvas) {
          super.dispatchDraw(canvas);
          // After the children are drawn, the overlay's cache is cleared.
          if (calendar.scrollHelper != null) calendar.scrollHelper.clearCache();
      }

    @Override
      public String getLabel() {
          return "KonyPopupGridCalendar";
      }
  }

  private final class CalendarScrollView extends ScrollView {

      private PopupGridCalendar calendar;

      public CalendarScrollView(Context context) {
          super(context);
          calendar = PopupGridCalendar.this;
      }

    @Override
      public void requestChildFocus(View child, View focused) {
          // On API 25 and above a focus request with no focused view is ignored; other requests
          // reach ScrollView, which scrolls the focused child into view.
          if (KonyMain.sdkVersion >= 25 && focused == null) return;
          super.requestChildFocus(child, focused);
      }
  }

}
