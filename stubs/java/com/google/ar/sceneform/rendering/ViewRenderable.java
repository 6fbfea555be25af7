/*
 * Stand-in for Sceneform's ViewRenderable (com.google.ar.sceneform:core; see ArSceneView): an
 * Android view that a node would show in the scene. The view is laid in a frame of its own, off
 * the screen, as Sceneform draws it into a texture; the renderable is ready on the main thread
 * after build returns.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    public enum VerticalAlignment {
        BOTTOM,
        CENTER,
        TOP
    }

    private final View view;
    private final VerticalAlignment verticalAlignment;

    private ViewRenderable(View view, VerticalAlignment verticalAlignment) {
        this.view = view;
        this.verticalAlignment = verticalAlignment;
    }

    public static Builder builder() {
        return new Builder();
    }

    public View getView() {
        return view;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public static final class Builder {
        private Context context;
        private View view;
        private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

        public Builder setView(Context context, View view) {
            this.context = context;
            this.view = view;
            return this;
        }

        public Builder setVerticalAlignment(VerticalAlignment alignment) {
            verticalAlignment = alignment;
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> result = new CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                FrameLayout frame = new FrameLayout(context);
                frame.addView(view);
                // No size is set here; Sceneform sizes the renderable from the view, 250 dp per
                // metre by default.
                result.complete(new ViewRenderable(view, verticalAlignment));
            });
            return result;
        }
    }
}
