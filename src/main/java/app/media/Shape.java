/*
 * Base for drawable shapes sharing one anti-aliased, dithered Paint that fills and strokes.
 * Subclasses work out their geometry in resize from the host's size and draw with that paint in
 * onDraw.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Shape {
    protected int style;
    protected Paint paint;
    private String label;
    protected static String UNITS[] = {"dp", "px"};
    private int strokeColor = 0xff000000;
    public Shape() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);      
        paint.setDither(true);
        paint.setAntiAlias(true);
    }
    
    
    /**
     * Keeps the stored colour and the paint's colour in step.
     */
    protected final void setStrokeColor(int color) {
        this.strokeColor = color;
        paint.setColor(strokeColor);
    }
    
    public abstract void onDraw(Canvas canvas);
    
    public abstract void resize(int width, int height);
    
    public final void setLabel(String label) {
        this.label = label;
    }
    
    public final String getLabel() {
        return this.label;
    }
    
    public final int getStyle() {
        return this.style;
    }
    
}
