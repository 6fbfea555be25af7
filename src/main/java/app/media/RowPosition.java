/*
 * Mutable record of a section index, a row index and an extra flag.
 */
package app.media;

public class RowPosition {
    int extraFlag;
    int rowIndex;
    int sectionIndex;
}
