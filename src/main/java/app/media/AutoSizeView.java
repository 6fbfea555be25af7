/*
 * Interface with one flag telling whether the view's height comes from its content.
 */
package app.media;

/**
 * A view whose height, when none is given, follows its content (a flex container measures the
 * content through FlexLayoutHelper.computeContentHeight).
 */
public interface AutoSizeView {
   boolean isAutoHeight();
}
