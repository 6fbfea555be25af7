/*
 * Camera screen that records video, with a preview surface above or beside a strip holding a
 * record button and an elapsed-time cell. surfaceCreated and configurePreview load a
 * CamcorderProfile, choose a matching preview size and start the preview. A button tap runs
 * toggleCapture, which either goes through prepareRecorder and startCapture, or through
 * stopCapture, saveRecording and resetState. A one-second Timer drives ElapsedTimeTask, and
 * MediaRecorder error and info callbacks lead back into handleFailure or stopCapture. An
 * OrientationEventListener keeps orientationHint current until recording starts, so the saved
 * video carries the device rotation.
 */
package com.solvavo.api.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.UriBitmapDecoder;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.media.MediaStoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class VideoCameraView extends CameraPreviewView
{

	/**
	 * MIME type written to the media store. prepareRecorder switches it to video/3gp when the
	 * profile's file format is 1, and only resetView sets it back.
	 */
	private String mimeType = "video/mp4";

	private String startLabel;

	private DrawableStyle recordingImage;

	private DrawableStyle timerImage;

	/**
	 * File the recorder writes to. prepareRecorder creates a new one for each recording, and
	 * saveRecording copies or registers it.
	 */
	private File outputFile;

	
	/**
	 * Read on the Timer thread by ElapsedTimeTask and applied by TimerDisplayUpdate. A null table
	 * makes the spoken text the bare elapsed-time string.
	 */
	LuaTable accessibilityTable;
	int accessibilityMode = 1;
	/**
	 * Quality id passed with cameraId to CamcorderProfile.get. An id the device lacks makes
	 * configurePreview fail through handleCameraError.
	 */
	private int quality = UriBitmapDecoder.DEFAULT_VIDEO_QUALITY;

	private boolean stabilizeVideo;

	/**
	 * Limit handed to the recorder in milliseconds. Zero or a negative value, such as the default
	 * -1, records with no limit.
	 */
	private int maxDuration = -1;

	private MediaRecorder mediaRecorder;

	/**
	 * Colour of the PaintDrawable that backs the timer cell when no timer image is set.
	 */
	private int backgroundColor = 0xFFFFFF00;

	private Timer elapsedTimer;

	private Drawable timerBackground;

	/**
	 * Last rounded sensor angle; -1 forces OrientationListener to recompute orientationHint on its
	 * next event.
	 */
	private int lastOrientation = -1;

	/**
	 * Rotation in degrees given to MediaRecorder.setOrientationHint when a recording is prepared.
	 */
	private int orientationHint = 0;

	/**
	 * True only between a successful MediaRecorder.start and stopCapture or resetState;
	 * toggleCapture reads it to choose between start and stop.
	 */
	boolean recording;

	private OrientationListener orientationListener;

	private ButtonWidget recordButton;

	private LinearLayout controlsLayout;

	private String stopLabel;

	private DrawableStyle buttonImage;

	private LinearLayout.LayoutParams buttonParams;

	private LinearLayout.LayoutParams timerParams;

	
	/**
	 * Package-visible so that TimerDisplayUpdate can set its text and spoken label from the main
	 * thread.
	 */
	CellView timerView;

	private LinearLayout.LayoutParams controlsParams;

	/**
	 * Loaded in configurePreview. prepareRecorder and saveRecording read its format and frame
	 * size, so a preview must have been configured before recording.
	 */
	private CamcorderProfile profile;

	/**
	 * Builds the control widgets here; buildLayout places them later. The orientation listener
	 * exists only on SDK 9 and above, so every use checks it for null.
	 */
	public VideoCameraView(Context context)
	{
		super(context);
		captureTarget = null;
		this.controlsLayout = new LinearLayout(context);
		this.controlsParams = new LinearLayout.LayoutParams(-1, -1);
		this.recordButton = new ButtonWidget(context, 0);
		this.timerView = new CellView(context);
		this.timerView.setText("00:00:00");
		PaintDrawable paintDrawable = new PaintDrawable(this.backgroundColor); 
		this.timerBackground = paintDrawable;
		this.timerView.setBackgroundDrawable(paintDrawable);
		if (KonyMain.sdkVersion >= 9)
			this.orientationListener = new OrientationListener(context);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		KonyApplication.getLogger().log(0, "KonyVideoCamera", " surfaceCreated called ");
		super.surfaceCreated(holder);
		KonyMain activity = KonyMain.getActContext();
		// Reapplies the orientation chosen by applyLayoutOrientation; -1 means none was requested.
		if ((activity != null) && (this.requestedOrientation != -1))
			activity.setRequestedOrientation(this.requestedOrientation);
		// Starts tracking device rotation so that orientationHint is current when recording
		// begins.
		if (this.orientationListener != null)
			this.orientationListener.enable();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		KonyApplication.getLogger().log(0, "KonyVideoCamera", "surfaceChanged called ");
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		KonyApplication.getLogger().log(0, "KonyVideoCamera", " surfaceDestroyed called ");
		// A recording in progress is stopped and saved before the surface goes away; resetState
		// then releases the recorder and camera.
		stopVideoCapture();
		resetState();
	}

	@Override
	public final void setOrientation(int orientation)
	{
		super.setOrientation(orientation);
		// Clearing the cached angle makes the next sensor event recompute orientationHint.
		this.lastOrientation = -1;
	}

	@Override
	public final void configurePreview()
	{
		// While recording, the camera is unlocked and handed to MediaRecorder, so its parameters
		// are left alone.
		if ((this.camera == null) || (this.recording))
			return;
		this.cameraParams = this.camera.getParameters();
		List<Camera.Size> supportedSizes = this.cameraParams.getSupportedPreviewSizes();
		boolean profileLoaded = true;
		try
		{
			// CamcorderProfile.get throws for a quality or camera id the device does not support,
			// and that ends the setup.
			this.profile = CamcorderProfile.get(this.cameraId, this.quality);
		}
		catch (Exception exception)
		{
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "exception = " + exception.toString());
			handleCameraError();
			resetState();
			profileLoaded = false;
			return;
		}
		// The preview size is only chosen when a recording profile is available
		if (profileLoaded)
		{
			Camera.Size previewSize = null;
			// On SDK 11 and above, the preferred video size caps the preview. With 1920x1080
			// preferred (area 2,073,600), 3840x2160 is removed from the list and 1280x720 stays.
			if (KonyMain.sdkVersion >= 11)
			{
				Camera.Size preferredSize = this.cameraParams.getPreferredPreviewSizeForVideo();
				if (preferredSize != null)
				{
					int maxArea = preferredSize.width * preferredSize.height;
					Iterator<Camera.Size> iterator = supportedSizes.iterator();
					while (iterator.hasNext())
					{
						Camera.Size size = iterator.next();
						int j = size.width;
						int k = size.height;
						if (j * k <= maxArea)
							continue;
						// This edits the list returned by getSupportedPreviewSizes, and
						// getOptimalPreviewSize then searches that same list.
						iterator.remove();
					}
					// The target aspect ratio comes from the profile's frame size, for example
					// 1920/1080 ≈ 1.78. The preferred size supplies it only when there is no
					// profile.
					if (this.profile != null)
					{
						previewSize = getOptimalPreviewSize(supportedSizes, (float) this.profile.videoFrameWidth / this.profile.videoFrameHeight, this.surfaceWidth, this.surfaceHeight);
					}
					else
					{
						previewSize = getOptimalPreviewSize(supportedSizes, (float) preferredSize.width / preferredSize.height, this.surfaceWidth, this.surfaceHeight);
					}
				}
				else
				{
					if (this.profile != null)
					{
						previewSize = getOptimalPreviewSize(supportedSizes, (float) this.profile.videoFrameWidth / this.profile.videoFrameHeight, this.surfaceWidth, this.surfaceHeight);
					}
				}
			}
			else if (this.profile != null)
			{
				previewSize = getOptimalPreviewSize(supportedSizes, (float) this.profile.videoFrameWidth / this.profile.videoFrameHeight, this.surfaceWidth, this.surfaceHeight);
			}
			// When no size is chosen, the camera keeps its current preview size.
			if (previewSize != null)
			{
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "preview size set is width = " + previewSize.width + "x height" + previewSize.height);
				this.cameraParams.setPreviewSize(previewSize.width, previewSize.height);
			}
		}

		
		applyFocusMode();
		// Recorded only the first time, so the camera's original flash setting survives later
		// changes.
		if (this.defaultFlashMode == null)
			this.defaultFlashMode = this.cameraParams.getFlashMode();
		// A flashMode of -1 leaves the camera's flash untouched.
		if (this.flashMode != -1)
			applyFlashMode();
		if ((this.zoomEnabled) && (this.zoomSupported))
		{
			// The largest zoom circle is half of what remains of the shorter side after the
			// minimum. For a 1080x1920 surface with minCircleSize 100, that is (1080 - 100) / 2 =
			// 490. circleSize then sits between the two in proportion to initialZoom over the zoom
			// range.
			this.maxCircleSize = Math.min(this.surfaceWidth, this.surfaceHeight);
			this.maxCircleSize = ((this.maxCircleSize - this.minCircleSize) / 2.0F);
			this.circleSize = (int)(this.minCircleSize + this.initialZoom * (this.maxCircleSize - this.minCircleSize) / (this.maxZoom - this.minZoom));

			KonyApplication.getLogger().log(0, "KonyVideoCamera", "Surface changed : width = " + this.surfaceWidth + " height = " + this.surfaceHeight + "  mCircleSize = " + this.circleSize + "  mMaxZoom = " + this.maxZoom + "  initialZoom = " + this.initialZoom);
		}
		// Video stabilization needs SDK 15; devices below that, or without support, only log.
		if (KonyMain.sdkVersion >= 15)
		{
			if (this.cameraParams.isVideoStabilizationSupported())
				this.cameraParams.setVideoStabilization(this.stabilizeVideo);
			else
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "VideoStabilization is not supported ");
		}
		else
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "Vidoe stabilization property is supported from API level 15," + "current device OS version is " + KonyMain.sdkVersion + "so videoStabilization is ignored");
		// The preview is stopped before the new parameters and display orientation are applied,
		// and restarted below.
		if (this.previewRunning)
			this.camera.stopPreview();
		if (KonyMain.sdkVersion >= 9)
		{
			KonyMain activity = KonyMain.getActContext();
			if (activity != null)
			{
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				// Display orientation is recomputed only when the screen rotation differs from
				// displayRotation. A result of -1 from getDisplayOrientation leaves it unchanged.
				if (rotation != this.displayRotation)
				{
					
					int displayOrientation = this.getDisplayOrientation();
					if (displayOrientation != -1)
						this.camera.setDisplayOrientation(displayOrientation);
				}

			}
		}
		this.camera.setParameters(this.cameraParams);
		this.camera.startPreview();
		this.previewRunning = true;
		// resetState disables the record button; it is enabled again only once a preview is
		// running.
		this.recordButton.setEnabled(true);
	}

	@Override
	public final void applyProperties(LuaTable prop)
	{
		// The focus mode arrives as a Lua number (a Double). When absent it defaults to 1, which
		// applyFocusMode treats as a request for continuous video focus.
		Object obj = prop.getTable(CameraKeys.FOCUS_MODE);
		if (obj != LuaNil.nil)
		{
			this.focusMode = ((Double) obj).intValue();

		}
		else
			this.focusMode = 1;
	}

	/**
	 * Reads the camera's raw list of focus modes. It uses continuous-video when focusMode is 1 and
	 * that mode is listed, otherwise auto if listed; otherwise the camera keeps its mode.
	 */
	@Override
	public final void applyFocusMode() {
		if (this.cameraParams == null)
			return;
		String str = this.cameraParams.get("focus-mode-values");
		if (str != null) {
			if ((KonyMain.sdkVersion >= 9) 
					&& (this.focusMode == 1) && (str.contains("continuous-video"))) {
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_CONTINUOUS_VIDEO");
				this.cameraParams.setFocusMode("continuous-video");
			} else if (str.contains("auto")) {
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_AUTO");
				this.cameraParams.setFocusMode("auto");

			}
		}
	}

	@Override
	public final void buildLayout()
	{
		// Runs once; layoutBuilt prevents the same views from being added twice.
		if (this.layoutBuilt)
			return;
		int i = 0;
		// Margins use the thicker of the two skins' borders, so border 4 and frame 2 give a margin
		// of 4 on every side.
		if ((this.borderSkin != null) && (this.frameSkin != null))
		{
			if (this.borderSkin.getBorderWidth() > this.frameSkin.getBorderWidth())
				i = this.borderSkin.getBorderWidth();
			else
				i = this.frameSkin.getBorderWidth();
		}
		else if (this.borderSkin != null)
			i = this.borderSkin.getBorderWidth();
		else if (this.frameSkin != null)
			i = this.frameSkin.getBorderWidth();
		this.previewParams.setMargins(i, i, i, i);

		
		DrawableStyle border = this.borderSkin;
		this.previewContainer.addView(this, this.surfaceParams);
		if (this.overlayView != null)
		{
			// The overlay is first detached from any earlier parent, because a view can have only
			// one parent.
			if (this.overlayView.getParent() != null)
				((ViewGroup)this.overlayView.getParent()).removeView(this.overlayView);
			this.previewContainer.addView(this.overlayView);
		}
		// The preview gets 85% of the root and the controls 15%; the button and timer split the
		// strip equally.
		this.previewParams.weight = 0.85F;
		this.controlsParams.weight = 0.15F;
		this.recordButton.setWeight(0.5F);
		this.recordButton.setContentGravity(17);
		this.recordButton.attachToWrapper();
		if(this.buttonImage == null)
			this.recordButton.setBackgroundDrawable(this.defaultBackground);
		// These wrapper params are kept so that applyLayoutOrientation can resize the button and
		// timer. They exist only after attachToWrapper has run.
		this.buttonParams = ((LinearLayout.LayoutParams)this.recordButton.getWrapper().getLayoutParams());
		this.recordButton.setOnClickListener(new CaptureClickListener(this));
		this.timerView.setWeight(0.5F);
		this.timerView.setWrapperGravity(17);

		this.timerView.attachToWrapper();
		if(this.timerImage == null)
			this.timerView.setBackgroundDrawable(this.timerBackground);
		this.timerParams = ((LinearLayout.LayoutParams)this.timerView.getWrapper().getLayoutParams());
		this.controlsLayout.addView(this.recordButton.getWrapper());
		this.controlsLayout.addView(this.timerView.getWrapper());
		this.rootLayout.setLayoutParams(this.rootParams);

		this.rootLayout.addView(this.previewContainer, this.previewParams);
		this.rootLayout.addView(this.controlsLayout, this.controlsParams);
		this.layoutBuilt = true;
	}

	/**
	 * Must run after buildLayout, which sets buttonParams and timerParams. For 6 or 2 the root
	 * lays out horizontally with zero widths, so the weights share the width; for 7 it stacks
	 * vertically with zero heights. Other values change only the root size.
	 */
	@Override
	public final void applyLayoutOrientation(int orientation) 
	{
		rootParams.width = -1;
		rootParams.height = -1;
		if ((orientation == 6) || (orientation == 2))
		{
			this.requestedOrientation = 0;
			this.previewParams.width = 0;
			this.controlsParams.width = 0;
			this.previewParams.height = -1;
			this.controlsParams.height = -1;
			this.controlsLayout.setOrientation(1);
			this.buttonParams.width = -1;
			this.timerParams.width = -1;
			this.buttonParams.height = 0;
			this.timerParams.height = 0;
			this.rootLayout.setOrientation(0);
		}
		else if (orientation == 7)
		{
			this.requestedOrientation = 1;
			this.previewParams.height = 0;
			this.controlsParams.height = 0;
			this.previewParams.width = -1;
			this.controlsParams.width = -1;
			this.controlsLayout.setOrientation(0);
			this.buttonParams.width = 0;
			this.timerParams.width = 0;
			this.buttonParams.height = -1;
			this.timerParams.height = -1;
			this.rootLayout.setOrientation(1);
		}
		rootLayout.invalidate();
	}

	/**
	 * Sets up a new MediaRecorder: unlocked camera, sources, profile, output file, preview
	 * surface, limits and listeners, then prepare. It returns false for a missing camera or any
	 * exception, and startCapture then calls handleFailure, which releases a half-built recorder.
	 */
	private boolean prepareRecorder()
	{
		if (this.camera == null)
			return false;
		try
		{
			this.mediaRecorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
			// it again.
			this.camera.unlock();
			this.mediaRecorder.setCamera(this.camera);
			this.mediaRecorder.setAudioSource(5);
			this.mediaRecorder.setVideoSource(1);

			this.mediaRecorder.setProfile(profile);
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "Quality = "+quality+ "fileFormat = " + profile.fileFormat + " width x height =" + profile.videoFrameWidth + " x " + profile.videoFrameHeight + " videoCodec =" + profile.videoCodec + " videoBitRate = " + profile.videoBitRate + " videoFrameRate = " + profile.videoFrameRate + " audioCodec =" + profile.audioCodec + " audioBitRate =" + profile.audioBitRate + " audioSampleRate =" + profile.audioSampleRate + " no of audioChannels =" + profile.audioChannels);
			if (profile.fileFormat == 1)
			{
				this.mimeType = "video/3gp";
				
			}
			// A new output file is made for each recording, named for the profile's format and
			// placed according to storageLocation.
			this.outputFile = UriBitmapDecoder.createMediaFile(profile.fileFormat, this.storageLocation);

			this.mediaRecorder.setOutputFile(this.outputFile.toString());

			this.mediaRecorder.setPreviewDisplay(this.getHolder().getSurface());
			if (this.maxDuration > 0)
			{
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "video duration set in mili seconds  = " + this.maxDuration);
				this.mediaRecorder.setMaxDuration(this.maxDuration);
			}
			// The hint is fixed here, and disabling the listener keeps orientation tracking off
			// for the rest of the recording.
			this.mediaRecorder.setOrientationHint(this.orientationHint);
			if (this.orientationListener != null)
				this.orientationListener.disable();
			this.mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
			this.mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));
			this.mediaRecorder.prepare();
			return true;
		}
		catch (Exception exception)
		{
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "Exception : " + exception.toString());
		}
		return false;
	}

	/**
	 * Common teardown for stop, failure and surface loss. The recorder goes first so that it can
	 * relock the camera before the camera is released.
	 */
	private void resetState()
	{
		this.recording = false;
		this.recordButton.setEnabled(false);
		releaseRecorder();
		releaseCamera();
		if (this.orientationListener != null)
			this.orientationListener.disable();
	}

	private void startTimer()
	{
		// The first tick comes after one second and then one every second; each runs
		// ElapsedTimeTask on the Timer's own thread.
		this.elapsedTimer = new Timer();
		ElapsedTimeTask elapsedTimeTask = new ElapsedTimeTask(this);
		this.elapsedTimer.schedule(elapsedTimeTask, 1000L, 1000L);
	}

	/**
	 * Can be called more than once: after the first call the field is null, so a repeat does
	 * nothing.
	 */
	final void cancelTimer()
	{
		if (this.elapsedTimer != null)
			this.elapsedTimer.cancel();
		this.elapsedTimer = null;
	}

	private void releaseRecorder()
	{
		if (this.mediaRecorder != null)
		{
			// The recorder is reset and released first, and only then is the camera relocked for
			// preview use.
			this.mediaRecorder.reset();
			this.mediaRecorder.release();
			this.mediaRecorder = null;
			if (this.camera != null)
				this.camera.lock();
		}
	}

	/**
	 * Publishes the finished file and reports it through captureCallback with its Uri. A missing
	 * or empty file counts as a failure.
	 */
	private void saveRecording()
	{
		Uri uri = null;
		if ((this.outputFile == null) || (this.outputFile.length() < 1L))
		{
			handleFailure();
			return;
		}
		switch (this.storageLocation)
		{
		// Registers the video with the media store.
		case 1:
			ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
			ContentValues contentValues = new ContentValues(9);
			contentValues.put("title", "App Recorded Video");
			// Above SDK 29 with external storage present, a pending row is inserted, the file's
			// bytes are copied into it, and is_pending is then cleared so the video becomes
			// visible. A failed copy deletes the row and reports failure.
			if (Build.VERSION.SDK_INT > 29 && MediaStoreUtil.isExternalVolumeAvailable()) {
				String relativePath = UriBitmapDecoder.getRelativePath(this.storageLocation);
				String fileName = UriBitmapDecoder.getDisplayName(this.profile.fileFormat);

				contentValues.put("relative_path", relativePath);
				contentValues.put("_display_name", fileName);
				contentValues.put("mime_type", this.mimeType);
				contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
				contentValues.put("resolution", this.profile.videoFrameWidth + "x" + this.profile.videoFrameHeight);
				contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));

				contentValues.put("is_pending", Integer.valueOf(1));
				uri = contentResolver.insert(MediaStore.Video.Media.getContentUri("external_primary"), contentValues);

				try {
					ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "w");
					FileOutputStream outputStream = new FileOutputStream(descriptor.getFileDescriptor());
					FileInputStream inputStream = new FileInputStream(this.outputFile);
					byte[] buffer = new byte[8192];
					int read;
					// Copies in 8192-byte chunks until read reports no more bytes.
					while ((read = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					inputStream.close();
					descriptor.close();
				} catch (Exception exception) {
					System.out.println("exception while saving video file ::" + exception.getMessage());
					if (uri != null)
						contentResolver.delete(uri, null, null);
					handleFailure();
					return;
				}

				contentValues.clear();
				contentValues.put("is_pending", Integer.valueOf(0));
				contentResolver.update(uri, contentValues, null, null);
			} else {
				// Otherwise the row points at the recorded file's path through _data, without
				// copying.
				contentValues.put("description", "Recorded via application");
				contentValues.put("mime_type", this.mimeType);
				contentValues.put("_data", this.outputFile.toString());
				contentValues.put("resolution", this.profile.videoFrameWidth + "x" + this.profile.videoFrameHeight);
				uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
			}
			break;
		case 2:
			// Returns a file Uri for the recorded file without touching the media store.
			uri = Uri.fromFile(this.outputFile);
			break;

		}
		this.captureCallback.onCaptureComplete(true, uri);
	}

	public final void setQuality(int quality)
	{
		this.quality = quality;
	}

	public final void setStabilization(boolean enabled)
	{
		this.stabilizeVideo = enabled;
	}

	public final void setMaxDuration(int duration)
	{
		this.maxDuration = duration;
	}

	public final void startVideoCapture2()
	{
		KonyApplication.getLogger().log(0, "KonyVideoCamera", "startVideoCapture() is caleld ");
		// Starts only when idle, so a second call while recording does nothing.
		if (!this.recording)
			startCapture();
	}

	public final void stopVideoCapture()
	{
		KonyApplication.getLogger().log(0, "KonyVideoCamera", "stopVideoCapture is called");
		// Stops only while recording, so surfaceDestroyed can call it when idle without effect.
		if (this.recording)
			stopCapture();
	}

	/**
	 * recording becomes true only after start succeeds and the timer is running. Any failure
	 * before that goes through handleFailure, which tears everything down.
	 */
	final void startCapture()
	{
		if (!prepareRecorder())
		{
			handleFailure();
			return;
		}
		try
		{
			// While recording, the button shows startLabel as its text and stopLabel as its spoken
			// label. Without a recording image it keeps the default background.
			this.recordButton.setLabelText(this.startLabel);
			this.recordButton.setAccessibilityLabel(this.stopLabel);
			if(this.recordingImage != null){
				this.recordButton.setSkin(this.recordingImage);
				this.recordButton.setBackgroundDrawable(this.recordingImage.getDrawable());
			} else 
				this.recordButton.setBackgroundDrawable(this.defaultBackground);
			this.mediaRecorder.start();
			startTimer();
			this.recording = true;
			return;
		}
		catch (Exception exception)
		{
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "MediaRecorder.start() exception  = " + exception.toString());
			handleFailure();
		}
	}

	/**
	 * The recorder stops and finalises the file, the timer stops, the button is disabled and the
	 * file is saved; only then are the recorder and camera released. If stop throws, the clip is
	 * not saved and handleFailure tears down.
	 */
	final void stopCapture()
	{
		try
		{
			if (this.mediaRecorder != null)
				this.mediaRecorder.stop();
			cancelTimer();
			this.recordButton.setEnabled(false);
			saveRecording();
			resetState();
			this.recording = false;
			return;
		}
		catch (Exception exception)
		{
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "exception while stoping the media recorder , exception = " + exception.toString());
			cancelTimer();
			handleFailure();
		}
	}

	/**
	 * A non-null style replaces the button's skin and background at once. null only clears the
	 * stored style, and buildLayout then uses defaultBackground.
	 */
	public final void setButtonImage(DrawableStyle style)
	{
		this.buttonImage = style;
		if(style != null) {
			recordButton.setSkin(style);
			this.recordButton.setBackgroundDrawable(style.getDrawable());
		}
	}

	public final void setButtonLabel(String label)
	{
		this.recordButton.setLabelText(label);
	}

	public final void setRecordingImage(DrawableStyle style)
	{
		this.recordingImage = style;
	}

	public final void setStartLabel(String label)
	{
		this.startLabel = label;
	}

	public final void setTimerImage(DrawableStyle style)
	{
		this.timerImage = style;
		// Only a non-null style changes the cell; otherwise buildLayout and resetView apply
		// timerBackground.
		if(style != null){
			this.timerView.setNormalSkin(style);
			this.timerView.setBackgroundDrawable(style.getDrawable());
		}
		
	}

	@Override
	public final void setHidden(boolean hidden)
	{
		// The visibility of the controls strip changes only when the flag actually changes.
		if (this.controlsHidden != hidden)
		{
			this.controlsHidden = hidden;
			this.controlsLayout.setVisibility(this.controlsHidden ? 8 : 0);
		}
	}

	@Override
	public final void onDetach()
	{
	}

	@Override
	public final void onShow()
	{
		// During a recording the base class's onShow is skipped, leaving the active session
		// untouched.
		if (!this.recording)
			super.onShow();
	}

	@Override
	public final void setCaption(String caption)
	{
		this.recordButton.setAccessibilityLabel(caption);
	}

	public final void setStopLabel(String label)
	{
		this.stopLabel = label;
	}
	
	/**
	 * Stores the table and mode that every later timer tick uses, and sets the cell's spoken label
	 * now.
	 */
	public final void setAccessibility(LuaTable a11y, String initialText, int mode)
	{
		this.accessibilityTable = a11y;
		this.accessibilityMode = mode;
		this.timerView.setAccessibilityLabel(initialText, mode);
	}

	/**
	 * Returns settings, skins, timer and accessibility state to their defaults and cancels any
	 * running timer. It does not stop the recorder or release the camera.
	 */
	@Override
	public final void resetView()
	{
		this.rootLayout.setVisibility(0);
		this.flashMode = 4;
		this.setHidden(false);
		this.displayRotation = -1;
		this.requestedOrientation = -1;
		this.zoomEnabled = false;
		
		this.capturedData = null;
		this.captureResult = null;
		this.statusListener = null;
		this.recordButton.setSkin((DrawableStyle)null);
		if(defaultBackground != null)
			this.recordButton.setBackgroundDrawable(defaultBackground);
		this.recordingImage = null;
		cancelTimer();
		this.timerView.setText("00:00:00");
		this.recordingImage = null;
		this.timerView.setBackgroundDrawable(this.timerBackground);
		
		this.focusMode = 1;
		this.quality = UriBitmapDecoder.DEFAULT_VIDEO_QUALITY;
		this.stabilizeVideo = false;
		this.maxDuration = -1;
		this.mimeType = "video/mp4";
		this.lastOrientation = -1;
		this.orientationHint = 0;
		this.profile = null;
		this.recording = false;
		this.recordButton.setAccessibilityLabel((String) null);
		this.stopLabel = null;
		this.timerView.setAccessibilityLabel((String) null, 1);
		
		this.accessibilityTable = null;
		this.accessibilityMode = 1;
		
	}

	@Override
	public final void onCleanup()
	{
		// The timer drawable's callback is detached so the drawable no longer refers to this view,
		// and the field is dropped.
		super.onCleanup();
		if (this.timerBackground != null)
		{
			this.timerBackground.setCallback((android.graphics.drawable.Drawable.Callback)null);
			this.timerBackground = null;
		}
	}
	
	@Override
	public final String getTagName()
	{
		return "KonyVideoCamera";
	}
	public final boolean isRecording(){
		return this.recording;
	}
	/**
	 * Shared failure path for recorder errors, empty or unsaved files and failed starts or stops.
	 * It reports status 6 to a registered listener, then resetState releases the recorder and
	 * camera.
	 */
	final void handleFailure()
	{
		if (this.statusListener != null)
		{
			statusListener.notifyStatus(6);
		}
		resetState();
	}

	/**
	 * Static entry point used by CaptureClickListener; the recording flag chooses between stop and
	 * start.
	 */
	static void toggleCapture(VideoCameraView view)
	{
		if (view.recording)
		{
			view.stopCapture();
			return;
		}
		view.startCapture();
	}

	// Builds the spoken timer text from the a11y table; null when the timer is hidden from accessibility
	static String getLabelString(VideoCameraView view, LuaTable table, String text)
	{
		// Pieces are joined without separators: label "Elapsed ", text "5seconds" and no hint give
		// "Elapsed 5seconds". A null table gives an empty string.
		String label = "";
		if (table != null)
		{
			Object hidden = table.getTable("a11yHidden");
			if (hidden != LuaNil.nil && (Boolean) hidden)
				return null;
			Object labelValue = table.getTable("a11yLabel");
			if (labelValue != LuaNil.nil)
				label = "" + (String) labelValue;
			if (text != null)
				label = label + text;
			Object hint = table.getTable("a11yHint");
			if (hint != LuaNil.nil)
				label = label + (String) hint;
		}
		return label;
	}

	/**
	 * Turns sensor angles into the rotation the recorder stores: the angle is rounded to a quarter
	 * turn and combined with the camera's mounted orientation.
	 */
	final class OrientationListener extends OrientationEventListener
	{
		private VideoCameraView ctx;

		public OrientationListener(Context context)
		{
			super(context);
			this.ctx = VideoCameraView.this;
		}

		@Override
		public final void onOrientationChanged(int orientation)
		{
			// An angle of -1 is not a usable reading and is ignored.
			if (orientation == -1)
				return;
			// Rounds to the nearest quarter turn: 100 gives (145 / 90) * 90 = 90, and 350 gives
			// 360.
			int i = (orientation + 45) / 90 * 90;
			if (i != this.ctx.lastOrientation)
			{
				this.ctx.lastOrientation = i;
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(this.ctx.cameraId, cameraInfo);
				// With facing 1 the angle is subtracted from the sensor orientation, otherwise it
				// is added. Sensor 90 with angle 90 gives 0 in the first case and 180 in the
				// second.
				if (cameraInfo.facing == 1)
					i = (cameraInfo.orientation - i + 360) % 360;
				else
					i = (cameraInfo.orientation + i) % 360;
				this.ctx.orientationHint = i;
			}
		}
	}

}
