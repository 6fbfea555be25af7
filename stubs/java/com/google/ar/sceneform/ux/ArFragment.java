/*
 * Stand-in for Sceneform's ArFragment (com.google.ar.sceneform:sceneform-ux), which Google no
 * longer serves and which needs ARCore on a device: a fragment whose view is the scene view (see
 * com.google.ar.sceneform.ArSceneView). On resume it makes the ARCore session (see
 * com.google.ar.core.Session) with its configuration, once the app holds the camera permission
 * (which it asks for otherwise), and runs the session's frames; they stop on pause and the session
 * closes with the fragment. It tells onUpdate of each frame and onWindowFocusChanged of the
 * window's focus.
 */
package com.google.ar.sceneform.ux;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;

public class ArFragment extends Fragment implements Scene.OnUpdateListener {
    private static final int CAMERA_PERMISSION_REQUEST = 1010;
    private ArSceneView arSceneView;
    private final TransformationSystem transformationSystem = new TransformationSystem();
    private final ViewTreeObserver.OnWindowFocusChangeListener focusListener = this::onWindowFocusChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(requireContext());
        arSceneView.getScene().addOnUpdateListener(this);
        requireActivity().getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        return arSceneView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    protected Config getSessionConfiguration(Session session) {
        return new Config(session);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ARCore's install is not checked here; Sceneform's fragment asks for it through ArCoreApk
        // before making the session.
        if (requireContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        if (arSceneView.getSession() == null) {
            Session session = new Session(requireContext());
            session.configure(getSessionConfiguration(session));
            arSceneView.setupSession(session);
        }
        arSceneView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        arSceneView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (arSceneView != null) {
            arSceneView.destroy();
        }
    }

    /**
     * Empty here; Sceneform's fragment hides the system bars when the window gains focus.
     */
    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Empty here; Sceneform's fragment uses each frame to hide its plane-finding hint once a plane
     * is tracked.
     */
    @Override
    public void onUpdate(FrameTime frameTime) {
    }
}
