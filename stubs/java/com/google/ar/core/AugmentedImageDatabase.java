/*
 * Stand-in for ARCore's AugmentedImageDatabase (com.google.ar:core; see Session): the names of the
 * images the session looks for.
 */
package com.google.ar.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class AugmentedImageDatabase {
    final List<String> names = new ArrayList<>();

    public AugmentedImageDatabase(Session session) {
    }

    /** Adds an image and gives its index; there must be a picture. */
    public int addImage(String name, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("no image for " + name);
        }
        // Any picture is kept here; ARCore rejects one with too few features by throwing
        // ImageInsufficientQualityException.
        names.add(name);
        return names.size() - 1;
    }

    public int getNumImages() {
        return names.size();
    }
}
