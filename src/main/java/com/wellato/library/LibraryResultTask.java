/*
 * Runnable that keeps the result table from construction until run, then passes it with the
 * library id to the static result listener.
 */
package com.wellato.library;

import java.util.Hashtable;

/**
 * Hands the library's result to the host app's result listener, on the main thread.
 */
final class LibraryResultTask implements Runnable {
    private final Hashtable<String, Object> libraryResults;

    LibraryResultTask(Hashtable<String, Object> libraryResults) {
        this.libraryResults = libraryResults;
    }

    @Override
    public final void run() {
        // With no listener set, the result is dropped.
        if (KonyLibrary.resultListener != null) {
            KonyLibrary.resultListener.onLibraryResult(KonyLibrary.libraryId, libraryResults);
        }
    }
}
