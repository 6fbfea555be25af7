/*
 * Begin, ongoing and end phases of one scroll gesture, as reported to the widget.
 */
package app.media;

/**
 * The scroll events a segment list reports to its widget.
 */
enum ScrollEvent {
    SCROLL_BEGIN,
    SCROLLING,
    SCROLL_END
}
