/*
 * Carries no position; a listener reads the scroll state itself.
 */
package app.media;

/**
 * Told by a scrolling FlexLayout each time its scroll position changes.
 */
public interface ScrollListener {
	void onScrollChanged();
}
