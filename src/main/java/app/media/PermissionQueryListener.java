package app.media;

/**
 * Lifecycle contract with status queries.
 */
public interface PermissionQueryListener {
    void close();

    void pause();

    void resume();

    void start();

    void stop();

    boolean isClosed();

    boolean isReady();

    boolean hasPending();

    boolean isStarted();
}
