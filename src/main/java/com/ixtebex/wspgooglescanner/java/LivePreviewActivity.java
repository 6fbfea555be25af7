/*
 * Builds a full-screen layout in code: a camera preview, a GraphicOverlay on top, and a centred
 * title at the top, taken from the intent or chosen from the supply flag. Once the camera
 * permission is held, startCamera binds a lifecycle camera controller whose analyzer feeds each
 * frame to a BarcodeScannerProcessor on a single background thread. The first barcode value that
 * comes back is handed to the static scanner, and the activity finishes. onDestroy unbinds the
 * camera, closes the scanner and stops the analysis thread.
 */
package com.ixtebex.wspgooglescanner.java;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;

import com.google.mlkit.common.MlKitException;
import com.ixtebex.wspgooglescanner.BarcodeScannerProcessor;
import com.ixtebex.wspgooglescanner.GraphicOverlay;
import com.ixtebex.wspgooglescanner.R;
import com.ixtebex.wspgooglescanner.WSPGoogleScanner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera preview that scans barcodes for WSPGoogleScanner.scan: the back camera's picture,
 * the overlay with the barcodes found, and the title the scan was started with ("Supply scan" or
 * "Return scan" unless set). The first barcode found goes to the scanner, which tells the script,
 * and the preview closes. Without the camera permission it asks for it, and closes when refused.
 */
public class LivePreviewActivity extends ComponentActivity {

    private static final String TAG = "LivePreviewActivity";
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    /** The scanner that started the preview; it gets the barcode. */
    private static WSPGoogleScanner scanner;

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private LifecycleCameraController cameraController;
    private BarcodeScannerProcessor imageProcessor;
    private ExecutorService analysisExecutor;
    /**
     * Frames keep being analysed until the activity is gone, so several may report a barcode; this
     * flag lets only the first through.
     */
    private boolean delivered;

    public static void updateActivity(WSPGoogleScanner googleScanner) {
        scanner = googleScanner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the scan counts as a supply scan; an overlayTitle extra overrides
        // both default titles.
        boolean isScanningSupply = getIntent().getBooleanExtra("isScanningSupply", true);
        String overlayTitle = getIntent().getStringExtra("overlayTitle");
        if (overlayTitle == null) {
            overlayTitle = isScanningSupply ? "Supply scan" : "Return scan";
        }

        FrameLayout root = new FrameLayout(this);
        previewView = new PreviewView(this);
        previewView.setId(R.id.preview_view);
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        graphicOverlay = new GraphicOverlay(this);
        graphicOverlay.setId(R.id.graphic_overlay);
        root.addView(graphicOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(this);
        title.setId(R.id.textView_title);
        title.setText(overlayTitle);
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        // startCamera runs here only when the permission is already held; otherwise it waits for
        // the permission result.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as refused and
        // finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    /** Binds the back camera to this activity, each frame analysed for barcodes. */
    private void startCamera() {
        imageProcessor = new BarcodeScannerProcessor(this::onBarcode);
        // One thread, so frames are analysed one after another rather than in parallel.
        analysisExecutor = Executors.newSingleThreadExecutor();
        cameraController = new LifecycleCameraController(this);
        cameraController.setImageAnalysisAnalyzer(analysisExecutor, image -> {
            try {
                imageProcessor.processImageProxy(image, graphicOverlay);
            } catch (MlKitException e) {
                Log.e(TAG, "Failed to process image: " + e.getMessage());
                // A frame whose processing threw never reaches the scan's complete listener, so it
                // is closed here.
                image.close();
            }
        });
        previewView.setController(cameraController);
        // Binding to this activity's lifecycle starts and stops the camera with it.
        cameraController.bindToLifecycle(this);
    }

    private void onBarcode(String barcode) {
        if (delivered) {
            return;
        }
        delivered = true;
        if (scanner != null) {
            scanner.handleBarcode(barcode);
        }
        // Finishes even when no scanner is set, so the preview never stays open after a barcode.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraController != null) {
            // Unbinds the camera first, then closes the scanner and lets the analysis thread end.
            // Each step is skipped when startCamera never ran, as after a refused permission.
            cameraController.unbind();
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        if (analysisExecutor != null) {
            analysisExecutor.shutdown();
        }
    }
}
