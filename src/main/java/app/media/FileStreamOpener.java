/*
 * Opens a new FileInputStream on the path at each call; a missing file throws from call, and the
 * caller closes the stream.
 */
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

final class FileStreamOpener implements Callable {
    private ARRenderer loader;
    private String filePath;

    FileStreamOpener(ARRenderer owner, String path) {
        loader = owner;
        filePath = path;
    }

    @Override
    public final Object call() throws Exception {
        return new FileInputStream(new File(filePath));
    }

}
