/*
 * Maps the axis-neutral queries of ScrollHelper onto the vertical axis of a layout manager.
 * Main-axis measurements use decorated height and top and bottom margins, while the cross-axis
 * measurement uses decorated width plus left and right margins. Every value is read live from the
 * layout manager, so size and padding changes are picked up on the next call.
 */
package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class VerticalOrientationHelper extends ScrollHelper {
    VerticalOrientationHelper(RecyclerView.LayoutManager lm) {
        super(lm, (byte) 0);
    }

    @Override
    public final int getStartAfterPadding() {
        return this.layoutManager.getPaddingTop();
    }

    @Override
    public final int getEndPadding() {
        return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
    }

    @Override
    public final int getTotalSpace() {
        // Returns the left padding as it stands.
        return this.layoutManager.getPaddingLeft();
    }

    @Override
    public final int getStartPadding() {
        // Returns the full height, with no padding removed.
        return this.layoutManager.getHeight();
    }

    @Override
    public final void offsetChildren(int dy) {
        this.layoutManager.offsetChildrenVertical(dy);
    }

    @Override
    public final int getDecoratedMeasurement(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Main-axis size: decorated height plus vertical margins, for example 120 + 4 + 4 = 128.
        return this.layoutManager.getDecoratedMeasuredHeight(child) + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    @Override
    public final int getDecoratedMeasurementInOther(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        return this.layoutManager.getDecoratedMeasuredWidth(child) + layoutParams.leftMargin + layoutParams.rightMargin;
    }

    @Override
    public final int getDecoratedEnd(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Margins count as part of the child, so a decorated bottom of 500 with a bottom margin of
        // 4 gives 504.
        return this.layoutManager.getDecoratedBottom(child) + layoutParams.bottomMargin;
    }

    @Override
    public final int getDecoratedStart(View child) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // A decorated top of 200 with a top margin of 4 gives 196.
        return this.layoutManager.getDecoratedTop(child) - layoutParams.topMargin;
    }

    @Override
    public final int getEnd() {
        // Height without vertical padding, for example 1920 - 24 - 24 = 1872.
        return (this.layoutManager.getHeight() - this.layoutManager.getPaddingTop()) - this.layoutManager.getPaddingBottom();
    }

    @Override
    public final int getStart() {
        // Width without horizontal padding, that is, the cross-axis space.
        return (this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft()) - this.layoutManager.getPaddingRight();
    }
}
