/*
 * Opens a new FileInputStream on the path at each call; VideoOverlayNode passes it as the model
 * source for its .sfb file.
 */
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

final class VideoFileOpener implements Callable {
    private VideoOverlayNode overlay;
    private String filePath;
    VideoFileOpener(VideoOverlayNode owner, String path) {
        overlay = owner;
        filePath = path;
    }

    @Override
    public final Object call() throws Exception {
        return new FileInputStream(new File(filePath));
    }

}
