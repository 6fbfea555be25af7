/*
 * Frees the storage behind camera raw bytes when scripts call releaseRawBytes in the voltmx.camera
 * namespace; other method names do nothing. The bytes may arrive alone or after a widget. When
 * their content is a Uri, a file URI leads to deleting a local file. A content URI leads to
 * deleting the media store entry and, for video, its backing file. The raw bytes are cleared
 * afterwards whatever their content type, and the method returns null on every path.
 */
package com.solvavo.js.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.CameraWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

import java.io.File;

public final class CameraLib extends JSLibrary {
    static {
        String[] methods = new String[1];
        methods[0] = "releaseRawBytes";
    }

    public CameraLib() {
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.camera";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        KonyApplication.getLogger().log(1, "JSCameraLib", " ENTER kony.camera. " + methodName);
        methodName = methodName.intern();
        if(methodName == "releaseRawBytes") {
            // Called on a widget: the widget comes first, the raw bytes second.
            if(args.length > 1 && args[0] instanceof CameraWidget) {
                Object[] shifted = new Object[]{args[1]};
                args = shifted;
            }

            Uri uri;
            // A missing argument or Lua nil skips all work, so nothing is cleared.
            if(args != null && args.length != 0 && args[0] != LuaNil.nil) {
                RawBytes rawBytes = (RawBytes)args[0];
                // Only content type 1003 is read as a Uri; any other type is logged and then
                // cleared without deleting anything.
                if(rawBytes.getContentType() == 1003) {
                    uri = (Uri)rawBytes.getContent();
                    if("file".equals(uri.getScheme())) {
                        // A file URI whose text contains /video is deleted at its own path. Any
                        // other file URI is looked up by its last path segment inside the app
                        // cache directory.
                        if(uri.toString().contains("/video")) {
                            File videoFile = new File(uri.getPath());
                            if(videoFile.exists()) {
                                videoFile.delete();
                            }

                            KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes via /video file type ");
                        } else {
                            File cacheDir = KonyMain.getAppContext().getCacheDir();
                            File imageFile = new File(cacheDir, uri.getLastPathSegment());
                            // The thumbnail is looked for only when the image existed and its
                            // delete succeeded.
                            if(imageFile.exists() && imageFile.delete()) {
                                // The thumbnail shares the image's name with "Thumb" before the extension.
                                String fileName = uri.getLastPathSegment();
                                // The first dot splits the name, so photo.jpg yields
                                // photoThumb.jpg and a.b.jpg yields aThumb.b.jpg. A dot is
                                // required, since indexOf returns -1 otherwise and substring
                                // throws.
                                int dotIndex = fileName.indexOf(".");
                                String baseName = fileName.substring(0, dotIndex);
                                String extension = fileName.substring(dotIndex, fileName.length());
                                File thumbFile = new File(cacheDir, baseName + "Thumb" + extension);
                                if(thumbFile.exists()) {
                                    thumbFile.delete();
                                }
                            }

                            KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes via file in cacheDir ");
                        }
                    } else if("content".equals(uri.getScheme())) {
                        // parseId reads the numeric last path segment, and that id also keys the
                        // media store row deleted below.
                        long mediaId = ContentUris.parseId(uri);
                        ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
                        Uri mediaUri;
                        if(uri.toString().contains("/video")) {
                            // For video, the _data column gives the file path, so the file on disk
                            // is removed before its media store row.
                            Cursor cursor = resolver.query(uri, new String[]{"_data"}, (String)null, (String[])null, (String)null);
                            if(cursor != null && cursor.moveToFirst()) {
                                String path = cursor.getString(cursor.getColumnIndex("_data"));
                                cursor.close();
                                if(path != null) {
                                    File videoFile = new File(path);
                                    if(videoFile.exists()) {
                                        videoFile.delete();
                                    }
                                }
                            }

                            mediaUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + mediaId);
                        } else {
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + mediaId);
                        }

                        // The row is deleted by id under the external video or images collection,
                        // not through the given URI itself.
                        resolver.delete(mediaUri, (String)null, (String[])null);
                        KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes via content uri scheme ");
                    }
                } else {
                    KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes params should be URI type ");
                }

                // Clearing happens for every content type once a non-nil argument was given.
                rawBytes.clear();
            }
        }

        return null;
    }
}
