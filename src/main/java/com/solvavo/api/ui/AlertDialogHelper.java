/*
 * Builds and shows a platform AlertDialog from settings gathered through setters, then reports the
 * user's choice to one DialogResultListener. Callers set the title, message, icon and labels
 * first. They then call show() for a one-button dialog, or showCustom() for a dialog whose buttons
 * and title layout depend on iconType, titleOrder and messageGravity. Every option is collected in
 * the single AlertDialog.Builder made in the constructor, so setMessage must come before either
 * show call. The three listener fields wrap this helper and read resultListener and iconType when
 * they fire, and dismiss can close the dialog from code and still deliver a result.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

public final class AlertDialogHelper {
   /**
    * 1 places the icon before the title and 2 after it. Together with messageGravity 19, a value
    * of 1 makes show and showCustom use the builder's stock title and icon instead of a custom
    * row.
    */
   private int titleOrder = 1;
   /**
    * Values 0, 1 and 2 choose the fallback alert, delete and help icons. Value 2 also gives
    * showCustom Yes/No buttons and makes a cancel report false.
    */
   int iconType = 0;
   /**
    * This label and negativeLabel are used only by showCustom when iconType is 2.
    */
   String positiveLabel = "Yes";
   String negativeLabel = "No";
   /**
    * Text of the single button in show() and of the neutral button in showCustom().
    */
   private String neutralLabel = "OK";
   /**
    * A String is loaded through DrawableStyle.loadDrawable, and any other object goes through
    * DrawableStyle.toDrawable.
    */
   private Object iconSource = null;
   private Context context;
   private AlertDialog.Builder dialogBuilder;
   /**
    * Null until show or showCustom runs, which is why dismiss checks it before use.
    */
   public AlertDialog dialog;
   private TextView titleView;
   private ImageView iconView;
   private LinearLayout customTitleLayout;
   private String title;
   DialogResultListener resultListener;
   private DialogInterface.OnClickListener positiveListener = new PositiveClickListener(this);
   private DialogInterface.OnClickListener negativeListener = new NegativeClickListener(this);
   private DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);
   /**
    * Gravity for the message text and the custom title row. 19 is Gravity.CENTER_VERTICAL |
    * Gravity.LEFT (16 | 3), and it also marks the default title path in show and showCustom.
    */
   int messageGravity = 19;

   public AlertDialogHelper(Context context) {
      this.context = context;
      int themeId;
      // On target API 22 and up, a dialog style is looked up by name in the app's own package.
      // getIdentifier returns 0 when no such style exists, so the builder then falls back to the
      // default theme.
      if(KonyMain.targetApiLevel >= 22) {
         themeId = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
      } else {
         themeId = 0;
      }

      if(themeId != 0) {
         this.dialogBuilder = new AlertDialog.Builder(context, themeId);
      } else {
         this.dialogBuilder = new AlertDialog.Builder(context);
      }

   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setMessage(String message) {
      this.buildMessageView(message, this.messageGravity);
   }

   public final void setMessageLeft(String message, int gravity) {
      this.buildMessageView(message, 8388611);
   }

   public final void setTitleOrder(int order) {
      this.titleOrder = order;
   }

   /**
    * Each call wraps a new TextView in a new DialogScrollView and replaces the builder's content
    * view, so only the last message set is shown. The text is opaque black (-16777216) on wear
    * devices and opaque white (-1) elsewhere, at 18sp with fixed pixel padding.
    */
   private void buildMessageView(String message, int gravity) {
      ScrollView scrollView = new DialogScrollView(this.context);
      TextView messageView = new TextView(this.context);
      messageView.setGravity(gravity);
      if(KonyApplication.isWearDevice) {
         messageView.setTextColor(-16777216);
      } else {
         messageView.setTextColor(-1);
      }

      messageView.setPadding(20, 5, 10, 10);
      messageView.setTextSize(18.0F);
      messageView.setText(message);
      scrollView.addView(messageView);
      this.dialogBuilder.setView(scrollView);
   }

   public final void setResultListener(DialogResultListener listener) {
      this.resultListener = listener;
   }

   public final void setIconType(int type) {
      this.iconType = type;
   }

   /**
    * The only button is a positive one labelled neutralLabel. Back-press cancelling and outside
    * touches are switched off, so the user can close the dialog only with that button. The icon is
    * applied only on the default title path. A second call builds a new dialog from the same
    * builder and overwrites the dialog field.
    */
   public final void show() {
      if(this.titleOrder == 1 && this.messageGravity == 19) {
         this.applyIcon();
      }

      this.dialogBuilder.setTitle(this.title);
      this.dialogBuilder.setPositiveButton(this.neutralLabel, this.positiveListener);
      this.dialogBuilder.setCancelable(false);
      this.dialog = this.dialogBuilder.create();
      this.dialog.setCanceledOnTouchOutside(false);
      CommonUtil.setFilterTouchesWhenObscured(this.dialog);
      this.dialog.show();
   }

   public final void setIcon(Object icon) {
      this.iconSource = icon;
   }

   /**
    * The caller's icon is preferred. When none is set or loading yields null, a system icon is
    * chosen by iconType, and any iconType other than 0, 1 or 2 sets no icon in this call.
    */
   private void applyIcon() {
      Drawable icon = null;
      if(this.iconSource != null) {
         if(this.iconSource instanceof String) {
            icon = DrawableStyle.loadDrawable((String)this.iconSource);
         } else {
            icon = DrawableStyle.toDrawable(this.iconSource);
         }

         if(icon != null) {
            this.dialogBuilder.setIcon(icon);
         }
      }

      if(icon == null) {
         switch(this.iconType) {
         case 0:
            this.dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            return;
         case 1:
            this.dialogBuilder.setIcon(android.R.drawable.ic_delete);
            return;
         case 2:
            this.dialogBuilder.setIcon(android.R.drawable.ic_menu_help);
            return;
         default:
            return;
         }
      }
   }

   public final void setNeutralLabel(String label) {
      this.neutralLabel = label;
   }

   /**
    * On the default path (titleOrder 1, messageGravity 19) the builder's stock title and icon are
    * used. Otherwise, for a non-empty title, a horizontal LinearLayout row of icon and title is
    * built and set as a custom title. A null or empty title on that path means this call sets no
    * title.
    */
   public final void showCustom() {
      if(this.titleOrder == 1 && this.messageGravity == 19) {
         this.dialogBuilder.setTitle(this.title);
         this.applyIcon();
      } else if(this.title != null && this.title.length() > 0) {
         this.customTitleLayout = new LinearLayout(this.context);
         // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the dialog's width and
         // each child wraps its own content.
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
         this.customTitleLayout.setLayoutParams(layoutParams);
         this.customTitleLayout.setPadding(DrawableStyle.dpToPx(10), DrawableStyle.dpToPx(10), DrawableStyle.dpToPx(10), DrawableStyle.dpToPx(10));
         this.iconView = new ImageView(this.context);
         LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
         iconParams.leftMargin = DrawableStyle.dpToPx(5);
         iconParams.rightMargin = DrawableStyle.dpToPx(5);
         this.iconView.setLayoutParams(iconParams);

         Drawable icon;
         if(this.iconSource != null) {
            if(this.iconSource instanceof String) {
               icon = DrawableStyle.loadDrawable((String)this.iconSource);
            } else {
               icon = DrawableStyle.toDrawable(this.iconSource);
            }
         } else {
            icon = null;
         }

         // Uses the same fallback as applyIcon. For an iconType outside 0 to 2 the ImageView stays
         // empty but is still added to the row.
         if(icon != null) {
            this.iconView.setImageDrawable(icon);
         } else {
            switch(this.iconType) {
            case 0:
               this.iconView.setImageResource(android.R.drawable.ic_dialog_alert);
               break;
            case 1:
               this.iconView.setImageResource(android.R.drawable.ic_delete);
               break;
            case 2:
               this.iconView.setImageResource(android.R.drawable.ic_menu_help);
            }
         }

         if(this.title != null) {
            this.titleView = new TextView(this.context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
            titleParams.leftMargin = DrawableStyle.dpToPx(5);
            titleParams.rightMargin = DrawableStyle.dpToPx(5);
            this.titleView.setLayoutParams(titleParams);
            this.titleView.setText(this.title);
            this.titleView.setTextSize(23.0F);
            this.titleView.setTextColor(-1);
            // 2 puts the title before the icon, while 1 and any other value put the icon first.
            switch(this.titleOrder) {
            case 1:
               this.customTitleLayout.addView(this.iconView);
               this.customTitleLayout.addView(this.titleView);
               break;
            case 2:
               this.customTitleLayout.addView(this.titleView);
               this.customTitleLayout.addView(this.iconView);
               break;
            default:
               this.customTitleLayout.addView(this.iconView);
               this.customTitleLayout.addView(this.titleView);
            }
         } else {
            this.customTitleLayout.addView(this.iconView);
         }

         // The title row takes the same gravity as the message text.
         this.customTitleLayout.setGravity(this.messageGravity);
         this.dialogBuilder.setCustomTitle(this.customTitleLayout);
      }

      // show() never registers this listener, but dismiss(false) calls it directly for either kind
      // of dialog.
      this.dialogBuilder.setOnCancelListener(this.cancelListener);
      // iconType 2 gets Yes and No buttons that report true and false. Every other type gets one
      // neutral button that reports true through the positive listener.
      if(this.iconType == 2) {
         this.dialogBuilder.setPositiveButton(this.positiveLabel, this.positiveListener);
         this.dialogBuilder.setNegativeButton(this.negativeLabel, this.negativeListener);
         this.dialog = this.dialogBuilder.create();
         this.dialog.setCanceledOnTouchOutside(false);
         CommonUtil.setFilterTouchesWhenObscured(this.dialog);
         this.dialog.show();
      } else {
         this.dialogBuilder.setNeutralButton(this.neutralLabel, this.positiveListener);
         // Builder.show() creates and shows the dialog in one step, so cancelling on an outside
         // touch is left as the builder sets it, unlike in the Yes/No branch.
         this.dialog = this.dialogBuilder.show();
         CommonUtil.setFilterTouchesWhenObscured(this.dialog);
      }
   }

   /**
    * Dialog.dismiss does not invoke the OnCancelListener, so unless silent is true the cancel
    * listener is called by hand to deliver a result: false for iconType 2, true otherwise. The
    * result is sent even if the dialog was already closed, and nothing happens before a dialog has
    * been built.
    */
   public final void dismiss(boolean silent) {
      if(this.dialog != null) {
         if(this.dialog.isShowing()) {
            this.dialog.dismiss();
         }

         if(!silent) {
            this.cancelListener.onCancel(this.dialog);
         }

      }
   }

   /**
    * Scroll container for the message text that changes only how focus requests from its child are
    * handled.
    */
   private final class DialogScrollView extends ScrollView {
      private AlertDialogHelper dialogOwner;

      public DialogScrollView(Context context) {
         super(context);
         this.dialogOwner = AlertDialogHelper.this;
      }

      /**
       * On API 25 and up, a request whose focused view is null is dropped, so the scroll view does
       * not move for it. On lower levels every request goes through to ScrollView.
       */
      @Override
      public final void requestChildFocus(View child, View focused) {
         int sdkLevel = KonyMain.apiLevel;
         boolean skipFocus = true;
         if(sdkLevel >= 25) {
            if(focused != null) {
               skipFocus = false;
            }

            if(skipFocus) {
               return;
            }
         }

         super.requestChildFocus(child, focused);
      }
   }

   /**
    * confirmed is true for the positive or neutral button and false for the negative button. A
    * cancel sends false for iconType 2 and true otherwise.
    */
   public interface DialogResultListener {
      void onResult(boolean confirmed);
   }
}
