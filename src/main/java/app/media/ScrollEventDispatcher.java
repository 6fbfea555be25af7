package app.media;

/**
 * Told by a scrolling FlexLayout when its content reaches an edge or is pulled or pushed past it;
 * the query methods say which of those events have a script handler.
 */
interface ScrollEventDispatcher {
	/** The content reached its beginning. */
	void start();

	/** The content reached its end. */
	void stop();

	/** The content was pushed past its end. */
	void flush();

	/** The content was pulled past its beginning. */
	void close();

	/** Nothing to report. */
	void cancel();

	/** True if there is a handler for reaching the beginning. */
	boolean isReady();

	/** True if there is a handler for reaching the end. */
	boolean isBusy();

	/** True if there is a push handler. */
	boolean hasPending();

	/** True if there is a pull handler. */
	boolean isClosed();
}
