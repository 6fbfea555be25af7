/*
 * Loads an image from one of several sources and shows it in an ImageView whose matrix it computes
 * itself. Every setter bumps loadToken before loading, and background loads on the shared
 * three-thread pool hand their bitmap back through postResult, which drops it if the token has
 * moved on. showImage then wraps the image with the focus image and recomputes the matrix from the
 * scale mode, gravity and view size. Downloads go through a static LRU cache shared by all
 * instances. The zoom layout, overlay views, badge and blur are decorations that release tears
 * down.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Base64;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.media.FlexLayout;
import app.media.FlexLayoutParams;
import app.media.KonyImage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.SkinUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The native view of the Image2 widget: an ImageView that loads its image from a URL, a file,
 * the app's resources or assets, bytes, a stream or a Uri, places it by a scale mode and a
 * gravity, and draws a badge, a tint, a focus image and a blur. With zoom it sits in a zoom
 * layout that also holds the widget's overlay views.
 */
public class ViewRegistry extends ImageView {
	private static final String TAG = "ViewRegistry";

	/** Told when an image finished loading; the key is the image's source, the flag its success. */
	public interface DataChangeListener {
		void onDataChanged(String imageKey, boolean isDataForFormImage);
	}

	private static final int SCALE_MAINTAIN_ASPECT_RATIO = 1;
	private static final int SCALE_FIT_TO_DIMENSIONS = 2;
	private static final int SCALE_CROP = 3;

