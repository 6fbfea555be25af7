/*
 * A single-method callback whose pair of indices follows the segment's section and row numbering.
 */
package app.media;

/**
 * Told when a row of a segment's page view or cover flow is picked: its section, its row and
 * whether it is now selected.
 */
public interface PageSelectionListener {
    void onItemSelected(int sectionIndex, int rowIndex, boolean selected);
}
