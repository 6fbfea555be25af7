/*
 * Stand-in for CameraX's camera controller (androidx.camera:camera-view), which runs the device's
 * camera through camera-camera2: there is no camera here. While bound and started it delivers
 * frames to the image analysis analyzer, one at a time as the analyzer closes them (the
 * keep-only-latest strategy), about 30 a second; the frames are blank, and what the camera sees
 * is com.solvavo.stubs.CameraScene. Only the members the app calls are here.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.util.concurrent.Executor;

public abstract class CameraController {
    public static final int IMAGE_CAPTURE = 1;
    public static final int IMAGE_ANALYSIS = 1 << 1;
    public static final int VIDEO_CAPTURE = 1 << 2;

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private volatile Executor analysisExecutor;
    private volatile ImageAnalysis.Analyzer analyzer;
    private volatile int enabledUseCases = IMAGE_CAPTURE | IMAGE_ANALYSIS;
    private Thread camera;
    private volatile boolean frameOpen;

    CameraController(Context context) {
    }

    public void setEnabledUseCases(int useCases) {
        enabledUseCases = useCases;
    }

    /**
     * No main-thread check here, unlike CameraX, whose controller throws when this is called off
     * the main thread.
     */
    public void setImageAnalysisAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.analysisExecutor = executor;
        this.analyzer = analyzer;
    }

    public void clearImageAnalysisAnalyzer() {
        this.analyzer = null;
    }

    /** Starts the camera's frames. */
    synchronized void start() {
        if (camera != null) {
            return;
        }
        camera = new Thread("camera") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    ImageAnalysis.Analyzer current = analyzer;
                    Executor executor = analysisExecutor;
                    if (current != null && executor != null && !frameOpen && (enabledUseCases & IMAGE_ANALYSIS) != 0) {
                        frameOpen = true;
                        final Frame frame = new Frame(System.nanoTime());
                        try {
                            executor.execute(() -> current.analyze(frame));
                        } catch (RuntimeException rejected) {
                            frameOpen = false;
                        }
                    }
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        camera.setDaemon(true);
        camera.start();
    }

    /** Stops the camera's frames. */
    synchronized void stop() {
        if (camera != null) {
            camera.interrupt();
            camera = null;
        }
    }

    /** A blank frame of the camera. */
    private final class Frame implements ImageProxy {
        private final long timestamp;
        private Rect cropRect = new Rect(0, 0, WIDTH, HEIGHT);

        Frame(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public void close() {
            frameOpen = false;
        }

        @Override
        public Rect getCropRect() {
            return cropRect;
        }

        @Override
        public void setCropRect(Rect rect) {
            cropRect = rect == null ? new Rect(0, 0, WIDTH, HEIGHT) : rect;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            // An empty plane array here, although the format says YUV_420_888; a CameraX analysis
            // frame in that format has three planes.
            return new PlaneProxy[0];
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public TagBundle getTagBundle() {
                    return TagBundle.emptyBundle();
                }

                @Override
                public long getTimestamp() {
                    return timestamp;
                }

                @Override
                public int getRotationDegrees() {
                    return 0;
                }

                @Override
                public void populateExifData(ExifData.Builder exifBuilder) {
                }
            };
        }

        @Override
        public Image getImage() {
            return null;
        }

        @Override
        public Bitmap toBitmap() {
            return Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        }
    }
}
