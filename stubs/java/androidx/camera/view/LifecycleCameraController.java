/*
 * Stand-in for CameraX's lifecycle camera controller (androidx.camera:camera-view): there is no
 * camera here (see CameraController). Bound to a lifecycle owner, the camera runs while the owner
 * is started.
 */
package androidx.camera.view;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleCameraController extends CameraController {
    private LifecycleOwner owner;
    private final LifecycleEventObserver observer = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            unbind();
        }
    };

    public LifecycleCameraController(Context context) {
        super(context);
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        unbind();
        owner = lifecycleOwner;
        owner.getLifecycle().addObserver(observer);
    }

    public void unbind() {
        if (owner != null) {
            owner.getLifecycle().removeObserver(observer);
            owner = null;
        }
        stop();
    }
}
