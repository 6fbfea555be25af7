/*
 * Reads an encoded image's EXIF orientation and turns its decoded bitmap upright, and writes
 * bitmaps into the shared Pictures area by one of two paths. From Android Q on, images go in as
 * MediaStore rows addressed by display name and relative path. Before Q, they are plain files in
 * the public Pictures directory, which the media scanner is then told about. displayName and
 * relativePath build the keys that both the save and find methods use, so a saved image is found
 * again by the same album and name. The video helpers only build names and empty files for a
 * recorder.
 */
package com.solvavo.api.util;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.media.KonyImage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers for KonyImage: the EXIF orientation of encoded images, and saving to and finding
 * in the device's picture gallery (MediaStore from Android Q on, the Pictures folder before).
 */
public final class UriBitmapDecoder {
	private static final String TAG = "UriBitmapDecoder";
	/** Request code of the user's consent to change an image another app owns. */
	private static final int WRITE_CONSENT_REQUEST = 1010;
	/** The camera widget's recording quality: CamcorderProfile.QUALITY_HIGH. */
	public static final int DEFAULT_VIDEO_QUALITY = 1;

	private UriBitmapDecoder() {
	}

	/**
	 * Turns the decoded bitmap upright by the EXIF orientation of its source, a content Uri or the
	 * encoded bytes; the bitmap is returned unchanged when the source has no orientation.
	 */
	public static Bitmap fixOrientation(Object content, Bitmap bitmap) {
		// Starts as NORMAL, so a source that is neither a Uri nor bytes, cannot be opened, or has
		// no orientation tag falls through to the default case below and the bitmap comes back
		// untouched.
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		InputStream in = null;
		try {
			if (content instanceof Uri) {
				in = KonyMain.getAppContext().getContentResolver().openInputStream((Uri) content);
			} else if (content instanceof byte[]) {
				in = new ByteArrayInputStream((byte[]) content);
			}
			if (in != null) {
				// ExifInterface reads only the metadata from the stream. The decoded bitmap is not
				// read again; the orientation just chooses the matrix.
				orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			}
		} catch (IOException | SecurityException e) {
			// A read failure is only logged; the orientation stays NORMAL and the method still
			// returns a usable bitmap.
			KonyApplication.getLogger().log(0, TAG, "No orientation read: " + e);
		} finally {
			// Closed in finally so the provider's stream is released on both success and failure.
			CommonUtil.closeQuietly(in);
		}
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.setScale(1, -1);
				break;
			// TRANSPOSE is a 90° rotation followed by a horizontal mirror. postScale applies after
			// the rotation set by setRotate, so the order of these two calls matters.
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				// TRANSVERSE is the same mirror after a -90° rotation, the counterpart of
				// TRANSPOSE.
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			default:
				// Covers NORMAL, UNDEFINED and any unknown value: the same bitmap instance is
				// returned and no copy is made.
				return bitmap;
		}
		// Builds a new bitmap through the matrix with filtering on. A 90° or 270° turn swaps the
		// sides, so a 400×300 source with ROTATE_90 comes out 300×400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Saves the bitmap through MediaStore into Pictures/albumName (Android Q on) and returns the
	 * content Uri as a string, or null when nothing was written. An existing image of the same name
	 * is replaced only with overwrite. Replacing another app's image needs the user's consent: with
	 * handleRecoverableException the consent dialog is shown, otherwise onFailure is told (code 4);
	 * either way the RecoverableSecurityException is thrown on.
	 */
	public static String saveToMediaGallery(Bitmap bitmap, String albumName, String imageName, boolean overwrite,
			String extension, boolean handleRecoverableException, Object onSuccess, Object onFailure) throws IOException {
		ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
		String displayName = displayName(imageName, extension);
		// Only with overwrite is an existing row looked up. Without it a new row is always
		// inserted, and MediaStore may then settle a name clash itself.
		Uri uri = overwrite ? findImageUri(albumName, displayName) : null;
		boolean created = false;
		if (uri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
			values.put(MediaStore.Images.Media.MIME_TYPE, isJpeg(extension) ? "image/jpeg" : "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath(albumName));
			// IS_PENDING 1 keeps the new row hidden from other apps until the bytes are written;
			// it is cleared after a successful write below.
			values.put(MediaStore.Images.Media.IS_PENDING, 1);
			uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
			if (uri == null) {
				// The insert failed, so nothing exists yet and there is nothing to clean up.
				return null;
			}
			created = true;
		}
		// Mode "wt" truncates, so a replaced image that was larger does not keep trailing bytes of
		// its old content.
		try (OutputStream out = resolver.openOutputStream(uri, "wt")) {
			if (out == null || !bitmap.compress(compressFormat(extension), 100, out)) {
				// Only a row this call inserted is deleted. An existing image being overwritten is
				// left in place even though its write failed.
				if (created) {
					resolver.delete(uri, null, null);
				}
				return null;
			}
		} catch (RecoverableSecurityException e) {
			// The consent dialog needs an Activity. Without one, or when the caller does not want
			// it shown, only the failure callback is told.
			if (handleRecoverableException && KonyMain.getActContext() != null) {
				IntentSender sender = e.getUserAction().getActionIntent().getIntentSender();
				try {
					KonyMain.getActContext().startIntentSenderForResult(sender, WRITE_CONSENT_REQUEST, null, 0, 0, 0);
				} catch (IntentSender.SendIntentException sendError) {
					KonyImage.postStatus(onFailure, 4, sendError.getMessage());
				}
			} else {
				KonyImage.postStatus(onFailure, 4, e.getMessage());
			}
			// Thrown again in every branch. The caller always sees the exception, even after the
			// dialog has been started.
			throw e;
		}
		// A row found for overwrite was never pending, so only a newly inserted one needs
		// IS_PENDING cleared.
		if (created) {
			ContentValues done = new ContentValues();
			done.put(MediaStore.Images.Media.IS_PENDING, 0);
			resolver.update(uri, done, null, null);
		}
		return uri.toString();
	}

	/**
	 * Saves the bitmap as a file in Pictures/albumName (before Android Q), has the media scanner
	 * index it and returns its path. Without overwrite an existing file keeps its name and the new
	 * image gets a numbered one.
	 */
	public static String saveToMediaGalleryLegacy(Bitmap bitmap, String albumName, String imageName, boolean overwrite,
			String extension) throws IOException {
		File dir = albumDirectory(albumName);
		// An existing directory is used as is; a failed mkdirs ends the save with null before any
		// file is opened.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		String displayName = displayName(imageName, extension);
		File file = new File(dir, displayName);
		if (!overwrite) {
			// displayName always ends in "." plus the extension, so a dot is always found here.
			int dot = displayName.lastIndexOf('.');
			// Counts up until a free name is found. With "photo.png" and "photo_1.png" both
			// present, the new file becomes "photo_2.png".
			for (int i = 1; file.exists(); i++) {
				file = new File(dir, displayName.substring(0, dot) + "_" + i + displayName.substring(dot));
			}
		}
		try (OutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(compressFormat(extension), 100, out)) {
				return null;
			}
		}
		// Without the scan the file exists but does not show in the gallery. The call returns
		// before the scan finishes, and no callback is passed.
		MediaScannerConnection.scanFile(KonyMain.getAppContext(), new String[] {file.getAbsolutePath()}, null, null);
		return file.getAbsolutePath();
	}

