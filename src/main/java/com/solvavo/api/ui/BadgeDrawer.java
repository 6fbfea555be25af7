/*
 * Draws a rounded text badge onto a supplied canvas at the top-right corner of an anchor view's
 * bounds. The constructor sets bold white text at 12 times the screen density on an opaque red
 * fill (-65536) with a white 2px border. setBadgeSkin can replace those paints and add an image
 * background, and drawBadge recomputes the badge rectangle from the current text on every call.
 * setBadgeText must receive non-null text before drawBadge runs, because the text is measured and
 * drawn without a null check.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

public final class BadgeDrawer {
   private View anchorView;
   private Paint textPaint;
   private Paint fillPaint;
   private Paint strokePaint;
   private Drawable badgeDrawable;
   private String badgeText;
   private int textWidth;
   private int badgeHeight;
   private int ascent;
   private int descent;
   private int badgeLeftPadding;
   private int badgeRightPadding;
   private int badgeTopPadding;
   private int badgeBottomPadding;
   private DrawableStyle skin = null;
   /**
    * 5dp in pixels, added as padding to both the badge width and its height.
    */
   private int horizontalInset;
   /**
    * 2dp in pixels: the gap between the badge and the anchor's top and right edges. It is also the
    * left edge used when the badge would start left of 0.
    */
   private int verticalInset;
   private int cornerRadius;
   private boolean badgeVisible = false;
   /**
    * Read once when the class loads, so KonyMain must already hold an app context by then.
    */
   private static final Context appContext = KonyMain.getAppContext();

   public BadgeDrawer(View view) {
      this.horizontalInset = DrawableStyle.dpToPx(5);
      this.verticalInset = DrawableStyle.dpToPx(2);
      this.cornerRadius = DrawableStyle.dpToPx(6);
      this.anchorView = view;
      this.textPaint = new Paint();
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
      this.textPaint.setTextSize(12.0F * appContext.getResources().getDisplayMetrics().density);
      this.textPaint.setColor(-1);
      this.fillPaint = new Paint();
      this.fillPaint.setAntiAlias(true);
      this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.fillPaint.setColor(-65536);
      this.strokePaint = new Paint();
      this.strokePaint.setAntiAlias(true);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setColor(-1);
      this.strokePaint.setStrokeWidth(2.0F);
   }

   public final void setBadgeText(String text) {
      this.badgeText = text;
   }

   /**
    * A null style leaves the current paints as they are. The skin's font size is multiplied by
    * density, the same as the default size of 12.
    */
   public final void setBadgeSkin(DrawableStyle style) {
      this.skin = style;
      if(style != null) {
         String imagePath = this.skin.getImagePath();
         if(imagePath != null) {
            this.badgeDrawable = DrawableStyle.loadDrawable(imagePath);
         }

         this.textPaint.setTextSize(this.skin.getFontSize() * appContext.getResources().getDisplayMetrics().density);
         this.textPaint.setColor(this.skin.getFontColor());
         this.fillPaint.setColor(this.skin.getBackgroundColor());
         this.strokePaint.setColor(this.skin.getBorderColor());
         this.strokePaint.setStrokeWidth(this.skin.getBorderWidth());
      }
   }

   /**
    * Width comes from the pixel bounds of the text plus horizontalInset, and height from the
    * text's own bounds plus the same inset. Both are placed against the anchor's right and top as
    * given by getRight and getTop. For example, at density 1 with right 100, badgeRight is 98. A
    * bounds width of 14 then gives badgeLeft 79, and textX is (98 + 79) / 2 = 88.
    */
   public final void drawBadge(Canvas canvas) {
      this.ascent = (int)this.textPaint.ascent();
      this.descent = (int)this.textPaint.descent();
      this.badgeHeight = -this.ascent + this.descent + this.badgeTopPadding + this.badgeBottomPadding;
      this.textWidth = (int)this.textPaint.measureText(this.badgeText) + this.badgeLeftPadding + this.badgeRightPadding;
      if(this.badgeText.length() > 0) {
         this.badgeVisible = true;
      } else {
         this.badgeVisible = false;
      }

      // Reset on each draw because an earlier call may have switched the alignment to LEFT.
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      int right = this.anchorView.getRight();
      int top = this.anchorView.getTop();
      int badgeRight = right - this.verticalInset;
      // Single characters are measured as two so the badge keeps a minimum width.
      String measuredText;
      if(this.badgeText.length() > 1) {
         measuredText = this.badgeText;
      } else {
         measuredText = "ab";
      }

      Rect widthBounds = new Rect();
      this.textPaint.getTextBounds(measuredText, 0, measuredText.length(), widthBounds);
      int badgeLeft = badgeRight - (widthBounds.width() + this.horizontalInset);
      int badgeTop = top + this.verticalInset;
      String text = this.badgeText;
      Rect heightBounds = new Rect();
      this.textPaint.getTextBounds(text, 0, text.length(), heightBounds);
      int badgeBottom = heightBounds.height() + badgeTop + this.horizontalInset;
      int textX = (badgeRight + badgeLeft) / 2;
      // Places the baseline so the text's ascent-to-descent span is centred between badgeTop and
      // badgeBottom. Because ascent is negative, subtracting half of descent + ascent moves the
      // baseline down.
      int textY = (int)((badgeTop + badgeBottom) / 2 - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0F);
      // If the badge would start left of the canvas origin, its left edge is pinned to
      // verticalInset and the text is drawn left-aligned starting horizontalInset to its right, so
      // it may no longer be centred.
      if(badgeLeft < 0) {
         badgeLeft = this.verticalInset;
         textX = this.horizontalInset + badgeLeft;
         this.textPaint.setTextAlign(Paint.Align.LEFT);
      }

      // A skin image replaces the rounded rectangle. Otherwise the fill is drawn first and the
      // border is stroked over it with the same corner radius.
      if(this.badgeDrawable != null) {
         this.badgeDrawable.setBounds(new Rect(badgeLeft, badgeTop, badgeRight, badgeBottom));
         this.badgeDrawable.draw(canvas);
      } else {
         RectF badgeBounds = new RectF();
         badgeBounds.set(badgeLeft, badgeTop, badgeRight, badgeBottom);
         canvas.drawRoundRect(badgeBounds, this.cornerRadius, this.cornerRadius, this.fillPaint);
         canvas.drawRoundRect(badgeBounds, this.cornerRadius, this.cornerRadius, this.strokePaint);
      }

      canvas.drawText(this.badgeText, textX, textY, this.textPaint);
   }
}
