/*
 * Stand-in for Sceneform's ModelRenderable (com.google.ar.sceneform:core; see ArSceneView): a
 * model read from a raw resource or from the stream a callable opens. It is read whole, as the
 * loader does, on the main thread after build returns; a source that cannot be read fails the
 * build. Nothing parses or draws it.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final Material material = new Material();

    private ModelRenderable() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public Material getMaterial() {
        return material;
    }

    public static final class Builder {
        private Callable<InputStream> source;

        public Builder setSource(Context context, int resourceId) {
            source = () -> context.getResources().openRawResource(resourceId);
            return this;
        }

        public Builder setSource(Context context, Callable<InputStream> inputStreamCreator) {
            source = inputStreamCreator;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> result = new CompletableFuture<>();
            Callable<InputStream> from = source;
            new Handler(Looper.getMainLooper()).post(() -> {
                // The bytes are read and dropped, so any readable stream gives a renderable;
                // Sceneform fails the build for data that is not a model.
                try (InputStream in = from.call()) {
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) > 0) {
                    }
                    result.complete(new ModelRenderable());
                } catch (Throwable e) {
                    result.completeExceptionally(e);
                }
            });
            return result;
        }
    }
}
