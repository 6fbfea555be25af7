/*
 * Draws a solid color strip after each child of a RecyclerView, below it in vertical lists and to
 * its right otherwise. getItemOffsets reserves the same space for each item, so the strip does not
 * overlap the next one. onDraw and getItemOffsets both read dividerHeight, so the drawn and
 * reserved thickness match.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.DrawableStyle;

/** @noinspection unused*/
public final class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gray by default; setDividerColor swaps in a new ColorDrawable, used from the next draw.
     */
    private Drawable dividerDrawable;
    /**
     * Strip thickness in pixels, set by default to DrawableStyle.toPixels(1); horizontal lists use
     * it as a width.
     */
    private int dividerHeight;
    private int orientation;

    /** @noinspection unused*/
    public ColorDividerDecoration(int orientation) {
        this.dividerDrawable = new ColorDrawable(Color.GRAY);
        this.dividerHeight = DrawableStyle.toPixels(1);
        this.orientation = orientation;
    }


    public final void setDividerColor(int color) {
        this.dividerDrawable = new ColorDrawable(color);
    }

    public final void setDividerHeight(int height) {
        this.dividerHeight = height;
    }

    public final int getDividerHeight() {
        return this.dividerHeight;
    }

    /**
     * Vertical children with zero height get no strip. Example: a child with bottom 200,
     * bottomMargin 8 and thickness 2 gets a strip from y 208 to 210, spanning the width inside the
     * left and right padding.
     */
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int r = 0;
        int i;
        if (this.orientation == RecyclerView.VERTICAL) {
            int childCount = recyclerView.getChildCount();
            if (childCount != 0) {
                int paddingLeft = recyclerView.getPaddingLeft();
                int width = recyclerView.getWidth() - recyclerView.getPaddingRight();

                for(i = 0; i < childCount; ++i) {
                    View cV = recyclerView.getChildAt(i);
                    if (cV.getHeight() != 0) {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)cV.getLayoutParams();
                        int top = cV.getBottom() + lp.bottomMargin;
                        int bottom = top + this.dividerHeight;
                        this.dividerDrawable.setBounds(paddingLeft, top, width, bottom);
                        this.dividerDrawable.draw(canvas);
                    }
                }
            }
        } else {
            // Each horizontal strip spans the height inside the top and bottom padding and starts
            // at the child's right edge plus its right margin.
            int paddingTop = recyclerView.getPaddingTop();
            int height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
            i = recyclerView.getChildCount();
            for(r = 0; r < i; ++r) {
                View cV = recyclerView.getChildAt(r);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)cV.getLayoutParams();
                int left = cV.getRight() + lp.rightMargin;
                int right = left + this.dividerHeight;
                this.dividerDrawable.setBounds(left, paddingTop, right, height);
                this.dividerDrawable.draw(canvas);
            }
        }

    }

    /**
     * Every item, the last included, gets the strip thickness added below it or to its right.
     */
    public final void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if (this.orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, this.dividerHeight);
        } else {
            outRect.set(0, 0, this.dividerHeight, 0);
        }
    }
}
