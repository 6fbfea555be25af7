/*
 * Captures a screen region as a Bitmap. run draws the activity's decor root view into a full-size
 * ARGB_8888 bitmap, copies out the part inside cropRect, and stores it in output[0]. Any exception
 * or OutOfMemoryError is logged and leaves output[0] null, so whoever holds the shared array sees
 * either the crop or null there.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class SnapshotTask
  implements Runnable
{
  private KonyImage image;
  private Rect cropRect;
  private Bitmap[] output;

  SnapshotTask(KonyImage image, Rect cropRect, Bitmap[] output)
  {
    this.image = image;
    this.cropRect = cropRect;
    this.output = output;
  }

  // Draws the whole window into a bitmap and keeps the part inside cropRect
  @Override
  public final void run()
  {
    try
    {
      int width = this.cropRect.right - this.cropRect.left;
      int height = this.cropRect.bottom - this.cropRect.top;
      View rootView = KonyMain.getActContext().getWindow().getDecorView().getRootView();

      Bitmap fullBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(fullBitmap);
      rootView.draw(canvas);
      // createBitmap throws if cropRect extends past the root view's size, and that lands in the
      // Exception handler.
      Bitmap croppedBitmap = Bitmap.createBitmap(fullBitmap, this.cropRect.left, this.cropRect.top, width, height);

      this.output[0] = croppedBitmap;
    }
    catch (OutOfMemoryError outOfMemoryError)
    {
      KonyApplication.getLogger().log(2, "Image", "OutOfMemoryError");
      this.output[0] = null;
    }
    catch (Exception exception)
    {
      KonyApplication.getLogger().log(2, "Image", exception.getMessage());
      this.output[0] = null;
    }
  }
}
