/*
 * A single callback for objects that can be told to refresh.
 */
package app.media;

public interface Refreshable {
    public void refresh();
}
