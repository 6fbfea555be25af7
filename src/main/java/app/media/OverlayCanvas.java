/*
 * Paints an optional skin background and then a set of named shapes over it, in the order they
 * were put into the map. onLayout passes the measured size to every shape's resize, so shapes set
 * before layout get their geometry there, and onDraw then draws each one. When the background is a
 * PaddedDrawable, setSkin3 turns its clip path on and onDraw applies that path after painting the
 * background, which confines the shapes to it.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.SkinnableWidget;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.LayoutDefaults;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class OverlayCanvas extends View implements SkinnableWidget, DataGridHost {
    private DrawableStyle skin;
    /**
     * Insertion order is draw order, so later shapes paint over earlier ones.
     */
    private LinkedHashMap<String, Shape> shapes = new LinkedHashMap<String, Shape>();
    private Drawable background;
    
    public OverlayCanvas(KonyMain mainActivity) {
        super(mainActivity);
    }

    public final void setSkin3(final DrawableStyle drawableStyle) {
        skin = drawableStyle;
        if (skin != null) {
            background = skin.getBackground();
            if(background instanceof PaddedDrawable) {
                ((PaddedDrawable)background).setClipPathEnabled(true);
            }
        }
        else {
            background = null;
        }
    }
    
    /**
     * Copies the entries into this view's own map, replacing the old set; the Shape objects
     * themselves are shared with the caller.
     */
    public final void setShapes(LinkedHashMap<String, Shape> shapes) {
        this.shapes.clear();
        this.shapes.putAll(shapes);
    }
    
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        
        if(this.shapes.size() > 0) {
            Collection<Shape> sh = shapes.values();
            for(Shape s : sh) {
                s.resize(width, height);
            }
        }
        
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        // Switches this view to a software layer before any drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        if(null != background) {
            background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            background.draw(canvas);
            if (background instanceof PaddedDrawable) {
            	Path path = ((PaddedDrawable) background).getClipPath();
            	try {
            		// A failed clip is logged and drawing goes on without it.
            		canvas.clipPath(path);
            	}catch(Exception e) {
            		KonyApplication.getLogger().log(0, "KonyCanvas", e.getMessage()+"");
            	}
            }
        }
        
        if(shapes.size() > 0) {
            Collection<Shape> sh = this.shapes.values();
            for(Shape s : sh)
                s.onDraw(canvas);
        }
        
        super.onDraw(canvas);
    }

    @Override
    public final long getDefaultWidth() {
        return LayoutDefaults.getDefaultLength("CanvasWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return LayoutDefaults.getDefaultLength("CanvasHeight");
    }

    /**
     * Leaves the map null, so this belongs at the end of the view's use.
     */
    public final void release() {
        this.shapes.clear();
        this.shapes = null;
    }

    @Override
    public final String getLabel() {
        return "KonyCanvas";
    }
}
