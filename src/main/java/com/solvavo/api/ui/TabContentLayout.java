/*
 * Holds one tab's page inside the tab widget. When the widget sits in a FlexLayout, it tells each
 * FlexLayout child how much height it may use before measuring it.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.media.FlexLayout;

import com.solvavo.android.KonyMain;

final class TabContentLayout extends LinearLayout {
    private TabWidgetLayout.TabContentEntry tabEntry;
    
    TabContentLayout(TabWidgetLayout.TabContentEntry tabContent, KonyMain context) {
        super(context);
        tabEntry = tabContent;
    }

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (tabEntry.outer.getParent() instanceof FlexLayout) {
	        final int childCount = getChildCount();
	        
	        for (int j = 0; j < childCount; j++) {
	            View child = getChildAt(j);
	            
	            if (child instanceof FlexLayout) {
	                FlexLayout flex = (FlexLayout) child;
	                // Available height is the widget's current measured height minus the tab strip
	                // and the toPixels(6) tab line. For example, 800 − 128 − 12 = 660 with those
	                // values.
	                flex.setAvailableHeight(tabEntry.outer.getMeasuredHeight() - tabEntry.outer.tabHeight - DrawableStyle.toPixels(6));
	                flex.setChildrenFlag(tabEntry.outer.childrenFlag);
	                child.measure(widthMeasureSpec, heightMeasureSpec);
	            }
	        }
		}
		
		// All children are then measured by the normal LinearLayout pass with the same specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
