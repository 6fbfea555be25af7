/*
 * Wraps an image for the JS and Lua runtime as a RawBytes value, built from a bitmap, raw bytes, a
 * rendered widget, a drawable URI or another image. Most constructors end in normalize, which
 * decodes the content once and replaces it with a bitmap-backed RawBytes. decodeBitmap refreshes
 * the cached width, height and mimeType and is the path for size queries, encoding and the edit
 * methods, each of which swaps in a new RawBytes. writeToMediaGallery2 checks options, permissions
 * and storage on the calling thread, then saves on a MediaGalleryWriter thread whose outcome
 * reaches the callbacks as messages on the main handler.
 */
package app.media;

import android.app.RecoverableSecurityException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.UriBitmapDecoder;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Each constructor sets the inherited handle so the instance matches its JS object.
 */
public class KonyImage extends KonyJSObject{

    /**
     * Holds either a Bitmap or encoded data; decodeBitmap picks its decoding path from
     * getContentType().
     */
    private RawBytes rawBytes=null;
    /**
     * -1 means the size is not known yet; getWidth and getHeight decode bounds on demand when they
     * see it, and compress resets both to -1.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Set only when bytes or a stream are decoded; decodeBitmap leaves it null for Bitmap content,
     * which makes encodeRawBytes re-encode for any format other than -1.
     */
    private String mimeType;
    
    /**
     * Creates an image backed by the given bitmap.
     * @param bmap source bitmap
     * @param index handle of the JS object
     */
    public KonyImage(Bitmap bmap, long index){
        // Passing through normalize confirms the bitmap can be read back from the RawBytes, or
        // throws LuaError 1000.
        rawBytes = new RawBytes(bmap,0L);
        this.handle = index;
        normalize();

    }

    /**
     * normalize later reassigns the field to a new RawBytes, so the caller's object is not the one
     * this image ends up holding.
     */
    public KonyImage(RawBytes raw, long index){
        this.rawBytes = raw;
        this.handle = index;
        normalize();
    }

    /**
     * Unlike the other constructors, this one skips normalize; when the snapshot fails, the error
     * is only logged and both rawBytes and handle stay unset.
     */
    public KonyImage(LuaWidget bmap, long index){
        if(bmap.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP){
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
        View view = bmap.getWidget();
        Bitmap bitmap = null;
        try{
            Bitmap snapshot;
            // The cache bitmap belongs to the view and is dropped when caching is turned off, so
            // it is copied before the cache is disabled.
            if(view instanceof FlexLayout.DrawingCacheView){
                view.setDrawingCacheEnabled(true);
                snapshot = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);
            }else{
                // A view with zero width or height makes createBitmap throw
                // IllegalArgumentException, which the generic catch below logs.
                snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(snapshot);
                view.draw(canvas);
            }
            bitmap = snapshot;
        }catch (OutOfMemoryError e) {
            KonyApplication.getInstance().log(2, "Image", "OutOfMemoryError");
        }catch(Exception e){
            KonyApplication.getInstance().log(2, "Image", e.getMessage());
        }
        if(bitmap != null){
            rawBytes = new RawBytes(bitmap,0L);
            this.handle = index;
        }
    }
    
    /**
     * Captures only the on-screen part of the widget, using SnapshotTask on the main thread with
     * the rect measured here.
     */
    public KonyImage(LuaWidget bmap, long index,byte mode){
        if(bmap.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP){
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
        // One-slot array that SnapshotTask fills with its result; it stays null if no snapshot is
        // produced.
        final Bitmap[] bitmaps = new Bitmap[1];
		View view = bmap.getWidget();
		Rect rect = new Rect();
		// getGlobalVisibleRect returns false when no part of the view is visible, and the
		// constructor then returns with rawBytes still null.
		if(!view.getGlobalVisibleRect(rect)) {
		      KonyApplication.getInstance().log(2, "Image", "Cannot create image from widget that is out of bounds");
		      return;
		}
		// Snapshot is taken on the main thread; wait here until it is done
		BlockingRunnable task = new BlockingRunnable(new SnapshotTask(this,rect,bitmaps));
		KonyMain.runOnMainThread(task);
		task.awaitFinished();
        if(null != bitmaps[0]){
        	rawBytes = new RawBytes(bitmaps[0],0L);
            this.handle = index;
        }
    }

    /**
     * Only a BitmapDrawable with a non-null bitmap gives content; for any other drawable rawBytes
     * stays null and normalize throws LuaError 1000.
     */
    public KonyImage(String uri, long index){
        Drawable drawable = DrawableStyle.getDrawable(uri);
        if(drawable instanceof BitmapDrawable){
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null){
                rawBytes = new RawBytes(bitmapDrawable.getBitmap(),0L);
            }
        }
        this.handle = index;
        normalize();
    }

