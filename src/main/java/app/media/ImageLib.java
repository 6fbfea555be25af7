/*
 * Serves method calls on a script image object and builds new KonyImage instances for the VM
 * through createInstance. In execute, args[0] is taken as the KonyImage receiver, and later
 * arguments are script numbers or tables. The width, height and raw-bytes calls return their value
 * in a one-element array. Crop, scale, compress, gallery write and rotate act on the image and
 * return null. createInstance picks a KonyImage constructor from the runtime type of the first
 * argument and passes the VM handle through.
 */
package app.media;

import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ImageLib extends JSLibrary
{
  /**
   * Lists the eight names that execute handles, one per branch.
   */
  private static final String[] methodNames = { "getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect", "scale", "compress", "writeToMediaGallery", "rotate" };

  @Override
  public final String[] getMethods()
  {
    return methodNames;
  }

  @Override
  public final Object[] execute(String methodName, Object[] args)
  {
    KonyApplication.getInstance().log(1, "JSImageLib", " ENTRY  <Image Object>." + methodName);
    KonyImage image = null;
    if ((args != null) && (args.length != 0)) {
      image = (KonyImage)args[0];
    }
    // A missing receiver is logged and answered with null instead of an error.
    if (image == null)
    {
      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName + " via with invalid args");
      return null;
    }
    String name = methodName.intern();
    Object result = null;
    if (name == "getImageAsRawBytes")
    {
      // The optional args[1] is truncated to an int and passed to encodeRawBytes; when it is
      // absent, -1 is passed.
      result = image.encodeRawBytes(args.length > 1 ? ((Double)args[1]).intValue() : -1);
      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    else if (name == "getImageWidth")
    {
      // Sizes are returned as Double, the same type in which script numbers arrive in args.
      result = new Double(image.getWidth());
      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    else if (name == "getImageHeight")
    {
      result = new Double(image.getHeight());
      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    else if (name == "cropToRect")
    {
      Vector rect = ((LuaTable)args[1]).list;
      image.crop(((Double)rect.get(0)).intValue(), ((Double)rect.get(1)).intValue(), ((Double)rect.get(2)).intValue(), ((Double)rect.get(3)).intValue());

      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    else if (name == "scale")
    {
      image.scale(((Double)args[1]).floatValue());
      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    else if (name == "compress")
    {
      // The first argument to compress is fixed at 1; only the float quality from args[1] comes
      // from the caller.
      image.compress(1, ((Double)args[1]).floatValue());

      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    else if (name == "writeToMediaGallery")
    {
      if (args.length > 1) {
        image.writeToMediaGallery2(args[1]);
      } else {
        image.writeToMediaGallery2(null);
      }
      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    else if (name == "rotate")
    {
      // rotate2 receives the whole args array, with the receiver still at index 0.
      image.rotate2(args);
      KonyApplication.getInstance().log(1, "JSImageLib", " EXIT  <Image Object>." + methodName);
    }
    if (result != null) {
      return new Object[] { result };
    }
    return null;
  }

  @Override
  public final Object createInstance(Object[] args, long handle)
  {
    if ((args == null) || (args.length == 0)) {
      throw new LuaError(100, "Error", "Empty parameters passed to voltmx.image.createImage()");
    }
    Object source = args[0];
    if ((source instanceof RawBytes)) return new KonyImage((RawBytes)source, handle);
    if ((source instanceof String)) return new KonyImage((String)source, handle);
    if ((source instanceof KonyImage)) return new KonyImage((KonyImage)source, handle);
    if ((source instanceof LuaWidget)) {
      if (args.length > 1)
      {
        Object option = args[1];
        // A Java null or LuaNil.nil option falls back to the plain widget constructor.
        if ((option != null) && (option != LuaNil.nil))
        {
          // With type 0, convertToType yields a Boolean here; a null result means the option
          // cannot be read as one and raises error 101. A true value selects the constructor that
          // takes the extra byte 0.
          Object flag = CommonUtil.convertToType(args[1], 0);
          if (flag == null) {
            throw new LuaError(101, "Error", "Invalid type of parameter passed to voltmx.image.CreateImageFromSnapshot(),Expected:Type-Boolean");
          }
          if (((Boolean)flag).booleanValue()) {
            return new KonyImage((LuaWidget)source, handle, (byte)0);
          }
          return new KonyImage((LuaWidget)source, handle);
        }
      }
      return new KonyImage((LuaWidget)source, handle);
    }
    if ((source instanceof Bitmap))
      return new KonyImage((Bitmap)source, handle);
    throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.image.createImage()");
  }

  @Override
  public final String getNameSpace()
  {
    return "voltmx.image";
  }
}