	/** Network images already downloaded, by URL, sized to an eighth of the heap (in KB). */
	private static final LruCache<String, Bitmap> imageCache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Counts in KB, the unit of the limit, so a 256 MB heap allows 32768 KB of
					// bitmaps; a 1000x1000 ARGB_8888 bitmap counts 4000000 / 1024 = 3906.
					return value.getByteCount() / 1024;
				}
			};
	/** Forgets the downloaded images, as when the app shuts down. */
	public static void clear() {
		// The cache is static, so this empties it for every instance; images already shown stay,
		// and only later setImageSource calls download again.
		imageCache.evictAll();
	}

	/** Decodes and downloads images; its daemon threads never keep the process alive. */
	private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			// At most three loads run at once across all instances; further tasks wait in the
			// fixed pool's queue.
			Thread thread = new Thread(task, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** When set, the listener is also told about images read from the device, not only downloads. */
	public boolean dynamicImageLoading = false;
	/** Set by the owner widget when it stands in a model container (a template). */
	public boolean childOfModelContainer = false;
	/** Overlay views placed in the zoom layout; they carry longClickListener. */
	public HashSet<View> viewSet;
	/** A long press on an overlay view is a long press on the image under it. */
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Runs this image view's own long-click handling, so the overlay reports whatever the
			// image would.
			return performLongClick();
		}
	};

	private DataChangeListener imageListener;
	/**
	 * Only the value 1 is checked: it defers downloads until the view is attached; any other value
	 * starts them at once.
	 */
	private int downloadMode = 0;
	private boolean imageAttached = false;
	/**
	 * When set, downloads neither read from nor write to the shared cache.
	 */
	private boolean lruCacheDisabled = false;
	private String source;
	/** Bumped on every new image; a load that finishes for an older one is dropped. */
	private int loadToken = 0;
	/** A download waiting for the view to be attached (download mode 1). */
	private Runnable pendingDownload;

	/**
	 * The image without focus states, kept so setFocusImage can rebuild the state list around it.
	 */
	private Drawable normalImage;
	private Drawable focusImage;
	private Drawable imageWhileDownloading;
	private Drawable imageWhenFailed;

	private int scaleMode = SCALE_MAINTAIN_ASPECT_RATIO;
	private int gravity = Gravity.CENTER;
	private int referenceWidth = -1;
	private int referenceHeight = -1;

	/**
	 * True until prepareBoxLayout runs; while true, margins and height are only stored, not
	 * written into the layout parameters.
	 */
	private boolean flexLayout = true;
	private int[] margins;
	private float layoutWeight = 0;
	private int viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Created lazily by setZoomLayoutParams and dropped by release; while this view is its child
	 * it is the widget's outer view.
	 */
	private FlexLayout zoomLayout;
	private float zoomScale = 1;

	private String badgeText;
	private DrawableStyle badgeStyle;
	private Paint badgePaint;

	private BlurOverlay blurOverlay;

	public ViewRegistry(Context context) {
		super(context);
		// MATRIX makes the platform draw with exactly the matrix updateImageMatrix sets, instead
		// of applying a scale type of its own.
		setScaleType(ScaleType.MATRIX);
	}

	// ---- image sources ----

	public void setDownloadMode(int mode) {
		downloadMode = mode;
	}

	public void setImageListener(DataChangeListener listener) {
		imageListener = listener;
	}

	/** An attached image is a file on the device: its source is read as a path only. */
	public void setImageAttached(boolean attached) {
		imageAttached = attached;
	}

	public void setLruCacheDisabled(boolean disabled) {
		lruCacheDisabled = disabled;
	}

	public void setImageWhileDownloading(Object image) {
		// Converted at once by toDrawable; a name that matches no image leaves null, and the view
		// then shows nothing while downloading.
		imageWhileDownloading = toDrawable(image);
	}

	public void setImageWhenFailed(Object image) {
		imageWhenFailed = toDrawable(image);
	}

	/** A URL (downloaded), a file path, or the name of an image of the app. Null clears the image. */
	public void setImageSource(String src) {
		// Bumping the token first makes any load still running for an earlier image drop its
		// result; clearing pendingDownload keeps a deferred download of the old source from
		// starting on attach.
		final int token = ++loadToken;
		pendingDownload = null;
		source = src;
		if (src == null || src.length() == 0) {
			showImage(null);
			return;
		}
		if (src.startsWith("http://") || src.startsWith("https://")) {
			// A cache hit is shown at once and reported as a download, so the listener hears of it
			// even with dynamicImageLoading off.
			Bitmap cached = lruCacheDisabled ? null : imageCache.get(src);
			if (cached != null) {
				showImage(new BitmapDrawable(getResources(), cached));
				notifyListener(src, true, true);
				return;
			}
			showImage(imageWhileDownloading);
			Runnable download = new Runnable() {
				@Override
				public void run() {
					download(src, token);
				}
			};
			// Download mode 1 defers the download until the view is on screen.
			if (downloadMode == 1 && !isAttachedToWindow()) {
				// Only the latest deferred download is kept; onAttachedToWindow hands it to the
				// pool.
				pendingDownload = download;
			} else {
				loader.execute(download);
			}
			return;
		}
		// A miss shows imageWhenFailed and reports failure, but the listener hears of local loads
		// only with dynamicImageLoading set.
		Drawable local = loadLocalImage(src);
		showImage(local != null ? local : imageWhenFailed);
		notifyListener(src, local != null, false);
	}

	public void setBase64Image(String base64) {
		byte[] bytes = null;
		try {
			// Bad input leaves bytes null, which setImageBytes turns into the failure image.
			bytes = Base64.decode(base64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			KonyApplication.getLogger().log(0, TAG, "Invalid base64 image: " + e);
		}
		setImageBytes(bytes);
	}

	public void setImageBytes(byte[] bytes) {
		// Bytes decode on the calling thread; the token bump still stops a background load in
		// flight from overwriting this image. No listener is told.
		++loadToken;
		source = null;
		Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		showImage(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : imageWhenFailed);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Unlike the byte setters, a null bitmap clears the view rather than showing the failure
		// image.
		++loadToken;
		source = null;
		showImage(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
	}

	public void setImageUri(final Uri uri) {
		final int token = ++loadToken;
		source = null;
		if (uri == null) {
			showImage(null);
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// An IOException or a SecurityException (no read permission for the Uri) both end
				// as a null bitmap, shown as the failure image.
				try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException | SecurityException e) {
					KonyApplication.getLogger().log(0, TAG, "Cannot read image " + uri + ": " + e);
				}
				// No url is passed, so Uri images never reach the listener.
				postResult(bitmap, token, null);
			}
		});
	}

	/** Decodes the stream off the UI thread and closes it. */
	public void setImageStream(final InputStream stream) {
		final int token = ++loadToken;
		source = null;
		if (stream == null) {
			// A null stream shows the failure image, whereas a null Uri clears the view.
			showImage(imageWhenFailed);
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				// The stream is read on a pool thread, so the caller must neither read nor close
				// it after handing it over.
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				try {
					stream.close();
				} catch (IOException e) {
					KonyApplication.getLogger().log(0, TAG, "Closing image stream: " + e);
				}
				postResult(bitmap, token, null);
			}
		});
	}

	public void clearImage() {
		++loadToken;
		source = null;
		showImage(null);
	}

	/** The image shown when the view is focused or pressed; null removes it. */
	public void setFocusImage(String image) {
		// Reads local sources only, so a URL is treated as a resource or asset name. Showing
		// normalImage again rebuilds the state list, or drops it when focusImage became null.
		focusImage = image == null ? null : loadLocalImage(image);
		showImage(normalImage);
	}

	private void download(String url, int token) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 30 s to connect and 30 s per read; a timeout is an IOException and ends as the
			// failure image.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// Any status other than 200 leaves bitmap null without logging.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try (InputStream in = connection.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				}
			}
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, "Image download failed for " + url + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Cached on the pool thread (LruCache is synchronized), even when a newer image will make
		// postResult drop this one.
		if (bitmap != null && !lruCacheDisabled) {
			imageCache.put(url, bitmap);
		}
		postResult(bitmap, token, url);
	}

	/** Shows a decoded bitmap on the UI thread if no newer image was set meanwhile. */
	private void postResult(final Bitmap bitmap, final int token, final String url) {
		// post moves the check and showImage to the UI thread, where the setters bump loadToken,
		// so the comparison sees the latest setter.
		post(new Runnable() {
			@Override
			public void run() {
				// E.g. a download starts with token 3 and setImageSource then makes it 4; when the
				// first bitmap arrives, 3 != 4 and it is dropped, so the newer image stays.
				if (token != loadToken) {
					return;
				}
				showImage(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : imageWhenFailed);
				// Only downloads pass a url, so only they notify from here.
				if (url != null) {
					notifyListener(url, bitmap != null, true);
				}
			}
		});
	}

	private void notifyListener(String key, boolean success, boolean downloaded) {
		// Downloads always report; local loads report only when dynamicImageLoading is set.
		if (imageListener != null && (downloaded || dynamicImageLoading)) {
			imageListener.onDataChanged(key, success);
		}
	}

	/** A file path, an image of the app's resources by name, or a file of the app's assets. */
	private Drawable loadLocalImage(String name) {
		String path = name.startsWith("file://") ? Uri.parse(name).getPath() : name;
		// With imageAttached any name is a path, even a relative one; otherwise only absolute
		// paths are files and other names go to loadAppImage.
		if (imageAttached || path.startsWith("/")) {
			// The isFile check turns directories and missing files into null without decoding.
			Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
			return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
		}
		return loadAppImage(name);
	}

	/** An image of the app's resources by name, else a file of the app's assets; null when neither has it. */
	public static Drawable loadAppImage(String name) {
		// Resources win over assets when both hold the name.
		Drawable drawable = KonyMain.loadDrawable(name);
		if (drawable != null) {
			return drawable;
		}
		Context context = KonyMain.getAppContext();
		// A missing asset throws and is logged; an asset that exists but is no image gives null
		// without logging.
		try (InputStream in = context.getAssets().open(name)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, "No image named " + name);
			return null;
		}
	}

	/** An image name, a KonyImage, a Bitmap or a Drawable as a Drawable. */
	private Drawable toDrawable(Object image) {
		if (image instanceof String) {
			return loadLocalImage((String) image);
		}
		if (image instanceof KonyImage) {
			Bitmap bitmap = ((KonyImage) image).getBitmap();
			return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
		}
		// Any other type is left to DrawableStyle.
		return DrawableStyle.toDrawable(image);
	}

	/** Shows the image, with the focus image for the focused and pressed states when there is one. */
	private void showImage(Drawable image) {
		normalImage = image;
		if (image != null && focusImage != null) {
			// A StateListDrawable uses the first matching entry: pressed before focused, and the
			// empty state set, which matches any state, must come last.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_pressed}, focusImage);
			states.addState(new int[] {android.R.attr.state_focused}, focusImage);
			states.addState(new int[0], image);
			super.setImageDrawable(states);
		} else {
			super.setImageDrawable(image);
		}
		// The intrinsic size may have changed, so the matrix is computed again.
		updateImageMatrix();
	}

	// ---- scale and placement ----

	public void scaleMaintainAspectRatio() {
		scaleMode = SCALE_MAINTAIN_ASPECT_RATIO;
		updateImageMatrix();
	}

	public void scaleFitToDimensions() {
		scaleMode = SCALE_FIT_TO_DIMENSIONS;
		updateImageMatrix();
	}

	public void scaleCrop() {
		scaleMode = SCALE_CROP;
		updateImageMatrix();
	}

	/** Where the image sits in the view (Gravity flags). */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		updateImageMatrix();
	}

	/** The width, in dp, the view takes when its parent leaves it free; -1 for none. */
	public void setReferenceWidth(int width) {
		referenceWidth = width;
		requestLayout();
	}

	/** The height, in dp, the view takes when its parent leaves it free; -1 for none. */
	public void setReferenceHeight(int height) {
		referenceHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures against the drawable; the reference size then overrides only specs that
		// are not EXACTLY.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = referenceSize(referenceWidth, widthMeasureSpec, getMeasuredWidth());
		int height = referenceSize(referenceHeight, heightMeasureSpec, getMeasuredHeight());
		setMeasuredDimension(width, height);
	}

	private static int referenceSize(int reference, int spec, int measured) {
		// E.g. a 100 dp reference that dpToPx makes 200 px: an AT_MOST spec of 150 px gives
		// min(200, 150) = 150, UNSPECIFIED gives 200, and EXACTLY or no reference keeps the
		// measured size.
		if (reference <= 0 || MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY) {
			return measured;
		}
		int size = DrawableStyle.dpToPx(reference);
		if (MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST) {
			size = Math.min(size, MeasureSpec.getSize(spec));
		}
		return size;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view's size is known only after layout, so the matrix is computed again here.
		updateImageMatrix();
	}

	/** Scales the image by the scale mode and places it by the gravity inside the padding. */
	private void updateImageMatrix() {
		Drawable image = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before the first layout the width is 0; onLayout calls this again once the size is
		// known.
		if (image == null || width <= 0 || height <= 0) {
			return;
		}
		int imageWidth = image.getIntrinsicWidth();
		int imageHeight = image.getIntrinsicHeight();
		// A drawable without an intrinsic size, such as a colour, is treated as filling the box,
		// so both scales become 1.
		if (imageWidth <= 0 || imageHeight <= 0) {
			imageWidth = width;
			imageHeight = height;
		}
		float scaleX = (float) width / imageWidth;
		float scaleY = (float) height / imageHeight;
		// E.g. a 200x100 image in a 100x100 box gives scaleX 0.5 and scaleY 1: crop takes 1
		// (200x100, overflowing sideways), aspect ratio takes 0.5 (100x50), fit keeps both
		// (100x100, stretched).
		if (scaleMode == SCALE_CROP) {
			scaleX = scaleY = Math.max(scaleX, scaleY);
		} else if (scaleMode == SCALE_MAINTAIN_ASPECT_RATIO) {
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}
		Rect placed = new Rect();
		// With CENTER, a 100x50 image in a 100x100 box gets top 25; a 200x100 crop gets left -50,
		// so its middle shows.
		Gravity.apply(gravity, Math.round(imageWidth * scaleX), Math.round(imageHeight * scaleY),
				new Rect(0, 0, width, height), placed, getLayoutDirection());
		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY);
		// Translating after scaling keeps the offsets in view pixels, not image pixels.
		matrix.postTranslate(placed.left, placed.top);
		setImageMatrix(matrix);
	}

	/** Tints the image with an 8-digit hex colour in the given mode; a null colour removes the tint. */
	public void setTint(String color, PorterDuff.Mode mode) {
		if (color == null) {
			setImageTintList(null);
			return;
		}
		// The tint is one colour for every state.
		setImageTintList(ColorStateList.valueOf(SkinUtil.parseColor(color)));
		setImageTintMode(mode);
	}

	public void setHighlightOnParentFocus(boolean highlight) {
		// With the parent's state duplicated, pressing or focusing the parent selects the focus
		// image.
		setDuplicateParentStateEnabled(highlight);
	}

	public void setContentDescriptionText(String text) {
		setContentDescription(text);
		// Forces the view to be reported to accessibility services once it has a description.
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
	}

	public void clearContentDescription() {
		setContentDescription(null);
	}

	// ---- layout in the parent ----

	/** The view goes straight into a flex layout, whose parameters place it. */
	public void prepareFlexLayout() {
		// Only the flag changes; layout parameters already set stay as they are.
		flexLayout = true;
	}

	/** The view goes into a box layout: linear layout parameters with the margins, weight and height. */
	public void prepareBoxLayout() {
		flexLayout = false;
		ViewGroup.LayoutParams current = getLayoutParams();
		// Existing linear parameters are reused so their other fields survive; any other kind is
		// replaced with full-width ones.
		LinearLayout.LayoutParams params = current instanceof LinearLayout.LayoutParams
				? (LinearLayout.LayoutParams) current
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
		params.height = viewHeight;
		params.weight = layoutWeight;
		if (margins != null) {
			params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		}
		setLayoutParams(params);
	}

	/** The view that goes into a box layout. */
	public View getLayoutView() {
		return this;
	}

	/** Margins in pixels (left, top, right, bottom); a flex layout takes them from its own parameters. */
	public void applyMargins(int[] margins) {
		this.margins = margins;
		// In flex mode margins are only stored; prepareBoxLayout applies them later.
		if (!flexLayout && margins != null && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(margins[0], margins[1], margins[2], margins[3]);
			requestLayout();
		}
	}

	/** Padding in pixels (left, top, right, bottom). */
	public void applyPadding(int[] padding) {
		if (padding != null) {
			setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
	}

	public void setLayoutWeight(float weight) {
		layoutWeight = weight;
		// The weight is written at once whenever the parameters are already linear, even in flex
		// mode.
		if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) getLayoutParams()).weight = weight;
			requestLayout();
		}
	}

	public void setViewHeight(int height) {
		viewHeight = height;
		if (!flexLayout && getLayoutParams() != null) {
			getLayoutParams().height = height;
			requestLayout();
		}
	}

	/** Shows or hides the widget's outer view: the zoom layout when there is one, else this view. */
	public void applyVisibility(int invisibilityMode, int visibility) {
		// The zoom layout counts only while this view is its child; before setZoomLayoutParams or
		// after release, this view itself is shown or hidden.
		View root = zoomLayout != null && getParent() == zoomLayout ? zoomLayout : this;
		root.setVisibility(visibility);
	}

	/** After a rotation: the box parameters are built again and the image placed again. */
	public void resetForOrientation() {
		if (!flexLayout) {
			// The new parameters carry only width and height: weight 0 and no margins until
			// prepareBoxLayout or the setters apply them again.
			setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
		}
		requestLayout();
		invalidate();
	}

	// ---- zoom ----

	/** Puts the view into the zoom layout, which takes the widget's flex parameters. */
	public void setZoomLayoutParams(FlexLayoutParams widgetParams, FlexLayoutParams imageParams) {
		if (zoomLayout == null) {
			zoomLayout = new FlexLayout(getContext());
		}
		// A view can have only one parent, so it leaves its current one first; the zoom layout
		// itself is not added anywhere here.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		zoomLayout.setLayoutParams(widgetParams);
		zoomLayout.addChildWithParams(this, imageParams);
	}

	public FlexLayout getZoomLayout() {
		return zoomLayout;
	}

	public void setZoomScale(float scale) {
		// Stored only; applyZoomScale applies it.
		zoomScale = scale;
	}

	/** Scales the image and its overlay views about the centre of the zoom layout. */
	public void applyZoomScale() {
		ViewGroup group = zoomLayout;
		if (group == null) {
			// Without a zoom layout the view scales about its own pivot, the centre by default.
			setScaleX(zoomScale);
			setScaleY(zoomScale);
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// The pivot is in the child's own coordinates, so subtracting its offset puts it at
			// the layout's centre; e.g. a 400 px wide layout and a child at left 100 give pivotX
			// 100, the layout's x 200.
			child.setPivotX(group.getWidth() / 2f - child.getLeft());
			child.setPivotY(group.getHeight() / 2f - child.getTop());
			child.setScaleX(zoomScale);
			child.setScaleY(zoomScale);
		}
	}

	// ---- decoration ----

	/** A badge with the text at the top right corner, in the skin's font colour and size. */
	public void setBadge(String text, DrawableStyle style) {
		// Empty text counts as no badge, so onDraw draws nothing.
		badgeText = text == null || text.length() == 0 ? null : text;
		badgeStyle = style;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (badgeText == null) {
			return;
		}
		if (badgePaint == null) {
			badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		// Falls back to 12 sp when the style has no positive size.
		float textSize = badgeStyle != null && badgeStyle.fontSize > 0 ? badgeStyle.fontSize : 12;
		badgePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				getResources().getDisplayMetrics()));
		// E.g. if 12 sp is 24 px, pad is 8 and height 40; text 30 px wide gives width max(40, 46)
		// = 46, and a width never below the height keeps a short badge round.
		float pad = badgePaint.getTextSize() / 3;
		float textWidth = badgePaint.measureText(badgeText);
		float height = badgePaint.getTextSize() + 2 * pad;
		float width = Math.max(height, textWidth + 2 * pad);
		RectF bounds = new RectF(getWidth() - width, 0, getWidth(), height);
		badgePaint.setColor(Color.RED);
		// A radius of half the height gives the badge round ends.
		canvas.drawRoundRect(bounds, height / 2, height / 2, badgePaint);
		// A font colour of 0 counts as unset and gives white text.
		badgePaint.setColor(badgeStyle != null && badgeStyle.fontColor != 0 ? badgeStyle.fontColor : Color.WHITE);
		Paint.FontMetrics metrics = badgePaint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
		// vertically on the badge.
		canvas.drawText(badgeText, bounds.centerX() - textWidth / 2,
				bounds.centerY() - (metrics.ascent + metrics.descent) / 2, badgePaint);
	}

	/** A blurred copy of the view, drawn above it; the view must be in a parent. */
	public void applyBlur(int value, float zIndex) {
		// Without a parent the call does nothing.
		if (!(getParent() instanceof ViewGroup)) {
			return;
		}
		if (blurOverlay == null) {
			// One overlay is reused, so a later call attaches it again with the new value.
			blurOverlay = new BlurOverlay();
		}
		blurOverlay.attachToView(this, value, (int) zIndex);
	}

	public void clearBlur() {
		if (blurOverlay != null) {
			blurOverlay.detachFromView();
			blurOverlay = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs once: clearing the field keeps a later reattach from downloading again. The task
		// still carries the token of the image it was made for.
		if (pendingDownload != null) {
			loader.execute(pendingDownload);
			pendingDownload = null;
		}
	}

	/** Drops pending loads, the image, the blur, the listener and the overlay views. */
	public void release() {
		// The token bump makes any load still in flight drop its result.
		++loadToken;
		pendingDownload = null;
		imageListener = null;
		clearBlur();
		showImage(null);
		if (viewSet != null) {
			for (View view : viewSet) {
				// The overlays carry longClickListener, which calls back into this view, so it is
				// removed from each.
				view.setOnLongClickListener(null);
			}
			viewSet.clear();
		}
		if (zoomLayout != null) {
			// Removes this view and the overlays from the zoom layout before it is forgotten.
			zoomLayout.removeAllViews();
			zoomLayout = null;
		}
	}
}
