/*
 * Draws a straight line between two points given as dimension strings in a LuaTable, with an
 * optional dash pattern. setCoords and, for dashes, setDashed and setDashTable must come before
 * resize, which parses the points against the width and height it receives and installs the dash
 * effect; onDraw then only draws.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

public final class LineShape extends Shape {
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Holds two entries, start then end, each a LuaTable of x and y strings.
     */
    private LuaTable coords;
    /**
     * Dash lengths parsed once in setDashTable; Android's DashPathEffect expects an even count of
     * at least two.
     */
    private float dashes[];
    private LuaTable dashTable;
    private int dashed = 0;
    public LineShape() {
        this.style = 0;
    }
    
    public final int isDashed() {
        return this.dashed;
    }
    
    public final void setDashed(int dashed) {
        this.dashed = dashed;
    }
    
    public final void setDashTable(LuaTable dashTable) {
        this.dashTable = dashTable;
        int size = dashTable.list.size();
        this.dashes = new float[size];
        for(int i = 0; i < size; i++) {
            float val = CommonUtil.parseDimension(dashTable.list.elementAt(i).toString(), 0);
            dashes[i] = val;
        }
    }
    
    public final LuaTable getDashTable() {
        return this.dashTable;
    }
    
    public final void setStrokeWidth(final String strokeWidth) {
        int sw = CommonUtil.parseDimension(strokeWidth, -1);
        this.paint.setStrokeWidth(sw);
    }
    
    public final void setCoords(LuaTable coords) {
        this.coords = coords;
    }

    @Override
    public final void resize(int width, int height) {
        //Start x, y
        LuaTable start = (LuaTable)coords.list.elementAt(0);
        startX = CommonUtil.parseDimension((String)start.list.elementAt(0), width);
        startY = CommonUtil.parseDimension((String)start.list.elementAt(1), height);

        // End x, y
        LuaTable end = (LuaTable)coords.list.elementAt(1);
        endX = CommonUtil.parseDimension((String)end.list.elementAt(0), width);
        endY = CommonUtil.parseDimension((String)end.list.elementAt(1), height);
        
        // Dashes take effect only when dashed is 1 and only here, so changing them later needs
        // another resize.
        if(this.dashed == 1)
            paint.setPathEffect(new DashPathEffect(dashes, 0));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
