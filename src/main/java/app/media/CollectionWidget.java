/*
 * Lets a holder pass its page's height and its cover-flow mode down to a nested list view.
 */
package app.media;

/**
 * A list view of its own that a segment row or page can hold: it takes the height of the page it
 * sits in, and is laid out as a cover-flow item when shown in a cover flow.
 */
public interface CollectionWidget {
    void setContainerHeight(int height);

    void setCoverflowMode(boolean coverflowMode);
}
