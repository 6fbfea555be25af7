/*
 * Static helpers that copy a transform's scale, translation, rotation and camera distance onto a
 * view, set pivots as fractions of the measured size, reset rotation or X translation, and test
 * whether a script value is present.
 */
package app.media;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class ViewTransforms {
   /**
    * Display density read once at class load; camera distances are multiplied by it.
    */
   private static float density;

   static {
      density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
   }

   public static void applyTransform(View view, WidgetTransform transform) {
      view.setScaleX(transform.getScaleX());
      view.setScaleY(transform.getScaleY());
      view.setTranslationX(transform.getTranslateX());
      view.setTranslationY(transform.getTranslateY());
      view.setRotation(transform.getRotation());
      // When pending, the stored negated rotations are flipped back and override the rotation set
      // just above.
      if (transform.pending) {
         view.setRotationX(-transform.negatedRotationX);
         view.setRotationY(-transform.negatedRotationY);
         view.setRotation(-transform.negatedRotation);
      }

      // setCameraDistance exists from API 12 on; NaN means no distance was given.
      if (KonyMain.apiLevel >= 12) {
         float cameraDistance = transform.cameraDistance;
         if (!Float.isNaN(cameraDistance)) {
            view.setCameraDistance(cameraDistance * density);
         }
      }

   }

   /**
    * Needs a measured view: fraction 0.5 on a measured width of 200 gives pivot 100.
    */
   public static void setPivotFraction(View view, float fractionX, float fractionY) {
      view.setPivotX(fractionX * (float) view.getMeasuredWidth());
      view.setPivotY(fractionY * (float) view.getMeasuredHeight());
   }

   /**
    * False for null, LuaNil.nil, JSUndefined.jsUndefined and JSNull.jsNull, compared by identity;
    * true for any other value.
    */
   public static boolean isPresent(Object value) {
      boolean absent = false;
      boolean present = absent;
      if (value != null) {
         present = absent;
         if (value != LuaNil.nil) {
            present = absent;
            if (value != JSUndefined.jsUndefined) {
               present = absent;
               if (value != JSNull.jsNull) {
                  present = true;
               }
            }
         }
      }

      return present;
   }

   public static void resetRotation(View view) {
      view.setRotationX(0.0F);
      view.setRotationY(0.0F);
      view.setRotation(0.0F);
   }

   public static void resetTranslationX(View view) {
      view.setTranslationX(0.0F);
   }
}
