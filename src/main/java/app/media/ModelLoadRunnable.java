/*
 * Holds the arguments for ARRenderer.loadModel and makes exactly that call when run, so the load
 * can be posted as a plain Runnable.
 */
package app.media;

final class ModelLoadRunnable implements Runnable {
    private ARRenderer loader;
    private String path;
    private ARRenderer.ModelEntry request;
    private ARRenderer.ModelConfig listener;

    ModelLoadRunnable(ARRenderer loader, String path, ARRenderer.ModelEntry request, ARRenderer.ModelConfig listener) {
        this.loader = loader;
        this.path = path;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void run() {
         ARRenderer.loadModel(this.loader, this.path, this.request, this.listener);
    }

}
