package app.media;

import android.graphics.ImageFormat;
import android.hardware.Camera;

final class MLCameraPreviewCallback implements Camera.PreviewCallback{

    private MLCameraView view;

    MLCameraPreviewCallback(MLCameraView v){
        view = v;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // This reads previewSize from the view, which startPreview set before any buffer was
        // queued.
        if(!view.detecting || view.classifier == null){
            // frames are ignored while not detecting or without a classifier
        }else{
            view.classifier.recognizeFrame(bytes, ImageFormat.NV21, view.previewSize.width, view.previewSize.height);
        }

        // send the buffer back to the camera preview again.
        view.camera.addCallbackBuffer(bytes);
    }
}
