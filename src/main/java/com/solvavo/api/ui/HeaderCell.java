/*
 * Draws a single line inside its own LinearLayout wrapper, sizing the view and the wrapper from a
 * dp thickness and an orientation. Orientation 1 gives a full-width line one thickness tall; any
 * other value, including the default 2, gives a full-height line one thickness wide. Line styles
 * switch the paint's path effect: dashed style pins the thickness to 1 and keeps the solid
 * thickness to restore later. On layout the stroke width becomes the view height and the line is
 * drawn through the vertical middle, with an optional shader rebuilt for each new size.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.api.util.ShaderProvider;

import app.media.DataGridHost;

public final class HeaderCell extends View implements SkinnableWidget, DataGridHost {

	private Paint paint;
	private int thickness;
	/**
	 * The last thickness set in solid style; setLineStyle(0) restores it after dashed style forced
	 * 1.
	 */
	private int savedThickness;
	/**
	 * 1 means horizontal; any other value means vertical.
	 */
	private int orientation = 2;
	private ShaderProvider shaderFactory;
	private Rect bounds;
	private int dashMode;
	private LinearLayout.LayoutParams wrapperParams = null;
	private LinearLayout.LayoutParams viewParams = null;
	private LinearLayout wrapper = null;
	private boolean addedToWrapper = false;
	private Context context;

	public HeaderCell(Context context) {
		super(context);
		this.context = context;
		wrapper = new LinearLayout(context);
		wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setDither(true);
		paint.setAntiAlias(true);
	}

	public final void setLineColor(int color){
		paint.setColor(color);
		invalidate();
	}

	public final void setLineOrientation(int orientation){
		// Reapplies the current thickness so the sized dimension follows the new orientation.
		this.orientation = orientation;
		setLineThickness(thickness);
	}

	public final void setLineStyle(int style){
		// Dashed style draws 2 on and 2 off with phase 1 at a thickness of 1; style values other
		// than 0 and 1 only cause a redraw.
		if(style == 1){
			this.dashMode = 1;
			setLineThickness(1);
			paint.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 1));
		}else if(style == 0){
			paint.setPathEffect(null);
			this.dashMode = 0;
			setLineThickness(this.savedThickness);
		}
		invalidate();
	}

	/**
	 * E.g. if dpToPx(3) gives 6, orientation 1 makes the view 6 px tall and full width. The params
	 * take effect when attachToWrapper sets them.
	 */
	public final void setLineThickness(int thickness){
		this.thickness = thickness;
		int px = DrawableStyle.dpToPx(thickness);
		if(dashMode == 0)
			this.savedThickness = thickness;
		paint.setStrokeWidth(px);
		if(orientation == 1){
			viewParams.height = px;
			viewParams.width = LinearLayout.LayoutParams.FILL_PARENT;
			wrapperParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		}else{
			viewParams.width = px;
			viewParams.height = LinearLayout.LayoutParams.FILL_PARENT;
			wrapperParams.height = LinearLayout.LayoutParams.FILL_PARENT;
			wrapperParams.width = px;
		}
	}

	public final void setFillParent(boolean fillParent) {
		viewParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		wrapperParams.width = LinearLayout.LayoutParams.FILL_PARENT;
	}

	public final void attachToWrapper() {
		// Sets the wrapper params and adds the view only on the first call.
		if(addedToWrapper){
			return;
		}
		wrapper.setLayoutParams(wrapperParams);
		wrapper.addView(this, viewParams);
		addedToWrapper = true;
	}

	public final View getWrapper() {
		return wrapper;
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(shaderFactory!=null){
			paint.setShader(shaderFactory.createShader(w, h));
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if(bounds!=null){
			bounds.set(left, top, right, bottom);
		}else{
			bounds = new Rect(left, top, right, bottom);
		}
		// The stroke equals the laid-out height, so the line drawn at mid-height covers the full
		// height.
		paint.setStrokeWidth(bottom - top);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawLine(0, getMeasuredHeight()/2.0f, getMeasuredWidth(), getMeasuredHeight()/2.0f,paint);
	}

	@Override
	public final long getDefaultWidth() {
		return LayoutDefaults.getDefaultLength("LineWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return LayoutDefaults.getDefaultLength("LineHeight");
	}
	
	@Override
	public final String getLabel(){
		return "KonyLine";
	}
}
