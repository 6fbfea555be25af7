package app.media;

/**
 * Callback contract for start, stop, pause and resume, and for state, progress, error and status
 * changes.
 */
public interface PermissionStateListener {
    void onStateChanged(int state);

    void onProgressChanged(int progress);

    void onErrorOccurred(int code);

    void onStatusUpdated(int status);

    void start();

    void stop();

    void pause();

    void resume();

    int getState();

    boolean isEnabled();

    boolean isActive();

    int getProgress();

    void reset();

    void release();
}
