/*
 * Stand-in for Sceneform's ArSceneView (com.google.ar.sceneform:core), which shows the camera and
 * draws the scene with the GPU; Sceneform and ARCore are not served here and there is no camera to
 * show. While resumed it updates the ARCore session at 60 frames a second (see
 * com.google.ar.core.Session) and tells the scene's listeners of each frame; it draws nothing.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

public class ArSceneView extends SurfaceView {
    private static final long FRAME_MILLIS = 16;
    private final Scene scene = new Scene();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;
    private Frame frame;
    private boolean resumed;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!resumed || session == null) {
                return;
            }
            frame = session.update();
            // A fixed 0.016 s every frame, not the measured time between frames that Sceneform
            // gives.
            scene.dispatchUpdate(new FrameTime(FRAME_MILLIS / 1000f));
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** The frame of the last update; null before the first. */
    public Frame getArFrame() {
        return frame;
    }

    public void resume() {
        if (session != null && !resumed) {
            session.resume();
            resumed = true;
            handler.postDelayed(nextFrame, FRAME_MILLIS);
        }
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(nextFrame);
        if (session != null) {
            session.pause();
        }
    }

    public void destroy() {
        pause();
        if (session != null) {
            session.close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.dispatchTouch(event);
        return true;
    }
}
