/*
 * Declares two getters, each returning an encoded length that implementations supply.
 */
package app.media;

/**
 * A view with a default size of its own, used by a flex container when the child's width or
 * height was not given. Both values are FlexLayout.FlexMath encoded lengths.
 */
public interface DataGridHost {
   long getDefaultWidth();

   long getDefaultHeight();
}