    /**
     * Starts from the source's RawBytes reference, but edits in this class always assign a new
     * RawBytes, so later changes to either image do not reach the other.
     */
    public KonyImage(KonyImage bmap, long index){
        this.rawBytes = bmap.rawBytes;
        this.handle = index;
        normalize();
    }

    /**
     * Fully decodes the current content and stores it back as a bitmap-backed RawBytes; throws
     * LuaError 1000 when rawBytes is null or decoding yields no bitmap.
     */
    private void normalize(){
        boolean success = false;
        if (rawBytes != null) {
            // Besides returning the bitmap, this also sets width, height and mimeType from the
            // source content.
            Bitmap bitmap = decodeBitmap(false);
            if(null != bitmap){
            	int type = rawBytes.getContentType();
            	// For content types 1003 and 1005, the original content and the decoded bitmap go
            	// through fixOrientation, and the size is re-read from the bitmap it returns
            	// rather than kept from decoding.
            	if(  type == 1003 || type == 1005){
            		
					bitmap = UriBitmapDecoder.fixOrientation(rawBytes.getContent(),bitmap);
					width = bitmap.getWidth();
					height = bitmap.getHeight();
            	}
            	// From here the content is a Bitmap; for other types the width and height set by
            	// decodeBitmap are kept.
            	rawBytes = new RawBytes(bitmap, 0L);
        		success = true;
            }
            
            
        }
        if(!success){
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Re-encodes only when the stored format differs from the one requested: 0 wants PNG, 1 wants
     * JPEG, and -1 keeps the content as it is. Examples: format 0 over stored JPEG bytes runs
     * compress(0, 1), giving PNG at quality 100. Format 2 over stored PNG bytes matches no clause
     * and is left as is. With Bitmap content mimeType is null, so format 2 runs compress(2, 1),
     * which writes JPEG.
     */
    public final RawBytes encodeRawBytes(int encodeFormat){
        // A bounds-only decode refreshes mimeType from the current content before it is compared.
        decodeBitmap(true);
        if((encodeFormat != -1 && mimeType == null) ||
                (encodeFormat == 1 && (!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg"))) ||
                (encodeFormat == 0 && !mimeType.equalsIgnoreCase("image/png"))){
            compress(encodeFormat, 1);
        }
        // Wraps whatever content rawBytes now holds, which compress has replaced if re-encoding
        // was needed.
        return (RawBytes) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{rawBytes.getContent()});
    }

    /**
     * For Bitmap content this returns the stored bitmap itself; for bytes or a stream it decodes a
     * new bitmap on every call and also refreshes the cached size and mimeType.
     */
    public final Bitmap getBitmap(){
        Bitmap bitmap = decodeBitmap(false);
        if(bitmap != null){
            return bitmap;
        }
        return null;
    }

    /**
     * Can still return -1 when rawBytes is null or the bounds cannot be read.
     */
    public final int getWidth(){
        if(width == -1){
            decodeBitmap(true);
        }
        return width;
    }

    public final int getHeight(){
        if(height == -1){
            decodeBitmap(true);
        }
        return height;
    }

    /**
     * Has three paths chosen by content type, and it always overwrites all three cached fields, so
     * a failed decode leaves -1, -1 and null instead of stale values. With onlyBounds true,
     * BitmapFactory returns no bitmap but still fills outWidth, outHeight and outMimeType.
     */
    private Bitmap decodeBitmap(boolean onlyBounds){
        Bitmap bitmap = null;
        int width = -1;
        int height = -1;
        String mimeType = null;
        if(rawBytes != null){
            int contentType=rawBytes.getContentType();
            // Bitmap content needs no decoding, so onlyBounds has no effect here and the stored
            // bitmap is returned as is.
            if(contentType == 1004){
                bitmap = (Bitmap)rawBytes.getContent();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }else if(contentType == 1005){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = onlyBounds;
                byte data[] = ((byte[])rawBytes.getContent());
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;
            }else{
                InputStream in = null;
                try {
                    in = rawBytes.openInputStream2();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = onlyBounds;
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    mimeType = options.outMimeType;
                }catch (IOException e){
                    KonyApplication.getInstance().log(0, "Image", "Unable to decode bitmap bounds: " + e);
                }finally {
                    CommonUtil.closeQuietly(in);
                }
            }
        }
        // Written from locals only after decoding, so every call replaces the previous values.
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        return bitmap;
    }
   
    /**
     * Cuts the image into a grid of rows*cols tiles; a count of zero or less becomes 1. Width is
     * divided by rows and stepped by i along x; height is divided by cols and stepped by j along
     * y. Example: 300x200 with rows 3 and cols 2 gives 100x100 tiles at x 0, 100, 200 and y 0,
     * 100, in the order (0,0), (0,100), (100,0) and so on. Integer division drops leftover pixels,
     * so a 301-wide image still gets 100-wide tiles.
     */
    public static KonyImage[] split(KonyImage image, int rows, int cols){
        if(rows <= 0){
            rows = 1;
        }
        if(cols <= 0){
            cols = 1;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        
        w/=rows;
        h/=cols;
        Rect[] rect = new Rect[rows * cols];
        int index = 0;
        for(int i = 0 ; i < rows ; i++){
        	for(int j = 0 ; j < cols ; j++ ){
        		// right and bottom hold the tile width and height
        		Rect r = new Rect();
        		r.left = i*w;
        		r.top = j*h;
        		r.right = w;
        		r.bottom = h;
        		rect[index] = r;
        		index++;
        	}
        }
        return KonyImage.cropToRects(image, rect);
    }

    /**
     * Returns null, not an empty array, when image is null or rects is empty. Each cropped bitmap
     * becomes a new JS RawBytes and then a new JS Image, and a failure on any rect throws from
     * decodeRegions, so no partial result is returned.
     */
    public static KonyImage[] cropToRects(KonyImage image, Rect[] rects){
        KonyImage outputImages[]=null; 
        if(image != null && rects.length != 0){
			Bitmap[] outputBmpArray = decodeRegions(image.rawBytes, rects);
			outputImages= new KonyImage[outputBmpArray.length];
			for (int i = 0; i < outputBmpArray.length; i++) {
				outputImages[i]=(KonyImage) KonyJSVM.createJSObject("voltmx.image.Image", new Object[]{ (RawBytes) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{outputBmpArray[i]})});
			}

		}
        return outputImages;
        
     }

    /**
     * Bitmap content is cut with Bitmap.createBitmap, while byte or stream content goes through a
     * BitmapRegionDecoder, so encoded data is never fully decoded just to crop it.
     */
    private static Bitmap[] decodeRegions(RawBytes rawBytes,  Rect[] rects){
        Bitmap output[] = null;
        Bitmap inputBmp = null;
        BitmapRegionDecoder decoder = null;
        int type = rawBytes.getContentType();
    	InputStream is = null;
        if (type == 1004) {
			inputBmp = (Bitmap)rawBytes.getContent();
				
		}else{
                
            if(type == 1005){
				byte[] data = (byte[])rawBytes.getContent();
                try {
                    decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
                } catch (IOException e) {
                    KonyApplication.getInstance().log(0, "Image", "Failed to crop Image: "+e);
                    throw new LuaError(1000, "Error", "Failed to crop iamge");
                }
            }else{
                try {
                    is = rawBytes.openInputStream2();
                    decoder = BitmapRegionDecoder.newInstance(is, true);
                }catch (IOException e){
                    KonyApplication.getInstance().log(0, "Image", "Failed to crop Image: " + e);
                    throw new LuaError(1000, "Error", "Failed to crop iamge");
                }finally{
                    CommonUtil.closeQuietly(is);
                }
            }
        }
        // Reached when the content is neither a Bitmap nor something a region decoder can be built
        // from.
        if( inputBmp==null && decoder==null){
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }
        output = new Bitmap[rects.length];
        Bitmap tmpBitmap;
                
        // each rect carries left/top plus width/height in right/bottom
        for (int i = 0, len = rects.length; i < len ; i++) {
            Rect rect = rects[i];
            if(inputBmp != null){
                // createBitmap takes x, y, width and height directly, and it throws
                // IllegalArgumentException when the area runs past the source bitmap's edges.
                tmpBitmap = Bitmap.createBitmap(inputBmp, rect.left, rect.top, rect.right, rect.bottom);
            }else if(decoder != null){
                // Turns the size back into edge coordinates: left 100, top 50, right 80, bottom 40
                // becomes Rect(100, 50, 180, 90).
                tmpBitmap = decoder.decodeRegion(new Rect(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom),
                        null);
            }else{
                tmpBitmap = null;
            }
            if(tmpBitmap == null){
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
            output[i] = tmpBitmap;
        }
        return output;
	}



    /**
     * Per the decodeRegions rule, width and height go into the Rect's right and bottom: crop(10,
     * 20, 50, 60) keeps x 10 to 60 and y 20 to 80. The cropped bitmap then becomes the content,
     * and the size fields come from it.
     */
    public final void crop(int x, int y, int width, int height){
        Bitmap bitmap=decodeRegions(rawBytes, new Rect[]{new Rect(x,y, width, height)})[0];
        if(bitmap == null){
            throw new LuaError(1000, "Error", "Failed to crop image");
        }else{
            rawBytes = new RawBytes(bitmap, 0L);
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
    }

    /**
     * Applies the same factor on both axes; 0.5 on a 400x300 image gives 200x150. The result
     * becomes the new Bitmap content.
     */
    public final void scale(float scaleFactor){
        Bitmap bitmap = decodeBitmap(false);
        if(bitmap == null){
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }
        Bitmap scaledBitmap = null;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true/*bilinear filtering*/);
        if(scaledBitmap == null){
            throw new LuaError(1000, "Error", "Failed to scale image.");
        }else{
            rawBytes = new RawBytes(scaledBitmap, 0L);
            this.width = scaledBitmap.getWidth();
            this.height = scaledBitmap.getHeight();
        }
    }

    /**
     * Writes PNG for imageType 0 and JPEG for any other value. quality is clamped to 0..1, then
     * scaled and truncated: 0.755 gives 75, and Android ignores quality for PNG. The encoded bytes
     * replace the content and the size is reset, so the next getWidth decodes bounds again.
     */
    public final void compress(int imageType, float quality){
        Bitmap bitmap = decodeBitmap(false);
        if(bitmap == null){
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if(imageType == 0){
            format = Bitmap.CompressFormat.PNG;
        }
        if(quality > 1){
            quality = 1;
        }else if(quality < 0){
            quality = 0;
        }
        if(!bitmap.compress(format, (int)(100*quality), stream)){
            throw new LuaError(1000, "Error", "Failed to compress image.");
        }else{
            rawBytes = new RawBytes(stream.toByteArray(), 0L);
            this.width = -1;
            this.height = -1;
        }
    }
   

    /**
     * The angle is read from jsargs[1], so at least two arguments are needed, or LuaError 100 is
     * thrown. A value that cannot be converted to a double throws LuaError 101.
     */
    public final void rotate2(Object[] jsargs){
    	int len = jsargs.length;
    	if (len > 1) {
			float angle = 0.0F;
			Object angleObj = null;
			Object value = jsargs[1];
			if (value != null && value != LuaNil.nil) {
				// converting to double
				angleObj = CommonUtil.convertToType(jsargs[1], 1);
				if (angleObj != null) {
					angle = ((Double) angleObj).floatValue();
				}
			}
			if (angleObj == null) {
				throw new LuaError(101, "Error",
						"Invalid angle type  passed to rotate,Expected:Type-Double");
			}

			KonyApplication.getInstance().log(0, "Image", "Rotation Angle"+angle);
			// Only 0, 360 and -360 are skipped; 720 still goes through a full rotation. Decode
			// failures, OutOfMemoryError and other exceptions below are only logged and leave the
			// image unchanged.
			if (Math.abs(angle)!=0 && Math.abs(angle)!=360) {
				Bitmap bmp = null, tmp = null;
				try {
					bmp = decodeBitmap(false);
					if (bmp != null) {
						Matrix matrix = new Matrix();
						matrix.setRotate(angle);
						tmp = Bitmap.createBitmap(bmp, 0, 0,
								bmp.getWidth(), bmp.getHeight(), matrix, false);
						// createBitmap can return the source itself when nothing changes, and the
						// image is replaced only when a new bitmap was produced.
						if ((tmp != null) && (tmp != bmp)) {
							rawBytes = new RawBytes(tmp, 0L);
							this.width = tmp.getWidth();
							this.height = tmp.getHeight();
						}
					} else {
						KonyApplication.getInstance().log(0, "Image", "Unable to decode bitmap");
					}
				} catch (OutOfMemoryError errMem) {
					KonyApplication.getInstance().log(0, "Image", errMem.getMessage());
				}catch(Exception error){
                    KonyApplication.getInstance().log(0, "Image", error.getMessage());
                }
			}
		} else {
			throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
		}
    }

	
   /**
    * Does nothing for a LuaNil callback. Otherwise it sends what=1 with the callback as obj and
    * the code and message under key0 and key1, to be handled on the main thread.
    */
   public static void postStatus(Object callback, int errorCode, String errorMessage) {
		  if (callback != LuaNil.nil) {
			Message statusMessage = Message.obtain();
			statusMessage.what = 1;
			statusMessage.obj = callback;
			Bundle params = new Bundle(2);
			params.putSerializable("key0", errorCode);
			params.putSerializable("key1", errorMessage);
			statusMessage.setData(params);
		   KonyMain.getActContext();
		   KonyMain.getMainHandler().sendMessage(statusMessage);
		  }
   }
	
   /**
    * Same message shape as postStatus, but the bundle holds only the saved path under key0.
    */
   public static void postResult(Object callback, String path) {
		  if (callback != LuaNil.nil) {
			Message resultMessage = Message.obtain();
			resultMessage.what = 1;
			resultMessage.obj = callback;
			Bundle params = new Bundle(1);
			params.putSerializable("key0", path);
			resultMessage.setData(params);
			KonyMain.getActContext();
			KonyMain.getMainHandler().sendMessage(resultMessage);
		  }
	}
	/**
	* Function to check whether the external volume is available or not
	* @return true or false
	*/
	public static boolean isExternalVolumeAvailable() {
		// MediaStore.getExternalVolumeNames exists only on Android Q and later, and the callers in
		// this class check SDK_INT before calling it.
		Set<String> externalVolumeNames = MediaStore.getExternalVolumeNames(KonyMain.getAppContext());
		if(externalVolumeNames.contains("external_primary"))
			return true;
		return false;
	}

	 /**
	  * A one-shot save thread. Each run posts either the result to onSuccess or a status to
	  * onFailure, except on a RecoverableSecurityException.
	  */
	 final class MediaGalleryWriter extends Thread {
		 private Bitmap bitmap;
		 private String albumName;
		 private Object onSuccess, onFailure;
		 private Boolean overwrite, handleRecoverableException;
		 private String imageName, extension;
			
		 public MediaGalleryWriter(Bitmap bitmap, String albumName, 
					String imageName, boolean overwrite, String extension,
					boolean handleRecoverableException,Object onSuccess, Object onFailure) {
				super();
				this.bitmap = bitmap;
				this.onFailure = onFailure;
				this.onSuccess = onSuccess;
				this.albumName = albumName;
				this.imageName = imageName;
				this.overwrite = overwrite;
				this.extension=extension;
				this.handleRecoverableException=handleRecoverableException;
		}

	@Override
		public final void run() {
				try {
					  String path = null;
					  // From Q on, the callbacks and the handleRecoverableException flag go to
					  // saveToMediaGallery as well; the legacy path gets neither.
					  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						  path = UriBitmapDecoder.saveToMediaGallery(bitmap, albumName,imageName,overwrite,extension, handleRecoverableException, onSuccess,onFailure);
					  } else {
						  path = UriBitmapDecoder.saveToMediaGalleryLegacy(bitmap, albumName,imageName,overwrite,extension);
					  }
					  // A null path means the save did not produce a file location, and it is
					  // reported with code 3.
					  if (path == null) {
						  postStatus(onFailure, 3,"Failed to insert/update the image");
						  return;
					  }
					  postResult(onSuccess, path);
				} catch (SecurityException e) {
					// A RecoverableSecurityException on Q or later ends the thread without posting
					// anything here. Other SecurityExceptions report code 4, and any other
					// exception reports code 3.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
						return;
					} else {
						postStatus(onFailure, 4, e.getMessage());
						return;
					}
				}
				catch (Exception e) {
					postStatus(onFailure, 3, e.getMessage());
					return;
				}
			  }
		   }

		/**
		 * Reads an options table in which LuaNil means the default and a value of the wrong type
		 * throws LuaError 100. If params is not a LuaTable, every option keeps its default and
		 * both callbacks stay null.
		 */
		public  final void writeToMediaGallery2(Object params){
			Object onFailure = null;
		    String albumName = null;
		    String imageName = null;
		    String extension = null;
		    Object onSuccess = null;
		    boolean overwriteExisting = false ;
		    boolean handleRecoverableException =false ;
			
			if (params != null && params instanceof LuaTable) {
				LuaTable table = (LuaTable)params;
				// albumName
				Object value = table.getTable("albumName");
		        if (value != LuaNil.nil) {
		        	if(value instanceof String ){
					      albumName = (String)value;
					    }else{
					      throw new LuaError(100,"Error","Invalid albumName passed to writeToMediaGallery()");
					    }  
		        } 
				// imageName
				 value = table.getTable("imageName");
		        if (value != LuaNil.nil) {
		        	if(value instanceof String){
		        		imageName = (String)value;
					    }else{
					    	throw new LuaError(100,"Error","Invalid imageName  passed to writeToMediaGallery()");
					    }
				    } 
		        // overwrite
				 value = table.getTable("overwrite");
				if (value != LuaNil.nil) {
					// toBoolean returns null for values it cannot convert, and that case is
					// treated as an invalid type.
					value = CommonUtil.toBoolean(value);
					if (value != null) {
						overwriteExisting = (Boolean) value;
					} else {
						throw new LuaError(100,"Error","Invalid overwrite type passed to writeToMediaGallery()");
						}
					}
				// extension type
				value = table.getTable("extensionType");
				if (value != LuaNil.nil) {	
					// The number is truncated, so 1.7 picks jpg; anything other than 0 or 1
					// throws. When no extensionType is given, extension stays null.
					value = CommonUtil.convertToType(value,1);
					if (value != null) {
						Double imageType=0.0;
						imageType = (Double) value;
						switch(imageType.intValue()){
							case 0:
							    extension = "png";
							    break;
							case 1:
							    extension = "jpg";
							    break;
							default:
								throw new LuaError(100,"Error","Invalid extensionType  passed to writeToMediaGallery()");
						}
					} else {
						throw new LuaError(100,"Error","Invalid extension  passed to writeToMediaGallery()");
					}

				}

				// Read only when overwrite is true; a value of the wrong type is just logged and
				// the flag stays false.
				if(overwriteExisting) {
					value = table.getTable("handleRecoverableException");
					if (value != LuaNil.nil) {
						value = CommonUtil.toBoolean(value);
						if (value != null) {
							handleRecoverableException = (Boolean) value;
						} else {
							KonyApplication.getInstance().log(2, "Image", "Invalid handleRecoverableException type passed to writeToMediaGallery()");
						}
					}
				}

				// onSuccess
				value = table.getTable("onSuccess");
				// Stored before validation; LuaNil is accepted and later makes postStatus and
				// postResult do nothing.
				onSuccess = value;
		        if (value != LuaNil.nil && !(value instanceof Function)) {
				        throw new LuaError(100,"Error","Invalid onSuccess callback  passed to writeToMediaGallery()");
		        } 
				// onFailure
				 value = table.getTable("onFailure");
				onFailure = value;
				if (value != LuaNil.nil && !(value instanceof Function)) {
						throw new LuaError(100,"Error","Invalid onFailure callback  passed to writeToMediaGallery()");
				}
		      }
			 // A full decode, because the writer thread needs pixel data.
			 Bitmap inputBmp = getBitmap();
			 if(inputBmp == null) {
				 postStatus(onFailure,3,"INVALID IMAGE OBJECT"); 
				 return;
			 }
			// Check for the Runtime Permissions (bit masks understood by RuntimePermissions)
			int permission = 0;
			String permissionDeniedCallback = "denied";
			// The permission mask depends on the device SDK level and on the app's target and
			// compile SDK levels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if(KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
						KonyMain.compileSdkVersion >=  Build.VERSION_CODES.TIRAMISU) {
					permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ?
							73728
							: 8192;
				} else {
					permission = 512;
				}

			} else {
				permission = 1536;
			}

			try{
				// Only a result of 50002 goes on; any other result returns without calling either
				// callback, and an exception reports code 50001.
				int result = RuntimePermissions.ensurePermissionAsync(permission, permissionDeniedCallback);
				if (result != 50002) {
					return;
				}
			}catch (Exception e) {
				KonyApplication.getInstance().log(0, "Image","handlePermissionsSync Permission Denied");
				postStatus(onFailure,50001,"Insufficient permissions");
				return;
			}
		     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isExternalVolumeAvailable()){
		    	 postStatus(onFailure,3,"External primary volume not available");
		    	return; 
			 }	 
			 boolean memoryAvailable=true;
	         File externalDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		     long freeSpace=0;
		     // Usable space must be more than twice the bitmap's in-memory size: a 2000x1500
		     // ARGB_8888 bitmap has 12,000,000 bytes and needs more than 24,000,000 free.
		     freeSpace=new File(externalDirectory.getPath()).getUsableSpace();
		    if(freeSpace==0 || freeSpace<=inputBmp.getByteCount()*2)
				memoryAvailable=false;
		    if(!memoryAvailable){
			   postStatus(onFailure,2,"Insufficient external storage memory");
			   return;   
		    }
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				postStatus(onFailure,3,"EXTERNAL STORAGE IS NOT WRITABLE");
				return;
			}
			MediaGalleryWriter writer = new MediaGalleryWriter(inputBmp,
					albumName,imageName,overwriteExisting,extension,handleRecoverableException, onSuccess,onFailure);
			// The save runs on the new thread, so this method returns before the image is written.
			writer.start();
		}

	/**
	 * This function is used to find the image in the gallery
	 *
	 * @return RawBytes raw bytes
	 */
	public static Object findImageInGallery(Object params) {
		// imageName must be a String, or LuaError 100 is thrown; albumName may be LuaNil but must
		// otherwise be a String. Returns a JS RawBytes wrapping the found Uri, or null when
		// permission is not granted, the external volume is unavailable, or no match exists.
		Uri uri = null;
		String albumName = null, imageName = null;
		LuaTable table = (LuaTable) params;
		Object value = table.getTable("imageName");
		if (value != LuaNil.nil && (value instanceof String)) {
			imageName = (String) value;
		} else {
			throw new LuaError(100, "Error",
					"ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
		}
		value = table.getTable("albumName");
		if (value != LuaNil.nil) {
			if (value instanceof String) {
				albumName = (String) value;
			} else {
				throw new LuaError(100, "Error",
						"Inavalid albumname passed to kony.image.findImageInGallery()");
			}
		}
		// Read external Storage permissions
		int permission = 0;
		if(KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
				KonyMain.compileSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
			permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ?
					73728
					: 8192;
		} else {
			permission = 512;
		}
		// Unlike writeToMediaGallery2, a result other than 50002 makes this return null rather
		// than returning with nothing.
		int result = RuntimePermissions.ensurePermissionAsync(permission,"permissionsDenied");
			if (result == 50002) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
					if(KonyImage.isExternalVolumeAvailable()){
						uri = UriBitmapDecoder.findImageUri(albumName, imageName);
					}
				} else {
					uri = UriBitmapDecoder.findImageUriLegacy(albumName, imageName);
				}
				if(uri != null) {
					return KonyJSVM.createJSObject("voltmx.types.RawBytes",
									new Object[] { uri });
				}
			}
	   return null;
	}
}
