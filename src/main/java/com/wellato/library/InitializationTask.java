package com.wellato.library;

import com.solvavo.android.StartupInitializer;

/**
 * This task runs only on the main thread and is the only place that moves initState from
 * notStarted to in-progress.
 */
final class InitializationTask implements Runnable {

    private String libraryId;

    private KonyLibrary.OnLibraryInitializationListener listener;

    /**
     * Initialize Task
     * <p>
     * Creates a task that initializes Kony library
     * <p>
     * 
     * @param libraryId
     * @param listener
     */
    InitializationTask(String libraryId, KonyLibrary.OnLibraryInitializationListener listener) {
        this.libraryId = libraryId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A repeat call for the already registered libraryId only swaps the listener; if
        // initialization already finished, the new listener gets the stored outcome at once, and
        // while it is still in progress it waits for InitResultTask.
        if (libraryId.equals(KonyLibrary.libraryId)) {
            KonyLibrary.initListener = listener;

            if (KonyLibrary.initState == StartupInitializer.successCode) {
                KonyLibrary.initListener.onLibraryInitSuccess(KonyLibrary.libraryId);
            } else if (KonyLibrary.initState == StartupInitializer.errorCode) {
                KonyLibrary.initListener.onLibraryInitFailed(libraryId, KonyLibrary.initError);
            }
        } else if (KonyLibrary.initState == StartupInitializer.notStartedCode) {
            KonyLibrary.initListener = listener;
            KonyLibrary.libraryId = libraryId;
            // initState becomes in-progress before startInitialization runs, so start and
            // invokeInHeadlessMode called meanwhile are rejected.
            KonyLibrary.initState = StartupInitializer.inProgressCode;
            // Started by a host, the runtime runs as a library whatever its properties say.
            StartupInitializer.isLibrary = true;
            StartupInitializer ist = StartupInitializer.getInstance();
            ist.init();
        }
    }

}
