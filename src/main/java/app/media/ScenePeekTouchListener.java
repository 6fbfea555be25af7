/*
 * Forwards scene touches that hit no node to the overlay manager, leaving touches on a node to the
 * scene; the fragment's overlayManager must already be set.
 */
package app.media;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;

final class ScenePeekTouchListener implements Scene.OnPeekTouchListener {
    private ArOverlayFragment fragment;
    ScenePeekTouchListener(ArOverlayFragment owner) {
        fragment = owner;
    }

    public final void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (hitTestResult.getNode( )== null)
            fragment.overlayManager.forwardTouchEvent(motionEvent);
    }

}
