/*
 * Runnable that starts an asynchronous ModelRenderable build from a raw resource id for one
 * pending model entry.
 */
package app.media;

import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.KonyMain;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Builds a model from a raw resource. Success hands the entry to placeLoadedModel. Failure reports an
 * error and unregisters the id.
 */
final class ResourceModelLoader implements Runnable {
    private ARRenderer loader;
    private int resourceId;
    private ARRenderer.ModelEntry request;

    ResourceModelLoader(ARRenderer loader, int resourceId, ARRenderer.ModelEntry request) {
        this.loader = loader;
        this.resourceId = resourceId;
        this.request = request;
    }

    @Override
    public final void run() {
        // The build uses the current activity context; run returns at once and the outcome is
        // handled in the callbacks.
        ModelRenderable.builder()
            .setSource(KonyMain.getActContext(), resourceId)
            .build()
            .thenAccept((Consumer) (renderable) -> {
                // The renderable is stored on the entry first because placeLoadedModel is given
                // the entry, not the renderable.
                this.request.renderable = (ModelRenderable) renderable;
                ARRenderer.placeLoadedModel(this.loader, this.request);
            }).exceptionally((Function) (throwable) -> {
                ARRenderer.postStatus(this.loader, this.request.config.callback, ARRenderer.STATUS_ERROR, "Loading of Model Failed");
                synchronized (this.loader.models) {
                    // Removal takes the models lock, the same lock onUpdate holds while reading
                    // that map.
                    this.loader.models.remove(this.request.config.id);
                }
                return null;
            });
    }
}