	/** The content Uri of the gallery image of that name in Pictures/albumName, or null (Android Q on). */
	public static Uri findImageUri(String albumName, String imageName) {
		Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		String selection = MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.RELATIVE_PATH + "=?";
		String[] args = new String[] {imageName, relativePath(albumName)};
		try (Cursor cursor = KonyMain.getAppContext().getContentResolver().query(collection,
				new String[] {MediaStore.Images.Media._ID}, selection, args, null)) {
			// Only the first matching row is used. Its _ID, appended to the collection Uri, gives
			// the item's content Uri.
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(collection, cursor.getLong(0));
			}
		}
		return null;
	}

	/** The file Uri of the image of that name in Pictures/albumName, or null (before Android Q). */
	public static Uri findImageUriLegacy(String albumName, String imageName) {
		File file = new File(albumDirectory(albumName), imageName);
		return file.isFile() ? Uri.fromFile(file) : null;
	}

	private static File albumDirectory(String albumName) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// A null album puts images directly in Pictures. relativePath below follows the same rule,
		// so both save paths place an image in the same spot.
		return albumName == null ? pictures : new File(pictures, albumName);
	}

	/** MediaStore's relative path of the album, which ends with a slash. */
	private static String relativePath(String albumName) {
		// MediaStore stores relative paths with a trailing slash, and findImageUri compares this
		// string exactly. A null album gives "Pictures/", and "Trip" gives "Pictures/Trip/".
		return Environment.DIRECTORY_PICTURES + "/" + (albumName == null ? "" : albumName + "/");
	}

	/** The image name with the extension (png by default); a missing name is made from the time. */
	private static String displayName(String imageName, String extension) {
		String ext = extension == null ? "png" : extension;
		String name = imageName == null ? "IMG_" + System.currentTimeMillis() : imageName;
		// Checks the extension case-insensitively on the name: "Photo.PNG" with "png" stays as it
		// is, and "pic" with "jpg" becomes "pic.jpg".
		return name.toLowerCase().endsWith("." + ext) ? name : name + "." + ext;
	}

	private static boolean isJpeg(String extension) {
		return "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension);
	}

	private static Bitmap.CompressFormat compressFormat(String extension) {
		return isJpeg(extension) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
	}

	/**
	 * A new, empty file to record a video into (fileFormat 1: 3GP, else MP4): in the public Movies
	 * folder where the media store takes it by its path (storage location 1 before Android R), else
	 * in the video folder of the app's cache.
	 */
	public static File createMediaFile(int fileFormat, int storageLocation) throws IOException {
		// Build 29 is Android Q. With storage location 1 on Q or earlier the file goes to the
		// public Movies folder; every other case uses the app's cache.
		File dir = storageLocation == 1 && android.os.Build.VERSION.SDK_INT <= 29
				? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
				: new File(KonyMain.getAppContext().getCacheDir(), "video");
		dir.mkdirs();
		File file = new File(dir, getDisplayName(fileFormat));
		file.createNewFile();
		return file;
	}

	/** MediaStore's relative path of recorded videos. */
	public static String getRelativePath(int storageLocation) {
		return Environment.DIRECTORY_MOVIES + "/";
	}

	/** A video's file name, made from the time, with the extension of its format. */
	public static String getDisplayName(int fileFormat) {
		// Millisecond time keeps names distinct between recordings; two calls within the same
		// millisecond would get the same name.
		return "VID_" + System.currentTimeMillis() + (fileFormat == 1 ? ".3gp" : ".mp4");
	}
}
