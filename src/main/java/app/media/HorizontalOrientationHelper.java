/*
 * Maps the axis-neutral queries of ScrollHelper onto the horizontal axis of a layout manager.
 * Main-axis measurements use decorated width and left and right margins, while the cross-axis
 * measurement uses decorated height plus top and bottom margins. Padding queries read the layout
 * manager's current width, height and paddings, so they track size changes without caching.
 */
package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class HorizontalOrientationHelper extends ScrollHelper {
    HorizontalOrientationHelper(RecyclerView.LayoutManager manager) {
        super(manager, (byte) 0);
    }

    @Override
    public final int getStartAfterPadding() {
        return this.layoutManager.getPaddingLeft();
    }

    @Override
    public final int getEndPadding() {
        return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
    }

    @Override
    public final int getTotalSpace() {
        // Returns the top padding as it stands.
        return this.layoutManager.getPaddingTop();
    }

    @Override
    public final int getStartPadding() {
        // Returns the full width, with no padding removed.
        return this.layoutManager.getWidth();
    }

    @Override
    public final void offsetChildren(int dx) {
        this.layoutManager.offsetChildrenHorizontal(dx);
    }

    @Override
    public final int getDecoratedMeasurementInOther(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Cross-axis size: decorated height plus vertical margins, for example 100 + 8 + 8 = 116.
        return this.layoutManager.getDecoratedMeasuredHeight(child) + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    @Override
    public final int getDecoratedMeasurement(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        return this.layoutManager.getDecoratedMeasuredWidth(child) + layoutParams.leftMargin + layoutParams.rightMargin;
    }

    @Override
    public final int getDecoratedEnd(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Margins are counted as part of the child, so a decorated right edge of 300 with a right
        // margin of 8 gives 308.
        return this.layoutManager.getDecoratedRight(child) + layoutParams.rightMargin;
    }

    @Override
    public final int getDecoratedStart(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // A decorated left of 40 with a left margin of 8 gives 32.
        return this.layoutManager.getDecoratedLeft(child) - layoutParams.leftMargin;
    }

    @Override
    public final int getStart() {
        // Height without vertical padding, that is, the cross-axis space, for example 600 - 10 -
        // 10 = 580.
        return (this.layoutManager.getHeight() - this.layoutManager.getPaddingTop()) - this.layoutManager.getPaddingBottom();
    }

    @Override
    public final int getEnd() {
        // Width without horizontal padding, for example 1080 - 16 - 16 = 1048.
        return (this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft()) - this.layoutManager.getPaddingRight();
    }
}
