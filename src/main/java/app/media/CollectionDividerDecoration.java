/*
 * Supplies the spacing between collection items. getItemOffsets gives header and footer rows no
 * offset. Other rows get spacingWidth and spacingHeight on the right and bottom, swapped when the
 * orientation is not vertical. Both values start from DrawableStyle.parseSpacing(0). They change
 * only when a spec string has been set and the matching resolve method is then called with an
 * OrientationHost. So the setters must run before the resolve calls, and the resolve calls before
 * layout, for new spacing to take effect.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.DrawableStyle;

public final class CollectionDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared against RecyclerView.VERTICAL in onDraw and getItemOffsets. It starts at 1.
     */
    private int orientation = 1;
    private Drawable primaryDrawable = new ColorDrawable(-7829368);
    private int spacingHeight = DrawableStyle.parseSpacing(0);
    private Drawable secondaryDrawable = new ColorDrawable(-7829368);
    private int spacingWidth = DrawableStyle.parseSpacing(0);

    /**
     * Dimension strings. While one is null, its resolve method leaves the matching spacing
     * unchanged.
     */
    private String widthSpec;
    private String heightSpec;


    public CollectionDividerDecoration(int direction) {

    }

    public final void setHeightSpec(String heightSpec) {
        this.heightSpec = heightSpec;
    }

    public final int getSpacingHeight() {
        return spacingHeight;
    }

    public final void setWidthSpec(String widthSpec) {
        this.widthSpec = widthSpec;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            parent.getChildCount();
            return;
        }
        parent.getChildCount();
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean z;
        CollectionAdapter adapter = (CollectionAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Rows are classed by the adapter's item state at the view's adapter position, not by view
        // type.
        ItemState state1 = adapter.adapterConfig.getItem(position);
        if (state1.isHeader || state1.isFooter) {
            z = true;
        } else {
            z = false;
        }
        boolean condition = z;
        if (condition) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            // With width 4 and height 8, a vertical list gets the rect (0,0,4,8) and any other
            // orientation gets (0,0,8,4).
            outRect.set(0, 0, spacingWidth, spacingHeight);
        } else {
            outRect.set(0, 0, spacingHeight, spacingWidth);
        }
    }

    public final void resolveSpacingWidth(OrientationHost host) {
        if ( widthSpec != null) {
            int availableWidth = host.getAvailableWidth();
            // The spec is parsed, resolved against the host's available width, and truncated to
            // int.
            spacingWidth = (int) FlexLayout.FlexMath.resolve(FlexLayout.FlexMath.parseDimension(widthSpec), 268435456L, availableWidth);
        }
    }

    public final void resolveSpacingHeight(OrientationHost host) {
        if ( heightSpec != null ) {
            int availableHeight = host.getAvailableHeight();
            // Same as the width case, but resolved against the host's available height.
            spacingHeight = (int) FlexLayout.FlexMath.resolve(FlexLayout.FlexMath.parseDimension(heightSpec), 268435456L, availableHeight);
        }
    }


}
