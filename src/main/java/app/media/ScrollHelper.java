package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A helper class for orientation dependent measurements of a layout manager.
 */
public abstract class ScrollHelper {

    protected final RecyclerView.LayoutManager layoutManager;

    // Baseline value; Integer.MIN_VALUE while none has been recorded.
    private int offsetBaseline = Integer.MIN_VALUE;

    public abstract int getStartAfterPadding();

    public abstract int getEnd();

    public abstract int getStart();

    public abstract int getEndPadding();

    public abstract int getStartPadding();

    public abstract int getTotalSpace();

    public abstract void offsetChildren(int amount);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getDecoratedEnd(View child);

    public abstract int getDecoratedStart(View child);

    // Constructor for subclasses; the byte argument is ignored.
    ScrollHelper(RecyclerView.LayoutManager layoutManager, byte marker) {
        this(layoutManager);
    }

    private ScrollHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns the difference between getEnd() and the recorded baseline,
     * or 0 if no baseline was recorded.
     */
    public final int getScrollOffset() {
        // For example, a baseline of 500 and getEnd() of 520 give 20.
        return offsetBaseline == Integer.MIN_VALUE ? 0 : getEnd() - offsetBaseline;
    }

    /**
     * Gets a ScrollHelper for the given orientation.
     */
    public static ScrollHelper createHelper(RecyclerView.LayoutManager layoutManager, int orientation) {
        // Orientation 1 and 2 match the values used by TouchGestureTracker; any other value
        // throws.
        switch (orientation) {
            case 1:
                return new HorizontalOrientationHelper(layoutManager);
            case 2:
                return new VerticalOrientationHelper(layoutManager);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

}
