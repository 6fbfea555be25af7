/*
 * Places a view over a target that draws a downscaled, blurred snapshot of the target and then a
 * tint on top. attachToView inserts the blur view into the target's parent just after the target.
 * attachToLayout instead adds it as a child of the FlexLayout being blurred. On its first draw
 * after the cache is cleared, the blur view renders the target into a bitmap at 1/scale size.
 * Every later draw blurs that bitmap, either synchronously with RenderScript or, on the GPU path,
 * asynchronously, drawing the latest result delivered to onResult. The owner holds one blur view
 * at a time and replaces it on each attach.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import app.media.FlexLayout;
import app.media.FlexLayoutParams;
import com.solvavo.android.KonyMain;
import com.solvavo.api.filters.VulkanFilterWrapper;

public final class BlurOverlay{

    /**
     * The one blur view this owner manages; null before the first attach and after a detach.
     * clearCache and layoutBlur assume it is set.
     */
    private BlurView blurView = null;
    private View blurTarget = null;
    private ViewGroup parentGroup = null;
    /**
     * Z-order given to the blur view's layout params; attachToView overwrites it, while
     * attachToLayout uses whatever value is current.
     */
    private int zIndex = Integer.MAX_VALUE;


    public final class BlurView extends View implements VulkanFilterWrapper.ResultListener {

        private RenderScript renderScript;
        private ScriptIntrinsicBlur blurScript;
        /**
         * Downscale factor for the snapshot; with 2, a 400x300 target gives a 200x150 bitmap, a
         * quarter of the pixels to blur.
         */
        private int initialScale = 2;
        private int defaultTint = Color.parseColor("#227F7F7F");
        private int scale;
        private int tintColor;
        private float radius;
        private Bitmap blurredBitmap;
        private Bitmap overlayBitmap = null;
        private Allocation inputAllocation;
        private Allocation outputAllocation;
        private Canvas blurCanvas;
        private View target;
        /**
         * Set once the snapshot exists so later frames reuse it instead of redrawing the target;
         * clearCache resets it to force a fresh capture on the next draw.
         */
        public boolean cached = false;
        private BlurOverlay owner = BlurOverlay.this;

        public BlurView(KonyMain context){
            super(context);
            renderScript = RenderScript.create(context);
            blurScript =
            ScriptIntrinsicBlur.create(renderScript,
                                       Element.U8_4(renderScript));

            scale = initialScale;
            tintColor = defaultTint;
        }


        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }


        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if(!cached && target != null)
            {
                // prepare blur bitmap and build canvas
                int w = target.getMeasuredWidth();
                int h = target.getMeasuredHeight();

                boolean result = false;

                // Integer division drops remainders, so a 401-pixel-wide target at scale 2 gives
                // 200 pixels; the target must measure at least scale pixels each way, since
                // createBitmap rejects a zero size.
                blurredBitmap = Bitmap.createBitmap(w/scale, h/scale, Bitmap.Config.ARGB_8888);
                if(blurredBitmap == null)
                {
                    result = false;
                } else {
                    blurCanvas = new Canvas(blurredBitmap);
                    // Scaling the canvas by 1/scale lets the target draw its full-size content
                    // into the smaller bitmap.
                    blurCanvas.scale(1/(float)scale, 1/(float)scale);
                    result = true;
                }

                if(result)
                {
                    cached = true;
                    target.draw(blurCanvas);
                }
            }

            if(blurredBitmap != null)
            {
                // draw our cached blurred bitmap
                if(KonyMain.vulkanEnabled && Build.VERSION.SDK_INT >= 28) {
                    getContext();
                    VulkanFilterWrapper vulkanFilterWrapper = new VulkanFilterWrapper(getContext());
                    if(VulkanFilterWrapper.available)
                        vulkanFilterWrapper.blurAsync(blurredBitmap, this.radius, this);
                    else {
                        drawBlurred(canvas);
                    }

                    if (overlayBitmap != null) {
                        canvas.save();
                        // The overlay is at snapshot size, so scaling by scale stretches it back
                        // over the whole view.
                        canvas.scale(scale, scale);
                        canvas.drawBitmap(overlayBitmap, 0, 0, null);
                        canvas.restore();
                    }

                } else {
                    drawBlurred(canvas);
                }

                // The tint is drawn last so it lies over whichever blurred image was drawn.
                canvas.drawColor(tintColor);
            }
        }


        /**
         * Blurs the snapshot again on each call and draws it scaled up by scale; save and restore
         * keep that scale from affecting the tint drawn afterwards.
         */
        private void drawBlurred(Canvas canvas) {
            Bitmap bitmap = blurBitmap(blurredBitmap);
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0,0, null);
            canvas.restore();
        }


        @Override
        protected final void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }


        public final void setTarget(View view) {
            target = view;
        }


        public final void setRadius(float r) {
            // The radius is kept for the GPU path and also set, limited to (0, 25], on the
            // RenderScript blur, which accepts only values in that range.
            radius = r;
            // For example a radius of 100 passed to attach arrives here as 25 and stays 25, 30
            // becomes 25, and 0 becomes Float.MIN_VALUE, the smallest positive float.
            blurScript.setRadius(Math.min(Math.max(r, Float.MIN_VALUE), 25f));
        }


        /**
         * Copies the bitmap into a RenderScript allocation, runs the intrinsic blur into an
         * allocation of the same type, and copies that into a new bitmap of the same size. A new
         * output bitmap is made per call, and the allocation fields are replaced each time.
         */
        public final Bitmap blurBitmap(Bitmap bitmap) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (output == null) {
                return null;
            }

            inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            inputAllocation.copyFrom(bitmap);

            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);

            outputAllocation.copyTo(output);

            return output;
        }


        @Override
        public final void onResult(Bitmap bitmap) {
            // Requests a redraw and keeps the blurred bitmap for onDraw to paint.
            invalidate();
            overlayBitmap = bitmap;
        }
    }
    
    /**
     * Makes the next onDraw capture the target again, for use after the target's content changes.
     */
    final void clearCache() {
        blurView.cached = false;
    }
    

    final void layoutBlur(int l, int t, int r, int b) {
        blurView.layout(l, t, r, b);
    }


    /**
     * Puts a new blur view directly after the target in the target's parent, so it draws above the
     * target. The target must already have a ViewGroup parent. The blur radius is a quarter of the
     * one given, so 40 gives 10.
     */
    final void attachToView(View target, float radius, int zIndex) {
        this.zIndex = zIndex;
        ViewGroup parent = (ViewGroup)target.getParent();

        if(blurView != null){
            // Any earlier blur view is removed through the new target's parent before it is
            // replaced.
            parent.removeView(blurView);
        }

        blurView = new BlurView(KonyMain.getActContext());
        blurTarget = target;
        parentGroup = parent;
        blurView.setRadius(radius/4.0f);
        blurView.setTarget(blurTarget);

        FlexLayoutParams params = new FlexLayoutParams(0, 0);
        params.zIndex = zIndex;
        blurView.setLayoutParams(params);

        parentGroup.addView(blurView, parent.indexOfChild(target) + 1);

        if(parentGroup instanceof FlexLayout){
            ((FlexLayout)parentGroup).pendingViews.clear();
        }

        // Marks the target for a new layout pass.
        blurTarget.forceLayout();
    }


    /**
     * Removes the blur view from the parent recorded at attach time; calling it again does
     * nothing.
     */
    final void detachFromView() {
        if(blurView != null)
        {
            parentGroup.removeView(blurView);
            blurView = null;
            if(parentGroup instanceof FlexLayout){
                ((FlexLayout)parentGroup).pendingViews.clear();
            }
        }
    }


    /**
     * Adds the blur view as a child of the layout it blurs, using the current zIndex and a quarter
     * of the radius. ContainerWidget2.blurCount is decremented when an existing blur view is
     * replaced and incremented for the new one, so the count goes up by one only for a fresh
     * attach.
     */
    public final void attachToLayout(FlexLayout layout, float radius) {
        if(blurView != null){
            layout.removeView(blurView);
            ContainerWidget2.blurCount--;
        }

        blurView = new BlurView(KonyMain.getActContext());
        blurView.setRadius(radius/4.0f);
        blurView.setTarget(layout);

        FlexLayoutParams params = new FlexLayoutParams(0, 0);
        params.zIndex = zIndex;
        blurView.setLayoutParams(params);

        layout.addView(blurView);
        layout.pendingViews.clear();
        ContainerWidget2.blurCount++;
    }


    /**
     * Removes the blur view and decrements ContainerWidget2.blurCount once; with no blur view
     * attached it does nothing.
     */
    public final void detachFromLayout(FlexLayout layout) {
        if(blurView != null)
        {
            layout.removeView(blurView);
            blurView = null;

            layout.pendingViews.clear();

            ContainerWidget2.blurCount--;
        }
    }


    public final BlurView getBlurView(){
        return blurView;
    }
}
