package app.media;

/**
 * The list that a PullPushHandler drives: it reports where the list is scrolled and takes the
 * header (pull) and footer (push) states 0-3 and 4-7 and offsets that the handler computes.
 */
public interface PermissionStateListener {
    /** 0 while the list shows its first row, so a downward drag pulls the header. */
    int getMode();

    /** Header pull state: 1 pulling, 2 ready to release, 3 released. */
    void setMode(int state);

    /** Current pull distance of the header. */
    void setState(int offset);

    /** Current height of the pull header. */
    int getLevel();

    /** True while the list shows its last row, so an upward drag pushes the footer. */
    boolean isActive();

    /** Current push distance of the footer. */
    void setTimeout(int offset);

    /** Footer push state: 5 pushing, 6 ready to release, 7 released. */
    void setFooterMode(int state);

    /** The header was released past its height: pull-to-refresh fires. */
    void clearPending();

    /** The footer was released past its height: push-to-refresh fires. */
    void reset();

    /** Returns the header to idle. */
    void pause();

    /** Returns the footer to idle. */
    void resume();

    /** True if reaching the beginning has a handler. */
    boolean hasBeginHandler();

    /** The list was released at its beginning. */
    void start();

    /** The list was released at its end. */
    void stop();
}
