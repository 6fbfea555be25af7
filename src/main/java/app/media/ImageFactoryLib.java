/*
 * Dispatches script calls for image creation, tile cropping and gallery search to KonyImage and
 * the script VM. It returns a one-element array holding the result, or null when there is nothing
 * to return. The two creation calls check only argument count and type, then ask KonyJSVM for a
 * new voltmx.image.Image object built from the same arguments. The two cropping calls wrap the
 * returned tile array in a LuaTable.
 */
package app.media;

import android.graphics.Rect;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class ImageFactoryLib extends JSLibrary
{
  @Override
  public final Object[] execute(String methodName, Object[] args)
  {
    Object result = null;
    KonyApplication.getInstance().log(1, "JSImageFactoryLib", " ENTRY  voltmx.image." + methodName);
    // intern() is required because the branches compare with ==, so a name built at run time would
    // otherwise match no literal. An unrecognised name falls through every branch and yields null.
    String name = methodName.intern();
    if (name == "createImage")
    {
      if ((args == null) || (args.length == 0))
      {
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImage via with invalid no of args");
        // In this class, error code 100 marks missing arguments and 101 marks arguments of the
        // wrong type.
        throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image.createImage()");
      }
      Object source = args[0];
      // ImageLib.createInstance also accepts a LuaWidget or a Bitmap as the source, but this check
      // admits only these three types.
      if (((source instanceof RawBytes)) || ((source instanceof String)) || ((source instanceof KonyImage)))
      {
        result = (KonyImage)KonyJSVM.createJSObject("voltmx.image.Image", args);
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImage");
      }
      else
      {
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImage via with invalid args");
        throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image.createImage()");
      }
    }
    else if (name == "createImageFromSnapshot")
    {
      if ((args == null) || (args.length == 0))
      {
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImageFromSnapshot via with invalid no of args");
        throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image.createImageFromSnapshot()");
      }
      if ((args[0] instanceof LuaWidget))
      {
        result = (KonyImage)KonyJSVM.createJSObject("voltmx.image.Image", args);
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImageFromSnapshot");
      }
      else
      {
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.createImageFromSnapshot via with invalid args");
        throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image.createImageFromSnapshot()");
      }
    }
    else if (name == "cropImageInTiles")
    {
      // This branch does no argument checks: args[0] must be a KonyImage and args[1] and args[2]
      // must be Doubles. intValue truncates, so 2.9 rows becomes 2.
      KonyImage image = (KonyImage)args[0];
      int rows = ((Double)args[1]).intValue();
      int columns = ((Double)args[2]).intValue();
      KonyImage[] tiles = KonyImage.split(image, rows, columns);

      String message = String.format("cropImageInTiles  with param { %s ,%s , %s }", new Object[] { "ci", args[1], args[2] });
      KonyApplication.getInstance().log(1, "JSImageFactoryLib", message);
      // A null or empty tile array leaves result null, so the caller gets null rather than an
      // empty table.
      if ((tiles != null) && (tiles.length > 0))
      {
        LuaTable tileTable = new LuaTable(tiles.length, 0);
        for (KonyImage tile : tiles) {
          tileTable.list.add(tile);
        }
        result = tileTable;
      }
      KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.cropImageInTiles");
    }
    else if (name == "cropImageInTilesForRects")
    {
      KonyImage image = (KonyImage)args[0];
      Vector rectList = ((LuaTable)args[1]).list;
      String message = String.format("cropImageInTiles  with param { %s ,%s  }", new Object[] { "ci", "LuaTable" });
      KonyApplication.getInstance().log(1, "JSImageFactoryLib", message);
      int count = rectList.size();
      Rect[] rects = new Rect[count];
      for (int index = 0; index < count; index++)
      {
        Vector bounds = ((LuaTable)rectList.get(index)).list;
        // Each rectangle is a four-number table read in android.graphics.Rect order: left, top,
        // right, bottom. For example, {0, 0, 100, 50} is a 100 by 50 tile at the origin.
        rects[index] = new Rect(((Double)bounds.get(0)).intValue(), ((Double)bounds.get(1)).intValue(), ((Double)bounds.get(2)).intValue(), ((Double)bounds.get(3)).intValue());
      }
      KonyImage[] tiles = KonyImage.cropToRects(image, rects);
      if ((tiles != null) && (tiles.length > 0))
      {
        LuaTable tileTable = new LuaTable(tiles.length, 0);
        for (KonyImage tile : tiles) {
          tileTable.list.add(tile);
        }
        result = tileTable;
      }
      KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  voltmx.image.cropImageInTilesForRects");
    }
    else if (name == "findImageInGallery")
    {
      if ((args == null) || (args.length == 0)) {
        throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image.findImageInGallery()");
      }
      Object query = args[0];
      if ((query instanceof LuaTable)) {
        // The query table is passed through unconverted, and whatever KonyImage returns becomes
        // the result. This branch writes no exit log entry.
        result = KonyImage.findImageInGallery(query);
      } else {
        throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image.findImageInGallery()");
      }
    }
    if (result != null) {
      return new Object[] { result };
    }
    return null;
  }

  @Override
  public final String getNameSpace()
  {
    return "voltmx.ui.imagingAPI";
  }
}
