/*
 * Exposes a widget's label text through a single accessor.
 */
package com.solvavo.api.ui;

public interface Labelled {
   String getLabel();
}
